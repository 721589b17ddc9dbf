/*
 * Holds names rather than Android ids: each constant is a string handed to ResUtil lookups or to
 * Class.forName at run time, so it must match the resource or class exactly. The nested groups
 * mirror Android's R class, plus a clazz group of fully qualified class names.
 */
package com.pritatix.sdk.constant;

/**
 * Resource names (looked up with ResUtil) and class names loaded by reflection.
 */
public final class ResId {
    /**
     * Each value equals its field name, so renaming a resource means changing both the resource
     * and the string.
     */
    public static final class string {
        public static final String lt_ask_pay_try_again_msg2 = "lt_ask_pay_try_again_msg2";
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_input_activate_msg = "lt_input_activate_msg";
        public static final String lt_login_fail_msg = "lt_login_fail_msg";
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_pay_fail_msg = "lt_pay_fail_msg";
        public static final String lt_quit_success_msg = "lt_quit_success_msg";
        public static final String lt_wait_login_msg = "lt_wait_login_msg";
        public static final String lt_wait_no_finish_order_msg = "lt_wait_no_finish_order_msg";
        public static final String lt_wait_order_msg = "lt_wait_order_msg";
        public static final String lt_wait_query_balance_msg = "lt_wait_query_balance_msg";
    }

    public static final class id {
        public static final String item_icon = "item_icon";
        public static final String item_name = "item_name";
        public static final String lt_activate_edit = "lt_activate_edit";
        public static final String lt_common_submit = "lt_common_submit";
        public static final String lt_common_close = "lt_common_close";
        // looked up as a style
        public static final String lt_common_dialog_style = "lt_common_dialog_style";
    }

    public static final class layout {
        public static final String lt_activate_dialog = "lt_activate_dialog";
    }

    /**
     * Fully qualified names for reflection; a class absent from the build surfaces as
     * ClassNotFoundException at the caller, not at compile time.
     */
    public static final class clazz {
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
        /**
         * Must name the IPritatixLite implementation exactly, package included.
         */
        public static final String pritatix_service_lite = "com.pritatix.sdk.channel.pritatix.PritatixServiceLite";
        // not shipped in this app: the callers go on without them
        public static final String pritatix_service = "com.pritatix.sdk.channel.pritatix.PritatixService";
        public static final String gzone_register_dialog = "com.pritatix.sdk.channel.pritatix.view.GzoneRegisterDialog";
    }
}
