/*
 * Read-only view of the parsed configuration: service URLs including two backup login and two
 * backup pay URLs, a few flags kept as strings, and named Config lists; token is the only value
 * that can be replaced after parsing.
 */
package com.pritatix.sdk.bean;

/**
 * The SDK config (Gson); each Config value is itself a JSON text.
 */
public class SdkConfig {
    private String payUrl, loginUrl, accountUrl, kernelUrl, logUrl, helpUrl, bbsUrl, languageUrl;
    private String backupLoginUrl1, backupLoginUrl2, backupPayUrl1, backupPayUrl2, recordBattery, checkSim, token;
    /**
     * Gson leaves an array null when its key is absent from the JSON, so callers must check before
     * iterating.
     */
    private Config[] urlApis, channels, plugs, payWays, resValues;

    public String getPayUrl() { return payUrl; }
    public String getLoginUrl() { return loginUrl; }
    public String getAccountUrl() { return accountUrl; }
    public String getKernelUrl() { return kernelUrl; }
    public String getLogUrl() { return logUrl; }
    public String getHelpUrl() { return helpUrl; }
    public String getBbsUrl() { return bbsUrl; }
    public String getLanguageUrl() { return languageUrl; }
    public String getBackupLoginUrl1() { return backupLoginUrl1; }
    public String getBackupLoginUrl2() { return backupLoginUrl2; }
    public String getBackupPayUrl1() { return backupPayUrl1; }
    public String getBackupPayUrl2() { return backupPayUrl2; }
    /**
     * recordBattery and checkSim are strings, not booleans, so callers compare their text.
     */
    public String getRecordBattery() { return recordBattery; }
    public String getCheckSim() { return checkSim; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public Config[] getUrlApis() { return urlApis; }
    public Config[] getChannels() { return channels; }
    public Config[] getPlugs() { return plugs; }
    public Config[] getPayWays() { return payWays; }
    public Config[] getResValues() { return resValues; }

    /**
     * Name/value pair with no setters, filled only by Gson reflection.
     */
    public static class Config {
        private String name, value;

        public String getName() { return name; }
        public String getValue() { return value; }
    }
}
