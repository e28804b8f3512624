/*
 * A text view that shows a message followed by dots that grow every second and wrap after four.
 * All instances share static state: the message buffer, the dot count, the one instance being
 * updated, a handler that copies the buffer into that instance, and one background thread started
 * when the class loads. setStart resets the buffer and wakes the thread. The thread appends a dot,
 * messages the handler, sleeps, and parks once hideDialog clears the instance.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.locks.LockSupport;

/**
 * 进度条对话框
 */
public class ProgressDialog extends AppCompatTextView {

    /** 显示的进度文字 */
    private static StringBuilder progressText;
    /** 当前已追加的点数 */
    private static int dotCount;
    /** 当前显示的进度条对话框 */
    private static ProgressDialog instance;


    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 显示加载对话框 */
    public void setStart(String message) {
        // The class lock guards progressText and dotCount, which the dot thread also changes.
        synchronized (ProgressDialog.class) {
            dotCount = 0;
            progressText = new StringBuilder(message);
        }
        // Only a view that is not already the current instance (compared by hashCode) is shown and
        // the thread woken; calling again on the same view just resets the text, which the next
        // tick displays.
        if (instance == null || instance.hashCode() != hashCode()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                    synchronized (ProgressDialog.class) {
                        setText(progressText.toString());
                    }
                }
            });
            // Set before the unpark, so the woken thread sees an instance and does not park again.
            instance = ProgressDialog.this;
            LockSupport.unpark(dotThread);
        }
    }


    public void hideDialog() {
        // Hiding is posted to the handler, so it runs on that handler's looper thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        // Only the current instance clears the shared field, so hiding an older view leaves a
        // newer one animating.
        if (instance != null && instance.hashCode() == hashCode()) {
            instance = null;
        }
    }


    /**
     * Created with the looper of the thread that first loads this class; its messages and posted
     * runnables run there.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The instance is read when the message is handled, so a message queued before
            // hideDialog updates nothing.
            if (instance != null) {
                String text;
                synchronized (ProgressDialog.class) {
                    text = progressText.toString();
                }
                instance.setText(text);
            }
        }
    };

    private static Thread dotThread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (true) {
                if (instance != null) {
                    synchronized (ProgressDialog.class) {
                        // After four dots the four " ." pairs (8 characters) are cut off before
                        // the next append, so the text cycles from one dot up to four, then back
                        // to one.
                        if (dotCount >= 4) {
                            dotCount = 0;
                            progressText.setLength(progressText.length() - " .".length()
                                    * 4);
                        }
                        progressText.append(" .");
                        dotCount++;
                    }
                    // One empty message per tick; handleMessage ignores its content and redraws
                    // from the buffer.
                    handler.obtainMessage().sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Parks until setStart unparks it; park can also return early, and the loop
                    // then checks instance again.
                    LockSupport.park();
                }
            }
        };
    };

    static {
        // The thread starts when the class loads, and its loop never ends.
        dotThread.start();
    }
}
