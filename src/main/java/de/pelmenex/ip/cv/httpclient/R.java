package de.pelmenex.ip.cv.httpclient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int av_upload=0x7f020000;
        public static final int collections_collection=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int navigation_collapse=0x7f020009;
    }
    public static final class id {
        public static final int action_settings=0x7f080015;
        public static final int send_button=0x7f080003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f070000;
        public static final int upload=0x7f070001;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050006;
        public static final int send_button=0x7f050004;
        public static final int text_descrp=0x7f050003;
        public static final int title_activity_main=0x7f050001;
        public static final int title_activity_upload=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
