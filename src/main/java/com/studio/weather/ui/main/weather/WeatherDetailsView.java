/*
 * Shows one place's page from the repository. refresh reads the address and the stored forecast by
 * addressId, draws them through show, and starts an AddressWeatherLoader when the forecast is
 * missing or older than MAX_AGE. The loader answers through onDataLoaded, which refreshes again,
 * or through onDataFailed; the loading flag allows one load at a time. Taps on the page's controls
 * go to the hosting WeatherView. release stops later refreshes and empties the page.
 */
package com.studio.weather.ui.main.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.storevn.weather.pro.R;
import com.studio.weather.base.mvp.layout.BaseLayout;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.core.network.WeatherLoadCallback;
import com.studio.weather.core.network.loader.AddressWeatherLoader;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.DataDay;
import com.studio.weather.data.models.weather.DataHour;
import com.studio.weather.data.models.weather.WeatherEntity;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.utils.DateFormatter;
import com.studio.weather.utils.TimeZoneUtils;
import com.studio.weather.utils.WeatherUtils;

import java.util.TimeZone;

/**
 * The weather page of one place: name, local time, current temperature in the set unit, summary,
 * the next hours and days. The stored forecast is shown, and loaded from the weather service when
 * it is missing or older than MAX_AGE.
 */
@SuppressLint("ViewConstructor")
public class WeatherDetailsView extends BaseLayout implements WeatherLoadCallback {
    /**
     * 30 minutes in milliseconds, 1,800,000.
     */
    public static final long MAX_AGE = 30 * 60 * 1000L;
    /**
     * The most hourly rows that one draw adds.
     */
    private static final int HOURS_SHOWN = 24;

    private final WeatherView weatherView;
    /**
     * Set by bind; the click handlers read it at tap time, so they follow a later bind.
     */
    private long addressId;
    private WeatherEntity weather;
    /**
     * True while a load started by refresh is running; it keeps refresh from starting a second
     * one.
     */
    private boolean loading = false;
    /**
     * Once set, refresh returns before touching the views that release removed.
     */
    private boolean released = false;

    private TextView tvAddressName;
    private TextView tvTime;
    private TextView tvTemperature;
    private TextView tvSummary;
    private LinearLayout llHourly;
    private LinearLayout llDaily;

    public WeatherDetailsView(Context context, WeatherView weatherView) {
        super(context);
        this.weatherView = weatherView;
        onCreate();
    }

    @Override
    public void onCreate() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_details, this, false);
        addView(view);
        tvAddressName = view.findViewById(R.id.tv_address_name);
        tvTime = view.findViewById(R.id.tv_time);
        tvTemperature = view.findViewById(R.id.tv_temperature);
        tvSummary = view.findViewById(R.id.tv_summary);
        llHourly = view.findViewById(R.id.ll_hourly);
        llDaily = view.findViewById(R.id.ll_daily);
        view.findViewById(R.id.iv_menu).setOnClickListener(v -> weatherView.openDrawer());
        view.findViewById(R.id.iv_my_locations).setOnClickListener(v -> weatherView.openMyLocations());
        view.findViewById(R.id.tv_hourly_title).setOnClickListener(v -> weatherView.openHourlyDetails(addressId));
        view.findViewById(R.id.tv_daily_title).setOnClickListener(v -> weatherView.openDailyDetails(addressId));
        // A tap on the temperature asks the screen to detect the current location.
        tvTemperature.setOnClickListener(v -> weatherView.detectCurrentLocation());
    }

    public void bind(int position, long addressId) {
        this.addressId = addressId;
        refresh();
    }

    /** Shows the stored forecast, and loads a new one when it is missing or old. */
    public void refresh() {
        AddressRepository repository = AppDataManager.getInstance().getRepository();
        // A released page or a missing repository leaves the page as it is.
        if (released || repository == null) {
            return;
        }
        Address address = repository.getAddress(addressId);
        // If the place is no longer stored, the page keeps what it last showed.
        if (address == null) {
            return;
        }
        weather = repository.getWeather(addressId);
        tvAddressName.setText(address.getFormattedAddress());
        show();
        // Example: a forecast updated 40 minutes ago is 2,400,000 ms old, which is over 1,800,000,
        // so a load starts. A forecast updated 20 minutes ago is only shown.
        if (!loading && (weather == null || System.currentTimeMillis() - weather.getUpdated() > MAX_AGE)) {
            loading = true;
            new AddressWeatherLoader(getContext(), this, repository)
                    .loadWeather(addressId, address.getLatitude(), address.getLongitude(), false);
        }
    }

    @Override
    public void onDataLoaded(String data, long addressId) {
        // refresh re-reads the repository instead of using the data string, so the page shows
        // whatever is stored now.
        loading = false;
        refresh();
    }

    @Override
    public void onDataFailed(String errorMessage, long addressId) {
        // A failure only clears the flag, so the next refresh or resume tries again.
        loading = false;
    }

    private void show() {
        // Rows from the previous draw are removed first, so redraws don't stack.
        llHourly.removeAllViews();
        llDaily.removeAllViews();
        // Without a forecast, the temperature is cleared and the no-data label shown; the time
        // label keeps its last text.
        if (weather == null || weather.getCurrently() == null) {
            tvTemperature.setText("");
            tvSummary.setText(R.string.lbl_no_weather_data);
            return;
        }
        Context context = getContext();
        TimeZone timeZone = TimeZoneUtils.getTimeZone(weather);
        tvTemperature.setText(WeatherUtils.formatTemperature(context, weather.getCurrently().getTemperature()));
        tvSummary.setText(weather.getCurrently().getSummary());
        updateTime();
        if (weather.getHourly() != null && weather.getHourly().getData() != null) {
            for (DataHour hour : weather.getHourly().getData()) {
                // The count starts from zero because the layout was emptied above, so at most 24
                // rows are added.
                if (llHourly.getChildCount() == HOURS_SHOWN) {
                    break;
                }
                // Hour times are in seconds and are multiplied by 1000 to give milliseconds for
                // formatting.
                TextView item = addItem(llHourly, DateFormatter.format(hour.getTime() * 1000, timeZone, getTimePattern())
                        + "\n" + WeatherUtils.formatTemperature(context, hour.getTemperature()));
                // Each row opens the hourly details at that row's own hour.
                item.setOnClickListener(v -> weatherView.openHourlyDetailsAtTime(addressId, hour.getTime()));
            }
        }
        if (weather.getDaily() != null && weather.getDaily().getData() != null) {
            for (DataDay day : weather.getDaily().getData()) {
                addItem(llDaily, formatDay(context, day, timeZone));
            }
        }
    }

    /**
     * The day's date as "EEE dd/MM" in the place's zone, then the maximum and minimum temperatures
     * separated by " / ", then the summary, with two spaces between the parts.
     */
    public static String formatDay(Context context, DataDay day, TimeZone timeZone) {
        return DateFormatter.format(day.getTime() * 1000, timeZone, "EEE dd/MM") + "  "
                + WeatherUtils.formatTemperature(context, day.getTemperatureMax()) + " / "
                + WeatherUtils.formatTemperature(context, day.getTemperatureMin()) + "  " + day.getSummary();
    }

    /**
     * Appends a white text row with 12 px padding to the end of parent and returns it, so the
     * caller can attach a click listener.
     */
    public static TextView addItem(LinearLayout parent, String text) {
        TextView item = new TextView(parent.getContext());
        item.setTextColor(0xFFFFFFFF);
        item.setPadding(12, 12, 12, 12);
        item.setText(text);
        parent.addView(item);
        return item;
    }

    public static String getTimePattern(Context context) {
        // The 12-hour pattern "h" has no leading zero, unlike the lock screen's "hh".
        return SettingsPreferences.isTimeFormat12h(context) ? "h:mm a" : "HH:mm";
    }

    private String getTimePattern() {
        return getTimePattern(getContext());
    }

    /** The place's local time, once a minute from the screen's time tick. */
    public void updateTime() {
        // Without weather the time zone is unknown, so the label is left unchanged.
        if (weather != null) {
            tvTime.setText(DateFormatter.format(System.currentTimeMillis(),
                    TimeZoneUtils.getTimeZone(weather), "EEE dd/MM " + getTimePattern()));
        }
    }

    /** Keeps the page's end clear of the banner below it. */
    public void setBannerHeight(int height) {
        // Negative heights are treated as 0.
        setPadding(0, 0, 0, Math.max(height, 0));
    }

    public void onResume() {
        // A resumed page re-reads the stored data and may start a load when the forecast is old.
        refresh();
    }

    public void onPause() {
        // Nothing runs on a page while it is hidden; a load under way ends on its own.
    }

    /** The place is gone: the page no longer loads or shows anything. */
    public void release() {
        // The flag is set first; any later refresh, including one from a load that finishes, then
        // returns at once.
        released = true;
        removeAllViews();
    }
}
