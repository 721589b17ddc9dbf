/*
 * Blanks the userName in a login callback JSON string before it is passed on, returning "" when
 * the input cannot be rewritten. It first maps the JSON onto LoginBackBean and falls back to a
 * plain Map only when that yields null.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

public class CommonFilter {
    private CommonFilter(){}

    /**
     * The holder class defers creation until the first call, and JVM class initialization runs
     * that creation once.
     */
    public static CommonFilter getInstanse(){
        return CommonFilterHolder.INSTANCE;
    }

    private static class CommonFilterHolder{
        private static final CommonFilter INSTANCE = new CommonFilter();
    }


    public String loginCallBackFilter(String loginCallBackStr){
        //清空登录回调中的userName
        try {
            LoginBackBean loginBackBean = JsonUtil.getInstance().fromJson(loginCallBackStr, LoginBackBean.class);
            if (loginBackBean != null) {
                loginBackBean.setUserName("");
                return JsonUtil.getInstanceNoCode().toJson(loginBackBean);
            }else {
                // Reached only when bean parsing returned null; the map path rewrites userName
                // only if the key is already present.
                Map map = JsonUtil.getInstance().fromJson(loginCallBackStr, Map.class);
                if (map!=null && map.containsKey("userName")){
                    map.put("userName", "");
                    return JsonUtil.getInstanceNoCode().toJson(map);
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Returned for malformed JSON, a null parse result or a map without userName.
        return "";
    }

}
