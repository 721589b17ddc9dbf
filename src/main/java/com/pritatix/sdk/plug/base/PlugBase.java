package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 插件父类，PlugManager 按类名创建子类
 */
public abstract class PlugBase {
    /**
     * Application 创建时调用
     */
    public void initOnApplication(Context context) {
    }

    /**
     * SDK 配置成功后调用
     */
    public void init(Context context) {
    }

    /**
     * 全局通知监听
     */
    public void setGlobalNotificationListener(Callable<Object> listener) {
    }
}
