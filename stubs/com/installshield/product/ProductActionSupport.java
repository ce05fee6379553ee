/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.wizard.Wizard;

/** Handed to install/replace/uninstall of a product action. */
public class ProductActionSupport {
    private final OperationState state = new OperationState();

    public OperationState getOperationState() {
        return state;
    }

    public void logEvent(Object source, String type, String message) {
        Wizard.log(source, type, message);
    }
}
