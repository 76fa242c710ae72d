/*
 * Shows the current widget background and lets the user apply it again. On view creation it reads
 * the path saved under the key AddImageFragment writes. A non-empty path is decoded, scaled and
 * shown in both the image slot and the preview background; otherwise bundled default images are
 * shown. The add icon and text are hidden, since this fragment picks no image. Apply broadcasts
 * ACTION_CLICK_SKIN and closes through the host, and cancel only closes.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.OnCloseListener;
import com.brinedor.weather.widget.util.PreferenceUtils;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

import static com.brinedor.weather.widget.WidgetActions.ACTION_CLICK_SKIN;

public class DefaultFragment extends Fragment {

    private ImageView previewImage;
    private ImageView addIcon;
    private TextView addText;
    private Button cancelButton;
    private Button applyButton;
    private ImageView previewBackground;
    private OnCloseListener callback = null;
    private ImageView addView;
    private String backgroundPath = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container, false);
        previewImage = (ImageView) view.findViewById(R.id.preView);
        previewBackground = (ImageView) view.findViewById(R.id.preview_bg);
        addView = (ImageView) view.findViewById(R.id.addView);
        cancelButton = (Button) view.findViewById(R.id.cancle);
        applyButton = (Button) view.findViewById(R.id.apply);
        addIcon = (ImageView) view.findViewById(R.id.iv_add);
        addText = (TextView) view.findViewById(R.id.tv_add);
        addText.setVisibility(View.GONE);
        addIcon.setVisibility(View.GONE);
        loadSavedBackground();

        return view;
    }

    private void loadSavedBackground() {
        backgroundPath = PreferenceUtils.getString(getActivity().getApplicationContext(), "KEY_LASTEST_WIDGET_BACKGROUND", null);
        // Null and empty strings both count as no saved background and fall through to the bundled
        // images.
        if (backgroundPath != null && !backgroundPath.equals("")) {
            Bitmap bitmap = BitmapUtils.scaleDown(BitmapUtils.loadBitmap(backgroundPath), 2);
            addView.setImageBitmap(bitmap);
            previewBackground.setImageBitmap(bitmap);
            previewImage.setImageResource(R.mipmap.mode1);
        } else {
            addView.setImageResource(R.mipmap.widget_bg);
            previewImage.setImageResource(R.mipmap.widget_preview);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, so they are set again each time the fragment starts; each call replaces
        // the previous listener rather than adding one.
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        applyButton.setOnClickListener(v -> onApplyClick(v));
    }

    final void onCancelClick(View view) {
        callback.onClose();
    }

    final void onApplyClick(View view) {
        applySkin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not HomeScreenActivity.
        callback = (HomeScreenActivity) activity;
    }

    private void applySkin() {
        // Nothing is written to preferences here, so the broadcast carries no new path; only the
        // action is sent.
        getActivity().sendBroadcast(new Intent(ACTION_CLICK_SKIN));
        callback.onClose();
    }
}
