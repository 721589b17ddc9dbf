/*
 * Plain holder of device identifiers and environment strings, with one unchecked getter and setter
 * per field.
 */
package com.pritatix.sdk.bean;

public class DeviceInfoBean {
    /**
     * All nine fields start null and nothing here fills them, so a reader gets null for any value
     * no caller has set.
     */
    private String mac, serialno, androidId, oaid, osVer, terminInfo, ip, appsFlyerId, gaid;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getSerialno() { return serialno; }
    public void setSerialno(String serialno) { this.serialno = serialno; }
    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public String getOaid() { return oaid; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public String getOsVer() { return osVer; }
    public void setOsVer(String osVer) { this.osVer = osVer; }
    public String getTerminInfo() { return terminInfo; }
    public void setTerminInfo(String terminInfo) { this.terminInfo = terminInfo; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getAppsFlyerId() { return appsFlyerId; }
    public void setAppsFlyerId(String appsFlyerId) { this.appsFlyerId = appsFlyerId; }
    public String getGaid() { return gaid; }
    public void setGaid(String gaid) { this.gaid = gaid; }
}
