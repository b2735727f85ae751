package com.evdavel.hpaudiolibrary;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0e0042;

        private string() {
        }
    }
}
