/*
 * Keeps the app's local data in one SQLite file: places, one forecast JSON per place, and a cache
 * of search keys with their results. Place queries build Address objects and then load each one's
 * forecast, so a list of n places costs n + 1 queries. Writes to the place table post
 * ADDRESS_LIST_CHANGED on the default EventBus; forecast and search writes post nothing. Famous
 * and local cities are read from bundled data, and only the saved-place check touches the
 * database.
 */
package com.studio.weather.core.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.studio.weather.core.events.AddressEvent;
import com.studio.weather.core.events.AddressEventType;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.data.models.LocalCity;
import com.studio.weather.data.models.location.SearchAddress;
import com.studio.weather.data.models.location.SearchAddressEntity;
import com.studio.weather.data.models.weather.Alert;
import com.studio.weather.data.models.weather.WeatherEntity;

import com.studio.weather.utils.GeoPlaceUtils;
import com.studio.weather.utils.WeatherUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store on SQLite: the places and the last forecast of each. At most one place is the
 * current location; it is listed first, and only while it is active. Changes to the list are
 * posted as AddressEvent(ADDRESS_LIST_CHANGED).
 */
public class AddressRepository extends SQLiteOpenHelper {
    private static final String DB_NAME = "weather.db";
    private static final int DB_VERSION = 1;
    /**
     * queryAddresses reads these columns by index 0 to 6, so the order here is part of the
     * contract.
     */
    private static final String ADDRESS_COLUMNS = "_id, formatted_address, country_name, latitude, longitude, is_current, is_active";

    private final Gson gson = new Gson();
    private final Context context;

    public AddressRepository(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        // The application context is held, so the store never keeps a screen alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are stored as 0 or 1 integers.
        db.execSQL("CREATE TABLE address (_id INTEGER PRIMARY KEY AUTOINCREMENT, formatted_address TEXT, "
                + "country_name TEXT, latitude REAL, longitude REAL, is_current INTEGER, is_active INTEGER)");
        // The UNIQUE address_id allows one forecast row per place, matching the update-then-insert
        // in saveWeather.
        db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, address_id INTEGER UNIQUE, "
                + "updated INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE search_address (key TEXT PRIMARY KEY)");
        // Result rows carry their search key. No foreign key links the tables, so rows of both are
        // deleted by hand.
        db.execSQL("CREATE TABLE search_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, "
                + "address_name TEXT, country_name TEXT, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The listed places: the active current location first, then the saved places in the order
     * they were added.
     */
    public List<Address> getAllAddresses() {
        // is_current DESC puts the 1 row before the 0 rows, then ids ascend: the current location
        // first, then places oldest first. An inactive current location is left out.
        return queryAddresses("is_active = 1", null, "is_current DESC, _id");
    }

    /**
     * The places the user saved, without the current location.
     */
    public List<Address> getSavedAddresses() {
        // The current location is left out whether it is active or not.
        return queryAddresses("is_current = 0", null, "_id");
    }

    public Address getAddress(long id) {
        // null when no row has this id.
        return first(queryAddresses("_id = ?", new String[]{String.valueOf(id)}, null));
    }

    public Address getAddressByWeatherEntityId(long weatherEntityId) {
        // Maps a forecast row id to its place, or null when no forecast has that id.
        return first(queryAddresses("_id = (SELECT address_id FROM weather WHERE _id = ?)",
                new String[]{String.valueOf(weatherEntityId)}, null));
    }

    public Address getCurrentAddress() {
        // There is no is_active filter, so the current location is found even while hidden.
        return first(queryAddresses("is_current = 1", null, null));
    }

    /**
     * The saved place with this name, or null.
     */
    public Address findAddress(String formattedAddress) {
        // Matches the exact stored name, and only among saved places; with duplicates the first
        // row read wins.
        return first(queryAddresses("is_current = 0 AND formatted_address = ?", new String[]{formattedAddress}, null));
    }

    /**
     * Stores a place the user picked and sets its new id on it.
     */
    public void saveAddress(Address address) {
        // The flags are forced, so whatever the caller set, the row is a visible saved place.
        address.setIsCurrentAddress(false);
        address.setIsActive(true);
        // insert returns the new row id, or -1 when the row could not be written, and either value
        // becomes the id.
        address.setId(getWritableDatabase().insert("address", null, toValues(address)));
        postListChanged();
    }

    /**
     * Stores the detected place as the current location, replacing the one before; its forecast
     * is dropped when the coordinates moved. With isCurrent false it is saved as a plain place.
     */
    public void saveCurrentAddress(String formattedAddress, String countryName, double latitude, double longitude, boolean isCurrent) {
        Address address = new Address(formattedAddress, countryName, latitude, longitude);
        if (!isCurrent) {
            saveAddress(address);
            return;
        }
        address.setIsCurrentAddress(true);
        // Looked up without the active filter, so a hidden current row is updated rather than
        // duplicated.
        Address current = getCurrentAddress();
        SQLiteDatabase db = getWritableDatabase();
        if (current == null) {
            db.insert("address", null, toValues(address));
        } else {
            // Updating in place keeps the row id, so widgets that stored it still find the place.
            db.update("address", toValues(address), "_id = ?", new String[]{String.valueOf(current.getId())});
            // The comparison is exact: any change of coordinates drops the old forecast, while the
            // same coordinates keep it and only the name is updated.
            if (current.getLatitude() != latitude || current.getLongitude() != longitude) {
                db.delete("weather", "address_id = ?", new String[]{String.valueOf(current.getId())});
            }
        }
        postListChanged();
    }

    /**
     * Lists the current location again (the setting was turned on).
     */
    public void addCurrentLocation() {
        setCurrentActive(true);
    }

    /**
     * Hides the current location from the list (the setting was turned off).
     */
    public void removeCurrentLocation() {
        setCurrentActive(false);
    }

    public void deleteAddress(Address address) {
        String[] id = {String.valueOf(address.getId())};
        SQLiteDatabase db = getWritableDatabase();
        // Both rows are removed by hand since nothing links the tables, and the event is posted
        // afterwards.
        db.delete("weather", "address_id = ?", id);
        db.delete("address", "_id = ?", id);
        postListChanged();
    }

    /**
     * Tells the screens to read the places again, e.g. after the language changed.
     */
    public void refresh() {
        postListChanged();
    }

    /**
     * Saves the forecast of a place (the service's JSON) as its WeatherEntity, updated now.
     */
    public void saveWeather(long addressId, String json) {
        ContentValues values = new ContentValues();
        values.put("address_id", addressId);
        // The timestamp is set on every save, so updated tells when this forecast was last stored.
        values.put("updated", System.currentTimeMillis());
        values.put("data", json);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed; 0 means the place has no forecast row yet, so
        // one is inserted.
        if (db.update("weather", values, "address_id = ?", new String[]{String.valueOf(addressId)}) == 0) {
            db.insert("weather", null, values);
        }
    }

    public WeatherEntity getWeather(long addressId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, updated, data FROM weather WHERE address_id = ?",
                new String[]{String.valueOf(addressId)})) {
            // No row means no forecast yet, so the result is null.
            if (!c.moveToFirst()) {
                return null;
            }
            // Column 2 is the JSON; the ids and the time come from the row, not from the JSON.
            WeatherEntity entity = gson.fromJson(c.getString(2), WeatherEntity.class);
            entity.setId(c.getLong(0));
            entity.setAddressId(addressId);
            entity.setUpdated(c.getLong(1));
            if (entity.getAlerts() != null) {
                // Each alert gets the forecast row id, which getAddressByWeatherEntityId maps back
                // to the place.
                for (Alert alert : entity.getAlerts()) {
                    alert.setWeatherEntityId(entity.getId());
                }
            }
            return entity;
        }
    }

    /**
     * True when the search cache holds this query's results (the key is the normalized query).
     */
    public boolean hasAddress(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT key FROM search_address WHERE key = ?", new String[]{key})) {
            // True when at least one row matched.
            return c.moveToFirst();
        }
    }

    /**
     * Caches the results of a search under its key, replacing those stored before.
     */
    public void saveAddresses(SearchAddress searchAddress, List<SearchAddressEntity> results) {
        String[] key = {searchAddress.getKey()};
        SQLiteDatabase db = getWritableDatabase();
        // One transaction removes the old rows and adds the new ones together; anything thrown
        // before setTransactionSuccessful rolls all of it back.
        db.beginTransaction();
        try {
            db.delete("search_result", "key = ?", key);
            db.delete("search_address", "key = ?", key);
            // The key put here stays in values, so every result row below carries it; the other
            // fields are overwritten for each result.
            ContentValues values = new ContentValues();
            values.put("key", key[0]);
            db.insert("search_address", null, values);
            for (SearchAddressEntity result : results) {
                values.put("address_name", result.getAddress_name());
                values.put("country_name", result.getCountry_name());
                values.put("latitude", result.getLatitude());
                values.put("longitude", result.getLongitude());
                db.insert("search_result", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when nothing was thrown above.
        searchAddress.setResults(results);
    }

    /**
     * The cached search under this key with its results, or null.
     */
    public SearchAddress getSearchAddress(String key) {
        // An unknown key gives null; a known key with zero results gives an empty list.
        if (!hasAddress(key)) {
            return null;
        }
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.setKey(key);
        searchAddress.setResults(new ArrayList<>());
        try (Cursor c = getReadableDatabase().rawQuery("SELECT address_name, country_name, latitude, longitude "
                + "FROM search_result WHERE key = ? ORDER BY _id", new String[]{key})) {
            while (c.moveToNext()) {
                SearchAddressEntity result = new SearchAddressEntity();
                result.setAddress_name(c.getString(0));
                result.setCountry_name(c.getString(1));
                result.setLatitude(c.getDouble(2));
                result.setLongitude(c.getDouble(3));
                searchAddress.getResults().add(result);
            }
        }
        return searchAddress;
    }

    /**
     * The bundled famous cities, each selected when it is already a saved place.
     */
    public List<FamousCity> getAllFamousCities() {
        return getFamousCities(null);
    }

    /**
     * The bundled famous cities with a word of their name starting with the normalized query (all
     * for null).
     */
    public List<FamousCity> getFamousCities(String query) {
        List<FamousCity> cities = new ArrayList<>();
        for (String[] city : GeoPlaceUtils.getCities(context)) {
            // Each bundled row is a string array: index 0 is the kind, index 2 the name that is
            // matched and looked up, and indexes 4 and 5 are parsed as doubles. Selected means a
            // saved place has exactly this name, which costs one query per match.
            if (city[0].equals("famous") && nameMatches(city[2], query)) {
                cities.add(new FamousCity(city[1], city[2], city[3], Double.parseDouble(city[4]),
                        Double.parseDouble(city[5]), findAddress(city[2]) != null));
            }
        }
        return cities;
    }

    /**
     * The bundled local cities with a word of their name starting with the normalized query.
     */
    public List<LocalCity> getLocalCities(String query) {
        List<LocalCity> cities = new ArrayList<>();
        for (String[] city : GeoPlaceUtils.getCities(context)) {
            if (city[0].equals("local") && nameMatches(city[2], query)) {
                // Local cities skip the saved-place check.
                cities.add(new LocalCity(city[2], city[3], Double.parseDouble(city[4]), Double.parseDouble(city[5])));
            }
        }
        return cities;
    }

    private static boolean nameMatches(String name, String query) {
        // The leading spaces make the query match only at the start of a word: with a normalized
        // name of new york, yo matches and ork does not. The query is compared as given, so it
        // must already be normalized.
        return query == null || (" " + WeatherUtils.normalizeQuery(name)).contains(" " + query);
    }

    private void setCurrentActive(boolean active) {
        ContentValues values = new ContentValues();
        values.put("is_active", active ? 1 : 0);
        // Touches only the current row; with none, nothing changes but the event is still posted.
        getWritableDatabase().update("address", values, "is_current = 1", null);
        postListChanged();
    }

    private List<Address> queryAddresses(String where, String[] args, String orderBy) {
        List<Address> addresses = new ArrayList<>();
        // split gives the seven column names in the order of the indexes read below.
        try (Cursor c = getReadableDatabase().query("address", ADDRESS_COLUMNS.split(", "), where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                Address address = new Address(c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4));
                address.setId(c.getLong(0));
                address.setIsCurrentAddress(c.getInt(5) == 1);
                address.setIsActive(c.getInt(6) == 1);
                addresses.add(address);
            }
        }
        // Forecasts load after the cursor closes, with one getWeather query per place.
        for (Address address : addresses) {
            address.setWeatherEntity(getWeather(address.getId()));
        }
        return addresses;
    }

    private static Address first(List<Address> addresses) {
        // null for an empty list, otherwise the first row in query order.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    private static ContentValues toValues(Address address) {
        ContentValues values = new ContentValues();
        values.put("formatted_address", address.getFormattedAddress());
        values.put("country_name", address.getCountryName());
        values.put("latitude", address.getLatitude());
        values.put("longitude", address.getLongitude());
        values.put("is_current", address.getIsCurrentAddress() ? 1 : 0);
        values.put("is_active", address.getIsActive() ? 1 : 0);
        return values;
    }

    private static void postListChanged() {
        // Posted on the default bus from whatever thread did the write.
        EventBus.getDefault().post(new AddressEvent(AddressEventType.ADDRESS_LIST_CHANGED));
    }
}
