/*
 * Holds one row of the plan-comparison list. Each row has a view type that picks the adapter
 * layout, free and paid column texts, optional top drawables, and background resource ids. Every
 * field is set once in the constructor and then only read through getters.
 */
package com.jalbebex.ui.Subs;

import android.graphics.drawable.Drawable;

public class ViewComparePlansDataModel {


    /**
     * ITEM is 0 and falls to the adapter's default two-column layout; the other constants are
     * matched explicitly there.
     */
    public final static int FREE_TEXT = 1;
    public final static int ITEM = 0;
    public final static int HEADER_ITEM = 97;
    public final static int TITLE_DESCRIPTION_ITEM = 98;
    public final static int BLANK_SPACE = 99;

    private String freeText;
    private String paidText;

    private Drawable paidDrawableImage;
    private Drawable freeDrawableImage;
    /**
     * Background resource ids; 0 or below tells the adapter to leave the view's background
     * unchanged.
     */
    private int freeTextBackground;
    private int paidTextBackground;

    private int viewType;

    /**
     * The argument order puts the paid drawable before the free one, and the view type before the
     * two backgrounds.
     */
    public ViewComparePlansDataModel(String freeText, String paidText, Drawable paidDrawableImage, Drawable freeDrawableImage, int viewType, int freeTextBackground, int paidTextBackground) {
        this.freeText = freeText;
        this.paidText = paidText;
        this.paidDrawableImage = paidDrawableImage;
        this.freeDrawableImage = freeDrawableImage;
        this.viewType = viewType;
        this.freeTextBackground = freeTextBackground;
        this.paidTextBackground = paidTextBackground;
    }

    public Drawable getFreeDrawableImage() {
        return freeDrawableImage;
    }

    public Drawable getPaidDrawableImage() {
        return paidDrawableImage;
    }

    public int getViewType() {
        return viewType;
    }

    public String getFreeText() {
        return freeText;
    }

    public String getPaidText() {
        return paidText;
    }

    public int getFreeTextBackground() {
        return freeTextBackground;
    }

    public int getPaidTextBackground() {
        return paidTextBackground;
    }
}
