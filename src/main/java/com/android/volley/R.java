package com.android.volley;

public final class R {

    private R() {

    }

    public static final class attr {
        public static final int niv__defaultImageSrc = 2130969089;
        public static final int niv__errorImageSrc = 2130969090;
        public static final int niv__imageUrl = 2130969091;

        private attr() {

        }
    }

    public static final class styleable {
        public static final int[] NetworkImageView = {attr.niv__defaultImageSrc, attr.niv__errorImageSrc, attr.niv__imageUrl};
        public static final int NetworkImageView_niv__defaultImageSrc = 0;
        public static final int NetworkImageView_niv__errorImageSrc = 1;
        public static final int NetworkImageView_niv__imageUrl = 2;

        private styleable() {

        }
    }
}
