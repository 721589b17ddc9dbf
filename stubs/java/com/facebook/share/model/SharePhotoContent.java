// Stand-in for the Facebook photo share content.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    public static final class Builder {
        private final SharePhotoContent model = new SharePhotoContent();

        /**
         * Each call replaces the single photo kept under one key, while the SDK's builder appends,
         * so its content can hold several photos.
         */
        public Builder addPhoto(SharePhoto value) {
            model.values.putBundle("photo", value.getValues());
            return this;
        }

        public SharePhotoContent build() {
            return model;
        }
    }
}
