/*
 * Turns a shared article list into three kinds of RecyclerView rows: a header row for a non-null
 * first entry, a progress row for each null entry, and a normal row for every other entry.
 * getItemViewType picks the kind from the entry, and onCreateViewHolder inflates the matching
 * layout and holder. onBindViewHolder repeats the same position and null tests, so its casts
 * always match the holder that was created. Titles and descriptions come from HTML, images load
 * through Picasso with a local drawable as fallback, share icons send the article link as plain
 * text, and tapping an article row opens WebViewActivity and records a CRM event.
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

/**
 * Binds a list in which a non-null position 0 is the large header row, a null entry is the loading
 * row, and every other entry is a normal article row. The list is held by reference, so changes
 * made by the owner show up here after a notify call.
 */
public class ArticleAdapter extends RecyclerView.Adapter {


    /**
     * Shared by reference with the owning fragment and may hold null entries for the loading row;
     * only clearData checks the reference itself for null.
     */
    private ArrayList<Article> articles;
    private Context mContext;
    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder; any value other
     * than FIRST_ITEM and NORMAL_ITEM gets the progress layout.
     */
    private final int FIRST_ITEM = 0, NORMAL_ITEM = 1, PROG_ITEM = 2;


    public ArticleAdapter(ArrayList<Article> articles, Context ctx) {
        this.articles = articles;
        this.mContext = ctx;
    }

    /**
     * Empties the shared list in place, so the owner's list is emptied too; nothing is notified
     * here, so the caller must redraw.
     */
    public void clearData() {
        if (articles != null) {
            articles.clear();
        }
    }

    /**
     * Only swaps the reference; a notify call is still needed before the RecyclerView shows the
     * new list.
     */
    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // These branches must stay in step with getItemViewType; PROG_ITEM is handled by the final
        // else.
        if (viewType == FIRST_ITEM) {
            //inflate your layout and pass it to view holder
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_pager_row, viewGroup, false);
            return new MainViewHolder(itemView);
        } else if (viewType == NORMAL_ITEM) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row, viewGroup, false);
            return new ViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the header layout unless it holds the null loading entry.
        if (position == 0 && articles.get(position) != null) {
            return FIRST_ITEM;
        } else {
            // A null entry at any position, including 0, yields the progress row; for example, a
            // list holding only null gives PROG_ITEM at position 0.
            if (articles.get(position) == null){
                return PROG_ITEM;
            }
            return NORMAL_ITEM;

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // Null for the loading row, which is why each branch below tests the entry before reading
        // it.
        final Article currentArticle = articles.get(position);
        Locale.setDefault(Locale.getDefault());
        if (position == 0 && currentArticle != null) {
            final MainViewHolder mainViewHolder = (MainViewHolder) viewHolder;
            mainViewHolder.title.setText(Html.fromHtml(currentArticle.getTitle()));


            // The header prefers the HD image and falls back to the normal image, the reverse of
            // the order used for normal rows.
            if (currentArticle.getImageHD() != null) {
                Picasso.with(mContext).load(currentArticle.getImageHD())
                        .fit().centerCrop()
                        .into(mainViewHolder.image);
            } else if (currentArticle.getImage() != null){
                Picasso.with(mContext).load(currentArticle.getImage())
                        .fit().centerCrop()
                        .into(mainViewHolder.image);
            } else {
                //if image not present set up different image
                mainViewHolder.image.setImageResource(R.drawable.baby_image_hd);
            }

            // The listener captures this bind's article, so a recycled holder gets a fresh
            // listener for its new article on every bind.
            mainViewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, currentArticle.getLink());
                    sendIntent.setType("text/plain");
                    mContext.startActivity(sendIntent);
                }
            });
        } else {

            // Only visibility is set, because the progress holder carries no article data.
            if (articles.get(position) == null){
                ((ProgressViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
            } else {
                final ViewHolder normalItemviewHolder = (ViewHolder) viewHolder;
                normalItemviewHolder.title.setText(Html.fromHtml(currentArticle.getTitle()));
                // Html.fromHtml leaves the object replacement character U+FFFC where images were,
                // so it is stripped and newlines become spaces; for example, "A\nB" is shown as "A
                // B".
                normalItemviewHolder.description.setText(
                        Html.fromHtml(currentArticle.getDescription())
                                .toString().replace("\uFFFC", "").replace("\n", " "));

                // The label is the powered_by string, then " : ", then the provider; a null
                // provider is printed as "null".
                normalItemviewHolder.poweredBy.setText(mContext.getString(R.string.powered_by) + " : " + currentArticle.getProvider());

                // When the provider contains the fixed blog name, the label is reset to show only
                // that name, dropping any surrounding text.
                if (currentArticle.getProvider() != null
                        && currentArticle.getProvider().contains("The Baby Sleep Site Blog")) {
                    normalItemviewHolder.poweredBy.setText(mContext.getString(R.string.powered_by) + " : " + "The Baby Sleep Site Blog");
                }

                // Normal rows try the small image first, then the HD image, then a local drawable.
                if (currentArticle.getImage() != null) {
                    Picasso.with(mContext).load(currentArticle.getImage())
                            .fit().centerCrop()
                            .into(normalItemviewHolder.image);
                } else if (currentArticle.getImageHD() != null){
                    Picasso.with(mContext).load(currentArticle.getImageHD())
                            .fit().centerCrop()
                            .into(normalItemviewHolder.image);
                }  else {
                    //if image not present set up different image
                    normalItemviewHolder.image.setImageResource(R.drawable.baby_sleep_image);
                }

                normalItemviewHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, currentArticle.getLink());
                        sendIntent.setType("text/plain");
                        mContext.startActivity(sendIntent);
                    }
                });
            }
        }

        // The position is read at click time instead of using the bound one, because rows can move
        // after binding; NO_POSITION and the loading row are ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                // the loading row holds no article
                if (position == RecyclerView.NO_POSITION || articles.get(position) == null) {
                    return;
                }
                // The repeated getAdapterPosition calls run in the same click as the check above,
                // so they refer to the same checked entry.
                String articleLink = articles.get(viewHolder.getAdapterPosition()).getLink();
                Intent webIntent = new Intent(mContext, WebViewActivity.class);
                webIntent.putExtra("URL", articleLink);
                // The view event is sent with the article's provider before the web view screen
                // starts.
                CRMEventManager.getInstance().trackViewBabyContentEvent(true,articles.get(viewHolder.getAdapterPosition()).getProvider());
                mContext.startActivity(webIntent);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Includes the null loading entry, so 10 articles plus a pending loading row report 11
        // items.
        return articles.size();
    }

    /**
     * Normal row. The title and image ids come from com.jalbebex.R and the rest from the app's R.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        TextView description;
        ImageView share;
        TextView poweredBy;


        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(com.jalbebex.R.id.title);
            image = (ImageView) view.findViewById(com.jalbebex.R.id.image);
            description = (TextView) view.findViewById(R.id.description);
            share = (ImageView) view.findViewById(R.id.share_feed);
            poweredBy = (TextView) view.findViewById(R.id.powered_by);

        }
    }

    /**
     * The loading row's holder; only the progress bar is looked up.
     */
    static class ProgressViewHolder extends  RecyclerView.ViewHolder{
        ProgressBar progressBar;
        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holder for the header row; it has no description or provider label, so binding sets only the
     * title, image and share icon.
     */
    static class MainViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        ImageView share;

        public MainViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(com.jalbebex.R.id.title);
            image = (ImageView) view.findViewById(com.jalbebex.R.id.image);
            share = (ImageView) view.findViewById(R.id.share_feed);
        }
    }

}
