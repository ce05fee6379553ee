package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *     This class open the panel that allows the user to choose/install an application server.
 */
public class SelectAppServerPanel extends ExtendedWizardPanel implements ActionListener, ChoiceComponentListener {

    /**
     * Set by entered(); queryExit refuses to exit while it is false.
     */
    private boolean entered = false;
    private java.awt.Component introLabel = null;
    private java.awt.Component availContainersLabel = null;
    private ChoiceComponent choiceComponent = new ChoiceComponent();
    private java.awt.Component addContainerLabel = null;

    /**
     * Used only in GUI mode; the console path adds directories through the "add" option.
     */
    private java.awt.Button browseButton = new java.awt.Button();
    private Vector containerList = null;

    /**
     * Static, so the chosen container and its properties are shared by every instance and readable
     * through the static getters.
     */
    private static String selectedContainer = null;   
    private static Properties props = new Properties();

    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

        if (actionEvent.getSource() == browseButton) {

            com.installshield.wizard.service.file.FileService fileService = null;
            try {
                fileService = (
                        com.installshield.wizard.service.file.FileService)getServices().getService("fileService");              
            } catch (ServiceException se) {
                logEvent(this, "err", se);
                return;             
            }
    
            com.installshield.wizardx.ui.DirectoryBrowser browser = new com.installshield.wizardx.ui.DirectoryBrowser(
                    new java.awt.Frame(),
                    resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, browse.container.title)"),
                    fileService);

            // One frame serves as the parent of every error dialog across retries.
            java.awt.Frame dialogFrame = new java.awt.Frame();
            // This Do-While loop is used so the user can re-pick the directory
            // if an appserver was not found in the selected directory.
            do {
                browser.setModal(true);
                browser.run();
                browser.getOwner().dispose();
                String selectedDirectory = browser.dirName();
                if (selectedDirectory == null) {
                    // user pressed cancel
                    return;
                }
                try {
                    // Throws IOException when the directory has no readable asadmin. If the path
                    // is already listed, the existing entry is returned, so the search below still
                    // finds it.
                    String containerHome = addContainer(selectedDirectory);
                    // The GUI list has no trailing "add" entry, unlike the console list.
                    String[] options = getContainerList();
                    choiceComponent.setOptions(options);
                    // Now find the index that matches the container that was just
                    // added, and set the selection to that index.
                    for (int i = 0; i < options.length; i++) {
                        if (containerHome.equals(options[i])) {
                            choiceComponent.setSelectedIndex(i);
                            // We need to fake the component being selected so that
                            // any actions taken on selection will be triggered.
                            ChoiceComponentEvent choiceEvent = new ChoiceComponentEvent
                                    (choiceComponent, containerHome, i, true);
                            choiceComponentStateChanged(choiceEvent);
                            break;
                        }
                    }
                    // Revalidates so the layout reflects the new option list.
                    getContentPane().validate();
                    return;
                } catch (IOException ioe) {
                    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String retry = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, retry)");
                    String cancel = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
                    MessageDialog dialog = new MessageDialog(dialogFrame,
                            ioe.getMessage(),
                            error,
                            new String[]{"*" + retry, cancel});
                    dialog.setModal(true);
                    dialog.show();
                    dialogFrame.dispose();
                    if (dialog.getResult() != 0) {
                        // some button other then "Retry" selected
                        return;
                    }
                }
            } while (true);

        }

    }

    /**
     * Adds the services required at install time (via the putRequiredService call) and
     * packages the required classes (via calls to putPackage).
     */
    public void build(WizardBuilderSupport builder) {
        // The superclass build runs first so its packages and services are registered too.
        super.build(builder);

        try {
            builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
            builder.putPackage("org.apache.tools.ant", true);
        } catch (java.io.IOException ioException) {
            // A packaging failure is only logged; the build continues and still registers the
            // services below.
            builder.logEvent(this, "err", getClass().getName() + ".build() method failed");  
        }


        // Required at install time by createContainerList for the registry lookup.
        builder.putRequiredService("win32RegistryService");
        // The ProductService is needed at Install time
        builder.putRequiredService("productService");

        // register an additional implementor for the file service
        com.installshield.wizard.service.ServiceImplementorDef[] implementors =
                builder.getAvailableServiceImplementors();
        for (int i = 0; i < implementors.length; i++) {
            if ("fileService".equals(implementors[i].getName())) {
                implementors[i].addImpl(
                        "com.sun.jwsdp.installer.UnixFileServiceImpl");
                break;
            }
        }


        com.installshield.wizard.service.StringResolverMethodDef resolver =
            new com.installshield.wizard.service.StringResolverMethodDef("com.sun.jwsdp.installer.ExtendedStringResolver",
                                                                  3);
        builder.putStringResolverMethod(resolver);        

    }

    /**
      * To satisfy the implementation of the ChoiceComponentListener interface
      */
    public void choiceComponentStateChanged(
        com.installshield.wizardx.ui.ChoiceComponentEvent evt) {

         // Ignores events from any other component.
         if (evt.getSource() == choiceComponent) {
            // A negative index means nothing is selected, so the label text is left as it is.
            if (evt.getSelectedIndex() >= 0) {
                String availContainersString = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, containers.intro)");

		if (isConsoleInteraction()) {
		    availContainersString = (availContainersString + "  " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.instructions.console)"));
                    availContainersString = (availContainersString +
		                             "\n\n" +
        		                     resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, appserver.upgrade.warning)"));

                    ((LabelComponent)availContainersLabel).setText(availContainersString);
                } else {
		    availContainersString = (availContainersString + "  " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.instructions)"));
                    availContainersString = (availContainersString +
                                             "\n\n" +
                                             resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, appserver.upgrade.warning)"));
                    availContainersString = (availContainersString +
                                             "\n");

                    ((com.installshield.wizard.awt.FlowLabel)availContainersLabel).setText(availContainersString);
                }


            }
            // Is the selected option "Add Container..."?
            if (isConsoleInteraction() &&  
                    evt.getSelectedIndex() == choiceComponent.getOptions().length - 1) {
                String containerSelectString = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, enter.container.dir)");
                LabelComponent containerSelectLabel = new LabelComponent(containerSelectString);
                TextInputComponent containerSelectInput = new TextInputComponent();
                do {
                    // This Do-While loop is used so the user can re-enter the directory
                    // if an appserver was not found in the entered directory.
                    containerSelectLabel.consoleInteraction();
                    containerSelectInput.consoleInteraction();
                    String selectedDirectory = containerSelectInput.getText();
                    // Clearing the selection to -1 makes queryExit refuse to leave until a
                    // container is chosen.
                    if ("".equals(selectedDirectory)) {
                        // user entered the empty string, so we'll exit
                        choiceComponent.setSelectedIndex(-1);
                        return;
                    }
                    try {
                        String containerHome = addContainer(selectedDirectory);
                        String[] containers = getContainerList();
                        // Rebuilds the options so the "add" choice stays the last entry, which the
                        // index check above relies on.
                        String[] options = new String[containers.length + 1];
                        for (int i = 0; i < containers.length; i++) {
                            options[i] = containers[i];
                        }
                        options[containers.length] = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, add.container.choice)");
                        choiceComponent.setOptions(options);
                        // Now find the index that matches the container that was just
                        // added, and set the selection to that index.
                        for (int i = 0; i < containers.length; i++) {
                            if (containerHome.equals(options[i])) {
                                choiceComponent.setSelectedIndex(i);
                                // We need to fake the component being selected so that
                                // any actions taken on selection will be triggered.
                                ChoiceComponentEvent choiceEvent = new ChoiceComponentEvent
                                        (choiceComponent, containerHome, i, true);
                                choiceComponentStateChanged(choiceEvent);
                                break;
                            }
                        }
                        return;
                    } catch (IOException ioe) {
                        LabelComponent messageLabel = new LabelComponent("   " + ioe.getMessage());
                        messageLabel.consoleInteraction();
                        // Clears the input before the prompt repeats.
                        containerSelectInput.setText(new String());

                    }
                } while (true);
            }
        }

    }


    /**
     * <p>
     * The initialize() method initializes the panel being displayed.
     * A class that implements a WizardPanel must implement the
     * initialize() method to set up the initial state of the panel. The initialize()
     * method is called by the wizard infrastructure the first time the panel
     * is visited by the user. Subclasses of the AbstractWizardPanel class must
     * call the super.initialize() method in their implementation of initialize().
     */
    protected void initialize() {
        super.initialize();

        java.awt.Container contentPane = getContentPane();
        com.installshield.wizard.awt.ColumnLayout layout = 
                new com.installshield.wizard.awt.ColumnLayout();
        com.installshield.wizard.awt.ColumnConstraints constraints = 
                new com.installshield.wizard.awt.ColumnConstraints(1, 2);
        
        contentPane.setLayout(layout);

        // The trailing newline adds space below the heading.
        String intro = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, select.container.heading)") + "\n";
        if(isConsoleInteraction()){
            introLabel = new LabelComponent(intro);
        }else{
            introLabel = new com.installshield.wizard.awt.FlowLabel(intro);
        }

        contentPane.add(introLabel, constraints);

        createContainerList();

        String[] containers = getContainerList();

        // if we are running in console mode, display the containers found and
        // then add one more item in the list so the the user has the option to
        // enter the path to the container via the console
        if(isConsoleInteraction()){
            String[] options = new String[containers.length + 1];
            for(int i = 0; i < containers.length; i++){
                options[i] = containers[i];
            }
            options[containers.length] = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, add.container.choice)");
            choiceComponent.setOptions(options); 
        }else{   
          choiceComponent.setOptions(containers);
        }

        String availContainersString = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, containers.intro)");

        // Select default container
        if (containers.length > 0) {
            // Preselects the last container, not the console "add" entry. createContainerList
            // appends the download option last, so this is normally the download option.
            choiceComponent.setSelectedIndex(containers.length - 1);
        }

        if(isConsoleInteraction()){
            availContainersString = (availContainersString + "  " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.instructions.console)"));
            availContainersString = (availContainersString +
	                             "\n\n" +
        	                     resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, appserver.upgrade.warning)"));
            availContainersLabel = new LabelComponent(availContainersString);
            ((LabelComponent)availContainersLabel).setText(availContainersString);
        }else{
            availContainersString = (availContainersString + "  " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.instructions)"));
            availContainersString = (availContainersString +
             	             "\n\n" +
                             resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, appserver.upgrade.warning)"));
            availContainersString = (availContainersString +
                             "\n");
            availContainersLabel = new com.installshield.wizard.awt.FlowLabel(availContainersString);
            ((com.installshield.wizard.awt.FlowLabel)availContainersLabel).setText(availContainersString);
        }
              

        contentPane.add(availContainersLabel, constraints);

        // The selection is single-choice; the listener is registered before the component is added
        // to the pane.
        choiceComponent.setComponentType(3);
        choiceComponent.setMultipleSelection(false);
        choiceComponent.addChoiceComponentListener(this);
        contentPane.add(choiceComponent, constraints);

        if (!isConsoleInteraction()) {
            addContainerLabel = new com.installshield.wizard.awt.FlowLabel(
                 resolveString("\n$L(com.sun.jwsdp.installer.SelectAppServerPanel, select.container)"));
            contentPane.add(addContainerLabel, constraints);
        }

        if (!isConsoleInteraction()) {
            browseButton.setLabel("    " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, select.container.button)") + "    ");
            browseButton.addActionListener(this);
            com.installshield.wizard.awt.ColumnConstraints browseButtonConstraints = 
                new com.installshield.wizard.awt.ColumnConstraints(3, 1);
            contentPane.add(browseButton, browseButtonConstraints);
        }

        // Console labels need their component UI created explicitly before interaction.
        if(isConsoleInteraction()){
            ((LabelComponent)introLabel).createComponentUI();
            ((LabelComponent)availContainersLabel).createComponentUI();
        }

        choiceComponent.createComponentUI();
    }

    /**
     * The Set and Get methods
     */
    public static String getSelectedContainer() {
        return selectedContainer;
    }

    public static synchronized void setSelectedContainer(String selectedContainer) {
        SelectAppServerPanel.selectedContainer = selectedContainer;
    }


    /**
     * The panel has been entered. This method gets invoked by the framework to let the
     * panel know that the panel is about to be made visible.
     */
    public boolean entered(WizardBeanEvent wizardBeanEvent) {
        if (!super.entered(wizardBeanEvent)){
            return false;
        }
        if(!isConsoleInteraction()){
            Font oldFont = ((com.installshield.wizard.awt.FlowLabel) introLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            ((com.installshield.wizard.awt.FlowLabel) introLabel).setFont(newFont);
            getContentPane().validate();
        }

        // Will set the retained-value of the AppServerbean active property to false
        // so that it stays inactive unless the selection made on exit activates it
        try{
            ProductService ps = (ProductService) getService("productService");
            ps.setRetainedProductBeanProperty("/product.xml", "AppServerbean", "active", new Boolean(false));
        }catch (ServiceException se){
            logEvent(this, "err", se);
        }


        entered = true;
        return true;

    }
  
    /**
     * The exit request method is invoked by the framework when the user requests to
     * exit this panel by clicking the Next button. Shows an error message if no
     * container has been selected.
     */
    public boolean queryExit(WizardBeanEvent wizardBeanEvent){
        if (!(super.queryExit(wizardBeanEvent) && entered)) {
            return false;
        }

        //set the container directory
        String[] options = choiceComponent.getOptions();
        int index = choiceComponent.getSelectedIndex();

        if (options.length > 0 && index >= 0) {

            setSelectedContainer(options[index]);
            // When the download option is chosen, S1AS_HOME holds that option's label text rather
            // than a directory.
            props.setProperty("S1AS_HOME", getSelectedContainer());

            // Will set the retained-value of the tomcatbean active property to false
            try{
                ProductService ps = (ProductService) getService("productService");
                // Will set the retained-value of the tomcatbean active property to false in /product.xml
                ps.setRetainedProductBeanProperty("/product.xml", "tomcatbean", "active", new Boolean(false));
            }catch (ServiceException se){
                logEvent(this, "err", se);
            }

            // Will set the retained-value of the AppServerbean active property in /product.xml
            // to true if the user selected something other than the download option
            String selItem =  options[index];

            // Compared against the resolved label text, so it must use the same resource key as
            // createContainerList and checkContainer.
            if(!(selItem.equals(resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.option)")))){

                // Set the retained-value of the AppServerBean active property
                try {
                    ProductService ps = (ProductService) getService("productService");

                    // Will set the retained-value of the AppServerbean active property in /product.xml
                    ps.setRetainedProductBeanProperty("/product.xml","AppServerbean","active",new Boolean(true));
                }catch (ServiceException se){
                    logEvent(this, "err", se);
                }
            }

            return true;
        }else{


            String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
            String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
            String message = resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, app.server.not.specified)");
            if(isConsoleInteraction()){
                LabelComponent messageLabel = new LabelComponent("   " + message);
                messageLabel.consoleInteraction();
            }else{
                MessageDialog dialog = new MessageDialog(new java.awt.Frame(),
                        message,
                        error,
                        new String[]{"*" + ok});
                dialog.setModal(true);
                dialog.show();
                dialog.getOwner().dispose();
            }
            // Returning false keeps the wizard on this panel.
            return false;
        }
    }

    /**
     * Creates a list that will contain all the containers the user can select.
     * The list is stored in the containerList vector.
     *
     * It is assumed that the containers on the right side of the vector are
     * in the order of highest priority.  So container "0" in a list of 3
     * containers (size==3) should not be selected as the initial container to 
     * display to the user.
     */
    private synchronized void createContainerList() {

        String installPath = "";

        containerList = new Vector();
        try {

            // first check to see if an application server is installed 
            String osname = System.getProperty("os.name").toLowerCase();
            // os.name is lower-cased first, so the match ignores case.
            if (osname.indexOf("windows") >= 0) {
                // Check for the registry key SOFTWARE\Sun Microsystems\Application Server\7.0
                Win32RegistryService winRegistryService = null;
                winRegistryService = (Win32RegistryService) getService("win32RegistryService");
                // On Windows File.separator is a backslash, which matches registry key path
                // syntax.
                String regKey = "SOFTWARE" +
                        File.separator + "Sun Microsystems" +
                        File.separator + "Application Server" +
                        File.separator + "7.0";
                if (winRegistryService.keyExists(4,
                        regKey)) {
                    String regName = "InstallPath";
                    installPath = winRegistryService.getStringValue(4,
                            regKey,
                            regName,
                            true);
                    // If this path has no readable asadmin, the IOException skips it; the
                    // download option is still added below.
                    addContainer(installPath);
                }
            } else if (osname.indexOf("sunos") >= 0) {
            }

        } catch (ServiceException se) {
            logEvent(this, "err", se);   
        } catch (IOException ioe) {
            logEvent(this, "err", getClass().getName() + ".createContainerList() method failed");
            
        }
        // add the default option to fill out the choice menu
        containerList.addElement(resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.option)"));
    }

    private synchronized String[] getContainerList() {
        String[] containerArray = new String[containerList.size()];
        Enumeration elements = containerList.elements();
        for (int i = 0; i < containerArray.length; i++) {
            if (elements.hasMoreElements()) {
                containerArray[i] = (String) elements.nextElement();
            }
        }
        return containerArray;
    }

    /**
     * Adds a container to the list if the containerHome parameter refers to
     * a directory that contains an installation of admin (i.e. asadmin).
     * @return the value of the container that was added.
     */
    private synchronized String addContainer(String containerHome) throws IOException {
        // Created here as well, so a container can be added even if createContainerList has not
        // run yet.
        if (containerList == null) {
            containerList = new Vector();
        }

        // make sure that the directory contains the admin command
        String retContainerHome = checkContainer(containerHome);

        // check if this container is already in the list
        Enumeration containerElements = containerList.elements();
        while (containerElements.hasMoreElements()) {
            String existing = (String) containerElements.nextElement();
            if (retContainerHome.equals(existing)) {
                return existing;
            }
        }

        // add the container to the list
        containerList.addElement(retContainerHome);
        return retContainerHome;
    }

    /**
     * Checks to see that this  string points to an app server
     *
     */
    public String checkContainer(String containerHome) throws IOException {

        // the download option is accepted without checking for a directory
        if(containerHome.equals(resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, download.option)"))){
                return containerHome;
        }
        String osname = System.getProperty("os.name").toLowerCase();
        // For example "/opt/as" becomes "/opt/as/bin/asadmin", and on Windows "C:\AS" becomes
        // "C:\AS\bin\asadmin.bat".
        String adminExecutable = containerHome + File.separator + "bin" + File.separator;
        if (osname.indexOf("windows") >= 0) {
            //check for windows
            adminExecutable = adminExecutable + "asadmin.bat"; 
        } else {
            //check for supported unices      
            adminExecutable = adminExecutable + "asadmin"; 
        }
        
        File commandFile = null;
        commandFile = new File(adminExecutable);
        if (commandFile.isFile() && commandFile.canRead()) {
            return containerHome;
        } else {
            // invalid
            throw new IOException(containerHome + " " + resolveString("$L(com.sun.jwsdp.installer.SelectAppServerPanel, no.admin.in.dir)"));
        }
    }

    /**
     * Returns the shared static instance, so callers see S1AS_HOME once queryExit has set it.
     */
    public static java.util.Properties getProperties(){
       return props;   
    }   
}
