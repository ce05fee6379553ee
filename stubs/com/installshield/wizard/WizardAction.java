/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** A wizard bean that only runs: the host calls its execute. */
public class WizardAction extends WizardBean {
}
