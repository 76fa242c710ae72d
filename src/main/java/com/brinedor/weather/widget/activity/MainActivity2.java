/*
 * Shows a full-screen page where a tap anywhere on the root view logs two events and opens a store
 * listing through NetworkUtils.openUrl, while the download button pulses. The root view is
 * disabled on tap and re-enabled in onResume, so extra taps before leaving do nothing and
 * returning re-arms it.
 */
package com.brinedor.weather.widget.activity;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.NetworkUtils;

public class MainActivity2 extends Activity {

    private View rootView;
    private boolean destroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);
        EventLogger.logEvent("进入天气介绍界面");
        downloadButton = findViewById(R.id.btn_download);

        rootView = findViewById(R.id.view_root);
        rootView.setOnClickListener(v -> openGooglePlay(v));

        startPulseAnimation();

    }

    final void openGooglePlay(View view) {
        // Disabled before opening the store so a quick second tap cannot start it twice; onResume
        // restores it.
        rootView.setEnabled(false);
        EventLogger.logEvent("跳到googleplay");
        EventLogger.logEvent("引导页跳到googleplay");
        NetworkUtils.openUrl(this, "market://details?id=com.example.weatherapp&referrer=utm_source%3Dwidgetsclockandweather_w");
    }

    private View downloadButton;
    private AnimatorSet animatorSet;
    public ScaleAnimation pulseAnimation;

    @Override
    protected void onResume() {
        super.onResume();
        rootView.setEnabled(true);
    }

    private void startPulseAnimation() {
        // Built once and reused if startPulseAnimation runs again.
        if (pulseAnimation == null) {
            // Scales between full size and 75% about the view's centre; 500 ms each way with
            // REVERSE gives one full pulse per second, repeating without end.
            pulseAnimation = new ScaleAnimation(1f, 0.75f, 1f, 0.75f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setFillAfter(false);
            pulseAnimation.setDuration(500);
            pulseAnimation.setStartTime(2000);
        }
        downloadButton.startAnimation(pulseAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        overridePendingTransition(R.anim.hold, R.anim.anim);
        // The animation repeats forever, so it is cancelled and cleared here to stop with the
        // activity.
        pulseAnimation.cancel();
        downloadButton.clearAnimation();
    }

}
