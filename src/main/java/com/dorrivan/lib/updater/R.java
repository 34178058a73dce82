package com.dorrivan.lib.updater;

public final class R {
    private R() {
    }

    public static final class string {
        public static int Installed_or_not = 2131755008;
        public static int cancel = 2131755064;
        public static int current_version = 2131755138;
        public static int installation_remind = 2131755167;
        public static int name = 2131755279;
        public static int new_version = 2131755281;
        public static int new_version_title = 2131755282;
        public static int ok = 2131755284;
        public static int update_history = 2131755383;

        private string() {
        }
    }

    public static final class id {
        public static int layout_history = 2131231010;
        public static int progress_bar = 2131231179;
        public static int tv_cancel = 2131231340;
        public static int tv_name = 2131231352;
        public static int tv_ok = 2131231355;
        public static int tv_progress = 2131231361;
        public static int tv_tip = 2131231369;
        public static int tv_title = 2131231370;
        public static int tv_version_curr = 2131231373;
        public static int tv_version_name = 2131231374;
        public static int tv_version_new = 2131231375;
        public static int web_view = 2131231410;

        private id() {
        }
    }

    public static final class style {
        public static int TransparentActivityTheme = 2131821308;
        public static int UpdaterDialog = 2131821309;

        private style() {
        }
    }

    public static final class layout {
        public static int dialog_app_download = 2131427380;
        public static int dialog_app_info = 2131427381;
        public static int dialog_app_install = 2131427382;
        public static int dialog_update_his = 2131427394;

        private layout() {
        }
    }

    public static final class drawable {
        public static int ic_bt_cancel_bg = 2131165359;
        public static int ic_bt_ok_bg = 2131165360;
        public static int ic_pb_bg = 2131165388;

        private drawable() {
        }
    }
}
