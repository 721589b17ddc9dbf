package com.pritatix.sdk.util;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {

    /** @return the system language as "language-COUNTRY", e.g. "en-US", or "en" without a country */
    public static String getSdkSysLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
