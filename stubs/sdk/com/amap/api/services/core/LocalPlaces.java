// Stand-in data source for the AMap search SDK: a small place list read from the file named by the system property places.file.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Line format: name|address|city|adcode|lat|lon[|district|citycode]; blank lines and lines starting with # are skipped. */
public final class LocalPlaces {
    public static final String FILE_PROPERTY = "places.file";
    public static final String DEFAULT_FILE = "stubs/places.txt";

    private LocalPlaces() {
    }

    public static final class Found {
        public final List<PoiItem> pois;
        public final List<SuggestionCity> suggestionCities;

        Found(List<PoiItem> pois, List<SuggestionCity> suggestionCities) {
            this.pois = pois;
            this.suggestionCities = suggestionCities;
        }
    }

    public static String file() {
        return System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
    }

    /** Fresh items on every call, so callers may change them. */
    public static List<PoiItem> load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("place list not readable: " + Paths.get(file()).toAbsolutePath(), e);
        }
        List<PoiItem> places = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length < 6) {
                throw new IllegalStateException(file() + ":" + (i + 1) + ": expected at least 6 fields");
            }
            PoiItem poi = new PoiItem("P" + (i + 1),
                    new LatLonPoint(Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim())),
                    f[0].trim(), f[1].trim());
            poi.setCityName(f[2].trim());
            poi.setAdCode(f[3].trim());
            poi.setAdName(f.length > 6 && !f[6].trim().isEmpty() ? f[6].trim() : f[2].trim());
            poi.setCityCode(f.length > 7 ? f[7].trim() : "");
            places.add(poi);
        }
        return places;
    }

    /**
     * Places whose name (or, unless nameOnly, address) contains the keyword. A city the list knows
     * (by name with or without the 市 suffix, city code or adcode) restricts the result; when that
     * leaves nothing, the cities that do have matches come back as suggestions. A city the list
     * does not know, or an empty one, searches the whole list.
     */
    public static Found find(String keyword, String city, boolean nameOnly) {
        List<PoiItem> matches = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiItem> all = load();
        if (!key.isEmpty()) {
            for (PoiItem poi : all) {
                if (poi.getTitle().toLowerCase(Locale.ROOT).contains(key)
                        || (!nameOnly && poi.getSnippet().toLowerCase(Locale.ROOT).contains(key))) {
                    matches.add(poi);
                }
            }
        }
        String c = city == null ? "" : city.trim();
        if (c.isEmpty() || !knowsCity(all, c)) {
            return new Found(matches, new ArrayList<SuggestionCity>());
        }
        List<PoiItem> inCity = new ArrayList<>();
        for (PoiItem poi : matches) {
            if (inCity(poi, c)) {
                inCity.add(poi);
            }
        }
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (inCity.isEmpty()) {
            Map<String, List<PoiItem>> byCity = new LinkedHashMap<>();
            for (PoiItem poi : matches) {
                byCity.computeIfAbsent(poi.getCityName(), k -> new ArrayList<>()).add(poi);
            }
            for (List<PoiItem> group : byCity.values()) {
                PoiItem first = group.get(0);
                suggestions.add(new SuggestionCity(first.getCityName(), first.getCityCode(),
                        cityAdCode(first.getAdCode()), group.size()));
            }
        }
        return new Found(inCity, suggestions);
    }

    /** Runs the callback on the main looper like the SDK's own callbacks, or at once where there is none. */
    public static void deliver(Runnable callback) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            callback.run();
        } else {
            new Handler(main).post(callback);
        }
    }

    private static boolean knowsCity(List<PoiItem> all, String city) {
        for (PoiItem poi : all) {
            if (inCity(poi, city)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inCity(PoiItem poi, String city) {
        return stripShi(poi.getCityName()).equals(stripShi(city))
                || city.equals(poi.getCityCode())
                || city.equals(poi.getAdCode())
                || city.equals(cityAdCode(poi.getAdCode()));
    }

    private static String stripShi(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static String cityAdCode(String adCode) {
        if (adCode.length() != 6) {
            return adCode;
        }
        String province = adCode.substring(0, 2);
        boolean municipality = province.equals("11") || province.equals("12")
                || province.equals("31") || province.equals("50");
        return municipality ? province + "0000" : adCode.substring(0, 4) + "00";
    }
}
