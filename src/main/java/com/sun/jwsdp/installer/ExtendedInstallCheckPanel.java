/*
 * Adds build-time registration and a root-user check to the standard install-check panel. build
 * runs when the installer is assembled, adding packages, required services and the
 * ExtendedStringResolver ("ESR") resolver method; queryEnter runs before the panel is entered. If
 * the superclass already returns true, that result stands. Otherwise, on non-Windows systems only,
 * the security service is asked whether the current user is an administrator, and a non-admin gets
 * the localized non.root.user text and a true result.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.wizardbeans.InstallCheckPanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.security.SecurityService;

import java.io.IOException;

public class ExtendedInstallCheckPanel extends InstallCheckPanel {
 
    /**
     * Written only by queryEnter; it stays false when the security service lookup or query throws.
     */
    boolean isUserAdmin = false;

    public void build(WizardBuilderSupport support) {
        super.build(support);
	try {
	    support.putPackage("com.sun.jwsdp.installer");
	    support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent(this, "err", 
			     getClass().getName() + 
			     ".build() method failed");
        }
	support.putRequiredService("exitCodeService");
	support.putRequiredService("win32RegistryService");
	support.putRequiredService("productService");

	StringResolverMethodDef resolver = new StringResolverMethodDef("com.sun.jwsdp.installer.ExtendedStringResolver", 3);
	support.putStringResolverMethod(resolver);
    }

    public boolean queryEnter(WizardBeanEvent event) {
        if (super.queryEnter(event)) {
            return true;
        }

        String osname = System.getProperty("os.name").toLowerCase();
	if (osname.indexOf("windows") < 0) { 
            try {
                SecurityService secService = (SecurityService) getServices().getService("securityService");
                isUserAdmin = secService.isCurrentUserAdmin();
            } catch (ServiceException e) {
                // A failing service is treated as a non-admin user, so the non-root text is shown
                // rather than skipped.
                isUserAdmin = false;
            }

	    if (isUserAdmin == false) {
                 setText(resolveString("$L(com.sun.jwsdp.installer.ExtendedInstallCheckPanel, non.root.user)"));
                 setNavigationOptions(4);
                 return true;
            }
	}
        return false; 
    }


}
