/*
 * Shows a welcome banner as a dialog pinned to the top of the screen that slides down, slides back
 * up and then dismisses itself. The constructor sets the window flags, the notch offset and the
 * size from the screen metrics. show(nickname) inflates the content and fills in the localized
 * greeting, and onStart applies the size and attaches the animation whose end closes the dialog.
 * adjustTextSize fits the text to the bar on its next draw.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class WelcomeBar extends Dialog {
    private TextView mTextView;
    private View mWelcomeView;
    private Activity mActivity;

    private int mHeight;
    private int mWidth;
    private int mFontSize;
    private int mScreenOrientation;

    public WelcomeBar(Activity activity, int styleResourceId) {
        super(activity, styleResourceId);
        mActivity = activity;

        this.setCanceledOnTouchOutside(false);

        Window window = this.getWindow();

        window.setBackgroundDrawable(new ColorDrawable());
        // Not focusable, so key input stays with the activity beneath the banner.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);
        // The property must parse as an integer. A value of 2 means follow the activity's current
        // orientation; any other value is compared to ORIENTATION_PORTRAIT directly.
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        if (mScreenOrientation == 2) {
            mScreenOrientation = this.mActivity.getResources().getConfiguration().orientation;
        }

        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (PhoneUtil.needFitNotchInScreen(mActivity)) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;
                // On notched portrait screens the banner is pushed down by the status bar height.
                lp.y = PhoneUtil.getStatusBarHeight(mActivity);
                window.setAttributes(lp);
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is 11% of screen height in landscape and 6% in portrait, with full width in both.
        // For example, 1080x2340 portrait gives 140 px and 2340x1080 landscape gives 118 px.
        if (dm.widthPixels > dm.heightPixels) {
            mHeight = (int) (dm.heightPixels * 0.11);
            mWidth = dm.widthPixels;
        } else {
            mHeight = (int) (dm.heightPixels * 0.06);
            mWidth = dm.widthPixels;
        }
        applyCompat();
    }

    public void show(String nickname) {
        int layoutId = ResUtil.getResId(mActivity, "layout", "welcomebar");
        mWelcomeView = View.inflate(mActivity, layoutId,null);
        int id = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = mWelcomeView.findViewById(id);
        // For example, a 25-letter name A..Y becomes ABCDEFGH****RSTUVWXY.
        if(nickname != null && nickname.length() > 20) {
            //展示长度最大为20（8+8+4） 中间部分用****替代
            nickname = nickname.replaceAll("(.{8}).*(.{8})","$1****$2");
        }
        // The %@ placeholder in the localized template is replaced by the name, or by nothing when
        // the name is null.
        String content = ResUtil.getLocalString("lt_login_common_welcome_title").replace("%@", nickname == null ? "" : nickname);
        mTextView.setText(content);
        setContentView(mWelcomeView);

        // The content is replaced on every call; show() is called only if the dialog isn't already
        // up.
        if (!this.isShowing()) {
            this.show();
        }
    }

    /* 根据内容大小调整文本框的文字大小 */
    private void adjustTextSize() {

        mTextView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Only needs to run once
                        mTextView.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        // Starts at 60% of the view height, then scales down proportionally if the
                        // panel would be wider than the window. For example, a view height of 50
                        // gives 30 px. With panel 600, view 400, text 500 and mWidth 500,
                        // 600-400+500 = 700 exceeds 500, so the size becomes 30*(500+400-600)/500
                        // = 18.
                        float newSize = (int) (mTextView.getHeight() * 0.6f);
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

                        int textViewWidth = mTextView.getWidth();

                        String text = mTextView.getText().toString();
                        float textPropertyWidth = mTextView.getPaint().measureText(text);

                        int contentPanelId = ResUtil.getResId(mActivity, "id", "content_panel");

                        View contentPanelView = mWelcomeView.findViewById(contentPanelId);

                        if (contentPanelView.getWidth() - textViewWidth + textPropertyWidth > mWidth) {
                            // Shrink the text so it fits into the window width
                            newSize = (int) (newSize * (mWidth + textViewWidth - contentPanelView.getWidth())
                                    / textPropertyWidth);
                            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    newSize);
                        }
                        return true;
                    }
                });
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout is set before the animation is built because getAnimation reads the window
        // height for its start offset.
        this.getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    private Animation getAnimation() {
        // Starts offset upward by the window height (mHeight once setLayout has applied) and slides
        // down to rest.
        int distance = -getWindow().getAttributes().height;

        TranslateAnimation animation = new TranslateAnimation(0f, 0f, distance,
                0f);
        // One reverse repeat slides the banner back up, so the whole run lasts 4 seconds before
        // onAnimationEnd closes the dialog.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(3f));

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }
        });

        return animation;
    }

    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
