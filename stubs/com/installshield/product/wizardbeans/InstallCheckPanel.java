/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.TextDisplayPanel;

import java.io.File;

/** Shown only when a check before the install fails: here, too little free disk space. */
public class InstallCheckPanel extends TextDisplayPanel {

    public void setNavigationOptions(int options) {
        navigationOptions = options;
    }

    /** True when the check found something to show. */
    public boolean queryEnter(WizardBeanEvent event) {
        if (!super.queryEnter(event)) {
            return false;
        }
        long required = 0;
        for (ProductAction action : ProductTree.current().getActiveActions()) {
            required += action.getRequiredBytes().getTotalBytes();
        }
        File dir = new File(ProductTree.current().getRoot().getAbsoluteInstallLocation());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir != null && dir.getUsableSpace() < required) {
            setText("Not enough disk space in " + dir + ": " + required + " bytes are needed.");
            setNavigationOptions(5);
            return true;
        }
        return false;
    }
}
