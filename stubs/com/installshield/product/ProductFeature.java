/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** A feature of the product, chosen by the user or by the installer. */
public class ProductFeature extends SoftwareObject {
    private String setupTypes;

    /** Comma-separated ids of the setup types that include this feature. */
    public String getSetupTypes() { return setupTypes; }
    public void setSetupTypes(String setupTypes) { this.setupTypes = setupTypes; }
}
