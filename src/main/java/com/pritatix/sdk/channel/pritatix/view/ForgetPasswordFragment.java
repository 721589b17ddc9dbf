/*
 * Runs a two-step password recovery screen from one layout. The confirm page checks that the
 * username looks like an email and asks for a recovery mail. The success page runs a 60-second
 * countdown before a resend is allowed. onCreateView picks the page from the "page" argument. The
 * reply to the send request does one of three things: it opens a registration fragment, rebuilds
 * this fragment on the success page through stickPage, or shows an error toast. canResend gates
 * the resend link between countdowns.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends Fragment {

    /**
     * Before the @ it takes word characters, optional hyphens and optional dots. After it comes a
     * host whose last dot-separated segment has at least two word characters, so a host ending in
     * a one-character segment is rejected.
     */
    final String EMAIL_EXP = "^(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+$";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewHolder = inflater.inflate(
                ResUtil.getResId(getActivity(), "layout", "fragment_findpwd"), container, false);

        // With no arguments, or with any page value other than SuccessRetrieve, the confirm page
        // is shown. The success page is only reached with arguments present, which
        // initSuccessRetrievePage relies on when it reads them without a null check.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String page = arguments.getString("page");
            if ("SuccessRetrieve".equals(page)) {
                initSuccessRetrievePage(viewHolder);
            } else {
                initConfirmAccountPage(viewHolder);
            }
        } else {
            initConfirmAccountPage(viewHolder);
        }

        return viewHolder;
    }

    private void initConfirmAccountPage(View viewHolder) {
        getActivity().setTitle(ResUtil.getLocalString("lt_android_find_pwd_text"));

        CheckBox agreeCheckbox = viewHolder.findViewById(ResUtil.getResId(getActivity(), "id", "agree_checkbox"));

        final EditText usernameText = viewHolder.findViewById(ResUtil.getResId(getActivity(), "id", "username"));
        usernameText.setHint(ResUtil.getLocalString("lt_android_input_email_msg"));

        Button confirmAccountBtn = viewHolder.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_account_btn"));
        confirmAccountBtn.setText(ResUtil.getLocalString("lt_android_confirm_account_text"));

        final Callable callable = new Callable<Map>() {
            @Override
            public void call(final Map map) {
                // The reply can arrive after the fragment is detached; getActivity() would then
                // return null, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (map == null) {
                            showToast(getActivity(),
                                    ResUtil.getLocalString("lt_android_network_abnormal_msg"), Toast.LENGTH_LONG);
                            return;
                        }

                        // result "0" is tested before status and opens the registration flow for
                        // this username. status "1" moves to the success page. Any other status is
                        // looked up as a localized error code, with the network message as the
                        // fallback when the lookup is empty.
                        Object result = map.get("result");
                        if("0".equals(result)){
                            int placeholderId = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
                            Fragment fragment = new RegisterFragment();
                            Bundle args = new Bundle();
                            args.putString("page", "ConfirmRegister");
                            args.putString("username", usernameText.getText().toString());
                            fragment.setArguments(args);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Hiding instead of replacing keeps this fragment and its typed
                            // username alive, so Back returns to it.
                            transaction.hide(ForgetPasswordFragment.this);
                            transaction.add(placeholderId, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if ("1".equals(map.get("status"))) {
                            Bundle args = new Bundle();
                            args.putString("username", usernameText.getText().toString());
                            stickPage("SuccessRetrieve", args);
                        } else {
                            String status = String.valueOf(map.get("status"));
                            String errorMsg = ResUtil.getLocalErrorcodeString(status);
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = ResUtil.getLocalString("lt_android_network_abnormal_msg");
                            }
                            showToast(getActivity(), errorMsg, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        };

        confirmAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameText.getText().toString();
                // Empty input is caught before the pattern so it gets its own message.
                if (TextUtils.isEmpty(username)) {
                    showToast(getActivity(),
                            ResUtil.getLocalString("lt_android_null_username_msg"), Toast.LENGTH_LONG);
                    return;
                }

                Pattern pattern = Pattern.compile(EMAIL_EXP);
                Matcher matcher = pattern.matcher(username);
                if (!matcher.matches()) {
                    showToast(getActivity(),
                            ResUtil.getLocalString("lt_android_username_no_email_msg"), Toast.LENGTH_LONG);
                    return;
                }

                // The reply is handled by the callable above.
                PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, callable);
            }
        });
    }

    private boolean canResend = false;

    private void initSuccessRetrievePage(View viewHolder) {
        getActivity().setTitle(ResUtil.getLocalString("lt_android_find_pwd_text"));

        Bundle arguments = getArguments();
        final String username = arguments.getString("username");

        LinearLayout confirmPage = viewHolder.findViewById(ResUtil.getResId(getActivity(), "id", "confirm_page"));
        confirmPage.setVisibility(View.GONE);

        LinearLayout successPage = viewHolder.findViewById(ResUtil.getResId(getActivity(), "id", "success_page"));
        successPage.setVisibility(View.VISIBLE);

        final CountdownWidget countdownWidget = successPage.findViewById(ResUtil.getResId(getActivity(), "id", "countdown_widget"));
        final TextView resendText = successPage.findViewById(ResUtil.getResId(getActivity(), "id", "resend_text"));
        resendText.setText(ResUtil.getLocalString("lt_android_resend_text1"));

        TextView successText = successPage.findViewById(ResUtil.getResId(getActivity(), "id", "tv_success"));
        successText.setText(ResUtil.getLocalString("lt_android_success_text"));

        TextView tvFindPwdTips = successPage.findViewById(ResUtil.getResId(getActivity(), "id", "tv_find_pwd_tips"));
        tvFindPwdTips.setText(ResUtil.getLocalString("lt_android_find_pwd_msg"));

        final Callable countdownCallable = new Callable() {
            @Override
            public void call(Object o) {
                // CountdownWidget posts this callback to the UI thread, so the views can be
                // changed directly here.
                canResend = true;
                resendText.setTextColor(Color.parseColor("#478ce0"));
                resendText.setText(ResUtil.getLocalString("lt_android_resend_text"));
                resendText.setClickable(true);
            }
        };

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resend passes no callback, so its outcome is not reported. The link is
                // grayed and disabled again, and a new 60-second countdown starts.
                if (canResend) {
                    PritatixSdkUserLite.sendEmail(getActivity(), username, PritatixSdkUserLite.EMAIL_FINDPWD, null);

                    canResend = false;
                    resendText.setTextColor(Color.GRAY);
                    resendText.setText(ResUtil.getLocalString("lt_android_resend_text1"));
                    resendText.setClickable(false);
                    countdownWidget.startCountdown(getActivity(), 60, countdownCallable);
                }
            }
        });

        // The first countdown starts as soon as the page is built; the resend link stays gray and
        // inactive until the callback fires 60 seconds later.
        countdownWidget.startCountdown(getActivity(), 60, countdownCallable);
    }

    private void stickPage(String page, Bundle args) {
        int placeholderId = ResUtil.getResId(getActivity(), "id", "fragment_placeholder");
        // A fresh instance is built so onCreateView runs again and reads the new page argument.
        Fragment fragment = new ForgetPasswordFragment();
        args.putString("page", page);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the
        // replace, so the entry added below is the only one left.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(placeholderId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // The toast shows in the middle of the screen instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
