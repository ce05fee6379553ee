/*
 * When the setup-type panel is entered, decides whether jaxwsaBean is active. It is set true only
 * when AppServerbean is active and the selected container version is exactly "9.0", and false in
 * every other case. The value is stored as a retained product bean property. entered still returns
 * true when the product service throws; the flag is then left as it was and the error is logged.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.SetupTypePanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class ExtendedSetupTypePanel extends SetupTypePanel
{

    public boolean entered(WizardBeanEvent event) {

	if (super.entered(event) == false) {
	    return false;
	}
            
	try {
	    // make sure the appServer bean is active, 
	    // then check if user chose version 9
	    ProductService ps = (ProductService)getService("productService");
	    
	    Boolean appServerInstalled = (Boolean)ps.getProductBeanProperty ("/product.xml", "AppServerbean", "active");
	    
	    if (appServerInstalled.equals (Boolean.TRUE)) {
		String version = resolveString ("$W(container.selectedContainerVersion)");
		// This is an exact string match, so "9.0.1" or "9" falls into the other-version branch.
		if (version.equals ("9.0")) {
		    ps.setRetainedProductBeanProperty ("/product.xml", "jaxwsaBean", "active", new Boolean (true));
		} 
		else { // any other version
		    ps.setRetainedProductBeanProperty ("/product.xml", "jaxwsaBean", "active", new Boolean (false));
		}
	    }
	    else { // app server bean is not active
		ps.setRetainedProductBeanProperty ("/product.xml", "jaxwsaBean", "active", new Boolean (false));
	    }
	} catch (ServiceException se) {
	    logEvent (this, "err", se);
	}
	
	return true;
    }
}
