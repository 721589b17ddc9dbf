/*
 * Shows a consent dialog on the common long panel, asking the user to read the user agreement and
 * privacy policy before going on. The constructor sets the layout and registers a listener, so
 * initViewAction wires the views whenever the panel creates its sub-view. showNormal stores the
 * session id and result callback that those handlers read, so it should be called before the
 * buttons are pressed. The consent toggle writes isAgreement through a callable, and the confirm
 * button passes true to the stored callback only when that flag is set. Protocol links open in
 * SdkActivity or, on matching devices with a config flag on, in an external browser.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

public class SeaLoginPrivacyProtocolDialog extends CommonLongPanelDialog {

    /**
     * Session id sent with the refusal report; it stays empty until showNormal sets it.
     */
    private String mSid="";
    /**
     * Shared by the toggle and confirm handlers; it is written only through the callable given to
     * setAgreement.
     */
    private boolean isAgreement = false;
    private Activity mContext;
    private Callable mCallback;

    public SeaLoginPrivacyProtocolDialog(final Activity context) {
        super(context);
        mContext = context;
        setContentView("ltsea_login_privacy_protocol_dialog", true);
        // Views are wired from this listener rather than here, so setup runs on the view the panel
        // actually creates, together with its screen orientation.
        CommonLongPanelDialog.IOnCreateSubViewListener onCreateSubViewListener = new CommonLongPanelDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        };
        setOnCreateSubViewListener(onCreateSubViewListener);
    }

    /**
     * SeaUI 普通的相应事件
     */
    public void showNormal(String sid,Callable callback) {
        // Only stores the values; the click handlers read mSid and mCallback when they fire.
        mSid=sid;
        mCallback=callback;
    }

    private void initViewAction(View view,int screenOrientation) {

        final Activity activity = mContext;
        // With no activity, nothing is wired.
        if (null == activity) return;
        // Any exception while wiring is printed and swallowed, so views after the failing one stay
        // unwired.
        try {
            ((TextView)view.findViewById(ResUtil.getResId(activity,"id","info_text"))).setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));
            TextView protocol_text = view.findViewById(ResUtil.getResId(activity,"id","protocol_text"));
            protocol_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            protocol_text.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));
            protocol_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user-protocol link asks the config manager for URL type 2; the privacy
                    // link below asks for type 1.
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,2);
                    openSDKActivity(activity,url);
                }
            });
            TextView privacy_text = view.findViewById(ResUtil.getResId(activity,"id","privacy_text"));
            privacy_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacy_text.setText(ResUtil.getLocalString("lt_privacy_common_private"));
            privacy_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,1);
                    openSDKActivity(activity, url);
                }
            });
            // The layout holds both a two-button row and a one-button row, and config decides
            // which one is visible.
            int twoBtnsLayoutId = ResUtil.getResId(activity,"id","cl_two_btns");
            int oneBtnLayoutId = ResUtil.getResId(activity,"id","cl_one_btns");

            View twoBtnsLayout=view.findViewById(twoBtnsLayoutId);
            View oneBtnLayout=view.findViewById(oneBtnLayoutId);
            //确认按钮
            int confirmBtnId = ResUtil.getResId(activity,"id","btn_right");

            //隐藏拒绝按钮时改用单按钮布局
            boolean needCloseRefuse = SdkConfigManager.getInstanse().isNeedCloseRefuseBtn();
            // When the refuse button is to be hidden, the confirm button is taken from the
            // one-button row and the two-button row is hidden; otherwise btn_right in the
            // two-button row is used and btn_left stays reachable.
            if (needCloseRefuse) {
                confirmBtnId = ResUtil.getResId(activity, "id", "btn_right_confirm");
                twoBtnsLayout.setVisibility(View.GONE);
                oneBtnLayout.setVisibility(View.VISIBLE);
            }

            Button ensureBtn = view.findViewById(confirmBtnId);
            ensureBtn.setText(ResUtil.getLocalString("lt_other_common_ok"));
            // This handler runs only after the press animation ends (see initBtnAnimation).
            initBtnAnimation(ensureBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without agreement the dialog stays and a toast asks for consent; with it,
                    // true goes to the callback stored by showNormal.
                    if(isAgreement){
                        mCallback.call(true);
                    }else{
                        Toast.makeText(activity, ResUtil.getLocalString("lt_android_login_agreement_privacy"),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button closeBtn = view.findViewById(ResUtil.getResId(activity,"id","btn_left"));
            closeBtn.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
            initBtnAnimation(closeBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button only reports the refusal with mSid and a fixed reason text;
                    // it does not call mCallback or close the dialog here.
                    PritatixServiceLite.reportDisagreeSeaPolicy(mSid,activity,"不同意相关政策");
                }
            });
            // The callable only mirrors the toggle state into isAgreement; setAgreement may call
            // it at once when config skips the check.
            setAgreement(activity,view, new Callable<Boolean>() {
                @Override
                public void call(Boolean agreed) {
                    isAgreement = agreed;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私协议勾选按钮点击事件
     */
    private void setAgreement(final Activity activity,View v, final Callable<Boolean> callable){
        // Starts unchecked; each tap flips the icon and reports the opposite of the current
        // isAgreement value.
        try {
            final ImageView agreement_btn=v.findViewById(ResUtil.getResId(activity,"id","iv_agreement_btn"));
            agreement_btn.setImageResource(ResUtil.getDrawableId(activity,"ic_sea_agreement_unchoose_round"));
            agreement_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAgreement) {
                        agreement_btn.setImageResource(ResUtil.getDrawableId(activity,"ic_sea_agreement_unchoose_round"));
                        callable.call(false);
                    } else {
                        agreement_btn.setImageResource(ResUtil.getDrawableId(activity,"ic_sea_agreement_choose_round"));
                        callable.call(true);
                    }
                }
            });
            //配置开启时隐藏勾选按钮并默认同意
            boolean needCheckPrivacy= SdkConfigManager.getInstanse().isNeedCheckPrivacy();
            // When config skips the check, the toggle is hidden and agreement is set at once, so
            // confirm works without a tap.
            if(needCheckPrivacy){
                agreement_btn.setVisibility(View.GONE);
                callable.call(true);
            }
        } catch (Exception e) {
            // Unlike a failure in initViewAction, a failure here also shows a toast.
            e.printStackTrace();
            Toast.makeText(activity, ResUtil.getLocalString("lt_android_exception_happened_tips"),Toast.LENGTH_LONG).show();
        }
    }

    private void openSDKActivity(Activity activity,String url) {
        // The browser path needs both the device check and the config flag; otherwise the URL
        // opens in SdkActivity with BaseObject named as its object.
        if (isXiaomiEleven()&& SdkConfigManager.getInstanse().isOpenYuenanCheck()) {//小米且 Android 11 及以上，使用浏览器
            openUrlOut(activity,url);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("objectName", BaseObject.class.getName());
            Intent i = new Intent();
            i.setClass(activity, SdkActivity.class);
            i.putExtras(bundle);
            activity.startActivity(i);
        }
    }

    /**
     * 是否是小米手机且系统为 Android 11 及以上
     */
    private boolean isXiaomiEleven(){
        try{
            boolean isXiaomi11 = false;
            // The brand is trimmed and upper-cased so the substring match ignores case and
            // surrounding spaces; any exception in this lookup is caught and treated as false.
            final String DEVICE_BRAND= PhoneUtil.getDeviceBrand().trim().toUpperCase();

            // SDK_INT greater than Q (API 29) means API 30 or later, that is Android 11 and up.
            if(DEVICE_BRAND.contains("XIAOMI") && Build.VERSION.SDK_INT>Build.VERSION_CODES.Q ){//小米手机
                isXiaomi11 = true;
            }
            return isXiaomi11;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 打开外部第三方浏览器
     */
    private void openUrlOut(Activity activity,String url) {
        // Starts an ACTION_VIEW intent for the URL; if no activity can handle it, the exception is
        // printed and nothing opens.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 按钮动画处理
     */
    private void initBtnAnimation(final Button button, final View.OnClickListener onClickListener) {

        // The touch listener returns false, so the event still reaches the long-click and click
        // handlers below.
        button.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;

                        // On release, a move of more than 5 pixels along the dominant axis plays
                        // the shrink animation; for example, down at (10,10) and up at (30,12)
                        // gives offsetX 20 over offsetY 2, and 20 > 5, so it plays, while a
                        // 3-pixel move plays nothing here.
                        case MotionEvent.ACTION_UP:
                            offsetX = motionEvent.getX() - startX;
                            offsetY = motionEvent.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                if (offsetX < -5) {
                                    // Squeezes scaleX from 1 to 0.6 and back to 1 with the
                                    // animator's default duration.
                                    ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1}).start();
                                } else if (offsetX > 5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1}).start();
                                }
                            } else {
                                if (offsetY < -5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1}).start();
                                } else if (offsetY > 5) {
                                    ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1}).start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1}).start();
                // Returning false leaves the long press unconsumed, so the click can still follow
                // on release.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The wrapped listener runs in onAnimationEnd, so the real action waits until the
                // squeeze finishes; cancelling the animator also ends it, which still triggers the
                // action.
                ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(button, "scaleX", new float[]{1, 0.6f, 1});
                scaleAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        onClickListener.onClick(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                scaleAnimator.start();
            }
        });
    }
}
