/*
 * Adjusts the product's install location before the destination panel shows and validates the
 * chosen location when the user leaves it. On entry it asks the registry whether this product's
 * UID is registered at the absolute install location. If that entry has a different major version,
 * the location moves to a sibling directory named after the product and version. On Windows a
 * default under the user's home is redirected to C:\Sun; elsewhere a leading "//" is cut to "/".
 * On exit it refuses a directory registered with another major version, a non-Windows path with
 * spaces that the file service rejects or cannot create, and the home of a container being
 * installed; DestinationPanel's own checks run last.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.product.wizardbeans.DestinationPanel;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.util.Properties;

public class ExtendedDestinationPanel extends DestinationPanel {

    @Override
    public boolean queryEnter(WizardBeanEvent event) {
	// If a different major version is registered at the install
	// location, switch the location to a directory named after the
        // current product and version.

        try {
            ProductService ps =
                (ProductService) getService("productService");

            // set the install location.  if it exists, use existing one
            // for that product
            String installDir = (String) ps.getProductBeanProperty(
                "/product.xml", null, "absoluteInstallLocation");

            // The product name pairs the bean id with the major version: bean id "prod" and major
            // "2" give "prod-2".
            String currVersion = resolveString(
                "$P($P(beanId).key.version.major)");

            String currProdName = resolveString("$P(beanId)") + "-" +
                currVersion;

            String uid = resolveString("$P($P(beanId).key.UID)");
            RegistryService regserv =
                (RegistryService) getService("registryService");

            // A null result means no installation of this UID is registered at that location, and
            // the location is left alone.
            SoftwareObject obj = regserv.getSoftwareObject(
                uid, installDir);

            //See if we got back a non-null obj.
            if (obj != null) {

                SoftwareObjectKey objKey = obj.getKey();

                SoftwareVersion version = objKey.getVersion();
                String majVersion = version.getMajor();

                //same install dir, but did version change?
                if (!majVersion.equals(currVersion)) {

                    // Replaces only the last path segment, so "/opt/prod-1" becomes "/opt/prod-2";
                    // with no separator the index is -1 and the whole value becomes the product
                    // name.
                    int fileSepIndex = installDir.lastIndexOf(
                        File.separator);

                    installDir = installDir.substring(0, fileSepIndex + 1) +
                        currProdName;

                    ps.setProductBeanProperty("/product.xml", null,
                                              "installLocation", installDir);
                } 
            }

            // if Windows, put the install location outside of the user's 
            // home to avoid spaces in the path
            String osname = System.getProperty("os.name").toLowerCase();
            if (osname.indexOf("windows") >= 0) {
                String userHome = resolveString("$J(user.home)");

                String defaultLocation = userHome;

                // construct the default location under user.home
                if (userHome != null) {
                    defaultLocation = defaultLocation + File.separator +
                                      currProdName;
                }

                // Only the exact default under the home directory is moved; "C:\home\me\prod-2"
                // becomes "C:\Sun\prod-2", while a location the user changed is kept.
                if (installDir != null && userHome != null &&
                    installDir.equals(defaultLocation)) {

                    // put the install Dir in "C:\Sun" directory
                    int lastSegment = installDir.lastIndexOf(File.separator);
                    String winDir = "C:" + File.separator + "Sun" +
                        File.separator + installDir.substring(lastSegment + 1);

                    ps.setProductBeanProperty("/product.xml", null,
                                              "installLocation", winDir);
                }
            }

            // and if not windows, don't let path be home path that starts
            // with //
            if (osname.indexOf("windows") < 0 && installDir.startsWith("//")) {
                // just remove the first / char
                installDir = installDir.substring(1);

                ps.setProductBeanProperty("/product.xml", null,
                                              "installLocation", installDir);
            }

        } catch (ServiceException e) {
            // A service failure is logged and entry still proceeds through the parent's
            // queryEnter.
            logEvent(this, "err", e);
        }

        return super.queryEnter(event);
    }

    @Override
    public boolean queryExit(WizardBeanEvent event) {
        exited(event);

        String installDir = resolveString("$P(installLocation)");

        // detect if directory, and if so, does it have old version name
        String currVersion = resolveString("$P($P(beanId).key.version.major)");

        String uid = resolveString("$P($P(beanId).key.UID)");
        try {
            RegistryService regserv =
                (RegistryService) getService("registryService");

            // Same registry check as on entry, applied to the location now chosen; a different
            // major version shows a warning and keeps the user on the panel.
            SoftwareObject obj = regserv.getSoftwareObject(uid, installDir);

            //See if we got back a non-null obj.
            if (obj != null) {

                SoftwareObjectKey objKey = obj.getKey();

                SoftwareVersion version = objKey.getVersion();
                String majVersion = version.getMajor();

                //same install dir, but did version change?
                if (!majVersion.equals(currVersion)) {
                    String warning = resolveString(
                        "$L(com.sun.jwsdp.installer.ExtendedDestinationPanel, old.dir.warning)"
                    );

                    try {
                        // Any exception from showing the message is rethrown as an Error rather
                        // than letting the panel exit.
                        getWizard().getServices().displayUserMessage(
                            LocalizedStringResolver.resolve(
                                "com.installshield.product.i18n.ProductResources",
                                "DestinationPanel.destinationDirectory"
                            ), warning, 4);
                        return false;
                    } catch (Exception ee) {
                        throw new Error();
                    }
                }
            } 
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        // handle case of destination directory with space in path
        String osname = System.getProperty("os.name").toLowerCase();
        // Applies only outside Windows and only to a non-blank path containing a space; the
        // directory is validated and created now if missing.
        if (osname.indexOf("windows") < 0 &&
            installDir.trim().length() > 0 &&
            !installDir.equals("") &&
            installDir.indexOf(" ") != -1) {  // has a space

            try {
                FileService fileService =
                    (FileService) getService("fileService");
                fileService.validateFileName(installDir);

                boolean dirExists = fileService.fileExists(installDir);
                if (!dirExists) {
                    fileService.createDirectory(installDir);
                }

            } catch (ServiceException se) {
                try {
                    getWizard().getServices().displayUserMessage(
                        LocalizedStringResolver.resolve(
                            "com.installshield.product.i18n.ProductResources",
                            "DestinationPanel.destinationDirectory"
                        ), se.getMessage(), 4);
                    return false;
                } catch (Exception ee) {
                    throw new Error();
                }
            } 
        }

        try {
            ProductService ps =
                (ProductService) getService("productService");

            // if a container is being installed, then the destination path 
            // cannot be the same as the container
            Boolean appServerInstalled = (Boolean)
                ps.getProductBeanProperty("/product.xml",
                                          "AppServerbean", "active");
            Boolean webServerInstalled = (Boolean)
                ps.getProductBeanProperty("/product.xml",
                                          "WebServerbean", "active");
            Boolean tomcatInstalled = (Boolean)
                ps.getProductBeanProperty("/product.xml",
                                          "tomcatbean", "active");

            if (appServerInstalled.equals(Boolean.TRUE) ||
                    webServerInstalled.equals(Boolean.TRUE) ||
                    tomcatInstalled.equals(Boolean.TRUE)) {

                String containerHome = "";

                Properties props = SelectContainerPanel.getProperties();

                if (appServerInstalled.equals(Boolean.TRUE)) {
                    containerHome = props.getProperty("SJSAS_HOME");
                } else if (webServerInstalled.equals(Boolean.TRUE)) {
                    containerHome = props.getProperty("SJSWS_HOME");
                } else if (tomcatInstalled.equals(Boolean.TRUE)) {
                    containerHome = props.getProperty("CATALINA_HOME");
                }

                // Exact string comparison; a missing home property is null and never matches.
                if (installDir.equals(containerHome)) {
                    String warning = resolveString(
                        "$L(com.sun.jwsdp.installer.ExtendedDestinationPanel, container.dir.warning)"
                    );

                    try {
                        getWizard().getServices().displayUserMessage(
                            LocalizedStringResolver.resolve(
                                "com.installshield.product.i18n.ProductResources",
                                "DestinationPanel.destinationDirectory"
                            ), warning, 4);
                        return false;
                    } catch (Exception ee) {
                        throw new Error();
                    }
                }
            }
        } catch (ServiceException se) {
            // Service failures skip the container check and leave the decision to the parent.
            logEvent(this, "err", getClass().getName() +
                ".queryExit() method failed: " + se.toString());
        }

        // The parent's checks run only after every check above has passed.
        if (!super.queryExit(event)) {
            return false;
        }

        return true;
    }
}
