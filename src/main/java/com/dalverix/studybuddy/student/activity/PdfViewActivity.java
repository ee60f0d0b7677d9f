/*
 * Shows a note's PDF in a WebView through the bundled viewer page, passing the note's URL as its
 * file parameter. Intent extras give the note id, name, chapter and package. setupData reports the
 * view through sendAssessmentRequest, and onResume fetches the note and loads the viewer. Each
 * finished page load sets RESULT_OK and records usage. A JavaScript alert from the page is shown
 * in a dialog whose OK button closes the screen.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.NoteData;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PdfViewActivity extends BaseActivity {

	private int noteId;
	private String noteName;
	private String chapterId;
	private WebView webView;
	private NoteData note;
	private StudentApi noteService;
	private String packageId;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_view_pdf;
	}

	@Override
	public void setupToolbar() {

	}

	@Override
	public void setupListeners() {
		setSupportActionBar(findViewById(R.id.toolbar));
		webView = findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		// Turns on script and DOM storage for the asset viewer page that onNoteLoaded loads.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);

		WebSettings webseting = webView.getSettings();
		webseting.setBuiltInZoomControls(false);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				// The dialog cannot be cancelled, so its OK button, which finishes the activity,
				// is the only way out. Any alert therefore ends the screen.
				new AlertDialog.Builder(view.getContext()).setTitle("").setCancelable(false)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create()
					.show();

				// Confirmed at once rather than on the button press, so page script keeps running
				// while the dialog is shown.
				result.confirm();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on each finished load, and onResume reloads the page, so usage is recorded
				// again on every resume.
				setResult(RESULT_OK);
				recordNoteUsage();
			}
		});
	}


	@Override
	public void initViews() {
		noteName = getIntent().getStringExtra("note_name");
		chapterId = getIntent().getStringExtra("chapter_id");
		packageId = getIntent().getStringExtra("package_id");
		// Defaults to 0 when the extra is absent.
		noteId = getIntent().getIntExtra("note_id", 0);
		noteService = new StudentApi(this);
	}

	@Override
	public void setupData() {

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(noteName);
		}

		sendAssessmentRequest(noteId + "", chapterId, packageId, "Note");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every resume, including the first start, after onPause cleared the
		// cache.
		loadNote();
	}


	private void loadNote() {
		showLoading();
		noteService.getNote(noteId + "", this::onNoteLoaded);
	}


	private void onNoteLoaded(ApiResponse response) {
		hideLoading();

		if (response.status == 1) {
			note = (NoteData) response.result;
			try {
				// Encoding stops the note URL's own ? and & from being read as the viewer's
				// parameters; for example "a b?x=1" becomes "a+b%3Fx%3D1". The ismobile flag is
				// added afterwards.
				webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + URLEncoder.encode(note.data.url, "utf-8") + "&ismobile=true");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this only satisfies the checked exception; if it
				// were thrown, nothing would load.
				e.printStackTrace();
			}
		} else {
			showMessage(response.message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.clearCache(true);
	}


	private void recordNoteUsage() {
		// Sends fixed type "n" and "0". The callback ignores the outcome.
		noteService.addContentUsage(getStoredString("Userid"), "n", noteId, "0", PdfViewActivity::onUsageRecorded);
	}

	private static void onUsageRecorded(ApiResponse apiResponse) {

	}
}
