/*
 * Builds a login-choice panel that reports the user's pick to one callback as a string. The huawei
 * icon sends "normalClick", the other icons send "googleplay", "facebook" or "twitter", and
 * backing out or closing the panel sends "cancel". The constructor only configures the panel and
 * registers a sub-view listener; the buttons are wired in initAction once the base dialog hands
 * over the inflated content view. Which third-party icons stay visible is decided from the
 * "channels" property and the "hindChannels" entry of the "oversea" channel config.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Map;

/**
 * 切换登录
 *
 */
public class SwitchLoginDialog extends CommonLongPanelDialog {
    private Activity mActivity;
    public SwitchLoginDialog(Activity activity, final Callable callableClick) {
        super(activity);
        mActivity = activity;
        setLayoutRatio(0.88F, 0.5F, 0.7F, 0.66F);
        setContentView("switch_login", true);
        setCloseVisible(View.GONE);
        // Views are looked up in this callback rather than in the constructor because the base
        // class supplies the content view, with the current orientation, when it builds sub-views.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initAction(subView, callableClick);
            }
        });
    }

    private void initAction(View subview, final Callable callableClick) {
        try {
            TextView title = subview.findViewById(ResUtil.getResId(mActivity, "id", "title_text"));
            ImageView huawei = subview.findViewById(ResUtil.getResId(mActivity, "id", "iv_huawei_login_icon"));
            ImageView google = subview.findViewById(ResUtil.getResId(mActivity, "id", "iv_google_play_login_icon"));
            ImageView facebook = subview.findViewById(ResUtil.getResId(mActivity, "id", "iv_facebook_login_icon"));
            ImageView twitter = subview.findViewById(ResUtil.getResId(mActivity, "id", "iv_twitter_login_icon"));
            if (title != null) {
                title.setText(ResUtil.getLocalString("lt_android_login_login_text"));
            }

            // Every click handler checks the callable for null, so a null callback makes the
            // buttons do nothing.
            huawei.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callableClick != null) {
                        callableClick.call("normalClick");
                    }
                }
            }));
            try {
                String channelStrings = PropertiesUtil.getPropertiesValue("channels");
                String hiddenChannels = "";
                Map<String, Object> pritatixMap = SdkConfigManager.getInstanse().getChannelConfig("oversea");
                // hiddenChannels stays empty unless the config map has the "hindChannels" key, so
                // by default only what channels lacks is hidden.
                if (pritatixMap != null && pritatixMap.size() > 0 && pritatixMap.containsKey("hindChannels")) {
                    hiddenChannels = String.valueOf(pritatixMap.get("hindChannels"));
                }
                //谷歌
                if (channelStrings.contains("googleplay") && !hiddenChannels.contains("googleplay")) {
                    //不需要操作
                } else {
                    if (google != null) {
                        google.setVisibility(View.GONE);
                    }
                }
                //facebook
                if (channelStrings.contains("facebook") && !hiddenChannels.contains("facebook")) {
                    //不需要操作
                } else {
                    if (facebook != null) {
                        facebook.setVisibility(View.GONE);
                    }
                }
                //twitter
                if (channelStrings.contains("twitter") && !hiddenChannels.contains("twitter")) {
                    //不需要操作
                } else {
                    if (twitter != null) {
                        twitter.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            google.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callableClick != null) {
                        callableClick.call("googleplay");
                    }
                }
            }));
            facebook.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callableClick != null) {
                        callableClick.call("facebook");
                    }
                }
            }));
            twitter.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callableClick != null) {
                        callableClick.call("twitter");
                    }
                }
            }));

            // Back and close both map to "cancel", so the caller can't tell them apart.
            setListener(new Listener() {
                @Override
                public void onBack() {
                    if (callableClick != null) {
                        callableClick.call("cancel");
                    }
                }

                @Override
                public void onClose() {
                    if (callableClick != null) {
                        callableClick.call("cancel");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
