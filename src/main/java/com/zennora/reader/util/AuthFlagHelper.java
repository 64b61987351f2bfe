package com.zennora.reader.util;

/**
 * Flags noted while the device was not yet authorised, reported once the auth succeeds.
 */
public class AuthFlagHelper {

    public static class AuthFlags {
        private static final StringBuilder FLAGS = new StringBuilder();
        private static boolean enabled = true;

        public static synchronized String getFlags() {
            return FLAGS.toString();
        }

        /**
         * Off stops collecting; what was noted stays for the report.
         */
        public static synchronized void setEnabled(boolean on) {
            enabled = on;
        }
    }
}
