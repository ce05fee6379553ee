/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.swing;

import com.installshield.wizard.awt.AWTWizardUI;

/** The wizard in a Swing window; the default UI. */
public class SwingWizardUI extends AWTWizardUI {
}
