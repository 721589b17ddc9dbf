// Stand-in for the Facebook video share content.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    public static final class Builder {
        private final ShareVideoContent model = new ShareVideoContent();

        public Builder setVideo(ShareVideo value) {
            // A null video throws NullPointerException here, unlike Facebook.
            model.values.putBundle("video", value.getValues());
            return this;
        }

        public ShareVideoContent build() {
            return model;
        }
    }
}
