/*
 * Gives monitoring plugins empty default handlers for account, payment, exit and custom events, so
 * a subclass overrides only what it reports; getData's default never calls its callback.
 */
package com.pritatix.sdk.plug.base;

import com.pritatix.sdk.callback.Callable;

/**
 * 监测插件父类
 */
public abstract class MonitorPlug extends PlugBase{
    public void register(String param){

    }
    public void login(String params){

    }
    public void getData(String params, Callable callback) {

    }
    /**
     * 支付
     */
    public void pay(String params) {
    }

    /**
     * 注销
     */
    public void logout(String params) {
    }
    /**
     * 退出
     */
    public void quit(String params) {
    }
    /**
     * 事件上报
     */
    public void eventReport(String event, String param){

    }
}
