/*
 * Shows a list of Article items in a RecyclerView, where a null entry stands for a loading row
 * with a progress bar. Each article row shows its title and a flattened description. It also shows
 * a "powered by" provider line and an image picked by URL type. Its share button sends the link as
 * plain text. Tapping a row opens WebViewActivity with the link and records a view event for the
 * provider. The adapter keeps the caller's list by reference, so clearData empties that same list.
 */
package com.garvinix;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalia.R;
import com.garvinix.parser.Article;
import com.jalbebex.analytics.CRMEventManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class TrackerContentAdapter extends RecyclerView.Adapter {

    private final int NORMAL_ITEM = 1;
    private final int PROG_ITEM = 2;
    private Context mContext;
    private ArrayList<Article> articles;

    public TrackerContentAdapter(ArrayList<Article> articleArrayList, Context context) {
        this.articles = articleArrayList;
        mContext = context;
    }

    public void clearData() {
        if (articles != null){
            articles.clear();
        }
    }

    public void setArticles(final ArrayList<Article> articles) {
        this.articles = articles;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the progress layout; every other entry maps to the article row.
        return this.articles.get(position) == null ? PROG_ITEM : NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);
            return new TrackerContentAdapter.ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            return new TrackerContentAdapter.ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final Article currentArticle = articles.get(position);
        Locale.setDefault(Locale.getDefault());

        if (articles.get(position) == null) {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
            progressViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.title.setText(Html.fromHtml(currentArticle.getTitle()));
            // Html.fromHtml turns embedded images into U+FFFC placeholders, which are stripped
            // here, and newlines become spaces; for example "Hi\nthere" shows as "Hi there".
            holder.description.setText(Html.fromHtml(currentArticle.getDescription()).toString().replace("\uFFFC", "").replace("\n", " "));
            holder.poweredBy.setText(mContext.getString(R.string.powered_by) + " : " + currentArticle.getProvider());

            // A provider string that merely contains this blog name is shown as the bare name;
            // "The Baby Sleep Site Blog - Tips" is displayed as "... : The Baby Sleep Site Blog".
            if (null != currentArticle.getProvider() && currentArticle.getProvider().contains("The Baby Sleep Site Blog")) {
                holder.poweredBy.setText(mContext.getString(R.string.powered_by) + " : The Baby Sleep Site Blog");
            }

            // The plain image is used only when its URL contains .png, .jpg or .jpeg anywhere, so
            // "x.jpg?w=1" qualifies. Otherwise the HD URL is used if present, and failing both,
            // the bundled drawable.
            if (currentArticle.getImage() != null && (currentArticle.getImage().contains(".png") || currentArticle.getImage().contains(".jpg") || currentArticle.getImage().contains(".jpeg"))) {
                Picasso.with(mContext).load(currentArticle.getImage()).fit().centerCrop().into(holder.image);
            } else if (currentArticle.getImageHD() != null) {
                Picasso.with(mContext).load(currentArticle.getImageHD()).fit().centerCrop().into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.baby_sleep_image);
            }


            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, currentArticle.getLink());
                    shareIntent.setType("text/plain");
                    mContext.startActivity(shareIntent);
                }
            });

        }

        // Set on both row types. The position is read at click time instead of the bound position,
        // so the current item is used after rows shift.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress row has no article to open
                if (articles.get(viewHolder.getAdapterPosition()) == null) {
                    return;
                }
                String webUrl = articles.get(viewHolder.getAdapterPosition()).getLink();

                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", webUrl);
                // The view event is recorded with the article's provider before the web page is
                // started.
                CRMEventManager.getInstance().trackViewBabyContentEvent(true,articles.get(viewHolder.getAdapterPosition()).getProvider());

                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }


    /**
     * Caches the article row's views; title and image come from the library's resource ids, the
     * rest from the app's.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        TextView description;
        ImageView share;
        TextView poweredBy;

        public ViewHolder(View v) {
            super(v);
            this.title = v.findViewById(com.jalbebex.R.id.title);
            this.image = v.findViewById(com.jalbebex.R.id.image);
            this.description = v.findViewById(R.id.description);
            this.share = v.findViewById(R.id.share_feed);
            this.poweredBy = v.findViewById(R.id.powered_by);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            this.progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
