/*
 * Tallies feeding entries by kind. Each increase call adds one to a count and, for the three milk
 * and formula kinds, adds the given amount to a running quantity. Solid food is counted only, with
 * no quantity. Counts can also be set directly, and getTotalCount sums all four counts.
 */
package com.jalbebex.norlera.feeding;

public class FeedDetails {
    private int mMotherMilk = 0;
    private int mBottleFormula = 0;
    private int mBottleMilk = 0;
    private int mSolid = 0;

    private float mBottleMilkQuantity = 0.0f;
    private float mBottleFormulaQuantity = 0.0f;
    private float mMotherMilkQuantity = 0.0f;

    public int getMotherMilk() {
        return mMotherMilk;
    }

    /**
     * Setters replace a count without touching its quantity, so a set count and the summed
     * quantity can disagree.
     */
    public void setMotherMilk(int mMotherMilk) {
        this.mMotherMilk = mMotherMilk;
    }

    public int getBottleFormula() {
        return mBottleFormula;
    }

    public void setBottleFormula(int mBottleFormula) {
        this.mBottleFormula = mBottleFormula;
    }

    public int getBottleMilk() {
        return mBottleMilk;
    }

    public void setBottleMilk(int mBottleMilk) {
        this.mBottleMilk = mBottleMilk;
    }

    public int getSolid() {
        return mSolid;
    }

    public void setSolid(int mSolid) {
        this.mSolid = mSolid;
    }

    /**
     * Two calls with 60 and 90 leave the count at 2 and the quantity at 150. Amounts are added as
     * given, with no range check.
     */
    public void increaseMotherMilkCount(float quantity) {
        mMotherMilk += 1;
        mMotherMilkQuantity += quantity;
    }

    public void increaseBottleFormulaCount(float quantity) {
        mBottleFormula += 1;
        mBottleFormulaQuantity += quantity;
    }

    public void increaseBottleMilkCount(float quantity) {
        mBottleMilk += 1;
        mBottleMilkQuantity += quantity;
    }

    public void increaseSolidFoodCount() {
        mSolid += 1;
    }

    /**
     * Example: 2 mother milk, 1 formula, 0 bottle milk and 3 solid feeds give 6.
     */
    public int getTotalCount() {
        return mBottleFormula + mBottleMilk + mSolid + mMotherMilk;
    }

    public float getMotherMilkQuantity() {
        return mMotherMilkQuantity;
    }

    public float getBottleFormulaQuantity() {
        return mBottleFormulaQuantity;
    }

    public float getBottleMilkQuantity() {
        return mBottleMilkQuantity;
    }

    @Override
    public String toString() {
        // The solid count is not part of this text.
        return "MM :- " + mMotherMilk +
                " MMQ :- " + mMotherMilkQuantity +
                " BF :- " + mBottleFormula +
                " BFQ :- " + mBottleFormulaQuantity +
                " BM :- " + mBottleMilk +
                " BMQ :- " + mBottleMilkQuantity;
    }

}
