package evvavik.com.mat;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The mat's message screen: every push message saved in the "history" database (newest first,
 * time, sender and text). The push service redraws it through drawBody while it is in front.
 */
public class MAT_MESSENGER extends Activity {
    public static Activity activity;
    private static ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPrefsUtil.isInMessenger = true;
        drawBody();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPrefsUtil.isInMessenger = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
            adapter = null;
        }
    }

    /** Reloads the messages into the list; does nothing while the screen is not open. */
    public static void drawBody() {
        if (activity == null || adapter == null)
            return;
        ArrayList<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DBConnection(activity, "history").getReadableDatabase();
        Cursor rs = db.query("history", new String[]{"mydatetime", "Fid", "msg"}, "msg IS NOT NULL",
                null, null, null, "mydatetime DESC, id DESC");
        while (rs.moveToNext()) {
            rows.add(rs.getString(0) + "  " + rs.getString(1) + "\n" + rs.getString(2));
        }
        rs.close();
        db.close();
        adapter.clear();
        adapter.addAll(rows);
    }
}
