/*
 * Mutable account record carrying identity, session, consent, device and role data between the
 * SDK's login code and the server. Everything leaves through the inherited Gson serialization, so
 * each non-null field is part of the request body, including fields that have only a setter.
 */
package com.pritatix.sdk.bean;

/**
 * The account; its JSON (toString) is the body of the login requests, so field names are wire names.
 */
public class UserBean extends BaseBean {
    /**
     * Identity and session fields; cookie has a setter but no getter, so once set it is seen only
     * in the JSON.
     */
    private String userId, username, userpwd, sid, game, channelNo, key, cookie, token, timestamp, url;
    /**
     * A primitive int, so unlike the String fields it defaults to 0 and Gson writes it even when
     * never set.
     */
    private int channelType;
    /**
     * Profile and consent fields; adult, area, lang and media are write-only here and reach the
     * server only through the JSON.
     */
    private String cid, bind, isFast, nickName, thirdImageUrl, cmtBirth, abTest, adult, area, lang, media;
    /**
     * Privacy and warning values are kept as strings, so any date or count comparison has to parse
     * them first.
     */
    private String privacyEndDate, warnEndDate, warnCount, checkStr, showProtocol;
    /**
     * Device fields, all write-only; each appears in the JSON only after it has been set.
     */
    private String imei, phoneModel, os, serial;
    /**
     * Role, zone and notify URL fields, also write-only and serialized only once set.
     */
    private String roleId, roleName, zoneId, zoneName, notifyUrl;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserpwd() { return userpwd; }
    public void setUserpwd(String userpwd) { this.userpwd = userpwd; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getGame() { return game; }
    public void setGame(String game) { this.game = game; }
    public String getChannelNo() { return channelNo; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    /**
     * Returns 0 when setChannelType has never been called.
     */
    public int getChannelType() { return channelType; }
    public void setChannelType(int channelType) { this.channelType = channelType; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getBind() { return bind; }
    public void setBind(String bind) { this.bind = bind; }
    public String getIsFast() { return isFast; }
    public void setIsFast(String isFast) { this.isFast = isFast; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getThirdImageUrl() { return thirdImageUrl; }
    public void setThirdImageUrl(String thirdImageUrl) { this.thirdImageUrl = thirdImageUrl; }
    public String getCmtBirth() { return cmtBirth; }
    public void setCmtBirth(String cmtBirth) { this.cmtBirth = cmtBirth; }
    public String getAbTest() { return abTest; }
    public void setAbTest(String abTest) { this.abTest = abTest; }
    public void setAdult(String adult) { this.adult = adult; }
    public void setArea(String area) { this.area = area; }
    public void setLang(String lang) { this.lang = lang; }
    public void setMedia(String media) { this.media = media; }
    public String getPrivacyEndDate() { return privacyEndDate; }
    public void setPrivacyEndDate(String privacyEndDate) { this.privacyEndDate = privacyEndDate; }
    public String getWarnEndDate() { return warnEndDate; }
    public void setWarnEndDate(String warnEndDate) { this.warnEndDate = warnEndDate; }
    public String getWarnCount() { return warnCount; }
    public void setWarnCount(String warnCount) { this.warnCount = warnCount; }
    public String getCheckStr() { return checkStr; }
    public void setCheckStr(String checkStr) { this.checkStr = checkStr; }
    public void setShowProtocol(String showProtocol) { this.showProtocol = showProtocol; }
    public void setImei(String imei) { this.imei = imei; }
    public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
    public void setOs(String os) { this.os = os; }
    public void setSerial(String serial) { this.serial = serial; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
}
