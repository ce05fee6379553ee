/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.panels;

import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;

/** Shows one text, resolved when the panel is first shown. */
public class TextDisplayPanel extends ExtendedWizardPanel {
    private String text = "";
    private Component label;

    public String getText() { return text; }

    public void setText(String text) {
        this.text = text;
        if (label instanceof LabelComponent) {
            ((LabelComponent) label).setText(text);
        } else if (label != null) {
            ((FlowLabel) label).setText(text);
        }
    }

    protected void initialize() {
        super.initialize();
        label = isConsoleInteraction() ? new LabelComponent(resolveString(text)) : new FlowLabel(resolveString(text));
        getContentPane().setLayout(new ColumnLayout());
        getContentPane().add(label, new ColumnConstraints(1, 2));
    }
}
