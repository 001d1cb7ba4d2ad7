package com.drasanor.apps.hanuman.chalisa;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int grey_overlay=0x7f040000;
    }
    public static final class drawable {
        public static final int btn_default_normal_holo_dark=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int image=0x7f020002;
        public static final int light_roundrect=0x7f020003;
        public static final int light_squarerect=0x7f020004;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f070001;
        public static final int aartitext=0x7f070013;
        public static final int bottombar=0x7f070004;
        public static final int button_english=0x7f07000f;
        public static final int button_hindi=0x7f070010;
        public static final int button_meaning=0x7f070011;
        public static final int count108=0x7f07000b;
        public static final int count11=0x7f070008;
        public static final int count21=0x7f070009;
        public static final int count51=0x7f07000a;
        public static final int pausebutton=0x7f07000d;
        public static final int picholder=0x7f070003;
        public static final int playbutton=0x7f07000c;
        public static final int repeatcounter=0x7f07000e;
        public static final int rh=0x7f070007;
        public static final int rhl=0x7f070005;
        public static final int scrollView1=0x7f070012;
        public static final int skip=0x7f070000;
        public static final int textView1=0x7f070006;
        public static final int topcontent=0x7f070002;
    }
    public static final class layout {
        public static final int checkbox=0x7f030000;
        public static final int hanuman_chalisa=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int english=0x7f050002;
        public static final int hindi=0x7f050003;
        public static final int meaning=0x7f050004;
        public static final int never_ask=0x7f050001;
        public static final int num_108=0x7f050009;
        public static final int num_11=0x7f050006;
        public static final int num_21=0x7f050007;
        public static final int num_51=0x7f050008;
        public static final int repeat_count=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int ButtonBar=0x7f060003;
        public static final int ButtonBarButton=0x7f060004;
        public static final int FullscreenActionBarStyle=0x7f060005;
        public static final int FullscreenTheme=0x7f060002;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
}
