/*
 * Builds relative paths and reads JSON text for language data: a version file named by fileName,
 * and a pack file under code/version/fileName. The constructor picks the base folder once:
 * viLanguage when SdkConfigManager reports the Yuenan zone, otherwise language. Reads look under
 * the app's private files directory first; the version read falls back to a config bundled in
 * assets. Every read catches its errors and returns an empty string.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import static com.pritatix.sdk.util.BaseUtil.logDebugMsg;
import static com.pritatix.sdk.util.BaseUtil.logErrorMsg;
import static com.pritatix.sdk.util.ConstantUtil.TAG;
import static com.pritatix.sdk.util.MapUtil.getInstance;

public class LocalLanguageUrlContentUtil {

    /**
     * Held weakly so this helper does not keep the context alive; each read method checks it and
     * returns an empty string once it has been cleared.
     */
    WeakReference<Context> reference;
    /**
     * Path parts set by the constructors; any left unset are formatted by String.format as the
     * text null.
     */
    String code,version,fileName;
    private final String mYuenanPath = "viLanguage";
    private final String mNormalPath = "language";
    /**
     * Base folder for every path and asset lookup; the constructors switch it to mYuenanPath in
     * the Yuenan zone, and nothing changes it afterwards.
     */
    private String mPath = mNormalPath;

    public LocalLanguageUrlContentUtil(Context context){
        this.reference = new WeakReference<>(context);
        if(SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }

    /**
     * 用于读取语言版本数据
     * @param context 上下文
     * @param fileName 文件名称
     */
    public LocalLanguageUrlContentUtil(Context context, String fileName){
        this.reference = new WeakReference<>(context);
        this.fileName = fileName;
        if(SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }

    /**
     * 用于读取语言包数据
     * @param context 上下文
     * @param code 多语言标识
     * @param version 版本号
     * @param fileName 文件名称
     */
    public LocalLanguageUrlContentUtil(Context context,String code,String version,String fileName){
        this.reference = new WeakReference<>(context);
        this.code = code;
        this.version = version;
        this.fileName = fileName;
        if(SdkConfigManager.getInstanse().isYuenanGzone()){
            mPath = mYuenanPath;
        }
    }

    public String getLanguageVersionUrl(){
        // With the normal folder and fileName version this gives /language/version.json, the same
        // string getLanguageVersionFilePath returns.
        return String.format("/"+mPath+"/%s.json",fileName);
    }

    public String getLanguageVersionFilePath(){
        return String.format("/"+mPath+"/%s.json",fileName);
    }

    public String getLanguageFilePath(){
        // For example code en, version 3 and fileName en give /language/en/3/en.json.
        return String.format("/"+mPath+"/%s/%s/%s.json",code,version,fileName);
    }

    public String getLanguageFileOnlyPath(){
        return String.format("/"+mPath+"/%s/%s",code,version);
    }

    /**
     * 获取本地language version文件内容
     * */
    public String getLanguageVersionLocalContent(){
        try {
            Context context = reference.get();
            if(context == null)throw new NullPointerException("Activity is shutdown !!!");
            String path = String.format("/"+mPath+"/%s.json",fileName);
            logDebugMsg(TAG,"========语言version文件地址======"+path);
            // The relative path is appended to the absolute files directory, so the copy read here
            // lives in app-private storage.
            File file=new File(context.getFilesDir().getAbsolutePath()+path);
            if(file.exists()){
                logErrorMsg(TAG,"==========读取本地sd卡目录languageVersion文件=========");
                // A locally stored copy takes precedence; otherwise the config bundled in assets
                // is read, and its asset path has no leading slash.
                return FileUtil.readAssetsTxt(new FileInputStream(file.getAbsolutePath()));
            }else{
                logErrorMsg(TAG,"==========读取assets目录languageConfig文件========="+mPath+"/version/languageConfig.json");
                return FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/version/languageConfig.json"));
            }
        }catch (Exception e){
            e.printStackTrace();
            logErrorMsg(TAG,"获取本地languageVersion文件发生异常:"+e.getMessage());
        }
        return "";
    }

    /**
     * 获取本地language文件内容
     * */
    public String getLanguageLocalContent(){
        Context context = reference.get();
        try {
            if(context == null)throw new NullPointerException("Activity is shutdown !!!");
            String path = String.format("/"+mPath+"/%s/%s/%s.json",code,version,fileName);
            logDebugMsg(TAG,"========语言包地址======"+path);
            File file=new File(context.getFilesDir().getAbsolutePath()+path);
            // There is no asset fallback here: when the file is missing, this returns an empty
            // string. getAssetsLanguageLocalContent reads the bundled pack instead.
            if(file.exists()){
                logErrorMsg(TAG,"==========读取本地sd卡目录language文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(file.getAbsolutePath()));
            }
        }catch (Exception e){
            e.printStackTrace();
            logErrorMsg(TAG,"获取本地language文件发生异常:"+e.getMessage());
        }
        return "";
    }

    /**
     * 获取assets目录下language文件内容
     * */
    public String getAssetsLanguageLocalContent(){
        try {
            Context context = reference.get();
            if(context == null)throw new NullPointerException("Activity is shutdown !!!");
            // The zone is checked again here rather than through mPath; in both branches the file
            // comes from the current base folder, vi.json in the Yuenan zone and en.json
            // otherwise.
            if(SdkConfigManager.getInstanse().isYuenanGzone()){
                logErrorMsg(TAG,"==========读取assets目录language文件=========language/vi.json");
                return FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/language/vi.json"));
            }else{
                return FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/language/en.json"));
            }
        }catch (Exception e){
            e.printStackTrace();
            logErrorMsg(TAG,"获取本地language文件发生异常:"+e.getMessage());
        }
        return "";
    }

    /**
     * 获取languageConfig中指定语种资源的版本号
     * @param code 语种标识
     * */
    public String getAssetsLanguageVersion(String code){
        try {
            Context context = reference.get();
            if(context == null)throw new NullPointerException("Activity is shutdown !!!");
            logErrorMsg(TAG,"==========读取assets目录languageConfig文件=========version/languageConfig.json");
            String json =  FileUtil.readAssetsTxt(context.getAssets().open(mPath+"/version/languageConfig.json"));
            if(!PreCheck.isAnyBlank(json)){
                // MapUtil stores each top-level value as a string, so the entry for code is itself
                // a JSON string that is parsed again below.
                Map<String,Object> map = getInstance().getMapParams(json);
                if(map!=null&&map.size()>0){
                    Map<String,Object> childMap = getInstance().getMapParams(map.get(code));
                    // For a config of {"en":{"version":"2"}} and code en this returns 2. When code
                    // is absent, getMapParams returns null, the lookup throws, and the catch
                    // yields an empty string.
                    return String.valueOf(childMap.get("version"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            logErrorMsg(TAG,"获取本地languageConfig文件发生异常:"+e.getMessage());
        }
        return "";
    }
}
