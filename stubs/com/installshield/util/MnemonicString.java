/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

/** Texts with a mnemonic marked by an ampersand before its letter ("&&" is a plain ampersand). */
public class MnemonicString {
    public static String stripMn(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }
}
