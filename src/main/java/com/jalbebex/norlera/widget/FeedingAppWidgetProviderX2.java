package com.jalbebex.norlera.widget;

import com.syvalia.R;

/**
 * Widget provider for the feeding_app_widget_x2 layout: the 2x2 feeding widget. It behaves as the
 * 4x2 provider, with its own layout, widget type 0 and the "small" analytics size.
 */
public class FeedingAppWidgetProviderX2 extends FeedingAppWidgetProviderX4 {

    @Override
    protected int widgetLayout() {
        return R.layout.feeding_app_widget_x2;
    }

    @Override
    protected int widgetType() {
        return TrackerWidgetUtil.FEEDING_SMALL_WIDGET;
    }

    @Override
    protected String widgetSize() {
        return "small";
    }
}
