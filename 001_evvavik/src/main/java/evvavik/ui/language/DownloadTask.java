/*
 * Downloads one URL on a background thread into a ".part" file under ProductRef.rawFileDir, then
 * renames it to privacy.txt and records that path in ProductRef.Privacy_Path. doInBackground
 * reports its outcome as a string: null means the file was saved or the task was cancelled, and
 * any other value is an error text. onPostExecute runs on the main thread and acts only on null,
 * switching ProductRef.screen_type to the privacy page. A partial wake lock keeps the CPU running
 * for the whole download and is released in the outer finally on every path.
 */
package evvavik.ui.language;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

/**
 * AsyncTask that saves the privacy text. It takes the URL as its first parameter, publishes
 * integer percentages as progress, and returns an error string or null.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;

    ProgressDialog dialog;

    public DownloadTask(Context context) {
        this.context = context;

    }

    @Override
    protected String doInBackground(String... sUrl) {
        // keep the CPU running while the download is in progress
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag is the class name, so this lock is easy to tell apart from other wake locks.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // An early return still passes through both finally blocks, so the connection
                    // is closed and the wake lock is released.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // The empty relative path makes this rawFileDir itself, which is created if it is
                // missing.
                String saveDir = sTellMeWhereToSaveMyData("");

                // download the file
                input = connection.getInputStream();
                String privacyPath = saveDir + "/privacy.txt";
                // Writing to a ".part" file first means privacy.txt only ever appears once the
                // download is complete.
                File partFile = new File(privacyPath + ".part");
                output = new FileOutputStream(partFile);

                byte data[] = new byte[4096];
                // total is a long, so total * 100 cannot overflow int. With fileLength 8000, the
                // first 4096-byte chunk publishes 51.
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning null after a cancel does not reach onPostExecute, because
                        // AsyncTask calls onCancelled for cancelled tasks instead.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // The stream is closed before the rename so that all bytes are on disk. The
                // finally block closes it again, which has no effect on a closed stream.
                output.close();
                if (!partFile.renameTo(new File(privacyPath))) {
                    // A failed rename leaves the ".part" file in place and does not set
                    // Privacy_Path.
                    return "Could not save " + privacyPath;
                }
                // Privacy_Path is set only after the final file exists under its real name.
                ProductRef.Privacy_Path = privacyPath;
            } catch (Exception e) {
                // Any failure, including a malformed URL or an I/O error, becomes the exception's
                // text and is returned as the result.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // null is the success value that onPostExecute checks for.
            return null;
        } finally {
            wakeLock.release();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // On the main thread: the refresh pass reads the screen type more than once.
        if (result == null) {
            ProductRef.screen_type = SCREEN_TYPE.PRIVACY_PAGE.ordinal();
        }
    }


    /**
     * Builds the folder path by joining rawFileDir and RelativePath with no separator, then tries
     * mkdirs when the path is not an existing directory. The absolute path is returned whether or
     * not creation succeeded, so a failure only shows up later when a file is written there.
     */
    public static String sTellMeWhereToSaveMyData(String RelativePath) {
        // define the download directory
        final String folder_path = ProductRef.rawFileDir + RelativePath;
        final File folder_main = new File(folder_path);
        if (folder_main.exists() && folder_main.isDirectory()) {
            return folder_main.getAbsolutePath();
        } else {
            if (folder_main.exists()) {
                Log.v("File Manager", "not exists");
            }
        }
        if (!folder_main.mkdirs()) {
            Log.v("File Manager", "Could not create");
        }
        return folder_main.getAbsolutePath();
    }
}
