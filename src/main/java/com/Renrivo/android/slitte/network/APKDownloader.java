package com.Renrivo.android.slitte.network;

import android.os.AsyncTask;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the app's APK (getBaseUrl() + "/" + file name) into the app's external files dir; the result is the
 * downloaded file, or null.
 */
public class APKDownloader extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... names) {
        File file = new File(SlitteApp.getAppContext().getExternalFilesDir(null), names[0]);
        Request request = new Request.Builder().url(SlitteDataConnector.getBaseUrl() + "/" + names[0]).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null
                    && FileManager.saveFile(file.getAbsolutePath(), response.body().byteStream())) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
