/*
 * Maps the three integer channel constants to display names through a static table filled once
 * when the class loads. getChannelName looks a code up and returns null for any code not in the
 * table, including sums such as 3.
 */
package com.pritatix.sdk.util;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtil {
    public static final int CHANNEL_GOOGLEPLAY = 1;
    public static final int CHANNEL_FACEBOOK = 2;
    public static final int CHANNEL_TWITTER = 4;
    /**
     *	雷霆的渠道号
     */
    public static final String PRITATIX_CHANNEL = "110001";
    static Map<Integer, String> mChannelTypeMap;

    static {
    	mChannelTypeMap = new HashMap<Integer, String>();
    	mChannelTypeMap.put(CHANNEL_GOOGLEPLAY, "Googleplay");
    	mChannelTypeMap.put(CHANNEL_FACEBOOK, "Facebook");
    	mChannelTypeMap.put(CHANNEL_TWITTER, "Twitter");
    }

    public static String getChannelName(int channel){
    	return mChannelTypeMap.get(channel);
    }
}
