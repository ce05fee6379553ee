/*
 * Shows a wizard panel with a heading and a block of informational text, both resolved from
 * localized resource strings. It uses LabelComponent in console mode, and a FlowLabel heading with
 * a read-only wrapping JTextArea in graphical mode. initialize lays out the components, entered
 * bolds the heading and sets the entered flag, and queryExit refuses to leave the panel until that
 * flag is set.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JTextArea;

public class JaxpInfoPanel extends ExtendedWizardPanel {
    
    /**
     * Set only by a successful entered call, and checked by queryExit.
     */
    private boolean entered = false;
    
    private Component headingLabel = null;
    private Component infoLabel = null;
            
            
    public void build(WizardBuilderSupport builder) {
        super.build(builder);
        try {
            builder.putPackage( "com.sun.jwsdp.installer" );
            builder.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            builder.logEvent(this, "err", this.getClass().getName() + ".build() method failed");
        }
        // Declares productService as a service the built wizard must provide.
        builder.putRequiredService("productService");
    }
    
    protected void initialize() {
        super.initialize();


        Container contentPane = getContentPane();

        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints =
            new ColumnConstraints( 1, 2 );
        contentPane.setLayout( layout );

        // Heading Description
        String headingString =
            resolveString("$L(com.sun.jwsdp.installer.JaxpInfoPanel, heading)") + "\n";

        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add( headingLabel, constraints );

        // Info Description
        String infoString =
            resolveString("$L(com.sun.jwsdp.installer.JaxpInfoPanel, intro)");

        if (isConsoleInteraction()) {
            infoLabel = new LabelComponent(infoString);
        } else {                    
            // Text area that will expand vertically as the window is resized.
            infoLabel = new JTextArea(infoString);
            ((JTextArea)infoLabel).setEditable(false);
            ((JTextArea)infoLabel).setLineWrap(true);
            ((JTextArea)infoLabel).setWrapStyleWord(true);
            // Copies the heading's background so the text area blends with the panel instead of
            // showing the default text-area colour.
            infoLabel.setBackground(headingLabel.getBackground());
            infoLabel.setVisible(true);
        }

        contentPane.add( infoLabel , constraints);

        // In console mode, each LabelComponent builds its UI only after both components are in the
        // content pane.
        if (isConsoleInteraction()) {
            LabelComponent label = (LabelComponent)headingLabel;
            label.createComponentUI();
            label = (LabelComponent)infoLabel;
            label.createComponentUI();
        }
    }
    
    public boolean entered(WizardBeanEvent evt) {      
        if (!super.entered(evt)) {
            return false;
        }

        // Make our Heading Text Bold
        if (!isConsoleInteraction()) {
            // The cast holds because initialize creates a FlowLabel heading whenever the
            // interaction is not console.
            FlowLabel label = (FlowLabel)headingLabel;
            Font oldFont = label.getFont();
            Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());
            label.setFont(newFont);
            // validate lays out the content pane again so the bold glyphs get room.
            this.getContentPane().validate();
        }
        entered = true;
        return true;
    } 
    
    
    public boolean queryExit(WizardBeanEvent evt) {
        // Exit is refused when the parent refuses or when entered never completed for this panel.
        if (!super.queryExit(evt) || !entered) {
            return false;
        }
        
        return true;
    }
}
