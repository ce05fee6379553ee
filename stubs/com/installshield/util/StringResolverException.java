/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

/** A string form that cannot be resolved. */
public class StringResolverException extends Exception {
    public StringResolverException(String message) {
        super(message);
    }
}
