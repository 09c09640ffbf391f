/*
 * Uploads the readings the user has ticked in the current result list to the cloud, on a
 * background thread. onPreExecute takes the shared DeleteAdaper from ProductRef. doInBackground
 * opens the database named for the selected product type and turns each selected row into a
 * HistoryData whose fields depend on that type, then passes the rows with the user's profile to
 * ConnectServer. onPostExecute closes the progress dialog, clears the selection and flags the
 * screen for refresh, and the task's result is "Success" when any uploaded record comes back OK,
 * otherwise null.
 */
package evvavik.com.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import evvavik.PID;
import evvavik.com.frame.MyDialog;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.User;
import evvavik.ui.delete.DeleteAdaper;

public class DataToCloudTask extends AsyncTask<Context, Integer, String> {
    private static SQLiteDatabase db;
    private DBConnection dbCreater;
    /**
     * This field is static and assigned in onPreExecute on the UI thread, so the task must be
     * started with execute for doInBackground to see it.
     */
    private static DeleteAdaper resultDataAdpter;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        resultDataAdpter = (DeleteAdaper) ProductRef.resultDataAdpter;
    }

    @Override
    protected String doInBackground(Context... params) {
        // select_type is used as an ordinal into PID. Types without a case end the task with null,
        // and onPostExecute still clears the selection.
        PID pid = PID.values()[ProductRef.select_type];
        switch (pid){
            case KP: dbCreater = new DBConnection(params[0],  "result_data_db_" + ProductRef.userId);
                break;
            case KI: dbCreater = new DBConnection(params[0],  "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString() + ProductRef.userId);
                break;
            case KE: dbCreater = new DBConnection(params[0],  "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString() + ProductRef.userId);
                break;
            case KD:dbCreater = new DBConnection(params[0],  KdRef.getDatabaseName() + ProductRef.userId);
                break;
            default: return null;
        }

        db = dbCreater.getReadableDatabase();

        ArrayList<HistoryData> uploadData = new ArrayList<>();
        HashMap<String,String> userInfo = new HashMap<>();
        userInfo.put("name", ProductRef.userName);
        // The "ROCId" entry carries the stored user's uid, and the profile is loaded again for
        // each field.
        userInfo.put("ROCId", User.load(params[0], ProductRef.userId).getUid());
        userInfo.put("birthday",User.load(params[0], ProductRef.userId).getBirthday());
        userInfo.put("gender",String.valueOf(User.load(params[0], ProductRef.userId).getGender()));
        System.out.println(ProductRef.userName);

        // isSelected is a SparseBooleanArray keyed by row position, so rows never ticked read as
        // false.
        for (int i = 0 ; i < resultDataAdpter.getCount() ; i++)
            if (ProductRef.isSelected.get(i)) {
                HistoryData tmpHis;
                switch (pid){
                    // KP rows carry five fields: three numbers space-padded to width 3 (95 becomes
                    // " 95"), bit 0 of getIpd as "0" or "1", and the date and time joined by a
                    // space.
                    case KP: tmpHis = new HistoryData(5);
                        tmpHis.setValue(0,String.format("%3d", resultDataAdpter.data.get(i).getSystonic()));
                        tmpHis.setValue(1,String.format("%3d", resultDataAdpter.data.get(i).getDiastonic()));
                        tmpHis.setValue(2,String.format("%3d", resultDataAdpter.data.get(i).getHeartrate()));
                        tmpHis.setValue(3,String.format("%d",0x01&resultDataAdpter.data.get(i).getIpd()));
                        tmpHis.setValue(4,resultDataAdpter.data.get(i).getDate() + " " + resultDataAdpter.data.get(i).getTime());
                        break;
                    case KI:
                    case KE: tmpHis = new HistoryData(2);
                        // KI and KE hold tenths, so 365 becomes "36.5". String.format uses the
                        // default locale, so the decimal separator may be a comma.
                        tmpHis.setValue(0,String.format("%3.1f", resultDataAdpter.data.get(i).getSystonic() / 10.0));
                        tmpHis.setValue(1,resultDataAdpter.data.get(i).getDate() + " " + resultDataAdpter.data.get(i).getTime());
                        break;
                    case KD: tmpHis = new HistoryData(2);
                        // KD holds hundredths, formatted to two decimals in a width of 5: 1234
                        // becomes "12.34" and 5 becomes " 0.05".
                        tmpHis.setValue(0,String.format("%5.2f", resultDataAdpter.data.get(i).getSystonic() / 100.0));
                        tmpHis.setValue(1,resultDataAdpter.data.get(i).getDate() + " " + resultDataAdpter.data.get(i).getTime());
                        break;
                    default: tmpHis = null;
                }

                uploadData.add(tmpHis);
            }
        db.close();

        if (uploadData.size() != 0) {
            UploadAllDataRes res = null;
            switch (pid){
                case KP:
                    System.out.println("uploadBpmData");
                    res = ConnectServer.uploadBpmData(uploadData,userInfo);
                    break;
                case KI:
                case KE:
                case KD:
                    res = ConnectServer.uploadThermometerData(uploadData,userInfo);
                    break;
                default:
            }
            // A single OK result is enough for "Success", even if other records were rejected.
            if (res != null && res.getData() != null)
                for (UploadAllDataRes.Result r : res.getData())
                    if ("OK".equals(r.getStatus()))
                        return "Success";
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        MyDialog.setProgressPercent(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on success and failure alike, so the dialog is always dismissed.
        MyDialog.cancel();
        // Clears the selection and requests a list refresh. The toast appears only when the cloud
        // took at least one reading.
        ProductRef.isSelected = new SparseBooleanArray();
        ProductRef.refashScreen = true;
        if (s != null)
            Toast.makeText(ProductRef.cur_activity,"Success",Toast.LENGTH_LONG).show();
    }
}
