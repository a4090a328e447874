/*
 * Stand-in for the APV PDF viewer's OpenFileActivity (cx.hell.android.pdfview), which is not
 * available here. It takes the PDF it is started with (the intent's data Uri, type
 * application/pdf, as eCheckInMenuPage.openPdf sends it) and shows the file's name in a TextView.
 * It renders nothing.
 */
package cx.hell.android.pdfview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class OpenFileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView file_label = new TextView(this);
		file_label.setPadding(24, 24, 24, 24);
		file_label.setTextSize(18);

		Uri uri = getIntent().getData();
		if (uri != null) {
			file_label.setText(uri.getLastPathSegment());
		}

		setContentView(file_label);
	}
}
