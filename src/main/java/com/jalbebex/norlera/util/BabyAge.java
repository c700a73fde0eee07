/*
 * Value holder for an age split into years, months and days, set only by the public constructor
 * and read back through getters.
 */
package com.jalbebex.norlera.util;

public class BabyAge
{
    private int mDays;
    private int mMonths;
    private int mYears;
    
    private BabyAge() {
    }
    
    /**
     * Arguments run smallest unit first (days, months, years), the reverse of the toString order.
     */
    public BabyAge(int days, int months, int years) {
        this.mDays = days;
        this.mMonths = months;
        this.mYears = years;
    }
    
    public int getDays() {
        return this.mDays;
    }
    
    public int getMonths() {
        return this.mMonths;
    }
    
    public int getYears() {
        return this.mYears;
    }
    
    @Override
    public String toString() {
        // For new BabyAge(5, 3, 1) this gives "1 Years, 3 Months, 5 Days"; the unit words stay
        // plural even for 1.
        return this.mYears + " Years, " + this.mMonths + " Months, " + this.mDays + " Days";
    }
}
