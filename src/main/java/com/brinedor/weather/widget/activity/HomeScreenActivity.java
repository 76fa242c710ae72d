/*
 * Shows the skin screen from its layout with no title bar, and closes it when a hosted part calls
 * onClose, as the parts' apply and cancel buttons do.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.OnCloseListener;

/**
 * The skin screen: the stored background above the part that picks a new one.
 */
public class HomeScreenActivity extends Activity implements OnCloseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because the platform throws
        // if it is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_screen);
    }

    @Override
    public void onClose() {
        // Finishing here is what ends the screen after a part applies or cancels.
        finish();
    }
}
