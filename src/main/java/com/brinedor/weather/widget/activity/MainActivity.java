/*
 * Shows this app's widget as a preview image above a two-column grid of other widgets. onCreate
 * builds the views, then creates the adapter with whether the main app is installed, and
 * loadWidgets fetches the list through WeatherDataManager on RxTransformers schedulers. The
 * fetched list is filtered so this app's entry feeds the preview and the rest go to the adapter.
 * Each fetch subscription is held in a CompositeSubscription that onDestroy cancels. The add
 * button opens MainActivity2 with a custom transition.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.com.brinedor.rxkit.RxTransformers;
import com.brinedor.weather.widget.BuildConfig;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.brinedor.weather.widget.views.RatioImageView;
import com.brinedor.weather.widget.views.WidgetAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private WidgetAdapter adapter;
    private RatioImageView previewImage;
    private boolean mainAppInstalled;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        EventLogger.logEvent("进入widget主app");
        super.onCreate(savedInstanceStates);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before any content is set, so it stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        previewImage = (RatioImageView) findViewById(R.id.img_widget);

        // Read once; the adapter and the span lookup both use this value, so installing the main
        // app while the screen is open does not change the layout.
        mainAppInstalled = NetworkUtils.isMainAppInstalled(getApplication());

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);
        adapter = new WidgetAdapter(this, mainAppInstalled);
        loadWidgets();
        initPlaceholder();

        findViewById(R.id.tv_add).setOnClickListener(v -> openWidgetActivity(v));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Without the main app, item 0 fills both columns: items 1 and 2 then share the
                // next row, items 3 and 4 the one after.
                if (!mainAppInstalled && position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // Lets the outer NestedScrollView scroll the grid together with the rest of the page
        // instead of the grid scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    private void openWidgetActivity(View view) {
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim, R.anim.hold);
    }

    private void initPlaceholder() {
    }

    public void loadWidgets() {
        Subscription subscription = WeatherDataManager.getInstance(this).getNewWidgets()
                .compose(RxTransformers.applySchedulers())
                .map(res -> filterWidgets(res))
                .subscribe(this::showWidgets, MainActivity::handleError);
        addSubscription(subscription);
    }

    // Drops this app's own entry from the list and shows its image as the preview
    private List<NewWidgetBean> filterWidgets(List<NewWidgetBean> res) {
        List<NewWidgetBean> list = new ArrayList<>();
        for (NewWidgetBean bean : res) {
            // Entries whose package equals the application ID are dropped from the grid; each such
            // entry loads into the same preview, so with several matches the last one wins.
            if (!BuildConfig.APPLICATION_ID.equals(bean.getPackageX())) {
                list.add(bean);
            } else {
                Picasso.with(this).load(bean.getImage()).placeholder(R.mipmap.tanchuang_default).into(previewImage);
            }
        }
        return list;
    }

    private void showWidgets(List<NewWidgetBean> list) {
        adapter.setListData(list);
    }

    private static void handleError(Throwable throwable) {
    }

    protected void addSubscription(Subscription s) {
        subscriptions.add(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.anim);
        // Cancels any pending fetch so showWidgets is not called after destruction; an
        // unsubscribed CompositeSubscription cancels anything added to it later.
        subscriptions.unsubscribe();
    }
}
