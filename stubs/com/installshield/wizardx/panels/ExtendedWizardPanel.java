/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.console.ConsoleWizardUI;

import java.awt.Container;

/**
 * A panel that fills its own content pane in initialize(): AWT components in a GUI, the
 * wizardx.ui components (printed and prompted in order) in the console.
 */
public class ExtendedWizardPanel extends WizardPanel {
    private Container contentPane;

    protected void initialize() {
    }

    public Container getContentPane() {
        if (contentPane == null) {
            contentPane = new Container();
        }
        return contentPane;
    }

    public boolean isConsoleInteraction() {
        return getWizard().getUI() instanceof ConsoleWizardUI;
    }

    /** Builds the panel's content again (after the caller emptied the content pane). */
    public void createUI(WizardBeanEvent event) {
        initialize();
        setInitialized(true);
    }
}
