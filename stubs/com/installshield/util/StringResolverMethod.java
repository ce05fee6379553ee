/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

/** Answers the string form $<getName()>(arg). */
public abstract class StringResolverMethod {
    public abstract String getName();

    public abstract String invoke(String[] args);
}
