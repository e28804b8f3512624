package com.zalsabex.core;

/**
 * 换肤过程监听
 */
public interface SkinListener {

    /**
     * 开始加载皮肤
     */
    void onStart();

    /**
     * 皮肤加载完成并已切换
     */
    void onSuccess();

    /**
     * 皮肤加载失败，已恢复默认皮肤
     */
    void onFail(String errMsg);
}
