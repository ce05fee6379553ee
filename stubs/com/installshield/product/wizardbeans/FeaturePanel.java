/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardPanel;

import java.util.ArrayList;
import java.util.List;

/** Lets the user choose the product's visible features; its forms are FeaturePanel{Console,AWT,Swing}Impl. */
public class FeaturePanel extends WizardPanel {

    /** The visible features in tree order, read anew each time. */
    public List<ProductFeature> getFeatures() {
        List<ProductFeature> features = new ArrayList<ProductFeature>();
        for (ProductBean bean : ProductTree.current().getAllBeans()) {
            if (bean instanceof ProductFeature && bean.isVisible()) {
                features.add((ProductFeature) bean);
            }
        }
        return features;
    }

    public void setFeatureActive(ProductFeature feature, boolean active) {
        ProductTree.current().setProperty(feature.getBeanId(), "active", Boolean.valueOf(active), true);
    }
}
