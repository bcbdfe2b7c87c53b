package com.briralin.android.lib.smart_start;

public final class R {
    public static final class string {
        public static final int app_name = 2131755094;
        private string() {
        }
    }
    private R() {
    }
}
