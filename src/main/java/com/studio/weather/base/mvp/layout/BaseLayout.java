/*
 * Base for views built in code: subclasses run onCreate themselves and get onDestroy once the view
 * is detached from its window.
 */
package com.studio.weather.base.mvp.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A custom view built in code. The subclass calls onCreate() itself once its fields are set;
 * onDestroy() runs when the view leaves its window.
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        super(context);
    }

    public abstract void onCreate();

    public void onDestroy() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the framework's detach; a view that is attached again is not created again
        // here.
        onDestroy();
    }
}
