/*
 * Lets the user pick a gallery image, crop it, preview it and save its path as the widget
 * background. pickImage starts a pick with request code 111. That result's URI goes to cropImage,
 * which starts the crop action with request code 20 and temp.jpg on external storage as output.
 * The code-20 result is decoded, scaled, shown and resolved to a path in imagePath. Apply stores
 * that path under the background preference key, broadcasts ACTION_CLICK_SKIN and closes through
 * the host, which onAttach casts to HomeScreenActivity.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.OnCloseListener;
import com.brinedor.weather.widget.util.PreferenceUtils;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static com.brinedor.weather.widget.WidgetActions.ACTION_CLICK_SKIN;

public class AddImageFragment extends Fragment {

    private ImageView addView;
    private ImageView previewImage;
    private ImageView addIcon;
    private TextView addText;
    private Button cancelButton;
    private Button applyButton;
    /**
     * Output target for the crop intent; set in onViewCreated, before any click can start a crop.
     */
    private File tempFile;

    /**
     * Null until a cropped image decodes and its path resolves; saveBackground does nothing while
     * it is null.
     */
    private String imagePath = null;
    /**
     * Set in onAttach by casting the host activity; used by cancel and apply to close the
     * fragment.
     */
    private OnCloseListener callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container, false);
        previewImage = (ImageView) view.findViewById(R.id.preView);
        addView = (ImageView) view.findViewById(R.id.addView);
        cancelButton = (Button) view.findViewById(R.id.cancle);
        addIcon = (ImageView) view.findViewById(R.id.iv_add);
        addText = (TextView) view.findViewById(R.id.tv_add);
        applyButton = (Button) view.findViewById(R.id.apply);
        previewImage.setImageResource(R.mipmap.mode1);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixed name, so every crop overwrites the previous temporary file.
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

        addView.setOnClickListener(v -> onPickImageClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        applyButton.setOnClickListener(v -> onApplyClick(v));
    }

    final void onPickImageClick(View view) {
        pickImage();
    }

    final void onCancelClick(View view) {
        callback.onClose();
        EventLogger.logEvent("取消更换背景");
    }

    private void onApplyClick(View view) {
        saveBackground();
        EventLogger.logEvent("确认更换背景");
    }

    private void pickImage() {
        EventLogger.logEvent("点击更换背景");
        Intent gallery = new Intent(Intent.ACTION_PICK, null);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(gallery, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that are not cancelled and carry data with a URI are handled; request codes
        // other than 20 and 111 are ignored.
        if (resultCode != Activity.RESULT_CANCELED && data != null) {
            Log.e("TAG", requestCode + "    " + data.getData());
            if (data.getData() != null) {
                switch (requestCode) {
                    // Request 20 is the crop result: its bitmap is decoded and shown, and the path
                    // comes from the returned URI rather than from tempFile.
                    case 20:
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData())) {
                            Bitmap originBitmap = BitmapFactory.decodeStream(inputStream);
                            if (originBitmap != null) {
                                Bitmap scaleBitmap = BitmapUtils.scaleDown(originBitmap, 2);
                                addView.setImageBitmap(scaleBitmap);
                                // If the URI cannot be resolved to a path this stays null, and
                                // apply then does nothing.
                                imagePath = getPathFromUri(App.getInstance(), data.getData());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Request 111 is the gallery pick; its URI is handed to the crop step, whose
                    // own result arrives later as request 20.
                    case 111:
                        cropImage(data.getData());
                        break;
                }
            }
        }
    }

    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 440);
        intent.putExtra("outputY", 230);
        intent.putExtra("scale", true);
        // With return-data false the cropper writes the image to EXTRA_OUTPUT instead of returning
        // a bitmap in the result extras.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, 20);
    }

    /**
     * 根据Uri获取路径.
     *
     * @param context
     * @param uri     用户选择图片的Uri
     * @return 路径
     */
    private String getPathFromUri(final Context context, final Uri uri) {
        // No scheme or a file scheme gives the URI path; a content scheme gives the DATA column of
        // the first row; any other scheme, no rows, or a null URI gives null.
        if (null != uri) {
            final String scheme = uri.getScheme();
            String data = null;

            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    // Closed whenever the query returned a cursor, including when it had no rows.
                    cursor.close();
                }
            }
            return data;
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not HomeScreenActivity.
        callback = (HomeScreenActivity) activity;
    }

    private void saveBackground() {
        if (imagePath != null) {
            // DefaultFragment reads this same key to show the saved background.
            PreferenceUtils.putString(getActivity().getApplicationContext(), "KEY_LASTEST_WIDGET_BACKGROUND", imagePath);
            getActivity().sendBroadcast(new Intent(ACTION_CLICK_SKIN));
            callback.onClose();
        }
    }
}
