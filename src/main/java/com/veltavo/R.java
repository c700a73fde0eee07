package com.veltavo;

public final class R {

    public static final class string {

        public static final int ScanCam_3 = 2131886102;
        public static final int menu_settings = 2131887415;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131951628;
        public static final int AppTheme = 2131951630;

        private style() {
        }
    }

    private R() {
    }
}
