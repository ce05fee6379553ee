/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Reads localized strings from resource bundles, in the locale the user chose. */
public class LocalizedStringResolver {
    private static Locale locale = Locale.getDefault();

    public static void setLocale(Locale chosen) {
        locale = chosen;
    }

    public static String resolve(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle, locale).getString(key);
        } catch (MissingResourceException e) {
            System.err.println("missing resource: " + bundle + ", " + key);
            return key;
        }
    }
}
