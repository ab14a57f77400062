/*
 * File-system helpers that probe lock files, read and write whole files as strings or bytes,
 * delete trees, refresh a file from an asset by MD5, pick a base directory and query free and
 * total space through StatFs. getBaseDirPath prefers an "enavi" folder on mounted external storage
 * and otherwise falls back to the app's files directory, and getEDataPath and getTmpPath build on
 * it, so those paths move together. Many methods print and swallow exceptions, returning null,
 * false or true as noted at each method.
 */
package com.evleria.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.specialtopic.utils.ResUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Calendar;

public class FileUtils {

    /**
     * Tries an exclusive tryLock and releases it at once; "rw" mode creates the file if it is
     * missing. Any failure to open or lock counts as locked, including
     * OverlappingFileLockException when this same process already holds a lock on the file.
     */
    public static boolean isFileLocked(String lockFilePath) {
        FileLock lock = null;
        FileChannel channel = null;
        RandomAccessFile lockFile = null;
        try {
            lockFile = new RandomAccessFile(lockFilePath, "rw");
            channel = lockFile.getChannel();
            lock = channel.tryLock();
            if (lock != null) {
                return false;
            } else {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } catch (OverlappingFileLockException e) {
            e.printStackTrace();
            return true;
        } finally {

            // This cleanup runs after the return value is chosen, releasing the lock before the
            // channel and file are closed.
            try {
                if (lock != null)
                    lock.release();
                if (channel != null)
                    channel.close();
                if (lockFile != null)
                    lockFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean fileExists(String filePath) {
        // Both null and an empty path give false.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null && file.exists())
                return true;
        }
        return false;
    }

    // 从文件读到内存
    public static String readFileToString(String filePath) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        File file = new File(filePath);
        FileInputStream inputStream = new FileInputStream(file);
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        // Bytes are decoded with the platform default charset, and trim removes leading and
        // trailing characters up to U+0020, such as spaces and newlines.
        String cfg = new String(outputStream.toByteArray());
        inputStream.close();
        outputStream.close();
        return cfg.trim();
    }

    public static void deleteRecursively(File fileOrDirectory) {
        // Children are deleted depth-first, so each directory is already empty when its own delete
        // runs.
        if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory
                .listFiles()) deleteRecursively(child);
        fileOrDirectory.delete();
    }

    /**
     * The file is rewritten whenever the asset data is non-null; a differing MD5, or a missing
     * file, only adds an explicit delete before FileOutputStream creates it again. Null asset data
     * leaves the file untouched.
     */
    public static void updateAssetFile(Context context, String name, File path) {
        String oldMd5 = null;
        if (path.exists())
            oldMd5 = MD5Util.getFileMD5(path.getAbsolutePath());
        byte[] data = ResUtil.decodeAssetResData(context, name);
        if (data != null) {
            String newMd5 = MD5Util.getByteArrayMD5(data);
            if (newMd5 != null && !newMd5.equals(oldMd5)) {
                path.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(path);
                fos.write(data);
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String getEDataPath(Context context) {
        String ret;
        String path = getBaseDirPath(context);
        File efile = new File(path, "EData");
        if (!efile.exists()) {
            if (efile.mkdir()) {}
        }
        // The result is "<base>/EData/" with a trailing slash, and the directory is created first
        // if it is absent.
        ret = efile.toString() + "/";
        return ret;
    }

    public static String getBaseDirPath(Context context) {
        String sd_path = getExternalStoragePath(context);
        // Paths of two characters or fewer are skipped; the "enavi" folder, with a trailing
        // separator, is used only if ensureDirectory can find or create it.
        if (sd_path != null && sd_path.length() > 2) {
            sd_path = sd_path + File.separator + "enavi"
                    + File.separator;
            if (ensureDirectory(sd_path))
                return sd_path;
        }

        // The fallback has no trailing separator, so getTmpPath gives ".../files/tmp" here but
        // ".../enavi//tmp" on external storage, which File still resolves.
        sd_path = context.getFilesDir().toString();
        if (sd_path == null || sd_path.length() <= 2
                || !new File(sd_path).isDirectory()) {
        }

        return sd_path;
    }

    /**
     * Returns true when the directory exists or mkdirs creates it, and in both cases makes it
     * readable, writable and executable for all users (ownerOnly false). NoSuchMethodError is
     * caught for platforms that lack these setters.
     */
    private static boolean ensureDirectory(String sd_path) {
        boolean ret = false;

        File dir = new File(sd_path);
        if (!dir.isDirectory()) {
            if (dir.mkdirs()) {
                ret = true;
                try {
                    dir.setExecutable(true, false);
                    dir.setWritable(true, false);
                    dir.setReadable(true, false);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }

            }
        } else {
            ret = true;
            try {
                dir.setExecutable(true, false);
                dir.setWritable(true, false);
                dir.setReadable(true, false);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    private static boolean makeDirectories(File cur) {
        boolean ret = true;

        File curDir = cur;
        if (!cur.isDirectory()) {
            File parDir = cur.getParentFile();
            if (parDir != null && !parDir.isDirectory()) {
                makeDirectories(parDir);
            }
            if (!cur.exists())
                ret = curDir.mkdir();

            try {
                curDir.setExecutable(true, false);
                curDir.setWritable(true, false);
                curDir.setReadable(true, false);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

            return ret;
        }

        return ret;
    }

    /**
     * Returns null unless the storage state is MEDIA_MOUNTED; getBaseDirPath relies on that null
     * to fall back to internal storage.
     */
    public static String getExternalStoragePath(final Context context) {
        String path = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    /**
     * Replaces the file with the string's default-charset bytes; if the parent directory is
     * missing, createNewFile throws, the trace is printed and nothing is written.
     */
    public static void writeStringToFile(File path, String data) {

        try {
            if (path.exists()) {
                path.delete();
            }
            path.createNewFile();
            byte[] data2 = data.getBytes();
            OutputStream os = new FileOutputStream(path);
            os.write(data2);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeBytesToFile(File path, byte[] data) {
    }

    public static String getTmpPath(Context context) {
        String base_dir = getBaseDirPath(context);
        return base_dir + File.separator + "tmp";
    }

    /**
     * Null or empty data returns early and leaves any existing file in place; an IOException
     * reaches the caller, while other exceptions are only printed.
     */
    public static void writeBytesToPath(String path, byte[] data) throws IOException {
        try {
            if (data == null || data.length == 0)
                return;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            os.write(data);
            os.flush();
            os.close();
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A missing file gives null, and any exception, IOException included, is caught here and also
     * gives null.
     */
    public static byte[] readBytesFromFile(String path) throws IOException {
        byte[] res = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return res;
            }
            FileInputStream inputStream = new FileInputStream(file);

            byte[] bytes = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int length = inputStream.read(bytes);
                if (length == -1)
                    break;
                outputStream.write(bytes, 0, length);
            }
            outputStream.close();
            inputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableSize(String path) {
        StatFs sf = new StatFs(path);
        sf.restat(path);
        // The long cast happens before the multiplication so large volumes do not overflow int,
        // for example 3,000,000 blocks of 4096 bytes give 12,288,000,000 bytes.
        return ((long) sf.getAvailableBlocks()) * sf.getBlockSize();
    }

    public static long getTotalSize(String path) {
        StatFs sf = new StatFs(path);
        sf.restat(path);
        return ((long) sf.getBlockCount()) * sf.getBlockSize();
    }

    /**
     * Returns 0 when external storage is not mounted, without touching StatFs.
     */
    public static long getExternalAvailableSize() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return getAvailableSize(Environment.getExternalStorageDirectory()
                    .toString());
        } else {
            return 0;
        }
    }

    public static long getDataAvailableSize() {
        return getAvailableSize("/data");
    }

    public static long getExternalTotalSize() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return getTotalSize(Environment.getExternalStorageDirectory()
                    .toString());
        } else {
            return 0;
        }
    }

    public static long getDataTotalSize() {
        return getTotalSize("/data");
    }

    /**
     * Creates "<sd_path>/autonavi/.nomedia" if it is missing, and throws if the autonavi folder
     * does not exist. It then moves the file's modified time back to 1 January 1970 08:00:00 in
     * the default time zone whenever the current time is later. Calendar.set leaves the current
     * milliseconds in place, so newtime can vary by up to 999 ms between calls.
     */
    public static void markNoMediaDir(String sd_path) {
        try {
            File nomedia = new File(sd_path + "/autonavi/.nomedia");

            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
            long oldtime = nomedia.lastModified();
            Calendar d = Calendar.getInstance();
            d.set(1970, 0, 1, 8, 0, 0);
            long newtime = d.getTimeInMillis();

            if (oldtime > newtime) {
                nomedia.setLastModified(newtime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
