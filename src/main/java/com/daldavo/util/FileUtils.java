package com.daldavo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the log files: make the log folder, delete old logs, list the logs to upload.
 */
public class FileUtils {

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteDirOrFile(File file) {
        if (file == null) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirOrFile(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /**
     * Files in dirPath whose names end with suffix, in its subfolders too when isRecursive.
     */
    public static List<File> listFilesInDirWithFilter(String dirPath, String suffix, boolean isRecursive) {
        List<File> list = new ArrayList<>();
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) return list;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                list.add(file);
            } else if (isRecursive && file.isDirectory()) {
                list.addAll(listFilesInDirWithFilter(file.getPath(), suffix, true));
            }
        }
        return list;
    }
}
