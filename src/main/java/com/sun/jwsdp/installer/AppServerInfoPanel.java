/*
 * Wizard panel that finds the domains of the application server chosen on SelectContainerPanel and
 * records which ones the install will use. getDomainList reads the default domains directory from
 * the server's asenv config file (asenv.bat on Windows). It keeps each subdirectory that holds
 * config/domain.xml via addDomain and caches the list in domainList. initialize builds the labels,
 * plus a multi-select list with the first entry preselected when there is more than one domain;
 * queryEnter rebuilds the screen if SJSAS_HOME changed since initialize. queryExit, or execute
 * when neither an AWT nor a console UI is present, turns the chosen domains into DOMAIN_DIR,
 * DOMAIN_NAME and their comma-joined _LIST forms in the static props, and stores the choice in
 * selectedDomains. Both are exposed through static getters.
 */
package com.sun.jwsdp.installer;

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
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 AppServerInfoPanel is the class that implements the panel base class. The methods 
 build, initialize, queryExit, execute and entered are
 implemented here to provide the specific implementation for this particular
 panel bean instance.
 AppServerInfoPanel lets the user choose the Application Server domains and
 stores the choice as properties.
*/ 

public class AppServerInfoPanel extends ExtendedWizardPanel 
                                implements ChoiceComponentListener  {

    /**
     * Set only by entered(); until then queryExit returns false and records nothing.
     */
    private boolean entered = false;
    private boolean userInitiated = false;
    private Component headingLabel = null;	
    private String introduction = new String();
    private Component introLabel = null;
    private Component serverLabel = null;
    private Component domainLabel = null;
    private Component domainListLabel = null;
    private ChoiceComponent choiceComponent = new ChoiceComponent();
    /**
     * A null value means not yet computed. getDomainList fills it once, and queryEnter resets it
     * to null to force a rescan for a new server home.
     */
    private Vector domainList = null;
    /**
     * Static, so the selection is shared across instances and readable through getSelectedDomains
     * without a panel reference.
     */
    private static String[] selectedDomains = new String[0];
    /**
     * Static holder of the DOMAIN_* properties, read through getProperties; values persist from
     * one queryExit or execute to the next.
     */
    private static Properties props = new Properties();
    /**
     * SJSAS_HOME as it was when initialize ran; queryEnter compares against it to detect a changed
     * server home.
     */
    private String currAS = null;

    public void build(WizardBuilderSupport support) {

        super.build(support);

        try {
            // Adds this package and the service package to the built installer; an IOException
            // here is logged and the build continues.
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent(this, "err", 
                    getClass().getName() + ".build() method failed");
        }

        // add a required win32 registry service
        support.putRequiredService("win32RegistryService");

        // find fileService and add our unix file service impl to the list of implementers
        ServiceImplementorDef[] implementors = support.getAvailableServiceImplementors();

        // Adds UnixFileServiceImpl to the first implementor named fileService and stops there; if
        // none exists, nothing is added.
        for (int i = 0; i < implementors.length; i++)
            if ( "fileService".equals( implementors[i].getName() ) ) {
                implementors[i].addImpl("com.sun.jwsdp.installer.UnixFileServiceImpl");
                break;
            }

        // register string resolver methods
        StringResolverMethodDef resolver = 
            new StringResolverMethodDef(
                "com.sun.jwsdp.installer.ExtendedStringResolver",
                3);

        // Registers the ExtendedStringResolver class so the installer can use it when resolving
        // strings.
        support.putStringResolverMethod(resolver);

    }
	
    protected void initialize() {
        super.initialize();

        // get current properties for test below
        Properties containerProps = SelectContainerPanel.getProperties();
        // Recorded before any UI is built so a later queryEnter can tell whether the user changed
        // the server home.
        currAS = containerProps.getProperty("SJSAS_HOME");

        // Get a reference to the panel
        Container contentPane = getContentPane();

        // Add a layout manager to the panel
        ColumnLayout layout = new ColumnLayout();

        // Add components to the UI associating a set of 
        // constraints to each component. The
        // below line simply instantiates the constraints object.
        ColumnConstraints constraints = new ColumnConstraints(
                                                    1, 
                                                    2);

        contentPane.setLayout(layout);

        //  Heading label component.
        String headingString = 
            resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, heading)") + "\n";

        // Console mode uses LabelComponent and GUI mode uses FlowLabel. The casts in
        // choiceComponentStateChanged, entered and the console block below rely on this pairing.
        if (isConsoleInteraction()) {	
            headingLabel = new LabelComponent (headingString);
        } else {	
            headingLabel = new FlowLabel(headingString); 
        }

        contentPane.add(headingLabel, constraints);

        //  Introduction label component.
        String introString = 
            resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, intro)") + "\n";

        if (isConsoleInteraction()) {	
            introLabel = new LabelComponent (introString);
        } else {	
            introLabel = new FlowLabel(introString); 
        }

        contentPane.add(introLabel, constraints);

        String serverString = 
            resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, server.instruct)")
            + "\n";

        if (isConsoleInteraction()) {	
            serverLabel = new LabelComponent (serverString);
        } else {	
            serverLabel = new FlowLabel(serverString);
        }

        contentPane.add(serverLabel, constraints);

        //  Domain label component.
        
        String[] domains = getDomainList();

        // The list and its label appear only with two or more domains; with exactly one, queryExit
        // selects it without asking.
        if (domains.length > 1) {

            String domainString = 
                resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, domain.instruct)")
                + "\n";

            if (isConsoleInteraction()) {	
                domainLabel = new LabelComponent (domainString);
            } else {	
                domainLabel = new FlowLabel(domainString);
            }

            contentPane.add(domainLabel, constraints);

            choiceComponent.setComponentType(2);
            choiceComponent.setMultipleSelection(true);

            // In console mode the options get a copy of the domain array; in GUI mode the array
            // itself is passed.
            if (isConsoleInteraction()) {	
                String[] options = new String[domains.length];
                for (int i = 0; i < domains.length; i++)
                    options[i] = domains[i];
                choiceComponent.setOptions(options);
            } else {	
                choiceComponent.setOptions(domains);
            }

            // The first domain is preselected, and the handler is called by hand because the
            // listener is registered only afterwards.
            choiceComponent.setSelectedIndex(0);
            ChoiceComponentEvent choiceEvent = 
                new ChoiceComponentEvent(choiceComponent, domains[0], 0, true);
            choiceComponentStateChanged(choiceEvent);
            choiceComponent.addChoiceComponentListener(this);
            contentPane.add(choiceComponent, constraints);
        }

        // With no domains found, only a notice is shown, and queryExit later sets no DOMAIN_*
        // properties.
        if (domains.length < 1) {
            String domainListString = 
                "\n\n" +
                resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, no.domains.found)") + "\n";

            if (isConsoleInteraction()) {	
                domainListLabel = new LabelComponent(domainListString);
            } else {
                domainListLabel = new FlowLabel(domainListString);
            }
            contentPane.add(domainListLabel, constraints);
        }

        // Let the UI components know of changes to their values.
        if (isConsoleInteraction()) { 
            ((LabelComponent)headingLabel).createComponentUI();
            ((LabelComponent)introLabel).createComponentUI();
            ((LabelComponent)serverLabel).createComponentUI();
        }

        // The choice UI is created only when the component was added in the branch above.
        if (domains.length > 1) {
            choiceComponent.createComponentUI();
        }
    }

    /**
    * state of a component of this panel has changed
    */
    public void choiceComponentStateChanged(ChoiceComponentEvent e) {

        // Ignores events from other sources and deselections; on a selection it rewrites
        // domainLabel, which exists only in the multi-domain branch that also builds the choice
        // component.
        if (e.getSource() == choiceComponent) {
            if (e.getSelectedIndex() >= 0) {

                String domainString = 
                    resolveString("$L(com.sun.jwsdp.installer.AppServerInfoPanel, domain.instruct)")
                    + "\n";

                if (isConsoleInteraction()) {	
                    ((LabelComponent)domainLabel).setText(domainString);
                } else {
                    ((FlowLabel)domainLabel).setText(domainString);
                }
            }
        }
    }
    /**
    * Bean property getter method 
    */
    public String getIntroduction() {
        return introduction;
    }

    /**
    * Bean property setter method 
    */
    public void setIntroduction(String introduction) {
        // A null argument is stored as an empty string, so getIntroduction never returns null.
        if (introduction == null) 
            this.introduction = new String();
        else 
            this.introduction = introduction;
    }

    private synchronized String[] getDomainList() {

        // The scan runs once per cache; later calls reuse domainList until queryEnter sets it back
        // to null.
        if (domainList == null) {
        
            domainList = new Vector();
            
            // sjsas.conf.home from SelectContainerPanel takes priority. When it is absent or
            // empty, SJSAS_HOME must be set, since endsWith is called on it, and a home of /opt/as
            // gives /opt/as/config.
            Properties containerProps = SelectContainerPanel.getProperties();
            String confHome = containerProps.getProperty("sjsas.conf.home");
            String osname = System.getProperty("os.name").toLowerCase();
            String confFilename = "asenv.conf";
            if (osname.indexOf("windows") >= 0) 			
                confFilename = "asenv.bat";
            
            if (confHome == null || confHome.equals("")) {
                String ASHome = containerProps.getProperty("SJSAS_HOME");
                if(!ASHome.endsWith(File.separator))
                    ASHome += File.separator;
                confHome = ASHome + "config";
            }

            String confPath = confHome + File.separator + confFilename;

            // get configuration properties file
            String defDomainHome = null;

            if (osname.indexOf("windows") >= 0) { 

                try {				
                    FileService fileService = (FileService) 
                        getServices().getService("fileService");
                    
                    String[] fileContents = fileService.readAsciiFile(confPath);
                    // Only the first line containing AS_DEF_DOMAINS_PATH= is used. The value after
                    // its first = is trimmed, so set AS_DEF_DOMAINS_PATH=C:\as\domains gives
                    // C:\as\domains.
                    for (int index = 0; index < fileContents.length && defDomainHome == null; index++) {
                        String line = fileContents[index];
                        if (line.indexOf("AS_DEF_DOMAINS_PATH=") != -1) {
                            int sepIndex = line.indexOf("=");
                            if (sepIndex >= 0) {
                                defDomainHome = line.substring(sepIndex+1);
                                defDomainHome = defDomainHome.trim();
                            }
                        }
                    }				
                } catch (ServiceException se){
                    logEvent(this, "err", se);
                } 
            } else {
                // On other systems the file is loaded as a properties file; any failure leaves
                // fileProps empty, so defDomainHome stays null and no domains are found.
                Properties fileProps = new Properties();
                FileInputStream is = null;
                try {
                    is = new FileInputStream(confPath);
                    fileProps.load(is);
                } catch (Exception e) {
                    // config file missing or unreadable
                } finally {
                    try { if (is != null) is.close(); } 
                    catch (IOException ioe) {}
                }
                defDomainHome = fileProps.getProperty("AS_DEF_DOMAINS_PATH");
                // Surrounding double quotes are removed, so a quoted "/opt/as/domains" becomes
                // /opt/as/domains.
                if (defDomainHome != null && defDomainHome.startsWith("\"") && defDomainHome.endsWith("\""))
                    defDomainHome = defDomainHome.substring(1,defDomainHome.length()-1);
            }
                         
            // list subdirectories in defDomainHome and check if this directory 
            // contains file called config/domain.xml
            // if it does, add the directory to the domain list
            FileService fs = null;
            try {		
                fs = (FileService)
                    getServices().getService("fileService");
                
                // A null or empty domains path leaves domainList empty rather than throwing.
                if (defDomainHome != null && !defDomainHome.equals("")) { 
                    
                    // Each entry is joined to the domains path and handed to addDomain, which
                    // keeps only directories that contain config/domain.xml.
                    String[] dirList = fs.getDirectoryList(defDomainHome, 
                                                           2); 
                    
                    for (int i = 0; i < dirList.length; i++) {                    
                        String dirname = dirList[i];        
                        addDomain(defDomainHome + File.separator + dirname);
                        
                    }
                }
            } catch (ServiceException se){
                logEvent(this, "err", se);
            } 
        }
                    
        // Copies the cached vector into a new array in insertion order, so callers can change the
        // array without touching the cache.
        String[] domainArray = new String[domainList.size()];
        Enumeration elements = domainList.elements();
        for (int i = 0; i < domainArray.length; i++) {
            if (elements.hasMoreElements())
                domainArray[i] = (String) elements.nextElement();
        }	
        return domainArray;
    }

    /**
    * checks if a directory contains a config/domain.xml, meaning that
    * it's a domain.  If the directory has a config/domain.xml, it's added
    * to the domain list.
    */
    private synchronized void addDomain(String domainDir) {

        // Creates the vector if needed, so addDomain works even when called outside getDomainList.
        if (domainList == null) 
            domainList = new Vector();

        FileService fs = null;
        try {		
            fs = (FileService)
                getServices().getService("fileService");
            
            // check for config/domain.xml in directory
            String path = domainDir + File.separator + "config" + 
			   File.separator + "domain.xml";
            
            // A path is added only when config/domain.xml exists, and an exact string match with
            // an existing entry is skipped, so repeated scans add no duplicates.
            if (fs.fileExists(path)) {
                
                Enumeration domainEnum = domainList.elements();
                String existing;
                while (domainEnum.hasMoreElements()) {
                    existing = (String) domainEnum.nextElement();
                    // return if we already have this dir
                    if (domainDir.equals(existing))
                        return;
                }           
                domainList.addElement(domainDir);
            }

        } catch (ServiceException se){
            // A service failure is logged and the directory is simply not added.
            logEvent(this, "err", se);
        }

        return;
    }

    /**
    * getSelectedDomains: get the list of selected domains
    */
    static public String[] getSelectedDomains() {
        return selectedDomains;
    }

    /**
    * setSelectedDomains: set the list of selected domains
    */
    static synchronized public void setSelectedDomains(String[] selectedDomains) {
        // Stores the given array reference as is; later changes to that array are visible through
        // getSelectedDomains.
        AppServerInfoPanel.selectedDomains = selectedDomains;
    }

    /**
    * performs any processes required before a panel is entered by using 
    * the IDE.
    */
    public boolean queryEnter(WizardBeanEvent event) {

        // re-init domain list if they changed AS_HOME
        Container contentPane = getContentPane();
        
        Properties containerProps = SelectContainerPanel.getProperties();
        String ASHome = containerProps.getProperty("SJSAS_HOME");
        
        // Rebuilds only after initialize has run (currAS not null) and the server home has
        // changed. Options, components and the domain cache are cleared first, so the next
        // getDomainList rescans for the new home.
        if (contentPane != null && currAS != null && !currAS.equals(ASHome)) {

            // clear selected domains
            String[] emptyStr = new String[0];
            choiceComponent.setOptions(emptyStr);
            contentPane.removeAll();
            domainList = null;
            createUI(null);
            // In GUI mode the frame is revalidated so the rebuilt components are laid out.
            if (!isConsoleInteraction()) {
                ((AWTWizardUI)getWizard().getUI()).getFrame().validate();
            }
        }

        // The superclass can still veto entry after the rebuild.
        if (!super.queryEnter(event)) 
            return false;    

        return true;
    }
    
    /**
    * performs any processes required after a panel is entered by using 
    * the IDE.
    */
    public boolean entered(WizardBeanEvent event) {
        
        // Nothing is changed if the superclass refuses entry, so entered stays false.
        if (!super.entered(event)) 
            return false;    

        if (!isConsoleInteraction()) {	
            // Makes the heading bold while keeping its font name and size.
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont = new Font (oldFont.getName(), Font.BOLD, oldFont.getSize());
            ((FlowLabel)headingLabel).setFont(newFont);
            getContentPane().validate();
        }

        entered = true;

        return true;
    }

   /**
    * performs the check made when the panel is exited.
    */ 
    public boolean queryExit(WizardBeanEvent event) {

        // Exit needs both the superclass's approval and a prior entered() call; otherwise it
        // returns false and nothing is stored.
        if (super.queryExit(event) && entered) {
            
            String[] domains = getDomainList();

            if (domains.length > 1) {
                // The user's choices come from the list component, which exists only in this
                // multi-domain case.
                String[] items = choiceComponent.getSelectedItems();
                
                if (items.length > 0) {
                
                    setSelectedDomains(items);
                    
                    // allow user to select at least one domain
                    File domainFile = new File(items[0]);
                    // Each path splits into parent and name, so /opt/as/domains/domain1 gives
                    // DOMAIN_DIR /opt/as/domains and DOMAIN_NAME domain1.
                    String domainNameList = domainFile.getName();
                    String domainDirList = domainFile.getParent();
                    
                    // The single-value properties always hold the first selected domain.
                    props.setProperty("DOMAIN_DIR",domainDirList);
                    props.setProperty("DOMAIN_NAME", domainNameList);
                    
                    for (int i = 1; i < items.length; i++) {
                        domainFile = new File(items[i]);
                        // Two selections, domain1 and domain2, under one parent give a name list
                        // of domain1,domain2 and a directory list that repeats the parent twice,
                        // separated by a comma.
                        domainNameList = domainNameList + "," + domainFile.getName();
                        domainDirList = domainDirList + "," + domainFile.getParent();
                    }
                    
                    props.setProperty("DOMAIN_DIR_LIST",domainDirList);
                    props.setProperty("DOMAIN_NAME_LIST", domainNameList);
                } else {
                    // throw user an error and disallow exit
                    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    // With nothing selected, an error is shown and false is returned so the user
                    // stays on the panel.
                    String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");     
                    String message = resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel, no.domain.selected)");
                    if (isConsoleInteraction()) {
                        LabelComponent messageLabel = new LabelComponent("   " + message);
                        messageLabel.consoleInteraction();
                    } else {
                        // A throwaway Frame is used as the owner of the modal dialog and is
                        // disposed once the dialog closes.
                        MessageDialog dialog = new MessageDialog(new Frame(), 
                                                                 message, error, new String [] {"*" + ok});
                        dialog.setModal(true);
                        dialog.show();
                        dialog.getOwner().dispose();
                    }
                    return false;
                }
            } else if (domains.length == 1) {
                // no need to get user input because there's only one domain
                setSelectedDomains(domains);
                
                // With one domain, the single-value and list properties receive the same name and
                // parent directory.
                File domainFile = new File(domains[0]);
                props.setProperty("DOMAIN_NAME", domainFile.getName());
                props.setProperty("DOMAIN_NAME_LIST", domainFile.getName());
                props.setProperty("DOMAIN_DIR", domainFile.getParent());
                props.setProperty("DOMAIN_DIR_LIST", domainFile.getParent());
            }

            // With zero domains this still returns true, leaving any DOMAIN_* values from an
            // earlier run unchanged.
            return true;
        } else {
            return false;
        }
    }

    /**
    *  getProperties: return property list
    */
    static public Properties getProperties() {		
        // Returns the shared static object itself, so callers see every later update.
        return props;
    }
    
    /**
    *  execute method needed to set properties in the props object 
    *  for later use & write to file
    */
    public void execute(WizardBeanEvent event) {
        
        // If panel is not actually instantiated, read through domain list
        WizardUI ui = event.getUserInterface();
        // Neither an AWT nor a console UI means the panel was never shown. Every discovered domain
        // is selected, and the properties are set the same way queryExit does; with no domain, none are set.
        if (!(ui instanceof AWTWizardUI) && !(ui instanceof ConsoleWizardUI) && getDomainList().length > 0) {
            
            String[] domains = getDomainList();
            
            // getDomainList returns the cached list here, so this call and the check above see the
            // same domains.
            setSelectedDomains(domains);
            
            File domainFile = new File(domains[0]);
            String domainNameList = domainFile.getName();
            String domainDirList = domainFile.getParent();
            
            props.setProperty("DOMAIN_NAME", domainNameList);
            props.setProperty("DOMAIN_DIR",domainDirList);
            
            // Builds the comma-joined lists in discovery order, as queryExit does for the user's
            // selection.
            for (int i = 1; i < domains.length; i++) {
                domainFile = new File(domains[i]);
                domainNameList = domainNameList + "," + domainFile.getName();
                domainDirList = domainDirList + "," + domainFile.getParent();
            }
            
            props.setProperty("DOMAIN_DIR_LIST",domainDirList);
            props.setProperty("DOMAIN_NAME_LIST", domainNameList);
            
        }

        // The superclass's execute runs in every case, whether or not properties were set above.
        super.execute(event);
    }
    
}
