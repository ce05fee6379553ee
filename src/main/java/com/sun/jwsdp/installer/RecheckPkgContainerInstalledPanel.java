/*
 * Narrows the recheck panel to the application server 7.1 and web server containers. Its
 * initSupportedContainers builds that two-entry list and also stores it in the parent's
 * supportedContainers field. This is needed because the inherited checkContainer,
 * activateContainers and title code read the parent's field, not the one declared here.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Button;
import java.awt.Component;
import java.util.Vector;

public class RecheckPkgContainerInstalledPanel extends RecheckContainerInstalledPanel {
    
    private boolean entered = false;
    
    public java.util.Vector supportedContainers = null;
    public String supportedContainerTitles = null;

    private boolean userInitiated = false;

    private Component headingLabel = null;
    private Component specifyExecutableLabel = null;
    
    private Button browseContainerButton = new Button();
    private static String specifiedContainer = null;
    private static String containerType = "None";


    private Component installInputLabel = null;
    private TextInputComponent installInputComponent = new TextInputComponent(1, 65, false);

    private Component locIntroLabel = null;
    private Component locationLabel = null;
    
    private String filePath = null;
    
        
    /**
     * Overrides the parent's list builder, which createContainerList calls; application server 7.1
     * is tried before the web server in checkContainer.
     */
    public synchronized void initSupportedContainers() {
        boolean isUserAdmin = SelectContainerPanel.isUserRoot(getServices());
        supportedContainers = new Vector<AbstractContainer>();
        AppServerContainer appServerInst = new AppServer7_1Container();
        appServerInst.setAdminInstall(isUserAdmin);
        supportedContainers.addElement(appServerInst);

        WebServerContainer webServerInst = new WebServerContainer();
        webServerInst.setAdminInstall(isUserAdmin);
        supportedContainers.addElement(webServerInst);
        
        
        // Without this assignment, the inherited methods would read the parent's field, which this
        // override never fills.
        super.supportedContainers = this.supportedContainers;
   }
}
