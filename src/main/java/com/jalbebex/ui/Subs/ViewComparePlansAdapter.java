/*
 * Feeds a RecyclerView with a plan-comparison screen built from a list of
 * ViewComparePlansDataModel rows. getItemViewType returns each row's own view type.
 * onCreateViewHolder turns that type into a layout and holder, and onBindViewHolder picks its
 * binding by the holder's class rather than by the type. Feature rows show two HTML texts side by
 * side, with optional top drawables and backgrounds, and the button row reports the key
 * "plan_page" to the AdapterCallback. The list field refers to the caller's list rather than a
 * copy, so the caller must notify the adapter after changing it.
 */
package com.jalbebex.ui.Subs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;

import java.util.List;

public class ViewComparePlansAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; adapter positions index straight into this list for both the view
     * type and the binding.
     */
    List<ViewComparePlansDataModel> viewComparePlansDataModels;
    private Context mContext;
    String planName = "";

    /**
     * Receives the string key of a tapped action; set once in the constructor and used only by the
     * button row's click listener.
     */
    private AdapterCallback adapterCallback;

    public ViewComparePlansAdapter(Context pContext, List<ViewComparePlansDataModel> viewComparePlansDataModels, AdapterCallback adapterCallback) {

        this.mContext = pContext;
        this.viewComparePlansDataModels = viewComparePlansDataModels;
        this.adapterCallback = adapterCallback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Types are matched against the model constants in turn; any other value, including ITEM
        // (0), falls to the two-column feature layout in the final else branch.
        if (viewType == ViewComparePlansDataModel.FREE_TEXT) {
            // Every branch inflates with attachToRoot false, because RecyclerView attaches the
            // item view itself.
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.layout_button, parent, false);

            ComparePlanFeatureButtonViewHolder viewPlansViewHolder = new ComparePlanFeatureButtonViewHolder(layout);

            viewHolder = viewPlansViewHolder;

        } else if (viewType == ViewComparePlansDataModel.BLANK_SPACE) {

            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.layout_item_blank_space, parent, false);

            ComparePlanFeatureBlankViewHolder viewPlansViewHolder = new ComparePlanFeatureBlankViewHolder(layout);

            viewHolder = viewPlansViewHolder;

        } else if (viewType == ViewComparePlansDataModel.HEADER_ITEM) {

            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.life_time_plan_header, parent, false);

            ComparePlanFeatureHeaderViewHolder viewPlansViewHolder = new ComparePlanFeatureHeaderViewHolder(layout);

            viewHolder = viewPlansViewHolder;

        } else if (viewType == ViewComparePlansDataModel.TITLE_DESCRIPTION_ITEM) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.title_description_textview_layout, parent, false);

            ComparePlanFeatureTitleDescriptionViewHolder viewPlansViewHolder = new ComparePlanFeatureTitleDescriptionViewHolder(layout);
            viewHolder = viewPlansViewHolder;
        } else {
            // create a new view
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.plan_comparison_list_item, parent, false);

            ComparePlanFeatureViewHolder viewPlansViewHolder = new ComparePlanFeatureViewHolder(layout);

            viewHolder = viewPlansViewHolder;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder's class, so a row's binding follows whichever holder
     * onCreateViewHolder built for its type. Header and blank holders match no branch and keep
     * their layout as inflated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewComparePlansDataModel viewComparePlansDataModel = viewComparePlansDataModels.get(position);

        if (holder instanceof ComparePlanFeatureViewHolder) {

            ComparePlanFeatureViewHolder comparePlanFeatureViewHolder = (ComparePlanFeatureViewHolder) holder;

            // Html.fromHtml lets both column texts carry markup, such as the "<br>" the fragment
            // puts between the plan name and its price.
            comparePlanFeatureViewHolder.freeText.setText(Html.fromHtml(viewComparePlansDataModel.getFreeText()));
            comparePlanFeatureViewHolder.paidText.setText(Html.fromHtml(viewComparePlansDataModel.getPaidText()));

            // Drawables are set in both branches because holders are recycled, and clearing on
            // null stops a previous row's icon from showing. setCompoundDrawables draws the
            // drawable at its existing bounds, so those bounds must be set before the model is
            // built.
            if (viewComparePlansDataModel.getFreeDrawableImage() != null) {

                comparePlanFeatureViewHolder.freeText.setCompoundDrawables(null, viewComparePlansDataModel.getFreeDrawableImage(), null, null);

            } else {
                comparePlanFeatureViewHolder.freeText.setCompoundDrawables(null, null, null, null);
            }

            if (viewComparePlansDataModel.getPaidDrawableImage() != null) {
                comparePlanFeatureViewHolder.paidText.setCompoundDrawables(null, viewComparePlansDataModel.getPaidDrawableImage(), null, null);
            } else {
                comparePlanFeatureViewHolder.paidText.setCompoundDrawables(null, null, null, null);
            }


            // A background is applied only for a positive resource id, and 0 means keep the
            // current one. Unlike the drawables, backgrounds are not reset, so a recycled view
            // keeps the last background it was given.
            if (viewComparePlansDataModel.getFreeTextBackground() > 0) {
                comparePlanFeatureViewHolder.freeText.setBackgroundResource(viewComparePlansDataModel.getFreeTextBackground());
            }

            if (viewComparePlansDataModel.getPaidTextBackground() > 0) {
                comparePlanFeatureViewHolder.paidText.setBackgroundResource(viewComparePlansDataModel.getPaidTextBackground());
            }


            // Adapter position 2 gets white paid text. In the fragment's list that is the plan
            // name and price row on the main_blue background. Every other row restores the colors
            // captured from the layout, so a recycled view does not stay white.
            if (position == 2) {
                comparePlanFeatureViewHolder.paidText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                comparePlanFeatureViewHolder.paidText.setTextColor(comparePlanFeatureViewHolder.paidTextColors);
            }


            // The prompt under the row is visible only when the paid column has a drawable.
            if (viewComparePlansDataModel.getPaidDrawableImage() != null) {
                comparePlanFeatureViewHolder.subTitle.setVisibility(View.VISIBLE);
            } else {
                comparePlanFeatureViewHolder.subTitle.setVisibility(View.GONE);
            }

        } else if (holder instanceof ComparePlanFeatureButtonViewHolder) {
            // The label, the white text and a green tint multiplied onto the button's background
            // are set on every bind. The click listener is replaced each time and sends
            // "plan_page" to the callback.
            ComparePlanFeatureButtonViewHolder buttonViewHolder = (ComparePlanFeatureButtonViewHolder) holder;
            buttonViewHolder.button.setText(mContext.getString(R.string.get_lifetime_click_now));
            buttonViewHolder.button.setTextColor(mContext.getColor(R.color.white));
            buttonViewHolder.button.getBackground().setColorFilter(ContextCompat.getColor(mContext,R.color.green_6db), PorterDuff.Mode.MULTIPLY);
            buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterCallback.onAdapterCallback("plan_page");

                }
            });

        } else if (holder instanceof ComparePlanFeatureTextViewHolder) {

            // This branch treats the holder's itemView as a TextView. It shows the
            // standard-features HTML string and sets LinearLayout margins of 20 pixels on the
            // left, top and right.
            ComparePlanFeatureTextViewHolder featureTextViewHolder = (ComparePlanFeatureTextViewHolder) holder;

            TextView textView = (TextView) featureTextViewHolder.itemView;
            String htmlString = mContext.getString(R.string.standard_features);
            textView.setText(Html.fromHtml(htmlString));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20,20,20,0);
            textView.setLayoutParams(layoutParams);
        } else if (holder instanceof ComparePlanFeatureTitleDescriptionViewHolder) {

            // Title/description rows use the model's free text as the title and its paid text as
            // the description, set as plain text without HTML parsing.
            ComparePlanFeatureTitleDescriptionViewHolder descriptionViewHolder = (ComparePlanFeatureTitleDescriptionViewHolder) holder;
            descriptionViewHolder.title.setText(viewComparePlansDataModel.getFreeText());
            descriptionViewHolder.description.setText(viewComparePlansDataModel.getPaidText());

        }


    }

    @Override
    public int getItemCount() {
        return viewComparePlansDataModels.size();
    }

    /**
     * Each row names its own type, which onCreateViewHolder maps to a layout and holder.
     */
    @Override
    public int getItemViewType(int position) {
        return viewComparePlansDataModels.get(position).getViewType();
    }

    /**
     * Holds the two column views and the prompt. paidTextColors keeps the layout's original color
     * list, so onBindViewHolder can undo the white override used at position 2.
     */
    public static class ComparePlanFeatureViewHolder extends RecyclerView.ViewHolder {

        TextView freeText;
        TextView paidText;
        TextView subTitle;
        ColorStateList paidTextColors;

        public ComparePlanFeatureViewHolder(@NonNull View itemView) {
            super(itemView);

            freeText = itemView.findViewById(R.id.left_title);
            paidText = itemView.findViewById(R.id.right_title);
            subTitle = itemView.findViewById(R.id.tv_plan_prompt);
            // Read in the constructor, before any bind changes the color.
            paidTextColors = paidText.getTextColors();

        }
    }

    public static class ComparePlanFeatureTitleDescriptionViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;


        public ComparePlanFeatureTitleDescriptionViewHolder(@NonNull View itemView) {
            super(itemView);

            // The title id is looked up through the com.jalbebex R class, while the other ids here
            // come from the imported R.
            title = itemView.findViewById(com.jalbebex.R.id.title);
            description = itemView.findViewById(R.id.description);

        }
    }

    public static class ComparePlanFeatureTextViewHolder extends RecyclerView.ViewHolder {

        public ComparePlanFeatureTextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ComparePlanFeatureHeaderViewHolder extends RecyclerView.ViewHolder {
        public ComparePlanFeatureHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ComparePlanFeatureButtonViewHolder extends RecyclerView.ViewHolder {
        Button button;
        public ComparePlanFeatureButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }

    public static class ComparePlanFeatureBlankViewHolder extends RecyclerView.ViewHolder {
        public ComparePlanFeatureBlankViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host to handle actions by string key; the adapter sends "plan_page" from
     * the button row.
     */
    public interface AdapterCallback {
        void onAdapterCallback(String key);
    }
}
