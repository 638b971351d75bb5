package dev.garlaza.topshelf;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int unity_static_splash = 0x7f08008c;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0f0023;
        public static int gcm_defaultSenderId = 0x7f0f0046;
        public static int google_app_id = 0x7f0f0048;
        public static int google_api_key = 0x7f0f0047;
        public static int project_id = 0x7f0f0059;
        public static int google_crash_reporting_api_key = 0x7f0f0049;
        public static int google_storage_bucket = 0x7f0f004a;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f002b;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f0f002c;
    }
}
