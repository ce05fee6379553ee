/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import java.util.EventObject;

/** Passed to the bean life-cycle calls; tells the bean which UI runs it (null when silent). */
public class WizardBeanEvent extends EventObject {
    private final WizardUI ui;

    public WizardBeanEvent(Object source, WizardUI ui) {
        super(source);
        this.ui = ui;
    }

    public WizardUI getUserInterface() {
        return ui;
    }
}
