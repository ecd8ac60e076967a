package com.dorrivan.lib.updater;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_bt_cancel_bg = 2131165324;
        public static int ic_bt_ok_bg = 2131165325;
        public static int ic_pb_bg = 2131165343;
    }
    public static final class id {
        private id() {}

        public static int layout_history = 2131230998;
        public static int progress_bar = 2131231129;
        public static int tv_cancel = 2131231268;
        public static int tv_name = 2131231274;
        public static int tv_ok = 2131231275;
        public static int tv_progress = 2131231276;
        public static int tv_tip = 2131231280;
        public static int tv_title = 2131231281;
        public static int tv_version_curr = 2131231282;
        public static int tv_version_name = 2131231283;
        public static int tv_version_new = 2131231284;
        public static int web_view = 2131231318;
    }
    public static final class layout {
        private layout() {}

        public static int dialog_app_download = 2131427375;
        public static int dialog_app_info = 2131427376;
        public static int dialog_app_install = 2131427377;
        public static int dialog_update_his = 2131427386;
    }
    public static final class string {
        private string() {}

        public static int Installed_or_not = 2131689477;
        public static int cancel = 2131689528;
        public static int current_version = 2131689538;
        public static int installation_remind = 2131689548;
        public static int name = 2131689654;
        public static int new_version = 2131689655;
        public static int new_version_title = 2131689656;
        public static int ok = 2131689658;
        public static int update_history = 2131689693;
    }
    public static final class style {
        private style() {}

        public static int TransparentActivityTheme = 2131755754;
        public static int UpdaterDialog = 2131755755;
    }
}
