/*
 * Shows a panel where the user picks a birth year and confirms it, passing the year to the confirm
 * callable. The year starts as the current year. Tapping the year text opens a popup holding a
 * DatePicker with its month and day spinners hidden; the popup is built on the first tap and
 * toggled after that. The picker reports changes through onDateChanged, which updates mYear and
 * the label, and closing the popup writes mYear to the label again. mYear is the state shared by
 * the picker, the label and the confirm button.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Calendar;

/**
 * 出生年份选择框
 *
 */
public class UserBirthYearChooseDialog extends CommonLongPanelDialog implements DatePicker.OnDateChangedListener {
    private int mYear = 0;
    private final Activity mActivity;
    private PopupWindow mPopupWindow;
    private TextView mTvBirthYear;
    private Callable<Object> mConfirmListener;
    private PopupWindow.OnDismissListener mPopDismissListener;
    public UserBirthYearChooseDialog(Activity context, Callable<Object> confirmListener) {
        super(context);
        this.mActivity = context;
        // mActivity is assigned before this check; a null activity leaves the dialog without
        // content, sub-view listener or confirm callable.
        if (context == null) {
            return;
        }
        if (isPortrait()) {
            setContentView("ltsea_user_birth_year_choose_dialog", true);
        } else {
            setContentView("ltsea_user_birth_year_choose_dialog_landscape", true);
        }
        setCloseVisible(View.GONE);
        setBackVisible(View.GONE);

        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initView(subView, screenOrientation);
            }
        });
        mConfirmListener = confirmListener;
    }

    private void initView(View subView, int screenOrientation) {
        try {
            mPopDismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    notifyTextChange();
                }
            };
            TextView title = subView.findViewById(ResUtil.getResId(mActivity, "id", "title_text"));
            title.setText(ResUtil.getLocalString("lt_login_common_select_birth_year"));
            // Resetting mYear whenever the views are built means confirming without opening the
            // picker returns the current year.
            mYear = Calendar.getInstance().get(Calendar.YEAR);
            mTvBirthYear = subView.findViewById(ResUtil.getResId(mActivity, "id", "tv_birth_year"));
            mTvBirthYear.setText(mYear + "");
            Button btnConfirm = subView.findViewById(ResUtil.getResId(mActivity, "id", "btn_confirm"));
            btnConfirm.setText(ResUtil.getLocalString("lt_other_common_ok"));
            mTvBirthYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap creates and shows the popup; later taps hide or show the same
                    // instance, so the picker keeps its last chosen year.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.setFocusable(false);
                            mPopupWindow.dismiss();
                        } else {
                            mPopupWindow.showAsDropDown(view);
                        }
                    } else {
                        initPopWindow(view);
                    }
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mConfirmListener != null) {
                        mConfirmListener.call(mYear);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPopWindow(View textView) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            View popwindowView = LayoutInflater.from(this.mActivity).inflate(ResUtil.getResId(mActivity, "layout", "ltsea_choose_birth_year_popwindow"), null);

            // Portrait uses 80% of screen width and 30% of height; landscape scales further to
            // about 50% and 34%. For example, a 1920x1080 landscape screen gives roughly 967x370
            // px.
            int width = (int)((float)screenWidth * 0.8F);
            int height = (int)((float)screenHeight * 0.3F);
            if (!isPortrait()) {
                width = (int)((float)screenWidth * 0.8F * 0.63F);
                height = (int)((float)screenHeight * 0.7F * 0.49F);
            }

            DatePicker datePicker = popwindowView.findViewById(ResUtil.getResId(mActivity, "id", "dp_year_choose_date_picker"));
            Resources systemResource = Resources.getSystem();
            if (null != systemResource) {
                // The month and day spinners are found by their platform ids in the android
                // package. They are hidden only if both are found; otherwise the full date picker
                // shows.
                NumberPicker monthNumberPicker = datePicker.findViewById(systemResource.getIdentifier("month", "id", "android"));
                NumberPicker dayNumberPicker = datePicker.findViewById(systemResource.getIdentifier("day", "id", "android"));
                if (null != monthNumberPicker && null != dayNumberPicker) {
                    monthNumberPicker.setVisibility(View.GONE);
                    dayNumberPicker.setVisibility(View.GONE);
                }
            }

            Calendar currentDate = Calendar.getInstance();
            datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), this);
            // Capping at the current time keeps future years out of the picker.
            datePicker.setMaxDate(System.currentTimeMillis());
            this.mPopupWindow = new PopupWindow(popwindowView, width, height);
            this.mPopupWindow.setFocusable(true);
            // A background drawable is set so the focusable popup can be dismissed by touches
            // outside it.
            this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.mPopupWindow.showAsDropDown(textView);
            // The dismiss listener is attached after the first show, and the same instance handles
            // every later dismissal.
            this.mPopupWindow.setOnDismissListener(this.mPopDismissListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        // mYear is read when the posted runnable runs, so the label shows the latest value.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvBirthYear.setText(mYear + "");
            }
        });
    }

    private void notifyTextChange() {
        mTvBirthYear.setText(mYear + "");
    }

    private boolean isPortrait() {
        // Only the property value "0" selects landscape; any other value counts as portrait.
        return !"0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"));
    }
}
