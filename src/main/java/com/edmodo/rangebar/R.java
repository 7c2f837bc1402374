package com.edmodo.rangebar;

public final class R {
    private R() {}

    public static final class attr {
        public static final int barColor                = 0x7f040059;
        public static final int barWeight               = 0x7f04005b;
        public static final int connectingLineColor     = 0x7f0400df;
        public static final int connectingLineWeight    = 0x7f0400e0;
        public static final int thumbColorNormal        = 0x7f04048a;
        public static final int thumbColorPressed       = 0x7f04048b;
        public static final int thumbImageNormal        = 0x7f04048d;
        public static final int thumbImagePressed       = 0x7f04048e;
        public static final int thumbRadius             = 0x7f04048f;
        public static final int tickCount               = 0x7f040496;
        public static final int tickHeight              = 0x7f040497;

        private attr() {}
    }

    public static final class drawable {
        public static final int seek_thumb_normal       = 0x7f08048d;
        public static final int seek_thumb_pressed      = 0x7f08048e;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name                = 0x7f120097;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme            = 0x7f130015;

        public static final int AppTheme            = 0x7f130018;

        private style() {}
    }

    public static final class styleable {
        public static final int[] RangeBar = {
                0x7f040059, 0x7f04005b, 0x7f0400df, 0x7f0400e0, 0x7f04048a,
                0x7f04048b, 0x7f04048d, 0x7f04048e, 0x7f04048f, 0x7f040496,
                0x7f040497
        };
        public static final int RangeBar_barColor                       = 0;
        public static final int RangeBar_barWeight                      = 1;
        public static final int RangeBar_connectingLineColor            = 2;
        public static final int RangeBar_connectingLineWeight           = 3;
        public static final int RangeBar_thumbColorNormal               = 4;
        public static final int RangeBar_thumbColorPressed              = 5;
        public static final int RangeBar_thumbImageNormal               = 6;
        public static final int RangeBar_thumbImagePressed              = 7;
        public static final int RangeBar_thumbRadius                    = 8;
        public static final int RangeBar_tickCount                      = 9;
        public static final int RangeBar_tickHeight                     = 10;

        private styleable() {}
    }
}
