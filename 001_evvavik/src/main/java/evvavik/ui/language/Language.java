/*
 * Fills the language page's single-choice list with one row per LANGUAGE value and checks the row
 * stored as the current user's language. tatal_lang comes from the shortest of the three CONTRTY
 * arrays: 10 names, 8 URIs and 9 ids give 8.
 */
package evvavik.ui.language;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.LANGUAGE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The language page: one row per LANGUAGE, in its order, with the current user's language checked.
 * tatal_lang is how many of them have a pack in the CONTRTY_* arrays.
 */
public class Language {
    public static int tatal_lang;

    public static void initData(EvvaVikActivity activity) {
        String[] names = activity.getResources().getStringArray(R.array.CONTRTY_NAME);
        tatal_lang = Math.min(names.length, Math.min(activity.getResources().getStringArray(R.array.CONTRTY_URI).length,
                activity.getResources().getIntArray(R.array.CONTRTY_ID).length));
        ArrayList<String> rows = new ArrayList<>();
        for (LANGUAGE lang : LANGUAGE.values()) {
            int i = lang.ordinal();
            // The OTHER row shows a name saved under its ordinal, or "Others" when none was saved;
            // the other rows fall back to the enum name when CONTRTY_NAME is shorter than
            // LANGUAGE.
            if (lang == LANGUAGE.OTHER)
                rows.add(SharedPrefsUtil.getValue(activity, "other_language_name" + i, "Others"));
            else
                rows.add(i < names.length ? names[i] : lang.name());
        }
        activity.setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, rows));
        ListView list = activity.getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int current = SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        // A stored index outside the rows leaves nothing checked.
        if (current >= 0 && current < rows.size())
            list.setItemChecked(current, true);
    }
}
