/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** Identifies a software object: UID and version. */
public class SoftwareObjectKey {
    private String uid;
    private SoftwareVersion version = new SoftwareVersion("0");

    public String getUID() { return uid; }
    public void setUID(String uid) { this.uid = uid; }

    public SoftwareVersion getVersion() {
        return version;
    }

    public void setVersion(SoftwareVersion version) { this.version = version; }
}
