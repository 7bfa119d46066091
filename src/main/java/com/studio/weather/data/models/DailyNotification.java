/*
 * Two public ints that callers set directly; no range is checked.
 */
package com.studio.weather.data.models;

/**
 * The time of one daily-notification slot.
 */
public class DailyNotification {
    public int hours;
    public int minutes;
}
