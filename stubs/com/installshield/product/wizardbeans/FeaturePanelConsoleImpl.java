/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductFeature;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;

import java.util.List;

/** The features as a numbered list; each number checks or unchecks its feature. */
public class FeaturePanelConsoleImpl extends DefaultConsoleWizardPanelImpl {
    protected void consoleInteraction(TTYDisplay tty) {
        super.consoleInteraction(tty);
        FeaturePanel panel = (FeaturePanel) getPanel();
        tty.printLine("Select the features to install:");
        while (true) {
            List<ProductFeature> features = panel.getFeatures();
            for (int i = 0; i < features.size(); i++) {
                ProductFeature f = features.get(i);
                tty.printLine("  " + (i + 1) + ". [" + (f.isActive() ? "x" : " ") + "] " + resolveString(f.getDisplayName()));
            }
            String answer = tty.prompt("Enter a number to check or uncheck a feature, or press Enter when done:");
            if (answer.length() == 0) {
                return;
            }
            try {
                ProductFeature f = features.get(Integer.parseInt(answer) - 1);
                panel.setFeatureActive(f, !f.isActive());
            } catch (RuntimeException e) {
                tty.printLine("Please enter a number from 1 to " + features.size() + ".");
            }
        }
    }
}
