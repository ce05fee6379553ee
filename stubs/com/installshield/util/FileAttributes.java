/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.util;

/** File permission bits: 1,2,4 owner read/write/execute; 8,16,32 group; 64,128,256 others. */
public class FileAttributes {
    private int attributes;

    public int getAttributes() {
        return attributes;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }
}
