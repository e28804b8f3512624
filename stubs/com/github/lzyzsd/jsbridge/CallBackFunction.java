// Stands for JsBridge's callback (com.github.lzyzsd.jsbridge.CallBackFunction): takes the answer to a call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
