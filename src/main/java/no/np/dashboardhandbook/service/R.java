package no.np.dashboardhandbook.service;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020089;
    }
    public static final class id {
        public static final int menu_settings=0x7f05011b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030034;
    }
    public static final class menu {
        public static final int activity_main=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f0a000d;
        public static final int hello_world=0x7f0a000e;
        public static final int menu_settings=0x7f0a000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b008b;
        public static final int AppTheme=0x7f0b008c;
    }
}
