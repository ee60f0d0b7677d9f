/*
 * Stand-in for the Adobe Creative SDK image editor, which the build cannot fetch. Written from the
 * app's calls only: the "editor" hands the image back unchanged.
 */
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The "editor": it returns RESULT_OK at once with the image it was given as its output. */
public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent().setData(getIntent().getData())
                .putExtra(AdobeImageIntent.EXTRA_OUTPUT_URI, getIntent().getData());
        setResult(RESULT_OK, result);
        finish();
    }
}
