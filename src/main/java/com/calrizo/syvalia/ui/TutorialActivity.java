/*
 * Shows a swipeable tutorial of six images, one per ViewPager page, each with a "Page N of M"
 * caption. Both the skip button and the back key go through finishTutorial, which clears the
 * show-tutorial flag in the shared config and then closes the activity. A page-change listener
 * relabels the button from skip to ok on the last page, and back again when the user leaves it.
 */
package com.calrizo.syvalia.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.SecureConfig;
import com.squareup.picasso.Picasso;

@SuppressWarnings("deprecation")
public class TutorialActivity extends AppCompatActivity {

    private Button btnSkip;
    /**
     * Points to the config object held statically by HubbleApplication, read once when the
     * activity instance is created.
     */
    private SecureConfig settings = HubbleApplication.AppConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        btnSkip = (Button) findViewById(R.id.tutorial_btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });

        ViewPager mViewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        // Array order sets page order, and its length drives both the caption total and the
        // last-page check.
        final PagerAdapter mPagerAdapter = new TutorialPagerAdapter(getApplicationContext(),
                new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3,
                        R.drawable.tutorial_4, R.drawable.tutorial_5, R.drawable.tutorial_6 });
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so with six pages only position 5 gives 5 + 1 == 6 and
                // shows ok; swiping back to position 4 restores skip.
                if (position + 1 == mPagerAdapter.getCount()) {
                    btnSkip.setText(getString(R.string.ok));
                } else {
                    btnSkip.setText(getString(R.string.skip));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private class TutorialPagerAdapter extends PagerAdapter {

        private int[] mImageResources;
        private Context mContext;
        private LayoutInflater mInflater;

        public TutorialPagerAdapter(Context context, int[] imageResources) {
            mImageResources = imageResources;
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pageView = mInflater.inflate(R.layout.activity_tutorial_pageritem, container, false);
            TextView mTVPageNumber = (TextView) pageView.findViewById(R.id.tutorial_pager_textview_pagenumber);
            // Adding one makes the caption one-based, so position 0 reads "Page 1 of 6".
            mTVPageNumber.setText(String.format("Page %d of %d", (position + 1), mImageResources.length));
            ImageView mTutorialImage = (ImageView) pageView.findViewById(R.id.tutorial_pager_item_image);
            Picasso.with(getApplicationContext())
                    .load(mImageResources[position])
                    .fit()
                    .centerInside()
                    .into(mTutorialImage);
            // The adapter must attach the page itself; the returned view doubles as the page key
            // that isViewFromObject compares by identity.
            container.addView(pageView);
            return pageView;
        }

        @Override
        public int getCount() {
            return mImageResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of the page item layout to be a RelativeLayout, otherwise
            // it throws ClassCastException.
            container.removeView((RelativeLayout) object);
        }

    }

    private void finishTutorial() {
        // Writing false means the tutorial is marked as seen whether it was skipped, completed
        // with ok, or left with back.
        settings.putBoolean("com.jalbebex_should_show_tutorial", false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling, so leaving this way also records the flag before finish
        // closes the activity.
        finishTutorial();
    }

}
