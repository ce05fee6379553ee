package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

/**
 * The job of this Action object is as follows:
 *
 * 1. Store the callback id which is a string.
 * 2. Store the release/version we are installing.
 * 3. Store the names of the technologies/components we've installed.
 * 4. Store any proxy information we got from the SetProxyPanel.
 * 5. Store the callback server url.
 *
 * The following properties are written to the info file and the
 * preferences file in the user's home directory:
 *
 * callback.number=
 * installed.techs=t1,t2,t3
 * jwsdp.version=
 * server.url=
 * use.proxy=true
 * http.proxyHost= 
 * http.proxyPort= 
 *
 */

public class StoreCallbackPropsAction extends ProductAction {

    // base names of the files stored in the user's home directory
    private static String INFO_FILEBASE = ".jwsdp.info";
    private static String PREFS_FILEBASE = ".jwsdp.prefs";

    public StoreCallbackPropsAction() {
    }

    public void build(ProductBuilderSupport support) {
        super.build(support);

        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent(this, "err", 
                getClass().getName() + ".build() method failed");
        }
    }

    public void install(ProductActionSupport support)
        throws ProductException {

        // For example, a major version of 2 gives .jwsdp.info-2 and .jwsdp.prefs-2 under
        // user.home.
        String currVersion = resolveString("$P($P(beanId).key.version.major)");
 
        String homeDir = System.getProperty("user.home"); 
        String infoFilename = 
            homeDir + File.separator + INFO_FILEBASE + "-" + currVersion; 
        String prefsFilename = 
            homeDir + File.separator + PREFS_FILEBASE + "-" + currVersion; 

        Properties infoProps = new Properties();
        Properties prefsProps = new Properties();
        
        // Load any existing info and preferences; missing files are ignored.
 
        FileInputStream infoIS = null;
        FileInputStream prefsIS = null;
        try {
            try {
                infoIS = new FileInputStream(infoFilename);
                infoProps.load(infoIS);
            } catch (IOException e) {
            }

            prefsIS = new FileInputStream(prefsFilename);
            prefsProps.load(prefsIS);
        } catch (Exception e) {
        } finally {
            try {
                if (infoIS != null) {
                    infoIS.close();
                }
                if (prefsIS != null) {
                    prefsIS.close();
                }
            } catch (IOException ioe) {
            }
        }
        
        // The callback server url.
        String serverKey = "server.url";
        String serverValue =
            "http://203.0.113.10:9080/jwsdp-callback-server/CallbackServerServlet";
        prefsProps.setProperty(serverKey, serverValue);

        // Store the version of jwsdp we are installing
        String versionKey = "jwsdp.version";
        infoProps.setProperty(versionKey, currVersion);

        // Store the callback id
        Random random = new Random();
        int id = random.nextInt();
        String idKey = "callback.number";
        String idValue = String.valueOf(id);
        infoProps.setProperty(idKey, idValue);

        // Store the names of the installed techs.
        String techInstalledKey = "installed.techs";
        String techInstalledValue = "";
        try {
            ProductService ps =
                (ProductService)getService("productService");
            SoftwareObject[] so =
                ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
            // Only ProductFeature beans whose beanId ends in "Bean" are listed, with the suffix
            // removed. For example, fooBean and barBean in that order give "foo,bar".
            for (int i=0; i<so.length; i++) {
                if (so[i] instanceof ProductFeature) {
                    // Get value of the ProductFeature's 'beanId' property
                    String beanId = ((ProductFeature)so[i]).getBeanId();
                    String suffix = "Bean";
                    if (beanId.endsWith(suffix)) {
                        String tech = beanId.substring(0, 
                            beanId.length() - suffix.length());
                        if (techInstalledValue.equals("")) {
                            techInstalledValue = tech;
                        } else {
                            techInstalledValue += "," + tech;
                        }
                    }
                }
            }
            infoProps.setProperty(techInstalledKey, techInstalledValue);
        } catch (Exception e) {
            logEvent(this, "err", e);
        }

        // Store the proxy information.  This data was obtained by
        // the SetProxyPanel.
        Properties proxyProps = SetProxyPanel.getProperties();
        String useProxyKey = "use.proxy";
        // Any entry in the proxy properties means a proxy was chosen.
        if (proxyProps.size() > 0) {
            prefsProps.setProperty(useProxyKey, "true");
            Enumeration propertyNames = proxyProps.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String key = (String)propertyNames.nextElement();
                prefsProps.setProperty(key, proxyProps.getProperty(key));
            }
        } else {
            prefsProps.setProperty(useProxyKey, "false");
        }

        FileOutputStream infoOS = null;
        FileOutputStream prefsOS = null;
        try {
            infoOS = new FileOutputStream(infoFilename);
            infoProps.store(infoOS, null);

            prefsOS = new FileOutputStream(prefsFilename);
            prefsProps.store(prefsOS, null);
        } catch (Exception e) {
            logEvent(this, "err", e);
        } finally {
            try {
                if (infoOS != null) {
                    infoOS.close();
                }
                if (prefsOS != null) {
                    prefsOS.close();
                }
            } catch (IOException ioe) {
                support.logEvent(this, "err", 
                    getClass().getName() + ".install() method failed");
            }
        }
    }

    public void replace(ProductAction oldAction, ProductActionSupport support)
        throws ProductException {
        install(support);
    }

}
