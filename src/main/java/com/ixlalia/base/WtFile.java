/*
 * Static helpers for app files on Android: resolving and creating directories, reading bytes, text
 * or JSON from assets or the file system, saving, renaming and recursive deletion. The
 * context-free overloads all go through the shared mContext set by init. Until init is called, or
 * after clear, they log an error and return null. Reads try assets first and fall back to a plain
 * file path; saves create missing parent directories first. Failures are reported by return value,
 * never by exception. The error helpers always log, while the loge helpers log only when WtLog is
 * enabled.
 */
package com.ixlalia.base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.json.JSONObject;

public class WtFile {

    /**
     * Shared by every single-argument overload; a null value makes those overloads log
     * "uninitialized" and return null.
     */
    private static Context mContext;

    public static void clear(){
        mContext = null;
    }

    /**
     * When external storage is not mounted the path is null, mkdirs(null) returns false, and the
     * method returns null without creating anything.
     */
    public static String createExternalPath(Context context, String path){
        path = getExternalPath(context, path);
        mkdirs(path);
        return path;
    }
    public static String createExternalPath(String path){
        if(mContext != null) {
            return createExternalPath(mContext, path);
        }else
            error("createExternalPath error: uninitialized");
        return null;
    }

    public static String createInteriorPath(Context context, String path){
        path = getInteriorPath(context, path);
        mkdirs(path);
        return path;
    }
    public static String createInteriorPath(String path){
        if(mContext != null) {
            return createInteriorPath(mContext, path);
        }else
            error("createInteriorPath error: uninitialized");
        return null;
    }

    public static String createStoragePath(Context context, String path){
        path = getStoragePath(context, path);
        mkdirs(path);
        return path;
    }

    public static String createStoragePath(String path){
        if(mContext != null) {
            return createStoragePath(mContext, path);
        }else
            error("createStoragePath error: uninitialized");
        return null;
    }

    /**
     * Depth-first: children are deleted before their directory, and the first failure returns
     * false, leaving the remaining entries in place. A path that does not exist counts as success,
     * and a null listFiles result is treated as an empty directory.
     */
    public static boolean delete(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if(!delete(f))
                            return false;
                    }
                }
            }
            return file.delete();
        }
        return true;
    }

    /**
     * A null path returns false, unlike a missing file, which returns true.
     */
    public static boolean delete(String path) {
        if(path != null)
            return delete(new File(path));
        return false;
    }

    /**
     * Goes straight to android.util.Log, so these messages appear even when WtLog logging is off.
     */
    private static void error(String error){
        error(error, null);
    }

    private static void error(String error, Exception e){
        Log.e("IxlaLia", "WtFile " + error, e);
    }

    public static boolean exists(String path) {
        if(path != null)
            return new File(path).exists();
        return false;
    }


    /**
     * Requires the media state to be MEDIA_MOUNTED; otherwise null. If it is mounted but
     * getExternalFilesDir returns null, requireNonNull throws instead of returning null.
     */
    public static String getExternalPath(Context context, String path) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Objects.requireNonNull(context.getExternalFilesDir(path)).getAbsolutePath();
        } else
            path = null;
        return path;
    }

    public static String getExternalPath(String path) {
        if(mContext != null) {
            return getExternalPath(mContext, path);
        }else
            error("getExternalPath error: uninitialized");
        return null;
    }

    /**
     * Only builds a string and creates nothing; a null or empty path yields the files directory
     * itself, and "cfg" yields "<filesDir>/cfg".
     */
    public static String getInteriorPath(Context context, String path) {
        String rootPath = context.getFilesDir().getPath();
        if (path != null && path.length() > 0)
            rootPath += File.separator + path;
        return rootPath;
    }

    public static String getInteriorPath(String path) {
        if(mContext != null) {
            return getInteriorPath(mContext, path);
        }else
            error("getInteriorPath error: uninitialized");
        return null;
    }

    /**
     * Falls back to internal storage only when external storage is not mounted, since that is the
     * only case where getExternalPath returns null.
     */
    public static String getStoragePath(Context context, String path){
        String rootPath = getExternalPath(context, path);
        if(rootPath == null)
            rootPath = getInteriorPath(context, path);
        return rootPath;
    }

    public static String getStoragePath(String path) {
        if(mContext != null) {
            return getStoragePath(mContext, path);
        }else
            error("getStoragePath error: uninitialized");
        return null;
    }

    public static void init(Context c){
        mContext = c;
    }

    public static boolean isDir(String dirPath){
        boolean isDir = false;
        if(dirPath != null){
            File file = new File(dirPath);
            if(file.exists() && file.isDirectory())
                isDir = true;
        }
        return isDir;
    }

    public static boolean isFile(String filePath){
        boolean isFile = false;
        if(filePath != null){
            File file = new File(filePath);
            if(file.exists() && file.isFile())
                isFile = true;
        }
        return isFile;
    }

    private static void loge(String error){
        loge(error, null);
    }

    private static void loge(String error, Exception e){
        WtLog.e("IxlaLia","WtFile " + error, e);
    }

    /**
     * Creates only the last path segment, so a missing parent makes it fail. An existing
     * non-directory is logged and returns false.
     */
    public static boolean mkdir(String rootPath){
        if(rootPath != null) {
            File file = new File(rootPath);
            if (!file.exists())
                return file.mkdir();
            if (file.isDirectory()) {
                return true;
            } else
                error("mkdir error: " + rootPath + " is not a directory!");
        }
        return false;
    }

    public static boolean mkdirs(String rootPath){
        if(rootPath != null) {
            File file = new File(rootPath);
            // mkdirs returns false if another thread created the directory in between, so
            // existence is checked again. An existing plain file at the path still returns true.
            if (!file.exists())
                return file.mkdirs() || file.exists();
            return true;
        }
        return false;
    }

    /**
     * The buffer is sized from available() and filled by a single read. An empty stream gives a
     * zero-length buffer, read returns 0, and the method returns null, so empty files read as
     * null.
     */
    public static byte[] read(InputStream input) throws IOException {
        byte[] buff = new byte[input.available()];
        if(input.read(buff) <= 0)
            buff = null;
        return buff;
    }

    public static byte[] read(String path){
        return read(path, null);
    }

    public static byte[] read(String path, Context context){
        byte[] buff = null;

        if(path != null && path.contains("assets:///"))
            path = path.replace("assets:///", "");

        // Without a Context, mContext is used; if that is also unset, the asset read returns null
        // and the file-system fallback below still runs.
        if(context != null)
            buff = readAssets(context, path);
        else
            buff = readAssets(path);

        if(buff == null)
            buff = readBytes(path);
        return buff;
    }

    public static byte[] readAssets(Context context, String path){
        byte[] buff = null;

        // A null path, or one containing the package name, is logged as not an asset and yields
        // null, which sends read on to the file system.
        if(path != null && !path.contains(context.getPackageName())) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(path);

               // A missing asset makes open throw; it is caught and logged, and the method returns
               // null.
               buff = read(inputStream);
            } catch (Exception e) {
                loge("readAssets " + path + " error: ", e);
            }
            // The stream is closed after both success and failure; close errors are only logged.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    loge("readAssets " + path + " close InputStream error: ", e);
                }
            }
        }else
            loge("readAssets " + path + " error: not assets!");

        return buff;
    }

    public static byte[] readAssets(String path){
        if(mContext != null) {
            return readAssets(mContext, path);
        }else
            error("readAssets error: uninitialized");
        return null;
    }

    /**
     * Malformed JSON is logged through loge and yields null.
     */
    public static JSONObject readAssetsJson(Context context, String path){
        JSONObject jsonObject = null;
        String text = readAssetsText(context, path);
        if(text != null){
            try {
                jsonObject = new JSONObject(text);
            }catch (Exception e){
                loge("readAssetsJson " + path + " error: ", e);
            }
        }
        return jsonObject;
    }

    public static JSONObject readAssetsJson(String path){
        if(mContext != null) {
            return readAssetsJson(mContext, path);
        }else
            error("readAssetsJson error: uninitialized");
        return null;
    }

    public static String readAssetsText(Context context, String path){
        String text = null;
        byte[] buff = readAssets(context, path);
        // Bytes are decoded with the platform default charset, the same one saveText uses to
        // encode.
        if(buff != null)
            text = new String(buff);
        return text;
    }

    public static String readAssetsText(String path){
        if(mContext != null) {
            return readAssetsText(mContext, path);
        }else
            error("readAssetsText error: uninitialized");
        return null;
    }

    /**
     * A missing file is logged only when WtLog is enabled, while read failures always go to
     * android.util.Log.
     */
    private static byte[] readBytes(String path) {
        byte[] oBuff = null;
        if(exists(path)) {
            FileInputStream input = null;
            try {
                input = new FileInputStream(path);

                oBuff = read(input);
            } catch (Exception e) {
                error("readBytes " + path + " error: ", e);
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {}
            }
        }else
            loge("readBytes " + path + " error: file does not exist!");
        return oBuff;
    }

    public static JSONObject readJson(String path){
        return readJson(path, null);
    }

    /**
     * Parse errors are swallowed without logging and give null, unlike readAssetsJson.
     */
    public static JSONObject readJson(String path, Context context){
        JSONObject jsonObject = null;
        String text = readText(path, context);
        if(text != null){
            try {
                jsonObject = new JSONObject(text);
            }catch (Exception ignore){}
        }
        return jsonObject;
    }

    public static String readText(String path){
        return readText(path, null);
    }

    public static String readText(String path, Context context){
        String text = null;
        byte[] buff = read(path, context);
        if(buff != null)
            text = new String(buff);
        return text;
    }

    /**
     * Refuses to overwrite an existing target; otherwise the result is whatever File.renameTo
     * reports.
     */
    public static boolean rename(String src, String nSrc){
        if(exists(src)){
            if(!exists(nSrc))
                return new File(src).renameTo(new File(nSrc));
            else
                error("rename error: " + nSrc + " is exists!");
        }else
            error("rename error: " + src + " not exists!");
        return false;
    }

    /**
     * For a new file, the directory before the last separator is created first, e.g. "/x/y/z.bin"
     * creates "/x/y". A new path without any separator, such as "a.txt", returns false without
     * writing. An existing file is overwritten.
     */
    public static boolean save(byte[] buff, String path) {
        boolean success = false;
        if(buff != null && path != null) {
            if (!exists(path)) {
                int sId = path.lastIndexOf(File.separator);
                if (sId > -1) {
                    if (mkdirs(path.substring(0, sId))) {
                        success = write(buff, path);
                    }
                }
            } else {
                success = write(buff, path);
            }
        }
        return success;
    }

    public static boolean saveJson(JSONObject json, String path) {
        if(json != null && path != null)
            return saveText(json.toString(), path);
        return false;
    }

    public static boolean saveText(String text, String path) {
        if(text != null && path != null) {
            return save(text.getBytes(), path);
        }
        return false;
    }

    /**
     * Truncates any existing file. Success means the full buffer was written; a null buffer throws
     * inside the try and returns false. Close errors are ignored and do not change the result.
     */
    public static boolean write(byte[] buff, String path) {
        boolean success = false;
        FileOutputStream output = null;

        try{
            output = new FileOutputStream(path);

            output.write(buff, 0, buff.length);
            success  = true;
        } catch (Exception e) {
            error("write " + path + " error: ", e);
        }

        if(output != null){
            try {
                output.close();
            } catch (Exception ignored) {}
        }

        return success;
    }
}
