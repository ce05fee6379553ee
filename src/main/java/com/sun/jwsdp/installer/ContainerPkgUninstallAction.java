package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;

public class ContainerPkgUninstallAction
    extends ContainerUninstallAction {

	/**
	 * This field hides the superclass field of the same name. execute() copies its value across
	 * before running.
	 */
	public String WebServerIntegrateFilename = "jwsdp-pluginonsjsws6.1.xml";
	
    /**
     * Passes this bean's web server integration file name to the
     * superclass and runs its uninstall action.
     */
    public void execute(WizardBeanEvent evt) {
	super.WebServerIntegrateFilename = WebServerIntegrateFilename;
	super.execute(evt);
    }
}
