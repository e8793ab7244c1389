package com.galsatix.tournaments_sfs.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the signed-in player's avatar into files/selfGoogleImg.png off the UI thread and
 * reports success or failure to the listener on the downloading thread. A failed download leaves
 * any earlier avatar in place.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    private static final String FILE_NAME = "selfGoogleImg.png";

    public static void download(Context context, final String url, final ImageDownloadListener listener) {
        final File dir = context.getApplicationContext().getFilesDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(dir, FILE_NAME + ".part");
                boolean status = false;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    status = part.renameTo(new File(dir, FILE_NAME));
                } catch (Exception e) {
                    Log.e(TAG, "download " + url + " failed: " + e);
                }
                if (!status) {
                    part.delete();
                }
                listener.onCompleted(status);
            }
        }, "ImageDownloader").start();
    }
}
