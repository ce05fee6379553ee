/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;

/** Lists what the install will do: where, and which features. */
public class SummaryPanel extends ExtendedWizardPanel {
    private String summary = "";
    private Component label;

    public boolean queryEnter(WizardBeanEvent event) {
        ProductTree tree = ProductTree.current();
        StringBuilder text = new StringBuilder();
        text.append(tree.getRoot().getDisplayName()).append(" will be installed in\n  ")
            .append(tree.getRoot().getAbsoluteInstallLocation()).append("\nwith these features:\n");
        for (SoftwareObject so : tree.getInstallSequence()) {
            if (so.isVisible()) {
                text.append("  ").append(resolveString(so.getDisplayName())).append('\n');
            }
        }
        summary = text.toString();
        if (label instanceof LabelComponent) {
            ((LabelComponent) label).setText(summary);
        } else if (label != null) {
            ((FlowLabel) label).setText(summary);
        }
        return super.queryEnter(event);
    }

    protected void initialize() {
        super.initialize();
        label = isConsoleInteraction() ? new LabelComponent(summary) : new FlowLabel(summary);
        getContentPane().setLayout(new ColumnLayout());
        getContentPane().add(label, new ColumnConstraints(1, 2));
    }
}
