/*
 * A mutable holder for a language string and an area string; both stay null until their setters
 * are called.
 */
package com.pritatix.sdk.plug.bean;

/**
 * 七鱼语言、地区参数
 */
public class QiyuLanguageBean {
    private String language;
    private String area;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
