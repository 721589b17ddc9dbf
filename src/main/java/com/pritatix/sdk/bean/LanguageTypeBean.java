package com.pritatix.sdk.bean;

/**
 * A language offered to the game: {"code", "name"}.
 */
public class LanguageTypeBean {
    private String code;
    private String name;

    public LanguageTypeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
