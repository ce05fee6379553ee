package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;

/**
 * Selection of a JVM panel for the JWSDP product.
 */
public class SelectJVMPanel extends WizardPanel {

    private boolean entered = false;
    private boolean userInitiated = false;
    private Vector jvmList = null;
    private static String selectedJVM = null;

    /**
     * Builds the wizard panel: adds the needed packages, the registry
     * service, the Unix file service implementation and the extended
     * string resolver.
     */
    public void build(WizardBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
            support.putPackage("org.apache.tools.ant", true);
        } catch (IOException e) {
            support.logEvent(this, "err",
                getClass().getName() + ".build() method failed");
        }
        support.putRequiredService("win32RegistryService");
	ServiceImplementorDef [] implementors =
	   support.getAvailableServiceImplementors();
	ServiceImplementorDef fileImpl = null;
	for (int i = 0 ; i < implementors.length; i ++) {
	    if ("fileService".equals(implementors[i].getName())) {
		implementors[i].addImpl(
		   "com.sun.jwsdp.installer.UnixFileServiceImpl");
		break;
	    }
	}
        StringResolverMethodDef resolver =
            new StringResolverMethodDef("com.sun.jwsdp.installer.ExtendedStringResolver",
	       3);
        support.putStringResolverMethod(resolver);
    }


    public static String getSelectedJVM() {
        return selectedJVM;
    }

    public static synchronized void setSelectedJVM(String jvm) {
        selectedJVM=jvm;
    }

    /**
     * Records that the panel has been entered.
     */
    public boolean entered(WizardBeanEvent event) {
        if (!super.entered(event)) {
            return false;
        }
        entered = true;
        return true;
    }

    /**
     * The panel may only be left once it has been entered and a JVM
     * has been selected.
     */
    public boolean queryExit(WizardBeanEvent event) {
        if (!super.queryExit(event) || !entered) {
            return false;
        }

        if (getSelectedJVM() == null) {
            return false;
        }
        else { 
            return true;
        }

    }

    /**
     * Returns the JavaHome value of the key. It returns "" when the key is absent or the service
     * fails.
     */
    public synchronized String getWinRegistryJava(String regKey) {
        String installPath="";
        try { 
            Win32RegistryService winRegistryService = (Win32RegistryService)
              getService("win32RegistryService");

           if (winRegistryService.keyExists(4, regKey)) {
               String regName="JavaHome";
               installPath = winRegistryService.getStringValue(4, regKey, regName,true);
           }
        }
        catch(ServiceException se) {
            logEvent(this,"err",se);
        }
        return installPath;
    }


    /** 
     * Obtain a list of JVMs which should be offered to the user
     * for selection. This method collects the JVMs from several
     * possible locations and, for each location, determines whether
     * that location really contains a JVM.
     *
     * <p>
     *
     * The locations searched are (in order):
     *
     * <li> Where we (this installer) are running.
     *
     * <li> The current PATH.
     *
     * <li> The current JAVA_HOME.
     * 
     * <li> On Windows, the JavaHome values of the registry keys
     * SOFTWARE\JavaSoft\Java Development Kit\1.5 and
     * SOFTWARE\JavaSoft\Java Development Kit\1.6
     *
     * <li> The entries of java.class.path and java.library.path.
     *
     * <p>
     *
     * Each entry and its parent directory are checked.
     */
    public synchronized String[] getJVMList() {
	// The list is built once. Later calls return the cached list together with anything addJVM has
	// added since.
	if (jvmList == null) {
	    jvmList = new Vector();
	    // jvm exists at where we are running
	    String path = System.getProperty("java.home");
	    String osname =
		System.getProperty("os.name").toLowerCase();
	    Vector env = null;
	    if (osname.indexOf("windows") >= 0) {
		env = new Vector();
                SystemUtilService utilService = null;
                try {
                    utilService =
                        (SystemUtilService) getServices().getService(
                          "systemUtilService");
		    String value = null;
		    // Get path from env
		    if((value = utilService.getEnvironmentVariable("PATH")) != null) {
		        path += File.pathSeparator + value;
		    }

		    // jvm exists where JAVA_HOME points to
		    if ((value = utilService.getEnvironmentVariable("JAVA_HOME"))
			!= null) {
                        path += File.pathSeparator + value;
                    }

                    // get jvm path from registry

                    String baseRegKey = "SOFTWARE"+File.separator+"JavaSoft"+
                      File.separator+"Java Development Kit"+File.separator;

                    String installPath;
                    String regKey=baseRegKey+"1.5";
                    installPath= getWinRegistryJava(regKey);
                    if (installPath != null && installPath !="") {
                        path += File.pathSeparator + installPath;
                    }
                    regKey=baseRegKey+"1.6";
                    installPath= getWinRegistryJava(regKey);
                    if (installPath != null && installPath !="") {
                        path += File.pathSeparator + installPath;
                    }
                }
		catch (ServiceException se) {
		    logEvent(this,"err",se);
		}
            }
	    else {
                // Elsewhere the process environment is read through the executor as NAME=value
                // strings. No process is run for this.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayOutputStream err = new ByteArrayOutputStream();
                PumpStreamHandler handler = new PumpStreamHandler(out, err); 
                NoScriptExecute exe =
	            new NoScriptExecute(handler, new ExecuteWatchdog(5000));
		env = exe.getProcEnvironment();
		// scan env to determine where jvm located, may be multiple
		Enumeration iter = env.elements();
		while (iter.hasMoreElements()) {
		    String entry = (String) iter.nextElement();
		    int delimiter = entry.indexOf('=');
		    if (delimiter > 0 && 
		      entry.substring(0,delimiter).equals("PATH")) {
			path += File.pathSeparator + 
			  entry.substring(delimiter + 1);
		    }
		    if (delimiter > 0 && 
		      entry.substring(0,delimiter).equals("JAVA_HOME")) {
			path += File.pathSeparator + 
			  entry.substring(delimiter + 1);
		    }
                }
	    }

	    // the jvm exists where java.class.path and java.library.path 
	    // point to
	    path += File.pathSeparator +
	      System.getProperty("java.class.path");
            path += File.pathSeparator +
	      System.getProperty("java.library.path");

            StringTokenizer tokenizer =
	      new StringTokenizer(path, File.pathSeparator);

	    // collect each path entry and its parent directory

	    Vector tokens = new Vector();
	    while (tokenizer.hasMoreTokens()) {
	        String token = tokenizer.nextToken();
		if (token.length() == 0) {
		    continue;
                }

                tokens.addElement(token);
		// The parent is checked too because PATH names bin directories. For example, /usr/java/bin
		// also yields /usr/java, whose bin/java is then found.
		String tokenParent = 
		  new File(token).getParent();
		if (tokenParent != null) {
		    tokens.addElement(tokenParent);
		}
	    }

	    Enumeration iter = tokens.elements();
	    while (iter.hasMoreElements()) {
	        final String command = (String) iter.nextElement();
	        try {
	            // Locations that fail the check are skipped. A JVM reached through several entries
	            // is stored once, because addJVM drops duplicates.
	            addJVM(command);
		}
	        catch (IOException e) {
		    // The command is invalid
		}
            }
        }

	String [] jvmArray = new String[jvmList.size()];
	Enumeration elements = jvmList.elements();
	for (int i = 0; i < jvmArray.length; i++) {
	    if (elements.hasMoreElements()) {
		jvmArray[i] = (String) elements.nextElement();
            }
        }
	return jvmArray;
    }  
 
    /**
     * Add a potential JVM location to the list of JVM locations
     * and check that it is a valid JVM.
     *
     * <p>If the given JVM location is found to be valid, return
     * the location. 
     *
     * <p>If the given JVM location is invalid, throw an IOException that
     * explains the problem.
     *
     */
    public synchronized String addJVM(String javaHome) throws IOException {
	// An addJVM call made before the list was first requested runs the scan first, so the
	// detected JVMs are offered too.
	if (jvmList == null) {
	    getJVMList();
        }

	String retJavaHome = checkJVM(javaHome);
        Enumeration iter = jvmList.elements();
        while (iter.hasMoreElements()) {
            String existingJavaHome = (String) iter.nextElement();
            if (retJavaHome.equals(existingJavaHome)) {
                return existingJavaHome;
            }
        }
        jvmList.addElement(retJavaHome);
        return retJavaHome;
    }

    /**
     * Check whether the given location is a valid JVM. If so, return
     * the path of the JDK or JRE corresponding to the JVM.  If
     * not, throw an IOException.
     *
     * <p>
     *
     * The JVM is run on CheckJVM; an unofficially supported JVM is only
     * accepted, with a warning, when the user chose it.
     */
    public String checkJVM(String javaHome) throws IOException {
	ByteArrayOutputStream stdoutStream = new ByteArrayOutputStream();
	ByteArrayOutputStream stderrStream = new ByteArrayOutputStream();
	PumpStreamHandler pump =
	   new PumpStreamHandler(stdoutStream, stderrStream);
	NoScriptExecute exe =
	   new NoScriptExecute(pump, new ExecuteWatchdog(10000));
	String osname =
	    System.getProperty("os.name").toLowerCase();
	// For example, /usr/java becomes /usr/java/bin/java, or bin\javaw.exe on Windows.
	String checkString = javaHome + File.separator + "bin" + File.separator;
	if (osname.indexOf("windows") >= 0) {
	    checkString += "javaw.exe";
	}
	else {
	    checkString += "java";
	}
	File commandFile = new File(checkString);
	if (commandFile.isFile() && commandFile.canRead()) {

	    int retVal = -1;
            // CheckJVM is run with the installer's own classpath so that the candidate JVM can
            // load it.
            String commandLine[] = {
                commandFile.getAbsolutePath(),
                "-Djava.class.path="+System.getProperty("java.class.path"),
                "com.sun.jwsdp.installer.CheckJVM",
            };
	    exe.setCommandline(commandLine);

	    try {
	        retVal = exe.execute();
	    }
	    catch(IOException e) {
	        throw new IOException(javaHome + " " + 
		  resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.exec.jvm.in.dir)"));
	    }

	    // Exit code 0 accepts the JVM. Code 4 accepts it only for a user-chosen location, after a
	    // warning. Code 2 is reported as a beta JVM. Anything else is reported as the wrong JVM.
	    if (retVal == 0 || (retVal == 4 && getUserInitiated())) {
		final String jreText = File.separator + "jre";
	        // CheckJVM's output is taken as the home path. A trailing separator plus "jre" is cut
	        // off: /opt/jdk/jre becomes /opt/jdk. This applies only when the output ends exactly
	        // there, so a trailing newline prevents the cut.
	        String jdk = stdoutStream.toString();
		if (jdk.endsWith(jreText)) {
		    int jreIndex = jdk.lastIndexOf(jreText);
		    jdk = jdk.substring(0, jreIndex);
		}
		if (retVal == 0) {
		    return jdk;
                } else { //thru user initiated
		    String title = 
		      resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, unsupported.jvm.title)");
		    String warning = 
		      resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, unofficially.supported.jvm)");
		    try {
                        getWizard().getServices().
                        displayUserMessage (title, warning, 3);
                    }
                    catch (Exception e) {
                        throw new Error();
                    }
		    return jdk;
		}
	    }
	    else if (retVal == 2) {
		throw new IOException(javaHome + " " + 
		  resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, beta.jvm.in.dir)"));
	    }
	    else {
		throw new IOException(javaHome + " " + 
		  resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, wrong.jvm.in.dir)"));

	    }
	}
        // Reached when the java binary is missing or not a readable file.
        throw new IOException(javaHome + " " + 
	  resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvm.in.dir)"));
    }

    public boolean getUserInitiated() {
	return userInitiated;
    }

    public void setUserInitiated(boolean userSpecified) {
	userInitiated = userSpecified;
    }
}
