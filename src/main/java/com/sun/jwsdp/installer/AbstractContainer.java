/*
 * Defines what the installer needs from a supported server container. Subclasses supply its
 * identity strings, scan for candidate home directories into installations, check a chosen home
 * with validate, and keep properties for each home they accept. userInitiated decides whether a
 * failed check throws or returns null, and isAdminUser is read during checks. Set both with
 * throwExceptions and setAdminInstall before calling findInstallations or validate.
 * convertContainerMsg fills container placeholders in localized messages.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public abstract class AbstractContainer {

    /**
     * Holds the home paths collected by the latest findInstallations call in a subclass.
     */
    Vector installations = null;
    boolean userInitiated = true;
    boolean isAdminUser = false;


    public abstract String getTitle();

    public abstract String getVersion();

    public abstract String getBeanID();

    public abstract String getType();

    public abstract String getIntegrationFile();

    public abstract String[] getOmittedTechnologies();

    public abstract String getHomePropertyName();

    public abstract Vector findInstallations(WizardPanel panel);
 
    /**
     * When true, failed validation throws an IOException with a user-facing message. When false,
     * validate returns null instead, so automatic scans can skip bad candidates quietly.
     */
    public void throwExceptions(boolean userInit) {
        userInitiated = userInit;
    }

    public abstract String validate(String srcDir, WizardPanel panel)
        throws IOException;
    
    /**
     * Joins title and version with one space, for example "Server" and "7.1" give "Server 7.1".
     */
    public String getFullTitle() {
        return getTitle() + " " + getVersion();
    }

    public void setAdminInstall(boolean adminUser) {
        isAdminUser = adminUser;
    }
 
    /**
     * Answers true for every home unless a subclass overrides it.
     */
    public boolean isFileBasedInstall(String homedir) {
        return true;
    }

    public abstract Properties getProperties(String homedir);

    public String convertContainerMsg(String resourceMsg) {
        String convertedMsg = resourceMsg;
        convertedMsg = replaceSubstring(convertedMsg,
            "@container.fullname@", getFullTitle());
        convertedMsg = replaceSubstring(convertedMsg,
            "@container.name@", getTitle());
        convertedMsg = replaceSubstring(convertedMsg,
            "@container.version@", getVersion());
        return convertedMsg;
    } 

    public String replaceSubstring(String origStr, String subStr,
        String replacement) {
        int replIndex = origStr.indexOf(subStr);
        if (replIndex >= 0) {
            String convertedMsg = origStr.substring(0, replIndex);
            convertedMsg += replacement;
            convertedMsg +=
                origStr.substring(replIndex + subStr.length());
            return convertedMsg;
        } else {
            return origStr;
        }
    }
            
}
