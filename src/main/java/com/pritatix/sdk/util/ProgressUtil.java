/*
 * Shows and hides modal progress dialogs over a caller's Activity through static methods that keep
 * one dialog per slot. The two four-argument show overloads use ppd, a platform ProgressDialog.
 * show(activity, str, ocl) and showTip use pd, and showPayTip uses pd_payTip. Each show method
 * returns without effect when the activity is null, finishing or destroyed, or when its slot
 * already has a dialog on screen, so repeated calls never stack dialogs in one slot. dismiss
 * closes the ppd and pd slots and dismissPayTip closes the pay-tip slot; both then reapply full
 * screen to the activity from the most recent show call.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.view.Gravity;

import com.pritatix.sdk.view.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressUtil {
    private static ProgressDialog ppd;
    private static CustomProgressDialog pd;
    private static CustomProgressDialog pd_payTip;
    private static CustomProgressDialog pd_wechatPay;

    /**
     * Set by every show method and read by both dismiss methods; being weak, it lets them reach
     * the last activity without keeping it alive after it finishes.
     */
    private static WeakReference<Activity> reference;

    public static void show(Activity activity, String title, String str, OnCancelListener ocl) {
        try{
            if (isDestroyed(activity)){  //activity已销毁时不展示
               return;
            }
            reference = new WeakReference<>(activity);
            activity = reference.get();
            if (activity != null){
                // A dialog already on screen in this slot is left as is, including its title,
                // message and listener; only a missing or hidden dialog is replaced by a new one.
                if (ppd == null || !ppd.isShowing()) {
                    ppd = new ProgressDialog(activity);
                    ppd.setOwnerActivity(activity);
                    ppd.setTitle(title);
                    ppd.setMessage(str);
                    ppd.setCancelable(true);
                    ppd.setOnCancelListener(ocl);
                    ppd.show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static void show(Activity activity, int gravity, String str, OnCancelListener ocl) {
        try{
            if (isDestroyed(activity)){  //activity已销毁时不展示
                return;
            }
            reference = new WeakReference<>(activity);
            activity = reference.get();
            if (activity != null){
                if (ppd == null || !ppd.isShowing()) {
                    // The style is looked up by name at run time, so the host app's resources must
                    // define a style named CustomDialog.
                    int styleId =  ResUtil.getResId(activity,"style","CustomDialog");
                    ppd = new ProgressDialog(activity,styleId);
                    ppd.setOwnerActivity(activity);
                    ppd.setMessage(str);
                    ppd.setCancelable(true);
                    // Positions the dialog window; TOP and BOTTOM below are the values meant for
                    // this argument.
                    ppd.getWindow().setGravity(gravity);
                    ppd.setOnCancelListener(ocl);
                    ppd.show();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static int TOP = Gravity.TOP;
    public static int BOTTOM = Gravity.BOTTOM;

    public static void show(Activity activity, String str, OnCancelListener ocl) {
        try{
            if (isDestroyed(activity)){  //activity已销毁时不展示
                return;
            }
            reference = new WeakReference<>(activity);
            activity = reference.get();
            if (activity != null){
                // Shares the pd slot with showTip, so whichever of the two is on screen blocks the
                // other until dismiss clears it.
                if (pd == null || !pd.isShowing()) {
                    pd = new CustomProgressDialog(activity);
                    pd.setOwnerActivity(activity);
                    pd.setMessage(str);
                    pd.setCancelable(true);
                    pd.setOnCancelListener(ocl);
                    pd.show();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void showTip(Activity activity, String str) {
        try{
            if (isDestroyed(activity)){  //activity已销毁时不展示
                return;
            }
            reference = new WeakReference<>(activity);
            activity = reference.get();
            if (activity != null){
                if (pd == null || !pd.isShowing()) {
                    pd = new CustomProgressDialog(activity);
                    pd.setOwnerActivity(activity);
                    pd.setMessage(str);
                    // Unlike show, the tip cannot be closed by back or by a touch outside; only
                    // dismiss removes it.
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public static void dismiss() {
        try{
            if (ppd != null){
                // When the owner activity is already gone the dialog is not dismissed, but the
                // slot is still cleared so the next show builds a fresh dialog.
                if (ppd.isShowing() && !isDestroyed(ppd.getOwnerActivity())){
                    ppd.dismiss();
                }
                ppd = null;
            }
            if (pd != null){
                if (pd.isShowing() && !isDestroyed(pd.getOwnerActivity())){
                    pd.dismiss();
                }
                pd = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Kept in its own try so a failure while closing dialogs still lets full screen be
        // restored.
        try{

            // 关闭后恢复全屏模式
            if (reference!=null){
                PhoneUtil.setFullScreen(reference.get());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showPayTip(Activity activity, String str) {
        try{
            if (isDestroyed(activity)){  //activity已销毁时不展示
                return;
            }
            reference = new WeakReference<>(activity);
            activity = reference.get();

            if (activity != null){
                // Has its own slot, so a pay tip can be on screen beside the other dialogs, and
                // dismiss leaves it untouched.
                if (pd_payTip == null || !pd_payTip.isShowing()) {
                    pd_payTip = new CustomProgressDialog(activity);
                    pd_payTip.setOwnerActivity(activity);
                    pd_payTip.setMessage(str);
                    pd_payTip.setCancelable(false);
                    pd_payTip.setCanceledOnTouchOutside(false);
                    pd_payTip.show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Closes only the pay-tip slot, then restores full screen the same way dismiss does.
     */
    public static void dismissPayTip() {
        try{
            if (pd_payTip != null){
                if (pd_payTip.isShowing() && !isDestroyed(pd_payTip.getOwnerActivity())){
                    pd_payTip.dismiss();
                }
                pd_payTip = null;
            }
            try {
                if (reference!=null){
                    PhoneUtil.setFullScreen(reference.get());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Null or finishing activities count as destroyed; below API 17 only that check applies, so a
     * destroyed but not finishing activity there yields false.
     */
    public static boolean isDestroyed(Activity activity){
        if (activity == null || activity.isFinishing()){
            return true;
        }

        // isDestroyed 仅在 API 17 及以上可用
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed();
        }
        return false;
    }


}
