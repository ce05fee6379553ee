/*
 * Collects the web server administrator user name, password and admin port in a wizard panel that
 * runs in either graphical or console mode. initialize builds a heading, an overview and three
 * captioned text inputs, picking a console or graphical label class per mode. entered clears both
 * the inputs and the stored values, then sets the entered flag. queryExit then checks the inputs
 * and refuses to leave the panel until they pass. Accepted values land in one static Properties
 * object that every instance shares and that getProperties hands out.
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

public class WebServerPropertiesPanel extends ExtendedWizardPanel {

    /**
     * Set only by entered() and never reset. queryExit refuses to leave the panel until entered()
     * has run at least once.
     */
    private boolean entered = false;

    private String heading = new String();
    private String overview = new String();
    private String user = new String();
    private String password = new String();
    private String adminPort = new String();

    private Component headingLabel = null;
    private Component overviewLabel = null;
    private Component userInputLabel = null;
    /**
     * The three inputs exist from construction, so entered() can clear them and queryExit can read
     * them. Their UIs are created at the end of initialize.
     */
    private TextInputComponent userInputComponent = new TextInputComponent(1, 40, false);
    private Component passwordInputLabel = null;
    private TextInputComponent passwordInputComponent = new TextInputComponent(1, 40, false);
    private Component adminPortInputLabel = null;
    private TextInputComponent adminPortInputComponent = new TextInputComponent(1, 40, false);

    /**
     * Static, so every instance of this panel shares it. It is emptied on each entry and filled
     * only when queryExit accepts all three inputs, so it holds either nothing or one complete,
     * checked set of USERNAME, PASSWORD and ADMIN_PORT.
     */
    private static Properties props = new Properties();

    public WebServerPropertiesPanel() {
    }

    /**
     * Build the panel.
     *
     * @param support
     */
    public void build(WizardBuilderSupport support) {
        super.build(support);
        // A failure to register the packages is only logged, so build still completes.
        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent(this, "err",
                this.getClass().getName() + ".build() method failed");
        }
    }

    /**
     * Initialize the look and feel of the panel.
     */
    protected void initialize() {
        super.initialize();

        Container contentPane = getContentPane();
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1, 2);
        contentPane.setLayout(layout);

        // HEADING
        String headingString = resolveString(getHeading()) + "\n";
        // Every label makes the same choice: LabelComponent in console mode, FlowLabel otherwise.
        // The casts further down in initialize and in entered depend on this choice.
        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add(headingLabel, constraints);

        // OVERVIEW
        String overviewString = resolveString(getOverview()) + "\n";

        if (isConsoleInteraction()) {
            overviewLabel = new LabelComponent(overviewString);
        } else {
            overviewLabel = new FlowLabel(overviewString);
        }
        contentPane.add(overviewLabel, constraints);

        // WS USER INPUT
        String userInputString = resolveString("$L("+
            WebServerPropertiesPanel.class.getName()+", user.input.caption)");
        if (isConsoleInteraction()) {
            userInputLabel = new LabelComponent(userInputString);
        } else {
            userInputLabel = new FlowLabel(userInputString);
        }
        contentPane.add(userInputLabel, constraints);
        contentPane.add(userInputComponent, constraints);

        // WS PASSWORD INPUT
        String passwordInputString = resolveString("$L("+
            WebServerPropertiesPanel.class.getName()+", password.input.caption)");
        if (isConsoleInteraction()) {
            passwordInputLabel = new LabelComponent(passwordInputString);
        } else {
            passwordInputLabel = new FlowLabel(passwordInputString);
        }
        contentPane.add(passwordInputLabel, constraints);
        // Masks the typed password.
        passwordInputComponent.setPassword(true);
        contentPane.add(passwordInputComponent, constraints);

        // WS ADMIN PORT INPUT
        String adminPortInputString = resolveString("$L("+
            WebServerPropertiesPanel.class.getName()+", admin.port.input.caption)");
        if (isConsoleInteraction()) {
            adminPortInputLabel = new LabelComponent(adminPortInputString);
        } else {
            adminPortInputLabel = new FlowLabel(adminPortInputString);
        }
        contentPane.add(adminPortInputLabel, constraints);
        contentPane.add(adminPortInputComponent, constraints);

        // Only in console mode are the labels LabelComponents, so the casts hold here. The input
        // components need their UI created in both modes.
        if (isConsoleInteraction()) {
            ((LabelComponent)headingLabel).createComponentUI();
            ((LabelComponent)overviewLabel).createComponentUI();
            ((LabelComponent)userInputLabel).createComponentUI();
            ((LabelComponent)passwordInputLabel).createComponentUI();
            ((LabelComponent)adminPortInputLabel).createComponentUI();
        }

        userInputComponent.createComponentUI();
        passwordInputComponent.createComponentUI();
        adminPortInputComponent.createComponentUI();
    }

    /**
     * Accessor for the heading property.
     *
     * @return String
     */
    public String getHeading() {
        return heading;
    }

    /**
     * Accessor for the heading property.
     *
     * @param heading
     */
    public void setHeading(String heading) {
        // A null heading is stored as an empty string, so initialize never passes null to
        // resolveString.
        if (heading == null) {
            this.heading = new String();
        } else {
            this.heading = heading;
        }
    }

    /**
     * Accessor for the overview property.
     *
     * @return String
     */
    public String getOverview() {
        return overview;
    }

    /**
     * Accessor for the overview property.
     *
     * @param overview
     */
    public void setOverview(String overview) {
        // Same null-to-empty rule as setHeading, for the overview text.
        if (overview == null) {
            this.overview = new String();
        } else {
            this.overview = overview;
        }
    }

    /**
     * This method gets called when a WizardBean is being exited.
     *
     * @param evt WizardBeanEvent
     * @return boolean
     */
    public boolean queryExit(WizardBeanEvent evt) {
        // Both the superclass check and the entered flag must pass; otherwise this falls through
        // to return false and the wizard stays on the panel.
        if (super.queryExit(evt)) {
            // only if we have been through the entered() method
            if (entered) {
                // validate input
                String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
                String message = null;

                String userInput = userInputComponent.getText();
                String passwordInput = passwordInputComponent.getText();
                String adminPortInput = adminPortInputComponent.getText();
                TextInputComponent nullField = null;

                // Fields are checked in order user, password, port, and only the first empty one
                // is reported. For example, with a user name typed and both password and port
                // empty, only the password message shows and focus goes to the password field.
                if ((userInput == null) || (userInput.equals(""))) {
                    nullField = userInputComponent;
                    message = resolveString("$L("+
                        WebServerPropertiesPanel.class.getName()+", user.input.empty)");
                } else if ((passwordInput == null) || (passwordInput.equals(""))) {
                    nullField = passwordInputComponent;
                    message = resolveString("$L("+
                        WebServerPropertiesPanel.class.getName()+", password.input.empty)");
                } else if ((adminPortInput == null) || (adminPortInput.equals(""))) {
                    nullField = adminPortInputComponent;
                    message = resolveString("$L("+
                        WebServerPropertiesPanel.class.getName()+", admin.port.input.empty)");
                }
                // In console mode the message is printed. In graphical mode a modal dialog opens
                // on a temporary Frame, the Frame is disposed once the dialog closes, and focus
                // returns to the offending field.
                if (nullField != null) {
                    // an empty field has been entered
                    if (isConsoleInteraction()) {
                        LabelComponent messageLabel =
                        new LabelComponent("   " + message);
                        messageLabel.consoleInteraction();
                    } else {
                        MessageDialog dialog = new MessageDialog(new Frame(),
                            message, error, new String []
                        {"*" + ok} );
                        dialog.setModal(true);
                        dialog.show();
                        dialog.getOwner().dispose();
                        nullField.requestFocus();
                    }
                    return false;

                }

                // Runs only after all three fields are known to be non-empty. For example, "8080"
                // passes, while "0", "70000" and "abc" all fail.
                if (!portValid(adminPortInput)) {
                    message = resolveString("$L("+
                        WebServerPropertiesPanel.class.getName()+", port.invalid)");
                    if (!isConsoleInteraction()) {
                        MessageDialog dialog = new MessageDialog(new Frame(),
                            message, error, new String []
                        {"*" + ok} );
                        dialog.setModal(true);
                        dialog.show();
                        dialog.getOwner().dispose();
                        adminPortInputComponent.requestFocus();
                    } else {
                        LabelComponent messageLabel =
                        new LabelComponent("    " + message);
                        messageLabel.consoleInteraction();
                    }
                    return false;
                }

                // The values are stored, both in the fields and in the shared props, only when
                // every check above has passed.
                user = userInput;
                password = passwordInput;
                adminPort = adminPortInput;
                addInfo(user, password, adminPort);
                return true;
            }
        }
        return false;
    }

    /*
     * This method gets called when a WizardBean is being entered.
     *
     * @param evt WizardBeanEvent
     * @return boolean
     */
    public boolean entered(WizardBeanEvent evt) {
        // If the superclass fails, don't do anything else
        if (!super.entered(evt)) {
            return false;
        }

        // Clearing on entry means values from an earlier visit do not survive. If the user leaves
        // by another route before a successful queryExit, props stays empty.
        removeInfo();

        user = new String();
        password = new String();
        adminPort = new String();
        // The inputs are blanked too, so every visit asks for all three values again.
        userInputComponent.setText("");
        passwordInputComponent.setText("");
        adminPortInputComponent.setText("");

        // Graphical mode only, where headingLabel is a FlowLabel. The heading is made bold at its
        // current size, and validate re-lays out the content pane for the new font.
        if (!isConsoleInteraction()) {
            // change bean to bold heading text
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont =
            new Font(oldFont.getName(), Font.BOLD, oldFont.getSize() );
            ((FlowLabel)headingLabel).setFont(newFont);
            getContentPane().validate();

            // set focus
            userInputComponent.requestFocus();

        }
        // Set last, only after the superclass accepted the entry, so queryExit validates only when
        // entered() has actually run.
        entered = true;
        return true;
    }

    /*
     * method to add properties to internal props object
     *
     * @param user - user value to add under USERNAME
     * @param password - password value to add under PASSWORD
     * @param port - port value to add under ADMIN_PORT
     */
    private static void addInfo(String user, String password, String port) {
        // Each call overwrites all three keys together, so props never mixes values from different
        // submissions.
        props.setProperty("USERNAME", user);
        props.setProperty("PASSWORD", password);
        props.setProperty("ADMIN_PORT", port);
    }

    public boolean portValid(String port) {
        try {
            // Parses a plain decimal integer. Surrounding spaces or a non-numeric string throw
            // NumberFormatException and give false. Accepted values run from 1 to 65535 inclusive.
            int portNumber = (new Integer(port)).intValue();
            if ( (portNumber <= 0 ) || (portNumber > 65535) ) {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /*
     * method to reset the entire props inside object
     */
    private static void removeInfo() {
        // Empties the shared object in place, so any holder of the reference from getProperties
        // also sees it empty.
        props.clear();
    }

    /**
     * Return internal props object
     *
     * @return Properties object
     */
    public static Properties getProperties() {
        // Returns the shared static object itself.
        return props;
    }
}
