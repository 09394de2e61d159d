/*
 * Static helpers for cache files: they sum a directory's size, format a byte count as MB, GB or
 * TB, and delete the internal or external cache directory recursively.
 */
package com.tallania.news.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileCacheUtil {

    /**
     * 获取目录文件大小
     */
    public static long getDirSize(File dir) {
        long dirSize = 0;
        try {
            // listFiles returns null when dir is not a readable directory. The resulting exception
            // is caught, so the method then returns the sum gathered so far, which is 0 at the top
            // level.
            File[] files = dir.listFiles();
            for (int i=0; i<files.length; ++i) {
                if (files[i].isDirectory()) {
                    dirSize += getDirSize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * 转换文件大小
     */
    public static String formatSize(double bytes) {
        String fileSizeString = "";
        // Sizes under 1 GB are always shown in MB, even tiny ones: 512 bytes gives "0.00MB".
        // 1610612736 bytes gives gbsize 1.5 and "1.50GB".
        double mbsize = bytes/1024/1024;
        double gbsize = mbsize/1024;
        double tbsize = gbsize/1024;

        if (gbsize < 1) {
            BigDecimal b = new BigDecimal(Double.toString(mbsize));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeString = b.toPlainString()+"MB";
        } else if(tbsize<1) {
            BigDecimal b = new BigDecimal(Double.toString(gbsize));
            b= b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeString = b.toPlainString()+"GB";
        }else{
            BigDecimal b = new BigDecimal(tbsize);
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeString = b.toPlainString()+"TB";
        }
        return fileSizeString;
    }

    /**
     * 清除内部缓存
     */
    public static boolean clearInternalCache(Context context) {
        return deleteRecursively(context.getCacheDir());
    }

    /**
     * 清除外部缓存
     */
    public static void clearExternalCache(Context context) {
        final String state = Environment.getExternalStorageState();
        // The external cache is only touched when external storage is mounted.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * 采用递归法删除目录或文件
     */
    private static boolean deleteRecursively(final File file) {
        final boolean isDir = null!=file && file.isDirectory();
        if (isDir) {
            // Children are deleted first, because File.delete fails on a non-empty directory. The
            // first failure returns false and leaves the remaining entries in place.
            String[] children = file.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

}
