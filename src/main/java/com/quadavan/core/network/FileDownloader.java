/*
 * Fetches a URL over HttpURLConnection and streams the body into a file, calling its listener at
 * the start, after each chunk, on completion or on error. A listener must be set before run,
 * because every path calls it. A status other than 200 is reported as an IOException through
 * onDownloadError, as are connection and write failures, and the connection is released in every
 * case.
 */
package com.quadavan.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file when run (on the caller's thread), replacing any file there, and
 * reports to its listener.
 */
public class FileDownloader implements Runnable {

    public interface Listener {

        void onDownloadStarted(String url, boolean resuming);

        void onDownloadProgress(String url, int downloaded, int contentLength);

        void onDownloadCompleted(String url, String filePath);

        void onDownloadError(Exception e);
    }

    private final String url;
    private final String destinationFilePath;
    private Listener listener;

    public FileDownloader(String url, String destinationFilePath) {
        this.url = url;
        this.destinationFilePath = destinationFilePath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the status sends the request; any code other than 200 ends the download
            // here.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            // -1 when the server sends no length, so progress listeners must allow for an unknown
            // total.
            int contentLength = connection.getContentLength();
            // Resuming is always false, because each run writes the whole file from the start.
            listener.onDownloadStarted(url, false);
            File file = new File(destinationFilePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            int downloaded = 0;
            // FileOutputStream truncates any existing file, and both streams are closed even when
            // a read fails.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    // Called once per read of up to 8192 bytes; a 20000-byte body read in full
                    // buffers reports totals of 8192, 16384 and 20000.
                    listener.onDownloadProgress(url, downloaded, contentLength);
                }
            }
            listener.onDownloadCompleted(url, destinationFilePath);
        } catch (IOException e) {
            listener.onDownloadError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
