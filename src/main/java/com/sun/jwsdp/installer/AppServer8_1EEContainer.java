/*
 * Detects installations of the 8.1 Standard/Enterprise Edition application server and checks them
 * for the installer wizard. findInstallations collects candidate directories and hands each one to
 * validate. The candidates come from the wizard's working directory, the install location and its
 * parent, the user's home, and platform defaults, plus the Windows registry or Solaris package
 * data. validate accepts a home only if its bin/asadmin script points at a readable environment
 * file that names a domains directory, and domain1/config/domain.xml under it must be writable.
 * Package-based homes get extra package and admin-user checks. Accepted homes are recorded in
 * containerProps, which getProperties and isFileBasedInstall read later, while userInitiated
 * decides whether a rejection throws a localized IOException or quietly yields null.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AppServer8_1EEContainer extends AppServerContainer {
    String title = "Sun Java System Application Server Standard/Enterprise Edition";
    String version = "8.1";
    String beanId = "AppServerbean";
    String type = "AppServer";
    String integrationFile = "jwsdp-pluginonsjsas8.1.xml";
    String[] technologiesOmitted = { "jsf", "jstl" };
    String homeProperty = "SJSAS_HOME";
    /**
     * Registry key under which the Windows search looks up the InstallPath value; it is built with
     * File.separator and ends in the version followed by PE.
     */
    String winRegKey = "SOFTWARE" +
	File.separator + "Sun Microsystems" + File.separator +
	"Application Server" + File.separator + version + "PE";

    // store the container specific properties
    private Hashtable containerProps = null;

    /**
     * The map must exist before validate or getProperties run, since both use it without a null
     * check.
     */
    public AppServer8_1EEContainer() {
	containerProps = new Hashtable();
    }

    public String getTitle() {
	return title;
    }

    public String getVersion() {
	return version;
    }

    public String getBeanID() {
	return beanId;
    }

    public String getType() {
	return type;
    }
    
    // the name of the integration file
    public String getIntegrationFile() {
	return integrationFile;
    }

    // the list of technologies that needs to be omitted for this 
    // container
    public String[] getOmittedTechnologies() {
	return technologiesOmitted;
    }

    public String getHomePropertyName() {
	return homeProperty;
    }

    /**
     * Returns null for any home validate has not accepted, because entries are only added there.
     */
    public Properties getProperties(String container) {
	return (Properties)containerProps.get(container);
    }

    /**
     * Requires a container that validate has accepted. Package-based homes answer false.
     */
    public boolean isFileBasedInstall(String container) {
	Properties props = (Properties)containerProps.get(container);
	// validate sets filebased only for homes it did not classify as package-based, so this answers
	// true exactly for those.
	String fileInstall = props.getProperty("filebased");
	if (fileInstall != null && fileInstall.equals("true")) {
	    return true;
	}
	return false;
    }

    /**
     * provide an open ended mechanism for searching 
     * this will search for the appserver installation on all local 
     * drives
     */
    public Vector findInstallations(WizardPanel wizard) {
	
	// The shared installations list is replaced on each call, so results of an earlier search are
	// dropped; a home can appear more than once because every accepted candidate is appended
	// without a duplicate check.
	installations = new Vector();
	FileService fileService = null;
	try {
	    fileService = (FileService)
		wizard.getServices().getService("fileService");
	    // find out where the installer reside
	    String currPath = wizard.getServices().resolveString("$J(user.dir)");
	    searchPossibleContainers(currPath, wizard);
	    
	    // find out where the tool destination dir is to be installed
	    String destPath = wizard.getServices().resolveString("$P(absoluteInstallLocation)");
	    searchPossibleContainers(destPath, wizard);

	    // find out the parent dir of destPath
	    String destDirPath = fileService.getParent(destPath);
	    searchPossibleContainers(destDirPath, wizard);
	    
	    // find out where the home path is
	    String homePath = wizard.getServices().resolveString("$J(user.home)");
	    // The home directory is skipped when it equals the destination's parent, which was already
	    // searched just above.
	    if (homePath != null && !homePath.equals(destDirPath)) {
		searchPossibleContainers(homePath, wizard);
	    }
	    String container = null;
	
	    // test to see if we are on windows
	    String osname = (System.getProperty("os.name")).toLowerCase();
	    // On Windows the registry value and a Sun/AppServer folder on each local partition are
	    // validated; Solaris and other Unix systems check fixed default paths instead.
	    if (osname.indexOf("windows") >= 0) {
		// first check the registry
		Win32RegistryService winRegistryService = null;
		winRegistryService = 
		    (Win32RegistryService) wizard.
		    getServices().getService("win32RegistryService");
		if (winRegistryService.keyExists(
	            4, 
		    winRegKey)) {
		    String regName = "InstallPath";
		    String installPath = winRegistryService.
			getStringValue(4, 
				       winRegKey, 
				       regName,
				       true);
		    // validate may throw IOException when userInitiated is set; that leaves the whole
		    // search through the catch below, keeping whatever was already found.
		    container = validate(installPath, wizard);
		    if (container != null) {
			installations.add(container);
		    }
		}
		String basename = "AppServer";
		String[] drives = fileService.getPartitionNames();
		String defaultPath = 
		    "Sun" + File.separator + basename;
		for (int i = 0; i < drives.length; i++) {
		    // only check directories on local disk
		    if (fileService.getPartitionType(drives[i]) != 1) {
			continue;
		    }
		    // The partition name is joined to Sun/AppServer with no separator added between them.
		    String drivePath = drives[i] + defaultPath;
		    if (fileService.isDirectory(drivePath)) {
			container = validate(drivePath, wizard);
			if (container != null) {
			    installations.add(container);
			}
		    }
		}
	    }  else if (osname.indexOf("sunos") >= 0) {
		String defaultPath = "/usr/appserver";
		if (fileService.isDirectory(defaultPath)) {
		    container = validate(defaultPath, wizard);
		    if (container != null) {
			installations.add(container);
		    }
		}
		defaultPath = "/opt";
		if (fileService.isDirectory(defaultPath)) {
		    searchPossibleContainers(defaultPath, wizard);
		}
		defaultPath = "/opt/SUNWappserver";
		if (fileService.isDirectory(defaultPath)) {
		    searchPossibleContainers(defaultPath, wizard);
		}
		// Only admin users ask the SUNWasacee package for its install directory, and the answer is
		// used only when the command wrote nothing to stderr; an IOException from running it is
		// not caught here and ends the search through the outer handler.
		if (isAdminUser) {
		    String[] cmd = { "pkgparam", "SUNWasacee", "ASINSTDIR" };
		    try {
			Runtime rt = Runtime.getRuntime();
			Process process = rt.exec(cmd);// Starts the command
			StringBuffer stdOut = new StringBuffer();
			StringBuffer stdErr = new StringBuffer();
			readStdIOFromProcess(process, stdOut, stdErr);// process stops here
		    
			if (stdErr.toString().trim().length() <= 0) {
			    String pkgInstDir = stdOut.toString().trim();
			    container = validate(pkgInstDir, wizard);
			    if (container != null) {
				installations.add(container);
			    }
			} 
		    } catch (InterruptedException e) {
			//We will not complain for pkgparam not existing etc, autodetect only functionality
		    }
		}
	    } else { // unix
		String defaultPath = "/opt/sun/appserver";
		if (fileService.isDirectory(defaultPath)) {
		    container = validate(defaultPath, wizard);
		    if (container != null) {
			installations.add(container);
		    }
		}
		defaultPath = "/opt/SUNWappserver";
		if (fileService.isDirectory(defaultPath)) {
		    container = validate(defaultPath, wizard);
		    if (container != null) {
			installations.add(container);
		    }
		}
		defaultPath = "/usr/appserver";
		if (fileService.isDirectory(defaultPath)) {
		    container = validate(defaultPath, wizard);
		    if (container != null) {
			installations.add(container);
		    }
		}
	    }
	} catch (ServiceException se) {
	    // Any service or I/O failure stops the remaining searches, but the partly filled list is
	    // still returned below.
	    wizard.logEvent(this, "err", se);
	} catch(IOException ioe) {
	    wizard.logEvent(this, "err", getClass().getName() +
			    ".findInstallations() method failed");
	}
	return installations;
    }

    /**
     * Parses pkgparam output: the first line is the package install directory and each later line
     * overwrites the version, so the last line wins. The home passes when it equals that directory
     * or that directory plus /appserver; for example, output starting /opt/SUNWappserver accepts
     * /opt/SUNWappserver/appserver. A failed check throws IOException with a localized message
     * when userInitiated is set, otherwise it returns false.
     */
    public boolean checkPkginfo(StringBuffer pkginfo, 
			       String containerHome,
			       String confDir,
				   WizardPanel wizard) throws IOException {
	String pkginfoStr = pkginfo.toString();
	StringTokenizer st = new StringTokenizer(pkginfoStr, "\n");
	String pkgASHomeOrig = null;
	String pkgASHome = null;
	String pkgversion = null;
	int ct = 0;
	while (st.hasMoreTokens()) {
	    String token = st.nextToken().trim();
	    if (ct == 0) { // grab the installation parent dir
		pkgASHomeOrig = token;		
		pkgASHome = pkgASHomeOrig + "/appserver";
	    } else { // grab the installation version
		pkgversion = token;
	    }
	    ct++;
	}
	if (pkgASHomeOrig.equals(containerHome)==false &&
	    pkgASHome.equals(containerHome)==false) {
           if (userInitiated){
	        String msg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, mismatch.pkg.install.dir)");
	        throw new IOException(containerHome + " " + msg);
	    }else{
	        return(false);
	    }
	}
	// A prefix match, so any version string beginning 8.1, such as 8.1.2, passes while 8.2 or 9.0
	// do not.
	if (pkgversion.startsWith(version) == false) {
           if (userInitiated){
	        String preMsg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, wrong.appserver.version)");
	        String convertedMsg = convertContainerMsg(preMsg);
		throw new IOException(containerHome + " " + convertedMsg);
	    }
	    else{
	        return(false);
	    }
	}
	return true;
    }

    /**
     * Treats the home as RPM-owned only when rpm's answer begins with the package name prefix
     * sun-asu.
     */
    public boolean checkRPMinfo(StringBuffer rpminfo, 
				   String containerHome,
				   WizardPanel wizard) throws IOException {
	String rpminfoStr = rpminfo.toString();
	if (rpminfoStr.startsWith("sun-asu")) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Validates the locations of directories.
     */
    public String validate(String containerHome, WizardPanel wizard) 
	throws IOException {
	String osname = (System.getProperty("os.name")).toLowerCase();
	boolean isWindows = false;

	// Windows homes reference asenv.bat from asadmin.bat; other systems reference asenv.conf from
	// asadmin.
	String confFilename = "asenv.conf";
	if (osname.indexOf("windows") >= 0) {
	    isWindows = true;
	    confFilename = "asenv.bat";
	}
	boolean pkgInstallType = true;// default to a pkg based install
	String configDir = null;
	String adminExecutable = containerHome + File.separator + 
	    "bin" + File.separator;

	if (isWindows) {
	    adminExecutable = adminExecutable + "asadmin.bat";
	} else {
	    adminExecutable = adminExecutable + "asadmin";
	}
	File commandFile = new File(adminExecutable);
	// if admin executable is not a file then return null
	if (!commandFile.isFile() || !commandFile.canRead()) {
	    // This rejection returns null even when userInitiated is set, so a typed path without a
	    // readable bin/asadmin gets no message.
	    return null;
	}
	// if admin executable test to see if its a pkg installation
	// make additional checks to see that it is also owned by pkg in solaris and rpm 
	// in Linux
	if (osname.indexOf("linux") < 0) {
	    // Outside Linux the home counts as package-based when sbin/asadmin exists one level up;
	    // for example, home /opt/SUNWappserver/appserver checks
	    // /opt/SUNWappserver/appserver/../sbin/asadmin.
	    String pkgExecutableDir = 
		containerHome + File.separator + ".." + 
		File.separator + "sbin" + File.separator;
	    String pkgAdminExec = pkgExecutableDir;
	    if (isWindows) {
		pkgAdminExec = pkgAdminExec + "asadmin.bat";
	    } else {
		pkgAdminExec = pkgAdminExec + "asadmin";
	    }
	    commandFile = new File(pkgAdminExec);
	    if (!commandFile.isFile() || !commandFile.canRead()) {
		pkgInstallType = false;
	    }
	} else if (osname.indexOf("linux") >= 0) {
	    String ASFile = containerHome + File.separator + "COPYRIGHT";

	    String[] cmd = {"rpm", "-qf", ASFile};
	    try {
		Runtime rt = Runtime.getRuntime(); 
		Process process = rt.exec(cmd);// Starts the command
		StringBuffer stdOut = new StringBuffer();
		StringBuffer stdErr = new StringBuffer();
		readStdIOFromProcess(process, stdOut, stdErr);// process stops here
		    
		if (stdErr.toString().trim().length() <= 0) {
		    if (checkRPMinfo(stdOut, 
				     containerHome,
				     wizard) == false) {
			pkgInstallType = false;
		    }
		} else {
		    pkgInstallType = false;
		}
	    } catch (InterruptedException e) {
		pkgInstallType = false;
	    } 
	 }
		    
	
	FileService fileService = null;
	String configPath = null;
	try {
	    fileService = (FileService)
		wizard.getServices().getService("fileService");
	    // if admin executable is a file then read it, make sure it has
	    // a reference to asenv.conf in it
	    String [] fileContents = 
		fileService.readAsciiFile(adminExecutable);
	    // Scans the admin script for the first line that mentions the config file and yields a
	    // path; a matching line that yields none does not stop the scan.
	    for (int ct = 0; ct < fileContents.length && configPath == null; ct++) {
		String line = fileContents[ct];
		if (line.indexOf(confFilename) != -1) {
		    if (isWindows) {
			// extract the config file reference out
			int callIndex = line.indexOf("call ");
			if (callIndex >= 0) {
			    // Windows lines are expected as call <path>: the five characters of "call " are
			    // skipped and surrounding double quotes are dropped.
			    configPath = line.substring(callIndex + 5);
			    configPath = configPath.trim();
			}
		        if (configPath != null && configPath.startsWith("\"") &&
			    configPath.endsWith("\"")) {
			    // take out the double quotes
			    configPath = configPath.substring(1, configPath.length() - 1);
		        }
		    } else {
			// extract the config file reference out
			int sepIndex = line.indexOf(File.separator);
			if (sepIndex >= 0) {
			    // Unix lines keep everything from the first separator on; for example, .
			    // "/opt/as/config/asenv.conf" gives /opt/as/config/asenv.conf" before the trailing
			    // quote is cut.
			    configPath = line.substring(sepIndex);
			    configPath = configPath.trim();
			    if (configPath.endsWith("\"")) {
				 // take out the double quotes
				 configPath = configPath.substring(0, configPath.length() - 1);
			    }
			}
		    }
		}
	    }
	    // make sure the config path file is a valid file
	    if (configPath == null) {
	        // When no reference is found, or below when it is not a file, userInitiated chooses
	        // between an IOException naming the home and a quiet null.
	        if (userInitiated){

		    String preMsg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, no.appserver.dir)");
		    String convertedMsg = convertContainerMsg(preMsg);
		    throw new IOException(containerHome + " " + convertedMsg);
		}else{
		    return(null);
		}
	    }
	    if (fileService.isFile(configPath) == false) {
		if (userInitiated){

		    String preMsg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, no.appserver.dir)");
		    String convertedMsg = convertContainerMsg(preMsg);
		    throw new IOException(containerHome + " " + convertedMsg);
		}else{
		    return(null);
		}

	    }
	
	    String serverConfHome = null;
	    if (isWindows) {
		// extract the config file reference out
		String [] confFileContents = 
		    fileService.readAsciiFile(configPath);
		// Takes the text after the first = on the first line that sets AS_DEF_DOMAINS_PATH; for
		// example, set AS_DEF_DOMAINS_PATH=C:\Sun\AppServer\domains gives
		// C:\Sun\AppServer\domains.
		for (int confIndex = 0; confIndex < confFileContents.length && serverConfHome == null; confIndex++) {
		    String confLine = confFileContents[confIndex];
		    if (confLine.indexOf("AS_DEF_DOMAINS_PATH=") != -1) {
			int confSepIndex = confLine.indexOf("=");
			if (confSepIndex >= 0) {
			    serverConfHome = confLine.substring(confSepIndex + 1);
			    serverConfHome = serverConfHome.trim();
			}
		    }		
		}
	    } else {
		// load the config file as a property file and grab 
		// the server conf home property
		Properties fileProps = new Properties();
                FileInputStream is = null;
		try {
                    is = new FileInputStream(configPath);
		    // Read or parse failures are ignored so that a missing value falls through to the null
		    // check below; the stream is closed in finally either way.
		    fileProps.load(is);
		} catch (Exception e) {
		} finally {
                    if (is != null) {
                        try {
                            is.close();
		} catch (IOException ioe) { }
                    }
                }
		serverConfHome = fileProps.getProperty("AS_DEF_DOMAINS_PATH");
	    }
	    // a config file that could not be read or names no domains path rejects the home
	    if (serverConfHome == null) {
	        if (userInitiated){
		    String preMsg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, no.appserver.dir)");
		    throw new IOException(containerHome + " " + convertContainerMsg(preMsg));
		}
		return(null);
	    }
	    // check the server conf home dir for the server.xml file and make
	    // sure it is writable
	    if (serverConfHome.startsWith("\"") &&
		serverConfHome.endsWith("\"")) {
		// take out the double quotes
		serverConfHome = serverConfHome.substring(1,
							  serverConfHome.length() - 1);
	    }
	    // Only domain1 is checked, and canWrite is false both for a read-only file and for a
	    // missing one, so either case rejects the home.
	    String serverFileStr = serverConfHome + File.separator + 
		"domain1" + File.separator + "config" + File.separator +
		"domain.xml";
	    File serverFile = new File(serverFileStr);
	    if (serverFile.canWrite() == false) {
	        if (userInitiated){
		    String msg = wizard.getServices().
			resolveString("$L(com.sun.jwsdp.installer." +
				      "SelectContainerPanel, invalid.server.file.permissions)");
		    throw new IOException(msg + " " + serverFileStr);
		}
		else{
	            return(null);
		}
	    }
			
	    // The conf directory is the config path up to the first separator that precedes the conf
	    // filename, so /opt/as/config/asenv.conf gives /opt/as/config. A file directly under the
	    // root gives index 0, which is bumped to 1 so the result is / rather than empty.
	    int lastSep = configPath.indexOf(File.separator + confFilename);
	    if (lastSep == 0) {
		lastSep++;
	    }
	    configDir = configPath.substring(0,lastSep);
	} catch (ServiceException se) {
	    // A failed service lookup is logged and rejects the home without throwing, whatever
	    // userInitiated is.
	    wizard.logEvent(this, "err", se);
	    return null;
	}
	// Package-based homes get extra checks. On Solaris, pkgparam must answer without stderr output
	// and checkPkginfo must accept its directory and version. On every platform a non-admin user
	// is rejected.
	if (pkgInstallType) {
	    try {
		// make sure the jwsdp installed packages are the same version as the appserver and that their install dirs match
		if (osname.indexOf("sunos") >= 0) { // im solaris world
		    String[] cmd = { "pkgparam", "SUNWasacee", "ASINSTDIR", "VERSION"};
		
		    Runtime rt = Runtime.getRuntime();
		    Process process = rt.exec(cmd);// Starts the command
		    StringBuffer stdOut = new StringBuffer();
		    StringBuffer stdErr = new StringBuffer();
		    readStdIOFromProcess(process, stdOut, stdErr);// process stops here
		
		    if (stdErr.toString().trim().length() > 0) {
                        if (userInitiated){
			    String msg = wizard.getServices().
				resolveString("$L(com.sun.jwsdp.installer." +
					      "SelectContainerPanel, pkgs.not.installed.as81EE)");
			
			    throw new IOException(containerHome + " "+ msg);
			}else{
			    return(null);
			}
		    }
		    // checkPkginfo throws itself when userInitiated is set, so a false here only happens
		    // during automatic detection.
		    if (checkPkginfo(stdOut, containerHome, configDir, wizard) == false) {
			return null;
		    }
		}
		if (isAdminUser == false) {
                    if (userInitiated){
			String msg = wizard.getServices().
			    resolveString("$L(com.sun.jwsdp.installer." +
					  "SelectContainerPanel, non.root.user)");
		    
			throw new IOException(msg);
                    }else{
			return(null);
                    }
	        }
            } catch (InterruptedException e) {
                if (userInitiated){
		    throw new IOException(e.getMessage());
                }else{
		    return(null);
                }
	    } 
	    
	}
	// Only the first successful validation of a home records properties; later ones leave the
	// stored entry unchanged even if the package type would now differ.
	if (containerProps.containsKey(containerHome) == false) {
	    Properties props = new Properties();
	    props.setProperty("sjsas.conf.home", configDir);
	    if (pkgInstallType) {
		props.setProperty("pkgbased", "true");
	    } else {
		props.setProperty("filebased", "true");
	    }
	    containerProps.put(containerHome, props);
	}
	return containerHome;
    }

    /**
     * Waits for the process to exit, then drains standard output and then standard error into the
     * buffers, casting each byte to a char. It closes the output, error and input streams
     * afterwards. Callers judge success by whether stderr stayed empty.
     */
    private static void readStdIOFromProcess(Process process, StringBuffer stdOut, 
				      StringBuffer stdErr) throws IOException, InterruptedException {
	InputStream inStdOut = process.getInputStream();
        InputStream inStdErr = process.getErrorStream();
        process.waitFor();
        int ch;
        while ((ch = inStdOut.read()) != -1)
            stdOut.append((char) ch);
        while ((ch = inStdErr.read()) != -1)
            stdErr.append((char) ch);
        inStdOut.close();
        inStdErr.close();
        process.getOutputStream().close();
	
    }
}
