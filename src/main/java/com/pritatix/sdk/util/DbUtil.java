/*
 * Stores saved login accounts in a single SQLite table inside the app's files directory, through a
 * lazily created singleton. Each public method first calls openDb, which opens the database if
 * needed and creates the table when sqlite_master has no entry for it. The methods then read the
 * whole table and match rows by username in Java. An account is changed by deleting its username's
 * rows and inserting a new row, so it gets a new autoincrement id. Most public methods close the
 * shared connection when they finish, so the next call reopens it.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号的入库操作
 *
 */
public class DbUtil {
	/**
	 * Every caller shares this instance and therefore its single db connection field.
	 */
	private static DbUtil _instance;

	public static synchronized DbUtil defaultDB() {
		if (_instance == null) {
			_instance = new DbUtil();
		}
		return _instance;
	}

	/**
	 * 创建用户表的sql语句
	 */
	String createDatabaseSql = "create table pritatix_sdk_user (id integer primary key autoincrement, "
			+ "username varchar(50),userpwd varchar(50),sid varchar(50),bind varchar(50), userkey varchar(255), warntime varchar(20), warncount varchar(10))";

	/**
	 * 插入语句
	 */
	String insertDatabaseSql = "insert into pritatix_sdk_user (username,userpwd,sid,bind,userkey,warntime,warncount) values (?,?,?,?,?,?,?)";
	/**
	 * 查询所有用户的sql语句
	 */
	String queryDatabaseSql = "select * from pritatix_sdk_user";
	/**
	 * 根据sid查询
	 */
	String queryBySidDatabaseSql = "select * from pritatix_sdk_user";
	/**
	 * 删除用户表
	 */
	String dropDatabaseSql = "DROP TABLE IF EXISTS pritatix_sdk_user";
	/**
	 * 执行这条语句看看leiting_sdk_user这个表是否存在
	 */
	String tableExistSql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_user'";
	/**
	 * The connection is kept across calls; openDb reopens it whenever it is null or has been
	 * closed.
	 */
	SQLiteDatabase db;

	/**
	 * 打开或者新建用户数据库
	 * 
	 * @param activity
	 * @return 操作成功或者失败
	 */
	private boolean openDb(Activity activity) {
		Cursor cursor = null;
		try {
			// 如果没打开或者没创建数据库,则创建一个数据库
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir()
						.toString() + "/leitingsdk.db3", null);
			}
			cursor = db.rawQuery(tableExistSql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				// 如果存在
				if (count > 0) {
					// 表存在
					return true;
				}
			}
			// 创建数据表
			db.execSQL(createDatabaseSql);
			return true;
		} catch (Exception e) {
			// Returning false leaves db in whatever state it reached; the public methods continue
			// without checking this result.
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
			// 出现异常则表操作失败
			// 下次继续
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取保存过的账号信息
	 * 
	 * @param activity
	 * @return
	 */
	public List<UserBean> getSavedAccount(Activity activity) {
		// queryAllAccount closes the connection after reading, so the list comes back with the
		// database closed.
		openDb(activity);
		List<UserBean> result = queryAllAccount(db);
		return result;
	}

	/**
	 * 删除已经保存的账号
	 * 
	 * @param activity
	 */
	public void deleteAll(Activity activity) {
		openDb(activity);
		db.delete("pritatix_sdk_user", null, null);
		close();
	}

	/**
	 * 根据用户名获取密码，条件过滤
	 * 
	 * @param activity
	 * @param userName
	 * @return
	 */
	public String getPwdByUsername(Activity activity, String userName) {
		String result = "";
		openDb(activity);
		// Returns the password of the first row whose username equals userName, or "" when no row
		// matches.
		List<UserBean> list = queryAllAccount(db);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			UserBean ub = list.get(i);
			if (ub.getUsername().equals(userName)) {
				result = ub.getUserpwd();
				break;
			}
		}
		return result;
	}

	/**
	 * 新用户登录
	 * 
	 * @param activity
	 * @param user
	 */
	public void newUserLogin(Activity activity, UserBean user) {
		openDb(activity);
		try {
			// insertData closes the connection itself. If it throws, the database is reopened and
			// the table is dropped and recreated, which removes every stored account before this
			// one user is inserted again. Errors on that second attempt are discarded.
			insertData(db, user);
		} catch (Exception e) {
			openDb(activity);
			try {
				db.execSQL(dropDatabaseSql);
				db.execSQL(createDatabaseSql);
				insertData(db, user);
			} catch (Exception e2) {
			}
		}
		close();
	}

	/**
	 * 查询一个用户是否存在
	 * 
	 * @param activity
	 * @param user
	 * @return
	 */
	public boolean isUserLogin(Activity activity, UserBean user) {
		boolean result = false;
		openDb(activity);
		try {
			// On success the connection is left open; only the failure path closes it.
			result = queryIsExistData(db, user);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			return result;
		}
		return result;
	}

	/**
	 * 用户登出
	 * 
	 * @param activity
	 */
	public void userLogout(Activity activity) {
		openDb(activity);
		try {
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			// The break makes this run at most once, so only the row the cursor reaches last has
			// its sid cleared. An empty sid makes queryIsExistData report no logged-in user.
			while (cursor.moveToLast()) {
				String storedUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				ContentValues args = new ContentValues();
				args.put("username", storedUsername);
				args.put("sid", "");
				db.update("pritatix_sdk_user", args, "username=?",
						new String[] { storedUsername });
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
	}

	/**
	 * Carries the stored warntime and warncount over to the new row, so the delete and insert keep
	 * them; a new user gets "" and "0".
	 */
	private void insertData(SQLiteDatabase db, UserBean insertBean) {
		boolean isExist = false;
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		String warnEndDate = "";
		String warnCount = "0";
		while (cursor.moveToNext()) {
			String storedUsername = cursor.getString(cursor
					.getColumnIndex("username"));
			if (storedUsername.equals(insertBean.getUsername())) {
				isExist = true;
				warnEndDate = cursor.getString(cursor
						.getColumnIndex("warntime"));
				warnCount = cursor.getString(cursor
						.getColumnIndex("warncount"));
				break;
			}
		}

		// The cursor still points at the matched row because the loop broke there, so the stored
		// password can be read from it.
		if (isExist) {
			String storedPwd = cursor.getString(cursor
					.getColumnIndex("userpwd"));
			// 插入的密码为空时沿用原密码
			if (!TextUtils.isEmpty(storedPwd)
					&& TextUtils.isEmpty(insertBean.getUserpwd())) {
				insertBean.setUserpwd(storedPwd);
			}
			// 如果存在，第一步先删除重复的项
			db.delete("pritatix_sdk_user", "username=?",
					new String[] { insertBean.getUsername() });
		}
		// 插入解析的结果
		db.execSQL(insertDatabaseSql, new String[] { insertBean.getUsername(),
				insertBean.getUserpwd(), insertBean.getSid(),
				insertBean.getBind(), insertBean.getKey(), warnEndDate,
				warnCount });

		cursor.close();
		// close() acts on the db field, which is the connection every caller passes in, so callers
		// must reopen before further use.
		close();
	}

	/**
	 * Builds one UserBean per row in cursor order. The warn fields are not set. The connection is
	 * closed after reading.
	 */
	private List<UserBean> queryAllAccount(SQLiteDatabase db) {
		List<UserBean> list = new ArrayList<UserBean>();
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		while (cursor.moveToNext()) {
			UserBean user = new UserBean();
			user.setUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
			user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
			user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
			user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
			list.add(user);
		}
		cursor.close();
		close();
		return list;
	}

	private boolean queryIsExistData(SQLiteDatabase db, UserBean user) {
		boolean isExist = false;
		Cursor cursor = db.rawQuery(queryDatabaseSql, null);
		// Looks only at the last row. The passed user's fields are never compared; on a match the
		// last row's values overwrite them. An empty username or sid in that row gives false even
		// if earlier rows are complete.
		while (cursor.moveToLast()) {
			String cUsername = cursor.getString(cursor
					.getColumnIndex("username"));
			if (TextUtils.isEmpty(cUsername)) {
				break;
			}
			String cSid = cursor.getString(cursor.getColumnIndex("sid"));
			if (TextUtils.isEmpty(cSid)) {
				break;
			}
			user.setUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
			user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
			user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
			user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
			isExist = true;
			break;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * Unlike insertData, writes the warn fields from updateBean and does not keep the stored
	 * password, so an empty password replaces it.
	 */
	public void updateUserLogin(Activity activity, UserBean updateBean) {
		openDb(activity);
		try {
			boolean isExist = false;
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				String storedUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				if (storedUsername.equals(updateBean.getUsername())) {
					isExist = true;
					break;
				}
			}
			// 如果存在，第一步先删除重复的项
			if (isExist) {
				db.delete("pritatix_sdk_user", "username=?",
						new String[] { updateBean.getUsername() });
			}
			// 插入解析的结果
			db.execSQL(insertDatabaseSql, new String[] {
					updateBean.getUsername(), updateBean.getUserpwd(),
					updateBean.getSid(), updateBean.getBind(),
					updateBean.getKey(), updateBean.getWarnEndDate(),
					updateBean.getWarnCount() });
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
	}

	/**
	 * 根据用户名查找用户的sid信息
	 * 
	 * @param activity
	 * @param username
	 * @return
	 */
	public UserBean queryByUsername(Activity activity, String username) {
		// Returns a bean filled with every column of the first matching row, warn fields included.
		// It returns null when no row matches or the query throws.
		openDb(activity);
		UserBean validateBean = new UserBean();
		validateBean.setUsername(username);
		try {
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				String cUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				if (cUsername.equals(username)) {
					validateBean.setUserpwd(cursor.getString(cursor
							.getColumnIndex("userpwd")));
					validateBean.setSid(cursor.getString(cursor
							.getColumnIndex("sid")));
					validateBean.setBind(cursor.getString(cursor
							.getColumnIndex("bind")));
					validateBean.setKey(cursor.getString(cursor
							.getColumnIndex("userkey")));
					validateBean.setWarnEndDate(cursor.getString(cursor
							.getColumnIndex("warntime")));
					validateBean.setWarnCount(cursor.getString(cursor
							.getColumnIndex("warncount")));
					cursor.close();
					close();
					return validateBean;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		close();
		return null;
	}

	/**
	 * 根据用户名删除用户信息
	 * 
	 * @param activity
	 * @param username
	 */
	public void deleteByUsername(Activity activity, String username) {
		openDb(activity);
		UserBean validateBean = new UserBean();
		validateBean.setUsername(username);
		try {
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				String cUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				if (cUsername.equals(username)) {
					// The delete's where clause removes every row with this username, not only the
					// one found by the scan.
					db.delete("pritatix_sdk_user", "username=?",
							new String[] { validateBean.getUsername() });
					break;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		close();
	}

	/**
	 * 根据用户名删除密码
	 * 
	 * @param activity
	 * @param username
	 */
	public void deletePwdByUsername(Activity activity, String username) {
		// Rewrites the first matching row with an empty password and keeps its sid, bind, key and
		// warn fields. The rewritten row gets a new, higher id.
		openDb(activity);
		UserBean validateBean = new UserBean();
		validateBean.setUsername(username);
		try {
			Cursor cursor = db.rawQuery(queryDatabaseSql, null);
			while (cursor.moveToNext()) {
				String cUsername = cursor.getString(cursor
						.getColumnIndex("username"));
				if (cUsername.equals(username)) {
					validateBean.setUserpwd(cursor.getString(cursor
							.getColumnIndex("userpwd")));
					validateBean.setSid(cursor.getString(cursor
							.getColumnIndex("sid")));
					validateBean.setBind(cursor.getString(cursor
							.getColumnIndex("bind")));
					validateBean.setKey(cursor.getString(cursor
							.getColumnIndex("userkey")));
					validateBean.setWarnEndDate(cursor.getString(cursor
							.getColumnIndex("warntime")));
					validateBean.setWarnCount(cursor.getString(cursor
							.getColumnIndex("warncount")));
					db.delete("pritatix_sdk_user", "username=?",
							new String[] { validateBean.getUsername() });
					// 插入解析的结果
					db.execSQL(insertDatabaseSql, new String[] {
							validateBean.getUsername(), "",
							validateBean.getSid(), validateBean.getBind(),
							validateBean.getKey(),
							validateBean.getWarnEndDate(),
							validateBean.getWarnCount() });
					break;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		close();
	}

	/**
	 * 关闭数据库
	 */
	private void close() {
		// Does nothing when db is null or already closed, so a second call right after
		// insertData's own close has no effect.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
