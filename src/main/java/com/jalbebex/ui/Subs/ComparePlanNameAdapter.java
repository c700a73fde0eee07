/*
 * Shows a list of plan name strings as header cells, each inflated from
 * compare_plan_name_item_row. Binding matches the name ignoring case: "select" and "essentials"
 * get the plan colour plus a visible prompt with best-value or most-popular text on a background
 * of that same colour, and "lite" gets its colour with the prompt hidden. Any other name only sets
 * the text, so colour and prompt visibility stay as the recycled holder last had them.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import java.util.List;

public class ComparePlanNameAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<String> dataItemList;

    public ComparePlanNameAdapter(Context context, List<String> dataItemList) {
        this.mContext = context;
        this.dataItemList = dataItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row XML's layout params be resolved
        // against the RecyclerView without attaching the view yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compare_plan_name_item_row, parent, false);
        return new ComparePlanNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The string is both the displayed text and the key for styling, compared with
        // equalsIgnoreCase.
        String planName = dataItemList.get(position);
        ((ComparePlanNameViewHolder) holder).planName.setText(planName);
        if (planName.equalsIgnoreCase("select")) {
            ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.select_plan));
            ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.VISIBLE);
            ((ComparePlanNameViewHolder) holder).planPrompt.setText(mContext.getString(R.string.best_value));
            ((ComparePlanNameViewHolder) holder).planPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.select_plan));
        } else if (planName.equalsIgnoreCase("essentials")) {
            ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.essentials_plan));
            ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.VISIBLE);
            ((ComparePlanNameViewHolder) holder).planPrompt.setText(mContext.getString(R.string.most_popular));
            ((ComparePlanNameViewHolder) holder).planPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.essentials_plan));
        } else if (planName.equalsIgnoreCase("lite")) {
            ((ComparePlanNameViewHolder) holder).planName.setTextColor(mContext.getColor(R.color.lite_plan));
            ((ComparePlanNameViewHolder) holder).planPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list held by reference, so the list owner must notify
        // after changing it.
        return dataItemList.size();
    }

    /**
     * A separate class from ComparePlanAdapter's nested ComparePlanNameViewHolder, though both
     * look up the same two view ids.
     */
    public static class ComparePlanNameViewHolder extends RecyclerView.ViewHolder {
        TextView planName;
        TextView planPrompt;

        public ComparePlanNameViewHolder(@NonNull View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.tv_planName);
            planPrompt = itemView.findViewById(R.id.tv_plan_prompt);
        }
    }
}
