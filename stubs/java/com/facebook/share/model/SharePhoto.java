// Stand-in for the Facebook shared photo (bitmap or image url).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto extends ShareModel {
    public static final class Builder {
        private final SharePhoto model = new SharePhoto();

        public Builder setBitmap(Bitmap value) {
            model.values.putParcelable("bitmap", value);
            return this;
        }

        public Builder setImageUrl(Uri value) {
            // A null Uri becomes the text "null" here.
            model.values.putString("imageUrl", String.valueOf(value));
            return this;
        }

        public SharePhoto build() {
            return model;
        }
    }
}
