/*
 * Runs the whole app once inside the test runner and saves pictures of it. It resolves the
 * launcher activity from the manifest and builds it, places the widget, and runs the service
 * starts queued so far. It then waits until the list holds more than one entry and the widget
 * shows a city. show lays each view out at a fixed size, prints its visible texts and renders it
 * to a PNG. Native graphics mode makes drawing produce real pixels, so the saved images are not
 * blank.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.widget.Hosts.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in its host, Robolectric, against the weather server at the address the
 * app reads (README: "Start"): the App, then the launcher activity that the manifest's
 * MAIN/LAUNCHER intent names, and the widget placed on a home screen. It prints what the two
 * show and draws each into target/. Not a test: the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is taken from the manifest's launch intent, so a change of launcher activity
        // is picked up without editing this code.
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        View widget = placeWidget();
        // Runs every service start queued by the launcher and the widget so far, so any weather
        // request among them is fetched from the server.
        runStartedServices();
        RecyclerView list = launcher.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() > 1 && ((TextView) widget.findViewById(R.id.city)).length() > 0);

        View screen = launcher.getWindow().getDecorView();
        show("launcher", screen, screen.getWidth(), screen.getHeight());
        float density = app().getResources().getDisplayMetrics().density;
        // The widget is drawn at 320 by 200 dp, converted by the density: at density 2 that is 640
        // by 400 px.
        show("widget", widget, (int) (320 * density), (int) (200 * density));
    }

    /** Lays the view out at the size, prints its texts and writes it to target/NAME.png. */
    private static void show(String name, View view, int width, int height) throws Exception {
        // Both specs are EXACTLY, so the view takes the given size whatever its layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        System.out.println("== " + name);
        printTexts(view);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed once and its subtree stops there; an empty TextView
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
