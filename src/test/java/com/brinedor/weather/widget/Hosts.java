/*
 * Plays the host's part for the tests: a shared weather server, a home screen holding the widget,
 * the service run the way the system runs requested starts, an installed main app, and broadcasts
 * delivered to manifest receivers. The server and the service are kept in static fields across
 * tests, and the service is rebuilt whenever the Application changes. Most helpers end by idling
 * the main looper, so that work the app posted has run before a test checks the result.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.server.WeatherServer;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the host's part in the tests: the weather server with the README's example data, the home
 * screen that holds the widget, starting the services that the app asked for, and installing the
 * main weather app; also the gallery image and the bitmap check that the tests share.
 */
public final class Hosts {

    public static final String MAIN_APP = NetworkUtils.MAIN_APP_PACKAGE;
    /**
     * One server per JVM, started on first use and shared by all tests.
     */
    private static HttpServer server;
    /**
     * The last service built; it belongs to the Application it was created in.
     */
    private static ServiceController<WeatherClientService> service;

    private Hosts() {
    }

    public static synchronized void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the example data folder is resolved from
        // the working directory.
        if (server == null) {
            server = WeatherServer.start(0, Paths.get("stubs/server/example"));
        }
        // The property is set on every call with the server's real port, so the app's requests
        // reach this server.
        System.setProperty(WeatherDataManager.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Places the widget on the home screen, whose AppWidgetManager tells the provider (enabled,
     * then update). Returns the widget's view.
     */
    public static View placeWidget() {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app()));
        // createWidget makes the provider receive its enable and update calls before the view is
        // returned.
        return home.getViewFor(home.createWidget(WidgetProvider.class, R.layout.weather_widget));
    }

    /**
     * Hands each service start the app asked for to the one running service, creating it first as
     * the system does; returns how many weather requests were among them.
     */
    public static int runStartedServices() {
        int requests = 0;
        ShadowApplication shadow = shadowOf(app());
        // The queue is read again after each command, so starts that a command itself asks for are
        // handled in the same loop.
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            if (WeatherClientService.ACTION_REQUEST_WEATHER.equals(intent.getAction())) {
                requests++;
            }
            // Each test gets a new Application, so a service kept from an earlier test is
            // replaced, not reused.
            if (service == null || service.get().getApplication() != app()) {
                service = Robolectric.buildService(WeatherClientService.class).create();
            }
            // Flags 0 and start id 1 make a plain first start. Idling afterwards lets posted work
            // finish before the next intent is handled.
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
        return requests;
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void installMainApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        // With the package installed, isMainAppInstalled returns true.
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity with a MAIN/LAUNCHER filter lets the package manager build a launch
        // intent for the main app.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Sends a broadcast as the system does, to each receiver whose manifest filter matches it.
     * Robolectric drops the data schemes of manifest filters, so package broadcasts would reach none.
     */
    public static void systemBroadcast(Intent intent) {
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each receiver gets its own copy of the intent with an explicit class, so delivery no
            // longer depends on the filter's data scheme.
            app().sendBroadcast(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        }
        idle();
    }

    /** A picked gallery image of 400 x 200 pixels. */
    public static File image(TemporaryFolder folder) throws IOException {
        File file = folder.newFile("picked.png");
        // Writes a black 400 x 200 PNG. newFile throws if it is called twice in one folder, so a
        // test can make only one image.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The width of the bitmap that the image view shows. */
    public static int shownWidth(View view, int id) {
        // Throws ClassCastException when the view shows a drawable that is not a BitmapDrawable,
        // and NullPointerException when it shows none.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms until ten seconds pass; the sleep gives worker threads, such as a
        // weather fetch, time to finish.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                // A second idle runs whatever the met condition's work posted, so the test sees a
                // settled state.
                idle();
                return;
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
