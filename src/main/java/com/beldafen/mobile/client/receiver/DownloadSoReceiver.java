/*
 * Reacts to a "DOWNLOAD_SO_FINISH" broadcast. It copies the file at SoDownloadTask.soPath into the
 * app's private "lib" directory under a fixed file name, then stops DownloadSoService, which
 * registers this receiver while it runs.
 */
package com.beldafen.mobile.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldafen.mobile.client.service.DownloadSoService;

import unnamed.FileUtils;
import unnamed.SoDownloadTask;

public class DownloadSoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, and the constant-first equals also copes with a null
        // action.
        if ("DOWNLOAD_SO_FINISH".equals(action)) {
            installSo(context);
        }
    }

    // Copies the downloaded library into the private lib dir and stops the download service.
    private void installSo(Context context) {
        String destDir = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
        String destPath = destDir + "/libxwalkcore.so";
        FileUtils.copyFile(SoDownloadTask.soPath, destPath);

        Intent intent = new Intent(context,
                DownloadSoService.class);
        context.stopService(intent);
    }
}
