/*
 * Shows a bus gateway's settings (name, model, serial number and IP) and a background image the
 * user can set from the camera or the gallery. The device JSON arrives as the "data" extra. Its
 * "sn" forms imageKey, the preference key that stores the chosen image's path, and its "admin"
 * flag enables or disables the editable rows. On every onResume, fetchDeviceDetail asks AdkBridge
 * for fresh details and updateItemValues displays them. Setting an image runs a chain of activity
 * results: SelectPhotoActivity (request 1000) returns camera, gallery or delete. The photo then
 * goes to the system crop screen (request 1003), and the path of the cropped file is saved and
 * shown.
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
import com.zendafen.shapp.util.FileUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;
import com.tormetix.rnadk.AdkBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BusGwSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = BusGwSettingsActivity.class.getSimpleName();

    private CustomTitleBar titleBar;
    private ImageView backButton;

    private LinearLayout previewLayout;
    private TextView previewLabel;
    private ImageView previewImage;

    private CommonMenuItem nameItem, modeItem, snItem, ipItem;
    private JSONObject deviceInfo;

    /**
     * This is set in onClick before SelectPhotoActivity opens. cropImage tells the crop screen to
     * write its output here, and request 1003 reads the result from the same Uri.
     */
    private Uri cropImageUri;
    /**
     * This is recomputed from the name "temp_image_capture" both when the camera is launched and
     * when its result arrives.
     */
    private String cameraImagePath;

    /**
     * onCreate builds it as "gw_bg_" plus the device sn, for example "gw_bg_A1". It keeps its
     * initial value when deviceInfo is null.
     */
    private String imageKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_gw_bus_settings);

        titleBar = (CustomTitleBar)findViewById(R.id.activity_gw_bus_settings_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        previewLayout = (LinearLayout)findViewById(R.id.gw_bus_settings_set_preview_img_lyt);
        previewLabel = (TextView)findViewById(R.id.gw_bus_settings_set_preview_img_label);
        previewImage = (ImageView)findViewById(R.id.gw_bus_settings_set_preview_img);
        previewLayout.setOnClickListener(this);

        nameItem = (CommonMenuItem)findViewById(R.id.menu_gw_bus_set_name);
        nameItem.setOnClickListener(this);
        modeItem = (CommonMenuItem)findViewById(R.id.menu_gw_bus_set_mode);
        snItem = (CommonMenuItem)findViewById(R.id.menu_gw_bus_set_sn);
        ipItem = (CommonMenuItem)findViewById(R.id.menu_gw_bus_set_ip);

        // The preference store is initialised before anything reads it; showPreviewImage and
        // onActivityResult both depend on it.
        PreferenceUtil.init(this);

        String data = getIntent().getStringExtra("data");
        // If the extra is missing or is not valid JSON, deviceInfo stays null. The rows then keep
        // their layout defaults, and fetchDeviceDetail and updateItemValues return at once.
        if (!TextUtils.isEmpty(data)) {
            try {
                deviceInfo = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (deviceInfo != null) {
            imageKey = "gw_bg_" + deviceInfo.optString("sn");
            // optBoolean yields false when "admin" is absent, so a missing flag disables every
            // editable control, the same as a non-admin. These enable states are not recomputed
            // after fetchDeviceDetail replaces deviceInfo.
            previewLayout.setEnabled(deviceInfo.optBoolean("admin"));
            previewLabel.setEnabled(deviceInfo.optBoolean("admin"));
            nameItem.setItemEnable(deviceInfo.optBoolean("admin"));
            modeItem.setItemEnable(deviceInfo.optBoolean("admin"));
            snItem.setItemEnable(deviceInfo.optBoolean("admin"));
            ipItem.setItemEnable(deviceInfo.optBoolean("admin"));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns null when the Uri cannot be opened or its bytes do not decode as an image. Request
     * 1003 treats null as a failed crop and saves nothing.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = this.getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Does nothing when no path is stored under imageKey. noCache is true only right after a crop
     * (request 1003) and false when called from loadPreviewImage.
     */
    private void showPreviewImage(boolean noCache) {
        if (TextUtils.isEmpty(PreferenceUtil.getString(imageKey, null))) return;
        Bitmap bitmap = ImageCache.loadBitmap(PreferenceUtil.getString(imageKey, null), noCache);
        previewImage.setImageBitmap(bitmap);
    }

    /**
     * This call runs on the UI thread and blocks while AdkBridge answers. On success the whole
     * deviceInfo is replaced by the response's "data" object, or kept when the reply has none.
     */
    private void fetchDeviceDetail() {
        if (deviceInfo == null) return;
        try {
            // The request looks like
            // {"method":"device.GetDetailInfo","params":{"sn":...,"serve":...}}, using the sn and
            // serve of the current deviceInfo.
            JSONObject req = new JSONObject();
            req.put("method", "device.GetDetailInfo");

            JSONObject params = new JSONObject();
            params.put("sn", deviceInfo.optString("sn"));
            params.put("serve", deviceInfo.optString("serve"));
            req.put("params", params);

            String err = AdkBridge.readItem(req.toString());
            // A reply that is not valid JSON throws JSONException here and ends in the
            // abnormal-data toast, with deviceInfo unchanged.
            JSONObject rsp = new JSONObject(err);

            if (rsp != null) {
                // Code 0 means success. Any other code is turned into text by ErrorMessageUtil and
                // shown in a long toast, and deviceInfo is left as it was.
                if (rsp.optInt("code") == 0) {
                    JSONObject data = rsp.optJSONObject("data");
                    // If the response has no "data" object, the previous deviceInfo is kept.
                    if (data != null) deviceInfo = data;
                } else {
                    AppUtil.showToast(this, String.format(getString(R.string.get_dev_detail_failed),
                            ErrorMessageUtil.getErrorString(this, rsp.optInt("code"))), Toast.LENGTH_LONG);
                }
            } else {
                AppUtil.showToast(this,
                        String.format(getString(R.string.get_dev_detail_failed),
                                getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(this,
                    String.format(getString(R.string.get_dev_detail_failed),
                            getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Runs right after fetchDeviceDetail in onResume, so it shows refreshed values when the fetch
     * succeeded and the earlier values otherwise.
     */
    private void updateItemValues() {
        if (deviceInfo == null) return;
        nameItem.setValueText(deviceInfo.optString("name"));
        snItem.setValueText(deviceInfo.optString("sn"));
        modeItem.setValueText(deviceInfo.optString("model"));
        ipItem.setValueText(deviceInfo.optString("ip"));

        loadPreviewImage();
    }

    /**
     * A previewUrl from the device data takes priority over the locally saved image. An empty
     * value or the literal text "null" falls back to showPreviewImage. The drawable may come back
     * at once from loadDrawable or later through the callback with id 0; both paths dismiss the
     * loading dialog and set the image.
     */
    private void loadPreviewImage() {
        if (TextUtils.isEmpty(deviceInfo.optString("previewUrl")) || TextUtils.equals(deviceInfo.optString("previewUrl"), "null")) {
            this.showPreviewImage(false);
        } else {
            try {
                Drawable drawable = ImageCache.loadDrawable(this, deviceInfo.optString("previewUrl"), new ResultCallback() {
                    @Override
                    public void onResult(int id, Object obj) {
                        switch (id) {
                            case 0 :
                                dismissLoadingDialog();
                                Drawable drawable1 = (Drawable) obj;
                                if (drawable1 != null) {
                                    previewImage.setImageDrawable(drawable1);
                                }
                                break;
                        }
                    }
                });
                if (drawable != null) {
                    dismissLoadingDialog();
                    previewImage.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                dismissLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on first display and after every return, including from the rename screen and the image
     * chain, so changes made elsewhere appear after a fresh fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchDeviceDetail();
        updateItemValues();
    }

    /**
     * Asks the system crop activity to cut uri to a 480 by 270 (16:9) JPEG written to cropImageUri
     * instead of returning the bitmap in the result. The answer arrives as request 1003, and a
     * missing crop activity only produces a toast.
     */
    public void cropImage(Uri uri) {
        try {
            //调用系统裁剪图片的功能
            Intent intent = new Intent("com.android.camera.action.CROP");
            //添加数据
            intent.setDataAndType(uri, "image/*");

            //开启裁剪
            intent.putExtra("crop", "true");
            //设置长宽的比例
            intent.putExtra("aspectX", 480);
            intent.putExtra("aspectY", 270);
            intent.putExtra("scale", true);

            //设置裁剪图片宽高
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 270);
            intent.putExtra("scale", true);
            //不返回图片数据
            intent.putExtra("return-data", false);
            //设置裁剪图片的uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            //设置输出格式
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            startActivityForResult(intent, 1003);
        } catch (ActivityNotFoundException e) {
            //提示错误信息
            AppUtil.showToast(this, "Your device doesn't support the crop action!", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri;
        // For request 1000 the result code carries SelectPhotoActivity's choice rather than a
        // success flag: 1002 means camera, 1001 gallery, 1004 delete.
        switch (requestCode) {
            case 1000 : {
                if (resultCode == 1002) {
                    // Without mounted external storage the camera intent gets no EXTRA_OUTPUT but
                    // is still started. The 1002 branch then shows the no-SD toast instead of
                    // cropping.
                    Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    //存在sdcard？
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        cameraImagePath = AppUtil.getPhotoPath("temp_image_capture");
                        imageUri = Uri.fromFile(new File(cameraImagePath));

                        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }
                    startActivityForResult(takePicIntent, 1002);

                } else if (resultCode == 1001) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 1001);
                } else if (resultCode == 1004) {
                    // The stored file is deleted and the preview cleared only when a path was
                    // saved, but the key is removed in every case.
                    String bgPath = PreferenceUtil.getString(imageKey, null);
                    if (!TextUtils.isEmpty(bgPath)) {
                        FileUtil.deleteFile(bgPath);
                        previewImage.setImageBitmap(null);
                    }
                    PreferenceUtil.removeKey(imageKey);
                }
                break;
            }
            // Camera result: a capture that is not RESULT_OK ends the chain. Otherwise the temp
            // path is computed again and handed to the crop screen.
            case 1002 : {
                if (resultCode != RESULT_OK) break;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    cameraImagePath = AppUtil.getPhotoPath("temp_image_capture");
                    imageUri = Uri.fromFile(new File(cameraImagePath));
                } else {
                    AppUtil.showToast(getApplicationContext(), (String) getString(R.string.no_sd_cannot_save_picture), Toast.LENGTH_SHORT);
                    break;
                }

                cropImage(imageUri);
                break;
            }
            case 1001 : {
                // Gallery result: a null Intent ends the chain, and otherwise the returned content
                // Uri goes straight to cropping.
                if (data == null) break;
                Uri uri = data.getData();
                //裁剪图片
                cropImage(uri);
                break;
            }

            // Success is judged by whether cropImageUri decodes to a bitmap, not by resultCode.
            // Only then is its path stored under imageKey and shown with noCache true.
            case 1003 : {
                //裁剪完成，保存图片路径并显示
                imageUri = cropImageUri;
                if (imageUri == null) break;
                Log.d(logTag, "cropImgUri == " + imageUri.toString());
                Log.d(logTag, "cropImgUri getPath() == " + imageUri.getPath());
                Bitmap picBitmap = decodeUri(imageUri);
                if (picBitmap == null) break;

                PreferenceUtil.putString(imageKey, imageUri.getPath());
                this.showPreviewImage(true);

                Log.d(logTag, "bitmp byte = " + picBitmap.getByteCount() + " ,width = " + picBitmap.getWidth() + ", height = " + picBitmap.getHeight());

                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == nameItem) {
            // Passes the current deviceInfo, which fetchDeviceDetail may already have refreshed,
            // to the rename screen. onResume fetches again when the user comes back.
            Intent intent = new Intent(this, ModifyGatewayNameActivity.class);
            intent.putExtra("data", deviceInfo.toString());
            startActivity(intent);
        } else if (v == previewLayout) {
            // cropImageUri must be fixed before the chain starts, because cropImage and request
            // 1003 both read it. Its file name is derived from imageKey.
            cropImageUri = Uri.fromFile(new File(AppUtil.getPhotoPath(imageKey)));
            Intent intent = new Intent(this, SelectPhotoActivity.class);
            startActivityForResult(intent, 1000);
        }
    }
}
