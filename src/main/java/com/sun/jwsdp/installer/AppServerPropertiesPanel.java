/*
 * Collects an application server user name and password in a wizard panel that works in both
 * console and graphical modes. The wizard calls build, then initialize to create the labels and
 * input fields, then entered when the panel is shown, then queryExit when the user tries to leave.
 * queryExit blocks navigation and reports the first empty field, or else stores both values in a
 * static Properties object that getProperties hands to other classes. Because that object is
 * static, every instance of the panel writes into the same property set.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.util.Properties;

public class AppServerPropertiesPanel
    extends ExtendedWizardPanel {

    /**
     * Text fields start as empty strings rather than null, so the getters never return null;
     * setHeading and setOverview keep this rule by turning null into an empty string.
     */
    private String heading = new String();
    private String overview = new String();
    private String user = new String();
    private String password = new String();
    private String masterPassword = new String();
    private String httpPort = new String();

    private Component headingLabel = null;
    private Component overviewLabel = null;
    private Component userInputLabel = null;
    private TextInputComponent userInputComponent =
	new TextInputComponent(1, 40, false);
    private Component passwordInputLabel = null;
    private TextInputComponent passwordInputComponent =
	new TextInputComponent(1, 40, false);
    private Component masterPasswordInputLabel = null;
    private TextInputComponent masterPasswordInputComponent =
	new TextInputComponent(1, 40, false);
    private Component httpPortInputLabel = null;
    private TextInputComponent httpPortInputComponent =
	new TextInputComponent(1, 5, false);

    /**
     * Set by entered; queryExit refuses to let the panel be left until it is true.
     */
    private boolean entered = false;
    /**
     * Shared by every instance and every caller of getProperties; it holds USERNAME and PASSWORD
     * once queryExit accepts the input.
     */
    private static Properties props = new Properties();
    
    /**
     * Builds this bean and its properties.
     */
    public void build(WizardBuilderSupport support) {

	// Call the super's build method
	super.build(support);
	try {
	    support.putPackage("com.sun.jwsdp.installer");
	    support.putPackage("com.installshield.wizard.service", true);

	} catch (IOException e) {
	    support.logEvent(this, "err", getClass().getName()+".build() method failed");
	}
    }


    protected void initialize() {

        // Call the super's initialize method
        super.initialize();
        
        // Get a reference to the panel content pane
        Container contentPane = getContentPane();
        
        // Create and initialize a layout manager for the panel content pane
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = 
            new ColumnConstraints(1, 2);
        contentPane.setLayout(layout);

        //Add GUI
	String headingString = resolveString(getHeading()) + "\n";
	// Console mode needs a LabelComponent, whose UI is created at the end of this method;
	// graphical mode uses a FlowLabel, which entered later casts back to make the heading bold.
	if (isConsoleInteraction()) {
	    headingLabel = new LabelComponent(headingString);
	} else { 
	    headingLabel = new FlowLabel(headingString);
	}
	contentPane.add(headingLabel, constraints);

        String overviewString = resolveString(getOverview()) + "\n";
	if (isConsoleInteraction()) {
	    overviewLabel = new LabelComponent(overviewString);
	} else { 
	    overviewLabel = new FlowLabel(overviewString);
	}
	contentPane.add(overviewLabel, constraints);
        
        String userInputString =
	    resolveString("$L(com.sun.jwsdp.installer.AppServerPropertiesPanel, user.input.caption)");
	if (isConsoleInteraction()) {
	    userInputLabel = new LabelComponent(userInputString);
	} else { 
	    userInputLabel = new FlowLabel(userInputString);
	} 
        contentPane.add(userInputLabel, constraints);
        contentPane.add(userInputComponent, constraints);

	String passwordInputString =
	    resolveString("$L(com.sun.jwsdp.installer.AppServerPropertiesPanel, password.input.caption)");
	if (isConsoleInteraction()) {
	    passwordInputLabel = new LabelComponent(passwordInputString);
	} else { 
	    passwordInputLabel = new FlowLabel(passwordInputString);
	} 
	contentPane.add(passwordInputLabel, constraints);
	passwordInputComponent.setPassword(true);
	contentPane.add(passwordInputComponent, constraints);
               
        // Only the console labels need createComponentUI, while the two text inputs need it in
        // both modes.
        if (isConsoleInteraction()) {
            ((LabelComponent)headingLabel).createComponentUI();
            ((LabelComponent)overviewLabel).createComponentUI();
            ((LabelComponent)userInputLabel).createComponentUI();
	    ((LabelComponent)passwordInputLabel).createComponentUI();
	} 
        userInputComponent.createComponentUI();
	passwordInputComponent.createComponentUI();
    }
    
    /**
     * Gets the header text for this panel.
     */
    public String getHeading() {
	return heading;
    }
    
    /**
     * Sets the header text for this panel.
     */
    public void setHeading(String heading) {
	if(heading == null) {
	    this.heading = new String();
	} else {
	    this.heading = heading;
	}
    }

    /**
     * Gets the overview text for this panel.
     */
    public String getOverview() {
        return overview;
    }
    
    /**
     * Sets the overview text for this panel.
     */
    public void setOverview(String overview) {
        if(overview == null) {
            this.overview = new String();
        } else {
            this.overview = overview;
        }
    }
    
    /**
     * Handles navigation to the previous panel and the next panel.
     */
    public boolean queryExit(WizardBeanEvent evt) {
        // The panel may be left only if the superclass allows it and entered is true; the event is
        // not inspected, so this check applies in both directions.
        if(super.queryExit(evt)) { 
	    if (entered) { 
		String error =
		    resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
		String ok =
		    resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");

		String message = null;

		String userInput = userInputComponent.getText();
		String passwordInput = passwordInputComponent.getText();

		TextInputComponent nullField = null;

		// An empty user name takes priority: if both fields are empty, only the user-name message
		// is reported.
		if (userInput == null || userInput.equals("")) { 
		    nullField = userInputComponent;
		    message =
			resolveString("$L(com.sun.jwsdp.installer.AppServerPropertiesPanel, user.input.empty)");
		} else if (passwordInput == null || passwordInput.equals("")) {	
		    nullField = passwordInputComponent;
		    message = 
			resolveString("$L(com.sun.jwsdp.installer.AppServerPropertiesPanel, password.input.empty)");
		}		

		if (nullField != null) {
		    if (isConsoleInteraction()) { 
			LabelComponent messageLabel = new LabelComponent("   " + message);
			messageLabel.consoleInteraction();
                    } else {
			// A temporary Frame owns the modal dialog, so show blocks until it is dismissed; the
			// frame is then disposed and focus returns to the empty field.
			MessageDialog dialog =
			    new MessageDialog(new Frame(), message, error, new String[] {
				"*" + ok });
			dialog.setModal(true);
			dialog.show(); 
			dialog.getOwner().dispose();
			nullField.requestFocus();
		    }		    
                    return false;
		} else {
		    // Only null and "" are rejected, so a value such as " " is accepted and stored as
		    // typed.
		    user = userInput;
		    password = passwordInput;

		    addInfo(user, password);
		    return true;
		} 
	    } 
	}
	return false;
    }

    /**
     * Handles entering the panel.
     */
    public boolean entered(WizardBeanEvent evt) {
        if(super.entered(evt)) { 
            if (!isConsoleInteraction()) { 
		// heading
		Font oldFont = ((FlowLabel)headingLabel).getFont();
		// Only the style changes to bold; the family and size are kept. validate then lays out the
		// pane again with the new font.
		Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
		((FlowLabel)headingLabel).setFont(newFont);
		getContentPane().validate();
		userInputComponent.requestFocus();
	    } 
	    entered = true;
	    return true;
	}
	return false;
    }    
 
    /**
     * Overwrites any earlier values, so leaving the panel twice keeps only the latest user name
     * and password.
     */
    private static void addInfo(String user, String password) {
	props.setProperty("USERNAME", user);
	props.setProperty("PASSWORD", password); 
    }

    /**
     * Parses the text as a decimal int and accepts 1 to 65535. For example, "8080" gives true, "0"
     * and "70000" give false, and "abc" or null throws NumberFormatException, which also gives
     * false.
     */
    public boolean portValid(String port) {
	try {
	    int portNumber = new Integer(port).intValue();
	    if (portNumber <= 0 || 
		portNumber > 65535) { 
		return false; 
	    }
	    return true; 
	} catch (NumberFormatException nfe) {
	    return false;
	}
    }

    private static void removeInfo(){
	props.clear(); 
    }

    /**
     * Returns the live static object, so any change a caller makes also changes what this panel
     * stores.
     */
    public static Properties getProperties() { 
	return props;
    }
}
