/*
 * Builds a wizard panel that warns about JAXP setup. Its text combines localized instruction
 * strings with the JAXP lib and lib/endorsed paths, taken from the jaxpBean's installLocation
 * through productService and made absolute against the product install location. Display, heading
 * bolding and the entered gate on queryExit follow the same pattern as JaxpInfoPanel.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

public class JaxpWarningPanel extends ExtendedWizardPanel {    
    /**
     * Set only by a successful entered call; queryExit refuses to leave the panel until it is
     * true.
     */
    private boolean entered = false;
    private Component headingLabel = null;
    private Component warningLabel = null;
            
            
    public void build(WizardBuilderSupport builder) {
        super.build(builder);
        try {
            builder.putPackage( "com.sun.jwsdp.installer" );
            builder.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            builder.logEvent(this, "err", this.getClass().getName() + ".build() method failed");
        }
        // productService is required because initialize reads the jaxpBean's install location
        // through it.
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
            resolveString("$L(com.sun.jwsdp.installer.JaxpWarningPanel, heading)") + "\n";

        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add( headingLabel, constraints );

	// Warning instructions
	String jaxpDir = "";
	String jaxpHome = "";

            // Obtain JAXP lib/ and lib/endorsed directories
        try {
            ProductService productService = (ProductService)getService("productService");
            jaxpHome = (String)productService.getProductBeanProperty("/product.xml", "jaxpBean",
                "installLocation");
            // A relative location is joined to the install root; for example, installLocation jaxp
            // with install root /opt/jwsdp gives /opt/jwsdp/jaxp.
            if (!new File(jaxpHome).isAbsolute()) {
                jaxpHome = resolveString("$P(absoluteInstallLocation)") + File.separator + jaxpHome;
            }
            // If the lookup throws, jaxpDir stays empty, so the paths below start at the
            // separator, for example /lib and /lib/endorsed on Unix-like systems.
            jaxpDir += jaxpHome;
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        String jaxpLib = jaxpDir + File.separator + "lib";
        String jaxpEndorsed = jaxpDir + File.separator + "lib" + 
            File.separator + "endorsed";

        // <JAVA_HOME> is left literally in the message for the user to substitute; it is not
        // resolved.
        String endorsedDir = "<JAVA_HOME>" + File.separator + "jre" +
            File.separator + "lib" + File.separator + "endorsed";
        
        String warningString =
	  resolveString("$L(com.sun.jwsdp.installer.JaxpWarningPanel, intro)") + "\n\n";

        warningString +=
          resolveString("$L(com.sun.jwsdp.installer.JaxpWarningPanel, endorsedInstructions)") + "\n\n";

        // The two directories are joined with the platform path separator, giving for example
        // /opt/jwsdp/jaxp/lib:/opt/jwsdp/jaxp/lib/endorsed on Unix-like systems.
        warningString += jaxpLib + File.pathSeparator + jaxpEndorsed + "\n\n";

        warningString +=
          resolveString("$L(com.sun.jwsdp.installer.JaxpWarningPanel, altInstructions)") + "\n\n";
        
        warningString += "  " + endorsedDir + "\n\n";

        warningString +=
          resolveString("$L(com.sun.jwsdp.installer.JaxpWarningPanel, copyInstructions)") + "\n\n";
        
        // After the copyInstructions text, the same two directories are listed again, each on its
        // own indented line.
        warningString += "  " + jaxpLib + "\n";
        warningString += "  " + jaxpEndorsed + "\n\n";

        if (isConsoleInteraction()) {
            warningLabel = new LabelComponent(warningString);
        } else {                    
            // Text area that will expand vertically as the window is resized.
            warningLabel = new JTextArea(warningString);
            ((JTextArea)warningLabel).setEditable(false);
            ((JTextArea)warningLabel).setLineWrap(true);
            ((JTextArea)warningLabel).setWrapStyleWord(true);
            // The text area takes the heading's background so it does not stand out in the panel.
            warningLabel.setBackground(headingLabel.getBackground());
            warningLabel.setVisible(true);
        }

        contentPane.add( warningLabel , constraints);

        // In console mode, each LabelComponent builds its UI only after both components are in the
        // content pane.
        if (isConsoleInteraction()) {
            LabelComponent label = (LabelComponent)headingLabel;
            label.createComponentUI();
            label = (LabelComponent)warningLabel;
            label.createComponentUI();
        }
    }
    
    public boolean entered(WizardBeanEvent evt) {      
        if (!super.entered(evt)) {
            return false;
        }

        // Make our Heading Text Bold
        if (!isConsoleInteraction()) {
            // The cast holds because initialize creates a FlowLabel heading when the interaction
            // is not console.
            FlowLabel label = (FlowLabel)headingLabel;
            Font oldFont = label.getFont();
            Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());
            label.setFont(newFont);
            // validate lays out the pane again so the bold heading is measured anew.
            this.getContentPane().validate();
        }
        entered = true;
        return true;
    } 
    
    
    public boolean queryExit(WizardBeanEvent evt) {
        // Exit is refused when the parent refuses or when this panel was never entered.
        if (!super.queryExit(evt) || !entered) {
            return false;
        }
        
        return true;
    }
}
