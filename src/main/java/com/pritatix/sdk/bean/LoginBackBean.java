/*
 * Extends BaseBean with login result fields that are written through setters and leave only
 * through the inherited JSON; isGuest is the only field that can be read back.
 */
package com.pritatix.sdk.bean;

/**
 * The login/logout/quit result sent to the game as JSON (objToStr).
 */
public class LoginBackBean extends BaseBean {
    /**
     * Field names become the JSON keys, so renaming one changes what the game receives; fields
     * never set are omitted from the JSON.
     */
    private String userId, userName, game, channelNo, token, timestamp, statusCode, memo;
    private String abTest, adult, age, auth, bind, isGuest, thirdImageUrl;

    public void setUserId(String userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setGame(String game) { this.game = game; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public void setToken(String token) { this.token = token; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setAbTest(String abTest) { this.abTest = abTest; }
    public void setAdult(String adult) { this.adult = adult; }
    public void setAge(String age) { this.age = age; }
    public void setAuth(String auth) { this.auth = auth; }
    public void setBind(String bind) { this.bind = bind; }
    /**
     * The one getter lets SDK code test the guest flag after filling the bean.
     */
    public String getIsGuest() { return isGuest; }
    public void setIsGuest(String isGuest) { this.isGuest = isGuest; }
    public void setThirdImageUrl(String thirdImageUrl) { this.thirdImageUrl = thirdImageUrl; }
}
