/*
 * Sets up the app only in the process whose name equals the application ID: it records the shared
 * instance, runs first-launch bookkeeping, creates the Gson used for config, and starts crash
 * reporting and analytics. It also keeps the current WeatherConfig in memory and persists it as
 * JSON in preferences. Lookups fall back from memory to stored JSON to a locale-based default. A
 * Binder and a plain status integer are exposed for other components.
 */
package com.brinedor.weather.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.brinedor.analysist.AnalysistSP;
import com.brinedor.analysist.FotoAnswers;
import com.brinedor.analysist.getuuid.Installation;
import com.brinedor.analysist.getuuid.UniversalID;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class App extends Application {

    public static final String FIRST_LAUNCH_KEY = "KEY_FIRST_LAUCHER";
    private static final String CONFIG_KEY = "KEY_CONFIG_SETTING";
    /**
     * Assigned only when onCreate runs in the main process; in any other process getInstance
     * returns null.
     */
    private static App instance;
    private IBinder binder = new Binder();
    /**
     * In-memory copy shared by getConfig and saveConfig; null until first loaded, defaulted or
     * saved.
     */
    private WeatherConfig config;
    /**
     * Created only in the main process; loadConfig and saveConfig use it, so they depend on
     * onCreate having run there.
     */
    private Gson gson;
    /**
     * Starts at 0 and is only read and written through getStatus and setStatus; App itself gives
     * it no meaning.
     */
    private int status = 0;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process, so this check keeps secondary processes from
        // setting the instance and starting crash reporting or analytics.
        if (isMainProcess()) {
            instance = this;
            handleFirstLaunch();

            gson = new GsonBuilder().create();

            initCrashReporting();
            initAnalytics();
        }
    }

    /**
     * 判断是否是主进程
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // If this list is null, the for-each below throws inside the try and the method returns
        // false.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        int myPid = Process.myPid();
        try {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both must match: a process with this pid but a different name, such as one with
                // a ":" suffix, is not treated as main.
                if (info.pid == myPid && BuildConfig.APPLICATION_ID.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initCrashReporting() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers())
                .debuggable(true)
                .build());
    }

    private void initAnalytics() {
        // store id
        AnalysistSP.setUserDefaultStringForUUID(this, "installationId", Installation.id(this));
        AnalysistSP.setUserDefaultStringForUUID(this, "universalId", UniversalID.getUniversalID(this));

        FotoAnswers.getInstance().build(getApplicationContext());
    }

    private void handleFirstLaunch() {
        // A missing key reads as true, so the first run counts as first launch; the flag is
        // cleared at once, so the event is logged at most once while preferences persist.
        if (PreferenceUtils.getBoolean(this, FIRST_LAUNCH_KEY, true)) {
            PreferenceUtils.putBoolean(this, FIRST_LAUNCH_KEY, false);
            if (NetworkUtils.isMainAppInstalled(this)) {
                EventLogger.logEvent("下载widget时已安装了主app");
            }
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    /**
     * Null is ignored. The memory copy is replaced before serialising, so if toJson fails the new
     * config is still used in this process but is not stored.
     */
    public void saveConfig(WeatherConfig config) {
        if (config != null) {
            this.config = config;
            try {
                PreferenceUtils.putString(this, CONFIG_KEY, gson.toJson(config));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lookup order is memory, then stored JSON, then createDefaultConfig; a default is cached here
     * but is written only by a later saveConfig.
     */
    public WeatherConfig getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        if (config == null) {
            config = createDefaultConfig();
        }
        return config;
    }

    private WeatherConfig loadConfig() {
        String configString = PreferenceUtils.getString(this, CONFIG_KEY, "");
        // An empty stored string means nothing was saved; malformed JSON is logged; both cases
        // return null, so getConfig falls back to the default.
        if (!TextUtils.isEmpty(configString)) {
            try {
                return gson.fromJson(configString, WeatherConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Example: default locale en_US gives country 1 and language 1; ru_RU gives 0 and 2; de_DE
     * gives 0 and 0.
     */
    public WeatherConfig createDefaultConfig() {
        int countryIndex = 0;
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            countryIndex = 1;
        }
        int langIndex = 0;
        if (Locale.getDefault().getLanguage().startsWith(Locale.ENGLISH.getLanguage())) {
            langIndex = 1;
        } else if ("ru".equals(Locale.getDefault().getLanguage())) {
            langIndex = 2;
        }

        return new WeatherConfig(countryIndex, langIndex, null);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
