/*
 * DialogFragment that inflates a layout by resource name and sizes its window from per-orientation
 * ratios. Callers configure it through the setters and then call show, which adds it under a tag
 * equal to the layout name. onCreateView resolves the orientation and inflates the layout, and
 * onStart sizes the window. hide and display toggle the fragment, and onHiddenChanged mirrors that
 * on the dialog.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatix.sdk.util.ResUtil;

/**
 * Shows a layout by name. Without auto-adapt the name gets "_portrait" (mScreenOrientation 1)
 * or "_landscape" (0). A ratio above 0 sizes the window as a share of the screen; else it wraps.
 */
public class CustomScaleDialog extends DialogFragment {
    /**
     * 1 means portrait and 0 landscape. It is set from the activity in newInstance and again in
     * onCreateView, and it selects both the layout suffix and the ratio pair.
     */
    public int mScreenOrientation = 1;
    private String mContentViewName;
    private boolean isAutoAdaptLayout;
    private boolean mCanceledOnTouchOutside;
    /**
     * Holds portrait width, portrait height, landscape width and landscape height in that order;
     * all zero by default, which makes the window wrap its content.
     */
    private float[] mRatio = new float[4];
    private KeyListener mKeyListener;
    private IOnCreateViewListener mOnCreateViewListener;

    public interface KeyListener {
        void pressBackKey();
    }

    public interface IOnCreateViewListener {
        void setViewAction(View view, int orientation);
    }

    public CustomScaleDialog() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    public static CustomScaleDialog newInstance(Activity activity, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.mScreenOrientation = orientationOf(activity);
        return dialog;
    }

    private static int orientationOf(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
        mContentViewName = contentViewName;
        this.isAutoAdaptLayout = isAutoAdaptLayout;
    }

    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        mRatio = new float[]{portraitWidth, portraitHeight, landscapeWidth, landscapeHeight};
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    public void show(Activity activity) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, though the transaction can then be lost if that state is restored.
        activity.getFragmentManager().beginTransaction().add(this, mContentViewName).commitAllowingStateLoss();
    }

    public void hide() {
        // getFragmentManager is null while the fragment is not attached, so the call does nothing
        // then.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public void display() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Returning false leaves other keys to the dialog, and Back as well when no listener
            // is set, so the dialog's default Back handling applies.
            if (keyCode != KeyEvent.KEYCODE_BACK || mKeyListener == null) {
                return false;
            }
            // Both the down and the up event are consumed, but the listener runs only on
            // ACTION_UP, so one press calls pressBackKey once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mKeyListener.pressBackKey();
            }
            return true;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreenOrientation = orientationOf(getActivity());
        // For example, the name "login" in landscape without auto-adapt inflates
        // "login_landscape"; with auto-adapt it inflates "login" unchanged.
        String name = isAutoAdaptLayout ? mContentViewName
                : mContentViewName + (mScreenOrientation == 1 ? "_portrait" : "_landscape");
        View view = inflater.inflate(ResUtil.getLayoutId(getActivity(), name), container, false);
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // super.onStart shows the dialog, so a fragment that was hidden beforehand hides it again
        // here.
        if (isHidden()) {
            dialog.hide();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Index 0 picks the portrait pair and 2 the landscape pair; for example, in landscape on a
        // 1920x1080 screen with ratios 0.6 and 0.8, the window is 1152x864.
        int i = mScreenOrientation == 1 ? 0 : 2;
        dialog.getWindow().setLayout(size(dm.widthPixels, mRatio[i]), size(dm.heightPixels, mRatio[i + 1]));
    }

    private static int size(int screen, float ratio) {
        // A ratio of 0 or less gives WRAP_CONTENT; the cast truncates, so 1000 * 0.333 gives 333.
        return ratio > 0 ? (int) (screen * ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (hidden) {
                dialog.hide();
            } else {
                dialog.show();
            }
        }
    }
}
