/*
 * Lets the user point the installer at an existing container installation, works out which
 * supported container it is, and switches the container product beans on or off to match. The
 * container list is built by createContainerList in initialize, or in execute for silent runs.
 * checkContainer tries each container's validate in list order and stores the first match's home,
 * type and version in static fields that every instance shares. A path can come from the browse
 * button, the text field's action, queryExit, or the specifiedContainer property in silent mode.
 * activateContainers then sets each bean's active flag by type and copies the matched container's
 * properties into SelectContainerPanel's shared properties and into the "container" wizard bean.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.exitcode.ExitCodeService;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.DirectoryBrowser;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RecheckContainerInstalledPanel extends ExtendedWizardPanel implements ActionListener {
    
    private boolean entered = false;
    
    /**
     * Filled by initSupportedContainers; its order decides the result of checkContainer, which
     * takes the first container whose validate returns a home.
     */
    public java.util.Vector supportedContainers = null;
    /**
     * The full titles of the supported containers joined into one string, which
     * convertSupportedContainerMsg puts into error messages.
     */
    public String supportedContainerTitles = null;

    /**
     * Passed to each container through throwExceptions, and makes checkContainer throw on a bad
     * path; every caller here sets it to true before checking.
     */
    private boolean userInitiated = false;

    private Component headingLabel = null;
    private Component specifyExecutableLabel = null;
    
    private Button browseContainerButton = new Button();
    /**
     * These are static, so the validated home, type and version are shared by all instances,
     * subclasses included; "None" and "0" mean that no container is selected.
     */
    private static String specifiedContainer = null;
    private static String containerType = "None";
    private static String containerVersion = "0";


    private Component installInputLabel = null;
    private TextInputComponent installInputComponent = new TextInputComponent(1, 65, false);

    private Component locIntroLabel = null;
    private Component locationLabel = null;
    
    private String filePath = null;
    
        
    public void actionPerformed(ActionEvent event) {
        // The browse button runs a modal directory browser in a loop: Cancel returns, a directory
        // that validates is written to the text field, and a failure shows a Retry/Cancel dialog
        // whose result 0 (Retry) opens the browser again.
        if ( event.getSource() == browseContainerButton ) {
            FileService fileService = null;
            try {
                fileService = (FileService)getServices().getService("fileService");
            }
            catch( ServiceException se ) {
                logEvent( this, "err", se );
                return;
            }
            DirectoryBrowser browser = new DirectoryBrowser( new Frame(),
                resolveString("$L(com.sun.jwsdp.installer.RecheckContainerInstalledPanel, directory.browser.title)"), fileService);
			Frame dialogFrame = new Frame();
			while (true) {
				browser.setModal(true);
				browser.run();
				browser.getOwner().dispose();
				String selectedDirectory;
				selectedDirectory = browser.dirName();
				if (selectedDirectory == null)
					// cancel pressed
					// do nothing
					return;
				else
				{
					try {
						userInitiated = true;
						// The field is given checkContainer's result, which is the home returned
						// by the matching container's validate and may differ from the chosen
						// directory.
						String containerHome = checkContainer(selectedDirectory);
						installInputComponent.setText(containerHome);
						return;
					}
					catch (IOException ioe)
					{
						String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
						String retry = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, retry)");
						String cancel = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
						MessageDialog dialog =
							new MessageDialog(dialogFrame, ioe.getMessage(), error,
							new String[] {"*" + retry,
							cancel});
						dialog.setModal(true);
						dialog.show();
						dialogFrame.dispose();
						if (dialog.getResult() != 0)
							return;
						// code = 0 means retry
					}
				}
			}
		}
		
		else if ( event.getSource() == installInputComponent ) {
			try {
				// Pressing Enter in the text field only validates the entry and updates the static
				// selection; unlike the browse path, it does not write the returned home back into
				// the field.
				userInitiated = true;

				checkContainer(installInputComponent.getText());

			} catch (IOException ioe) {
				Frame dialogFrame = new Frame();
				String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
				String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
				MessageDialog dialog = new MessageDialog(dialogFrame, ioe.getMessage(), error,
					new String[] { "*" + ok });
				dialog.setModal(true);
				dialog.show();
				dialogFrame.dispose();
				return;
			}
		}
	}

    /**
     * @param support WizardBuilderSupport
     */
    public void build(WizardBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
	        support.putPackage("com.installshield.wizard.service", true);
            support.putPackage("org.apache.tools.ant", true);
        } catch (IOException e) {
            support.logEvent( this, "err", getClass().getName() + ".build() method failed" );
        }
        support.putRequiredService("win32RegistryService");
        support.putRequiredService("exitCodeService");
        
		// Adds the Unix file service implementation to the first available implementor named
		// fileService; the loop stops at that match.
		ServiceImplementorDef[] implementors = support.getAvailableServiceImplementors();
        int i = 0;
        for (i = 0; i < implementors.length; i++) {
            if ("fileService".equals(implementors[i].getName())) {
                implementors[i].addImpl("com.sun.jwsdp.installer.UnixFileServiceImpl");
                break;
            }
        }
        
    	StringResolverMethodDef resolver = new StringResolverMethodDef("com.sun.jwsdp.installer.ExtendedStringResolver", 3);
    	support.putStringResolverMethod(resolver);
    }

    public synchronized void initSupportedContainers() {
        // Every container gets the same admin flag, taken from SelectContainerPanel.isUserRoot.
        boolean isUserAdmin = SelectContainerPanel.isUserRoot(getServices());
        supportedContainers = new Vector<AbstractContainer>();

        // The order is application server, then version 9, then Tomcat, and checkContainer stops
        // at the first one that validates.
        AppServerContainer appServerInst = new AppServerContainer();
        appServerInst.setAdminInstall( isUserAdmin );
        supportedContainers.addElement(appServerInst);

        AppServerContainer appServer9Inst = new AppServer9_0Container();
        appServer9Inst.setAdminInstall( isUserAdmin );
        supportedContainers.addElement(appServer9Inst);
        
        TomcatContainer tomcatInst = new TomcatContainer();
        tomcatInst.setAdminInstall( isUserAdmin );
        supportedContainers.addElement(tomcatInst);
   }

    public String getSupportedContainerTitles() {
        return supportedContainerTitles;
    }
    public void setSupportedContainerTitles() {
        // Joins the titles with ", " and puts the resolved list separator before the last one;
        // with titles A, B, C the string grows to "A", then "A, B", then "A, B, " + separator +
        // "C". supportedContainers must already be set.
        supportedContainerTitles = "";
        for (Enumeration containersElems = supportedContainers.elements(); containersElems.hasMoreElements();) {
            AbstractContainer containerInst = (AbstractContainer) containersElems.nextElement();
            if (! supportedContainerTitles.equals("")) {
                supportedContainerTitles += ", ";
            }
            if (! containersElems.hasMoreElements()) {
                supportedContainerTitles += resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, list.separator) ");
            }
            supportedContainerTitles += containerInst.getFullTitle();
        }
    }

    public String convertSupportedContainerMsg( String resourceMsg ) {
        String replString = "@supported.containers@";
        // Only the first @supported.containers@ token is replaced with supportedContainerTitles; a
        // message without the token comes back unchanged.
        int replIndex = resourceMsg.indexOf( replString );
        if( replIndex >= 0 ) {
            String convertedMsg = resourceMsg.substring(0, replIndex);
            convertedMsg += supportedContainerTitles;
            convertedMsg += resourceMsg.substring( replIndex + replString.length() );
            return convertedMsg;
        }
        else {
            return resourceMsg;
        }
    }

    public synchronized void createContainerList() {
        // The titles are built from the list, so the list has to exist first.
        initSupportedContainers();
        setSupportedContainerTitles();
    }

    protected void initialize() {
        super.initialize();
        
        // Building the list here gives checkContainer and its error messages their containers and
        // titles before any input arrives.
        createContainerList();
    	
	    Container contentPane = getContentPane();
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1,2);
	    contentPane.setLayout(layout);

        String headingString = resolveString( "$L(com.sun.jwsdp.installer.RecheckContainerInstalledPanel, heading)" );
        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        }
        else {
	        headingLabel = new FlowLabel(headingString);
        }
        
	    contentPane.add(headingLabel, constraints);
    
        String specifyString = resolveString("\n$L(com.sun.jwsdp.installer.RecheckContainerInstalledPanel, specify.install.path)") + "\n";
        if (isConsoleInteraction()) {
            specifyExecutableLabel = new LabelComponent(specifyString);
        } else {
            specifyExecutableLabel = new FlowLabel(specifyString);
        }
        contentPane.add(specifyExecutableLabel, constraints);
        
        // The panel listens to the text field, so pressing Enter validates the path at once.
        installInputComponent.addActionListener(this);
        contentPane.add(installInputComponent, constraints);
        installInputComponent.createComponentUI();
        // The browse button exists only in GUI mode; console users type the path.
        if (!isConsoleInteraction()) {
	        browseContainerButton.setLabel("    " +
	            resolveString("$L(com.sun.jwsdp.installer.RecheckContainerInstalledPanel, select.container.button)") + "    "
	        );
	        browseContainerButton.addActionListener(this);
	        ColumnConstraints browseContainerButtonConstraints = new ColumnConstraints(3, 1);
	        contentPane.add(browseContainerButton, browseContainerButtonConstraints);
	    }
	    
        if (isConsoleInteraction()) {
		        ((LabelComponent) headingLabel).createComponentUI();
		        ((LabelComponent) specifyExecutableLabel).createComponentUI();
        }
    }    
    
    public String getSpecifiedContainer() {
        return specifiedContainer;
    }
    public synchronized void setSpecifiedContainer(String container) {
        specifiedContainer = container;
    }

    public static String getSpecifiedContainerType() {
        return containerType;
    }
    public static synchronized void setSpecifiedContainerType(String containerType) {
        RecheckContainerInstalledPanel.containerType = containerType;
    }



    /**
     * @param event WizardBeanEvent
     */
    public boolean entered(WizardBeanEvent event) {
    
        if (! super.entered(event)) {
            return false;
        }
        
        if (!isConsoleInteraction()) {
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            ((FlowLabel)headingLabel).setFont(newFont);
            getContentPane().validate();
        }
        
        entered = true;
        return true;
    }
    
    /**
     * Validates a newly entered container path, then activates the matching
     * container beans.
     *
     * @return boolean
     * @param event WizardBeanEvent
     */
    public boolean queryExit(WizardBeanEvent event) {
        String inputValue = null;
        // Nothing is checked or activated until the superclass agrees and the panel has been
        // entered.
        if ( super.queryExit(event) && entered ) {

	        inputValue = installInputComponent.getText();
	        // Re-checks only when the field differs from the current selection and either the
	        // field is non-empty or a selection exists. For example, a selection of /opt/tomcat
	        // with /opt/tomcat in the field skips the check, while an emptied field with a
	        // selection present runs checkContainer(""), which clears the selection to "None".
	        if( ((inputValue != null && !inputValue.equals("")) || specifiedContainer != null)
	                && (specifiedContainer == null || !specifiedContainer.equals(inputValue)) ) {
		        try {
		            userInitiated = true;
		
		            String containerHome = checkContainer(inputValue);
		            installInputComponent.setText(containerHome);
		
		        } catch (IOException ioe) {
			        // In console mode the error is printed through a LabelComponent, and in GUI
			        // mode it appears in a modal OK dialog; both return false to keep the user on
			        // this page.
			        if (isConsoleInteraction()) {
			            new LabelComponent("   " + ioe.getMessage()).consoleInteraction();
			            return false;
			        }
			        Frame dialogFrame = new Frame();
			        String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
		    	        String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
			        MessageDialog dialog = new MessageDialog(dialogFrame, ioe.getMessage(), error,
								new String[] { "*" + ok });
			        dialog.setModal(true);
			        dialog.show();
			        dialogFrame.dispose();
	    	          return false;
		        }
            }
            
            // Also runs when no re-check was needed, so the bean flags follow the current static
            // selection.
            activateContainers();
            return true;
        }
        return false;
    }

    /**
     * Without a UI (silent) nothing is entered: the container given as the specifiedContainer
     * property (-W) is checked and activated here.
     */
    public void execute(WizardBeanEvent event) {
        WizardUI ui = event.getUserInterface();
        // This runs only when there is neither an AWT nor a console UI and specifiedContainer is
        // set; createContainerList is called here because checkContainer and activateContainers
        // both need the list.
        if (!(ui instanceof AWTWizardUI) && !(ui instanceof ConsoleWizardUI) && specifiedContainer != null) {
            try {
                createContainerList();
                userInitiated = true;
                checkContainer(specifiedContainer);
                activateContainers();
            } catch (IOException ioe) {
                // A failed check prints the message to standard error, sets exit code 1001 and
                // skips activation; super.execute still runs.
                System.err.println(ioe.getMessage());
                try {
                    ((ExitCodeService) getService("exitCodeService")).setExitCode(1001);
                } catch (ServiceException se) {
                    logEvent(this, "err", se);
                }
            }
        }
        super.execute(event);
    }

    public void activateContainers() {
        // Uses the static type and version left by the last successful checkContainer.
        String type = containerType;
        String version = containerVersion;
        Properties props;
        ProductService ps;
        try {
            ps = (ProductService)getService("productService");
            props = SelectContainerPanel.getProperties();
            // The shared SelectContainerPanel properties are cleared before being refilled, so
            // keys from an earlier selection do not remain.
            props.clear();
        
            Enumeration elements = supportedContainers.elements();
            while (elements.hasMoreElements()) {
                AbstractContainer containerInst = (AbstractContainer) elements.nextElement();
                //disable unwanted containers
                String beanId = containerInst.getBeanID();
                String homePropName = containerInst.getHomePropertyName();
                String activate;
                // Every container of the selected type has its bean activated, but only one whose
                // version also matches supplies properties and updates the "container" bean;
                // containers of other types are deactivated. With type "None", a bean is activated
                // only if its container reports that type.
                if (containerInst.getType().equals(type)) {
                    activate = "true";
                    if (containerInst.getVersion().equals(version)) {
                        boolean filebased = containerInst.isFileBasedInstall(getSpecifiedContainer());
                        SelectContainerPanel.setSelectedContainerFileBasedInstall(filebased);
                        // Sets either "filebased" or "pkgbased" to "true", depending on how the
                        // container at the selected home was installed.
                        props.setProperty(filebased ? "filebased" : "pkgbased", "true");
                        props.setProperty(homePropName, getSpecifiedContainer());
                        Properties cProps = containerInst.getProperties(getSpecifiedContainer());
                        Enumeration propertyNames = cProps.propertyNames();
                        while(propertyNames.hasMoreElements()) {
                            String key = (String)propertyNames.nextElement();
                            props.setProperty(key, cProps.getProperty(key));
                        }
                        // The wizard bean with ID "container" is cast to SelectContainerPanel so
                        // it can receive the integration file and the version.
                        WizardBean wb = getWizardTree().findWizardBean("container");
                        SelectContainerPanel contPanel = (SelectContainerPanel)wb;
                        contPanel.setSelectedIntegrationFile(containerInst.getIntegrationFile());
                        contPanel.setSelectedContainerVersion(version);
                    }
                }
                else {
                    activate = "false";
                }
                // The active flag is retained for every container bean, whether it is true or
                // false.
                ps.setRetainedProductBeanProperty("/product.xml", beanId, "active", new Boolean(activate));
            }
        }
        catch (ServiceException se) {
            // A service failure ends the loop; beans already processed keep their new state.
            logEvent( this, "err", se );
        }
    }

    public boolean getUserInitiated() {
        return userInitiated;
    }

    public void setUserInitiated( boolean userSpecified ) {
        userInitiated = userSpecified;
    }
    
    public String checkContainer(String containerHome) throws IOException{
        String option = null;
        String type = "None";
        String version = "0";
        // A null or empty home clears the selection to "None"/"0" and is returned unchanged.
        if (containerHome != null && !(containerHome.equals(""))) {
            File containerDir = new File(containerHome);
            if (!containerDir.isDirectory()) {
                // A path that is not a directory throws only when userInitiated is set; otherwise
                // the selection is left untouched and the input is returned.
                if( userInitiated ) {
                    throw new IOException(containerHome + " " + 
                    resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, not.valid.dir)"));
                }
            }
            else {
                boolean containerValidated = false;
                Enumeration elements = supportedContainers.elements();
                // Stops at the first container whose validate returns a non-null home.
                while (!containerValidated && elements.hasMoreElements()) {
                    AbstractContainer containerInst = (AbstractContainer) elements.nextElement();
                    containerInst.throwExceptions( userInitiated );
                    String checkedContainer = containerInst.validate(containerHome, this);
                    if (checkedContainer != null) {
                        option = checkedContainer;
                        type = containerInst.getType();
                        version = containerInst.getVersion();
                        containerValidated = true;
                    }
                }
                // With no match, a user-initiated check throws the path followed by the
                // invalid-container message, in which the supported titles replace the token.
                if (option == null && userInitiated) {
                    String preMsg = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, invalid.container)");
                    String converted = convertSupportedContainerMsg(preMsg);
                    throw new IOException(containerHome + " " + converted);
                }
            }
            // Only a successful match updates the static home, type and version, and the returned
            // value is then the validated home rather than the input.
            if (option != null) {
                containerHome = option;
                setSpecifiedContainer(containerHome);
                containerType = type;
                containerVersion = version;
            }
        }
        else {
            setSpecifiedContainer(null);
            containerType = "None";
            containerVersion = "0";
        }
        
        return containerHome;
    }
}
