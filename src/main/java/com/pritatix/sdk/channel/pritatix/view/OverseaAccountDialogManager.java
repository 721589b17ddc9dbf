/*
 * Keeps one shared instance that caches a dialog for each account screen (bind, change, account
 * center, privacy agreement, birth-year choice) and rebuilds a cached dialog when a call passes a
 * different Activity from the one it was built with. The show methods build or reuse the dialog
 * and push it onto DialogStack together with the Activity. The get methods build or reuse it and
 * return it without pushing, leaving display to the caller. The two change-dialog entry points
 * also write a config flag, "1" from show and "0" from get, on every call. The fields are plain,
 * unsynchronized references shared by all callers of the instance.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;

/**
 * 海外账号相关弹窗管理类
 */
public class OverseaAccountDialogManager {
    /**
     * Each dialog is built with the Activity of the call and reused while calls come with that
     * Activity; a call with another Activity builds the dialog anew for it.
     */
    private AccountConnectDialog accountConnectDialogForBind;

    /**
     * A separate instance from the bind dialog, so preparing one never changes the other;
     * setShowBind is never called on this one here.
     */
    private AccountConnectDialog accountConnectDialogForChange;

    private AccountCenterDialog accountCenterDialog;

    private PrivacyProtocolDialog privacyProtocolDialog;

    private UserBirthYearChooseDialog userBirthYearChooseDialog ;


    /**
     * Holder idiom: INSTANCE is created when DialogManagerHolder is first initialized, on the
     * first getInstanse call, and JVM class initialization makes sure only one is built.
     */
    private static class  DialogManagerHolder {
        private final static OverseaAccountDialogManager INSTANCE = new OverseaAccountDialogManager();
    }

    public static OverseaAccountDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    /**
     * Private, so the holder's INSTANCE is the only instance.
     */
    private OverseaAccountDialogManager(){
    }


    public void showAccountConnectDialogForBind(Activity activity) {
        // The Activity check compares references, so a recreated Activity, which is a new object,
        // gets a fresh dialog bound to it.
        if (accountConnectDialogForBind == null || accountConnectDialogForBind.getActivity() != activity) {
            accountConnectDialogForBind = new AccountConnectDialog(activity);
        }
        // Runs on every show, even for a reused dialog; the get method only calls it when it
        // creates the dialog.
        accountConnectDialogForBind.setShowBind();
        // DialogStack receives the Activity along with the dialog on every show, whether the
        // dialog was reused or new.
        DialogStack.getInstance().push(accountConnectDialogForBind, activity);
    }

    /**
     * Same caching rule as the show method, but nothing is pushed; the caller decides how to
     * display the returned dialog.
     */
    public AccountConnectDialog getAccountConnectDialogForBind(Activity activity){
        if (accountConnectDialogForBind == null || accountConnectDialogForBind.getActivity() != activity) {
            accountConnectDialogForBind = new AccountConnectDialog(activity);
            accountConnectDialogForBind.setShowBind();
        }
        return accountConnectDialogForBind;
    }

    public void showAccountConnectDialogForChange(Activity activity){
        // Written before the reuse check, so the flag is "1" after every show call, even when the
        // cached dialog is reused.
        SdkConfigManager.getInstanse().setSwitchFromSolo("1");
        if (accountConnectDialogForChange == null || accountConnectDialogForChange.getActivity() != activity) {
            accountConnectDialogForChange = new AccountConnectDialog(activity);
        }
        DialogStack.getInstance().push(accountConnectDialogForChange,activity);
    }

    public AccountConnectDialog getAccountConnectDialogForChange(Activity activity){
        // The get path writes "0" instead, so the flag records which of these two methods ran
        // last.
        SdkConfigManager.getInstanse().setSwitchFromSolo("0");
        if (accountConnectDialogForChange == null || accountConnectDialogForChange.getActivity() != activity) {
            accountConnectDialogForChange = new AccountConnectDialog(activity);
        }
        return accountConnectDialogForChange;
    }



    public void showAccountCenterDialog(Activity activity) {
        if (accountCenterDialog == null || accountCenterDialog.getActivity() != activity) {
            accountCenterDialog = new AccountCenterDialog(activity);
        }
        DialogStack.getInstance().push(accountCenterDialog, activity);
    }

    /**
     * showManagePage runs only at creation, so the cached dialog stays in manage mode unless
     * showNormal is called on it.
     */
    public void showPrivacyProtocolDialog(Activity activity) {
        if (privacyProtocolDialog == null || privacyProtocolDialog.getActivity() != activity) {
            privacyProtocolDialog = new PrivacyProtocolDialog(activity);
            privacyProtocolDialog.showManagePage();
        }
        DialogStack.getInstance().push(privacyProtocolDialog, activity);
    }

    /**
     * Shares the field with showPrivacyProtocolDialog, so a caller that switches the returned
     * dialog to normal mode changes the one the show method will push later.
     */
    public PrivacyProtocolDialog getPrivacyProtocolDialog(Activity activity){
        if (privacyProtocolDialog == null || privacyProtocolDialog.getActivity() != activity) {
            privacyProtocolDialog = new PrivacyProtocolDialog(activity);
            privacyProtocolDialog.showManagePage();
        }
        return privacyProtocolDialog;
    }

    public void showUserBirthYearChooseDialog(final Activity activity) {
        // A new dialog is built only when none exists or the cached one belongs to another
        // Activity; otherwise the existing one is pushed again.
        if (userBirthYearChooseDialog == null || userBirthYearChooseDialog.getActivity() != activity) {
            userBirthYearChooseDialog = new UserBirthYearChooseDialog(activity, new Callable() {
                @Override
                public void call(Object obj) {

                }
            });
        }

        DialogStack.getInstance().push(userBirthYearChooseDialog, activity);
    }

}
