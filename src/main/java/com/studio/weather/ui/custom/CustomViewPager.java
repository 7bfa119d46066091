/*
 * A ViewPager subclass with only the XML-inflation constructor and no overrides, so it behaves as
 * a plain ViewPager.
 */
package com.studio.weather.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the weather pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
