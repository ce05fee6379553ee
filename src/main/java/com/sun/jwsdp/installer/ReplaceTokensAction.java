/*
 * An install action that writes the absolute install location into configuration files in place of
 * the token @jwsdp.home@. It takes each path in REPLACE_FILES relative to the install directory
 * and runs the same NoLogReplace task on it. replace() simply repeats install().
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;

import java.io.File;
import java.io.IOException;

/**
 * This action replaces the install location token in the server
 * configuration files.
 */
public class ReplaceTokensAction extends ProductAction {
    
    /**
     * Paths are relative to the install location. Each one is joined with a separator, so
     * "conf/server.xml" becomes "<installDir>/conf/server.xml".
     */
    private static String[] REPLACE_FILES = {"conf" + File.separator + "server.xml"};

    public void build(ProductBuilderSupport builder) {
        super.build(builder);
        
        try {
            builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
            builder.putPackage("org.apache.tools.ant", true);
        }
        catch(IOException e) {
            builder.logEvent(this, "err", getClass().getName() + ".build() method failed");
        }
    }
    
    public void install(ProductActionSupport support) throws ProductException {
        String installDir = resolveString("$P(absoluteInstallLocation)");

        String [] elements = null;

	// One task is reused. The token and value are set once, and only the target file changes on
	// each pass.
	NoLogReplace replace = new NoLogReplace();
	replace.setToken("@jwsdp.home@");
        replace.setValue(installDir);

	elements = REPLACE_FILES;

        for (int i = 0; i < elements.length; i++) {
            try {
            	File file = new File(installDir + File.separator + elements[i]);
                
		replace.setFile(file);
           	replace.execute();

	    } catch (Exception e) {
	        // Errors are logged for each file, so the remaining files are still processed.
	        logEvent(this, "err", e);
	    }
	}
    }

    public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
        // A replaced action writes the token value again, into the files now on disk.
        install(support);
    }

}
