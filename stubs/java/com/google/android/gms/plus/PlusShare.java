// Stand-in for the Google+ share builder: builds a plain ACTION_SEND intent with the text and link.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String text = "";
        private Uri url;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = String.valueOf(text);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Intent getIntent() {
            // The link is joined to the text after a space in EXTRA_TEXT, so "hi" plus a link
            // gives "hi " followed by the link.
            return intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        }
    }
}
