package br.gov.rr.cgpterr.sosronda;

public final class R {
    public static final class array {
        public static final int pref_list_language=0x7f050002;
        public static final int pref_list_language_values=0x7f050003;
        public static final int pref_sync_frequency_titles=0x7f050004;
        public static final int pref_sync_frequency_values=0x7f050005;
        public static final int syncFrequency=0x7f050000;
        public static final int syncFrequencyValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int bombeiro=0x7f020000;
        public static final int bombeiro2=0x7f020001;
        public static final int brasao=0x7f020002;
        public static final int buttonshape=0x7f020003;
        public static final int defesacivil=0x7f020004;
        public static final int defesacivil2=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int pdp=0x7f020007;
        public static final int pipoca=0x7f020008;
        public static final int pipocacinema1=0x7f020009;
        public static final int policia=0x7f02000a;
        public static final int policia2=0x7f02000b;
        public static final int ronda=0x7f02000c;
        public static final int rondat=0x7f02000d;
        public static final int samu=0x7f02000e;
        public static final int samu2=0x7f02000f;
        public static final int sosronda=0x7f020010;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0a0014;
        public static final int RelativeLayou1=0x7f0a0000;
        public static final int RelativeLayout1=0x7f0a0007;
        public static final int TextView01=0x7f0a0006;
        public static final int aboutUs=0x7f0a0016;
        public static final int action_settings=0x7f0a0015;
        public static final int button0=0x7f0a000c;
        public static final int button1=0x7f0a000e;
        public static final int button2=0x7f0a000f;
        public static final int button3=0x7f0a0010;
        public static final int button4=0x7f0a0011;
        public static final int exit=0x7f0a0018;
        public static final int imageView1=0x7f0a0002;
        public static final int imageView2=0x7f0a0004;
        public static final int imageView3=0x7f0a000d;
        public static final int linearLayout1=0x7f0a000a;
        public static final int preferences=0x7f0a0017;
        public static final int progressBar1=0x7f0a0008;
        public static final int progressBar2=0x7f0a000b;
        public static final int textView0=0x7f0a0001;
        public static final int textView1=0x7f0a0003;
        public static final int textView1a=0x7f0a0012;
        public static final int textView2=0x7f0a0005;
        public static final int webView1=0x7f0a0009;
        public static final int webView1a=0x7f0a0013;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_mapa=0x7f030002;
        public static final int activity_splash=0x7f030003;
    }
    public static final class menu {
        public static final int about=0x7f090000;
        public static final int main=0x7f090001;
        public static final int mapa=0x7f090002;
        public static final int splash=0x7f090003;
    }
    public static final class string {
        public static final int aboutUs=0x7f070002;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int cgpterr=0x7f070013;
        public static final int exit=0x7f070004;
        public static final int hello_world=0x7f070015;
        public static final int ok=0x7f070006;
        public static final int pref_default_setores=0x7f070019;
        public static final int pref_default_timedelay=0x7f07001b;
        public static final int pref_description_social_recommendations=0x7f07001f;
        public static final int pref_header_data_sync=0x7f070020;
        public static final int pref_header_general=0x7f07001d;
        public static final int pref_header_notifications=0x7f070023;
        public static final int pref_ringtone_silent=0x7f070026;
        public static final int pref_sel_language=0x7f07001c;
        public static final int pref_sel_setores=0x7f070018;
        public static final int pref_sel_timedelay=0x7f07001a;
        public static final int pref_send_report=0x7f070009;
        public static final int pref_send_report_summary=0x7f07000a;
        public static final int pref_sync_frequency=0x7f07000b;
        public static final int pref_sync_frequency_summary=0x7f07000c;
        public static final int pref_title_new_message_notifications=0x7f070024;
        public static final int pref_title_ringtone=0x7f070025;
        public static final int pref_title_social_recommendations=0x7f07001e;
        public static final int pref_title_sync_frequency=0x7f070021;
        public static final int pref_title_system_sync_settings=0x7f070022;
        public static final int pref_title_vibrate=0x7f070027;
        public static final int pref_update_setting=0x7f070010;
        public static final int pref_user_name=0x7f07000d;
        public static final int pref_user_name_summary=0x7f07000e;
        public static final int pref_user_profile=0x7f07000f;
        public static final int preferences=0x7f070003;
        public static final int ronda=0x7f070012;
        public static final int title_activity_about=0x7f070011;
        public static final int title_activity_main=0x7f070008;
        public static final int title_activity_mapa=0x7f070016;
        public static final int title_activity_settings=0x7f070017;
        public static final int title_activity_splash=0x7f070014;
        public static final int title_dialog_alert=0x7f070005;
        public static final int title_dialog_confirm=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int pref_data_sync=0x7f040000;
        public static final int pref_general=0x7f040001;
        public static final int pref_headers=0x7f040002;
        public static final int pref_notification=0x7f040003;
    }
}
