/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A node of the product tree: the product, a feature or an action. */
public class ProductBean {
    private String beanId;
    private String displayName;
    private String installLocation;
    private boolean active = true;
    private boolean visible = true;
    private ProductBean parent;
    private final List<ProductBean> children = new ArrayList<ProductBean>();

    public String getBeanId() { return beanId; }
    public void setBeanId(String beanId) { this.beanId = beanId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getInstallLocation() { return installLocation; }
    public void setInstallLocation(String installLocation) { this.installLocation = installLocation; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public List<ProductBean> children() { return children; }

    public void add(ProductBean child) {
        child.parent = this;
        children.add(child);
    }

    /** Active itself and in every ancestor. */
    public boolean isEffectivelyActive() {
        return active && (parent == null || parent.isEffectivelyActive());
    }

    /** The install location made absolute against the parent's; a bean without one installs where its parent does. */
    public String getAbsoluteInstallLocation() {
        String base = parent == null ? null : parent.getAbsoluteInstallLocation();
        if (installLocation == null) {
            return base;
        }
        File location = new File(ProductTree.current().resolve(installLocation));
        if (!location.isAbsolute() && base != null) {
            location = new File(base, location.getPath());
        }
        return location.getAbsolutePath();
    }
}
