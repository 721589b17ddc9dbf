// Stand-in for the Facebook link share content.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    public static final class Builder {
        private final ShareLinkContent model = new ShareLinkContent();

        public Builder setContentUrl(Uri value) {
            // A null Uri becomes the text "null" here.
            model.values.putString("contentUrl", String.valueOf(value));
            return this;
        }

        public ShareLinkContent build() {
            return model;
        }
    }
}
