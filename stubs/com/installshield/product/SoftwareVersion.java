/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** A dotted version; its major part is the text before the first dot. */
public class SoftwareVersion {
    private final String text;

    public SoftwareVersion(String text) {
        this.text = text;
    }

    public String getMajor() {
        int dot = text.indexOf('.');
        return dot < 0 ? text : text.substring(0, dot);
    }

    public String toString() { return text; }
}
