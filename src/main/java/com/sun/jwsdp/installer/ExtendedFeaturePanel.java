/*
 * Feature-selection panel that hides the Tomcat feature on every entry and, on exit, shows a
 * message while the jaxwsaBean feature is active. After that message it still leaves the exit
 * decision to FeaturePanel.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.FeaturePanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

public class ExtendedFeaturePanel extends FeaturePanel {

    /**
     * Hides the Tomcat feature each time the panel is entered.
     */
    @Override
    public boolean queryEnter(WizardBeanEvent event) {
	// When the parent refuses entry, the Tomcat bean's visibility is left unchanged.
	if (!super.queryEnter(event)) {
	    return false;
	}
 
        // Hide Tomcat in the feature panel.
        try {

            ProductService ps =
                (ProductService) getService("productService");

            // Repeated on each entry, so the Tomcat feature is hidden again every time the panel
            // is shown.
            ps.setRetainedProductBeanProperty("/product.xml",
                                              "tomcatbean", "visible",
                                              new Boolean(false));

        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        return true;
    }

    /**
     * Warns when the JAX-WSA feature is selected.
     */
    @Override
    public boolean queryExit(WizardBeanEvent event) {

        try {
            ProductService ps =
                (ProductService) getService("productService");

            // display a warning if the jaxwsa bean was selected
            Boolean jaxwsaActive = (Boolean)
		ps.getProductBeanProperty("/product.xml",
                    "jaxwsaBean", "active");

            // The message does not block exit; exit still depends on super.queryExit, and a
            // failure to display becomes an Error.
            if (jaxwsaActive.equals(Boolean.TRUE)) {
                String title = resolveString(
                    "$L(com.sun.jwsdp.installer.ExtendedFeaturePanel, popup.title)"
                );
                String warning = resolveString(
                    "$L(com.sun.jwsdp.installer.ExtendedFeaturePanel, popup.warning)"
                );

                try {
                    getWizard().getServices().displayUserMessage(
                        title, warning, 3);
                } catch (Exception ee) {
                    throw new Error();
                }
            }
        } catch (ServiceException se) {
            // A service failure is logged and skips only the message.
            logEvent(this, "err", se);
        }

        if (!super.queryExit(event)) {
            return false;
        }

        return true;
    }
}
