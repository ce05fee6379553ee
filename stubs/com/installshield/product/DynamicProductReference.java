/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** A product offered on the product panel, read from the product tree. */
public class DynamicProductReference {
    private final ProductBean bean;

    public DynamicProductReference(ProductBean bean) {
        this.bean = bean;
    }

    public String getDisplayName() {
        return bean.getDisplayName();
    }

    public boolean isActive() {
        return bean.isActive();
    }

    public String getBeanId() {
        return bean.getBeanId();
    }
}
