// Stand-in for the Facebook app invite content.
package com.facebook.share.model;

public final class AppInviteContent extends ShareModel {
    public static final class Builder {
        private final AppInviteContent model = new AppInviteContent();

        public Builder setApplinkUrl(String value) {
            model.values.putString("applinkUrl", value);
            return this;
        }

        public Builder setPreviewImageUrl(String value) {
            model.values.putString("previewImageUrl", value);
            return this;
        }

        public AppInviteContent build() {
            return model;
        }
    }
}
