/*
 * Uploads locally stored measurements to a cloud service on a background thread and shows the
 * outcome in the calling list frame. For non-hospital product types it reloads the per-user result
 * history through DB() into static arrays on SharedPrefsUtil, builds one request keyed by the
 * stored card id, gets a server id and token, then uploads. For the hospital type it groups the
 * given DdcRecord list by each record's unique key and uploads each group. It counts
 * acknowledgements per record and deletes the records that are fully acknowledged. Progress codes
 * 1 (started), 2 (done, with success and fail counts) and 3 (failed) drive dialogs or toasts in
 * onProgressUpdate.
 */
package evvavik.com.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.gson.UploadAllDataReq;
import evvavik.com.gson.UploadAllDataRes;
import evvavik.com.gson.UploadUserInfoReq;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.hospital.HospitalRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DataBank;
import evvavik.pub.POP;

/**
 * Params are unused, progress values are integer codes plus optional counts, and every path of
 * doInBackground returns null, so onPostExecute receives null.
 */
public class DDCToCloudTask extends AsyncTask<Void, Integer, String>{
    public static final String TAG = "DDCToCloudTask";
    private UiListFrame context;
    private List<DdcRecord> list;
    /**
     * The Z pattern writes the zone offset without a colon, such as +0800; this shared formatter
     * turns every measurement time into the string sent to the server.
     */
    private static final DateFormat ISO_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    public DDCToCloudTask(Context context, List<DdcRecord> list) {
        super();

        // The constructor accepts any Context, but the cast requires a UiListFrame, because
        // onProgressUpdate later calls errDialog and getString on it.
        this.context = (UiListFrame) context;
        this.list = list;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Code 1 replaces any open dialog with the "uploading" notice before the network work
        // starts.
        publishProgress(1);
        HashMap<String, HealthCard> healthCards = new HashMap<String, HealthCard>();
        // userInfos and healthCards decide which keys get uploaded and through which server;
        // uploadData holds the request body per key.
        HashMap<String, UploadUserInfoReq> userInfos = new HashMap();
        HashMap<String, UploadAllDataReq> uploadData = new HashMap();
        // For each key, recordIndexs lists the list index of every measurement in the same order
        // they were added to that key's data, so the j-th server result can be mapped back to its
        // record.
        HashMap<String, ArrayList<Integer>> recordIndexs = new HashMap();
        // needResponses maps a list index to the number of its measurements still unacknowledged;
        // a record counts as uploaded only when this reaches zero.
        HashMap<Integer, Integer> needResponses = new HashMap();
        // dt starts as the current time; if a later parse fails, dt keeps whatever value it last
        // held.
        Date dt = new Date();

        if(ProductRef.select_type != PID.HOSPITAL.ordinal()) {
            // DB() resets HISTORYCOUNT and the parallel history arrays from the database, so the
            // checks and loops below see fresh data.
            DB();
            // With no stored rows nothing is sent, and the final tally reports zero successes and
            // zero failures.
            if (SharedPrefsUtil.HISTORYCOUNT != 0) {
                String key = null;
                // Only the KP and KG cases assign key, and both use the stored card id as the
                // single upload key.
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                     case KG:
                        if (SharedPrefsUtil.TIME != null) {
                            key = SharedPrefsUtil.CARDID;
                            if (!uploadData.containsKey(key)) {
                                uploadData.put(key, new UploadAllDataReq());
                            }
                            if (!recordIndexs.containsKey(key)) {
                                recordIndexs.put(key, new ArrayList<Integer>());
                            }
                            // In this mode only index 0 is sent, which is the newest row because
                            // DB() sorts by mydatetime descending.
                            if(SharedPrefsUtil.KPCID2.equals("Jiamei") && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()){
                                try {
                                    dt = sdf.parse(SharedPrefsUtil.TIME[0]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Any positive stored ipd value becomes true.
                                ipd = (SharedPrefsUtil.IPD[0] > 0 ? true : false);
                                uploadData.get(key).getData().add(new UploadAllDataReq.Bpm(
                                        "", ISO_FMT.format(dt), SharedPrefsUtil.KPCID[0], SharedPrefsUtil.SYS[0], SharedPrefsUtil.DIA[0], SharedPrefsUtil.Pulse[0], ipd));
                            }else {
                                // Otherwise every loaded row is added, in the newest-first order
                                // produced by DB().
                                for (int i = 0; i < SharedPrefsUtil.HISTORYCOUNT; i++) {
                                    System.out.println(SharedPrefsUtil.KPCID[i]);

                                    ipd = (SharedPrefsUtil.IPD[i] > 0 ? true : false);
                                    try {
                                        dt = sdf.parse(SharedPrefsUtil.TIME[i]);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println(SharedPrefsUtil.TIME[i]);

                                    switch (PID.values()[ProductRef.select_type]) {
                                        case KP:
                                            // Blood pressure entries have an empty serial and use
                                            // the row's KPCID where the hospital path uses
                                            // ConnectServer.getClientId().
                                            uploadData.get(key).getData().add(new UploadAllDataReq.Bpm(
                                                    "", ISO_FMT.format(dt), SharedPrefsUtil.KPCID[i], SharedPrefsUtil.SYS[i], SharedPrefsUtil.DIA[i], SharedPrefsUtil.Pulse[i], ipd));
                                            break;
                                        case KG:
                                            // SYS/10 is integer division, so a stored 1234 becomes
                                            // 123, and the Pulse column plus one becomes the
                                            // second value, so 0 becomes 1.
                                            uploadData.get(key).getData().add(new UploadAllDataReq.Glu(
                                                    "", ISO_FMT.format(dt), SharedPrefsUtil.KPCID[i], SharedPrefsUtil.SYS[i]/10, SharedPrefsUtil.Pulse[i]+1));
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                }

                // The last argument is the key's second character parsed as a base-10 digit, so a
                // key like "A1..." gives 1. A non-digit there throws NumberFormatException, which
                // is not caught here.
                UploadUserInfoReq userInfo =
                        new UploadUserInfoReq(null, key, key, SharedPrefsUtil.BIRTHDAY, Integer.valueOf(key.substring(1, 2), 10));

                UploadAllDataReq allData = uploadData.get(key);
                String clientData, serverId=null, serverToken=null;
                // The raw response is used twice below: once through JWTdecoded for the id, and
                // once as JSON for the token.
                clientData = ConnectServer.getId(userInfo);
                Log.i("CloudUpload","res:"+(clientData == null ? "null" : "received"));
                try
                {
                    // The id comes from the decoded second dot-separated segment. The token is the
                    // "data" field of the raw response. A null response or a missing key throws,
                    // because org.json get throws when a key is absent. The catch then leaves
                    // serverId and serverToken null.
                    JSONObject object = new JSONObject(JWTdecoded(clientData));
                    if(object.get("id")!=null)
                        serverId = object.get("id").toString();
                    object = new JSONObject(clientData);
                    if(object.get("data")!=null)
                        serverToken = object.get("data").toString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }


                // In this branch any failure ends the task early with code 3, so code 2 and the
                // final tally are skipped. Empty data returns quietly without any code.
                if (serverId != null && !serverId.isEmpty()) {
                    if (allData.getData().size() != 0) {
                        Log.i("CloudUpload", "id:" + serverId);
                        UploadAllDataRes res = ConnectServer.uploadAllData(serverToken, serverId, allData);
                        Log.i("CloudUpload","up:"+res);
                        if (res == null || res.getData() == null) {
                            publishProgress(3);
                            Log.w(TAG, "Can't upload all data by " + key);
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    publishProgress(3);
                    Log.w(TAG, "Can't get UID by " + key);
                    return null;
                }
            }
        }else{
            // The loop index i, not the record id, is the key of needResponses and recordIndexs,
            // so the final tally can call list.get(index).
            for (int i = 0; i < list.size(); i++) {
                DdcRecord ddcRecord = list.get(i);
                if (ddcRecord != null) {
                    // Records sharing a unique key are grouped into one upload request and one
                    // user or card entry.
                    String key = ddcRecord.getUniqueKey(context);
                    // Type 1 uploads through ConnectServer with user info, and type 2 through
                    // GlobalConnectServer with card data. For any other type the key reaches
                    // neither map, so its measurements are never sent and the record is tallied as
                    // failed.
                    switch (ddcRecord.getCardType()) {
                        case 1:
                            InsuranceCard card = (InsuranceCard) ddcRecord.getCard(context);
                            // Only the first record seen for a key builds the user info; later
                            // records with the same key just add measurements.
                            if (!userInfos.containsKey(key)) {
                                UploadUserInfoReq userInfo;
                                String regionCode = "";
                                // The region code comes from the second character of the ROC id:
                                // "1", "A" or "C" give 1, "2", "B" or "D" give 2, and anything
                                // else gives 0.
                                switch (card.getRocId().substring(1, 2)) {
                                    case "1":
                                    case "A":
                                    case "C":
                                        regionCode = "1";
                                        break;
                                    case "2":
                                    case "B":
                                    case "D":
                                        regionCode = "2";
                                        break;
                                    default:
                                        regionCode = "0";
                                }
                                userInfo = new UploadUserInfoReq(
                                        card.getCardId(),
                                        card.getName(),
                                        card.getRocId(),
                                        card.getBirthday(),
                                        Integer.parseInt(regionCode));
                                userInfos.put(key, userInfo);
                            }
                            break;
                        case 2:
                            if (!healthCards.containsKey(key)) {
                                // As with insurance cards, the first card seen for a key is kept.
                                healthCards.put(key, (HealthCard) ddcRecord.getCard(context));
                            }
                            break;
                    }
                    if (!uploadData.containsKey(key)) {
                        uploadData.put(key, new UploadAllDataReq());
                    }
                    if (!recordIndexs.containsKey(key)) {
                        recordIndexs.put(key, new ArrayList<Integer>());
                    }
                    // A record with no measurement times keeps a count of 0 and is therefore
                    // tallied as a success and deleted at the end.
                    needResponses.put(i, 0);
                    // Each measurement type appends the same index i once and raises its count by
                    // one. For example, a record at index 4 with blood pressure and temperature
                    // gives the entries [4, 4] and a count of 2.
                    if (ddcRecord.getMeasuredAtBpm() != null) {
                        recordIndexs.get(key).add(i);
                        needResponses.put(i, needResponses.get(i) + 1);
                        uploadData.get(key).getData().add(new UploadAllDataReq.Bpm(
                                ddcRecord.getDccSn(),
                                ISO_FMT.format(ddcRecord.getMeasuredAtBpm()),
                                ConnectServer.getClientId(),
                                ddcRecord.getSysP(),
                                ddcRecord.getDiaP(),
                                ddcRecord.getPulse(),
                                ddcRecord.getIpd()
                        ));
                    }
                    if (ddcRecord.getMeasuredAtTmm() != null) {
                        recordIndexs.get(key).add(i);
                        needResponses.put(i, needResponses.get(i) + 1);
                        uploadData.get(key).getData().add(new UploadAllDataReq.Tmm(
                                ddcRecord.getDccSn(),
                                ISO_FMT.format(ddcRecord.getMeasuredAtTmm()),
                                ConnectServer.getClientId(),
                                ddcRecord.getTemp()
                        ));
                    }
                    if (ddcRecord.getMeasuredAtBmi() != null) {
                        recordIndexs.get(key).add(i);
                        needResponses.put(i, needResponses.get(i) + 1);
                        uploadData.get(key).getData().add(new UploadAllDataReq.Bmi(
                                ddcRecord.getDccSn(),
                                ISO_FMT.format(ddcRecord.getMeasuredAtBmi()),
                                ConnectServer.getClientId(),
                                ddcRecord.getWeight(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                        ));
                    } else if (SharedPrefsUtil.KP_7800_KG_MANUAL != 0) {
                        Date date = new Date();
                        recordIndexs.get(key).add(i);
                        needResponses.put(i, needResponses.get(i) + 1);
                        uploadData.get(key).getData().add(new UploadAllDataReq.Bmi(
                                ddcRecord.getDccSn(),
                                ISO_FMT.format(date),
                                ConnectServer.getClientId(),
                                (float) (SharedPrefsUtil.KP_7800_KG_MANUAL/10f),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                        ));
                        // Clearing the manual weight means only the first record without a BMI
                        // time in this run receives it.
                        SharedPrefsUtil.KP_7800_KG_MANUAL = 0;
                    }
                    if (ddcRecord.getMeasuredAtGlu() != null) {
                        recordIndexs.get(key).add(i);
                        needResponses.put(i, needResponses.get(i) + 1);
                        uploadData.get(key).getData().add(new UploadAllDataReq.Glu(
                                ddcRecord.getDccSn(),
                                ISO_FMT.format(ddcRecord.getMeasuredAtGlu()),
                                ConnectServer.getClientId(),
                                ddcRecord.getGlucose(),
                                ddcRecord.getAcpc()
                        ));
                    }
                }
            }

            // Only keys from insurance cards are uploaded here; keys from health cards are handled
            // in the loop after this branch.
            for (String key : userInfos.keySet()) {
                UploadUserInfoReq userInfo = userInfos.get(key);
                UploadAllDataReq allData = uploadData.get(key);
                String clientData, serverId=null, serverToken=null;
                clientData = ConnectServer.getId(userInfo);
                Log.i("CloudUpload","res:"+(clientData == null ? "null" : "received"));
                try
                {
                    JSONObject object = new JSONObject(JWTdecoded(clientData));
                    if(object.get("id")!=null)
                        serverId = object.get("id").toString();
                    object = new JSONObject(clientData);
                    if(object.get("data")!=null)
                        serverToken = object.get("data").toString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }



                if (serverId != null && !serverId.isEmpty()) {
                    if (allData.getData().size() != 0) {
                        Log.i("CloudUpload","id:"+serverId);
                        UploadAllDataRes res = ConnectServer.uploadAllData(serverToken, serverId, allData);
                        Log.i("CloudUpload","up:"+res);
                        if (res == null || res.getData() == null) {
                            publishProgress(3);
                            Log.w(TAG, "Can't upload all data by " + key);
                            // A failed key only skips to the next key; its records keep non-zero
                            // counts and end up tallied as failed.
                            continue;
                        }
                        ArrayList<UploadAllDataRes.Result> result = res.getData();
                        // Results are matched by position: result j belongs to the record at
                        // recordIndexs.get(key).get(j). Only an "OK" status lowers that record's
                        // count, so [4, 4] needs two OK results to reach zero.
                        for (int j = 0; j < result.size(); j++) {
                            UploadAllDataRes.Result r = result.get(j);
                            if (r.getStatus() != null && r.getStatus().equals("OK")) {
                                int index = recordIndexs.get(key).get(j);
                                needResponses.put(index, needResponses.get(index)-1);
                            }
                        }
                    } else {
                        continue;
                    }
                } else {
                    publishProgress(3);
                    Log.w(TAG, "Can't get UID by " + key);
                    continue;
                }
            }
        }

        // healthCards is filled only in the hospital branch, so this loop has entries only after
        // that branch runs.
        for (String key : healthCards.keySet()) {
            Log.v(TAG, "cardNumber " + key);
            UploadAllDataReq allData = uploadData.get(key);
            HealthCard card = healthCards.get(key);
            String clientData, serverId=null, serverToken=null;
            // The server id request is built from the card key, gender, height and birthday rather
            // than from a user-info request.
            clientData = GlobalConnectServer.getId(key, card.getGender(), card.getHeight(), card.getBirthday());
            try
            {
                JSONObject object = new JSONObject(JWTdecoded(clientData));
                if(object.get("id")!=null)
                    serverId = object.get("id").toString();
                object = new JSONObject(clientData);
                if(object.get("data")!=null)
                    serverToken = object.get("data").toString();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }



            if (serverId != null && !serverId.isEmpty()) {
                if (allData.getData().size() != 0) {
                    UploadAllDataRes res = GlobalConnectServer.uploadAllData(serverToken, serverId, allData);
                    if (res == null || res.getData() == null) {
                        publishProgress(3);
                        Log.w(TAG, "Can't upload all data by " + key);
                        continue;
                    }
                    ArrayList<UploadAllDataRes.Result> result = res.getData();
                    for (int j = 0; j < result.size(); j++) {
                        UploadAllDataRes.Result r = result.get(j);
                        // In this loop any non-null status lowers the count, whereas the
                        // insurance-card loop requires "OK".
                        if (r.getStatus() != null) {
                            int index = recordIndexs.get(key).get(j);
                            needResponses.put(index, needResponses.get(index)-1);
                        }
                    }
                } else {
                    continue;
                }
            } else {
                // A missing id reports code 3, and the loop simply moves on because this is its
                // last statement.
                publishProgress(3);
                Log.w(TAG, "Can't get UID by " + key);
            }
        }

        int success =0, fail=0;
        // a record counts as uploaded once every one of its measurements was acknowledged
        for (Integer index : needResponses.keySet()) {
            // A count of zero means every measurement of the record was acknowledged, so the
            // record is removed from local storage through delete(context).
            if (needResponses.get(index) == 0) {
                Log.i(TAG, "DdcRecord update success " + list.get(index).getId());
                success++;
                list.get(index).delete(context);
            }else{
                Log.i(TAG, "DdcRecord update fail " + list.get(index).getId());
                fail++;
            }
        }
        // Code 2 carries the success and fail counts as item[1] and item[2]; in the non-hospital
        // branch both stay zero because needResponses is never filled there.
        publishProgress(2, success, fail);
        // For non-hospital products, code 3 also follows code 2 whenever no history arrays are
        // loaded.
        if(SharedPrefsUtil.TIME==null && (ProductRef.select_type != PID.HOSPITAL.ordinal()))
        {
            publishProgress(3);
        }
        return null;
    }
    /**
     * db holds the connection that DB() opens and closes within the same call.
     */
    static SQLiteDatabase db;
    /**
     * ipd is an instance field reused as scratch space for each history row.
     */
    Boolean ipd;
    /**
     * This pattern matches the "date time" strings that DB() builds for SharedPrefsUtil.TIME, so
     * each stored time can be parsed back into a Date.
     */
    SimpleDateFormat sdf=new SimpleDateFormat(ProductRef.DATE_FORMAT+" "+ProductRef.TIME_FORMAT);
    static Vector<DataBank> resultData;
    int dblength=0;
    /**
     * Splits on literal dots, because the regex escapes the dot. It logs the decoded header and
     * payload, then returns the decoded second segment. Input with fewer than two segments, or a
     * null input, throws, and the catch rethrows it to the caller.
     */
    public static String JWTdecoded(String JWTEncoded) throws Exception {
        try {
            String[] split = JWTEncoded.split("\\.");
            try{
                Log.d("CloudUpload", "Header: " + getJson(split[0]));
                Log.d("CloudUpload", "Body: " + getJson(split[1]));
            }catch (UnsupportedEncodingException e) {
            }
            return getJson(split[1]);
        } catch (Exception e) {
            throw e;
        }
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException{
        // URL_SAFE selects the base64 alphabet with "-" and "_" that JWT segments use; the bytes
        // are then read as UTF-8.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
    /**
     * Chooses a per-user database by product: KP and KG use different name prefixes, and userid
     * falls back to 0. It reads every resultdata row newest first, with id breaking ties, into the
     * static parallel arrays.
     */
    public void DB() {
        DBConnection dbConn=null;
        switch(PID.values()[ProductRef.select_type]) {
            case KP:
                dbConn = new DBConnection(context, "result_data_db_" + SharedPrefsUtil.getValue(context,"userid",0));
                break;
            case KG:
                dbConn = new DBConnection(context, "kg_result_data_db_" + SharedPrefsUtil.getValue(context,"userid",0));
                break;
        }

        db = dbConn.getReadableDatabase();
        Cursor rs;
        rs = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC");

        // The arrays are sized to the row count so that index i matches the i-th row read, and
        // HISTORYCOUNT starts at 0 until rows are read.
        SharedPrefsUtil.TIME = new String[rs.getCount()];
        SharedPrefsUtil.SYS = new int[rs.getCount()];
        SharedPrefsUtil.DIA = new int[rs.getCount()];
        SharedPrefsUtil.Pulse = new int[rs.getCount()];
        SharedPrefsUtil.IPD = new int[rs.getCount()];
        SharedPrefsUtil.KPCID=new String[rs.getCount()];
        SharedPrefsUtil.HISTORYCOUNT = 0;

        resultData=new Vector<DataBank>();
        int[] processResult_bp=new int[7];
        String[] PROCESSRESULT=new String[1];
        String[] TIME2=new String[2];
        int i=0;

        while (rs.moveToNext()) {
            // The same stored datetime is formatted twice, once with the date pattern and once
            // with the time pattern.
            TIME2[0] = DBConnection.getDateTimeFormat(rs.getString(rs.getColumnIndex("mydatetime")), ProductRef.DATE_FORMAT);
            TIME2[1] = DBConnection.getDateTimeFormat(rs.getString(rs.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
            PROCESSRESULT[0]=rs.getString(rs.getColumnIndex("cid"));
            System.out.println(TIME2[0]+" "+TIME2[1]);

            processResult_bp[0] = rs.getInt(rs.getColumnIndex("id"));
            processResult_bp[1] = rs.getInt(rs.getColumnIndex("systonic"));
            processResult_bp[2] = rs.getInt(rs.getColumnIndex("diastonic"));
            processResult_bp[3] = rs.getInt(rs.getColumnIndex("heartrate"));
            processResult_bp[4]= rs.getInt(rs.getColumnIndex("ipd"));
            processResult_bp[5] = rs.getInt(rs.getColumnIndex("temperature"));
            processResult_bp[6]= rs.getInt(rs.getColumnIndex("haveTemperature"));

            // Joining the two parts with a space gives the form that the sdf pattern expects when
            // doInBackground parses it.
            SharedPrefsUtil.TIME[i]=TIME2[0]+" "+TIME2[1];
            SharedPrefsUtil.SYS[i]=processResult_bp[1];
            SharedPrefsUtil.DIA[i]=processResult_bp[2];
            SharedPrefsUtil.Pulse[i] =processResult_bp[3];
            SharedPrefsUtil.IPD[i]=processResult_bp[4];
            SharedPrefsUtil.KPCID[i]=PROCESSRESULT[0];
            i++;
            // HISTORYCOUNT is updated after each row, so it ends equal to the number of rows read.
            SharedPrefsUtil.HISTORYCOUNT = i;
            resultData.add(new DataBank(TIME2, processResult_bp, DataBank.TYPE.DEFAULT));
        }
        rs.close();
        db.close();
    }
    @Override
    protected void onProgressUpdate(Integer... item) {
        super.onProgressUpdate(item);
        switch (PID.values()[ProductRef.select_type]){
            case KP:
            case KG:
                // In this mode results appear as toasts only, and codes 2 and 3 clear the upload
                // flag so later uploads use dialogs again.
                if (SharedPrefsUtil.KPCID2.equals("Jiamei") && SharedPrefsUtil.ONLY_MEASURE_UPDLOAD) {
                    switch (item[0]) {
                        case 1:
                            // 顯示上傳中提示
                            MyDialog.cancel();
                            Toast.makeText(context, R.string.uploading_the_data, Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            Toast.makeText(context, R.string.kp_records_uploaded_success, Toast.LENGTH_SHORT).show();
                            SharedPrefsUtil.ONLY_MEASURE_UPDLOAD =false;
                            break;
                        case 3:
                            Toast.makeText(context, R.string.uploaded_failed, Toast.LENGTH_SHORT).show();
                            SharedPrefsUtil.ONLY_MEASURE_UPDLOAD =false;
                            break;
                    }
                } else {
                    switch (item[0]) {
                        case 1:
                            // 顯示上傳中提示
                            MyDialog.cancel();
                            // Code 1 opens a dialog without buttons and shows the uploading text
                            // in it.
                            context.errDialog(POP.UPDATA_NO_BUTTON.ordinal());
                            MyDialog.msgTxt.setText(context.getString(R.string.uploading_the_data));
                            break;

                        case 2:
                            MyDialog.cancel();
                            context.errDialog(POP.INTERNET_ERR.ordinal());
                            String msger = "";
                            // sent is 1 when only the newest row was uploaded, and HISTORYCOUNT
                            // otherwise.
                            int sent = (SharedPrefsUtil.KPCID2.equals("Jiamei") && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) ? 1 : SharedPrefsUtil.HISTORYCOUNT;
                            if (item.length > 1 && item[1] != null && item[1] != 0) {
                                // This branch reports the sent row count rather than item[1],
                                // because that mode never tallies records.
                                msger = msger + context.getString(R.string.n_records_uploaded_success, sent);
                            }
                            if (item.length > 2 && item[2] != null && item[2] != 0) {
                                if (!msger.isEmpty()) msger = msger + "\n";
                                msger = msger + context.getString(R.string.n_records_uploaded_failed, item[2]);
                            }
                            // With zero counts the message still reports success with sent; for
                            // example, HISTORYCOUNT 5 with counts 0 and 0 shows the success text
                            // for 5 records.
                            if (msger.isEmpty())
                                msger = context.getString(R.string.n_records_uploaded_success, sent);
                            MyDialog.msgTxt.setText(msger);
                            break;
                        case 3:
                            MyDialog.cancel();
                            context.errDialog(POP.INTERNET_ERR.ordinal());
                            MyDialog.msgTxt.setText(context.getString(R.string.uploaded_failed));
                            break;
                    }
                }
                break;
            default:
                // Product types other than KP and KG, including the hospital type, land here and
                // report the real tallies.
                switch (item[0]) {
                    case 1:
                        // 顯示上傳中提示
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        MyDialog.msgTxt.setText(context.getString(R.string.uploading_the_data));
                        break;

                    case 2:
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        String msg = "";
                        // With 3 successes and 1 failure, the message has the success line, then a
                        // newline, then the failure line.
                        if (item.length > 1 && item[1] != null && item[1] != 0) {
                            msg = msg + context.getString(R.string.n_records_uploaded_success, item[1]);
                        }
                        if (item.length > 2 && item[2] != null && item[2] != 0) {
                            if (!msg.isEmpty()) msg = msg + "\n";
                            msg = msg + context.getString(R.string.n_records_uploaded_failed, item[2]);
                        }
                        // When both counts are zero, no record was processed, so the user is asked
                        // to select a measurement record.
                        if (msg.isEmpty())
                            msg = context.getString(R.string.please_select_at_least_one_measurement_record);
                        MyDialog.msgTxt.setText(msg);
                        break;
                    case 3:
                        MyDialog.cancel();
                        context.errDialog(POP.INTERNET_ERR.ordinal());
                        MyDialog.msgTxt.setText(context.getString(R.string.uploaded_failed));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ProductRef.isSelected = new SparseBooleanArray();
        if (SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() == ProductRef.screen_type) {
            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
        }
        ProductRef.refashScreen = true;
        HospitalRef.finishAfterDccMeasureDone(this.context);
    }
}
