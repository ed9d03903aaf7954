package com.quavevia.cricketclash;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int filepaths = 0x7f110000;
    }

    public static final class string {
        private string() {
        }

        public static final int channel_default = 0x7f0e002f;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int app_icon = 0x7f08005e;
        public static final int ic_stat_name = 0x7f0800cb;
    }

    public static final class color {
        private color() {
        }

        public static final int darkblue = 0x7f060059;
        public static final int indigo = 0x7f06006d;
    }
}
