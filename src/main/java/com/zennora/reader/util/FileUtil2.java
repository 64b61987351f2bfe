package com.zennora.reader.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the work directory: text and bytes in and out, sizes, deletion and unzipping. Text is
 * UTF-8.
 */
public class FileUtil2 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static boolean mkdirs(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /**
     * The whole file as text; "" when it cannot be read.
     */
    public static String readToString(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static String readString(String path) {
        return path == null ? "" : readToString(new File(path));
    }

    /**
     * Writes text to the file, creating its folder; append adds to what is there.
     */
    public static boolean writeString(String content, String path, boolean append) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            mkdirs(file.getParentFile());
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), UTF_8);
            writer.write(content == null ? "" : content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes bytes to dir/name.0 (the ".0" marks a finished cache entry).
     */
    public static boolean saveBytes(byte[] bytes, String dir, String name) {
        if (bytes == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!mkdirs(folder)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name + ".0"));
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File from, File to) {
        if (from == null || !from.isFile() || to == null) {
            return false;
        }
        if (to.getParentFile() != null) {
            mkdirs(to.getParentFile());
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.delete());
    }

    public static boolean deletePath(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        return deleteDir(path, true);
    }

    /**
     * Deletes what the folder holds; with deleteSelf the folder too.
     */
    public static boolean deleteDir(String path, boolean deleteSelf) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path), deleteSelf);
    }

    private static boolean deleteRecursively(File file, boolean deleteSelf) {
        if (!file.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteRecursively(child, true);
            }
        }
        if (deleteSelf) {
            ok &= file.delete();
        }
        return ok;
    }

    /**
     * The bytes of a file, or of everything in a folder.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count as "0B", "512B", "1.5KB", "12.3MB" or "1.02GB".
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * A count as it is below ten thousand, else in units of ten thousand: 12345 -> "1.2万".
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    /**
     * The file's MD5 as 32 hex digits; "" when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Unpacks the zip into the folder; entries that would land outside it are skipped.
     */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        if (!mkdirs(dest)) {
            return false;
        }
        ZipInputStream zip = null;
        try {
            String root = dest.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    mkdirs(out);
                    continue;
                }
                mkdirs(out.getParentFile());
                FileOutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    closeQuietly(os);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zip);
        }
    }
}
