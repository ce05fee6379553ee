/*
 * Extends the standard uninstall with cleanup done in a fixed order before super.execute removes
 * the product. execute first deletes the ROOT web application's Components.js. It then counts
 * registered installs that share this product's UID and major version, and when at most one is
 * found it deletes the per-version .jwsdp.info and .jwsdp.prefs files in the user's home. Finally
 * it recovers JAVA_HOME from the installed launcher scripts and uses it to run a stop command
 * through LauncherBootstrap, logging service and process failures and carrying on to the standard
 * uninstall.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.product.wizardbeans.UninstallAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;

/**
 * An uninstall action that removes generated files and stops the
 * bundled server before running the standard uninstall.
 */

public class ExtendedUninstallAction extends UninstallAction {

    /**
     * Adds this package, plus the wizard service and Ant packages, to the built installer; execute
     * uses Ant's process classes at uninstall time.
     */
    public void build(WizardBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
	    support.putPackage("com.installshield.wizard.service", true);
	    support.putPackage("org.apache.tools.ant", true);
        } catch (IOException e) {
            support.logEvent(this, "err", 
			     getClass().getName() + 
			     ".build() method failed");
        }
    }

    public void execute(WizardBeanEvent event) {

	String installDir = resolveString ("$P(absoluteInstallLocation)");
	String homeDir = System.getProperty("user.home");
	String javaHome = null; // for stopping the bundled server
	FileService fileService = null;
	try {
	    fileService = (FileService)getServices().getService("fileService");
	} catch (ServiceException se) {
	    logEvent (this, "err", se);
	}

	// delete the Components.js file of the ROOT web application
	String componentsFile = installDir + File.separator + "webapps" + File.separator + 
	    "ROOT" + File.separator + "Components.js";
	try {
	    if (fileService.fileExists (componentsFile)) {
		fileService.deleteFile (componentsFile);
	    }
	} catch (ServiceException se) {
	    logEvent (this, "err", se);
	}

	// delete config files if this is the last installation of this major version
	String currVersion = resolveString("$P($P(beanId).key.version.major)");
		
	// The registry list includes this install itself, so a count of 1 means it is the last one of
	// its major version. Two installs of major version 2 give 2, and the files are kept. A failed
	// registry lookup leaves the count at 0, which also deletes them.
	int installCt = 0;
	try {
	    RegistryService registryservice = (RegistryService)getService("registryService");
	    String uid = resolveString("$P($P(beanId).key.UID)");
	    SoftwareObject objs[] = registryservice.getSoftwareObjects(uid);
	    for (int i = 0; i < objs.length; i++) {
		SoftwareObjectKey objKey = objs[i].getKey();
		SoftwareVersion version = objKey.getVersion();
		String majVersion = version.getMajor();
		if (majVersion.equals (currVersion)) {
		    ++installCt;
		}
	    }
	} catch (ServiceException e) {
	    logEvent(this, "err", e);
	}

	if (installCt <= 1) {
	    // With home /home/u and major version 2 this is /home/u/.jwsdp.info-2.
	    String callbackInfoFile = homeDir + File.separator + ".jwsdp.info" + 
		"-" + currVersion;

	    String callbackPrefsFile = homeDir + File.separator + ".jwsdp.prefs" + 
		"-" + currVersion;
	    try {
		if (fileService.fileExists (callbackInfoFile)) {
		    fileService.deleteFile (callbackInfoFile);
		}
		if (fileService.fileExists (callbackPrefsFile)) {
		    fileService.deleteFile (callbackPrefsFile);
		}
	    } catch (ServiceException se) {
		logEvent (this, "err", se);
	    }
	}


	// Each file in the platform's script list is searched in order, and the first file that yields
	// a non-null value stops the search.
	String[] elements = null;
        String osname = System.getProperty("os.name").toLowerCase();
        if (osname.indexOf("windows") >= 0) {
            elements = SaveEnvironmentVariablesAction.JAVA_HOME_WINDOWS_FILES;
        } else {
            elements = SaveEnvironmentVariablesAction.JAVA_HOME_UNIX_FILES;
        }
	for (int i=0; i<elements.length; i++) {
	    String file = installDir + File.separator + elements[i];
	    // An unreadable file leaves this empty array, so the scan below finds nothing and the next
	    // file is tried.
	    String[] lines = new String[0];

	    try {
		lines = fileService.readAsciiFile (file);
	    } catch (ServiceException se) {
		logEvent (this, "err", se);
	    }

	    // Scanning from the end makes the last JAVA_HOME= line in a file win; everything after the
	    // = is taken as the value.
	    for (int j=lines.length-1; j>=0; j--) {
		String searchStr = "JAVA_HOME=";
		int index = lines[j].indexOf(searchStr);
		if (index >= 0) {
		    javaHome = lines[j].substring (index+searchStr.length());
		    if (osname.indexOf("windows") < 0) {
			// let the shell expand any variables in the value
			String cmd[] = {"/bin/sh", "-c", "echo " + javaHome};
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			PumpStreamHandler handler = new PumpStreamHandler(out, err);
			        // The shell gets five seconds under the watchdog; its standard output becomes
			        // the new value, of which only the first line is kept.
			        NoScriptExecute proc = new NoScriptExecute(handler, new ExecuteWatchdog(5*1000));
			proc.setCommandline (cmd);
			try {
			    proc.execute();
			} catch (IOException ioe) {
			    logEvent (this, "err", ioe);
			}
			javaHome = out.toString();

			if (javaHome != null) {
			    int newline = javaHome.indexOf ('\n');
			    if (newline >= 0) {
				javaHome = javaHome.substring (0, newline);
			    }
			    // a failed expansion leaves no Java home
			    if (javaHome.length() == 0) {
				javaHome = null;
			    }
			}
		    }
		    // Stops at the first match even when expansion gave nothing, so that file's earlier
		    // lines are never tried; a null result lets the next file be searched.
		    break;
		}
	    }
	    if (javaHome != null) {
		break;
	    }
	}

	if (javaHome != null) {
	    String javaExecFile = null;
	    if (osname.indexOf("windows") >= 0) {
	        javaExecFile = "javaw.exe";
	    } else {
		javaExecFile = "java";
	    }
	    String javaCmd = javaHome + File.separator + "bin" + File.separator + javaExecFile;
	    
	    // This is a one-element command list, so the loop below runs the stop command once.
	    String cmd[][] = new String[1][];
	    
	    // set up classpath
	    String antHome = installDir;
	    String jaxpHome = installDir + File.separator + "jaxp";
	    try {
		ProductService ps = (ProductService)getService("productService");
		String antDirName = (String)ps.getProductBeanProperty ("/product.xml", "antBean", "installLocation");
		antHome += File.separator + antDirName;
		String jaxpDirName = (String)ps.getProductBeanProperty ("/product.xml", "jaxpBean", "installLocation");
		jaxpHome = installDir + File.separator + jaxpDirName;
	    } catch (ServiceException se) {
		logEvent (this, "err", se);
	    }
	    String classpath = installDir + File.separator + "bin";
	    classpath += File.pathSeparator + installDir + File.separator + "jwsdp-shared" + File.separator + "bin";
	    classpath += File.pathSeparator + installDir + File.separator + "jwsdp-shared" + File.separator + "bin" +
		File.separator + "commons-launcher.jar";
	    classpath += File.pathSeparator + antHome + File.separator + "lib" + File.separator + "ant.jar";
	    classpath += File.pathSeparator + antHome + File.separator + "lib" + File.separator + "optional.jar";
	    classpath += File.pathSeparator + jaxpHome + File.separator + "lib" + File.separator + "jaxp-api.jar";
	    classpath += File.pathSeparator + jaxpHome + File.separator + "lib" + File.separator + 
		"endorsed" + File.separator + "sax.jar";
	    classpath += File.pathSeparator + jaxpHome + File.separator + "lib" + File.separator + 
		"endorsed" + File.separator + "dom.jar";
	    classpath += File.pathSeparator + jaxpHome + File.separator + "lib" + File.separator + 
		"endorsed" + File.separator + "xercesImpl.jar";
	    classpath += File.pathSeparator + jaxpHome + File.separator + "lib" + File.separator + 
		"endorsed" + File.separator + "xalan.jar";

	    // Runs the LauncherBootstrap class with jwsdp, -DJAVA_HOME=<found home> and stop; all
	    // three come after the class name, so they are program arguments.
	    cmd[0] = new String[] {
		javaCmd, "-classpath", classpath,	    
		"LauncherBootstrap", "jwsdp",
		"-DJAVA_HOME=" + javaHome,
		"stop",
	    };
			    
	    for (int i=0; i<cmd.length; i++) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PumpStreamHandler handler = new PumpStreamHandler(out);
		// Each command gets ten seconds under the watchdog. Its output is captured but never
		// inspected, and an IOException is only logged.
		NoScriptExecute proc = new NoScriptExecute(handler, new ExecuteWatchdog(10*1000));
		proc.setCommandline (cmd[i]);
		try {
		    proc.execute();
		} catch (IOException ioe) {
		    logEvent (this, "err", ioe);
		}
	    }
	} else {
	    logEvent (this, "err", "Cannot determine location of the Java installation directory");
	}
	
	// Runs whether or not a Java home was found or the stop command succeeded.
	super.execute (event);

    }
}
