/*
 * Stand-in for the maker's weather library (not served by any registry): it fetches the weather
 * and the maker's widget list as JSON over HTTP from the weather server, whose base address is
 * the system property "weather.server" (default http://localhost:8765), read at each request.
 */
package com.brinedor.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import rx.Observable;

public class WeatherDataManager {

    public static final String SERVER_PROPERTY = "weather.server";
    private static final String DEFAULT_SERVER = "http://localhost:8765";
    private static final String CACHE_KEY = "weather_set";
    private static WeatherDataManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private volatile WeatherSetModel weatherSetModel;

    private WeatherDataManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
    }

    /**
     * One manager per application.
     */
    public static synchronized WeatherDataManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WeatherDataManager(app);
        }
        return instance;
    }

    /**
     * The last weather fetched, also after a restart; null before the first fetch.
     */
    public WeatherSetModel getWeatherSetModel() {
        if (weatherSetModel == null) {
            String json = prefs.getString(CACHE_KEY, null);
            if (json != null) {
                weatherSetModel = gson.fromJson(json, WeatherSetModel.class);
            }
        }
        return weatherSetModel;
    }

    /**
     * Fetches the weather and caches it. Blocks, so call it off the main thread. Null when the
     * server cannot be reached or sends no weather; the cache then keeps the last set.
     */
    public WeatherSetModel requestWeather() {
        try {
            WeatherSetModel model = gson.fromJson(get("/weather"), WeatherSetModel.class);
            if (model != null) {
                weatherSetModel = model;
                prefs.edit().putString(CACHE_KEY, gson.toJson(model)).apply();
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The maker's widgets; the request runs when subscribed.
     */
    public Observable<List<NewWidgetBean>> getNewWidgets() {
        return Observable.fromCallable(() -> gson.<List<NewWidgetBean>>fromJson(get("/widgets"),
                new TypeToken<List<NewWidgetBean>>() {}.getType()));
    }

    private static String get(String path) throws IOException {
        URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
