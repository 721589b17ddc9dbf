/*
 * Builds and swaps the dialogs of the account flow. The home page offers register, guest and login
 * entries. The login page checks the credentials, requests a permission, then submits them with
 * the password encrypted by DesUtil under key G_1. Each show method dismisses the current
 * CustomScaleDialog when isVisible is set, creates a new one and wires its views in the
 * view-created callback. The login page also has a dropdown of saved accounts, built on first use
 * in popupWindow and reused until the page is rebuilt.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogLite {
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Set by the show methods and cleared by dismiss(); while it is set, the next show method
     * dismisses mDialog before replacing it.
     */
    private boolean isVisible = false;
    /**
     * Saved-account dropdown for the current login page; it stays null until the push button is
     * first pressed.
     */
    private PopupWindow mPopupWindow;
    /**
     * The dialog shown most recently; each show method replaces it with a new instance.
     */
    private CustomScaleDialog mDialog;

    public LoginDialogLite(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * @return if null, pass the check!
     */
    private String checkLoginInfo(String username, String password) {
        // Username is checked first, so with both fields empty the username prompt is returned.
        if (StringUtil.isEmpty(username)) {
            return ResUtil.getLocalString("lt_android_input_username_msg");
        } else if (StringUtil.isEmpty(password)) {
            return ResUtil.getLocalString("lt_android_input_password_msg");
        }

        return null;
    }

    public void showLoginTip(final String msg) {
        Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 快速注册、账号注册、账号登录
     */
    public void showHomePage() {
        // The previous dialog is dismissed first so the new one replaces it rather than opening
        // over it.
        if (isVisible) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("home", false);
        // The dialog's views exist only once it creates them, so wiring waits for this callback,
        // which also passes the current orientation.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View viewHolder, int orientation) {
                initHomePageViewAction(viewHolder, orientation);
            }
        });

        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; the transaction is then lost if that state is restored.
        FragmentTransaction fm = mActivity.getFragmentManager().beginTransaction();
        fm.add(mDialog, "homeDialog");
        fm.commitAllowingStateLoss();
        isVisible = true;
    }

    private void initHomePageViewAction(View viewHolder, int orientation) {
        int registerId = ResUtil.getResId(mActivity, "id", "register");
        int loginId = ResUtil.getResId(mActivity, "id", "login");
        int leftId = ResUtil.getResId(mActivity, "id", "left");
        int closeId = ResUtil.getResId(mActivity, "id", "ltclose");

        RelativeLayout registerView = viewHolder.findViewById(registerId);
        RelativeLayout loginView = viewHolder.findViewById(loginId);
        ImageView leftView = viewHolder.findViewById(leftId);
        ImageView closeView = viewHolder.findViewById(closeId);

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PritatixSDK.getInstance().register(null);
            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLoginPage();
            }
        });

        RelativeLayout guestLogin = viewHolder.findViewById(ResUtil.getResId(mActivity, "id", "guest_login"));
        guestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the register entry, guest login also closes this dialog.
                PritatixSDK.getInstance().fastRegister(null);
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getIntent returns the activity's own intent, so the extras put on i reach
                // setResult. Those extras hold {"message":"cancel"} under RESULT, and the result
                // code is REQUEST_CODE_NO_BACK.
                Intent i = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject param = new JSONObject();
                try {
                    param.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT,
                        param.toString());
                i.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same cancel result and dismissal as the back arrow above.
                Intent i = mActivity.getIntent();
                Bundle bundle = new Bundle();
                JSONObject param = new JSONObject();
                try {
                    param.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT,
                        param.toString());
                i.putExtras(bundle);
                mActivity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, mActivity.getIntent());
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 输入帐号密码登录游戏
     */
    public void showLoginPage() {
        if (isVisible) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("login", false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View viewHolder, int orientation) {
                initLoginPageViewAction(viewHolder, orientation);
            }
        });

        FragmentTransaction fm = mActivity.getFragmentManager().beginTransaction();
        fm.add(mDialog, "loginDialog");
        fm.commitAllowingStateLoss();
        isVisible = true;
    }

    private void initLoginPageViewAction(View viewHolder, int orientation) {
        int usernameId = ResUtil.getResId(mActivity, "id", "username");
        int passwordId = ResUtil.getResId(mActivity, "id", "password");
        int loginSubmitId = ResUtil.getResId(mActivity, "id", "login_submit_text");
        int findPwdId = ResUtil.getResId(mActivity, "id", "find_pwd");
        int registersId = ResUtil.getResId(mActivity, "id", "registers");
        int pushId = ResUtil.getResId(mActivity, "id", "push");

        // Back and close buttons are looked up only in portrait. In other orientations these ids
        // stay 0 and the views stay null, and the same portrait check below keeps them from being
        // used.
        int leftId = 0;
        int closeId = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftId = ResUtil.getResId(mActivity, "id", "left");
            closeId = ResUtil.getResId(mActivity, "id", "ltclose");
        }

        final EditText username = viewHolder.findViewById(usernameId);
        final EditText password = viewHolder.findViewById(passwordId);
        // The default typeface plus a password transformation masks the text while drawing it in
        // the normal font.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());

        TextView loginSubmitView = viewHolder
                .findViewById(loginSubmitId);
        TextView findPwdView = viewHolder.findViewById(findPwdId);
        TextView registersView = viewHolder
                .findViewById(registersId);
        ImageView pushView = viewHolder.findViewById(pushId);

        ImageView leftView = null;
        ImageView closeView = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftView = viewHolder.findViewById(leftId);
            closeView = viewHolder.findViewById(closeId);
        }

        loginSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String usernameStr = username.getText().toString();
                final String passwordStr = password.getText().toString();

                // A non-null message means a field is empty; it is shown and no request is sent.
                String msg = checkLoginInfo(usernameStr, passwordStr);
                if (msg != null) {
                    showLoginTip(msg);
                } else {

                    // 请求权限
                    String permissionMsg = ResUtil
                            .getLocalString("lt_android_request_permission_msg");
                    // The login request is built and sent only inside onPermissionGranted.
                    PermissionUtil.requestPermission(mActivity,
                            4, permissionMsg,
                            new PermissionUtil.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    // Game and channel come from the SDK properties. The password
                                    // is encrypted with key G_1 before it goes into the bean, and
                                    // mHandler is handed to the login call.
                                    UserBean user = new UserBean();
                                    user.setGame(PropertiesUtil
                                            .getPropertiesValue(PropertiesUtil.GAME));
                                    user.setChannelNo(PropertiesUtil
                                            .getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                                    user.setUsername(usernameStr);
                                    user.setUserpwd(DesUtil.encrypt(
                                            passwordStr, BaseConstantUtil.G_1));
                                    PritatixSdkUserLite
                                            .doSdkLogin(mActivity, user, mHandler, false);
                                }
                            }, 2);
                }
            }
        });

        findPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 找回密码界面
                PritatixSDK.getInstance().findPwd(null);
            }
        });

        registersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PritatixSDK.getInstance().register(null);
            }
        });

        // The same portrait check as above guarantees leftView and closeView were looked up before
        // listeners are set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mDialog != null) {
                        mDialog.dismissAllowingStateLoss();
                    }
                }
            });
        }

        // 为切换按钮写逻辑
        mPopupWindow = null;
        // mPopupWindow was cleared just above so this page builds its own dropdown, bound to its
        // own username and password fields. The first press builds it, and later presses toggle it
        // between shown and dismissed.
        pushView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mPopupWindow.setFocusable(false);
                    } else {
                        // Anchored below the username field, shifted 10 pixels to the right.
                        mPopupWindow.showAsDropDown(username, 10, 0);
                    }
                } else {
                    popupWindow(username, password);
                }
            }
        });
    }

    /**
     * Clears isVisible, so the next show method skips its extra dismissal.
     */
    public void dismiss() {
        isVisible = false;
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 实现PopupWindow，显示删除菜单
     */
    public void popupWindow(final EditText username,
                            final EditText password) {
        // History is read once per popup; the same list feeds the adapter and the click lookup by
        // position.
        final List<String> list = PritatixUserManagerLite.getInstance()
                .getUserHistoryList(mActivity);

        // 先获取下我们所要使用的View id
        Resources resources = mActivity.getResources();
        // Layouts and ids are found by name in the host package at runtime; a name that does not
        // exist yields 0.
        int pop_layout = resources.getIdentifier("popupwindow", "layout", mActivity.getPackageName()); // popupwindow.xml
        int spinner_layout = resources.getIdentifier("user_list", "layout", mActivity.getPackageName()); // user_list.xml
        int user_name_id = resources.getIdentifier("user_name", "id", mActivity.getPackageName());
        int listview_id = resources.getIdentifier("listView1", "id", mActivity.getPackageName());

        // 加载popupwindow 的View
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View popupWindow = inflater.inflate(pop_layout, null);
        ListView listView = popupWindow.findViewById(listview_id);
        // 设置数据适配器
        DeleteableListAdapter adapter = new DeleteableListAdapter(mActivity, spinner_layout, user_name_id,
                list);
        // Deleting a row removes that account from the stored user history.
        adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
            @Override
            public void delete(String userName) {
                PritatixUserManagerLite.getInstance().deleteByUsername(mActivity, userName);
            }
        });
        adapter.setNeedConfirm(true);
        listView.setAdapter(adapter);
        // listview 条目的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Fills both fields from the chosen saved account, with the password read from the
                // user manager, then closes the dropdown.
                String selectedUsername = list.get(position);
                String selectedPassword = PritatixUserManagerLite.getInstance()
                        .getPassword(mActivity, selectedUsername);
                password.setText(selectedPassword);
                username.setText(selectedUsername);
                mPopupWindow.dismiss();
            }
        });
        // 创建PopupWindow
        mPopupWindow = new PopupWindow(popupWindow, username.getWidth(), 300);
        // Focusable so the popup takes focus and key events while it is shown.
        mPopupWindow.setFocusable(true);
        BitmapDrawable bd = new BitmapDrawable();
        // 设置PopupWindow的背景
        mPopupWindow.setBackgroundDrawable(bd);
        // Resize mode lets the popup adjust when the soft keyboard appears.
        mPopupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAsDropDown(username, 10, 0);
    }
}
