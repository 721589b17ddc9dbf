// Stand-in for the Facebook shared video.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareModel {
    public static final class Builder {
        private final ShareVideo model = new ShareVideo();

        public Builder setLocalUrl(Uri value) {
            // A null Uri becomes the text "null" here.
            model.values.putString("localUrl", String.valueOf(value));
            return this;
        }

        public ShareVideo build() {
            return model;
        }
    }
}
