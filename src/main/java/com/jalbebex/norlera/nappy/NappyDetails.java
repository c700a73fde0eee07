/*
 * Per-day tally of nappy changes in three categories, each starting at zero; each increase call
 * adds one for a single record, and getTotal sums all three, which the graph uses to raise its
 * y-axis top.
 */
package com.jalbebex.norlera.nappy;

public class NappyDetails {
    private int mPee = 0;
    private int mPoo = 0;
    private int mMixed = 0;

    public int getPee() {
        return mPee;
    }

    public void setPee(int mPee) {
        this.mPee = mPee;
    }

    public int getPoo() {
        return mPoo;
    }

    public void setPoo(int mPoo) {
        this.mPoo = mPoo;
    }

    public int getMixed() {
        return mMixed;
    }

    public void setMixed(int mMixed) {
        this.mMixed = mMixed;
    }

    public void increasePee() {
        mPee++;
    }

    public void increasePoo() {
        mPoo++;
    }

    public void increaseMixed() {
        mMixed++;
    }

    public int getTotal() {
        return mPee + mPoo + mMixed;
    }


}
