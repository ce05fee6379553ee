/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** A product or feature that has a key (UID and version) and is installed. */
public class SoftwareObject extends ProductBean {
    private SoftwareObjectKey key = new SoftwareObjectKey();

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) { this.key = key; }
}
