/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

import java.util.Locale;

/** Locale names for display. */
public class LocaleUtils {
    public static String getLocaleDisplayName(Locale locale) {
        return locale.getDisplayName(locale);
    }
}
