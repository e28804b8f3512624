package com.zendafen.shapp.module.subdevctrl;

import org.json.JSONObject;

/**
 * 设备控制面板信息提供者
 *
 */
public interface DeviceDataProvider {
    /**
     * 取得设备信息
     *
     * @return 设备信息
     */
    JSONObject getDeviceData();
}
