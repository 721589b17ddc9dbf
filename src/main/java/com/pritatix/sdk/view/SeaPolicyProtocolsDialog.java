/*
 * Shows a privacy and user-protocol consent panel on top of BaseCommonLongPanelDialog. Once the
 * base builds the content view, initViewAction wires two underlined links that open protocol URLs,
 * a confirm button and a back button. The shared isAgreement field is flipped by the checkbox
 * listener from setAgreement and read by the confirm click, which hands true to the callback
 * stored by showNormal. Callers must call showNormal before the user can press confirm. The back
 * button and the panel's back and close events all lead to reportDisagreementPolicy, which logs
 * the refusal and then finishes the activity and ends the process.
 */
package com.pritatix.sdk.view;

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
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SeaPolicyProtocolsDialog extends BaseCommonLongPanelDialog {

    private Activity mContext;

    /**
     * Checkbox state shared by the agreement toggle and the confirm button; it starts false, so
     * confirm only shows a toast until the box is ticked or setAgreement forces it true.
     */
    private boolean isAgreement=false;
    /**
     * Receives true when confirm is pressed with the box ticked; it is assigned only by
     * showNormal.
     */
    private Callable mCallback;

    /**
     * Sets the layout by name and leaves all view wiring to initViewAction through the sub-view
     * listener; back and close on the panel are both treated as refusing the policy.
     */
    public SeaPolicyProtocolsDialog(final Activity context) {
        super(context);
        this.mContext = context;
        setContentView("ltsea_privacy_protocol_dialog", true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initViewAction(subView, screenOrientation);
            }
        });
        setListener(new Listener() {
            @Override
            public void onBack() {
                SeaPolicyProtocolsDialog.this.reportDisagreementPolicy(context);
            }

            @Override
            public void onClose() {
                SeaPolicyProtocolsDialog.this.reportDisagreementPolicy(context);
            }
        });

    }

    /**
     * Only stores the confirm callback and makes no display call, so showing the panel is up to
     * the caller.
     */
    public void showNormal(Callable callable){
        mCallback = callable;
    }

    /**
     * Lookups and wiring run inside one try, so a missing view id stops the wiring at that point
     * and the exception is only printed.
     */
    private void initViewAction(View contentView, final int screenOrientation) {
        final Activity activity = mContext;
        if (activity == null) {
            return;
        }
        try {
            TextView info_text = contentView.findViewById(ResUtil.getResId(activity, "id", "info_text"));
            info_text.setText(ResUtil.getLocalString("lt_privacy_common_read_protocol"));
            final TextView protocol_text = contentView.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
            LocalLanguageUtil.getInstance().getCurrentLanguage();
            protocol_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            protocol_text.setText(ResUtil.getLocalString("lt_privacy_common_user_protocol"));

            protocol_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 is requested for the user-protocol link and type 1 for the privacy
                    // link below; both open through openSDKActivity.
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,2);
                    openSDKActivity(activity, url);
                }
            });

            TextView privacy_text = contentView.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
            privacy_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacy_text.setText(ResUtil.getLocalString("lt_privacy_common_private"));
            privacy_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mContext,1);
                    openSDKActivity(activity, url);
                }
            });

            String btnRightId = "btn_right";
            String twoBtnId = "cl_two_btns";
            String oneBtnId = "cl_one_btns";
            View btnClTwo = contentView.findViewById(ResUtil.getResId(activity, "id", twoBtnId));
            View btnClOne = contentView.findViewById(ResUtil.getResId(activity, "id", oneBtnId));
            int id = ResUtil.getResId(activity, "id", btnRightId);
            // When the config drops the refuse button, the confirm button is taken from the
            // single-button container instead, so btn_right is whichever confirm button is
            // visible.
            if (SdkConfigManager.getInstanse().isNeedCloseRefuseBtn()) {
                id = ResUtil.getResId(activity, "id", "btn_right_confirm");
                //隐藏双按钮及其父布局
                btnClTwo.setVisibility(View.GONE);
                //显示单个确认按钮及其父布局
                btnClOne.setVisibility(View.VISIBLE);
            }
            final Button btn_right = contentView.findViewById(id);
            btn_right.setText(ResUtil.getLocalString("lt_other_common_ok"));
            // Runs after the scale animation ends: with the box ticked it passes true to
            // mCallback, otherwise it shows a short toast asking for agreement.
            initBtnAnimation(btn_right, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAgreement){
                        mCallback.call(true);
                    }else{
                       String message= ResUtil.getLocalString("lt_android_login_agreement_privacy");
                        Toast.makeText(activity,message,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // btn_left is wired even in single-button mode, where its container is hidden.
            Button btn_left = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
            btn_left.setText(ResUtil.getLocalString("lt_privacy_common_protocol_back"));
            initBtnAnimation(btn_left, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDisagreementPolicy(activity);
                }
            });
            // The callback writes back into isAgreement, so the confirm handler always reads the
            // latest checkbox state.
            setAgreement(mContext,contentView,new Callable<Boolean>(){
                @Override
                public void call(Boolean aBoolean) {
                    isAgreement=aBoolean;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap picks the new image and value from the current isAgreement and reports the opposite
     * value through agreeCall, which is what updates the field.
     */
    private void setAgreement(final Activity context, View rootView, final Callable<Boolean> agreeCall){
        try{
            final ImageView agreementBtn=rootView.findViewById(ResUtil.getResId(context,"id","iv_agreement_btn"));
            agreementBtn.setImageResource(ResUtil.getDrawableId(context,"ic_sea_agreement_unchoose_round"));
            agreementBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAgreement){
                        agreementBtn.setImageResource(ResUtil.getDrawableId(context,"ic_sea_agreement_unchoose_round"));
                        agreeCall.call(false);
                    }else{
                        agreementBtn.setImageResource(ResUtil.getDrawableId(context,"ic_sea_agreement_choose_round"));
                        agreeCall.call(true);
                    }
                }
            });

            // When the config says so, the checkbox is hidden and agreement counts as given, so
            // confirm passes straight through.
            if(SdkConfigManager.getInstanse().isNeedCheckPrivacy()){
                agreementBtn.setVisibility(View.GONE);
                agreeCall.call(true);
            }


        }catch (Exception e){
            // Unlike the other catch blocks here, a failure also shows a long toast.
            e.printStackTrace();
            Toast.makeText(context,ResUtil.getLocalString("lt_android_exception_happened_tips"),Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Opens the URL in an external viewer only when both the brand/SDK check and isOpenYuenanCheck
     * hold; otherwise SdkActivity is started with the url and the BaseObject class name in its
     * extras.
     */
    private void openSDKActivity(Activity activity,
                                 String url) {
        if (isXiaomiEleven() && SdkConfigManager.getInstanse().isOpenYuenanCheck()) {
            openUrlOut(activity, url);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("objectName", BaseObject.class.getName());
            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
    /**
     * True when the reported brand, trimmed and upper-cased, contains the brand token and SDK_INT
     * is above 29; any exception, such as a null brand, gives false.
     */
    private boolean isXiaomiEleven(){
        try {
            return PhoneUtil.getDeviceBrand().trim().toUpperCase().contains("XIAOMI")
                    && Build.VERSION.SDK_INT > 29;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed URI; if nothing can handle it, the exception is
     * printed and the tap does nothing.
     */
    private void openUrlOut(Activity activity, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds three listeners: a swipe release and a long press each play a scaleX squeeze, and a
     * click plays the same squeeze and runs clickListener only once it finishes.
     */
    private void initBtnAnimation(final Button button, final View.OnClickListener clickListener) {
        button.setOnTouchListener(new View.OnTouchListener() {
            private float startX;

            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            //记录初始位置坐标
                            startX = event.getX();
                            startY = event.getY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;

                        // A release counts as a swipe when it moved more than 5 px along its
                        // larger axis; for example, down at x=10 and up at x=30 gives offsetX 20
                        // and a squeeze, while a 3 px move plays nothing.
                        case MotionEvent.ACTION_UP:
                            //移动的距离
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                //左右
                                if (offsetX < -5) {
                                    //向左移动缩放
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f).start();
                                } else if (offsetX > 5) {
                                    //向右移动缩放

                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f).start();
                                }
                            } else {
                                //上下
                                if (offsetY < -5) {
                                    //向上移动
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f).start();
                                } else if (offsetY > 5) {
                                    //向下移动
                                    ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f).start();
                                }
                            }
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false leaves the touch unconsumed, so the normal click and long-click
                // handling still run.
                return false;
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f).start();
                // Returning false leaves the long press unconsumed, so releasing can still deliver
                // the click.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The wrapped listener is called from onAnimationEnd, after the 1.0 to 0.6 to 1.0
                // scaleX squeeze completes.
                ObjectAnimator animator = ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.6f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clickListener.onClick(v);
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


    /**
     * On the normal path the exit waits for the report callback; if building or sending the report
     * throws, the activity is finished and the process exits at once.
     */
    private void reportDisagreementPolicy(final Activity activity){
        try {
            // For the Yuenan zone config, false is stored under lt_sea_yuenan_is_first_page_show
            // before reporting.
            if (SdkConfigManager.getInstanse().isYuenanGzone()){
                SharedPreferencesUtil.put(activity,"lt_sea_yuenan_tags_file","lt_sea_yuenan_is_first_page_show", false);
            }
            Map<String,Object> paramsMap=new HashMap<>();
            // The payload carries a millisecond timestamp and the first privacy text, language
            // code and language version, serialized to JSON.
            paramsMap.put("time", DateUtil.getTimeFormat(new Date(),"yyyy-MM-dd HH:mm:ss.SSS"));
            paramsMap.put("protocolText",LocalLanguageUtil.getInstance().getFirstPrivacyInfo());
            paramsMap.put("languageCode",LocalLanguageUtil.getInstance().getFirstPrivacyLanguageCode());
            paramsMap.put("languageVer",LocalLanguageUtil.getInstance().getFirstPrivacyLanguageVersion());
            String params= ObjectUtil.toJson(paramsMap);

            ShushuLogHelper.getInstance().clickReport(activity, "首次弹窗不同意相关政策", params, new Callable() {
                @Override
                public void call(Object arg) {
                    activity.finish();
                    System.exit(0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            activity.finish();
            System.exit(0);
        }
    }
}
