/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.console;

import com.installshield.wizard.WizardPanelImpl;

/** The console form of a panel. */
public class ConsoleWizardPanelImpl extends WizardPanelImpl {
}
