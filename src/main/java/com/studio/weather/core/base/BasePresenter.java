/*
 * Holds one view between attachView and detachView, and a later attach replaces the earlier view.
 * Callers check isViewAttached, or a null getView, before using it.
 */
package com.studio.weather.core.base;

/**
 * Holds the view between attachView and detachView; getView is null while none is attached.
 */
public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * The screen is going away: the view is let go.
     */
    public void onDestroy() {
        detachView();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
