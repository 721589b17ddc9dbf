// Stand-in for the Facebook game request content.
package com.facebook.share.model;

public final class GameRequestContent extends ShareModel {
    public static final class Builder {
        private final GameRequestContent model = new GameRequestContent();

        public Builder setMessage(String value) {
            model.values.putString("message", value);
            return this;
        }

        public GameRequestContent build() {
            return model;
        }
    }
}
