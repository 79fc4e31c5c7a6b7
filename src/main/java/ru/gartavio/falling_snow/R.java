package ru.gartavio.falling_snow;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int corner_overlay=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int snowflake_1=0x7f020002;
        public static final int snowflake_2=0x7f020003;
        public static final int snowflake_3=0x7f020004;
        public static final int snowflake_4=0x7f020005;
        public static final int snowflake_5=0x7f020006;
        public static final int snowflake_6=0x7f020007;
        public static final int snowflake_hotspot=0x7f020008;
    }
    public static final class layout {
        public static final int main_overlay=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
