package com.daldavo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the files of a set of folders in turn, e.g. the local home-screen images.
 */
public class FileScanner {
    private static final Map<String, Integer> nextIndex = new HashMap<>();

    /**
     * The files in dirs, sorted by path, one after another on each call with the same key and from
     * the first again after the last; null when the folders hold none. The folders are read on
     * every call, so files added or removed count at once.
     */
    public static synchronized String getNextFile(String key, String[] dirs) {
        List<String> files = new ArrayList<>();
        for (String dir : dirs) {
            File[] list = new File(dir).listFiles();
            if (list == null) continue;
            for (File file : list) {
                if (file.isFile() && !file.isHidden()) files.add(file.getAbsolutePath());
            }
        }
        if (files.isEmpty()) return null;
        Collections.sort(files);
        Integer next = nextIndex.get(key);
        int index = next == null ? 0 : next % files.size();
        nextIndex.put(key, index + 1);
        return files.get(index);
    }
}
