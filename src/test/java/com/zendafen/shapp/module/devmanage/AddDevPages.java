package com.zendafen.shapp.module.devmanage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.zxing.camera.CameraController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/** Test helper for the add-device screens: the scan screen with Robolectric's camera, QR frames, Wi-Fi. */
public class AddDevPages {

    /**
     * The phone before the scan screen opens: silent (Robolectric's MediaPlayer can't load the
     * beep), the camera granted, and closed by any earlier test's scan screen.
     */
    public static void phone() {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // getInstance is null until a scan screen has opened, and the camera is closed so the next
        // screen can open it.
        if (CameraController.getInstance() != null) CameraController.getInstance().closeDriver();
    }

    /** Signs in and taps the main screen's add button: the scan screen, its surface made. */
    public static Activity scanner(AppRunner app) {
        phone();
        // Requires the account demo / demo1234 to sign in.
        app.signIn("demo", "demo1234").findViewById(R.id.title_menu_image_home).performClick();
        return surface(app.follow());
    }

    /** Makes the scan screen's preview surface, as the window would. */
    public static Activity surface(Activity scan) {
        SurfaceView view = scan.findViewById(R.id.preview_view);
        // Robolectric never creates the surface by itself, so its callbacks are called here to
        // start the camera.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(view.getHolder());
        return scan;
    }

    /** Holds a QR code of text before the camera: one preview frame, then waits for the scan's buzz. */
    public static void showCode(String text) throws Exception {
        Camera camera = CameraController.getInstance().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // A frame in the default NV21 preview format: a w×h luminance plane followed by w×h/2
        // chroma bytes. For example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 makes the chroma neutral. Only the luminance is then drawn.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Gives the scan screen time to register its preview callback before the frame is sent.
        AppRunner.idle(300);
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
        // Waits up to 300 × 10 ms (about 3 s) for the vibration. It returns quietly if none comes,
        // and the caller's assertions show the miss.
        for (int i = 0; i < 300 && !Shadows.shadowOf(vibrator).isVibrating(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the QR code that the screen qr (GenerateAuthQRcodeActivity) shows. */
    public static String readCode(Activity qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.auth_qrcode_img)).getDrawable()).getBitmap();
        // ARGB pixels, row by row, as RGBLuminanceSource reads them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Whether the cloud lists sn among the user's devices. */
    public static boolean bound(String sn) {
        // A plain text search of the reply, so any sn that occurs in the reply text counts.
        return com.tormetix.rnadk.AdkBridge.sendBrowseRequest("{\"method\":\"device.GetList\",\"params\":{}}").contains(sn);
    }

    /** The phone on a Wi-Fi network named HomeNet (Robolectric's default network is mobile). */
    public static void wifi() {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The quotes match how WifiInfo.getSSID answers a named network.
        Shadows.shadowOf(info).setSSID("\"HomeNet\"");
        Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
