package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.plug.bean.QiyuLanguageBean;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LanguageUtil;
import com.pritatix.sdk.util.PreCheck;

import org.json.JSONObject;

public class QiyuHelperLanguageUtil {

    /**
     * 数据表： SDK 语言代码与七鱼语言、地区参数一一对应
     */
    private static final String LAN_RELATIONSHIP = "{\"en\":{\"language\":\"en\",\"area\":\"US\"},"
            + "\"zh-CN\":{\"language\":\"zh\",\"area\":\"CN\"},"
            + "\"zh-TW\":{\"language\":\"zh\",\"area\":\"TW\"},"
            + "\"zh-HK\":{\"language\":\"zh\",\"area\":\"TW\"},"
            + "\"ja\":{\"language\":\"ja\",\"area\":\"\"},"
            + "\"ko\":{\"language\":\"ko\",\"area\":\"\"},"
            + "\"tr\":{\"language\":\"tr\",\"area\":\"\"},"
            + "\"ru\":{\"language\":\"ru\",\"area\":\"\"},"
            + "\"pt\":{\"language\":\"pt\",\"area\":\"\"},"
            + "\"pt-BR\":{\"language\":\"en\",\"area\":\"US\"},"
            + "\"it\":{\"language\":\"en\",\"area\":\"US\"},"
            + "\"fr\":{\"language\":\"fr\",\"area\":\"\"},"
            + "\"es\":{\"language\":\"es\",\"area\":\"\"},"
            + "\"de\":{\"language\":\"de\",\"area\":\"\"},"
            + "\"th\":{\"language\":\"th\",\"area\":\"\"},"
            + "\"vi\":{\"language\":\"vi\",\"area\":\"\"},"
            + "\"ar\":{\"language\":\"ar\",\"area\":\"\"},"
            + "\"fil\":{\"language\":\"fil\",\"area\":\"\"},"
            + "\"in\":{\"language\":\"in\",\"area\":\"ID\"}}";

    public static QiyuLanguageBean getQiyuLanguageCode(Context context, String languageCode) {
        try {
            JSONObject jsonObject = new JSONObject(LAN_RELATIONSHIP);
            String languageJson = String.valueOf(jsonObject.get(languageCode));
            QiyuLanguageBean qiyuLanguageBean = JsonUtil.getInstance().fromJson(languageJson, QiyuLanguageBean.class);
            if (qiyuLanguageBean == null) {
                qiyuLanguageBean = getLocalLanguage(context);
            }

            return qiyuLanguageBean;
        } catch (Exception e) {
            e.printStackTrace();
            return getLocalLanguage(context);
        }
    }

    private static QiyuLanguageBean getLocalLanguage(Context context) {
        QiyuLanguageBean qiyuLanguageBean = new QiyuLanguageBean();
        try {
            String languageCode = LanguageUtil.getSdkSysLanguageCode(context);
            if (!PreCheck.isAnyBlankOrNull(languageCode)) {
                String[] splitString = languageCode.split("-");
                qiyuLanguageBean.setLanguage(splitString[0].toLowerCase());
            }
            if ("en".equals(qiyuLanguageBean.getLanguage())) {
                qiyuLanguageBean.setArea("US");
            }
        } catch (Exception e) {
            e.printStackTrace();
            qiyuLanguageBean.setArea("US");
        }

        return qiyuLanguageBean;
    }
}
