/*
 * Builds the rows of one widget's forecast list a page at a time. Each data refresh first consumes
 * a pending page turn from the shared set, then opens the store and loads the widget's place. It
 * rebuilds that page's rows through the subclass hooks, and the framework then reads them back by
 * position.
 */
package com.studio.weather.appwidgets.items;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.storevn.weather.pro.R;
import com.studio.weather.appwidgets.provider.WidgetStorage;
import com.studio.weather.core.AppDataManager;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The rows of one widget's hourly or daily list, a page of PAGE_SIZE at a time. A tap on a row
 * (the widget puts the widget id in the paged set) turns to the next page, after the last back to
 * the first.
 */
public abstract class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    static final int PAGE_SIZE = 5;

    protected final Context context;
    private final int appWidgetId;
    private final Set<String> pagedWidgets;
    private final List<RemoteViews> rows = new ArrayList<>();
    private int page;

    WidgetListFactory(Context context, Intent intent, Set<String> pagedWidgets) {
        this.context = context;
        // Without this extra the factory serves widget id 0.
        this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
        this.pagedWidgets = pagedWidgets;
    }

    /**
     * The number of items the forecast has.
     */
    abstract int getItemCount(WeatherEntity weather);

    /**
     * Fills a row's views with the item at this index.
     */
    abstract void bindRow(RemoteViews row, WeatherEntity weather, int index);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // remove is true only when the id was waiting, so one tap moves one page and later
        // refreshes stay on it.
        if (pagedWidgets.remove(String.valueOf(appWidgetId))) {
            page++;
        }
        rows.clear();
        // Opens the store if needed and keeps it open for the app's whole life.
        AppDataManager.getInstance().init(context);
        AddressRepository repository = AppDataManager.getInstance().getRepository();
        Address address = repository == null ? null : repository.getAddress(WidgetStorage.getAddressId(context, appWidgetId));
        if (address == null || address.getWeatherEntity() == null) {
            return;
        }
        WeatherEntity weather = address.getWeatherEntity();
        int count = getItemCount(weather);
        // Rounds up: 12 items make (12 + 4) / 5 = 3 pages, and 0 items make 0 pages and no rows.
        int pages = (count + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages == 0) {
            return;
        }
        // Wraps the page: a tap on the last of 3 pages makes 3, and 3 % 3 = 0 is the first page
        // again. A shorter forecast also pulls the page back into range.
        page %= pages;
        // Page 2 of 12 items covers indexes 10 and 11; min stops the last page at the item count.
        for (int i = page * PAGE_SIZE; i < Math.min(count, (page + 1) * PAGE_SIZE); i++) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item_forecast);
            bindRow(row, weather, i);
            // An empty fill-in intent makes each row clickable; the click goes through the list's
            // pending-intent template.
            row.setOnClickFillInIntent(R.id.ll_widget_item, new Intent());
            rows.add(row);
        }
    }

    @Override
    public void onDestroy() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return rows.get(position);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
