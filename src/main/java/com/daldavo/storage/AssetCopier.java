package com.daldavo.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app's bundled files can be replaced from storage, and copies of assets as plain files
 * (for players that need a path).
 */
public class AssetCopier {

    /**
     * Folders of local home-screen images, shown in turn when the server names none.
     */
    public static final String[] indexImagePaths = {
            new File(Environment.getExternalStorageDirectory(), "index_image").getAbsolutePath()
    };

    /**
     * Folders whose sound files are played instead of the bundled asset of the same name, the
     * first folder first.
     */
    public static class SpeechPaths {
        public static final String[] paths = {
                new File(Environment.getExternalStorageDirectory(), "speech").getAbsolutePath()
        };
    }

    /**
     * Copies the asset to the same name under the app's files folder, once, and returns the copy's
     * path.
     */
    public static String copyAssetToFiles(Context context, String assetName) throws IOException {
        File file = new File(context.getFilesDir(), assetName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // Written under another name first, so a copy cut short is never taken for the asset.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = context.getAssets().open(assetName);
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
        }
        return file.getAbsolutePath();
    }
}
