/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.swing;

import com.installshield.wizard.WizardPanelImpl;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The Swing form of a panel: fills its content pane. */
public class DefaultSwingWizardPanelImpl extends WizardPanelImpl {
    private JComponent contentPane;

    public JComponent getContentPane() {
        if (contentPane == null) {
            contentPane = new JPanel();
        }
        return contentPane;
    }
}
