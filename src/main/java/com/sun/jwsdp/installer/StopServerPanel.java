/*
 * Shows a wizard panel with a heading and an introductory text and no input fields. During build
 * it bundles the installer packages, asks for the Windows registry service, adds a Unix
 * implementation to the file service and registers an extra string resolver. At run time
 * initialize lays out the two labels, entered makes the heading bold in graphical mode and marks
 * the panel as shown, and queryExit lets the wizard leave only after entered has run and the base
 * class agrees.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.IOException;

public class StopServerPanel extends ExtendedWizardPanel 
{
    /**
     * Set by entered; queryExit returns false until it is true.
     */
    private boolean entered = false; 
    private boolean userInitiated = false; 
    
    // The description of the panel.
    private Component headingLabel = null;
    private Component introLabel = null;

    public StopServerPanel() {
    }

    public void build(WizardBuilderSupport support) {
        super.build(support);

        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent(this, "err", 
                getClass().getName() + ".build() method failed");
        }

        // Request the registry service
        support.putRequiredService("win32RegistryService");

        // Add an additional implementor to the fileService.
        // Note that which implementors are present depends on the OS
        // and JRE.
        ServiceImplementorDef[] implementors = 
            support.getAvailableServiceImplementors();
        // Only the first implementor named fileService gets the extra implementation; if the OS
        // and JRE offer none by that name, the loop adds nothing.
        for (int i=0; i< implementors.length; i++) {		
            if ("fileService".equals(implementors[i].getName())) {
                implementors[i].addImpl("com.sun.jwsdp.installer.UnixFileServiceImpl");
                break;
            }
        }

        // The resolver class sits in the com.sun.jwsdp.installer package that was put into the
        // build above.
        StringResolverMethodDef resolver = new StringResolverMethodDef(
            "com.sun.jwsdp.installer.ExtendedStringResolver",
            3);
        support.putStringResolverMethod(resolver);
 
    }

    protected void initialize() {

        super.initialize();

        Container contentPane = getContentPane();

        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints =
            new ColumnConstraints(1, 2);
        contentPane.setLayout(layout);

        // Simple title describing the panel functionality.
        String headingString =
            resolveString("$L(com.sun.jwsdp.installer.StopServerPanel, heading)") 
            + "\n";
        // Console mode uses a LabelComponent and graphical mode a FlowLabel; the trailing newline
        // on each string leaves a blank line after it.
        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add(headingLabel, constraints);

        // Draw the overview. I need to ensure a blank line between
        // the heading and overview.
        String introString =
            resolveString("$L(com.sun.jwsdp.installer.StopServerPanel, intro)") 
            + "\n";
        if (isConsoleInteraction()) {
            introLabel = new LabelComponent(introString);
        } else {
            introLabel = new FlowLabel(introString);
        }
        contentPane.add(introLabel, constraints);

        // In console mode the labels need createComponentUI before they can show; the graphical
        // FlowLabels were simply added to the pane.
        if (isConsoleInteraction()) {
            ((LabelComponent)headingLabel).createComponentUI();
            ((LabelComponent)introLabel).createComponentUI();
        }

    }


    public boolean entered(WizardBeanEvent evt) {
        if (!super.entered(evt)) {
            return false;
        }

        // The cast to FlowLabel holds only in graphical mode, where initialize created a
        // FlowLabel, and it needs initialize to have run first, or headingLabel is still null;
        // validate lays out the pane again for the bold font.
        if (!isConsoleInteraction()) {
            // Set font of panel heading to bold.
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            ((FlowLabel)headingLabel).setFont(newFont);
            getContentPane().validate();
        }
 
        entered = true;
        return true;
    }

    /**
     * Leaving needs both the base class check and a prior entered call.
     */
    public boolean queryExit(WizardBeanEvent evt) {
        if (super.queryExit(evt)) {
            if (entered) {
                return true;
            }
        }
        return false;
    }

}
