/*
 * Shows and edits a gateway's settings: name, model, serial number and a preview picture. The
 * "data" extra holds the device record; its "sn" forms the preference key for a locally chosen
 * picture, and its "admin" flag enables the editable rows. Each resume refetches the record
 * through AdkBridge.readItem, replaces deviceData and rebinds the rows. Choosing a picture chains
 * SelectPhotoActivity, then the camera or gallery, then the system crop action through
 * onActivityResult with request codes 1000 to 1003, and the cropped file's path is saved under the
 * key and shown.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;
import com.tormetix.rnadk.AdkBridge;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiGwSettingsActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "WifiGwSettingsActivity";
    private CustomTitleBar titleBar;
    private ImageView backButton;
    private CommonMenuItem nameItem;
    private CommonMenuItem modeItem;
    private CommonMenuItem snItem;
    private LinearLayout previewLayout;
    private TextView previewLabel;
    private ImageView previewImage;
    /**
     * Stays empty until onCreate has a device record; every preference read and write for the
     * picture uses this key.
     */
    private String bgKey = "";
    /**
     * Path the camera writes to; rebuilt from the same name when the capture returns, so both
     * steps point at the same file.
     */
    private String tempImagePath;

    private JSONObject deviceData;
    /**
     * Target file of the crop, set when the preview row is tapped and read again when the crop
     * returns under request code 1003.
     */
    private Uri cropOutputUri;

    /**
     * Returns null when the content resolver cannot open the URI, and the caller then stores
     * nothing.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Does nothing until a path has been stored under bgKey. The update flag goes straight to
     * ImageCache.loadBitmap: true after a new crop, false when falling back from an empty preview
     * URL.
     */
    private void loadBackground(boolean update) {
        if (!TextUtils.isEmpty(PreferenceUtil.getString(bgKey, null))) {
            Bitmap bitmap = ImageCache.loadBitmap(PreferenceUtil.getString(bgKey, null), update);
            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_activity_gw_wifi_settings);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_gateway_settings_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        previewLayout = (LinearLayout) findViewById(R.id.gateway_settings_set_preview_img_lyt);
        previewLabel = (TextView)findViewById(R.id.gateway_settings_set_preview_img_label);
        previewImage = (ImageView) findViewById(R.id.gateway_settings_set_preview_img);
        previewLayout.setOnClickListener(this);

        nameItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_set_name);
        nameItem.setOnClickListener(this);
        modeItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_set_mode);
        snItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_set_sn);

        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                // Holds the detail record passed by the gateway detail page; a parse failure
                // leaves deviceData null, so the admin enabling below is skipped and the rows keep
                // their layout defaults.
                deviceData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (deviceData != null) {
            // For example, serial "ABC123" gives the key "gw_bg_ABC123", which names both the
            // stored preference and the crop file.
            bgKey = "gw_bg_" + deviceData.optString("sn");
            previewLayout.setEnabled(deviceData.optBoolean("admin"));
            previewLabel.setEnabled(deviceData.optBoolean("admin"));
            nameItem.setItemEnable(deviceData.optBoolean("admin"));
            modeItem.setItemEnable(deviceData.optBoolean("admin"));
            snItem.setItemEnable(deviceData.optBoolean("admin"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetch runs before bind so the rows show the fresh record; on an error code the previous
        // deviceData is kept and bound.
        requestDeviceDetail();
        bindInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 请求网关，传感器的详情
    private void requestDeviceDetail() {
        if (deviceData == null) {
            return;
        }

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "device.GetDetailInfo");
            JSONObject params = new JSONObject();
            params.put("sn", deviceData.optString("sn"));
            params.put("serve", deviceData.optString("serve"));
            jsonRequest.put("params", params);

            String result = AdkBridge.readItem(jsonRequest.toString());
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                int errId = jsonObject.optInt("code");
                if (errId == 0) {
                    // Replaces the record passed in; a successful reply without a "data" object
                    // leaves deviceData null, and bindInfo then draws nothing.
                    deviceData = jsonObject.optJSONObject("data");
                } else {
                    String message = String.format(getString(R.string.get_dev_detail_failed), ErrorMessageUtil.getErrorString(this, errId));
                    AppUtil.showToast(this, message, Toast.LENGTH_LONG);
                }
            } else {
                String message = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.data_is_empty));
                AppUtil.showToast(this, message, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String message = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, message, Toast.LENGTH_LONG);
        }
    }

    private void bindInfo() {
        if (deviceData == null) {
            return;
        }

        nameItem.setValueText(deviceData.optString("name"));
        snItem.setValueText(deviceData.optString("sn"));
        modeItem.setValueText(deviceData.optString("model"));
        loadPreview();
    }

    private void loadPreview() {
        // An empty URL or the literal text "null" both count as no server picture, so the locally
        // cropped picture is shown instead.
        if (TextUtils.isEmpty(deviceData.optString("previewUrl")) || TextUtils.equals(deviceData.optString("previewUrl"), "null")) {
            loadBackground(false);
        } else {
            try {
                // The drawable may come back at once as the return value or later through the
                // callback with cmd 0; both paths set the same view and dismiss the loading
                // dialog.
                Drawable dr = ImageCache.loadDrawable(this, deviceData.optString("previewUrl"), new ResultCallback() {
                    @Override
                    public void onResult(int cmd, final Object obj) {
                        switch (cmd) {
                            case 0:
                                dismissLoadingDialog();
                                Drawable drawable = (Drawable) obj;
                                if (drawable != null) {
                                    previewImage.setImageDrawable((Drawable) drawable);
                                }
                                break;
                        }
                    }
                });

                if (dr != null) {
                    dismissLoadingDialog();
                    previewImage.setImageDrawable((Drawable) dr);
                }
            } catch (Exception e) {
                dismissLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    public void cropImage(Uri data) {
        try {
            // Uses the system crop action, asking for a 480:270 (16:9) frame scaled to 480 by 270
            // pixels as JPEG, written to cropOutputUri rather than returned inside the result
            // intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 480);
            intent.putExtra("aspectY", 270);
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 270);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 1003);
        } catch (ActivityNotFoundException anfe) {
            AppUtil.showToast(this, "Your device doesn't support the crop action!", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri imageUri;
        switch (requestCode) {
            case 1000: // image source selected
                Intent i = null;
                // These result codes come from SelectPhotoActivity: 1002 opens the camera and 1001
                // the gallery; any other code starts nothing.
                if (resultCode == 1002) {
                    i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without mounted external storage the camera is started with no output path.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String tmpFile = "temp_image_capture";
                        tempImagePath = AppUtil.getPhotoPath(tmpFile);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImagePath)));
                    }
                    startActivityForResult(i, 1002);
                } else if(resultCode == 1001) {
                    i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, 1001);
                }
                break;
            case 1001: // from album
                // The gallery's URI goes straight to the crop step; a missing intent ends the
                // chain.
                if (intent == null)
                    return;
                imageUri = intent.getData();

                cropImage(imageUri);
                break;
            case 1002: // take photo
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Re-derives the same temp path that was handed to the camera and crops that file.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String tmpFile = "temp_image_capture";
                    tempImagePath = AppUtil.getPhotoPath(tmpFile);
                    imageUri = Uri.fromFile(new File(tempImagePath));

                    cropImage(imageUri);
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.no_sd_cannot_save_picture), Toast.LENGTH_SHORT);
                    return;
                }
                break;
            case 1003: // as result from action: ACTION_CROP
                // Returns early when no preview tap has set the crop target.
                if (cropOutputUri == null) {
                    return;
                }

                Bitmap croopImage = decodeUri(cropOutputUri);
                if (croopImage != null) {
                    // Stores the crop file's path, not the image, under bgKey; loadBackground then
                    // reads it back through the cache with update set to true.
                    PreferenceUtil.putString(bgKey, cropOutputUri.getPath());
                    loadBackground(true);

                    Log.d(TAG, "bitmp byte = " + croopImage.getByteCount() + " ,width = " + croopImage.getWidth() + ", height = " + croopImage.getHeight());
                }

                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == nameItem) {
            Intent intent = new Intent(this, ModifyGatewayNameActivity.class);
            // Passes the current record, which after onResume is the refetched one when the fetch
            // succeeded.
            intent.putExtra("data", deviceData.toString());
            startActivity(intent);
        } else if (v == previewLayout) {
            // The crop output file is named from bgKey, so its name follows the gateway's serial.
            cropOutputUri = Uri.fromFile(new File(AppUtil.getPhotoPath(bgKey)));

            Intent i = new Intent(this, SelectPhotoActivity.class);
            startActivityForResult(i, 1000);
        }
    }
}
