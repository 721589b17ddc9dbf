/*
 * Keeps the Pritatix channel's login state in a single instance: the current user in memory, an
 * encrypted auto-login record in preferences, and a guest name and password encrypted into two
 * files. saveNewUser fills the in-memory bean and its check string, which isUserLogin later
 * recomputes and compares, and getAutoLoginUser reads the stored record back. saveGuestUser writes
 * the guest credentials to both files. loadGuestUser reads them, falls back from one file to the
 * other, and rewrites whichever copy is missing or unreadable. Saved-account history and passwords
 * come from the default database helper, with the guest name filtered out of the history lists.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PritatixUserManagerLite {

    /**
     * Preferences file holding the encrypted AUTO_USER record that saveNewUser writes and
     * userLogout removes.
     */
    private static final String CONFIG_FILE_NAME = "pritatix";

    /**
     * Guest file inside the app's FilesDir; it is one of the two copies of the guest credentials.
     */
    private static final String GUEST_STORE_FILE = "pritatix.data";
    /**
     * Template for the second guest copy: the word game is replaced by the game id, so the game id
     * "abc" gives "data-abc.txt".
     */
    private static final String PRITATIX_FILE_NAME = "data-game.txt";
    private String mGuestStoreFile;

    /**
     * Current user; it is null before the first saveNewUser and after userLogout, and
     * updateBindStatus needs it to be set.
     */
    private UserBean mUserBean;

    /**
     * Guest credentials cached in memory; loadGuestUser reads the files only while either of them
     * is empty.
     */
    private String mGuestName;
    private String mGuestPwd;

    /**
     * Key for the guest files, built from G_1, the device model and the serial, so the stored
     * guest data is tied to those device values.
     */
    private String mDeviceKey;


    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates the single instance lazily and thread-safely.
     */
    private static class PritatixUserManagerLiteHolder {
        private static final PritatixUserManagerLite INSTANCE = new PritatixUserManagerLite();
    }

    /**
     * Runs on the first getInstance call, so the game id and the FilesDir environment must already
     * be available; it loads any stored guest account into the cache without an Activity.
     */
    private PritatixUserManagerLite() {
        //data-(游戏标识).txt
        mGuestStoreFile = PRITATIX_FILE_NAME.replace("game", SdkConfigManager.getInstanse().getGame());
        //G_1 + phonemodel + serialno
        mDeviceKey = BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno();
        loadGuestUser(null);
    }

    public static PritatixUserManagerLite getInstance() {
        return PritatixUserManagerLiteHolder.INSTANCE;
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isUserLogin() {
        // A bean counts as logged in only when its stored check string equals one recomputed from
        // its username and sid. saveNewUser sets that string, so a bean built any other way fails
        // here.
        if (null != mUserBean && !TextUtils.isEmpty(mUserBean.getUsername()) && !TextUtils.isEmpty(mUserBean.getSid())
                && !TextUtils.isEmpty(mUserBean.getCheckStr())) {

            String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1);
            if (mUserBean.getCheckStr().equals(checkStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前用户是否为临时用户
     */
    public boolean isGuestUser(String username) {
        // username must not be null; when no guest account exists, the cached name is null and the
        // result is false.
        String guestUserName = getGuestUserName();
        if (username.equals(guestUserName)) {
            return true;
        }
        return false;
    }

    /**
     * 更新当前用户的持久化存储（SharedPreferences）
     */
    public void updateUserAccount(final Activity activity, UserBean u) {
        // Same as saveNewUser; the activity is used only for the preferences write.
        saveNewUser(activity, u);
    }

    /**
     * 持久化上一次登录的当前用户，用于自动登录
     */
    public void saveNewUser(Activity activity, UserBean u) {
        // The existing bean is reused, so references already returned by getLoginUser see the new
        // values.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }

        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setTimestamp(u.getTimestamp());
        mUserBean.setToken(u.getToken());
        mUserBean.setUsername(u.getUsername());
        mUserBean.setSid(u.getSid());
        mUserBean.setIsFast(u.getIsFast());
        mUserBean.setStatus(u.getStatus());
        mUserBean.setMessage(u.getMessage());
        mUserBean.setBind(u.getBind());
        mUserBean.setPrivacyEndDate(u.getPrivacyEndDate());
        mUserBean.setNickName(u.getNickName());
        mUserBean.setChannelType(u.getChannelType());
        mUserBean.setThirdImageUrl(u.getThirdImageUrl());
        mUserBean.setCmtBirth(u.getCmtBirth());
        mUserBean.setAbTest(u.getAbTest());

        // The check string binds the username and sid under G_1; isUserLogin recomputes it to
        // validate the bean.
        String checkStr = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1);
        mUserBean.setCheckStr(checkStr);

        String value = null;
        try {
            // Only a subset goes into the stored record: status, message, bind, isFast and game
            // stay in memory, so a bean loaded for auto-login lacks them.
            JSONObject json = new JSONObject();
            json.put("username", u.getUsername());
            json.put("timestamp", u.getTimestamp());
            json.put("token", u.getToken());
            json.put("sid", u.getSid());
            String privacyEndDate = u.getPrivacyEndDate();
            // A null date becomes an empty string, so the key is always written.
            if (privacyEndDate == null) {
                privacyEndDate = "";
            }
            json.put("privacyEndDate", privacyEndDate);
            json.put("nickName", u.getNickName());
            json.put("channelType", u.getChannelType());
            // A blank image URL is stored as "" so the key is always written; getAutoLoginUser
            // reads it with getString, which throws when the key is absent.
            String imageUrl = PreCheck.isAnyBlank(u.getThirdImageUrl()) ? "" : u.getThirdImageUrl();
            json.put("thirdImageUrl", imageUrl);
            json.put("cmtBirth", u.getCmtBirth());
            json.put("abTest", u.getAbTest());

            // The record is encrypted with G_1. Any exception leaves value null and the preference
            // unchanged, although the in-memory bean has already been updated.
            value = DesUtil.encrypt(json.toString(), BaseConstantUtil.G_1);
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(value)) {
            String key = "AUTO_USER";
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, key, value);
        }
    }

    /**
     * 正常登录后，持久化当前用户信息到数据库
     */
    public void savePritatixUser(Activity activity, UserBean u) {
        // 新登陆用户，持久化用户信息到数据库
        DbUtil.defaultDB().newUserLogin(activity, u);
    }

    /**
     * 获得持久化上一次登录的当前用户，用于自动登录
     */
    public UserBean getAutoLoginUser(Activity activity) {
        String key = "AUTO_USER";
        String value = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, key);

        if (!TextUtils.isEmpty(value)) {
            try {
                value = DesUtil.decrypt(value, BaseConstantUtil.G_1);
                JSONObject json = new JSONObject(value);
                UserBean bean = new UserBean();
                bean.setUsername(json.optString("username"));
                // saveNewUser never writes userpwd, so optString gives "" for records it made.
                bean.setUserpwd(json.optString("userpwd"));
                bean.setTimestamp(json.optString("timestamp"));
                bean.setToken(json.optString("token"));
                bean.setSid(json.optString("sid"));
                bean.setPrivacyEndDate(json.optString("privacyEndDate"));
                bean.setNickName(json.optString("nickName"));
                bean.setChannelType(json.optInt("channelType"));
                // Unlike the other fields this uses getString, so a record without thirdImageUrl
                // throws, and the catch makes the whole method return null.
                bean.setThirdImageUrl(json.getString("thirdImageUrl"));
                bean.setCmtBirth(json.optString("cmtBirth"));
                bean.setAbTest(json.optString("abTest"));
                return bean;
            } catch (Exception e) {
            }
        }
        // Also reached when the preference is missing or when decryption or JSON parsing fails.
        return null;
    }

    /**
     * 获得当前用户
     */
    public UserBean getLoginUser() {
        return mUserBean;
    }

    /**
     * 退出登录
     */
    public void userLogout(Activity activity) {
        // 清除SharedPreferences持久化的当前用户
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME,
                "AUTO_USER");
        // Only the auto-login record and the in-memory user are cleared; the guest credentials and
        // database entries remain.
        mUserBean = null;
    }

    // =====================================游客账号===================================
    // 持久化存储游客账号
    public void saveGuestUser(final Activity activity, UserBean u) {
        // Cached before the space check, so the guest account stays usable in this process even
        // when the save below is skipped.
        mGuestName = u.getUsername();
        mGuestPwd = u.getUserpwd();

        // 保存空间不足提示
        if (getSDFreeSize() < 0.1) { // 单位MB
            // getSDFreeSize returns whole MB truncated by integer division, so the check holds
            // only at 0, for example with 900 KB free. A toast is then posted on the UI thread and
            // nothing is written.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            ResUtil.getLocalString("lt_android_no_space_msg"),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        try {
            // ~android/files/pritatix.data, 账号文件命名规则，data-(游戏标识).txt
            JSONObject json = new JSONObject();
            json.put("username", u.getUsername());
            json.put("userpwd", u.getUserpwd());

            String value = json.toString();
            // The same encrypted string is written to both copies, so loadGuestUser can restore
            // either one from the other.
            value = DesUtil.encrypt(value, mDeviceKey);

            FileUtil.saveData(value, PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
            FileUtil.savePritatixData(value, mGuestStoreFile);

        } catch (Exception e) {
            // Failures are only logged; the cached name and password stay set.
            Log.e(ConstantUtil.TAG, e.toString());
        }
    }

    // 加载游客账号
    public UserBean loadGuestUser(Activity activity) {

        // States: 0 means not yet checked, 1 readable, 2 missing or undecryptable and due to be
        // rewritten.
        int filesDataState = 0;
        int gameDataState = 0;
        // 已加密的游客数据，用于回写文件
        String value = null;
        String path = PritatixSDK.getEnv("FilesDir");
        try {
            // The files are read only when the cache lacks a name or a password; otherwise both
            // files are just verified further down.
            if (TextUtils.isEmpty(mGuestName) || TextUtils.isEmpty(mGuestPwd)) {
                // 0. 首先读取 pritatix.data
                value = FileUtil.loadData(path, GUEST_STORE_FILE);
                String plain = value;
                if (!TextUtils.isEmpty(value)) {
                    plain = DesUtil.decrypt(value, mDeviceKey);
                }
                // 1. 如果leiting.data读取失败，重新读取 data-(游戏标识).txt
                if (TextUtils.isEmpty(plain)) {
                    // pritatix.data is missing or does not decrypt, so it is deleted and marked
                    // for rewrite, and the game file is tried instead.
                    filesDataState = 2;
                    FileUtil.deleteFile(path, GUEST_STORE_FILE);

                    value = FileUtil.loadPritatixData(mGuestStoreFile);
                    plain = value;
                    if (!TextUtils.isEmpty(value)) {
                        gameDataState = 1;
                        plain = DesUtil.decrypt(value, mDeviceKey);
                        // 2. 如果data-(游戏标识).txt解密失败，删除该文件
                        if (TextUtils.isEmpty(plain)) {
                            // An undecryptable game file is deleted and value is cleared, so the
                            // rewrite step encrypts the credentials afresh instead of copying bad
                            // data.
                            gameDataState = 2;
                            FileUtil.deletePritatixFile(mGuestStoreFile);
                            value = null;
                        }
                    }
                } else {
                    // The game file's state stays 0 here, so that file is checked once the
                    // credentials are known.
                    filesDataState = 1;
                }

                // 3.最终获得游客信息
                if (!TextUtils.isEmpty(plain)) {
                    // A JSON parse error goes to the catch and returns null.
                    JSONObject json = new JSONObject(plain);
                    mGuestName = json.optString("username");
                    mGuestPwd = json.optString("userpwd");
                }
            }

            // Example: an unreadable pritatix.data and a good game file give states 2 and 1, and
            // value holds the game file's ciphertext, which is written back to pritatix.data
            // below.
            if (!TextUtils.isEmpty(mGuestName) && !TextUtils.isEmpty(mGuestPwd)) {
                UserBean guestUser;
                // With an Activity, the bean also carries device fields for registration; the
                // constructor and getGuestUserName pass null. Every bean returned here has isFast
                // set to "1".
                if (activity != null) {
                    guestUser = createRegisterInfo(activity);
                } else {
                    guestUser = new UserBean();

                }
                guestUser.setUsername(mGuestName);
                guestUser.setUserpwd(mGuestPwd);
                guestUser.setIsFast("1");
                // A file not read above, because the cache was already filled, is verified now so
                // that a missing copy gets restored.
                if (filesDataState == 0) {
                    String data = FileUtil.loadData(path, GUEST_STORE_FILE);
                    if (!TextUtils.isEmpty(data)) {
                        data = DesUtil.decrypt(data, mDeviceKey);
                    }
                    if (!TextUtils.isEmpty(data)) {
                        filesDataState = 1;
                    } else {
                        filesDataState = 2;
                    }
                }
                if (gameDataState == 0) {
                    String data = FileUtil.loadPritatixData(mGuestStoreFile);
                    if (!TextUtils.isEmpty(data)) {
                        data = DesUtil.decrypt(data, mDeviceKey);
                    }

                    if (!TextUtils.isEmpty(data)) {
                        gameDataState = 1;
                    } else {
                        gameDataState = 2;
                    }
                }
                // 缺失或损坏的存储文件重新写入
                if (filesDataState == 2 || gameDataState == 2) {
                    // value is empty when neither file was read or when the game file was
                    // discarded; the cached credentials are then re-encrypted with the device key.
                    if (TextUtils.isEmpty(value)) {
                        JSONObject json = new JSONObject();
                        json.put("username", mGuestName);
                        json.put("userpwd", mGuestPwd);
                        value = json.toString();
                        value = DesUtil.encrypt(value, mDeviceKey);
                    }
                    if (filesDataState == 2) {
                        FileUtil.saveData(value, path, GUEST_STORE_FILE);
                    }
                    if (gameDataState == 2) {
                        FileUtil.savePritatixData(value, mGuestStoreFile);
                    }
                }

                return guestUser;
            }
            return null;
        } catch (Exception e) {
            // Any file, decryption or JSON exception gives null, and the cached values set so far
            // are kept.
            return null;
        }
    }

    // 获得游客账号name
    public String getGuestUserName() {
        // Returns null when no guest account exists, and each such call reads the files again.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        } else {
            loadGuestUser(null);
            return mGuestName;
        }
    }

    // 获取注册携带的设备参数
    public UserBean createRegisterInfo(Activity activity) {
        UserBean registerInfo = new UserBean();

        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 1.imei
        try {
            // getDeviceId can throw without phone-state permission; the exception is ignored and
            // imei stays unset.
            String deviceId = tm.getDeviceId();
            registerInfo.setImei(deviceId);
        } catch (Exception e) {
        }

        // 2.phoneModel
        registerInfo.setPhoneModel(Build.MODEL);

        // 3.os - 操作系统
        registerInfo.setOs("1");

        // 4.serial
        String serialNum = PhoneUtil.getUniqueSerial(activity);
        registerInfo.setSerial(serialNum);

        return registerInfo;
    }

    public void deleteGuestUser() {
        // Removes both guest copies and the cache, so the next loadGuestUser finds nothing.
        FileUtil.deleteFile(PritatixSDK.getEnv("FilesDir"), GUEST_STORE_FILE);
        FileUtil.deletePritatixFile(mGuestStoreFile);
        mGuestName = null;
        mGuestPwd = null;
    }

    // ====================数据表操作=============
    public void deleteByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deleteByUsername(activity, username);
    }

    public UserBean loadUser(Activity activity, String username) {
        UserBean u = DbUtil.defaultDB().queryByUsername(activity, username);
        return u;
    }

    public void updateBindStatus(int channelType) {
        // The first binding sets bind to the channel type and also sets channelType; later
        // bindings append, so "3" becomes "3,5" while channelType stays 3. A logged-in user is
        // required because mUserBean is dereferenced.
        if (TextUtils.isEmpty(mUserBean.getBind())) {
            mUserBean.setBind(String.valueOf(channelType));
            mUserBean.setChannelType(channelType);
        } else {
            String bindInfo = mUserBean.getBind();
            bindInfo = bindInfo.concat("," + channelType);
            mUserBean.setBind(bindInfo);
        }
    }


    /**
     * 获取指定账号的密码
     */
    public String getPassword(Activity activity, String username) {
        // The database stores the password encrypted with G_1. The user must exist, because the
        // result of loadUser is used without a null check.
        UserBean loadUser = loadUser(activity, username);
        String password = loadUser.getUserpwd();
        password = DesUtil.decrypt(password, BaseConstantUtil.G_1);
        return password;
    }

    /**
     * 获取历史登录记录
     */
    public String[] getUserHistory(Activity activity) {
        // Returns null when the database gives null, unlike getUserHistoryList, which returns an
        // empty list.
        String[] accountArray = null;
        List<UserBean> savedAccount = DbUtil.defaultDB().getSavedAccount(activity);
        if (savedAccount != null) {
            // 去掉游客展示
            if (mGuestName != null) {
                // Guest entries are removed before names are copied, so the array holds only the
                // remaining accounts.
                for (int i = 0; i < savedAccount.size(); i++) {
                    UserBean userBean = savedAccount.get(i);
                    if (mGuestName.equals(userBean.getUsername())) {
                        savedAccount.remove(i);
                    }
                }
            }
            accountArray = new String[savedAccount.size()];
            for (int i = 0; i < savedAccount.size(); i++) {
                accountArray[i] = savedAccount.get(i).getUsername();
            }
        }
        return accountArray;
    }

    public List<String> getUserHistoryList(Activity activity) {
        List<UserBean> savedAccount = DbUtil.defaultDB().getSavedAccount(activity);
        List<String> names = new ArrayList<>();
        if (savedAccount != null) {
            for (int i = 0; i < savedAccount.size(); i++) {
                UserBean userBean = savedAccount.get(i);
                // 去掉游客展示
                if (mGuestName == null || !mGuestName.equals(userBean.getUsername())) {
                    names.add(userBean.getUsername());
                }
            }
        }
        return names;
    }

    public long getSDFreeSize() {
        try {
            // Measures external storage, not the internal FilesDir where pritatix.data is written.
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 1;
            long availableBlocks = 1;
            // The long getters exist from API 18; older versions use the int getters, whose values
            // are widened to long before the multiplication.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getFreeBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getFreeBlocks();
            }
            // Example: 230 free blocks of 4096 bytes is 942080 bytes, which divides down to 0 MB.
            return availableBlocks * blockSize / 1024 / 1024; // 以MB为单位
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On failure the result is 1, so saveGuestUser's space check passes and the save goes
        // ahead.
        return 1;
    }
}
