/*
 * Narrows the container-selection panel for the package edition: initSupportedContainers offers a
 * single application server container, and addNonContainerOptions adds nothing.
 */
package com.sun.jwsdp.installer;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SelectPkgContainerPanel extends SelectContainerPanel {

    public static final String CONTAINERS_URL = "http://downloads.example/webservices/containers";
    public static final String[] OMIT_FROM_APPSERVER = {"jsf", "jstl"};
    public static final String[] OMIT_FROM_WEBSERVER = {"jstl", "registry"};
    private boolean entered = false;
    private Vector supportedContainers = null;
    public String supportedContainerTitles = null;
    private Vector containerList = null;
    private Hashtable containerValues = null;
    private static String selectedContainer = null;
    private static String selectedContainerType = null;
    private static Properties props = new Properties();
    private boolean userInitiated = false;

    /**
     * Builds a fresh list on each call and also writes it into the inherited field, because the
     * field declared here hides the superclass field of the same name, and superclass code sees
     * only that assignment.
     */
    public synchronized void initSupportedContainers() {
        supportedContainers = new Vector();
        AppServerContainer appServerInst = new AppServer8_1EEContainer();
        supportedContainers.addElement(appServerInst);
        super.supportedContainers = supportedContainers;
    }

    
    public synchronized void addNonContainerOptions() {
        //no options for Package version
    }
}
