/*
 * A centred dialog panel built on CustomScaleDialog: a shared frame with back button, close button
 * and logo surrounds a content layout chosen by the caller. Callers set ratios, visibilities and
 * listeners first, then call setContentView, which creates the dialog and registers a create-view
 * callback. That callback finds the frame views, applies the stored visibilities, inflates and
 * adds the content, calls the sub-view listener and wires the buttons. Back and close each pop the
 * Activity's entry from DialogStack before notifying the Listener. show, dismiss, hide and display
 * do nothing until setContentView has created the dialog.
 */
package com.pritatix.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * @包名: com.pritatix.sdk.dialog
 * @类描述: 对话框基类，对dialog、dialogFrame进行封装(自定义布局)
 */
public class BaseCommonLongPanelDialog implements IDialog {
    /**
     * Null until setContentView. getScreenOrientation and setLogo dereference it without a check,
     * so they need setContentView to have run first.
     */
    private CustomScaleDialog mDialog;

    private Activity mContext;
    /**
     * Found in the create-view callback and null before that; setLogo returns early while iv_logo
     * is still null.
     */
    private ImageView iv_back, iv_close, iv_logo;
    /**
     * Parent of the inflated content; dismiss removes all of its children.
     */
    private LinearLayout contentViewGroup;
    private Listener mListener;

    private Callable<Object> mContentCallable;
    /**
     * These hold View visibility constants and are read only when the frame is built, so setters
     * take effect only if called before then.
     */
    private int closeVisible = View.GONE;//关闭按钮显隐
    private int backVisible = View.GONE;//返回按钮显隐
    private int logoVisible = View.VISIBLE;

    /**
     * Passed to CustomScaleDialog.setLayoutRatio inside setContentView, so any change through
     * setLayoutRatio must be made before that call.
     */
    private float mPortraitWidthRatio = 0.88f;//竖屏宽度占比
    private float mPortraitHeightRatio = 0.60f;
    private float mLandscapeWidthRatio = 0.82f;//横屏宽度占比
    private float mLandscapeHeightRatio = 0.66f;

    private boolean isCustomize = false;
    private View mContentView;


    public BaseCommonLongPanelDialog(Activity context) {
        this.mContext = context;
    }

    public BaseCommonLongPanelDialog() {
    }

    /**
     * Called with the inflated content view and the orientation after the content is added to the
     * frame and before the buttons are wired; the view may be null.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View contentView, int screenOrientation);
    }

    private IOnCreateSubViewListener mOnCreateSubViewListener;


    public int getScreenOrientation() {
        // Needs setContentView first. In this class, orientation 1 selects the "_portrait"
        // resources and any other value selects "_landscape".
        return mDialog.mScreenOrientation;
    }

    /**
     * The Activity the dialog was built with; it shows only on that Activity.
     */
    public Activity getActivity() {
        return mContext;
    }

    /**
     * 设置自定义dialogframe布局, 使用主内容布局文件
     */
    public void setContentView(final String contentViewName, final boolean isAutoAdaptLayout) {
        // Creates a fresh dialog on every call. The ratio fields are copied into it at this point.
        mDialog = CustomScaleDialog.newInstance(mContext, 0);
        mDialog.setLayoutRatio(mPortraitWidthRatio,mPortraitHeightRatio,mLandscapeWidthRatio, mLandscapeHeightRatio);
        // The shared frame layout; the caller's layout is placed inside its lt_view_dialog_content
        // group.
        mDialog.setContentView("ltsea_base_common_dialog", false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        // The back key is routed through this listener rather than plain cancellation.
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            @Override
            public void pressBackKey() {
                // When DialogStack reports this panel as shown for the Activity, the back key acts
                // like the back button (pop, then onBack). Otherwise it just dismisses without
                // touching the stack.
                if (DialogStack.getInstance().isShow(BaseCommonLongPanelDialog.this, mContext)) {
                    back();
                } else {
                    dismiss();
                }
            }
        });
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View dialogFrame, int screenOrientation) {

                // IDs are resolved by name through ResUtil. If the frame layout lacks one,
                // findViewById returns null and the setVisibility calls below throw.
                iv_back = dialogFrame.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_back"));
                iv_logo = dialogFrame.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_logo"));
                iv_close = dialogFrame.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));

                iv_back.setVisibility(backVisible);//设置back按钮显隐
                iv_close.setVisibility(closeVisible);//设置close按钮显隐
                iv_logo.setVisibility(logoVisible);//设置logo显隐

                contentViewGroup = dialogFrame.findViewById(ResUtil.getResId(mContext, "id", "lt_view_dialog_content"));
                // The content group gets its own background drawable only when the logo is GONE;
                // INVISIBLE leaves the layout unchanged.
                if(logoVisible == View.GONE) {
                    contentViewGroup.setBackgroundResource(ResUtil.getDrawableId(mContext, "ltsea_base_bg_white_four_corner"));
                }

                int contentId;
                // With auto-adapt the name is used as given. Otherwise a suffix is added by
                // orientation: "login" becomes "login_portrait" when orientation is 1 and
                // "login_landscape" otherwise.
                if (isAutoAdaptLayout) {
                    contentId = ResUtil.getResId(mContext, "layout", contentViewName);
                } else {
                    contentId = mDialog.mScreenOrientation == 1 ? ResUtil.getResId(mContext, "layout", contentViewName + "_portrait") : ResUtil.getResId(mContext, "layout", contentViewName + "_landscape");
                }
                // Inflated without a parent, so layout params are set here: MATCH_PARENT for both
                // sides, centred.
                View contentView = LayoutInflater.from(mContext).inflate(contentId, null);
                // Layout params are set before addView so the content fills the group. The
                // sub-view listener below runs even when nothing was added.
                if (null != contentView) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    contentView.setLayoutParams(params);
                    contentViewGroup.addView(contentView);
                }

                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(contentView, screenOrientation);
                }
                // Runs after every frame build, so listeners attach to the button instances just
                // found.
                initAction();
            }
        });
    }

    /**
     * 设置 LayoutParams 宽高比
     * @param portraitWidthRatio
     * @param portraitHeightRatio
     * @param landscapeWidthRatio
     * @param landscapeHeightRatio
     */
    protected void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        // Only the stored values change. A dialog already created by setContentView keeps the
        // ratios it was given.
        isCustomize = true;
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        this.mOnCreateSubViewListener = listener;
    }

    /**
     * @param visible 按钮显隐
     */
    public void setBackVisible(int visible) {
        backVisible = visible;
    }

    /**
     * @param visible 按钮显隐
     */
    public void setCloseVisible(int visible) {
        closeVisible = visible;
    }


    public void setLogoVisible(int visible) {
        logoVisible = visible;
    }


    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Does nothing until the frame has been built. The suffix rule matches setContentView: "logo"
     * in landscape resolves to the "logo_landscape" drawable.
     */
    public void setLogo(String resName, boolean isAutoAdaptLayout) {
        if (iv_logo == null) return;

        String logoName = resName;
        if (!isAutoAdaptLayout) {
            if (mDialog.mScreenOrientation == 1) {
                logoName = resName + "_portrait";
            } else {
                logoName = resName + "_landscape";
            }
        }
        iv_logo.setBackgroundResource(ResUtil.getDrawableId(mContext,logoName));
    }

    /**
     * 接口回调，内容 view
     *
     * @param contentListener
     */
    public void setContentListener(Callable<Object> contentListener) {
        mContentCallable = contentListener;
    }

    private void initAction() {

        // Press feedback only. ACTION_DOWN records the start point, and ACTION_UP compares
        // displacement on the dominant axis. A move of more than 5 px either way plays a scaleX
        // pulse of 1, 0.6, 1: down at (10,10) and up at (30,12) gives offsetX 20 and animates,
        // while (12,11) does not. Returning false lets the click and long-click listeners still
        // get the events.
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int minOffset = -5;
                    int maxOffset = 5;
                    ObjectAnimator oa = null;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {//x轴
                                if (offsetX < minOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                } else if (offsetX > maxOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                }
                            } else {//y轴
                                if (offsetY < minOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                } else if (offsetY > maxOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Returning false leaves the long press unconsumed, so releasing the finger still triggers
        // the click listener.
        iv_back.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                oa.start();
                return false;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop and onBack run in onAnimationEnd, so the panel changes only after the
                // shrink pulse finishes.
                ObjectAnimator oa = ObjectAnimator.ofFloat(iv_back, "scaleX", 1f, 0.6f, 1f);
                oa.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Same stack pop and notification as back(), but delayed until the
                        // animation ends.
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) {
                            mListener.onBack();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                oa.start();

            }
        });

        // Same swipe-feedback logic as the back button's touch listener, applied to the close
        // button.
        iv_close.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int minOffset = -5;
                    int maxOffset = 5;
                    ObjectAnimator oa = null;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {//x轴
                                if (offsetX < minOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                } else if (offsetX > maxOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                }
                            } else {//y轴
                                if (offsetY < minOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                } else if (offsetY > maxOffset) {
                                    oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                                    oa.start();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        iv_close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                oa.start();
                return false;
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(iv_close, "scaleX", 1f, 0.6f, 1f);
                oa.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Close pops one entry just as back does; the only difference is that
                        // onClose is called instead of onBack. cleanAll is what clears the whole
                        // stack.
                        DialogStack.getInstance().pop(mContext);
                        if (mListener != null) {
                            mListener.onClose();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                oa.start();
            }
        });

    }

    /**
     * 返回上一个dialog
     */
    public void back() {
        // Also reached from the back-key path, where it runs immediately with no animation.
        DialogStack.getInstance().pop(mContext);
        if (mListener != null) {
            mListener.onBack();
        }
    }

    public void cleanAll() {
        // Closes every panel and clears the whole stack.
        DialogStack.getInstance().clear();
    }

    /**
     * Both methods are called after the DialogStack pop, so the listener sees the stack already
     * updated.
     */
    public interface Listener {

        void onClose();

        void onBack();
    }

    @Override
    public void show() {
        if (mDialog != null) {
            // The dialog is shown on the Activity given at construction.
            mDialog.show(mContext);
        }
    }

    @Override
    public void dismiss() {

        // Closes the dialog and clears the content views but does not modify DialogStack.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }

    }


    public void hide() {
        // hide skips a dialog that is already hidden; display calls through with no such check.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }


}
