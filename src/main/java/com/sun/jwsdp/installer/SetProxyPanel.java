package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Wizard panel that asks whether an HTTP proxy should be used and, if so, collects its host and
 * port into the shared static props. In GUI mode the option is a single checkbox-style choice. In
 * console mode it is a two-option choice where index 0 means use a proxy and index 1 means don't.
 */
public class SetProxyPanel extends ExtendedWizardPanel
    implements ChoiceComponentListener {

    /**
     * Set only by a successful entered(); queryExit refuses to leave the panel until then.
     */
    private boolean entered = false;

    /**
     * The proxy address entry label and component.
     */
    private Component addressInputLabel = null;
    private TextInputComponent addressInputComponent =
        new TextInputComponent(1, 40, false);

    /**
     * The checkbox indicating whether the proxy server should be
     * used. Note that this Choice component has the appearance
     * of a checkbox.
     */
    private ChoiceComponent choiceComponent = new ChoiceComponent();

    /**
     * In GUI mode this follows the checkbox events. In console mode queryExit sets it from the
     * selected index instead.
     */
    private boolean isUseProxy = false;

    /**
     * The panel heading.
     */
    private Component headingLabel = null;

    // The panel overview.
    private Component overviewLabel = null;


    /**
     * The proxy server port entry label and component.
     */
    private Component portInputLabel = null;
    private TextInputComponent portInputComponent =
        new TextInputComponent(1, 5, false);

    /**
     * Static, so the values outlive this panel and StoreCallbackPropsAction reads them through
     * getProperties(). Entries are written on an accepted exit with a proxy chosen and cleared on
     * one without. Any entry at all makes that action write use.proxy=true.
     */
    private static Properties props = new Properties();


    /**
     * Default proxy server that we attempt to retrieve from installing
     * platform (only implemented on Windows) 
     */
    private static String defaultProxyServer = null;
    /**
     * Both stay null off Windows, or when no colon is found in the registry value; the fields are
     * then left blank.
     */
    private static String defaultProxyPort = null;

    public SetProxyPanel() {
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

        // Request the registry service used to read the default proxy
        support.putRequiredService("win32RegistryService");

    }

    /**
     * Invoked when the user selects or deselects the "configure proxy" option.
     */
    public void choiceComponentStateChanged(ChoiceComponentEvent evt) {

        // Console mode reads the choice by index in queryExit, so state events are ignored there.
        if ((evt.getSource() == choiceComponent) && !isConsoleInteraction()) {
            
            if (evt.getState()) {

                // The user selected the option
                isUseProxy = true;
                // getComponent(0) exists only after createComponentUI has run in initialize.
                // Switching between window and control colours makes the enabled fields look
                // editable and the disabled ones look greyed.
                addressInputComponent.getComponent(0).setBackground(
                    SystemColor.window);
                addressInputComponent.setEnabled(true);
                portInputComponent.getComponent(0).setBackground(
                    SystemColor.window);
                portInputComponent.setEnabled(true);

            } else {
                
                // The user deselected the option.
                isUseProxy = false;
                addressInputComponent.getComponent(0).setBackground(
                    SystemColor.control);
                addressInputComponent.setEnabled(false);
                portInputComponent.getComponent(0).setBackground(
                    SystemColor.control);
                portInputComponent.setEnabled(false);
            }
        }
    }

    /**
     * This method tries to retrieve a default proxy server and port number.
     * Currently it is implemented only on Windows.  If data is found, it is
     * put in the fields defaultProxyServer/Port.  
     */
    public synchronized void setupDefaultProxy() {
        String osname = System.getProperty("os.name").toLowerCase();
        if (osname.indexOf("windows") >= 0) {
            try {
                // Determine default from the registry key
                // Software\Microsoft\Windows\CurrentVersion\Internet Settings 
                Win32RegistryService winRegistryService =
                    (Win32RegistryService)getService("win32RegistryService");
                // File.separator is a backslash on Windows, the only platform that reaches this
                // code.
                String regKey = "Software" + File.separator +
                    "Microsoft" + File.separator +
                    "Windows" + File.separator +
                    "CurrentVersion" + File.separator +
                    "Internet Settings";
                String regName = "ProxyServer";
                String proxy = winRegistryService.getStringValue(
                    3,
                    regKey, regName, true);
                // A null or empty registry value leaves both defaults untouched.
                if ((proxy != null) && (!proxy.equals(""))) {
                    // output of proxy value may look like 
                    // ftp=proxy.example:80;gopher=proxy.example:80;http=proxy.example:80
                    String httpPrefix = "http=";
                    // When the value lists several protocols, only the http= entry is kept.
                    // Without "http=" the whole value is treated as a single host:port.
                    int httpIndex = proxy.indexOf(httpPrefix);
                    if (httpIndex != -1) {
                        // look for semicolon separating proxies
                        int proxySep = proxy.indexOf(';', httpIndex);
                        if (proxySep != -1) {
                            proxy = proxy.substring(httpIndex + 
                                httpPrefix.length(), proxySep);
                        } else {
                            proxy = proxy.substring(httpIndex + 
                                httpPrefix.length());
                        }
                    }

                    // The split is at the last colon. For example, "proxy.example:80" gives server
                    // "proxy.example" and port "80".
                    int colonIndex = proxy.lastIndexOf(':');
                    if (colonIndex != -1) {
                        defaultProxyServer = 
                            proxy.substring(0, colonIndex);
                        defaultProxyPort =
                            proxy.substring(colonIndex + 1);
                    }
                }
            } catch (ServiceException se) {
                logEvent(this, "err", se);
            }
        }
    }

    protected void initialize() {

        super.initialize();

        Container contentPane = getContentPane();

        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints =
            new ColumnConstraints(1, 2);
        contentPane.setLayout(layout);

        // Draw the panel heading.
        String headingString =
            resolveString("$L(com.sun.jwsdp.installer.SetProxyPanel, heading)") 
            + "\n";
        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add(headingLabel, constraints);

        // Draw the overview. I need to ensure a blank line between
        // the heading and overview.
        String overviewString =
            resolveString("$L(com.sun.jwsdp.installer.SetProxyPanel, overview)") 
            + "\n";
        if (isConsoleInteraction()) {
            overviewLabel = new LabelComponent(overviewString);
        } else {
            overviewLabel = new FlowLabel(overviewString);
        }
        contentPane.add(overviewLabel, constraints);

        // Draw the "use proxy server" option as a checkbox. A user could
        // click the checkbox to enable the proxy server input fields (if needed).
        choiceComponent.setComponentType(2);
        choiceComponent.setMultipleSelection(false);
        // GUI mode offers one option shown as an unchecked checkbox, so no proxy is used unless
        // the user ticks it.
        String[] useProxy = new String[1];
        useProxy[0] = resolveString(
            "$L(com.sun.jwsdp.installer.SetProxyPanel, use.proxy.server)");
        // Console mode offers an explicit yes/no and defaults to index 1, no proxy.
        if (isConsoleInteraction()) {
            String[] options = new String[2];
            options[0] = useProxy[0];
            options[1] = resolveString(
                "$L(com.sun.jwsdp.installer.SetProxyPanel, no.use.proxy.server)");
            choiceComponent.setOptions(options);
            // set default selection
            choiceComponent.setSelectedIndex(1);
        } else {
            choiceComponent.setOptions(useProxy);
        }
        choiceComponent.addChoiceComponentListener(this);
        contentPane.add(choiceComponent, constraints);

        // Prefill the input fields with any detected default proxy
        setupDefaultProxy();
        // The detected defaults only prefill the fields. They are not used unless the user selects
        // the proxy option and accepts them.
        if (defaultProxyServer != null) {
            addressInputComponent.setText(defaultProxyServer);
        }
        if (defaultProxyPort != null) {
            portInputComponent.setText(defaultProxyPort);
        }

        // In console mode the captions and fields are not added here. queryExit creates the
        // captions and prompts only when the proxy option is chosen.
        if (!isConsoleInteraction()) {
            addressInputLabel = new FlowLabel(resolveString(
                "$L(com.sun.jwsdp.installer.SetProxyPanel, address.input.caption)"));
            contentPane.add(addressInputLabel, constraints);

            addressInputComponent.setEnabled(false);
            contentPane.add(addressInputComponent, constraints);

            portInputLabel = new FlowLabel(resolveString(
                "$L(com.sun.jwsdp.installer.SetProxyPanel, port.input.caption)"));
            contentPane.add(portInputLabel, constraints);

            portInputComponent.setEnabled(false);
            contentPane.add(portInputComponent, constraints);
        }

        // Draw it all up...
        choiceComponent.createComponentUI();

        if (isConsoleInteraction()) {
            if (addressInputLabel != null) {
                ((LabelComponent)addressInputLabel).createComponentUI();
            }
            addressInputComponent.createComponentUI();
            if (portInputLabel != null) {
                ((LabelComponent)portInputLabel).createComponentUI();
            }
            portInputComponent.createComponentUI();
        }

        if (!isConsoleInteraction()) {
            addressInputComponent.createComponentUI();
            // This must follow createComponentUI, which creates getComponent(0). The control
            // colour matches the initially disabled state.
            addressInputComponent.getComponent(0).setBackground(
                SystemColor.control);
            portInputComponent.createComponentUI();
            portInputComponent.getComponent(0).setBackground(
                SystemColor.control);
        }
    }


    /**
     * Returning false keeps the user on this panel.
     */
    public boolean queryExit(WizardBeanEvent evt) {
        /*************************************************************
         * Rule 1: If the Use proxy chosen but hasn't been filled in:
         *            Present a dialog explaining the error and do not allow
         *            exiting.
         * Rule 2: If the proxy isn't being used, all done.
         * Rule 3: If the Use proxy port isn't a valid number,
         *            Present a dialog explaining the error and do not allow
         *            exiting.
         *************************************************************/
        if (super.queryExit(evt)) {
            // Exit is refused until entered() has run.
            if (entered) {

                // First check choice of proxy server.
                if (isConsoleInteraction() &&
                    (choiceComponent.getSelectedIndex() == 0)) {
                    isUseProxy = true;
                    // Need to create proxy server text input fields
                    String addressInputString = resolveString(
                        "$L(com.sun.jwsdp.installer.SetProxyPanel, address.input.caption)");
                    addressInputLabel = new LabelComponent(addressInputString);
                    String portInputString = resolveString(
                        "$L(com.sun.jwsdp.installer.SetProxyPanel, port.input.caption)");
                    portInputLabel = new LabelComponent(portInputString);
                    ((LabelComponent)addressInputLabel).consoleInteraction();
                    addressInputComponent.consoleInteraction();
                    ((LabelComponent)portInputLabel).consoleInteraction();
                    portInputComponent.consoleInteraction();
                } else if (isConsoleInteraction() &&
                    (choiceComponent.getSelectedIndex() == 1)) {
                    isUseProxy = false;
                }

                if (isUseProxy) {
                    // User decided to configure the proxy server.
                    // Obtain the proxy server name and port.
                    String error =
                        resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String ok =
                        resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
                    String addressInput = addressInputComponent.getText(); 
                    String portInput = portInputComponent.getText();

                    // Determine if a dialog should be presented.
                    String message = null;
                    TextInputComponent nullField = null;
                    if (addressInput == null || addressInput.equals("")) {
                        // Nothing entered for the address
                        nullField = addressInputComponent;
                        message = 
                            resolveString("$L(com.sun.jwsdp.installer.SetProxyPanel, address.input.empty)");
                    } else if (portInput == null || portInput.equals("")) {
                        // Nothing entered for the proxy server port
                        nullField = portInputComponent;
                        message = 
                            resolveString("$L(com.sun.jwsdp.installer.SetProxyPanel, port.input.empty)");
                    }

                    if (!isConsoleInteraction()) {
                        Frame dialogFrame = new Frame();
                        if (nullField != null) {
                            MessageDialog dialog = new MessageDialog(
                                dialogFrame, message, error, new String[] {"*" + ok});
                            dialog.setModal(true);
                            dialog.show();
                            nullField.requestFocus();
                            return false;
                        } else {
                            
                            // Validate the proxy server port number.
                            if (!validate(portInput)) {
                                // Not a valid port, so present a popup.
                                message = resolveString(
                                    "$L(com.sun.jwsdp.installer.SetProxyPanel, port.no.validate)");
                                MessageDialog dialog = new MessageDialog(
                                    dialogFrame, message, error, new String[] {"*" + ok});
                                dialog.setModal(true);
                                dialog.show();
                                portInputComponent.requestFocus();
                                return false;
                            }
                        }
                    }  else {
                        // In console mode the message is printed and false returned, so the wizard
                        // asks again.
                        if (nullField != null) {
                            LabelComponent messageLabel  =
                                new LabelComponent("    " + message);
                            messageLabel.consoleInteraction();
                            return false;
                        } else {
                            
                            // Validate the proxy server port number.
                            if (!validate(portInput)) {
                                message = resolveString(
                                    "$L(com.sun.jwsdp.installer.SetProxyPanel, port.no.validate)");
                                LabelComponent messageLabel  =
                                    new LabelComponent("    " + message);
                                messageLabel.consoleInteraction();
                                return false;
                            }
                        }
                    }

                    // Keep the proxy server name and port number;
                    // StoreCallbackPropsAction writes them to the
                    // preferences file.
                    // Note that the fields wont be stored if they were
                    // left blank, or the user refused to use a proxy.
                    props.setProperty("http.proxyHost", addressInput); 
                    props.setProperty("http.proxyPort", portInput);
                } else {
                    // No proxy chosen: drop the host and port kept by an earlier exit.
                    props.clear();
                }
                return true;
            }
        }
        // Reached when the superclass vetoes the exit or the panel was never entered.
        return false;
    }

    public boolean entered(WizardBeanEvent evt) {
        if (!super.entered(evt)) {
            return false;
        }

        if (!isConsoleInteraction()) {
            // Set font of panel heading to bold.
            Font oldFont = headingLabel.getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            headingLabel.setFont(newFont);
            // Re-lays out the panel for the wider bold heading.
            getContentPane().validate();
            choiceComponent.requestFocus();
        }

        entered = true;
        return true;
    }

    /**
     * Return the proxy server name and port number.
     */
    public static Properties getProperties() {
        return props;
    }    

    /**
     *  Validate that a string is a port number between 1 and 65535.
     */
    public boolean validate(String port) {
        try {
            int portNumber = new Integer(port).intValue();
            if (portNumber <= 0 || portNumber > 65535) {
                return false;
            }
            return true;
        } catch(NumberFormatException nfe) {
            return false;
        }
    }

}
