/*
 * Draws a folded-corner mark in the top-right corner of the view on each draw. A white triangle
 * sits above the diagonal that runs from 45 px left of the right edge at the top down to 45 px
 * below the top on the right edge, and a dark grey triangle fills the area below that diagonal.
 * Only the width is read, so the height does not change the shape, and the 45 is in raw pixels
 * rather than dp.
 */
package com.jalbebex.norlera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.syvalia.R;

public class FoldedEdgeShapeView extends View {
    private Paint paint;
    private Context context;

    public FoldedEdgeShapeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FoldedEdgeShapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FoldedEdgeShapeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        // With a width of 200, the white triangle has its corners at (155,0), (200,0) and
        // (200,45).
        Path path = new Path();
        path.moveTo(width - 45, 0); // Top-left corner
        path.lineTo(width, 0); // Top-right corner
        path.lineTo(width, 45); // Bottom right corner.

        // The folded corner parts
        path.lineTo(width - 45, 0); // Top-left corner edge
        path.close();
        paint.setColor(Color.WHITE); // Color of the shape
        canvas.drawPath(path, paint);

        // The grey triangle for the same width is (155,0), (200,45), (155,45), so the two
        // triangles together fill the 45 by 45 square.
        Path foldedLeftPath = new Path();
        // This is to draw the folded side on the left
        foldedLeftPath.moveTo(width - 45, 0);
        foldedLeftPath.lineTo(width, 45);
        foldedLeftPath.lineTo(width - 45, 45);
        foldedLeftPath.lineTo(width - 45, 0);
        foldedLeftPath.close();
        // The colour is looked up again on every draw, so a change in resources takes effect on
        // the next invalidate.
        paint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.dark_grey, null));
        canvas.drawPath(foldedLeftPath, paint);

    }
}
