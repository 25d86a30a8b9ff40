// Stand-in for the metaio asset manager: copies the app's assets to its files folder and gives their paths.
package com.metaio.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetsManager {
    public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
        extractTree(context, "", overwrite);
    }

    private static void extractTree(Context context, String path, boolean overwrite) throws IOException {
        String[] children = context.getAssets().list(path);
        if (children == null || children.length == 0) {
            extract(context, path, overwrite);
            return;
        }
        for (String child : children) {
            extractTree(context, path.isEmpty() ? child : path + "/" + child, overwrite);
        }
    }

    private static File extract(Context context, String asset, boolean overwrite) throws IOException {
        File target = new File(context.getFilesDir(), asset);
        if (target.isFile() && !overwrite) {
            return target;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    public static File getAssetPathAsFile(Context context, String asset) {
        try {
            return extract(context, asset, false);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getAssetPath(Context context, String asset) {
        File file = getAssetPathAsFile(context, asset);
        return file != null ? file.getAbsolutePath() : null;
    }
}
