/*
 * Lists downloadable voice packs from parallel ProductRef lists and records the one the user taps.
 * initData clears seclect and installs an adapter whose rows show an optional flag file and the
 * pack's name. A tap copies that position's name, link and type into a new OtherLangItem, stores
 * it in seclect and then opens the DOWNLOAD_LANG dialog.
 */
package evvavik.ui.language;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.POP;

/**
 * The downloadable voice packs listed by LangIndexDownloadTask (names, links, flags, types in
 * ProductRef). Touching one keeps it in seclect and asks whether to download it.
 */
public class Language_Other {
    public static OtherLangItem seclect;

    public static void initData(final EvvaVikActivity activity) {
        seclect = null;
        final String flagDir = LangIndexDownloadTask.sTellMeWhereToSaveMyData("");
        activity.setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is the shorter of the name and link lists, so every listed position
                // has both; with no name list yet, the page is empty.
                return ProductRef.name_Text == null ? 0 : Math.min(ProductRef.name_Text.size(), ProductRef.arr_linkText.size());
            }

            @Override
            public Object getItem(int position) {
                return ProductRef.name_Text.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each call builds a new row view; convertView is not reused.
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // A flag is drawn only when the file <position>.png exists in the save folder, so
                // a row without one shows just the name.
                File flag = new File(flagDir, position + ".png");
                if (flag.exists()) {
                    ImageView flagView = new ImageView(activity);
                    flagView.setImageBitmap(BitmapFactory.decodeFile(flag.getPath()));
                    row.addView(flagView);
                }
                TextView name = new TextView(activity);
                name.setText(ProductRef.name_Text.get(position));
                name.setTextSize(ProductRef.listTeatSize);
                row.addView(name);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OtherLangItem item = new OtherLangItem();
                        item.setLanguage(ProductRef.name_Text.get(position));
                        item.setUrl(ProductRef.arr_linkText.get(position));
                        item.setLangType(typeOf(position));
                        seclect = item;
                        activity.errDialog(POP.DOWNLOAD_LANG.ordinal());
                    }
                });
                return row;
            }
        });
    }

    /** The pack's type from the index page's "id" attribute; 0 when missing or not a number. */
    private static int typeOf(int position) {
        try {
            // trim lets " 3 " parse as 3; an index past the end of mode, a null entry or text such
            // as "x" all end in the catch and give 0.
            return Integer.parseInt(ProductRef.mode.get(position).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
