/*
 * Builds a themed dialog whose layout is inflated by name in onCreate, wrapped in a
 * SupportGrayFrameLayout and padded away from a screen notch. Builder collects settings into
 * SystemBaseDialogParams, and build copies them onto a new dialog through private setters, so
 * nothing is inflated until onCreate runs. Orientation comes from the screenOrientation property
 * (0 landscape, 1 portrait) and decides both the layout suffix and which side gets notch padding.
 * The notch size is measured once and cached in shared preferences for later dialogs. The caller's
 * IOnCreateViewListener receives the inflated view to wire its controls.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.notchlib.INotchScreen;
import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

public class SystemBaseDialog extends Dialog {

    /**
     * Cast to Activity for the notch query and in dismiss, so it has to be an Activity.
     */
    private Context mCtx;
    private String mContentViewName;

    /**
     * When true the layout name is used as given; when false a _landscape or _portrait suffix is
     * appended.
     */
    private boolean isAutoAdaptLayout = false;

    private int mScreenOrientation;
    private IOnCreateViewListener mOnCreateViewListener;

    private static class SystemBaseDialogParams {
        public Context mCtx;
        public String mContentViewName;
        public int mScreenOrientation;
        public boolean mOutsideCancel;
        public IOnCreateViewListener mOnCreateViewListener;
        public boolean isAutoAdaptLayout = false;

        public boolean needPaddingTop = false;

        public SystemBaseDialogParams(Context context) {
            this.mCtx = context;
        }
    }

    public static class Builder {
        private final SystemBaseDialogParams params;

        public Builder(Context ctx) {
            params = new SystemBaseDialogParams(ctx);
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
            params.mOnCreateViewListener = onCreateViewListener;
            return this;
        }

        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            params.needPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setContentView(String contentViewName, boolean isAutoAdaptLayout) {
            params.mContentViewName = contentViewName;
            params.isAutoAdaptLayout = isAutoAdaptLayout;
            return this;
        }

        public Builder setCanceled(final boolean canceled) {
            params.mOutsideCancel = canceled;
            return this;
        }

        /**
         * Each call makes a new dialog from the same params, so one Builder can produce several
         * identical dialogs.
         */
        public SystemBaseDialog build() {
            SystemBaseDialog dialog = new SystemBaseDialog(params.mCtx);
            dialog.setContentView(params.mContentViewName, params.isAutoAdaptLayout);
            dialog.setOnCreateViewListener(params.mOnCreateViewListener);
            dialog.setCanceled(params.mOutsideCancel);
            return dialog;
        }
    }

    private SystemBaseDialog(Context ctx) {
        // The theme is looked up by the name lt_common_dialog_style.
        super(ctx, ResUtil.getResId(ctx, "style", ResId.id.lt_common_dialog_style));
        init(ctx);
    }

    private SystemBaseDialog(Context ctx, int themeResId) {
        super(ctx, themeResId);
        init(ctx);
    }

    private SystemBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
        this.mOnCreateViewListener = onCreateViewListener;
    }

    private void init(Context ctx) {
        this.mCtx = ctx;

        String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");

        // A blank or missing property gives 0; any other value except "0" (case-insensitive), such
        // as "1" or "portrait", gives 1.
        if (PreCheck.isAnyBlank(orientation)) {
            mScreenOrientation = 0;
        } else {
            if (orientation.equalsIgnoreCase("0")) {
                mScreenOrientation = 0;
            } else {
                mScreenOrientation = 1;
            }

        }

    }

    private void setContentView(String viewName, boolean isAutoAdaptLayout) {
        this.isAutoAdaptLayout = isAutoAdaptLayout;
        mContentViewName = viewName;
    }

    /**
     * A back press with repeat count 0 is consumed when canceled is false, so back can't close the
     * dialog; other keys pass through.
     */
    private void setCanceled(final boolean canceled) {
        setCanceledOnTouchOutside(canceled);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return !canceled;
                }
                return false;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();

        NotchScreenManager manager = NotchScreenManager.getInstance();
        manager.setDisplayInNotch(window);

        // For example, name "abc" with auto-adapt off and orientation 0 inflates abc_landscape,
        // and with orientation 1 it inflates abc_portrait.
        int id = 0;
        if (isAutoAdaptLayout) {
            id = ResUtil.getResId(mCtx, "layout", mContentViewName);
        } else {
            id = mScreenOrientation == 0 ? ResUtil.getResId(mCtx, "layout", mContentViewName + "_landscape")
                    : ResUtil.getResId(mCtx, "layout", mContentViewName + "_portrait");
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SupportGrayFrameLayout frameLayout = new SupportGrayFrameLayout(mCtx);

        frameLayout.setLayoutParams(layoutParams);
        View contentView = View.inflate(mCtx, id, null);

        // Cached path: a stored value of 80 px gives padding 90 on the left in landscape or 90 on
        // top in portrait, with 16 on the other sides; a stored 0 leaves the inflated padding.
        boolean hasGetNotchInfo = (boolean) SharedPreferencesUtil.get(mCtx, "has_get_notch_screen_info", false);

        if (hasGetNotchInfo) {
            int rectValue = (int) SharedPreferencesUtil.get(mCtx, "notch_screen_rect", 0);

            if (rectValue > 0) {
                // 0 横屏,1 竖屏
                if (mScreenOrientation == 0) {
                    int marginLeft = 10;
                    marginLeft = rectValue + marginLeft;
                    contentView.setPadding(marginLeft, 16, 16, 16);
                } else {
                    int marginTop = 10;
                    marginTop = rectValue + marginTop;
                    contentView.setPadding(16, marginTop, 16, 16);
                }
            }

        } else {
            BaseUtil.logDebugMsg("com.pritatix.sdk", "隐私协议页面获取全面屏尺寸");
            // The measurement reports back through a callback, and the padding is set on
            // contentView only when that callback runs.
            manager.getNotchInfo((Activity) mCtx, window, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (notchScreenInfo.hasNotch) {
                        for (Rect rect : notchScreenInfo.notchRects) {

                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "notch screen Rect =  " + rect.toShortString());

                            if (mScreenOrientation == 0) {
                                // In landscape only rects whose right edge is under 200 px are
                                // used; a non-positive edge is replaced by 35 dp, so, for example,
                                // right 60 stores 60 and pads the left by 70.
                                if (rect.right < 200) {
                                    if (rect.right <= 0) {
                                        rect.right = ApkUtil.dp2px(mCtx, 35);
                                    }
                                    SharedPreferencesUtil.put(mCtx, "notch_screen_rect", rect.right);
                                    int paddingRight = 10;
                                    paddingRight = rect.right + paddingRight;
                                    contentView.setPadding(paddingRight, 16, 16, 16);
                                }

                            } else {
                                // In portrait every reported rect is used, each overwriting the
                                // stored value and the padding, so the last rect wins.
                                if (rect.bottom <= 0) {
                                    rect.bottom = ApkUtil.dp2px(mCtx, 35);
                                }
                                SharedPreferencesUtil.put(mCtx, "notch_screen_rect", rect.bottom);
                                int paddingBottom = 10;
                                paddingBottom = rect.bottom + paddingBottom;
                                contentView.setPadding(16, paddingBottom, 16, 16);
                            }
                        }
                    }
                }
            });

            // The flag is set right after the request is started, without waiting for the
            // callback, so later dialogs take the cached branch even when no notch value was
            // stored.
            SharedPreferencesUtil.put(mCtx, "has_get_notch_screen_info", true);
        }
        if (contentView != null) {
            frameLayout.addView(contentView);
        }

        // The listener receives the view before setContentView, while it is already attached to
        // the frame layout.
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(contentView, mScreenOrientation);
        }

        setContentView(frameLayout);
    }

    @Override
    public void dismiss() {
        // After closing, full-screen mode is reapplied on the owning activity; a failed cast or
        // call is printed and ignored.
        super.dismiss();
        try {
            PhoneUtil.setFullScreen((Activity) mCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IOnCreateViewListener {
        void setViewAction(View view, int screenOrientation);
    }

}
