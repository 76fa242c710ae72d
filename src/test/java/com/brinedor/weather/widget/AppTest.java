/*
 * Checks how the App starts against stored data: the setup done at start, logging the first launch
 * only once, and reading the weather config from locale defaults, saved values or a broken stored
 * value. restartedApp builds a second App on the same preferences to act as a new process.
 * tearDown puts back the default locale that the tests change.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.PreferenceUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * App start: the main-process setup and the weather config.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String FIRST_LAUNCH_EVENT = "下载widget时已安装了主app";
    /**
     * Locale.setDefault applies to the whole JVM, so the starting locale is kept here and restored
     * after each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A new process of the app: a new App on the same stored data. */
    private static App restartedApp() {
        App app = new App();
        // attachBaseContext is protected, so it is called by reflection; without a base context
        // the new App could not reach the stored preferences.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    private static long firstLaunchEvents() {
        // Counts the log lines under the EventLogger tag whose text is exactly FIRST_LAUNCH_EVENT;
        // the log collects lines over the whole test.
        return ShadowLog.getLogsForTag("EventLogger").stream().filter(log -> FIRST_LAUNCH_EVENT.equals(log.msg)).count();
    }

    @Test
    public void startRunsMainProcessSetup() {
        // The runner has already created and started the App from the manifest, so getInstance
        // must return that same object.
        App app = App.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        // Setup clears the first-launch flag; if setup had not written it, the default true would
        // be read.
        assertFalse(PreferenceUtils.getBoolean(app, App.FIRST_LAUNCH_KEY, true));
        SharedPreferences ids = app.getSharedPreferences("analysist", Context.MODE_PRIVATE);
        // Both ids are non-empty after start, so setup has created them and stored them in the
        // analysist file.
        assertFalse(ids.getString("installationId", "").isEmpty());
        assertFalse(ids.getString("universalId", "").isEmpty());
        assertEquals(2, ShadowLog.getLogsForTag("Fabric").size());
        assertEquals(1, ShadowLog.getLogsForTag("FotoAnswers").size());
    }

    @Test
    public void firstLaunchWithMainAppInstalledIsLoggedOnce() {
        Hosts.installMainApp();
        // The flag is set back to true so the next start counts as a first launch. The second
        // restart then finds it cleared and logs nothing, which gives a count of 1.
        PreferenceUtils.putBoolean(App.getInstance(), App.FIRST_LAUNCH_KEY, true);
        restartedApp();
        restartedApp();
        assertEquals(1, firstLaunchEvents());
    }

    @Test
    public void defaultConfigFollowsLocale() {
        Locale.setDefault(Locale.US);
        WeatherConfig us = App.getInstance().getConfig();
        // Under US the defaults are unit 1 and language 1, and under ru RU they are unit 0 and
        // language 2; the second reading comes from an App restarted under the new locale.
        assertEquals(1, us.getTemperatureUnit());
        assertEquals(1, us.getLanguage());
        Locale.setDefault(new Locale("ru", "RU"));
        WeatherConfig ru = restartedApp().getConfig();
        assertEquals(0, ru.getTemperatureUnit());
        assertEquals(2, ru.getLanguage());
    }

    @Test
    public void savedConfigIsReadBackAfterRestart() {
        Locale.setDefault(Locale.US);
        // A saved unit of 0 differs from the US default of 1, so reading 0 after a restart shows
        // that the stored config wins over the locale.
        App.getInstance().saveConfig(new WeatherConfig(0, 2, "Lisbon"));
        WeatherConfig config = restartedApp().getConfig();
        assertEquals(0, config.getTemperatureUnit());
        assertEquals(2, config.getLanguage());
    }

    @Test
    public void malformedStoredConfigFallsBackToDefaults() {
        Locale.setDefault(Locale.US);
        // Cut-off JSON under the config key must not break the start; the US default unit of 1
        // comes back instead.
        PreferenceUtils.putString(App.getInstance(), "KEY_CONFIG_SETTING", "{\"temperatureUnit\":");
        assertEquals(1, restartedApp().getConfig().getTemperatureUnit());
    }
}
