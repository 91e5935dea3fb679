/*
 * Exposes the app's generated resource ids through nested holder classes whose names match the
 * groups in R. Each field copies its R value when its holder class is first loaded. The private
 * constructors keep these holders from being instantiated.
 */
package com.galnolio.collector;

/**
 * Resource ids of the app, taken from the generated R class.
 */
public final class Resources {
    private Resources() {}

    /**
     * Background and foreground drawables for the launcher icon.
     */
    public static final class drawable {
        private drawable() {}
        public static int ic_x6_launcher_bg = R.drawable.ic_x6_launcher_bg;
        public static int ic_x6_launcher_fg = R.drawable.ic_x6_launcher_fg;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = R.mipmap.ic_launcher;
        public static int ic_launcher_round = R.mipmap.ic_launcher_round;
    }

    public static final class string {
        private string() {}
        public static int app_name = R.string.app_name;
        /**
         * These names are the string resources that the Google services Gradle plugin generates
         * for Firebase configuration.
         */
        public static int gcm_defaultSenderId = R.string.gcm_defaultSenderId;
        public static int google_api_key = R.string.google_api_key;
        public static int google_app_id = R.string.google_app_id;
        public static int google_crash_reporting_api_key = R.string.google_crash_reporting_api_key;
        public static int google_storage_bucket = R.string.google_storage_bucket;
        public static int project_id = R.string.project_id;
    }

    public static final class style {
        private style() {}
        public static int Theme_X6DataCollector = R.style.Theme_X6DataCollector;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = R.xml.network_security_config;
    }
}
