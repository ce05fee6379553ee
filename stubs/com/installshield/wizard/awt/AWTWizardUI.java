/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardUI;

import java.awt.Frame;

/** The wizard in a window. */
public class AWTWizardUI implements WizardUI {
    private Frame frame;

    public Frame getFrame() {
        return frame;
    }

    public int showPanel(WizardPanel panel, WizardBeanEvent event) {
        throw new UnsupportedOperationException("AWTWizardUI.showPanel");
    }

    public void displayUserMessage(String title, String message, int type) {
        throw new UnsupportedOperationException("AWTWizardUI.displayUserMessage");
    }

    public void showProgress(String description, String detail, int percent) {
        throw new UnsupportedOperationException("AWTWizardUI.showProgress");
    }

    public void close() {
    }
}
