/*
 * Builds the privacy page as a vertical layout: a scrolling text block filled from the file at
 * ProductRef.Privacy_Path, with the agree box below it. setView calls readText once, while
 * building, so text downloaded later appears only when the page is built again. A missing or
 * unreadable file shows an empty text block rather than failing.
 */
package evvavik.pub;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import evvavik.com.mainpage.ProductRef;

/**
 * The privacy page: the downloaded privacy text (ProductRef.Privacy_Path) above an agree box. The
 * box sets ProductRef.RegAgree, which enables the page's main button.
 */
public class Privacy {

	/**
	 * The page sits below the title, lebelH lower than position and that much shorter.
	 */
	public static View setView(Activity activity, int width, int height, int[] position, int lebelH) {
		// Example: height 800, lebelH 100 and position {0, 50} give a page 700 high whose top is
		// at 150.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height - lebelH,
				position[0], position[1] + lebelH);

		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(params);

		TextView textView = new TextView(activity);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(ProductRef.listTeatSize);
		textView.setText(readText(ProductRef.Privacy_Path));
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(textView);
		// Zero height with weight 1 lets the scroll view take whatever space the box leaves, so
		// the box stays visible however long the text is.
		view.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		CheckBox agree = new CheckBox(activity);
		agree.setTextColor(Color.BLACK);
		agree.setTextSize(ProductRef.listTeatSize);
		agree.setText(R.string.PRIVACY_AGREE);
		// Starts from the stored choice, so rebuilding the page keeps it.
		agree.setChecked(ProductRef.RegAgree);
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ProductRef.RegAgree = isChecked;
				ProductRef.refashScreen = true;
			}
		});
		view.addView(agree);
		return view;
	}

	/**
	 * The file's text as UTF-8; empty when there is no file yet.
	 */
	static String readText(String path) {
		// A null path, a missing file or a directory all give empty text.
		if (path == null || !new File(path).isFile()) {
			return "";
		}
		InputStream input = null;
		try {
			input = new FileInputStream(path);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// A 10000-byte file arrives as reads of 4096, 4096 and 1808 bytes.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			// Decoding once at the end keeps multi-byte characters that straddle two reads intact.
			return output.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on success and on error alike; a failed close is ignored.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
