/*
 * Reads the bundled place list once into a static cache and matches coordinates against it,
 * turning a hit into a GeoPlace with the line's short and full names.
 */
package com.studio.weather.utils;

import android.content.Context;

import com.studio.weather.data.models.GeoPlace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The places bundled with the app (assets/cities.txt, one a line:
 * kind|city|address|country|latitude|longitude, kind "famous" or "local").
 */
public class GeoPlaceUtils {
    private static List<String[]> cities;

    /**
     * synchronized, so concurrent first calls read the file once. A read failure returns what was
     * read so far without caching it, so the next call tries again.
     */
    public static synchronized List<String[]> getCities(Context context) {
        if (cities == null) {
            List<String[]> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("cities.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The pipe is escaped because split takes a regex; blank lines are skipped.
                    if (!line.trim().isEmpty()) list.add(line.split("\\|"));
                }
            } catch (IOException e) {
                return list;
            }
            cities = list;
        }
        return cities;
    }

    /**
     * The bundled place at these coordinates, both given with four decimals ("#.0000", Locale.US),
     * or null.
     */
    public static GeoPlace findPlace(Context context, String lat, String lng) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        // No leading zero is forced, so 0.5 formats as ".5000" and 21.02856 as "21.0286"; callers
        // must format their values the same way.
        format.applyPattern("#.0000");
        for (String[] city : getCities(context)) {
            if (format.format(Double.parseDouble(city[4])).equals(lat)
                    && format.format(Double.parseDouble(city[5])).equals(lng)) {
                GeoPlace place = new GeoPlace();
                place.full_address_name = city[2];
                place.short_address_name = city[1];
                return place;
            }
        }
        return null;
    }
}
