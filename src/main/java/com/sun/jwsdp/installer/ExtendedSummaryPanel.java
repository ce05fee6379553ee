/*
 * Adjusts what the summary panel shows about optional web-service technologies. On entry,
 * queryEnter adds or removes a localized experimental marker in the jaxwsBean display name,
 * depending on whether jaxwsaBean is active. On exit, queryExit works out the chosen container
 * type, using RecheckContainerInstalledPanel when SelectContainerPanel gives none or "Download".
 * displayOmittedTechWarning then reads the current install sequence and tells the user which
 * selected features the AppServer or WebServer container will not get, or, for AppServer 9.0,
 * which ones it integrates.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.SummaryPanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;

import java.util.Hashtable;

public class ExtendedSummaryPanel extends SummaryPanel {

    public boolean queryEnter(WizardBeanEvent event) {

        try {

	    ProductService ps = (ProductService)getService("productService");

	    Boolean jaxwsaInstalled = (Boolean)ps.getProductBeanProperty ("/product.xml", "jaxwsaBean", "active");
	    String jaxwsName = (String)ps.getProductBeanProperty ("/product.xml", "jaxwsBean", "displayName");

	    // The trailing space is part of the marker, so removing the marker also removes the space
	    // before the parenthesis.
	    String experimental = resolveString ("$L(com.sun.jwsdp.installer.ExtendedSummaryPanel, experimental)") + " ";
	   
	    // Any existing marker is removed first, so re-entering the panel never stacks markers;
	    // then the marker is inserted before the first "(". With marker "Experimental " the name
	    // "JAX-WS (Version 2.0)" becomes "JAX-WS Experimental (Version 2.0)", and a name without
	    // "(" is stored without the marker.
	    if (jaxwsaInstalled.booleanValue()) {
		jaxwsName = jaxwsName.replaceFirst (experimental, "");
		experimental = experimental + "(";

		String modJaxwsName = jaxwsName.replaceFirst ("\\(", experimental);
		ps.setRetainedProductBeanProperty ("/product.xml", "jaxwsBean", "displayName", modJaxwsName);
	    }
	    else { // jaxwsa is not installed

		// if the jaxws display name was already marked as "experimental",
		// undo the modification
		if (jaxwsName.indexOf (experimental) != -1) {
		    String modJaxwsName = jaxwsName.replaceFirst (experimental, "");
		    ps.setRetainedProductBeanProperty ("/product.xml", "jaxwsBean", "displayName", modJaxwsName);
		}
	    }
	} catch (ServiceException se) {
	    logEvent (this, "err", se);
	}

	return super.queryEnter(event);
    }

    public boolean queryExit(WizardBeanEvent event) {
	String containerType = SelectContainerPanel.getSelectedContainerType();
	if (containerType == null || containerType.equals ("Download")) {
	    containerType = RecheckContainerInstalledPanel.getSpecifiedContainerType();
	}
	WizardUI ui = event.getUserInterface();

	String uiType = "GUI";
	if (ui instanceof ConsoleWizardUI) {
	    uiType = "Console";
	}

	displayOmittedTechWarning (containerType, uiType);

        if ((super.queryExit(event) == false)) {
            return false;
        }

	return true;
    }

    public void displayOmittedTechWarning (String containerType, String uiType) {
	
	// Other container types produce no message.
	if ((containerType.equals ("AppServer")) || 
	    (containerType.equals ("WebServer"))) {

	    String version = resolveString ("$W(container.selectedContainerVersion)");
	    Hashtable<String, String> features = new Hashtable<String, String>();
	    
	    // build up hashtable of features slated to be installed
	    try {
	        ProductService ps = (ProductService)getService("productService");
		SoftwareObject so[] = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
		for (int i=0; i<so.length; i++) {
		    // Each feature maps its bean id, minus the "Bean" suffix, to its display name cut
		    // before "Version". For example, beanId "jaxrpcBean" with name "JAX-RPC Version 1.1"
		    // gives jaxrpc -> "JAX-RPC", dropping the character just before "Version". Names with
		    // "Version" at position 0 or 1 are kept whole, and ids not ending in "Bean" are left
		    // out.
		    if (so[i] instanceof ProductFeature) {
			String beanId = ((ProductFeature)so[i]).getBeanId();
			String fullname = ((ProductFeature)so[i]).getDisplayName();
			int versionIndex = fullname.indexOf ("Version");
			String name;
			if (versionIndex > 1) {
			    name = fullname.substring (0, versionIndex-1);
			}
			else {
			    name = fullname;
			}
			String suffix = "Bean";
			if (beanId.endsWith (suffix)) {
			    String feature = beanId.substring (0, beanId.length() - suffix.length());
			    features.put (feature, name);
			}
		    }
		}
	    } catch (ServiceException se) {
		// If the sequence cannot be read the map stays empty, so no omitted features are listed
		// and an AppServer 9.0 run reports the not-integrated text.
		logEvent (this, "err", getClass().getName() + ".queryExit() method failed: " + se.toString());
	    }


	    String installMsg = null;
	    String notInstall = null;
	    if (containerType.equals ("AppServer")) {
		// in the case of AppServer, we need to change msg depending on container version
		if (version.equals ("9.0") == false) {
		    // Names of selected features that appear in OMIT_FROM_APPSERVER are joined with ", "
		    // in that array's order.
		    for (int i=0; i<SelectContainerPanel.OMIT_FROM_APPSERVER.length; i++) {
			String omitFeature = SelectContainerPanel.OMIT_FROM_APPSERVER[i];
			if (features.containsKey (omitFeature)) {
			    if (notInstall == null) {
				notInstall = features.get (omitFeature);
			    }
			    else {
				notInstall = notInstall + ", " + features.get (omitFeature);
			    }
			}
		    }
		}
		else { // version 9.0
		    // The integrated text lists JAX-WSA only when that feature is selected; otherwise it
		    // names just JAX-WS and JAXB.
		    if ((features.containsKey ("jaxwsa") == false) && (features.containsKey ("jaxws") == false)) {
			installMsg = resolveString ("$L(com.sun.jwsdp.installer.ExtendedSummaryPanel, as9.jaxwsa.not.integrated)");
		    }
		    else {
			installMsg = resolveString ("$L(com.sun.jwsdp.installer.ExtendedSummaryPanel, as9.jaxwsa.integrated)");
			if (features.containsKey ("jaxwsa")) {
			    installMsg = installMsg + " JAX-WSA, JAX-WS, and JAXB";
			}
			else {
			    installMsg = installMsg + " JAX-WS, and JAXB";
			}
		    }
		}
	    }
	    else if (containerType.equals ("WebServer")) {
		for (int i=0; i<SelectContainerPanel.OMIT_FROM_WEBSERVER.length; i++) {
		    String omitFeature = SelectContainerPanel.OMIT_FROM_WEBSERVER[i];
		    if (features.containsKey (omitFeature)) {
			if (notInstall == null) {
			    notInstall = features.get (omitFeature);
			}
			else {
			    notInstall = notInstall + ", " + features.get (omitFeature);
			}
		    }
		}

	    }

	    String warning = resolveString ("$L(com.sun.jwsdp.installer.MessageDialog, note)");
	    // notInstall is only built outside the AppServer 9.0 branch and installMsg only inside it,
	    // so at most one is set; with neither set, nothing is shown.
	    if (notInstall != null) {
		String msg = resolveString ("$L(com.sun.jwsdp.installer.SelectContainerPanel, technologies.not.installed)");
		msg += " " + notInstall;
	        try {
		    getWizard().getServices().displayUserMessage (warning, msg, 3);
		} catch (Exception e) {
		    // Any failure to show the message is rethrown as an unchecked Error, which leaves
		    // queryExit before the superclass is called.
		    throw new Error();
		}
	    }
	    else if (installMsg != null) {
	        try {
		    getWizard().getServices().displayUserMessage (warning, installMsg, 3);
		} catch (Exception e) {
		    throw new Error();
		}
	    }
	}
    }
}
