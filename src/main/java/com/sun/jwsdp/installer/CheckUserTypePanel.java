/*
 * Wizard panel that warns a non-administrator on a non-Windows system. build registers packages,
 * required services and a string resolver, and queryEnter decides whether the panel is shown at
 * all.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizardx.panels.TextDisplayPanel;

import java.io.IOException;

public class CheckUserTypePanel
    extends TextDisplayPanel {

    /**
     * Holds the result of the last queryEnter check; it stays false on Windows.
     */
    boolean isUserAdmin = false;

    /**
     * Builds this bean.
     */
    public void build(WizardBuilderSupport support) {
	// call the super's build method first
	    super.build(support);
	try {
	    support.putPackage("com.sun.jwsdp.installer");
	    support.putPackage("com.installshield.wizard.service", true);

	} catch (IOException e) {
	    support.logEvent(this, "err", getClass().getName()+".build() method failed");
	}

	support.putRequiredService("exitCodeService");
	support.putRequiredService("win32RegistryService");
	support.putRequiredService("productService");    

	StringResolverMethodDef method = new StringResolverMethodDef(
		    "com.sun.jwsdp.installer.ExtendedStringResolver",
		    3);
	support.putStringResolverMethod(method);
    }

    public boolean queryEnter(WizardBeanEvent evt) {
        // call the super's queryEnter method first
	if(!super.queryEnter(evt))
	    return false;

	String osname = System.getProperty("os.name").toLowerCase();

	// On Windows the admin check is skipped; elsewhere, a failed security-service lookup is
	// treated as a non-admin user.
	if (osname.indexOf("windows") < 0) {
	    try {
		SecurityService secService = (SecurityService)getServices().getService("securityService");
		isUserAdmin = secService.isCurrentUserAdmin();
	    } catch (ServiceException e) {	    
	    	isUserAdmin = false;
	    }
	    if (isUserAdmin == false) {
		setText(resolveString("$L(com.sun.jwsdp.installer.ExtendedInstallCheckPanel, non.root.user)"));
		return true;
	    }
	}
	
	// Returning false makes the wizard skip the panel, which happens on Windows and for
	// administrators.
	return false;
    }
}
