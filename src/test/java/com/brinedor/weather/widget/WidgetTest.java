/*
 * Tests the weather widget end to end under Robolectric: setUp starts the weather server, and each
 * test places the widget, runs the services the app started, and waits until their results are
 * drawn before reading the inflated views. Texts are read from TextViews and icons by the resource
 * id Robolectric records for each drawable. The temperature is checked by drawing the expected
 * text again and comparing bitmaps. Taps, alarm ticks and system broadcasts are sent straight to
 * the app and followed by runStartedServices or idle, so the work they start has run before the
 * checks. Placing the widget sets the widget field, so tap and showsTemp need it first.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.ColorUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The widget on a home screen, from placing it to removing it, with the weather server serving
 * the README's example data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; the background test
     * writes its image file there through image(folder).
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by placing the widget in each test and read by tap and showsTemp, which fail with a null
     * view if no widget has been placed.
     */
    private View widget;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so every fetch in every test is answered by the same server
        // data.
        startServer();
    }

    /** Places the widget, lets each of its first fetches arrive, and clears what the app started. */
    private void placeWidgetWithWeather() throws Exception {
        widget = placeWidget();
        // The wait compares the number of ACTION_UPDATE_WEATHER broadcasts sent so far with the
        // number of services just run, so it ends once each started fetch has been answered with
        // one update.
        int requests = runStartedServices();
        await(() -> shadowOf(app()).getBroadcastIntents().stream()
                .filter(intent -> WidgetActions.ACTION_UPDATE_WEATHER.equals(intent.getAction())).count() == requests);
        // Tests that check nextActivity then see only the activities their own taps started.
        shadowOf(app()).clearNextStartedActivities();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shownResource(View view, int id) {
        // Compares against R.mipmap ids rather than pixels, so a changed image file with the same
        // id still passes.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the temperature view shows the text as the provider draws it. */
    private boolean showsTemp(String text) {
        // The temperature is drawn into a bitmap rather than set as text, so the expected text is
        // drawn again with the same typeface, R.dimen.widget_sp size and white, and compared pixel
        // by pixel with sameAs; the class's NATIVE graphics mode makes both drawings produce real
        // pixels.
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.temp)).getDrawable()).getBitmap();
        return shown.sameAs(BitmapUtils.createTextBitmap(app(), text, ColorUtils.getTypeface(),
                app().getResources().getDimensionPixelSize(R.dimen.widget_sp), Color.WHITE));
    }

    /** The widget as the home screen inflates it again from what it keeps, e.g. after a restart. */
    private static View reinflated() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Index 0 is enough because the tests place only one widget.
        int id = manager.getAppWidgetIds(new ComponentName(app(), WidgetProvider.class))[0];
        // Rebuilds the views from the RemoteViews the manager last received, so only what the
        // provider pushed survives, not changes made only to the live view.
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(id);
        return shadowOf(manager).getViewFor(id);
    }

    private void tap(int id) {
        widget.findViewById(id).performClick();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static void packageBroadcast(String action) {
        // The "package:" URI carries the package name the way system package broadcasts do, so
        // receivers that check it see MAIN_APP.
        systemBroadcast(new Intent(action, Uri.parse("package:" + MAIN_APP)));
    }

    @Test
    public void placedWidgetFetchesAndDrawsWeatherInCelsius() throws Exception {
        // The config is saved before the widget is placed.
        App.getInstance().saveConfig(new WeatherConfig(0, 1, null));
        widget = placeWidget();
        // Placing the widget schedules a repeating alarm every half hour.
        assertEquals(AlarmManager.INTERVAL_HOUR / 2, alarms().getNextScheduledAlarm().interval);
        assertTrue(runStartedServices() > 0);
        await(() -> "Lisbon".equals(text(widget, R.id.city)));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals("Sunny", text(widget, R.id.weather_des));
        assertEquals(R.mipmap.clear, shownResource(widget, R.id.icon_weather));
        // Checking both 23° and 24° shows that the bitmap comparison tells neighbouring values
        // apart, so the pass does not come from any two bitmaps matching.
        assertTrue(showsTemp("23°"));
        assertFalse(showsTemp("24°"));
        assertEquals("25°/14°", text(widget, R.id.max_min));
        LinearLayout rows = widget.findViewById(R.id.linearLayout);
        // The rows are the days ahead; the checks use the first, second and last of the four.
        assertEquals(4, rows.getChildCount());
        assertEquals("Tue", text(rows.getChildAt(0), R.id.item_week));
        assertEquals("22°/12°", text(rows.getChildAt(0), R.id.item_temp));
        assertEquals(R.mipmap.rain, shownResource(rows.getChildAt(1), R.id.item_weather));
        assertEquals("Fri", text(rows.getChildAt(3), R.id.item_week));
    }

    @Test
    public void anyOtherUnitDrawsFahrenheit() throws Exception {
        App.getInstance().saveConfig(new WeatherConfig(1, 1, null));
        placeWidgetWithWeather();
        assertTrue(showsTemp("74°"));
        assertEquals("77°/57°", text(widget, R.id.max_min));
        assertEquals("71°/54°", text(((LinearLayout) widget.findViewById(R.id.linearLayout)).getChildAt(0), R.id.item_temp));
    }

    @Test
    public void refreshTapShowsSpinnerRefetchesAndSwapsBack() throws Exception {
        placeWidgetWithWeather();
        tap(R.id.iv_refresh);
        // One tap starts exactly one fetch; the spinner replaces the refresh icon until the update
        // arrives.
        assertEquals(1, runStartedServices());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        await(() -> widget.findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, widget.findViewById(R.id.progress).getVisibility());
        // Reinflating proves the city from the refetch also reached the kept RemoteViews.
        assertEquals("Lisbon", text(reinflated(), R.id.city));
    }

    @Test
    public void reinflatedWidgetKeepsBackgroundAndTaps() throws Exception {
        // The key is spelled the way the app reads it; it must be set before placing so the first
        // drawing uses the image.
        PreferenceUtils.putString(app(), "KEY_LASTEST_WIDGET_BACKGROUND", image(folder).getPath());
        placeWidgetWithWeather();
        View again = reinflated();
        assertEquals("Lisbon", text(again, R.id.city));
        assertEquals(200, shownWidth(again, R.id.widget_background));
        // Clicking the reinflated view proves the click intent is kept in the RemoteViews and not
        // only on the live view.
        again.findViewById(R.id.relativeLayout).performClick();
        runStartedServices();
        assertEquals(MainActivity2.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void alarmTickFetchesOnlyWhileNetworkIsUp() throws Exception {
        placeWidgetWithWeather();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Sending the alarm's PendingIntent stands in for the alarm firing, with no clock to
        // advance.
        alarm.operation.send();
        assertEquals(1, runStartedServices());
        // With no active network, the same tick starts no service.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        alarm.operation.send();
        assertEquals(0, runStartedServices());
    }

    @Test
    public void screenOnRefetchesAtMostOncePerTenMinutes() throws Exception {
        placeWidgetWithWeather();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling lets the main looper deliver the broadcast before the checks.
        idle();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(1, runStartedServices());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // A second screen-on right after the first starts no fetch.
        assertEquals(0, runStartedServices());
        // Moving the stored time back 600000 ms (10 × 60 × 1000, ten minutes) makes the next
        // screen-on due again.
        PreferenceUtils.putLong(app(), "screen_on", System.currentTimeMillis() - 600000L);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(1, runStartedServices());
    }

    @Test
    public void mainAppInstallAndRemovalSwapSettingIcon() throws Exception {
        placeWidgetWithWeather();
        assertEquals(R.mipmap.weather_logo, shownResource(widget, R.id.iv_setting));
        installMainApp();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(R.mipmap.icon_settings, shownResource(widget, R.id.iv_setting));
        // Adding the main app also starts one of its activities and one service, which the next
        // line runs off.
        assertEquals(MAIN_APP, nextActivity().getComponent().getPackageName());
        assertEquals(1, runStartedServices());
        shadowOf(app().getPackageManager()).removePackage(MAIN_APP);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(R.mipmap.weather_logo, shownResource(widget, R.id.iv_setting));
    }

    @Test
    public void widgetTapsStartWhatTheyShould() throws Exception {
        placeWidgetWithWeather();
        tap(R.id.relativeLayout);
        runStartedServices();
        assertEquals(MainActivity2.class.getName(), nextActivity().getComponent().getClassName());
        tap(R.id.iv_skin);
        runStartedServices();
        assertEquals(HomeScreenActivity.class.getName(), nextActivity().getComponent().getClassName());

        installMainApp();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        runStartedServices();
        // Clears the activity the package broadcast started, so the taps below are checked on
        // their own.
        shadowOf(app()).clearNextStartedActivities();
        tap(R.id.relativeLayout);
        runStartedServices();
        assertEquals(MAIN_APP, nextActivity().getComponent().getPackageName());
        tap(R.id.iv_setting);
        runStartedServices();
        assertEquals(MAIN_APP, nextActivity().getComponent().getPackageName());
    }

    @Test
    public void serverDownLeavesWidgetAsItWas() throws Exception {
        placeWidgetWithWeather();
        int broadcasts = shadowOf(app()).getBroadcastIntents().size();
        // Points the library at an address where the test expects no server, so requestWeather
        // catches the failure, returns null and keeps the cached set.
        System.setProperty(WeatherDataManager.SERVER_PROPERTY, "http://localhost:1");
        WeatherClientService.startWithAction(app(), WeatherClientService.ACTION_REQUEST_WEATHER);
        runStartedServices();
        // The fetch runs off the main thread, so the test waits for it to fail before idling; an
        // unchanged broadcast count shows no update was sent.
        Thread.sleep(500);
        idle();
        assertEquals(broadcasts, shadowOf(app()).getBroadcastIntents().size());
        assertEquals("Lisbon", text(widget, R.id.city));
    }

    @Test
    public void removingLastWidgetCancelsAlarmAndStopsService() throws Exception {
        placeWidgetWithWeather();
        // The system sends this to the provider when the last widget is removed; here it is sent
        // directly.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app(), WidgetProvider.class)));
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(WeatherClientService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
