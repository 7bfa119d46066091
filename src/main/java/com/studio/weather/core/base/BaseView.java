/*
 * The only thing a presenter can get from every view is its Context.
 */
package com.studio.weather.core.base;

import android.content.Context;

/**
 * What a presenter may ask of every view it drives.
 */
public interface BaseView {
    Context getContext();
}
