package com.android.volley;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int home_flights = 2131230957;

        public static final int home_flights_1 = 2131230958;
    }

    public static final class layout {
        private layout() {}

        public static final int sample_image = 2131493009;
    }
}
