package org.opencv.samples.tutorial3;

public final class R {
    public static final class attr {
        public static final int camera_id = 0x7f010001;
        public static final int show_fps = 0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
    }
    public static final class drawable {
        public static final int av_upload = 0x7f020000;
        public static final int collections_collection = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
        public static final int icon = 0x7f020003;
        public static final int imagen1 = 0x7f020004;
        public static final int imagen2 = 0x7f020005;
        public static final int imagen3 = 0x7f020006;
        public static final int imagen4 = 0x7f020007;
        public static final int imagen5 = 0x7f020008;
        public static final int navigation_collapse = 0x7f020009;
    }
    public static final class id {
        public static final int RelativeLayout1 = 0x7f080004;
        public static final int action_settings = 0x7f080015;
        public static final int any = 0x7f080000;
        public static final int back = 0x7f080001;
        public static final int buttonSettings = 0x7f080010;
        public static final int front = 0x7f080002;
        public static final int imageView1 = 0x7f080006;
        public static final int imageViewFinal = 0x7f080007;
        public static final int send_button = 0x7f080003;
        public static final int textDistance = 0x7f08000f;
        public static final int textHeigth = 0x7f080009;
        public static final int textIP = 0x7f080012;
        public static final int textInfo = 0x7f080014;
        public static final int textMinMatches = 0x7f08000d;
        public static final int textResultado = 0x7f080005;
        public static final int textView2 = 0x7f080008;
        public static final int textView3 = 0x7f08000a;
        public static final int textView4 = 0x7f08000c;
        public static final int textView5 = 0x7f08000e;
        public static final int textView6 = 0x7f080011;
        public static final int textWidth = 0x7f08000b;
        public static final int tutorial3_activity_java_surface_view = 0x7f080013;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int final_layout = 0x7f030001;
        public static final int result = 0x7f030002;
        public static final int settings = 0x7f030003;
        public static final int tutorial3_surface_view = 0x7f030004;
    }
    public static final class menu {
        public static final int main = 0x7f070000;
        public static final int upload = 0x7f070001;
    }
    public static final class string {
        public static final int action_settings = 0x7f050002;
        public static final int app_name = 0x7f050000;
        public static final int hello_world = 0x7f050006;
        public static final int send_button = 0x7f050004;
        public static final int text_descrp = 0x7f050003;
        public static final int title_activity_main = 0x7f050001;
        public static final int title_activity_upload = 0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
    public static final class styleable {
        /** Attributes that can be used with a CameraBridgeViewBase.
           @see #CameraBridgeViewBase_camera_id
           @see #CameraBridgeViewBase_show_fps
         */
        public static final int[] CameraBridgeViewBase = {
            0x7f010000, 0x7f010001
        };
        /** Offset of the camera_id attribute in the {@link #CameraBridgeViewBase} array. */
        public static final int CameraBridgeViewBase_camera_id = 1;
        /** Offset of the show_fps attribute in the {@link #CameraBridgeViewBase} array. */
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
}
