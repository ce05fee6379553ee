/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import com.installshield.wizard.WizardPanelImpl;

import java.awt.Container;

/** The AWT form of a panel: fills its content pane. */
public class DefaultAWTWizardPanelImpl extends WizardPanelImpl {
    private Container contentPane;

    public Container getContentPane() {
        if (contentPane == null) {
            contentPane = new Container();
        }
        return contentPane;
    }
}
