/*
 * Downloads one URL on a worker thread into folder/fileName and reports back on the main thread.
 * Each chunk read may publish a percentage to DownloadProgressListener, and onPostExecute hands
 * ResponseListener either the file's absolute path or "Error". Both listeners are called without a
 * null check, so a caller passes both.
 */
package com.ralnerix.wave52.NetworkUtils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to folder/name, reporting progress in percent; answers the saved path, or
 * "Error".
 */
public class DownloadAsync extends AsyncTask<Void, Integer, String> {

    private final String url;
    private final String folder;
    private final String fileName;
    private final DownloadProgressListener progressListener;
    private final ResponseListener responseListener;

    public DownloadAsync(String url, String folder, String fileName, DownloadProgressListener progressListener, ResponseListener responseListener) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.progressListener = progressListener;
        this.responseListener = responseListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            File file = new File(folder, fileName);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends the task here, before the file or its folder is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Error";
            }
            // This is -1 when the server sends no length, and then no progress is published at
            // all.
            int length = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    // total is a long, so total * 100 cannot overflow on a large file; for
                    // example, 50,000 of 200,000 bytes gives 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // A bad URL and a failed read or write all come back as the same "Error" string.
            return "Error";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        responseListener.onResponse(result);
    }

    public interface DownloadProgressListener {
        void onProgress(int progress);
    }

    public interface ResponseListener {
        void onResponse(String result);
    }
}
