package com.pelvovel.remember.bookkeeping.repository;

public final class R {
    private R() {}

    public static final class integer {
        private integer() {}
        public static int dbVersion = 2131361799;
    }
}
