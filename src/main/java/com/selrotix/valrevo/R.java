package com.selrotix.valrevo;

public final class R {

    public static final class bool {
        public static int is_qa_build = 2131034118;
        public static int udp_and_toast = 2131034119;

        private bool() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099795;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_icon_push_notify = 2131231182;
        public static int ic_launcher_foreground = 2131231183;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_view_container = 2131361865;
        public static int ad_view_container_bottom = 2131361866;
        public static int ad_view_container_top = 2131361867;
        public static int linearLayout = 2131362476;
        public static int lsurface = 2131362482;

        private id() {
        }
    }

    public static final class layout {
        public static int layoutgameactivity = 2131558666;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int adjust_default_tracker = 2131886108;
        public static int admob_app_id = 2131886109;
        public static int app_name = 2131886113;
        public static int applovin_id = 2131886119;
        public static int appodeal_app_id = 2131886127;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886191;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886192;
        public static int default_web_client_id = 2131886260;
        public static int facebook_app_id = 2131886336;
        public static int facebook_client_token = 2131886337;
        public static int gcm_defaultSenderId = 2131886342;
        public static int google_api_key = 2131886343;
        public static int google_app_id = 2131886344;
        public static int google_crash_reporting_api_key = 2131886345;
        public static int google_storage_bucket = 2131886346;
        public static int ironsource_id = 2131886360;
        public static int project_id = 2131886481;
        public static int store_name = 2131886494;
        public static int ver_suffix = 2131886659;
        public static int web_client_id = 2131886661;
        public static int yametrica_id = 2131886662;

        private string() {
        }
    }

    public static final class style {
        public static int GdxTheme = 2131951828;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_descriptor = 2132082688;
        public static int network_security_config = 2132082692;

        private xml() {
        }
    }

    private R() {
    }
}
