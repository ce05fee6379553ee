/*
 * Copies docs/Components.js from the install directory into webapps/ROOT, but only when that ROOT
 * directory already exists. The file service performs both the existence check and the copy, and
 * any service failure is logged rather than thrown.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

/**
 *  Copies Components.js into the Tomcat ROOT webapp if it exists.
 */ 
public class CopyComponentsWizardAction extends WizardAction {
    /**
     * Bean execute method.
     * @param event wizard bean event
     * @see com.installshield.wizard.WizardBeanEvent
     */
    public void execute(WizardBeanEvent event) {

        String installDir = resolveString("$P(absoluteInstallLocation)");
        FileService fileService = null;

        // Without the file service nothing can be checked or copied, so a failed lookup is logged
        // and the action ends.
        try {
            fileService =
                (FileService)getServices().getService("fileService");
        } catch (ServiceException se) {
            logEvent(this, "err", se);
            return;
        }

        String tomcatDir = installDir + File.separator + "webapps" +
            File.separator + "ROOT";
        String fromFile = installDir + File.separator + "docs" +
            File.separator + "Components.js";
        String toFile = tomcatDir + File.separator + "Components.js";
        try {
            // When ROOT is absent, the copy is skipped silently; a failed check or copy is only
            // logged.
            if (fileService.fileExists(tomcatDir))
                fileService.copyFile(fromFile, toFile, true);
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }
    }
}
