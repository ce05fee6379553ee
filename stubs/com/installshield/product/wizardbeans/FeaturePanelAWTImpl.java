/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;

/** The features as AWT check boxes. */
public class FeaturePanelAWTImpl extends DefaultAWTWizardPanelImpl {
}
