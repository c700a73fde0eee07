/*
 * Holds a running volume total and a separate counter that only increaseCounter advances;
 * addQuantity accumulates, setQuantity overwrites, and both values start at zero.
 */
package com.jalbebex.norlera.pumping;

public class PumpingDetail {

    private double mQuantity = 0;
    private int mCounter = 0;

    public double getQuantity() {
        return mQuantity;
    }

    public void setQuantity(double mQuantity) {
        this.mQuantity = mQuantity;
    }

    public void addQuantity(double quantity) {
        this.mQuantity += quantity;
    }

    public void increaseCounter() {
        this.mCounter++;
    }

    public int getTotalCount() {
        return mCounter;
    }
}
