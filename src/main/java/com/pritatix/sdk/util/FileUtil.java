/*
 * Saves, loads and deletes UTF-8 text files, either under a given directory or under the SDK's
 * files dir read from PritatixSDK's environment. Read, write and delete failures are swallowed and
 * show up as null, "" or false. The "Pritatix" and single-name variants are identical wrappers
 * that fill in that directory.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Text files; the two-argument and "pritatix" forms keep them in the app's files dir. */
public class FileUtil {

    private static String filesDir() {
        return PritatixSDK.getEnv(SdkConstant.ENV_FILE_DIR);
    }

    public static void saveData(String data, String dir, String name) {
        try {
            File d = new File(dir);
            d.mkdirs();
            // FileOutputStream without append truncates, so each save replaces the whole file;
            // mkdirs above makes sure the directory exists first, and a null dir or null data
            // throws inside the try and is only printed.
            FileOutputStream out = new FileOutputStream(new File(d, name));
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveDataNew(String data, String dir, String name) {
        saveData(data, dir, name);
    }

    public static void saveData(String data, String name) {
        // If the SDK files dir is not set, new File(null) throws inside saveData and nothing is
        // written.
        saveData(data, filesDir(), name);
    }

    public static void savePritatixData(String data, String name) {
        saveData(data, filesDir(), name);
    }

    /** @return the file's text, or null if it cannot be read */
    public static String loadDataWithPath(String path) {
        try {
            File f = new File(path);
            // A path that is not a regular file gives null, but a read error after opening gives
            // "" from readAssetsTxt, so both null and "" can mean nothing was read.
            return f.isFile() ? readAssetsTxt(new FileInputStream(f)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String loadData(String dir, String name) {
        // Checks for a null dir here because new File(null, name) would resolve against the
        // current directory rather than fail.
        return dir == null ? null : loadDataWithPath(new File(dir, name).getPath());
    }

    public static String loadData(String name) {
        return loadData(filesDir(), name);
    }

    public static String loadPritatixData(String name) {
        return loadData(filesDir(), name);
    }

    public static boolean deleteFile(String path) {
        // File.delete returns false when the file does not exist, so false does not tell apart
        // "absent" and "could not delete".
        return path != null && new File(path).delete();
    }

    public static boolean deleteFile(String dir, String name) {
        return dir != null && new File(dir, name).delete();
    }

    public static void deletePritatixFile(String name) {
        deleteFile(filesDir(), name);
    }

    public static List<File> getDirAllFiles(String dir) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read, which gives
        // an empty list; only regular files directly inside are kept, with no recursion.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) list.add(f);
            }
        }
        return list;
    }

    /** Reads and closes the stream; "" on error. */
    public static String readAssetsTxt(InputStream is) {
        try {
            return StringUtil.is2Str(is);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String readJsonFile(String assetName, Context context) {
        try {
            // A missing asset throws from open and gives null, while a failure while reading gives
            // "" from readAssetsTxt.
            return readAssetsTxt(context.getAssets().open(assetName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
