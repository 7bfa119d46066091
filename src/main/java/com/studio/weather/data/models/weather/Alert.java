/*
 * Carries an alert through JSON and through a Parcel. Gson skips the transient id when the
 * forecast is parsed, so setWeatherEntityId must fill it, but the id is still written to and read
 * from the Parcel.
 */
package com.studio.weather.data.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A severe-weather alert of a forecast. time and expires are epoch seconds; weatherEntityId is the
 * stored forecast it belongs to. Parcelable, so a notification can hand it to MainActivity.
 */
public class Alert implements Parcelable {
    private String title;
    private String description;
    private String uri;
    private long time;
    private long expires;
    private transient long weatherEntityId;

    public Alert() {
    }

    /**
     * Reads in the same order writeToParcel writes: three strings, then time, expires and
     * weatherEntityId. Changing one order without the other misreads every later field.
     */
    protected Alert(Parcel in) {
        title = in.readString();
        description = in.readString();
        uri = in.readString();
        time = in.readLong();
        expires = in.readLong();
        weatherEntityId = in.readLong();
    }

    /**
     * Required by Parcelable; Android uses it to rebuild an Alert, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(uri);
        dest.writeLong(time);
        dest.writeLong(expires);
        dest.writeLong(weatherEntityId);
    }

    @Override
    public int describeContents() {
        // Zero because the alert holds no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }

    public long getTime() {
        return time;
    }

    public long getExpires() {
        return expires;
    }

    public long getWeatherEntityId() {
        return weatherEntityId;
    }

    public void setWeatherEntityId(long weatherEntityId) {
        this.weatherEntityId = weatherEntityId;
    }
}
