/*
 * A process-wide singleton that shows the SDK's localized tip dialogs. Each public show method
 * fetches its strings by key through ResUtil and passes them to one of two private showDialog
 * variants. These reuse or create an OverseaCommonDialog cached by message text, attach
 * LOnClickListener instances to the buttons, and push the dialog onto DialogStack. A caller's
 * left() or right() returns true to stop the default handling, which is back() for the right
 * button and cleanAll() for the left. The gp-pay and email variants also make part of the message
 * clickable and route taps on it to onClickContent.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.util.LruCache;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public class OverseaShowTipDialogManager {
    /**
     * Keyed by message text. Each cached dialog keeps a reference to the Activity it was built
     * with until the entry is evicted.
     */
    private LruCache<String, OverseaCommonDialog> mMemoryCache;

    /**
     * Holder idiom: INSTANCE is created on the first getInstanse call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class DialogManagerHolder {
        private static final OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();
    }

    public static OverseaShowTipDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    private OverseaShowTipDialogManager() {
        super();
        // sizeOf is not overridden, so 10 counts entries, and an eleventh distinct message evicts
        // the least recently used dialog.
        this.mMemoryCache = new LruCache<String, OverseaCommonDialog>(10);
    }


    /**
     * 新游客提示
     */
    public void showGuestCreate(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_guest_create_msg");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        // showDialog takes (left, right), so here the OK text lands on btn_left and is handled by
        // listener.left(), while the cancel text goes to btn_right and listener.right().
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 取消隐私政策确认
     */
    public void showCancelPrivacyPolicy(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_privacy_common_protocol_sure_cancel");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_privacy_common_protocol_back");
        // The same argument order applies to the other show methods that pass right before left:
        // the confirm text goes on btn_left, and a true from left() skips cleanAll.
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 未绑账号是否进行切换账号
     */
    public void showNoBindAccount(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_login_common_change_account");
        String message = ResUtil.getLocalString("lt_login_common_bind_guest_tips");
        String right = ResUtil.getLocalString("lt_android_continue_switch_text");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 切换账号提醒
     */
    public void showSwitchRemind(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_login_common_switch_account_continue");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 绑定账号提示
     */
    public void showBindRemind(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_bind_remind_msg");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 账号已绑定的提示
     */
    public void showAccountBinded(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String accountCenterTitle = ResUtil.getLocalString("lt_login_common_account_center_title");
        String unbindText = ResUtil.getLocalString("lt_login_common_unbind");
        String message = ResUtil.getLocalString("lt_login_common_has_bind_tips");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        // With titles T and U, only the exact placeholder "%@-%@" in the message becomes "T-U"; a
        // lone "%@" is left unchanged.
        String hasBind = accountCenterTitle + "-" + unbindText;
        if (!PreCheck.isAnyBlank(message)) {
            message = message.replace("%@-%@", hasBind);
        }
        // noRight true selects the single-button layout, whose left button carries the OK text.
        showDialog(activity, title, message, right, left, true, listener, null);
    }


    /**
     * 该游客没有绑账号，是否升级
     */
    public void showGuestUpgrade(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_guest_upgrade_msg");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 激活码未激活提示
     */
    public void showActivateGame(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_activate_game_msg");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 自动登录失败提示
     */
    public void showAutoLoginFail(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_auto_login_fail_msg");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_other_common_cancel");
        showDialog(activity, title, message, right, left, listener);
    }

    /**
     * 账号违规充值不能登录
     */
    public void showBanLoginForViolationRecharge(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_account_recharge_due_nologin");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_customer_common_contact");
        // Here the order is (left, right), so the contact text sits on btn_left and OK on
        // btn_right.
        showDialog(activity, title, message, left, right, listener);
    }

    /**
     * 账号非法不能充值
     */
    public void showBanRecharge(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_account_recharge_due");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_customer_common_contact");
        showDialog(activity, title, message, left, right, listener);
    }

    /**
     * 游客未绑定账号
     */
    public void showGuestGotoBind(Activity activity, final DClickListener listener, final CommonLongPanelDialog.Listener backListener) {
        String title = ResUtil.getLocalString("lt_android_guest_no_bind_title");
        String message = ResUtil.getLocalString("lt_android_guest_no_bind_content");
        String right = ResUtil.getLocalString("lt_android_next_time_text");
        String left = ResUtil.getLocalString("lt_android_guest_no_bind_left");
        // The only show method that passes a back listener to the dialog.
        showDialog(activity, title, message, right, left, listener, backListener);
    }

    /**
     * 非海外用户提示
     */
    public void showNonOverseasUsersDialog(Activity activity, final DClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
        String right = ResUtil.getLocalString("lt_other_common_ok");
        String left = ResUtil.getLocalString("lt_customer_common_contact");
        // Single-button layout, with the contact text on the left button.
        showDialog(activity, title, message, left, right, true, listener, null);
    }

    /**
     * gp支付无响应提示
     */
    public OverseaCommonDialog showGpPayNoResponseTipDialog(Activity activity, final DAddTextClickListener listener) {
        String title = ResUtil.getLocalString("lt_other_common_tips");
        String message = ResUtil.getLocalString("lt_android_pay_no_notify_content");
        String finishedText = ResUtil.getLocalString("lt_pay_common_finished");
        String retryText = ResUtil.getLocalString("lt_pay_common_retry");
        String helpText = ResUtil.getLocalString("lt_android_pay_no_notify_help");
        // Returns the dialog so the caller can hold it. helpText is the stretch of the message
        // that becomes tappable, and a tap on it calls listener.onClickContent().
        return showDialog(activity, title, message, finishedText, retryText, false, helpText, listener);
    }

    /**
     * 提示通过客服邮箱联系，邮箱地址可点击
     */
    public void showPleaseUserEmailTipDialog(Activity activity, final DAddTextClickListener listener) {
        String helperEmail = SdkConfigManager.getInstanse().getHelperEmail();
        String remindText = ResUtil.getLocalString("lt_android_remind_text");
        String message = ResUtil.getLocalString("lt_login_common_email_contact");
        if (!PreCheck.isAnyBlank(message)) {
            // String.replace substitutes every "%@", so each occurrence becomes the configured
            // helper email.
            message = message.replace("%@", helperEmail);
        }
        String right = ResUtil.getLocalString("lt_login_common_copy_email");
        String left = ResUtil.getLocalString("lt_other_common_ok");
        // The helper email is the click content, so the address inside the message becomes the
        // tappable span.
        showDialog(activity, remindText, message, right, left, false, helperEmail, listener);
    }

    /**
     * Both short overloads fix noRight to false, giving the two-button layout.
     */
    private void showDialog(Activity activity, String title, String msg, String left, String right, final DClickListener listener) {
        showDialog(activity, title, msg, left, right, false, listener, null);
    }

    private void showDialog(Activity activity, String title, String msg, String left, String right, final DClickListener listener, final CommonLongPanelDialog.Listener backListener) {
        showDialog(activity, title, msg, left, right, false, listener, backListener);
    }

    private void showDialog(Activity activity, String title, String msg, String left, String right, boolean noRight, final DClickListener listener, final CommonLongPanelDialog.Listener backListener) {
        // LruCache rejects null keys, so msg must not be null. A dialog cached for the same
        // message is reused for the same activity whatever the title or noRight. Its title and
        // layout stay as they were when it was first built. Another activity gets a new dialog
        // in its place, since a dialog shows only on the Activity it was built with.
        OverseaCommonDialog alertDialog = mMemoryCache.get(msg);
        if (alertDialog == null || alertDialog.getActivity() != activity) {
            alertDialog = new OverseaCommonDialog(activity, noRight);
            alertDialog.setTitle(title)
                    .setMessage(msg);
            mMemoryCache.put(msg, alertDialog);
        }
        // New listeners are attached on every show, so a reused dialog calls the current caller's
        // listener; OverseaCommonDialog reads them only when the tap animation ends.
        alertDialog.setLeftButton(left, new LOnClickListener(listener, alertDialog, false))
                .setRightButton(right, new LOnClickListener(listener, alertDialog, true));
        // Passed on every show, including the null supplied by the short overloads.
        alertDialog.setListener(backListener);
        DialogStack.getInstance().push(alertDialog, activity);
    }

    private OverseaCommonDialog showDialog(Activity activity, String title, String msg, String left, String right, boolean noRight, String clickContent,
                                           final DAddTextClickListener listener) {
        // Shares the cache and key scheme with the other showDialog, so the same message text
        // finds the same entry whichever variant built it.
        OverseaCommonDialog alertDialog = mMemoryCache.get(msg);
        if (alertDialog == null || alertDialog.getActivity() != activity) {
            // Always built in click-content mode; noRight only picks the layout.
            alertDialog = new OverseaCommonDialog(activity, noRight, true, clickContent);
            // The message is not set here because the chained setMessage below sets it, together
            // with its listener, on every show.
            alertDialog.setTitle(title);
            mMemoryCache.put(msg, alertDialog);
        }
        alertDialog.setLeftButton(left, new LOnClickListener(listener, alertDialog, false, false))
                .setRightButton(right, new LOnClickListener(listener, alertDialog, true, false))
                .setMessage(msg, new LOnClickListener(listener, alertDialog, false, true));
        DialogStack.getInstance().push(alertDialog, activity);
        return alertDialog;
    }


    /**
     * Which constructor built the instance decides the branch in onClick: a non-null textListener
     * takes the first path, otherwise the DClickListener path runs.
     */
    private class LOnClickListener implements View.OnClickListener {
        private OverseaCommonDialog alertDialog;
        private DAddTextClickListener textListener;
        private DClickListener listener;
        private boolean isRight = false;
        private boolean isContent = false;

        public LOnClickListener(DAddTextClickListener listener, OverseaCommonDialog alertDialog, boolean isRight, boolean isContent) {
            this.textListener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
            this.isContent = isContent;
        }

        public LOnClickListener(DClickListener listener, OverseaCommonDialog alertDialog, boolean isRight) {
            this.listener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
        }

        @Override
        public void onClick(View v) {
            // In this path a content tap only calls onClickContent and ignores its return value;
            // it never reaches back() or cleanAll().
            if (null != textListener) {
                if (isRight) {
                    // true means the caller has handled the tap, so the default back() is skipped.
                    if (textListener.right()) {
                        // 拦截右按钮事件
                        return;
                    }

                    if (null != alertDialog) {
                        alertDialog.back();
                    }
                } else if (isContent){
                    textListener.onClickContent();
                } else {
                    if (textListener.left()) {
                        // 拦截左按钮事件
                        return;
                    }

                    if (null != alertDialog) {
                        alertDialog.cleanAll();
                    }
                }
            } else {
                // With a null listener the default back() or cleanAll() always runs.
                if (isRight) {
                    if (null != listener) {
                        if (listener.right()) {
                            // 拦截右按钮事件
                            return;
                        }
                    }

                    if (null != alertDialog) {
                        alertDialog.back();
                    }
                } else {
                    if (null != listener) {
                        if (listener.left()) {
                            // 拦截左按钮事件
                            return;
                        }
                    }

                    if (null != alertDialog) {
                        alertDialog.cleanAll();
                    }
                }
            }
        }
    }

    /**
     * Return true from either method to suppress the dialog's default back() or cleanAll() for
     * that button.
     */
    public interface DClickListener {
        boolean left();

        boolean right();
    }

    public interface DAddTextClickListener extends DClickListener {
        /**
         * LOnClickListener ignores the returned value.
         */
        boolean onClickContent();
    }

}
