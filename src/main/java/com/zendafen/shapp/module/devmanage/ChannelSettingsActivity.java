/*
 * Shows a channel's settings screen, fed by the static ChannelDetailActivity.channelData, whose
 * "dev" object decides whether the controls are usable and whose "channel" object supplies the
 * name and icon shown each time the screen resumes. The back button finishes the screen and the
 * name item opens ModifyChannelNameActivity. Image selection is a chain of activity results:
 * request 1000 picks camera or gallery from its result code. The camera result (1002) and the
 * gallery result (1001) both pass their image to cropImage. The crop result (1003) is decoded from
 * outputUri and logged.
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
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 通道设置界面
 *
 */
public class ChannelSettingsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Used only for the bitmap size line logged after a crop result.
     */
    private static final String LOG_TAG = ChannelSettingsActivity.class.getSimpleName();

    /**
     * Supplies the back button through getTitleBarLeft.
     */
    private CustomTitleBar titleBar;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 设置预览图片的层
     */
    private LinearLayout previewLayout;

    /**
     * 预览图片的标签
     */
    private TextView previewLabel;

    /**
     * 预览图片
     */
    private ImageView previewImage;

    /**
     * 通道名称菜单项
     */
    private CommonMenuItem nameItem;

    /**
     * 从上一界面透传过来的设备信息
     */
    private JSONObject devInfo;
    /**
     * Holds the "name" and "icon" keys read by loadChannelInfo and loadIcon. It is refreshed from
     * channelData on every resume and keeps its earlier value when channelData is null.
     */
    private JSONObject channelInfo;

    /**
     * Destination handed to the crop activity as EXTRA_OUTPUT and read back in the 1003 result.
     * While it is null, the 1003 result is ignored.
     */
    private Uri outputUri;
    /**
     * Camera capture file. It is built from the same "temp_image_capture" name both when the
     * camera is launched and when its result returns, so the crop is given that same path.
     */
    private String tempImagePath;

    /**
     * The device's "admin" flag, read with optBoolean and so false when absent, enables or
     * disables the preview row, its label and the name item together. With no "dev" object these
     * views keep their layout state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_channel_settings);

        this.titleBar = (CustomTitleBar)findViewById(R.id.activity_channel_settings_title);
        this.backButton = this.titleBar.getTitleBarLeft();
        this.backButton.setOnClickListener(this);

        this.previewLayout = (LinearLayout)findViewById(R.id.channel_settings_set_preview_img_lyt);
        this.previewLabel = (TextView)findViewById(R.id.channel_settings_set_preview_img_label);
        this.previewImage = (ImageView)findViewById(R.id.channel_settings_set_preview_img);
        this.previewLayout.setOnClickListener(this);

        this.nameItem = (CommonMenuItem)findViewById(R.id.channel_settings_set_name);
        this.nameItem.setOnClickListener(this);

        // When channelData is null, devInfo and channelInfo stay null, no permission is applied
        // and loadChannelInfo returns without filling anything.
        if (ChannelDetailActivity.channelData != null)
        {
            this.devInfo = ChannelDetailActivity.channelData.optJSONObject("dev");
            this.channelInfo = ChannelDetailActivity.channelData.optJSONObject("channel");
        }

        if (this.devInfo != null)
        {
            this.previewLayout.setEnabled(this.devInfo.optBoolean("admin"));
            this.previewLabel.setEnabled(this.devInfo.optBoolean("admin"));

            this.nameItem.setItemEnable(this.devInfo.optBoolean("admin"));
        }
    }

    /**
     * Only the back button and the name item have branches here. A click on the preview row
     * reaches this method but matches neither check.
     */
    @Override
    public void onClick(View v)
    {
        if (v == this.backButton)
        {// 返回按钮
            finish();
            return;
        }

        if (v == this.nameItem)
        {// 设置通道名称
            startActivity(new Intent(this, ModifyChannelNameActivity.class));
            return;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Loading here rather than in onCreate refreshes the name and icon every time the screen comes
     * back to the foreground, for example after the name screen closes.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadChannelInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Re-reads channelData first, so the name shown follows whatever that shared object holds at
     * resume time, then loads the icon only when channel JSON exists.
     */
    private void loadChannelInfo()
    {
        if (ChannelDetailActivity.channelData != null)
        {
            this.channelInfo = ChannelDetailActivity.channelData.optJSONObject("channel");
        }

        if (this.channelInfo == null)
        {
            return;
        }

        this.nameItem.setValueText(this.channelInfo.optString("name"));
        loadIcon();
    }

    private void loadIcon()
    {
        // An empty or missing "icon" URL leaves the preview with whatever image it already shows.
        if (TextUtils.isEmpty(this.channelInfo.optString("icon")))
        {
            return;
        }
        try
        {
            // The drawable can arrive two ways: returned directly from loadDrawable, or passed
            // later to the callback. Both paths dismiss the loading dialog and set the preview
            // image.
            Drawable drawable = ImageCache.loadDrawable(this, this.channelInfo.optString("icon"), new ResultCallback() {

                @Override
                public void onResult(int errCode, Object object)
                {
                    // A non-zero errCode leaves the preview unchanged.
                    if (errCode == 0)
                    {
                        dismissLoadingDialog();
                        Drawable d = (Drawable)object;
                        if (d != null)
                            previewImage.setImageDrawable(d);
                    }
                }
            });
            if (drawable != null)
            {
                dismissLoadingDialog();
                previewImage.setImageDrawable(drawable);
            }
        }
        catch (Exception e)
        {
            // Any exception from the cache lookup is only logged and dismisses the loading dialog.
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * 剪裁图片
     */
    public void cropImage(Uri imageUri)
    {
        // Sends the image at imageUri to a crop activity whose result arrives as request 1003.
        try
        {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 480);
            // 480:270 reduces to 16:9, and the output size is fixed at 480 x 270 pixels.
            intent.putExtra("aspectY", 270);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 270);
            intent.putExtra("scale", true);
            // With no returned data, the cropped image exists only at outputUri, which is why the
            // 1003 branch decodes from that URI.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 1003);
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no installed activity handles the crop action.
            AppUtil.showToast(this, "Your device doesn't support the crop action!", Toast.LENGTH_LONG);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The request codes form a chain: 1000 chooses the source, 1001 or 1002 delivers the picked or
     * captured image to cropImage, and 1003 receives the crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri uri;
        switch (requestCode)
        {
            case 1000:
                Intent intent;
                // For request 1000 the result code carries the chosen source: 1002 means camera,
                // 1001 means gallery, and any other value does nothing.
                if (resultCode == 1002)
                {// 照相获取图片
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without mounted storage the camera is launched with no EXTRA_OUTPUT, and the
                    // 1002 branch then declines to crop.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {// 判断存储卡是否可以用，可用进行存储
                        this.tempImagePath = AppUtil.getPhotoPath("temp_image_capture");
                        uri = android.net.Uri.fromFile(new File(this.tempImagePath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, 1002);
                }
                else if (resultCode == 1001)
                {// 相册获取图片
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");// 相片类型
                    startActivityForResult(intent, 1001);
                }

                break;

            case 1001:
                // A null intent, as when the picker returns nothing, ends here. The result code is
                // not checked, so any non-null data goes on to cropping.
                if (data == null)
                {// 相册返回空
                    return;
                }
                // 照片的原始资源地址
                uri = data.getData();
                cropImage(uri);
                break;
            case 1002:
                // A cancelled or failed capture stops here without cropping.
                if (resultCode != RESULT_OK)
                {
                    break;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // The path is rebuilt from the same name used when the camera was launched, so
                    // the crop is pointed at the capture file.
                    this.tempImagePath = AppUtil.getPhotoPath("temp_image_capture");
                    uri = android.net.Uri.fromFile(new File(this.tempImagePath));
                    cropImage(uri);
                }
                else
                {
                    AppUtil.showToast(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
                }
                break;
            case 1003:
                // Without an output URI there is nothing to decode.
                if (this.outputUri == null)
                {
                    return;
                }
                // The decoded bitmap is only logged here; a null result, from an unreadable URI or
                // undecodable content, skips the log line.
                Bitmap bitmap = decodeBitmap(this.outputUri);
                if (bitmap != null)
                {
                    Log.d(LOG_TAG, "bitmp byte = " + bitmap.getByteCount() + " ,width = "
                            + bitmap.getWidth() + ", height = " + bitmap.getHeight());
                }
                break;
            default:
                break;

        }
    }

    /**
     * Returns null when the URI cannot be opened, because FileNotFoundException is caught. It also
     * returns null when BitmapFactory cannot decode the stream.
     */
    private Bitmap decodeBitmap(Uri uri)
    {
        Bitmap bitmap = null;
        try
        {
            InputStream is = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

}
