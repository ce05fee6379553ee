/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** A user interface of the wizard: console, Swing or AWT. */
public interface WizardUI {
    int NEXT = 1, BACK = 2, CANCEL = 3;

    /** Shows the panel (initializing its form the first time), calls entered and waits for NEXT, BACK or CANCEL. */
    int showPanel(WizardPanel panel, WizardBeanEvent event);

    /** After its exit was refused: shows the panel as it stands, not entered again, and waits for NEXT, BACK or CANCEL. */
    int showPanelAgain(WizardPanel panel, WizardBeanEvent event);

    /** Shows a message and returns when the user has seen it. */
    void displayUserMessage(String title, String message, int type);

    /** Shows the progress of a running install. */
    void showProgress(String description, String detail, int percent);

    /** Closes the interface at the end of the wizard. */
    void close();
}
