/*
 * Drives account activation: shows a non-cancelable activation dialog, sends the entered key with
 * the user's session to the server, and on success stores login data for automatic login and
 * starts an SDK login. setUserBean must supply the current user before the close button is used,
 * because that handler writes to it directly; doSdkActivate creates an empty user only if none was
 * set. The request runs on an AsyncTask whose result handler updates the user, notifies the SDK
 * and, for official channels, reports the outcome as an analytics event.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivateDialog {

    private IPritaTixCallback mCallback;
    private Activity mActivity;
    private CustomScaleDialog mDialog;

    private UserBean mUserBean;
    private String mChannelNo;
    private String sid;

    private static final String AUTO_LOGIN_USER = "defaultUser";
    private static final String CONFIG_FILE_NAME = "pritatix";

    public void setUserBean(UserBean userBean){
        this.mUserBean = userBean;
    }

    public ActivateDialog(Activity activity, IPritaTixCallback callback){
        this.mActivity = activity;
        this.mCallback = callback;
        // Read once here; it later decides whether the outcome event is reported.
        this.mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        // Registers a default activate endpoint path only when none is configured, so a configured
        // value takes precedence.
        if (SdkConfigManager.getInstanse().getUrlApi("activate") == null){
            SdkConfigManager.getInstanse().setUrlApi("activate","/terrace/game_service/activateGame.do");
        }

    }

    public void showActivatePage(){
        // Closes the dialog from any earlier call so only one activation dialog is attached.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog  = CustomScaleDialog.newInstance(mActivity,1);
        mDialog.setLayoutRatio(-1,-1,-1,-1);
        mDialog.setContentView(ResId.layout.lt_activate_dialog,false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View v, int orientation) {
                // Runs each time the dialog builds its view, so the click handlers are bound again
                // for each new layout.
                initActivatePageViewAction(v,orientation);
            }
        });

        mDialog.setCancelable(false);
        FragmentManager mFragmentManager = mActivity.getFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The transaction is committed with state loss allowed, so it does not throw after the
        // activity has saved its state.
        transaction.add(mDialog, "activateDialog");
        transaction.commitAllowingStateLoss();
    }
    public void initActivatePageViewAction(final View contentView,int orientation){
        // View ids are looked up by name in the host app, so the layout must define these ids.
        int activateEditId = ResUtil.getResId(mActivity, "id", ResId.id.lt_activate_edit);
        int activateBtnId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_submit);
        int activateCancelId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_close);

        final EditText activate = (EditText)contentView.findViewById(activateEditId);
        setEditTextInputSpace(activate);
        TextView activateBtn = (TextView)contentView.findViewById(activateBtnId);
        ImageView cancel = (ImageView)contentView.findViewById(activateCancelId);
        activateBtn.setOnClickListener(new ClickProxy(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = activate.getText().toString();
                // An empty key shows a prompt and sends no request.
                if (StringUtil.isEmpty(key)){
                    Toast.makeText(mActivity,ResUtil.getString(mActivity,ResId.string.lt_input_activate_msg),Toast.LENGTH_SHORT).show();
                    return;
                }
                doSdkActivate(key);
            }
        }));

        cancel.setOnClickListener(new ClickProxy(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
                // Closing without activating sets status "2" on the stored user and passes its
                // serialized form to loginNotify; mUserBean must be non-null here.
                mUserBean.setStatus("2");
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());
            }
        }));
    }

    public  void dismiss(){
        if (mDialog != null){
            mDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Static, so it refers only to the most recently started request from any instance.
     */
    private static MyAsyncTask myAsyncTask;

    /**
     * 激活请求
     * @param key
     */
    public void doSdkActivate(String key) {
        if (mUserBean == null){
            mUserBean = new UserBean();
        }
        sid = mUserBean.getSid();
        // Falls back to the user id when the user has no session id.
        if (StringUtil.isEmpty(sid)){
            sid = mUserBean.getUserId();
        }
        // The cookie comes from the session id and BaseConstantUtil.G_1 and goes into a new bean,
        // so mUserBean stays unchanged until the server answers.
        String _cookie = CookieUtil.encryptMobileCookie(sid,BaseConstantUtil.G_1);
        UserBean userBean = new UserBean();
        userBean.setCookie(_cookie);
        userBean.setKey(key);
        userBean.setUsername(mUserBean.getUsername());
        userBean.setSid(sid);
        userBean.setGame(mUserBean.getGame());
        userBean.setChannelNo(mUserBean.getChannelNo());

        // Joins the kernel base URL with the activate path registered in the constructor.
        String url = SdkConfigManager.getInstanse().getKernelUrl()
                + SdkConfigManager.getInstanse().getUrlApi("activate");
        userBean.setUrl(url);
        myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(userBean);
    }

    /**
     * 登陆成功,缓存本地用于自动登陆
     *
     * @param context
     * @param user
     */
    private void saveLoginUser(Activity context, UserBean user) {
        // Stays null if building or encrypting the JSON throws; then nothing is saved, so a
        // failure never writes an empty entry.
        String value = null;
        try {
            JSONObject json = new JSONObject();
            json.put("username", user.getUsername());
            json.put("userpwd", user.getUserpwd());
            json.put("timestamp", user.getTimestamp());
            json.put("token", user.getToken());
            json.put("sid", user.getSid());
            value = DesUtil.encrypt(json.toString());
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(value)) {
            // Stored in the pritatix preferences under the key defaultUser, as one encrypted JSON
            // string holding username, userpwd, timestamp, token and sid.
            PreferencesUtil.savePreferences(context, CONFIG_FILE_NAME,AUTO_LOGIN_USER , value);
        }
    }

    private void setEditTextInputSpace(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space or one newline is dropped; returning
                // null keeps the input, so pasted text with spaces among other characters still
                // passes.
                if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * As a non-static inner class it reads this dialog's activity, user and channel when the
     * result arrives.
     */
    private class MyAsyncTask extends AsyncTask<UserBean, Integer, HttpReturnBean>{

        @Override
        protected HttpReturnBean doInBackground(UserBean... params) {
            // Runs off the main thread and posts the bean's toString() as the body; onPostExecute
            // treats a null result as a network error.
            return HttpUtils.httpPostJson(HttpReturnBean.class,
                    params[0].getUrl(), params[0].toString());
        }

        @Override
        protected void onPostExecute(HttpReturnBean rbean) {
            // A null response only shows a toast, and no analytics event is sent for it.
            if (rbean == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity,ResId.string.lt_network_abnormal_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String ,Object> map = new HashMap<String, Object>() ;
            if (BaseConstantUtil.HTTP_RESULT_SUC.equals(rbean.getStatus())) {
                //缓存本地用于自动登陆
                mUserBean.setTimestamp(String.valueOf(new Date().getTime()));
                mUserBean.setToken(rbean.getCookie());
                saveLoginUser(mActivity, mUserBean);
                Toast.makeText(mActivity, "激活成功", Toast.LENGTH_SHORT).show();
                //sdk登录通知
                PritatixSDK.getInstance().login(mCallback);
                dismiss();
                map.put("if_sucess", true);
            } else {
                Toast.makeText(mActivity, rbean.getMessage(), Toast.LENGTH_SHORT).show();
                map.put("if_sucess", false);
                map.put("false_reason", rbean.getMessage()) ;

            }
            // The event map holds the success flag, plus the server message on failure.
            if (BaseUtil.isOfficial(mChannelNo)) {
                PlugManager.getInstance().eventReport("ShushuLog", "token_activate", new Gson().toJson(map));
            }

        }
    }
}
