/*
 * Copies, creates and inspects files on local storage and starts image saving through the image
 * loader. The two copyFile overloads differ in error handling: the String one reports failure by
 * returning null and closes its streams through closeStream, while the File one throws and closes
 * streams in nested finally blocks. saveImage hands a path to ImageLoader with a SaveImageListener
 * that does the copying once loading ends. getImageType relies on bytesToHex to compare a file's
 * first four bytes with known image signatures.
 */
package com.soldador.iwifi.util;

import android.content.Context;

import com.lorletec.android.lib.utils.StreamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Null and empty paths count as missing without touching the file system.
     */
    public static boolean fileExists(String path) {
        if (path != null && path.length() > 0) {
            File file = new File(path);
            return file.exists();
        }

        return false;
    }

    /***
     * 复制文件
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return 文件复制成功后的路径 null 表示失败
     */
    public static String copyFile(File srcFile, String destFile) {
        // Parent directories are made first because FileOutputStream does not create them; a
        // directory that still cannot be made shows up as the exception caught below, which
        // returns null.
        File copyFile = new File(destFile);
        File copyFileParent = copyFile.getParentFile();
        if (!copyFileParent.exists() || !copyFileParent.isDirectory()) {
            copyFileParent.mkdirs();
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(copyFile);

            int readCount;
            // Copies in 1 KB chunks and writes only readCount bytes, so the last partial chunk
            // adds no stale data; a 2500-byte file takes reads of 1024, 1024 and 452.
            byte[] buffer = new byte[1024];
            while ((readCount = input.read(buffer)) != -1) {
                output.write(buffer, 0, readCount);
            }

            return destFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStream(input);
            closeStream(output);
        }
    }

    /**
     * 复制文件；目标已存在且 overwrite 为 false 时不复制。错误以异常抛出。
     */
    public static void copyFile(File srcFile, File destFile, boolean overwrite) throws IOException {
        // An existing target with overwrite false returns quietly, so callers cannot tell a
        // skipped copy from a completed one.
        if (destFile.exists() && !overwrite) {
            return;
        }
        createDirs(destFile.getParent());
        FileInputStream input = new FileInputStream(srcFile);
        // The nested try blocks close the output before the input and still close the input when
        // opening the output throws.
        try {
            FileOutputStream output = new FileOutputStream(destFile);
            try {
                StreamUtils.copy(input, output);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * 创建目录（包括上级目录）
     */
    public static boolean createDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // Returns true both when the directory already exists and when mkdirs creates it.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static void closeStream(InputStream input) {
        try {
            if (input != null) input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void closeStream(FileOutputStream output) {
        try {
            if (output != null) output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File createFileIfAbsent(String path) {
        File directFile = new File(path);
        // Returns the same File whether it already existed, was just created or could not be
        // created, so callers must check exists() themselves.
        if (!directFile.exists()) {
            // 检查父路径是否存在，不存在则继续创建
            File parentFile = directFile.getParentFile();
            if (!parentFile.exists() || !parentFile.isDirectory()) {
                parentFile.mkdirs();
            }

            try {
                directFile.createNewFile();
                return directFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return directFile;
    }

    public static void saveImage(final Context context, final String imagePath) {
        ImageLoader.getInstance().loadImage(imagePath, new SaveImageListener(context, imagePath));
    }

    /***
     * 根据文件的头字节判断文件类型
     *
     * @param file 文件
     * @return 如果是图片文件，返回文件的类型，否则返回 file；读取失败返回 null
     */
    public static String getImageType(File file) {
        //对文件进行判别
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // PNG 和 GIF 的文件头为 4 个字节，JPG 只比较前 3 个字节
            byte[] b = new byte[4];
            // A file shorter than four bytes leaves the remaining slots at 0, which become 00 in
            // the hex string.
            is.read(b, 0, b.length);
            String fileCode = bytesToHex(b);
            // bytesToHex emits lowercase digits, so every comparison ignores case; JPEG matches on
            // the first six hex characters only.
            if (fileCode.regionMatches(true, 0, "FFD8FF", 0, 6)) {
                return "jpg";
            } else if ("89504E47".equalsIgnoreCase(fileCode)) {
                return "png";
            } else if ("47494638".equalsIgnoreCase(fileCode)) {
                return "gif";
            }

            return "file";
        } catch (Throwable e) {
            // 读取失败时返回 null
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // 关闭失败时忽略
                }
            }
        }

        return null;
    }

    private static String bytesToHex(byte[] source) {
        StringBuilder stringBuilder = new StringBuilder();
        if (source == null || source.length <= 0) {
            return null;
        }

        for (int i = 0; i < source.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives ff
            // instead of ffffffff.
            int v = source[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits, so byte 10 becomes 0a and each byte always adds exactly two
            // characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }
}
