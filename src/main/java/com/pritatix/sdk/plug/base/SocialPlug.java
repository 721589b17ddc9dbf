/*
 * Base class for social plugins, in which every share, request, invite, score, leaderboard and
 * achievement hook does nothing until a subclass overrides it. Share and invite arguments arrive
 * as JSON strings. Subclasses turn them into a ShareBean or an InviteBean through the protected
 * parsers. Both parsers go through one Gson helper, so a caller gets a bean or null and never an
 * exception.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

/**
 * 社交插件父类
 */
public abstract class SocialPlug extends PlugBase {
    public void share(String data, Callable<String> callable) {
    }

    public void request(String data, Callable<String> callable) {
    }

    public void invite(String data, Callable<String> callable) {
    }

    public void submitScore(String id, long score) {
    }

    public void showLeaderboards(Activity activity) {
    }

    public void unlockAchievement(String id, int step) {
    }

    public void showAchievements(Activity activity) {
    }

    /**
     * @param data json{"type","title","description","linkUrl","photoUri","videoUri"}
     * @return null when data is not a JSON object
     */
    protected ShareBean parseShareBean(String data) {
        return parse(data, ShareBean.class);
    }

    /**
     * @param data json{"appLinkUrl","previewImageUrl"}
     */
    protected InviteBean parseInviteBean(String data) {
        return parse(data, InviteBean.class);
    }

    private static <T> T parse(String data, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input, and malformed JSON or a non-object such
            // as "[1]" throws, which becomes null here; callers must null-check the bean before
            // reading it.
            return new Gson().fromJson(data, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gson fills these private fields by reflection, matching JSON keys to field names; keys
     * absent from the JSON leave their field null, and unknown keys are ignored.
     */
    public static class ShareBean {
        private String type;
        private String title;
        private String description;
        private String linkUrl;
        private String photoUri;
        private String videoUri;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getVideoUri() {
            return videoUri;
        }
    }

    public static class InviteBean {
        private String appLinkUrl;
        private String previewImageUrl;

        public String getAppLinkUrl() {
            return appLinkUrl;
        }

        public String getPreviewImageUrl() {
            return previewImageUrl;
        }
    }
}
