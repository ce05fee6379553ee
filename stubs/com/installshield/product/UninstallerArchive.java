/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** Where the uninstaller is written: a folder under the install location and a jar name. */
public class UninstallerArchive {
    private String installLocation;
    private String archiveName;

    public String getInstallLocation() { return installLocation; }
    public void setInstallLocation(String installLocation) { this.installLocation = installLocation; }
    public String getArchiveName() { return archiveName; }
    public void setArchiveName(String archiveName) { this.archiveName = archiveName; }
}
