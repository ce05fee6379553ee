/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.DynamicProductReference;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.ExtendedWizardPanel;

import java.util.List;

/** The products to install, each with its setup type. The product tree holds one product. */
public class ProductPanel extends ExtendedWizardPanel {
    /** Shown in a GUI only: its forms are AWT and Swing ones. */
    public boolean queryEnter(WizardBeanEvent event) {
        return !isConsoleInteraction() && super.queryEnter(event);
    }

    public DynamicProductReference[] getProducts() {
        return new DynamicProductReference[] {new DynamicProductReference(ProductTree.current().getRoot())};
    }

    public SetupType[] getSetupTypes(String beanId) {
        List<SetupType> types = ProductTree.current().getSetupTypes();
        return types.toArray(new SetupType[types.size()]);
    }

    /** The setup type in force, chosen here or on the setup type panel. */
    public String getSelectedSetupTypeId(String beanId) {
        return SetupTypePanel.inForce;
    }

    public void setProductActive(String beanId, boolean active) {
        ProductTree.current().setProperty(beanId, "active", Boolean.valueOf(active), true);
    }

    public void setSelectedSetupTypeId(String beanId, String id) {
        if (id.length() > 0) {
            SetupTypePanel.apply(id);
        }
    }
}
