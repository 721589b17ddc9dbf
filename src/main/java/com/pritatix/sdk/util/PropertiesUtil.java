/*
 * Loads key-value settings from properties files in the app's assets into one static Properties
 * table, then serves lookups and in-memory overrides from it. defaultProperties must run first: it
 * creates the single instance and fills the shared table, after which the static getters and
 * setter work without an instance. loadConfig and saveConfig read and write standalone files on
 * disk and do not touch the shared table. The string constants at the end are key names for
 * lookups.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	private static PropertiesUtil _instance;
	/**
	 * Created by the constructor, so it is null until defaultProperties has run;
	 * getPropertiesValue then returns an empty string because the exception is caught.
	 */
	private static Properties properties;
	//properties文件名称

	private static String PROPERTY_NAME = "pritatix.properties";
	private static String PROPERTY_SDKCONFIG = "sdkConfig.properties";
	private static String PROPERTY_VERSION = "version.properties";

	public PropertiesUtil() {
		if (properties == null)
			properties = new Properties();
	}
	/**
	 * 获取PropertiesUtil实例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized PropertiesUtil defaultProperties(Context context) {

		try {
			// Loading happens only when the instance is first created, and later calls return it
			// unchanged; if a load fails partway the instance stays set, so the remaining files
			// are not retried.
			if (_instance == null) {
				_instance = new PropertiesUtil();

				//依次加载多个配置文件
				InputStream in = context.getAssets().open(PROPERTY_NAME);
				properties.load(in);
				in.close();
				in = context.getAssets().open(PROPERTY_SDKCONFIG);
				properties.load(in);
				in.close();
				in = context.getAssets().open(PROPERTY_VERSION);
				properties.load(in);
				in.close();
				properties.isEmpty();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _instance;
	}
	/**
	 * 获取PropertiesUtil实例,并传入properties文件名
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized PropertiesUtil defaultProperties(Context context, String propertiesName) {

		try {
			// Once any defaultProperties overload has created the instance, this one ignores
			// propertiesName.
			if (_instance == null) {
				_instance = new PropertiesUtil();
				
				if(propertiesName!=null && !"".equals(propertiesName)){
					properties.load(context.getAssets().open(propertiesName));
				}else{
					properties.load(context.getAssets().open(PROPERTY_NAME));
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return _instance;

	}

	/**
	 * 根据key读取值
	 * 
	 * @param key
	 * @return
	 */
	public static String getPropertiesValue(String key) {
		String value = "";
		try {
			String property = properties.getProperty(key);
			if (!TextUtils.isEmpty(property)) {
				// Properties.load reads streams as ISO-8859-1, so UTF-8 text arrives as one char
				// per byte; turning it back into those bytes and decoding them as UTF-8 restores
				// the original characters.
				value = new String(property.getBytes("ISO-8859-1"), "utf-8");
			}

		} catch (Exception e) {
		  e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 存入properties一对新的键值
	 * @param key
	 * @param value
	 */
	public static void setPropertiesValue(String key, String value) {
		try {
			if (PreCheck.isAnyBlankOrNull(key,value)) {
				return;
			}
			// Changes only the in-memory table; nothing is written back to the asset files.
			properties.setProperty(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据key读取数组
	 * 
	 * @param key
	 * @param separator 分隔符，如“，”，“；”
	 * @return
	 */
	public static String[] getPropertiesValues(String key, String separator) {
		String pv = getPropertiesValue(key);
		if (TextUtils.isEmpty(pv))
			return null;
		
		// The separator is a regular expression; for "a, b ,c" with "," the parts become "a", "b"
		// and "c" after trimming.
		String splitValue[] = pv.split(separator);
		for(int ix=0; ix<splitValue.length; ix++) {
			splitValue[ix] = splitValue[ix].trim();
		}
		return splitValue;
	}

	/**
	 * 加载一个config文件
	 * @return
	 */
	public static Properties loadConfig(String path, String filename) {
		Properties properties = new Properties();
		try {
			String configFilePath = path + File.separator + filename;
			File configFile = new File(configFilePath);
			// A missing file yields an empty Properties rather than null.
			if (!configFile.exists())
				return properties;

			FileInputStream in = new FileInputStream(configFile);
			properties.load(in);
			in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * 保存properties
	 * @param path
	 * @param filename
	 * @param properties
	 */
	public static boolean saveConfig(String path, String filename, Properties properties) {
		try {
			File dirFile = new File(path);
			// mkdir creates only the last directory, so the parent of path must already exist.
			if (!dirFile.exists())
				dirFile.mkdir();
			
			File configFile = new File(dirFile, filename);
			if (!configFile.exists()) {
				configFile.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(configFile);
			properties.store(out, "");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//region constantValue def
	//渠道名
	public static String CHANNEL_TYPE = "channelType";
	public static String CHANNEL_PAY_PROXY = "payProxy";

	public static String HAD_LOGINED = "logined";
	public static String LOADING = "loading";

	//渠道标记
	public static String SEA_CHANNEL_TAG = "seaChannelTag";

	//SDK版本名称
	public static String SDK_VERSION_NAME = "sdkVersionName";
	public static String SDK_VERSION_CODE = "versionCode";

	public static String GAME = "game";
	public static String GAME_NAME = "gameName";

	public static String NOLOGIN = "nologin";
	public static String LOG_SWITCH = "pritatixLog"; //SDK日志开关

	public static String SYSTEM_ERROR = "systemError";
	//endregion

}
