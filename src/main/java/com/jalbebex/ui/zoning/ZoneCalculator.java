/*
 * ZoneCalculator converts a rectangle between screen pixel coordinates and a target resolution in
 * both directions. zoneTransformation takes two corner points, checks them and the four
 * dimensions, then scales each corner. It then takes width and height as the difference of the
 * scaled corners. Those steps pass data through the mStartCoord, mEndCoord, mWidth and mHeight
 * fields, which each call overwrites. inverseZoneTransformation scales a start point and its
 * opposite corner back to screen space without touching those fields.
 */
package com.jalbebex.ui.zoning;

import android.graphics.Point;
import android.util.Log;

public class ZoneCalculator {

    private static final String TAG = "ZoneCalculator";

    private int mScreenWidth;
    private int mScreenHeight;

    private int mResWidth;
    private int mResHeight;

    private Point mStartCoord;
    private Point mEndCoord;
    private int mWidth;
    private int mHeight;

    public ZoneCalculator(int screenWidth, int screenHeight, int resWidth, int resHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mResWidth = resWidth;
        mResHeight = resHeight;

    }

    public Zone zoneTransformation(Point[] points) {
        if (null == points || points.length != 2) {
            Log.d(TAG, "invalid points");
            return null;
        }
        if (mScreenWidth <= 0 || mScreenHeight <= 0 || mResWidth <= 0 || mResHeight <= 0) {
            Log.d(TAG, "invalid dimensions");
            return null;
        }
        mStartCoord = points[0];
        mEndCoord = points[1];

        Log.d(TAG, "selected point: x1:" + mStartCoord.x + " y1:" + mStartCoord.y + " x2:" + mEndCoord.x + " y2:"
                + mEndCoord.y);

        Log.d(TAG, "phone dimension:" + mScreenWidth + "x" + mScreenHeight + " resolution:" + mResWidth + "x"
                + mResHeight);
        // transformPoints must run first, because getZoneWidthHeight subtracts the already scaled
        // corners.
        transformPoints();
        getZoneWidthHeight();
        return new Zone(mStartCoord, mWidth, mHeight, mResWidth, mResHeight);
    }

    private void transformPoints() {
        Point stPoint, endPoint;
        stPoint = new Point(mStartCoord);
        endPoint = new Point(mEndCoord);

        int x1 = stPoint.x;
        int y1 = stPoint.y;

        int x2 = endPoint.x;
        int y2 = endPoint.y;

        // The multiply comes before the divide so integer truncation happens once. With x1 540,
        // resolution width 1920 and screen width 1080, 540 * 1920 / 1080 gives 960.
        int xCoord = x1 * mResWidth / mScreenWidth;
        int xCoord1 = x2 * mResWidth / mScreenWidth;

        int yCoord = y1 * mResHeight / mScreenHeight;
        int yCoord2 = y2 * mResHeight / mScreenHeight;

        Log.d(TAG, "Transformed point.x1:" + xCoord + " y1:" + yCoord + " x2:" + xCoord1 + " y2:" + yCoord2);

        mStartCoord = new Point(xCoord, yCoord);
        mEndCoord = new Point(xCoord1, yCoord2);
    }

    // Rounds the value to the nearest multiple of 32
    private int normalizePoint(int data) {
        int mod = data % 32;
        int successor = mod < 16 ? -mod : 32 - mod;

        return data + successor;
    }

    private void getZoneWidthHeight() {
        // Corners are not reordered, so an end point above or left of the start gives a negative
        // width or height.
        mWidth = mEndCoord.x - mStartCoord.x;
        mHeight = mEndCoord.y - mStartCoord.y;

        Log.d(TAG, "width:" + mWidth + "height:" + mHeight);
    }

    /**
     * The far corner is found in resolution space and scaled, and the size is taken as the
     * difference of the scaled corners. With x 960, width 320, resolution width 1920 and screen
     * width 1080, x1 is 540 and x2 is 1280 * 1080 / 1920 = 720. That gives a width of 180.
     */
    public Zone inverseZoneTransformation(Point coord, int width, int height) {
        if (null == coord || mScreenWidth <= 0 || mScreenHeight <= 0 || mResWidth <= 0 || mResHeight <= 0) {
            Log.d(TAG, "invalid dimensions");
            return null;
        }

        int recX = coord.x + (width);
        int recY = coord.y + (height);

        int inversedx1 = (coord.x * mScreenWidth) / mResWidth;
        int inversedy1 = (coord.y * mScreenHeight) / mResHeight;

        int inversedx2 = (recX * mScreenWidth) / mResWidth;
        int inversedy2 = (recY * mScreenHeight) / mResHeight;

        int finalWidth = inversedx2 - inversedx1;
        int finalHeight = inversedy2 - inversedy1;

        Log.d(TAG, "inverse trans x1:" + inversedx1 + " y1:" + inversedy1 + " x2:" + inversedx2 + " y2:" + inversedy2
                + " width:" + finalWidth + " height:" + finalHeight);
        Point startPoint = new Point(inversedx1, inversedy1);
        return new Zone(startPoint, finalWidth, finalHeight);
    }
}
