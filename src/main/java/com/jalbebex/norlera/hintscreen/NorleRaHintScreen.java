/*
 * Shows a three-page swipeable hint, with a circle indicator tracking the pager. The host activity
 * must implement ShowHideTrackerHintScreenListener: onAttach casts the context to it and hands it
 * to the page adapter, and the done button on the last page calls hideTrackerHint.
 */
package com.jalbebex.norlera.hintscreen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvalia.R;
import com.jalbebex.framework.common.BaseContext;
import com.util.CirclePageIndicator;

public class NorleRaHintScreen extends Fragment {


    public static Fragment newInstance() {
        Fragment fragment = new NorleRaHintScreen();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * The adapter is created with the fragment, so it already exists when onAttach gives it the
     * listener, which happens before onCreateView.
     */
    TrackerHintPageAdapter mtrackerHintPageAdapter = new TrackerHintPageAdapter();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_hint_screen, container, false);
        ViewPager mViewPager = root.findViewById(R.id.hint_view_pager);
        mViewPager.setAdapter(mtrackerHintPageAdapter);
        CirclePageIndicator mCirclePageIndicator = root.findViewById(R.id.hint_page_indicator);
        mCirclePageIndicator.setViewPager(mViewPager);
        mCirclePageIndicator.setFillColor(getResources().getColor(R.color.colorBluePrimaryDark));
        mCirclePageIndicator.setPageColor(getResources().getColor(R.color.color_divider_grey));
        mCirclePageIndicator.setStrokeColor(getResources().getColor(R.color.colorBluePrimaryDark));
        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement ShowHideTrackerHintScreenListener makes this cast throw
        // ClassCastException.
        mtrackerHintPageAdapter.setListener(((ShowHideTrackerHintScreenListener) context));
    }

    /**
     * Each page's root view is both added to the pager and returned as its key object, which is
     * why isViewFromObject compares by identity and destroyItem simply removes that view.
     */
    private class TrackerHintPageAdapter extends PagerAdapter{

        ShowHideTrackerHintScreenListener showHideTrackerHintScreenListener;

        public void setListener(ShowHideTrackerHintScreenListener showHideTrackerHintScreenListener) {
            this.showHideTrackerHintScreenListener = showHideTrackerHintScreenListener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // The application-level base context is used for inflation rather than the fragment's
            // context. Positions 0 to 2 each inflate their own layout below, replacing this
            // default.
            View view = LayoutInflater.from(BaseContext.getBaseContext()).inflate(R.layout.sleep_tracker_hint,null);
            switch (position)
            {
                case 0:
                {
                    LayoutInflater layoutInflater = LayoutInflater.from(BaseContext.getBaseContext());
                    view = layoutInflater.inflate(R.layout.sleep_tracker_hint,null);
                    break;
                }
                case 1:
                {
                    LayoutInflater layoutInflater = LayoutInflater.from(BaseContext.getBaseContext());
                    view = layoutInflater.inflate(R.layout.tracker_widget_hint,null);
                    break;
                }
                case 2:
                {
                    LayoutInflater layoutInflater = LayoutInflater.from(BaseContext.getBaseContext());
                    view = layoutInflater.inflate(R.layout.feeding_reminder_hint,null);
                    // Only the last page has a done button.
                    view.findViewById(R.id.feeding_hint_done).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The listener is null until onAttach has run.
                            if(showHideTrackerHintScreenListener!= null)
                            {
                                showHideTrackerHintScreenListener.hideTrackerHint();
                            }

                        }
                    });
                    break;
                }
            }
            // The pager needs the view attached to the container before it is returned as the
            // page's key.
            container.addView(view);
            return view;

        }

        @Override
        public int getCount()
        {
            // Must match the cases in instantiateItem. Any position past 2 would fall back to the
            // default sleep hint layout.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        {
            return view == object;
        }


    }
}
