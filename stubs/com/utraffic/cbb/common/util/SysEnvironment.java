package com.utraffic.cbb.common.util;

import java.util.Locale;

/**
 * Stand-in for the platform's system environment: the locale is the JVM default.
 */
public final class SysEnvironment {
    private SysEnvironment() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
