/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service;

/** The services of a running wizard. */
public interface WizardServices {
    Object getService(String name) throws ServiceException;

    String resolveString(String text);

    void displayUserMessage(String title, String message, int type);
}
