/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.io.File;

/** Asks for the directory the product goes to. */
public class DestinationPanel extends ExtendedWizardPanel {
    private final TextInputComponent directory = new TextInputComponent(1, 50, false);

    protected void initialize() {
        super.initialize();
        String caption = resolveString("$L(com.installshield.product.i18n.ProductResources, DestinationPanel.destinationDirectory)");
        getContentPane().setLayout(new ColumnLayout());
        getContentPane().add(isConsoleInteraction() ? new LabelComponent(caption) : new FlowLabel(caption), new ColumnConstraints(1, 2));
        directory.setText(resolveString("$P(absoluteInstallLocation)"));
        directory.createComponentUI();
        getContentPane().add(directory, new ColumnConstraints(1, 2));
    }

    public boolean queryEnter(WizardBeanEvent event) {
        directory.setText(resolveString("$P(absoluteInstallLocation)"));
        return super.queryEnter(event);
    }

    /** Commits the directory entered to the product's install location, as a plain absolute path. */
    public void exited(WizardBeanEvent event) {
        String dir = directory.getText();
        if (dir != null && dir.trim().length() > 0) {
            ProductTree.current().setProperty(null, "installLocation", new File(dir.trim()).getAbsolutePath(), true);
        }
        super.exited(event);
    }
}
