/*
 * Lets the user choose which feed providers stay selected. It reads feed entries of the form
 * "provider,url" from the remote config JSON parsed into Links, falling back to the bundled
 * feed_links array. It collects the distinct provider names into a list. It marks which ones
 * appear in the stored SELECTED_FEEDS string. The list's check boxes write provider names into the
 * shared selected array, indexed by list position. Leaving by back, up or stop writes the checked
 * names back to SELECTED_FEEDS as a comma-joined string.
 */
package com.garvinix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.syvalia.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalbebex.activity.BaseViewActivity;
import com.jalbebex.util.HubbleRemoteConfigUtil;

import java.util.ArrayList;

public class FilterActivity extends BaseViewActivity {

    private final static String TAG = FilterActivity.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private ListView listView;
    /**
     * Distinct provider names in first-seen order; a provider's index here is also its slot in
     * selected and its row position in the list.
     */
    private ArrayList<String> providers = new ArrayList<String>();
    private String[] filteredFeeds;
    /**
     * Holds the provider name for a checked slot and null for an unchecked one; it is sized by the
     * fetched entry count, so slots past providers.size() always stay null.
     */
    private String[] selected;

    //Letter colors
    private int[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        layoutInflater = LayoutInflater.from(this);
        listView = findViewById(R.id.providers_list);

        colors = getResources().getIntArray(R.array.letter_tile_colors);

        String[] fetchedFeeds;
        // A malformed JSON string, or an absent value that leaves links null, drops to the bundled
        // feed_links array instead.
        try {
            final Gson gson = new Gson();
            String json = HubbleRemoteConfigUtil.getInstance().getString("baby_development_content_rss");
            Links links = gson.fromJson(json, Links.class);
            fetchedFeeds = links.getUrls();
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
            fetchedFeeds = getResources().getStringArray(R.array.feed_links);
        }
        selected = new String[fetchedFeeds.length];
        String provider;
        // Only the part before the first comma is kept; for entries A,u1 / A,u2 / B,u3 the list
        // becomes [A, B].
        for (int i = 0; i < fetchedFeeds.length; i++) {
            provider = fetchedFeeds[i].split(",")[0];
            if (!providers.contains(provider)) {
                providers.add(provider);
            }
        }

        final ProvidersAdapter providersAdapter = new ProvidersAdapter();
        listView.setAdapter(providersAdapter);


        /*
         * Getting the articles which are already selected from the ContentSharedPrefHelper
         */
        final String selectedFeeds = ContentSharedPrefHelper.getInstance().getString("SELECTED_FEEDS", null);
        if (selectedFeeds != null) {
            filteredFeeds = selectedFeeds.split(",");
        } else {
            // With no saved selection, every fetched entry is stored so that all providers start
            // checked; for example "A,u1,B,u3," splits into A, u1, B, u3, and the provider tokens
            // match.
            final StringBuilder builder = new StringBuilder();
            for (String feedLink : fetchedFeeds) {
                builder.append(feedLink).append(",");
            }
            ContentSharedPrefHelper.getInstance().putString("SELECTED_FEEDS", builder.toString());
            filteredFeeds = builder.toString().split(",");
        }
        // Matching ignores case, so a saved "a" still checks provider "A".
        for (int i = 0; i < providers.size(); i++) {
            for (String f : filteredFeeds) {
                if (f.equalsIgnoreCase(providers.get(i))) {
                    selected[i] = providers.get(i);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        /*
         * If user is not pressing back button and directly closing the app
         */
        saveSelection();
        super.onStop();
    }

    /**
     * Counts the non-null slots, which is the number of checked providers.
     */
    private int getSelectedCount() {
        int count = 0;
        for (String selectedOption : selected) {
            if (selectedOption != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        saveSelection();
        super.onBackPressed();
    }

    /**
     * Joins the checked names with a trailing comma, so A and B give "A,B,"; onCreate later splits
     * this same format.
     */
    private void saveSelection() {
        final StringBuilder selectedUrls = new StringBuilder();
        for (String selectedOption : selected) {
            if (selectedOption != null) {
                selectedUrls.append(selectedOption).append(",");
            }
        }
        ContentSharedPrefHelper.getInstance().putString("SELECTED_FEEDS", selectedUrls.toString());
    }

    private class ProvidersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return providers.size();
        }

        @Override
        public Object getItem(int position) {
            return providers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = layoutInflater.inflate(R.layout.proovider_row, parent, false);
            final CheckBox checkBox = convertView.findViewById(com.jalbebex.R.id.checkbox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selected[position] = providers.get(position);
                    } else {
                        // At least one provider must stay checked. Unchecking the last one shows a
                        // toast and re-checks the box, which re-enters this listener with
                        // isChecked true and refills the slot.
                        if (getSelectedCount() == 1) {
                            Toast.makeText(FilterActivity.this, getString(R.string.selected_provider_error), Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                        } else {
                            selected[position] = null;
                        }
                    }
                }
            });
            // The row shows its slot in selected; the listener is attached first, so checking it
            // keeps that slot filled.
            checkBox.setChecked(selected[position] != null);
            final TextView providerLetter = convertView.findViewById(R.id.provider_logo);
            // Cycles through the tile colors; with 5 colors, position 7 uses index 2.
            int colorToUse = colors[position % colors.length];
            providerLetter.setBackgroundColor(colorToUse);
            providerLetter.setText(providers.get(position));
            return convertView;
        }
    }
}
