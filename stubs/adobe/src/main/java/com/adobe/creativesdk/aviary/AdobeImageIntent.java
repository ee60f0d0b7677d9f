/*
 * Stand-in for the Adobe Creative SDK image editor, which the build cannot fetch. Written from the
 * app's calls only: the "editor" hands the image back unchanged.
 */
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;

/** Builds the intent that opens the editor on an image. */
public class AdobeImageIntent {

    /** Extra of the result intent that holds the edited image's Uri. */
    public static final String EXTRA_OUTPUT_URI = "extra-output-uri";

    public static class Builder {

        private final Context context;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        /** The stand-in edits nothing, so the tools are not used. */
        public Builder withToolList(ToolsFactory.Tools[] tools) {
            return this;
        }

        public Intent build() {
            return new Intent(context, AdobeImageEditorActivity.class).setData(data);
        }
    }
}
