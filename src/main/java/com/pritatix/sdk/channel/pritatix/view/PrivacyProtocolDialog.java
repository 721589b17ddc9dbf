/*
 * Shows a privacy agreement panel with two underlined links, a Back button and an OK button, with
 * texts from ResUtil's localized strings. The constructor sets the content layout and registers
 * initViewAction, which wires all actions once the sub view is created. Each link opens
 * SdkActivity on a URL taken from SdkConfigManager at click time. The mode set by showNormal or
 * showManagePage is read at two moments: the OK button's label follows isManage when the sub view
 * is built, while the click handlers read it when clicked. Each button's action runs only after a
 * short scale animation, through initBtnAnimation.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Two modes. In normal mode (showNormal), OK dismisses and runs the login callback, and Back exits
 * the app. In manage mode (showManagePage), OK asks to cancel authorization.
 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog {

    /**
     * Host Activity, used for resource ids, strings, starting SdkActivity and finishing on Back.
     */
    private Activity mContext;

    /**
     * Stays true once showManagePage is called until showNormal resets it.
     */
    private boolean isManage = false;

    private boolean isDialog = false;

    /**
     * Run after OK in normal mode; may be null, and the call is skipped then.
     */
    private Callable mLoginCallback;

    public PrivacyProtocolDialog(final Activity activity) {
        super(activity);
        mContext = activity;
        setContentView("privacy_protocol_dialog",true);
        // View wiring is deferred to this listener, which receives the created sub view and the
        // orientation.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initViewAction(view,orientation);
            }
        });
    }

    /**
     * 正常模式
     *
     * @param loginCallback 点击确定后的回调
     */
    public void showNormal(Callable loginCallback) {
        // Only stores state and switches the mode off manage; it does not display the dialog, so
        // the caller must push or show it.
        this.mLoginCallback = loginCallback;
        this.isDialog = true;
        this.isManage = false;
    }

    public void showManagePage() {

        this.isManage = true;
    }

    private void initViewAction(View subView,int orientation){
        final Activity activity = mContext;
        // Without an Activity no ids or strings can be resolved, so nothing is wired.
        if(null == activity) return ;

        TextView contentText = subView.findViewById(ResUtil.getResId(activity, "id", "info_text"));
        contentText.setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));

        TextView detailHtml = subView.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
        LocalLanguageUtil.getInstance().getCurrentLanguage();
        detailHtml.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        detailHtml.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
        detailHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is fetched on each click, so a changed configuration applies without
                // rebuilding the dialog.
                String protocolDetailUrl = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext, 2);
                openSDKActivity(activity, protocolDetailUrl);
            }
        });

        TextView protocolHtml = subView.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
        protocolHtml.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        protocolHtml.setText(ResUtil.getLocalString("lt_privacy_common_private"));

        protocolHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String protocolUrl = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,1);
                openSDKActivity(activity, protocolUrl);
            }
        });

        // The Back action sits on the view with id btn_right and the OK action on btn_left.
        Button backButton = subView.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
        backButton.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
        initBtnAnimation(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() runs in both modes; in normal mode the Activity is then finished and
                // System.exit(0) ends the whole process.
                back();
                // 非管理页面返回即退出应用
                if(!isManage){
                    activity.finish();
                    System.exit(0);
                }
            }
        });

        final Button okButton = subView.findViewById(ResUtil.getResId(activity,"id", "btn_left"));
        okButton.setText(ResUtil.getLocalString("lt_other_common_ok"));
        // Passed through initBtnAnimation, so this action runs only when the press animation ends.
        initBtnAnimation(okButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isManage is read here at click time, not at wiring time.
                if (isManage) {
                    //取消授权
                    OverseaShowTipDialogManager.getInstanse().showCancelPrivacyPolicy(activity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            //确定
                            UserBean loginUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            // Authorization is withdrawn only for a logged-in user with a sid;
                            // otherwise only a toast is shown.
                            if (loginUserBean != null && loginUserBean.getSid() != null) {
                                // The sid is copied to a local first, so the report after
                                // userLogout uses the same value as the earlier call.
                                final String sid = loginUserBean.getSid();
                                PritatixServiceLite.disagreePrivacyPolicy(sid, activity);
                                PritatixUserManagerLite.getInstance().userLogout(activity);
                                //上报取消授权并退出
                                PritatixServiceLite.reportDisagreeSeaPolicy(sid, activity, "取消授权并退出");

                            } else {
                                Toast.makeText(activity, ResUtil.getLocalString("lt_android_data_format_msg") , Toast.LENGTH_LONG).show();
                            }

                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });

                } else {
                    // The panel is dismissed before the callback runs.
                    dismiss();
                    if (mLoginCallback != null) {
                        mLoginCallback.call(null);
                    }
                }


            }
        });

        // Overrides the OK label only if manage mode was already set when this sub view was built.
        if (isManage) {
            okButton.setText(ResUtil.getLocalString("lt_android_cancel_privacy_policy_text"));
            backButton.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
        }

    }

    private void openSDKActivity(Activity activity, String url) {
        // SdkActivity receives the page URL plus the BaseObject class name as extras.
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("objectName", BaseObject.class.getName());
        Intent sdkIntent = new Intent();
        sdkIntent.setClass(activity, SdkActivity.class);
        sdkIntent.putExtras(extras);
        activity.startActivity(sdkIntent);
    }

    /**
     * Looks for an exact file name among the assets under html/localProtocols; an empty listing or
     * any exception gives false.
     */
    private boolean isFileExists(String fileName) {
        try {
            String[] fileList = mContext.getAssets().list("html/localProtocols");
            if (fileList != null && fileList.length > 0) {
                for (String file : fileList) {
                    if (file.equals(fileName))
                        return true;
                }
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initBtnAnimation(final Button btn, final View.OnClickListener listener) {
        // The touch listener returns false, so the button still gets its normal click and
        // long-click handling after this.
        btn.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            private float offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;
                            // Only the dominant axis counts, and any move over 5 px either way
                            // animates: dx -8 with dy 3 animates, while dx 4 with dy 2 does not.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F).start();
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the click, and its action,
                // can still follow on release.
                ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F).start();
                return false;
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The action waits for the scale animation to end, 300ms by default, and the button
                // takes no click until then. If the animation is cancelled, the listener never runs.
                btn.setClickable(false);
                // Squeezes the button to 60% width and back to full width.
                ObjectAnimator animator = ObjectAnimator.ofFloat(btn, "scaleX", 1.0F, 0.6F, 1.0F);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clicks are re-enabled before the action runs, so the action sees an
                        // enabled button.
                        btn.setClickable(true);
                        listener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }
}
