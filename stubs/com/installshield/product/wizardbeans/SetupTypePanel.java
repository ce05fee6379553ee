/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;

import java.util.Arrays;
import java.util.List;

/** Offers the product's setup types; the chosen one decides which features are active. */
public class SetupTypePanel extends ExtendedWizardPanel {
    private final ChoiceComponent choice = new ChoiceComponent();
    private String selectedSetupType;
    /** The id of the setup type applied last. */
    static String inForce;

    public String getSelectedSetupType() { return selectedSetupType; }

    /** Chooses a setup type: the features that name setup types become active when they name this one. */
    public void setSelectedSetupType(String id) {
        selectedSetupType = id;
        apply(id);
    }

    static void apply(String id) {
        inForce = id;
        for (ProductBean bean : ProductTree.current().getAllBeans()) {
            if (bean instanceof ProductFeature && ((ProductFeature) bean).getSetupTypes() != null) {
                List<String> types = Arrays.asList(((ProductFeature) bean).getSetupTypes().split(","));
                ProductTree.current().setProperty(bean.getBeanId(), "active", Boolean.valueOf(types.contains(id)), true);
            }
        }
    }

    protected void initialize() {
        super.initialize();
        List<SetupType> types = ProductTree.current().getSetupTypes();
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = resolveString(types.get(i).getDisplayName());
        }
        choice.setComponentType(3);
        choice.setOptions(names);
        choice.setSelectedIndex(0);
        choice.createComponentUI();
        getContentPane().setLayout(new ColumnLayout());
        getContentPane().add(choice, new ColumnConstraints(1, 2));
    }

    public void exited(WizardBeanEvent event) {
        int index = choice.getSelectedIndex();
        if (index >= 0) {
            setSelectedSetupType(ProductTree.current().getSetupTypes().get(index).getId());
        }
        super.exited(event);
    }
}
