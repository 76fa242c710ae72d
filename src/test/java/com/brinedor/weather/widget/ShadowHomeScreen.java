/*
 * Replaces two AppWidgetManager calls for the tests. A provider-wide update becomes an update of
 * each widget id placed for that provider. A partial update is merged into the views that the
 * shadow keeps for each widget and is then applied to that widget's shown view.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's side of AppWidgetManager.updateAppWidget(ComponentName, RemoteViews): an
 * update for the provider reaches each of its placed widgets. Robolectric 4.18.1 leaves that
 * call, and partiallyUpdateAppWidget, to a service it does not have, so the widgets would never
 * change. A partial update is merged into what the home screen keeps, as the system does.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        // widgetInfos and lastRemoteViews are private fields of ShadowAppWidgetManager and its
        // widget records, reached by name, so renaming them breaks this at run time. An id that
        // was never placed gives a null record, and reading its field fails on the next line.
        Map<Integer, ?> widgets = ReflectionHelpers.getField(this, "widgetInfos");
        for (int id : appWidgetIds) {
            Object widget = widgets.get(id);
            RemoteViews kept = ReflectionHelpers.getField(widget, "lastRemoteViews");
            if (kept == null) {
                // With nothing kept yet, the partial views are handled as a full update.
                updateAppWidget(id, views);
                continue;
            }
            // The kept views are copied before merging, and the merged copy is what gets stored.
            kept = new RemoteViews(kept);
            kept.mergeRemoteViews(views);
            ReflectionHelpers.setField(widget, "lastRemoteViews", kept);
            // Only the partial actions are reapplied, because the shown view already reflects
            // everything kept before.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
