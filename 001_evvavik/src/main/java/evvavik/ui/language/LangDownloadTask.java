/*
 * Downloads one language pack into a per-language folder and then makes that language the current
 * one. The background thread shows the progress dialog, checks connectivity, and resolves the
 * item's URL against the pack index address. It then reads every anchor href from the pack page
 * with Jsoup, deletes old .mp3 files in the folder, and streams each linked file from the sixth
 * link on. Before each step and on every chunk it aborts with false if the network is down or the
 * shared ProductRef.isTransfer flag is false. On the main thread, onPostExecute either stores the
 * pack name and type in shared preferences and switches the user's language, or clears the saved
 * OTHER-language settings.
 */
package evvavik.ui.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;
import evvavik.pub.User;

/**
 * -------------
 * 目 的 下載其他語系
 * -------------
 * 其他功能 網路狀態判定  Dialog Switch
 */

public class LangDownloadTask extends AsyncTask<OtherLangItem, LangDownloadTask.STATUS, Boolean> {
    /**
     * Log tag shared by every message this task writes.
     */
    private static final String TAG = "LangDownloadTask";

    private Context mContext;
    private OtherLangItem mLangItem;
    /**
     * Latest percentage. It is written by the background thread and read in onProgressUpdate,
     * because publishProgress only carries a STATUS value.
     */
    private int mPercent;
    SharedPreferences sharedPreferences;

    public LangDownloadTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(OtherLangItem... params) {
        //取得資料
        mLangItem = params[0];

        //跳出Dialog Switch
        publishProgress(STATUS.DIALOG);

        //獲取網路狀態
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This NetworkInfo object is checked again at each later step instead of being fetched
        // anew.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        //判定網路可否連線
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            publishProgress(STATUS.ERR_NETWORK);
            return false;
        }
        //下載網址住所 (a fixed pack's name resolves against the pack site evvavik.langpack.url names)
        String URL = java.net.URI.create(LangIndexDownloadTask.indexUrl()).resolve(mLangItem.getUrl()) + "/";

        //設置HTML接收Array
        ArrayList<String> linkItem = new ArrayList<>();
        Document doc;
        try {
            Log.i(TAG, "Download Html " + URL);
            //連接網址
            doc = Jsoup.connect(URL).get();
            Log.i(TAG, "Parse Html ");
            //取出網址 a href 鍵值直
            Elements links = doc.getElementsByTag("a");
            for (Element link : links) {
                String linkHref = link.attr("href");
                // The raw href text is kept, not the absolute URL, because each entry is later
                // appended to URL to form the download address and also used as the local file
                // name.
                linkItem.add(linkHref);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        //加強判定防 毛包語系
        if (!activeNetwork.isConnected() || linkItem.size() == 0) {
            publishProgress(STATUS.ERR_NETWORK);
            // A page with no anchors counts as a network error, so an empty listing never clears
            // the old files.
            return false;
        }
        // isTransfer is a shared stop flag. When it is false, the task ends quietly with no error
        // dialog.
        if (!ProductRef.isTransfer)
            return false;

        //將存放置指定文件
        String sdCardDirPath = sTellMeWhereToSaveMyData(String.valueOf(ProductRef.select_other_language));
        Log.i(TAG, "Clear Dir " + sdCardDirPath);
        //刪除原有存在的MP3 檔案
        File dirsPath = new File(sdCardDirPath);
        if (dirsPath.isDirectory()) {
            for (File child : dirsPath.listFiles()) {
                // Only .mp3 files are removed. Everything else in the folder is kept and logged.
                if (child.getName().endsWith(".mp3")) {
                    Log.i(TAG, "Delete Child " + child.getName());
                    child.delete();
                } else {
                    Log.i(TAG, "Pass Child " + child.getName());
                }
            }
        }
        //檢查是否有網路
        if (!activeNetwork.isConnected()) {
            publishProgress(STATUS.ERR_NETWORK);
            return false;
        }
        //加強判定防 毛包
        if (!ProductRef.isTransfer)
            return false;
        //開始下載 (從第5個位置開始)
        InputStream input = null;
        OutputStream output = null;
        try {
            // The first five anchors are skipped. If the page has five or fewer links, nothing is
            // downloaded and the task still returns true.
            for (int i = 5; i < linkItem.size(); i++) {
                if (!activeNetwork.isConnected()) {
                    publishProgress(STATUS.ERR_NETWORK);
                    return false;
                }
                if (!ProductRef.isTransfer)
                    return false;
                File target = new File(sdCardDirPath, linkItem.get(i));
                // A link whose canonical path falls outside the folder, such as one containing
                // "../", is logged and skipped instead of being written.
                if (!isInsideDir(dirsPath, target)) {
                    Log.w(TAG, "Skip Link " + linkItem.get(i));
                    continue;
                }
                //將資料實體化
                java.net.URL url = new java.net.URL(URL + linkItem.get(i));

                int count;

                url.openConnection();

                input = new BufferedInputStream(url.openStream());
                // An existing file with the same name is overwritten.
                output = new FileOutputStream(target);

                Log.i(TAG, "Download MP3" + url.toString());
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    if (!activeNetwork.isConnected()) {
                        publishProgress(STATUS.ERR_NETWORK);
                        output.close();
                        input.close();
                        // Both streams are closed here, and the finally block closes them again
                        // without effect.
                        return false;
                    }
                    if (!ProductRef.isTransfer) {
                        output.close();
                        input.close();
                        return false;
                    }

                    // 用來顯示下載的百分比
                    updatePercent((i - 4) * 100 / (linkItem.size() - 5));
                    output.write(data, 0, count);
                }
                //關閉stamp
                output.flush();
                output.close();
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure on any file fails the whole pack, and files already written stay in the
            // folder.
            return false;
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(STATUS... status) {
        // This runs on the main thread. The context must be an EvvaVikActivity, or the cast in the
        // DIALOG and ERR_NETWORK cases fails.
        switch (status[0]) {
            case DIALOG:
                //DialogSwitch Dialog顯示
                DialogSwitch.info((EvvaVikActivity) mContext, POP.DOWN_PROGRESS_BAR.ordinal());
                break;
            //更新百分比
            case UPDATE_PERCENT:
                // Shows whatever mPercent holds when this runs, so queued updates may show the
                // same number more than once.
                MyDialog.setProgressPercent(mPercent);
                break;
            case ERR_NETWORK:
                DialogSwitch.info((EvvaVikActivity) mContext, POP.INTERNET_ERR.ordinal());
                break;
        }

    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        //dismiss dialog
        MyDialog.cancel();
        // On failure, settings are cleared only when the selected slot is the OTHER language. For
        // any other slot, nothing beyond the log happens.
        if (!success) {
            Log.i(TAG, "Download Lang Fail or Cancel");
            //清除其他語系的語言設定
            if (LANGUAGE.OTHER.ordinal() == ProductRef.select_other_language) {
                for (int i = 0; i < User.getUserCount(mContext); i++) {
                    // Each user index from 0 to the user count minus one has its "language" key
                    // removed if it points at OTHER. A missing key reads as ENIGISH, so it is left
                    // alone.
                    if (LANGUAGE.OTHER.ordinal() == SharedPrefsUtil.getValue(mContext, "language" + i, LANGUAGE.ENIGISH.ordinal())) {
                        SharedPrefsUtil.clearValue(mContext, "language" + i);
                    }
                }

                if (LANGUAGE.OTHER.ordinal() == SharedPrefsUtil.getValue(mContext, "hospital_language", LANGUAGE.ENIGISH.ordinal())) {
                    SharedPrefsUtil.clearValue(mContext, "hospital_language");
                }

                // Removes the stored name and type for this slot so that it no longer counts as
                // downloaded.
                SharedPrefsUtil.clearValue(mContext, "other_language_name" + ProductRef.select_other_language);
                SharedPrefsUtil.clearValue(mContext, "download_language" + ProductRef.select_other_language);
                return;
            }
        } else {
            Log.i(TAG, "Download Lang Success");

            // The pack's display name and type are stored under keys ending in the slot number.
            SharedPrefsUtil.putValue(mContext, "other_language_name" + ProductRef.select_other_language, mLangItem.getLanguage());
            SharedPrefsUtil.putValue(mContext, "download_language" + ProductRef.select_other_language, mLangItem.getLangType());


            // Always reads the name stored for slot 5, with "Others" as the fallback. langText's
            // default branch compares against this value.
            SharedPrefsUtil.languageOther = SharedPrefsUtil.getValue(mContext, "other_language_name5", "Others");
            //語系設定
            langText(ProductRef.select_other_language);

            // select_type must be a valid PID ordinal. Only HOSPITAL also updates
            // hospital_language.
            PID pid = PID.values()[ProductRef.select_type];
            switch (pid) {
                case HOSPITAL:
                    SharedPrefsUtil.putValue(mContext, "hospital_language", ProductRef.select_other_language);
                    break;
            }
            // Stores the chosen slot as the language of the current user, ProductRef.userId.
            SharedPrefsUtil.putValue(mContext, "language" + ProductRef.userId, ProductRef.select_other_language);

            // Asks the screen to redraw with the new language.
            ProductRef.refashScreen = true;
        }
    }


    /**
     * -----------------------
     * 狀態
     * -----------------------
     */
    enum STATUS {
        /**
         * Progress kinds handled by onProgressUpdate: show the dialog, update the percentage, or
         * show the network error.
         */
        DIALOG, UPDATE_PERCENT, ERR_NETWORK
    }

    private void updatePercent(int percent) {
        mPercent = percent;
        publishProgress(STATUS.UPDATE_PERCENT);
    }

    /**
     * Adding the separator stops a sibling prefix from matching. For example, folder "/d/5" gives
     * base "/d/5/", so "/d/50/x.mp3" is rejected. An IOException from canonicalization reaches the
     * download loop's catch and fails the whole pack.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    //教它儲存路徑的
    public static String sTellMeWhereToSaveMyData(String RelativePath) {
        // Always inserts "/" between rawFileDir and RelativePath. If the path exists but is not a
        // directory, mkdirs fails and only an error is logged. The absolute path is returned in
        // every case.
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

    private void chickDate(String country, int select_other_language) {
        //將下載 date 存入
        sharedPreferences = mContext.getSharedPreferences("data", 0);
        // Stores SharedPrefsUtil.download_date at the slot index in the "data" preferences, under
        // the country code as key. The index must lie inside that array.
        sharedPreferences.edit().putString(country, SharedPrefsUtil.download_date[select_other_language]).apply();
    }


    private void setLang(Locale locale) {
        // The app locale is only changed for the KP product type. For any other type this method
        // does nothing.
        if (ProductRef.select_type == PID.KP.ordinal()) {
            Resources resources = mContext.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            config.locale = locale;
            resources.updateConfiguration(config, displayMetrics);
        }
    }

    private void langText(int lg_position) {
        System.out.println("LANG LangText:" + lg_position);

        // Slots 0 to 4 each store their date under a fixed code, and slots 2 and 4 store the date
        // without changing the locale. Any other slot stores no date and picks a locale only when
        // languageOther matches one of the two names.
        switch (lg_position) {
            case 0:
                chickDate("ENGLISH", lg_position);
                setLang(Locale.ENGLISH);
                break;
            case 1:
                chickDate("CHINESE", lg_position);
                setLang(Locale.TAIWAN);
                break;
            case 2:
                chickDate("ES", lg_position);
                break;
            case 3:
                chickDate("DE", lg_position);
                setLang(Locale.GERMAN);
                break;
            case 4:
                chickDate("FR", lg_position);

                break;
            default:
                if (SharedPrefsUtil.languageOther.equals("台語")) {
                    setLang(Locale.TAIWAN);
                } else if (SharedPrefsUtil.languageOther.equals("English")) {
                    setLang(Locale.ENGLISH);
                }
        }
    }
}
