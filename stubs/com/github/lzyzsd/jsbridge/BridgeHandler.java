// Stands for JsBridge's handler (com.github.lzyzsd.jsbridge.BridgeHandler): answers a call by name from the other side.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
