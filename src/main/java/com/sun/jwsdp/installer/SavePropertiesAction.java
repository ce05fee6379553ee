/*
 * Merges settings into three properties files under the install directory, reading, updating and
 * rewriting each file in turn. Values come from the proxy panel, then the user.home Java property
 * and the product's major version key, each resolved through the installer. Later sources override
 * earlier ones for the same key.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class SavePropertiesAction extends ProductAction {
    /**
     * Paths relative to the install directory; all three files receive the same merged settings.
     */
    private static String[] PROP_FILES = {
        "conf" + File.separator + "jwsdp.properties",
        "jwsdp-shared" + File.separator + "bin" + File.separator + "sjsas.props",
        "jwsdp-shared" + File.separator + "bin" + File.separator + "sjsws.props"
    };

    public SavePropertiesAction() {
    }

    public void build(ProductBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (java.io.IOException e) {
            support.logEvent(this, "err",
                getClass().getName() + ".build() method failed");
        }
    }

    public void install(ProductActionSupport support) throws ProductException {
        // Get install path
        String installDir = resolveString("$P(absoluteInstallLocation)");
        String[] elements = PROP_FILES;

        for (int i = 0; i < elements.length; i++) {
            String file = installDir + File.separator + elements[i];
            addProps(file, support);
        }
    }

    /**
     * A missing or unreadable file is ignored, so the merge starts from empty properties and
     * store() later creates the file.
     */
    public void addProps(String fileName, ProductActionSupport support) throws
        ProductException {
        // read current properties
        Properties fileProps = new Properties();
        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
            fileProps.load(is);
        } catch (Exception e) {
            // if cannot read existing properties - ignore
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (java.io.IOException ioe) {
                // ignore close failure
            }
        }
        // get current properties from panel
        Properties props = SetProxyPanel.getProperties();
        // add properties
        for (Enumeration keys = props.propertyNames();
                keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            fileProps.setProperty(key, props.getProperty(key));
        }

        // Add java properties
        String userHomeKey = "user.home";
        String userHomeValue = resolveString("$J(user.home)");
        fileProps.setProperty(userHomeKey, userHomeValue);

        String versionKey = "jwsdp.version";
        String versionValue = resolveString("$P($P(beanId).key.version.major)");
        fileProps.setProperty(versionKey, versionValue);

        // save the new properties file
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(fileName);
            // store rewrites the whole file with a timestamp comment. Comments in the original are
            // lost because load does not keep them.
            fileProps.store(os, null);
        } catch (Exception e) {
            logEvent(this, "err", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (java.io.IOException ioe) {
                // A close failure is reported through support, and the message names install().
                support.logEvent(this, "err",
                    getClass().getName() + ".install() method failed");
            }
        }
    }

    public void replace(ProductAction oldAction, ProductActionSupport support) throws
        ProductException {
        install(support);
    }
}
