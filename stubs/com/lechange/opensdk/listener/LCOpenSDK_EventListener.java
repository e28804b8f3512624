// Stands for the LeChange open SDK's window listener (com.lechange.opensdk.listener.LCOpenSDK_EventListener): play results and touch gestures of a play window.
package com.lechange.opensdk.listener;

public abstract class LCOpenSDK_EventListener {

    public enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /** The first picture of a stream is shown. */
    public void onPlayBegan(int index) {
    }

    /** A stream's state changed: "1" cannot connect, "0" ended by the device, "4" connected; errorCode 99 for a lost stream. */
    public void onPlayerResult(int index, String code, int errorCode) {
    }

    /** The raw stream, while the stream callback is on; called on the stream's thread. */
    public void onStreamCallback(int index, byte[] data, int size) {
    }

    public boolean onSlipBegin(int index, Direction direction, float velocityX, float velocityY) {
        return false;
    }

    public void onSlipping(int index, Direction direction, float prex, float prey, float distanceX, float distanceY) {
    }

    public void onSlipEnd(int index, Direction direction, float velocityX, float velocityY) {
    }

    public void onWindowDBClick(int index, float x, float y) {
    }

    public void onWindowLongPressBegin(int index, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    public void onZooming(int index, float scale) {
    }

    public void onZoomEnd(int index, ZoomType type) {
    }
}
