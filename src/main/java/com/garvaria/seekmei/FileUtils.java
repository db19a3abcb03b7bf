/*
 * Resolves one app base folder ending in com/garvaria/seekmei and holds the helpers that place
 * files under it. resolveBaseDir walks a fixed list of candidate folders, takes the first usable
 * one and caches it in basePath with lastResolvedTime for two seconds. resolvePath and every
 * folder getter build on it, so tmp, cache/web, storage/web, log and setting/kv all move together
 * if the base changes. Callers may set filesDir or cacheDir before the first resolve so those
 * folders take part, and ensureDirs creates the whole tree. The other helpers read, write and
 * delete whole files, and write bitmaps either to a given path or to a VEndorsement folder on
 * external storage.
 */
package com.garvaria.seekmei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 文件工具类
 * 关于物理路径的查询功能
 */
public final class FileUtils {
    public FileUtils() {
    }

    /**
     * Third candidate in resolveBaseDir, used only when it is readable and writable. A change made
     * within 2000 ms of the last resolve is not seen until the cached path expires.
     */
    public static File cacheDir = null;
    /**
     * First candidate in resolveBaseDir, under the same readable, writable and caching rules as
     * cacheDir.
     */
    public static File filesDir = null;

    /**
     * Last path returned by resolveBaseDir. It is null until the first resolve; after that,
     * lastResolvedTime decides whether it is reused.
     */
    private static String basePath = null;
    private static Date lastResolvedTime = new Date();

    /**
     * Creates the base folder and the five subfolders used by the other helpers when they are
     * missing. mkdirs results are ignored, so a folder that cannot be made only shows up later as
     * a failing read or write.
     */
    public static void ensureDirs() {
        File d = null;

        d = new File(FileUtils.resolveBaseDir());
        if (! d.exists()) {
            d.mkdirs();
        }

        d = new File(FileUtils.resolvePath("tmp"));
        if (! d.exists()) {
            d.mkdirs();
        }

        d = new File(FileUtils.resolvePath("cache/web"));
        if (! d.exists()) {
            d.mkdirs();
        }

        d = new File(FileUtils.resolvePath("storage/web"));
        if (! d.exists()) {
            d.mkdirs();
        }

        d = new File(FileUtils.resolvePath("log"));
        if (! d.exists()) {
            d.mkdirs();
        }

        d = new File(FileUtils.resolvePath("setting/kv"));
        if (! d.exists()) {
            d.mkdirs();
        }
    }

    /**
     * 获取临时文件夹
     */
    public static File getTmpDir() {
        return new File(FileUtils.resolvePath("tmp"));
    }

    /**
     * 获取可以写入的临时文件
     */
    public static File createTempFile(String extension) {
        File f = null;

        try {
            // A null or empty extension gives a bare UUID name, while "png" gives the UUID
            // followed by ".png".
            String ext = (extension == null) || (extension.length() == 0) ? "" : ("." + extension);
            String name = MiscUtils.generateUuid() + ext;
            Log.d("GetTempFile", "filename: " + name);

            f = new File(FileUtils.resolvePath("tmp") + "/" + name);
            if (! f.exists()) {
                f.createNewFile();
            }
        }
        catch (Exception e) {
            // Any failure returns null instead of throwing. This includes createNewFile throwing
            // because the tmp folder was never created.
            f = null;
        }

        return f;
    }

    /**
     * Same naming as createTempFile, but in VEndorsement/tmp under the external storage root,
     * creating that folder first. Returns null when external storage is not mounted or
     * createNewFile throws. An existing file with the same name is returned as is.
     */
    public static File createExternalTempFile(String extension){

        File f = null;
        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED)){
            Log.v("TestFile",
                    "SD card is not avaiable/writeable right now.");
        }
        else {
            String ext = (extension == null) || (extension.length() == 0) ? "" : ("." + extension);
            String path =  Environment.getExternalStorageDirectory()+"/VEndorsement/tmp/";
            File pathFile =new File(path);
            if(!pathFile.exists()){
                pathFile.mkdirs();
            }
            String name = path + MiscUtils.generateUuid() + ext;
            f = new File(name);
            try {
                f.createNewFile();
            } catch (IOException e) {
                f=null;
            }
            Log.d("GetOutAppTempFile", "file: " + name);
        }

        return f;
    }

    /**
     * 重置指定的文件夹
     */
    public static void resetTmpDir() {
        File f = FileUtils.getTmpDir();
        // Deletes the tmp folder itself, not just its contents.
        FileUtils.deleteRecursively(f);

        // 注意：下面的代码一定要停留在上面的代码之后
        f.mkdirs();
    }

    /**
     * Returns the whole file in one array sized from File.length(). Returns null when the path is
     * missing or not a regular file, or when reading throws.
     */
    public static byte[] readBytes(String path) {
        byte[] ret = null;
        File f = new File(path);

        if (f.exists() && f.isFile()) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(f);
                ret = new byte[(int)f.length()];
                fis.read(ret);
                fis.close();
                fis = null;
            }
            catch (Exception e) {
                ret = null;
                e.printStackTrace();
                try {
                    if (fis != null) {
                        fis.close();
                    }
                }
                catch (Exception ex) {
                    fis = null;
                }
            }
        }

        return ret;
    }

    /**
     * Returns null on success and the caught exception on failure, so callers test for non-null;
     * KvStore.putBytes does exactly that. Missing parent folders are created first. A null array
     * writes an empty file, replacing any existing content.
     */
    public static Exception writeBytes(String path, byte[] bytes) {
        Exception ret = null;
        File f = new File(path);
        File p = f.getParentFile();
        if ((p != null) && ! p.exists()) {
            p.mkdirs();
        }

        if (bytes == null) {
            bytes = new byte[0];
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(f);
            fos.write(bytes);
            fos.close();
            fos = null;
        }
        catch (Exception e) {
            ret = e;

            try {
                if (fos != null) {
                    fos.close();
                }
            }
            catch (Exception ex) {
                fos = null;
            }
        }

        return ret;
    }

    public static File getWebCacheDir() {
        return new File(FileUtils.resolvePath("cache/web"));
    }

    public static File getWebStorageDir() {
        return new File(FileUtils.resolvePath("storage/web"));
    }

    /**
     * The base path has no trailing slash, so "tmp" gives ".../com/garvaria/seekmei/tmp".
     */
    public static String resolvePath(String subPath) {
        return (FileUtils.resolveBaseDir() + "/" + subPath);
    }

    /**
     * Maps a relative name into web cache when type equals "WEB" in any case, and into web storage
     * for any other type or a null type. Leading and trailing slashes are stripped, so "/a/b/"
     * becomes "a/b". A null or empty name yields the folder itself.
     */
    public static File resolveStorageFile(String fileName, String type) {
        if (fileName == null) {
            fileName = "";
        }

        if (type == null) {
            type = "STORAGE";
        }

        fileName = StringUtils.stripLeading(fileName, "/");
        fileName = StringUtils.stripTrailing(fileName, "/");

        File f = null;

        if (type.compareToIgnoreCase("WEB") == 0) {
            f = new File(FileUtils.getWebCacheDir().getAbsolutePath() + "/" + fileName);
        }
        else {
            f = new File(FileUtils.getWebStorageDir().getAbsolutePath() + "/" + fileName);
        }

        return f;
    }

    public static void deleteFile(String path) {
        FileUtils.deleteRecursively(new File(path));
    }

    /**
     * Works depth-first: children are deleted before their folder, since File.delete does not
     * remove a non-empty directory. Plain files are deleted directly, and every delete failure is
     * ignored.
     */
    private static void deleteRecursively(File f) {
        Log.d("removeFile", "file: " + f.getAbsolutePath());

        if (f.isDirectory()) {
            String[] files = f.list();

            if (files != null) {
                for (String child : files) {
                    deleteRecursively(new File(f, child));
                }
            }
        }

        f.delete();
    }

    /**
     * Writes a quality-100 JPEG, named by the current millisecond time, into VEndorsement/photo on
     * external storage. It then inserts the file into MediaStore and broadcasts a media scan for
     * it. The result reports only the file write; the insert and broadcast run after it either
     * way. When storage is not mounted, the method only logs.
     */
    public static boolean saveImageToGallery(Bitmap bitmap, Context context) {
        boolean isRet = false;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
        } else {
            String imagePath = Environment.getExternalStorageDirectory()+"/VEndorsement/photo";
            String fileName = System.currentTimeMillis()+".jpg";
            File file =new File(imagePath);
            if (!file.exists()){
                file.mkdirs();
            }
            file =new File(imagePath, fileName);
            Log.d("writeOutAppImage", "write image file :" + file);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                isRet = true;
            } catch (FileNotFoundException e) {
                Log.e("writeOutAppImage", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("writeOutAppImage", e.getMessage(), e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }

            // need insert image file to Gallery
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                Log.e("writeOutAppImage", e.getMessage(), e);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getPath())));
        }
        return isRet;
    }

    /**
     * Returns false for a null bitmap or an empty path. A null format means JPEG, and quality is
     * always 100. Only an exception while opening, compressing or flushing gives false, and the
     * stream is closed before returning in that case. A failing final close still counts as
     * success.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        boolean isRet = false;

        if ((bitmap != null) && (path != null) && (path.length() != 0)) {
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }

            File f = new File(path);
            File p = f.getParentFile();
            if (!p.exists()) {
                p.mkdirs();
            }

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(f);
                bitmap.compress(format, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
                return isRet;
            }
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRet = true;
        }
        return isRet;

    }

    /**
     * Cuts the prefix plus one slash from the front of every element, so prefix "a" turns
     * "a/b.txt" into "b.txt". The cut is by length alone. A null or empty prefix or array is
     * returned unchanged.
     */
    public static String[] stripPrefixes(String prefix, String[] parts) {
        if ((prefix == null) || (prefix.length() == 0)
            || (parts == null) || (parts.length == 0)) {
            return parts;
        }

        prefix = StringUtils.ensureSuffix(prefix, "/");

        String nodes[] = new String[parts.length];

        for (int i = 0; i < parts.length; ++i) {
            nodes[i] = parts[i].substring(prefix.length());
        }

        return nodes;
    }

    /**
     * Candidates are tried in order and the first usable one is taken. "com/garvaria/seekmei" is
     * always appended, with no trailing slash. Example: filesDir "/data/x/files" gives
     * "/data/x/files/com/garvaria/seekmei".
     */
    private static String resolveBaseDir() {
        if ((FileUtils.basePath != null) && (FileUtils.basePath.length() != 0)) {
            // 缓存 2 秒内解析过的路径
            Date now = new Date();
            long diff = now.getTime() - FileUtils.lastResolvedTime.getTime();

            // Within 2000 ms the cached path is returned, even if filesDir, cacheDir or the
            // storage state changed since.
            if (diff < 2000) {
                return FileUtils.basePath;
            }

            FileUtils.lastResolvedTime = now;
        }

        String dirPath = null;

        // 方法 1 ：使用外部设置的 filesDir
        {
            File f = FileUtils.filesDir;

            if ((f != null) && f.canRead() && f.canWrite()) {
                dirPath = f.getAbsolutePath();
            }
        }

        // 方法 2 ：系统数据目录
        if ((dirPath == null) || (dirPath.length() == 0)) {
            File f = Environment.getDataDirectory();

            if ((f != null) && f.canRead() && f.canWrite()) {
                dirPath = f.getAbsolutePath();
            }
        }

        // 方法 3 ：使用外部设置的 cacheDir
        if ((dirPath == null) || (dirPath.length() == 0)) {
            File f = FileUtils.cacheDir;

            if ((f != null) && f.canRead() && f.canWrite()) {
                dirPath = f.getAbsolutePath();
            }
        }

        // 方法 4 ：SD 卡目录
        if (((dirPath == null) || (dirPath.length() == 0))
            && Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            // SDCard 存在
            File f = Environment.getExternalStorageDirectory();

            // Unlike the other candidates, this one is not checked with canRead or canWrite; only
            // the mounted state is tested.
            if (f != null) {
                dirPath = f.getAbsolutePath();
            }
        }

        // 方法 5 ：下载缓存目录
        if ((dirPath == null) || (dirPath.length() == 0)) {
            File f = Environment.getDownloadCacheDirectory();

            if ((f != null) && f.canRead() && f.canWrite()) {
                dirPath = f.getAbsolutePath();
            }
        }

        // 最后：使用根目录
        if ((dirPath == null) || (dirPath.length() == 0)) {
            // With no usable candidate, the result is "/com/garvaria/seekmei".
            dirPath = "/";
        }

        // Ensures one separator before the suffix: "/" stays "/" and "/data/x" becomes "/data/x/".
        if (! dirPath.endsWith("/")) {
            dirPath += "/";
        }

        dirPath += "com/garvaria/seekmei";

        // Both cache fields are set together, so calls within the next 2000 ms reuse this path.
        FileUtils.lastResolvedTime = new Date();
        FileUtils.basePath = dirPath;

        return dirPath;
    }
}
