/*
 * Carries only the kind of setting that changed, fixed at creation, and no value.
 */
package com.studio.weather.core.events;

/**
 * EventBus event sent after a setting is stored.
 */
public class SettingChangedEvent {

    public final SettingEventType type;

    public SettingChangedEvent(SettingEventType type) {
        this.type = type;
    }
}
