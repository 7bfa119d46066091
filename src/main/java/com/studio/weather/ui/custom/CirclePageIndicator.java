/*
 * Registers itself as the page-change listener of one ViewPager, keeps the selected index, and
 * draws a centred row with one circle per adapter item: filled for the selected one, outlined for
 * the rest. Nothing is drawn until setViewPager is called, and that call moves the listener off
 * any earlier pager. Every pager event is relayed to an optional second listener; only
 * onPageSelected changes what is drawn.
 */
package com.studio.weather.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the pager, the current one filled. Page events of the pager are handed on
 * to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float radius = 6;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintPage.setStyle(Paint.Style.STROKE);
        paintPage.setStrokeWidth(2);
        paintPage.setColor(Color.WHITE);
        paintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregistering from the old pager first keeps two pagers from driving the same indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Read after registering, so the filled dot matches a pager that was already moved off
        // page 0.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int getCount() {
        // 0 while there is no pager or no adapter, which makes onDraw draw nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centre to centre is twice the diameter, so the gap between dots equals one diameter.
        float step = radius * 4;
        // The row's span is step * (count - 1), centred in the width; with width 200, radius 6 and
        // 3 pages, step is 24, left = (200 - 48) / 2 = 76, and the centres fall at 76, 100 and
        // 124.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? paintFill : paintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the filled dot; scroll offsets are relayed but never drawn.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
