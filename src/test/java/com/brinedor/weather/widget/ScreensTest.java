/*
 * Drives the launcher, intro and skin screens as a user would and checks what they show and start.
 * setUp starts the weather server for every test. The launcher list loads asynchronously, so
 * launcherList waits for the expected count and then lays the list out so its children exist.
 * Screens that taps start are read from the Application's queue of started activities, and the
 * pick and crop results are fed back through the activity's shadow.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.util.PreferenceUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's screens: the launcher list, the intro screen and the skin screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The preference key under which the skin screen stores the chosen background's path.
     */
    private static final String BACKGROUND_KEY = "KEY_LASTEST_WIDGET_BACKGROUND";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Every test starts the server so that the launcher's list can load its widgets.
        startServer();
    }

    /** Opens the launcher activity that the manifest names and waits for its list. */
    private static RecyclerView launcherList(int entries) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Confirms that the manifest's launch intent names MainActivity before the activity is
        // built from it.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(MainActivity.class, launch).setup().get().findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() == entries);
        // Laying the list out 1080 px wide with unbounded height creates a child view for every
        // entry, so getChildAt finds each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // The child index equals the adapter position here only because the whole list is laid out
        // from the top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.widget_name)).getText().toString();
    }

    @Test
    public void launcherListsWidgetsLedByMainAppAndOpensTheirStorePages() throws Exception {
        // Three entries: the main app's entry and the two widgets of the example data.
        RecyclerView list = launcherList(3);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // The leading main-app entry spans both grid columns, and each widget spans one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals("Weather", name(list, 0));
        assertEquals("Moon Phase", name(list, 1));
        assertEquals("Battery Saver", name(list, 2));
        list.getChildAt(0).performClick();
        // Each tap queues a store-page activity. Position 2 is the second widget, and its package
        // makes up the store url.
        assertEquals(BuildConfig.MARKET_URL, nextActivity().getDataString());
        list.getChildAt(2).performClick();
        assertEquals("market://details?id=com.brinedor.widget.battery", nextActivity().getDataString());
    }

    @Test
    public void launcherWithMainAppInstalledListsOnlyWidgets() throws Exception {
        installMainApp();
        RecyclerView list = launcherList(2);
        // With no leading entry, the first widget is at position 0 and spans one column.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals("Moon Phase", name(list, 0));
    }

    @Test
    public void introOpensStorePageOnceUntilResumed() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.tv_add).performClick();
        Intent intro = nextActivity();
        assertEquals(MainActivity2.class.getName(), intro.getComponent().getClassName());

        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, intro).setup();
        View root = controller.get().findViewById(R.id.view_root);
        // The download button already has an animation when the screen is set up.
        assertNotNull(controller.get().findViewById(R.id.btn_download).getAnimation());
        root.performClick();
        assertTrue(nextActivity().getDataString().startsWith("market://details?id="));
        // After one tap the root is disabled, so a second tap cannot open the store page again
        // until the screen resumes.
        assertFalse(root.isEnabled());
        controller.pause().resume();
        assertTrue(root.isEnabled());
    }

    @Test
    public void skinScreenAppliesCroppedImageToWidget() throws Exception {
        View widget = placeWidget();
        HomeScreenActivity screen = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View add = screen.getFragmentManager().findFragmentById(R.id.add_image_fragment).getView();
        // Apply with no picked image leaves the screen open.
        add.findViewById(R.id.apply).performClick();
        assertFalse(screen.isFinishing());

        add.findViewById(R.id.addView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A picked gallery result makes the screen start a crop of that image next.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File picked = image(folder);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop result is a file 400 px wide, and the preview shows it 200 px wide.
        assertEquals(200, shownWidth(add, R.id.addView));

        add.findViewById(R.id.apply).performClick();
        // Apply stores the file's path under the key and closes the screen.
        assertEquals(picked.getPath(), PreferenceUtils.getString(app(), BACKGROUND_KEY, null));
        assertTrue(screen.isFinishing());
        // Idling delivers what apply sent; after that the placed widget shows the same background,
        // 200 px wide.
        idle();
        assertEquals(200, shownWidth(widget, R.id.widget_background));
    }

    @Test
    public void skinScreenDefaultPartShowsStoredBackgroundAndResendsIt() throws Exception {
        PreferenceUtils.putString(app(), BACKGROUND_KEY, image(folder).getPath());
        HomeScreenActivity screen = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View stored = screen.getFragmentManager().findFragmentById(R.id.default_fragment).getView();
        // The default part shows a stored background 200 px wide, made from the 400 px file.
        assertEquals(200, shownWidth(stored, R.id.preview_bg));
        stored.findViewById(R.id.apply).performClick();
        // Apply in this part sends ACTION_CLICK_SKIN as the first broadcast and closes the screen.
        assertEquals(WidgetActions.ACTION_CLICK_SKIN, shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertTrue(screen.isFinishing());

        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Cancel on the picker part of a new screen also closes it.
        again.getFragmentManager().findFragmentById(R.id.add_image_fragment).getView().findViewById(R.id.cancle).performClick();
        assertTrue(again.isFinishing());
    }
}
