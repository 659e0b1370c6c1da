package com.belvetec.widget.gingerbread;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int update_time_prefix=0x7f050003;
        public static final int update_time_prefix_labels=0x7f050004;
        public static final int user_name=0x7f050000;
        public static final int user_name_prefix=0x7f050001;
        public static final int user_name_prefix_labels=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int cry=0x7f020000;
        public static final int happy=0x7f020001;
        public static final int hmm=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int main=0x7f020004;
        public static final int oyatu=0x7f020005;
        public static final int plush=0x7f020006;
        public static final int sad=0x7f020007;
        public static final int shine=0x7f020008;
        public static final int sleep=0x7f020009;
        public static final int swim=0x7f02000a;
        public static final int textbox=0x7f02000b;
        public static final int w_icon=0x7f02000c;
        public static final int xmas=0x7f02000d;
    }
    public static final class id {
        public static final int button1=0x7f070000;
        public static final int text1=0x7f070001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int menu_help=0x7f06000c;
        public static final int menu_ok=0x7f06000b;
        public static final int update_time_prefix_summary=0x7f06000a;
        public static final int update_time_prefix_title=0x7f060009;
        public static final int user_name_prefix_summary=0x7f060005;
        public static final int user_name_prefix_title=0x7f060004;
        public static final int user_name_summary=0x7f060003;
        public static final int user_name_title=0x7f060002;
        public static final int vibration_off_prefix_summary=0x7f060008;
        public static final int vibration_on_prefix_summary=0x7f060007;
        public static final int vibration_prefix_title=0x7f060006;
    }
    public static final class xml {
        public static final int androidwidget=0x7f040000;
        public static final int settings=0x7f040001;
    }
}
