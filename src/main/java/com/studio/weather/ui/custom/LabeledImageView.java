/*
 * Draws the content description as centred white text on top of the image, after the image itself
 * is drawn.
 */
package com.studio.weather.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that writes its content description over its image, so a plain placeholder
 * shape says what the button does. The word is drawn by the view itself: it hides with the view
 * and takes none of its clicks.
 */
public class LabeledImageView extends AppCompatImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp is converted to pixels with the display metrics, so the text follows the user's
        // font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a content description only the image is drawn.
        if (getContentDescription() != null) {
            // ascent is negative, so subtracting ascent and descent and halving centres the glyphs
            // vertically; with height 100, ascent -13 and descent 4, the baseline is (100 + 13 -
            // 4) / 2 = 54.5.
            float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, textPaint);
        }
    }
}
