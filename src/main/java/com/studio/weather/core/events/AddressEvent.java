/*
 * The type is fixed at creation; the payload is null until setValue and may be replaced.
 */
package com.studio.weather.core.events;

/**
 * EventBus event about the stored places, with an optional value.
 */
public class AddressEvent {

    public final AddressEventType type;

    private Object value;

    public AddressEvent(AddressEventType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
