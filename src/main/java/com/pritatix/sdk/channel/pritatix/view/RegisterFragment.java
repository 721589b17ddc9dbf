/*
 * Runs a three-step email registration flow inside one fragment class. Each instance reads a
 * "page" argument and shows the account-entry page, the password-confirmation page or the success
 * page from the same inflated layout. The account page checks consent and an email-shaped
 * username, then switchPage hides this instance and stacks a new one that carries the username.
 * The confirm page checks and encrypts the password, builds a UserBean and calls
 * PritatixSdkUserLite.emailRegister. Its callback returns to the UI thread and, on status "1",
 * stickPage clears the back stack and shows the success page, where a 60-second countdown gates
 * resending through canResend.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment {
    /**
     * Set to true only by the countdown callback when a countdown ends, and back to false on each
     * resend, so taps on the resend text during a countdown do nothing.
     */
    private boolean canResend = false;
    final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";
    /**
     * Accepts only 6 to 32 word characters (letters, digits, underscore), so a 5-character
     * password, or one with a space or symbol, is rejected.
     */
    final String PWD_EXP = "^\\w{6,32}$";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        //加载Fragment布局
        View v = inflater.inflate(ResUtil.getResId(getActivity(), "layout", "fragment_register"), container, false);
        // The arguments choose which page this instance renders; with no arguments, or an unknown
        // page value, the flow starts at the account-entry page.
        Bundle args = getArguments();
        if (args != null) {
            // These page keys are the ones written into the bundle by switchPage and stickPage.
            if ("ConfirmRegister".equals(args.getString("page"))) {
                initConfirmRegisterPage(v);
            } else if ("SuccessRegister".equals(args.getString("page"))) {
                initSuccessRegisterPage(v);
            } else {
                initConfirmAccountPage(v);
            }
        } else {
            initConfirmAccountPage(v);
        }
        return v;
    }

    /**
     * First step, which collects the email username; unlike the other two pages it hides no
     * section, so the layout's default visibility applies.
     */
    private void initConfirmAccountPage(View v) {
        getActivity().setTitle(ResUtil.getLocalString("lt_login_common_register_account"));
        final CheckBox checkBox = v.findViewById(ResUtil.getResId(getActivity(), "id", "agree_checkbox"));
        checkBox.setText(ResUtil.getLocalString("lt_android_read_and_agree_text"));
        final EditText username = v.findViewById(ResUtil.getResId(getActivity(), "id", "username"));
        username.setHint(ResUtil.getLocalString("lt_android_input_email_msg"));
        final Button nextButton = v.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_account_btn"));
        nextButton.setText(ResUtil.getLocalString("lt_android_confirm_account_text"));
        TextView tv = v.findViewById(ResUtil.getResId(getActivity(), "id", "pritatix_provision"));
        tv.setText(ResUtil.getLocalString("lt_android_pritatix_provision_text"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a bundled HTML asset in SdkActivity, with BaseObject's class name passed
                // as the objectName extra.
                String url = ResUtil.getAssetFileUri(getActivity(), "html", "protocol.html", true);
                openSDKActivity(BaseObject.class.getName(), url);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order consent, empty, email format, and the first failure
                // shows its toast and stops, so an unchecked box is reported even when the email
                // is also blank.
                if (!checkBox.isChecked()) {
                    String msg = ResUtil.getLocalString("lt_android_read_and_agree_register_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_LONG);
                    return;
                }
                String username_value = username.getText().toString();
                if (TextUtils.isEmpty(username_value)) {
                    String msg = ResUtil.getLocalString("lt_android_null_username_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_LONG);
                    return;
                } else {
                    // Compiled on each tap; matches() requires the whole text to fit the pattern,
                    // not just part of it.
                    Pattern p = Pattern.compile(EMAIL_EXP);
                    if (!p.matcher(username_value).matches()) {
                        String msg = ResUtil.getLocalString("lt_android_username_no_email_msg");
                        showToast(getActivity(), msg, Toast.LENGTH_LONG);
                        return;
                    }
                }
                // The bundle carries only the username; switchPage adds the page key before
                // handing it to the new instance.
                Bundle bundle = new Bundle();
                bundle.putString("username", username.getText().toString());
                switchPage("ConfirmRegister", bundle);
            }
        });
    }

    /**
     * Second step: hides the register section, shows the confirm section of the same layout and
     * reads the username passed on by the first step.
     */
    private void initConfirmRegisterPage(View v) {
        String title = ResUtil.getLocalString("lt_android_confirm_register_text");
        getActivity().setTitle(title);
        // getArguments() is non-null here because this page is only chosen when arguments exist.
        final String username = getArguments().getString("username");
        LinearLayout register_page = v.findViewById(ResUtil.getResId(getActivity(), "id", "register_page"));
        register_page.setVisibility(LinearLayout.GONE);
        LinearLayout confirm_page = v.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_page"));
        confirm_page.setVisibility(LinearLayout.VISIBLE);
        final TextView pwdText = confirm_page.findViewById(ResUtil.getResId(getActivity(), "id", "register_password"));
        pwdText.setHint(ResUtil.getLocalString("lt_android_input_register_password_msg"));
        final TextView conPwdText = confirm_page.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_password"));
        conPwdText.setHint(ResUtil.getLocalString("lt_android_confirm_password_msg"));
        Button register_submit_btn = confirm_page.findViewById(ResUtil.getResId(getActivity(), "id", "register_submit_btn"));
        register_submit_btn.setText(ResUtil.getLocalString("lt_android_confirm_register_text"));
        // Receives the registration result map, possibly off the UI thread; it checks isAdded()
        // first and does nothing once the fragment is detached, so getActivity() is not used after
        // detachment.
        final Callable callback = new Callable<Map>() {
            @Override
            public void call(final Map map) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null map is reported as a network failure.
                            if (null == map) {
                                String msg = ResUtil.getLocalString("lt_android_network_abnormal_msg");
                                showToast(getActivity(), msg, Toast.LENGTH_LONG);
                                return;
                            }
                            Object status = map.get("status");
                            // Only the String "1" counts as success; a status of another type,
                            // such as the number 1, fails equals and falls through to the error
                            // branch.
                            if ("1".equals(status)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("username", username);
                                // Uses stickPage rather than switchPage, so the back stack is
                                // cleared and Back from the success page does not return to the
                                // password form.
                                stickPage("SuccessRegister", bundle);
                            } else {
                                // The status is turned into a string (a missing status becomes
                                // "null") and passed to getLocalErrorcodeString; an empty result
                                // falls back to the network-abnormal message.
                                String msg = ResUtil.getLocalErrorcodeString(String.valueOf(map.get("status")));
                                if (TextUtils.isEmpty(msg)) {
                                    msg = ResUtil.getLocalString("lt_android_network_abnormal_msg");
                                }
                                showToast(getActivity(), msg, Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            }
        };
        register_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwdText.getText().toString();
                String confirmPwd = conPwdText.getText().toString();
                // Validation order is empty password, format, empty confirmation, then mismatch;
                // for example "abc" fails the format check before the confirmation field is looked
                // at.
                if (TextUtils.isEmpty(password)) {
                    String msg = ResUtil.getLocalString("lt_android_input_register_password_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    return;
                } else if (!Pattern.compile(PWD_EXP).matcher(password).matches()) {
                    String msg = ResUtil.getLocalString("lt_android_password_format_error_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_LONG);
                    return;
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    String msg = ResUtil.getLocalString("lt_android_confirm_password_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    return;
                } else if (!password.equals(confirmPwd)) {
                    String msg = ResUtil.getLocalString("lt_android_password_not_same_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    return;
                }
                UserBean userBean = new UserBean();
                userBean.setUsername(username);
                // The password is encrypted with DesUtil under BaseConstantUtil.G_1 before it is
                // stored in the bean; an empty result counts as failure and nothing is sent.
                String pwd = DesUtil.encrypt(password, BaseConstantUtil.G_1);
                if (TextUtils.isEmpty(pwd)) {
                    String msg = ResUtil.getLocalString("lt_android_encrypt_fail_msg");
                    showToast(getActivity(), msg, Toast.LENGTH_SHORT);
                    return;
                }
                userBean.setUserpwd(pwd);
                // The cookie joins the username and the already-encrypted password with "|" and
                // encrypts that string again with the same constant, so it must be built after
                // setUserpwd.
                userBean.setCookie(CookieUtil.encryptMsg(username + "|" + userBean.getUserpwd(), BaseConstantUtil.G_1));
                userBean.setLang(PhoneUtil.getLanguage(getActivity()));
                // The result arrives later through callback, so this click handler returns without
                // waiting.
                PritatixSdkUserLite.emailRegister(userBean, callback);
            }
        });
    }

    /**
     * Final step: shows the success section and starts a 60-second countdown at once, and the
     * resend text stays inactive until it ends.
     */
    private void initSuccessRegisterPage(View v) {
        String title = ResUtil.getLocalString("lt_android_success_register_text");
        getActivity().setTitle(title);
        final String username = getArguments().getString("username");
        LinearLayout register_page = v.findViewById(ResUtil.getResId(getActivity(), "id", "register_page"));
        register_page.setVisibility(LinearLayout.GONE);
        LinearLayout success_page = v.findViewById(ResUtil.getResId(getActivity(), "id", "success_page"));
        success_page.setVisibility(LinearLayout.VISIBLE);
        TextView tv_success_tip_title = success_page.findViewById(ResUtil.getResId(getActivity(), "id", "tv_success_tip_title"));
        tv_success_tip_title.setText(ResUtil.getLocalString("lt_android_success_register_text"));
        TextView tv_activate_account_msg = success_page.findViewById(ResUtil.getResId(getActivity(), "id", "tv_activate_account_msg"));
        tv_activate_account_msg.setText(ResUtil.getLocalString("lt_android_activate_account_msg"));
        final CountdownWidget countdownWidget = success_page.findViewById(ResUtil.getResId(getActivity(), "id", "countdown_widget"));
        final TextView resend_text = success_page.findViewById(ResUtil.getResId(getActivity(), "id", "resend_text"));
        resend_text.setText(ResUtil.getLocalString("lt_android_resend_text1"));
        // Runs when a countdown ends: sets canResend and restyles the resend text as a clickable
        // link.
        final Callable countdownCallback = new Callable() {
            @Override
            public void call(Object o) {
                canResend = true;
                String text = ResUtil.getLocalString("lt_android_resend_text");
                resend_text.setTextColor(Color.parseColor("#478ce0"));
                resend_text.setText(text);
                resend_text.setClickable(true);
            }
        };
        resend_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the activation email with a null callback, then locks resending, greys the
                // text and restarts the 60-second countdown with the same callback, so each email
                // opens a new wait.
                if (canResend) {
                    PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_ACTIVATE, null);
                    canResend = false;
                    String text = ResUtil.getLocalString("lt_android_resend_text1");
                    resend_text.setTextColor(Color.GRAY);
                    resend_text.setText(text);
                    resend_text.setClickable(false);
                    countdownWidget.startCountdown(getActivity(), 60L, countdownCallback);
                }
            }
        });
        // The first countdown starts as soon as the page is built, so the user must wait before
        // the first resend too.
        countdownWidget.startCountdown(getActivity(), 60L, countdownCallback);
    }

    /**
     * Hides this instance instead of removing it and adds the new page in the same transaction;
     * addToBackStack lets Back undo both, bringing this page back with its entered text.
     */
    private void switchPage(String pageId, Bundle bundle) {
        int placeholderId = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
        Fragment content = new RegisterFragment();
        bundle.putString("page", pageId);
        content.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(RegisterFragment.this);
        transaction.add(placeholderId, content);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Pops every back-stack entry synchronously first, then replaces whatever is in the
     * placeholder with the new page, so earlier steps cannot be reached with Back; the new page is
     * itself pushed onto the back stack.
     */
    private void stickPage(String pageId, Bundle bundle) {
        int placeholderId = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
        Fragment content = new RegisterFragment();
        bundle.putString("page", pageId);
        content.setArguments(bundle);
        FragmentManager manager = getFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(placeholderId, content);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Places the toast at the center of the screen instead of its default position.
     */
    private void showToast(Context context, CharSequence mesg, int duration) {
        Toast toast = Toast.makeText(context, mesg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Packs the URL and object class name as extras and starts SdkActivity from this fragment's
     * activity.
     */
    protected void openSDKActivity(String objectName, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        Intent intent = new Intent();
        intent.setClass(getActivity(), SdkActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
