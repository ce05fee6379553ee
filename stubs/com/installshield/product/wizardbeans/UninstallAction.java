/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

/** The standard uninstall: every product action's uninstall, the installed files and the registry entry removed. */
public class UninstallAction extends WizardAction {
    public void execute(WizardBeanEvent event) {
        throw new UnsupportedOperationException("UninstallAction.execute");
    }
}
