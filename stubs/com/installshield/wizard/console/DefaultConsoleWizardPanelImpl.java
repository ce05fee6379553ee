/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;

/** A console form that talks to the user in consoleInteraction. */
public class DefaultConsoleWizardPanelImpl extends ConsoleWizardPanelImpl {
    protected void consoleInteraction(TTYDisplay tty) {
    }
}
