/*
 * Resolves Android resources by name at run time and builds asset URIs that prefer language- and
 * country-specific copies of a file. It also looks up localized text through LocalLanguageUtil and
 * turns bitmaps into PNG bytes. All name lookups go through getResId, which returns 0 when no
 * resource matches.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SDK资源类：用于获取资源ID、文件
 * 
 */
public class ResUtil {

    public static String getString(Context context,int id){
        return context.getString(id);
    }

    public static String getString(Context context, String id) {
        context.getResources();
        int resId = getResId(context, "string", id);
        if(resId==0){  //获取不到资源时id为0，context.getString(resId)会抛出异常
        	return "";
        }
        return context.getString(resId);
    }
    public static String getLocalString(String id) {
        String text = LocalLanguageUtil.getInstance().getLanguageText(id);
        // Missing text becomes an empty string, unlike getLocalErrorcodeString, which returns the
        // lookup result as is.
        if (text == null){
            text = "";
        }
        return text;
    }

    public static int getResId(Context context, String type, String name) {
        String packageName = context.getPackageName();
        // Searches the host app's own package; a name with no match gives 0.
        int resId = context.getResources().getIdentifier(name, type, packageName);
        return resId;
    }

    /**
     * R.layout.xxx.int
     * 
     * @param context
     * @param name
     * @return
     */
    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    //根据服务器返回错误码 返回本地相应错误信息
    public static String getLocalErrorcodeString(String eCode){
        // For error code "1001" the key is "lt_server_common_status_1001".
        String languageKey = "lt_server_common_status_"+eCode;
        return LocalLanguageUtil.getInstance().getLanguageText(languageKey);
    }

    /**
     * @param context
     * @param relativeDir assets文件夹下的相对路径
     * @param fileName 文件名
     * @param isMultipleLanguage 是否根据系统语言及国家选择加载相应语言图片 ture:开启  false:关闭
     * @return
     */
    public static String getAssetFileUri(Context context,String relativeDir,String fileName,boolean isMultipleLanguage){
        // Makes the directory end with a slash before subfolders or the file name are appended.
        String fileUri = relativeDir;
        if (!relativeDir.endsWith("/")){
            fileUri = relativeDir+"/";
        }

        boolean isExistFile = false;
        if (isMultipleLanguage){
            //根据系统语言切换相应文件图片
            AssetManager sourceAsset  = context.getResources().getAssets();

            //优先查找 language/country 路径
            try {
                String path2 = fileUri+PhoneUtil.getLanguage(context)+"/"+PhoneUtil.getCountry(context).toLowerCase();
                String[] filesContain2 = sourceAsset.list(path2);
                for (String name :filesContain2){
                    if (fileName.equals(name)){
                        isExistFile = true;
                        fileUri = path2;
                        break;
                    }
                }
            }catch (IOException e){}

            if (!isExistFile){
                //其次查找language路径
                try {
                    String path1 = fileUri+PhoneUtil.getLanguage(context);
                    String[] filesContain1 = sourceAsset.list(path1);
                    for (String name :filesContain1){
                        if (fileName.equals(name)){
                            isExistFile = true;
                            fileUri = path1;
                            break;
                        }
                    }
                }catch (IOException e){}

            }

            // The chosen language path has no trailing slash, so one is added before the file
            // name.
            if (isExistFile){
                fileUri = fileUri+"/";
            }

        }

        return "file:///android_asset/"+fileUri+fileName;

    }

    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the whole bitmap is encoded into an in-memory byte array.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


}
