package jp.oblato.android.sdk;

public final class R {
    public static final class color {
        public static final int dialog_text = 0x7f080010;
    }

    public static final class drawable {
        public static final int dialog_bg = 0x7f0202d6;
        public static final int mixi_connect_button_01 = 0x7f020327;
        public static final int mixi_connect_button_02 = 0x7f020328;
        public static final int mixi_login_button_01 = 0x7f020329;
    }

    public static final class id {
        public static final int progress = 0x7f0c0022;
        public static final int progressLabel = 0x7f0c0023;
        public static final int webview = 0x7f0c0024;
    }

    public static final class layout {
        public static final int client_authentication_dialog = 0x7f030020;
        public static final int mixi_ad_header = 0x7f03003e;
    }

    public static final class string {
        public static final int err_unsupported_versions = 0x7f05005e;
        public static final int loading_message = 0x7f05009e;
        public static final int no_permission_error = 0x7f0500ca;
    }

    public static final class style {
        public static final int Theme_MixiDialogTheme = 0x7f0b0006;
    }

}
