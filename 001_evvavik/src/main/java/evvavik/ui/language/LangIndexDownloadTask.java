/*
 * Fetches the language pack index page and downloads one flag image per entry for the language
 * picker. The page address comes from the evvavik.langpack.url system property, or the built-in
 * default when that property is unset. LangDownloadTask also calls indexUrl to resolve pack
 * folders. Each anchor's absolute href, text and id, and each img's absolute src and alt, go into
 * fresh ProductRef lists that other code reads afterwards. Each image is saved as "<index>.png" in
 * rawFileDir, with the same network and isTransfer abort checks as LangDownloadTask. On success
 * with at least one link, the task switches screen_type to OTHER_LANG.
 */
package evvavik.ui.language;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * -------------
 * 目 的 下載FLAG
 * -------------
 * 其他功能 網路狀態判定  Dialog Switch
 */

public class LangIndexDownloadTask extends AsyncTask<EvvaVikActivity, LangIndexDownloadTask.STATUS, Boolean> {
    private static final String TAG = "LangIndexDownloadTask";
    /**
     * Read once when the task is created, so later changes to the property do not affect a task
     * that already exists.
     */
    String downloadUrl = indexUrl();

    /** The pack index's address (the evvavik.langpack.url setting); the packs' folders lie beside it. */
    static String indexUrl() {
        // When the property is not set, System.getProperty returns the second argument.
        return System.getProperty("evvavik.langpack.url", "http://www.langpack.example/app/flag20171106.html");
    }

    EvvaVikActivity activity;
    ProgressDialog dialog;
    private int mPercent;

    @Override
    protected Boolean doInBackground(EvvaVikActivity... params) {
        //取得資料
        activity = params[0];

        //跳出Dialog Switch
        publishProgress(STATUS.DIALOG);

        //獲取網路狀態
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        //判定網路可否連線
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            publishProgress(STATUS.ERR_NETWORK);
            return false;
        }

        // The lists are replaced at the start of every run, so a failed run leaves them empty or
        // partly filled.
        ProductRef.arr_linkText = new ArrayList<>();
        ProductRef.name_Text = new ArrayList<>();
        ProductRef.img_linkText = new ArrayList<>();
        ProductRef.code = new ArrayList<>();
        ProductRef.mode = new ArrayList<>();

        //下載網址住所
        Document doc;
        //將存放置指定文件
        String sdCardDirPath = sTellMeWhereToSaveMyData("");

        try {
            Log.i(TAG, "Download Html " + downloadUrl);
            doc = Jsoup.connect(downloadUrl).get();
            Log.i(TAG, "Parse Html ");
            Elements links = doc.getElementsByTag("a");
            for (Element link : links) {
                // absUrl resolves the href against the page's address and gives an empty string
                // when that is not possible.
                String linkHref_ = link.absUrl("href");
                String linkName_ = link.ownText();
                String linkMode_ = link.attr("id");
                ProductRef.arr_linkText.add(linkHref_);
                ProductRef.name_Text.add(linkName_);
                // Link text and id are added alongside each href, so all three lists stay aligned
                // by position.
                ProductRef.mode.add(linkMode_);
            }

            Elements imgs = doc.getElementsByTag("img");
            for (Element img : imgs) {
                String img_linkHref = img.absUrl("src");
                String img_code = img.attr("alt");
                ProductRef.img_linkText.add(img_linkHref);
                ProductRef.code.add(img_code);
            }
            doc.clone();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        //加強判定防 毛包
        if (!activeNetwork.isConnected() || ProductRef.arr_linkText.size() == 0) {
            publishProgress(STATUS.ERR_NETWORK);
            return false;
        }
        if (!ProductRef.isTransfer)
            return false;
        Log.i(TAG, "Download Flag");
        //開始下載
        try {
            // Images are paired with links by position, and the loop stops at the shorter of the
            // two lists.
            for (int i = 0; i < ProductRef.arr_linkText.size() && i < ProductRef.img_linkText.size(); i++) {
                if (!activeNetwork.isConnected()) {
                    publishProgress(STATUS.ERR_NETWORK);
                    return false;
                }
                if (!ProductRef.isTransfer)
                    return false;
                java.net.URL url = new java.net.URL(ProductRef.img_linkText.get(i));
                int count;
                url.openConnection();
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new BufferedInputStream(url.openStream());
                    // Files are named by position, such as 0.png and 1.png, and overwrite any
                    // earlier download.
                    output = new FileOutputStream(sdCardDirPath + "/" + i + ".png");
                    Log.i(TAG, "Download Flag " + url.toString());
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        if (!activeNetwork.isConnected()) {
                            publishProgress(STATUS.ERR_NETWORK);
                            output.close();
                            input.close();
                            return false;
                        }
                        if (!ProductRef.isTransfer) {
                            output.close();
                            input.close();
                            return false;
                        }
                        //Write FILE
                        output.write(data, 0, count);
                    }
                    // Published once per finished file. With 4 links, the values are 0, 25, 50 and
                    // 75, so 100 is never shown.
                    updatePercent((i) * 100 / ProductRef.arr_linkText.size());
                    //關閉stamp
                    input.close();
                    output.flush();
                    output.close();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure on any image ends the run with false, and images already saved are kept.
            return false;
        }
        return true;
    }


    @Override
    protected void onProgressUpdate(STATUS... status) {

        switch (status[0]) {
            case DIALOG:
                DialogSwitch.info(activity, POP.DOWN_PROGRESS_BAR.ordinal());
                // MyDialog.percentText must already exist when this is set, which is why it comes
                // after DialogSwitch.info.
                MyDialog.percentText.setText(activity.getString(R.string.WAITTING));

                break;
            case UPDATE_PERCENT:
                MyDialog.setProgressPercent(mPercent);
                break;
            case ERR_NETWORK:
                DialogSwitch.info(activity, POP.INTERNET_ERR.ordinal());
                break;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // The dialog is dismissed on both success and failure.
        MyDialog.cancel();
        if (!success) {
            Log.i(TAG, "Download LangIndex Fail or Cancel");
        } else {
            Log.i(TAG, "Download LangIndex Success");
            if (ProductRef.arr_linkText.size() > 0) {
                // The new screen type takes effect together with the refresh flag set on the next
                // line.
                ProductRef.screen_type = SCREEN_TYPE.OTHER_LANG.ordinal();
                ProductRef.refashScreen = true;
            }
        }
    }

    /**
     * -----------------------
     * 狀態
     * -----------------------
     */
    enum STATUS {
        /**
         * Progress kinds this task publishes to onProgressUpdate.
         */
        DIALOG, UPDATE_PERCENT, ERR_NETWORK
    }

    /**
     * Stores the value first, because publishProgress only carries the STATUS.
     */
    private void updatePercent(int percent) {
        mPercent = percent;
        publishProgress(STATUS.UPDATE_PERCENT);
    }

    //教它儲存路徑的
    public static String sTellMeWhereToSaveMyData(String RelativePath) {
        // With an empty RelativePath, the trailing "/" is dropped when File normalizes the path,
        // so this resolves to rawFileDir itself. The absolute path is returned even if mkdirs
        // fails.
        final String folder_path = ProductRef.rawFileDir + "/" + RelativePath;
        final File folder_main = new File(folder_path);
        if (folder_main.exists() && folder_main.isDirectory()) {
            return folder_main.getAbsolutePath();
        } else if (!folder_main.exists()) {
            Log.w("File Manager", "not exists " + folder_main.getAbsolutePath());
        }
        if (!folder_main.mkdirs()) {
            Log.e("File Manager", "Could not create " + folder_main.getAbsolutePath());
        }
        return folder_main.getAbsolutePath();
    }
}
