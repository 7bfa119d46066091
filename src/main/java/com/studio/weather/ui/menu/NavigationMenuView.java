/*
 * Contract the presenter uses to ask the menu to re-read its switches.
 */
package com.studio.weather.ui.menu;

import com.studio.weather.core.base.BaseView;

public interface NavigationMenuView extends BaseView {
    void refreshSwitches();
}
