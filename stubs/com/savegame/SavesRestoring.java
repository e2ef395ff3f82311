// Replacement for outside save-restoring code that can't be had. On the app's first start it copies
// every file shipped under assets/saves/ into the app's data directory, keeping its path below
// saves/, then leaves a mark so that later starts never overwrite the player's progress.
package com.savegame;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoring {

    private static final String TAG = "SavesRestoring";
    private static final String SAVES = "saves";

    public static void DoSmth(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        File mark = new File(dataDir, ".saves_restored");
        if (mark.exists()) {
            return;
        }
        try {
            AssetManager assets = context.getAssets();
            String[] names = assets.list(SAVES);
            if (names.length == 0) {
                return;
            }
            for (String name : names) {
                copy(assets, SAVES + "/" + name, new File(dataDir, name));
            }
            mark.createNewFile();
            Log.i(TAG, "saves restored to " + dataDir);
        } catch (IOException e) {
            Log.e(TAG, "saves not restored", e);
        }
    }

    /** A path with no entries below it is a file. */
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names.length == 0) {
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        for (String name : names) {
            copy(assets, path + "/" + name, new File(target, name));
        }
    }
}
