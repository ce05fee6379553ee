/*
 * Finds and checks installs of one application server release, version 7.1. findInstallations
 * builds a list of candidate directories and passes each one to validate, adding every home that
 * validate returns. The candidates are the working directory, the install location, its parent,
 * the user home, and places that depend on the OS. validate follows the asadmin script to the
 * environment file, then to the domains path, and requires server.xml there to be writable. It
 * then marks the home as file-based or package-based, checking package data and root rights on
 * sunos. The result is cached in containerProps, which getProperties and isFileBasedInstall read.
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

public class AppServer7_1Container extends AppServerContainer {

    String title = "Sun Java System Application Server " +
        "Standard/Enterprise Edition";
    String version = "7.1";
    String beanId = "AppServerbean";
    String type = "AppServer";
    /**
     * Field initializers run in declaration order, so version is already set here and this gives
     * "jwsdp-pluginonsjsas7.1.xml".
     */
    String integrationFile = "jwsdp-pluginonsjsas" + version + ".xml";
    String[] technologiesOmitted = {"jsf", "jstl"};
    String homeProperty = "SJSAS_HOME";
    /**
     * Built with File.separator and ending in version plus "PE", that is "...7.1PE". It is only
     * read on the Windows branch of findInstallations.
     */
    String winRegKey = "SOFTWARE" + File.separator +
                       "Sun Microsystems" + File.separator +
                       "Application Server" + File.separator + version + "PE";
    /**
     * Maps each home string accepted by validate to a Properties object holding sjsas.conf.home
     * and either filebased or pkgbased set to "true".
     */
    private Hashtable containerProps = null;

    
    public AppServer7_1Container() {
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

    public String getIntegrationFile() {
        return integrationFile;
    }

    public String[] getOmittedTechnologies() {
        return technologiesOmitted;
    }

    public String getHomePropertyName() {
        return homeProperty;
    }

    /**
     * Hashtable.get returns null for a home that validate never accepted.
     */
    public Properties getProperties(String homedir) {
        return (Properties) containerProps.get(homedir);
    }

    /**
     * Requires a home that validate has accepted. Package-based homes answer false.
     */
    public boolean isFileBasedInstall(String homedir) {
        // filebased is stored only when validate found both wscompile and wsdeploy readable under
        // share/bin.
        Properties props =
            (Properties) containerProps.get(homedir);
        String fileInstall = props.getProperty("filebased");
        if (fileInstall != null && fileInstall.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Finds all possible AppServer installations. A scan normally runs with
     * throwExceptions(false).
     */
    public Vector findInstallations(WizardPanel panel) {

        // Starts a fresh Vector on each call, so repeated scans do not add to an earlier result.
        installations = new Vector();

        FileService fileService = null;
        try {
            // If this or any later service lookup throws ServiceException, the scan stops, the
            // error is logged, and the homes found so far are returned.
            fileService = (FileService) panel.getServices().getService(
                "fileService");

            String currPath =
                panel.getServices().resolveString("$J(user.dir)");
            searchPossibleContainers(currPath, panel);

            String destPath =
                panel.getServices().resolveString("$P(absoluteInstallLocation)");
            searchPossibleContainers(destPath, panel);

            String destDirPath = fileService.getParent(destPath);
            searchPossibleContainers(destDirPath, panel);

            String homePath =
                panel.getServices().resolveString("$J(user.home)");
            // Skips the user home when it equals the parent of the install location, which was
            // already searched just above.
            if (homePath != null && !homePath.equals(destDirPath)) {
                searchPossibleContainers(homePath, panel);
            }

            String container = null;
            // The OS name is lowercased so that contains-checks such as "windows" and "sunos"
            // match regardless of case.
            String osname = (System.getProperty("os.name")).toLowerCase();
            if (osname.indexOf("windows") >= 0) {
                Win32RegistryService winRegistryService = null;

                winRegistryService =
                    (Win32RegistryService) panel.getServices().getService(
                    "win32RegistryService");

                // The registry key is read only after its existence is confirmed. The stored
                // InstallPath then goes through validate like any other candidate.
                if (winRegistryService.keyExists(4, winRegKey) ) {
                    String regName = "InstallPath";
                    String installPath = winRegistryService.getStringValue(
                        4, winRegKey, regName, true);
                    // With throwExceptions(true), a failed validate throws IOException. That ends
                    // the whole scan at the catch below, which logs it.
                    container = validate(installPath, panel);
                    if (container != null) {
                        // Vector.add does not check for duplicates, so a home reached by more than
                        // one probe appears more than once.
                        installations.add(container);
                    }
                } 
        
                String basename = "AppServer";
                String drives[] = fileService.getPartitionNames();
                String defaultPath = "Sun" + File.separator + basename;
                // Tries Sun plus separator plus AppServer on each partition of type 1. The
                // partition name is concatenated directly, so a partition named "D:\" yields
                // "D:\Sun\AppServer".
                for (int i = 0; i < drives.length; i++) {
                    int partitionType = fileService.getPartitionType(
                        drives[i]);
                    if (partitionType == 1) {
                        String drivePath = drives[i] + defaultPath;
                        if (fileService.isDirectory(drivePath)) {
                            container = validate(drivePath, panel);
                            if (container != null) {
                                installations.add(container);
                            }
                        }
                    }
                }
            } else if (osname.indexOf("sunos") >= 0) {
                // /usr/appserver is validated directly as a home, while /opt is handed to
                // searchPossibleContainers as a directory to search.
                String defaultPath = "/usr/appserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath, panel);
                    if (container != null) {
                        installations.add(container);
                    }
                }
               
                defaultPath = "/opt";
                if (fileService.isDirectory(defaultPath)) {
                    searchPossibleContainers(defaultPath, panel);
                }
                
                // Package queries run only for admin users. Each pkgparam call counts as a hit
                // only when it writes nothing to stderr, and its trimmed stdout is taken as the
                // install directory.
                if (isAdminUser) {
                    String[] cmd= {"pkgparam", "SUNWasro", "ASINSTDIR"};
                    try {
                        Runtime rt = Runtime.getRuntime();
                        Process process = rt.exec(cmd);
                        StringBuffer  stdOut = new StringBuffer();
                        StringBuffer  stdErr = new StringBuffer();
                        readStdIOFromProcess(process, stdOut, stdErr);
                        if (stdErr.toString().trim().length() <= 0) {
                            String pkgInstDir = (stdOut.toString()).trim();
                            container = validate(pkgInstDir, panel);
                            if (container != null) {
                                installations.add(container);
                            }
                        }

                        // The second package is queried whatever the first query returned, so both
                        // can add a home.
                        String[] cmdBundled= {"pkgparam", "SUNWasrn",
                            "ASINSTDIR"};
                        process = rt.exec(cmdBundled);
                        StringBuffer  stdOutBundled = new StringBuffer();
                        StringBuffer  stdErrBundled = new StringBuffer();
                        readStdIOFromProcess(process, stdOutBundled,
                            stdErrBundled);
                        if (stdErrBundled.toString().trim().length() <= 0) {
                            String pkgInstDir = (stdOutBundled.toString()).trim();
                            container = validate(pkgInstDir, panel);
                            if (container != null) {
                                installations.add(container);
                            }
                        }
                    } catch (InterruptedException ie) {
                    }
                }        
            } else {
                // unix
                String defaultPath = "/usr/appserver";
                // On other Unix systems only two fixed homes are checked, with no package lookup.
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath, panel);
                    if (container != null) {
                        installations.add(container);
                    }
                }
                
                defaultPath = "/opt/SUNWappserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath, panel);
                    if (container != null) {
                        installations.add(container);
                    }
                }

            }
        } catch (ServiceException se) {
            panel.logEvent(this, "err", se);
        } catch (IOException ioe) {
            // The exception itself is not logged, only the class and method name.
            panel.logEvent(this, "err", getClass().getName() +
                ".findInstallations()" + " method failed");
        }
        return installations;
        
    }

    public boolean checkPkginfo(StringBuffer pkginfo, String containerHome,
        String confDir, WizardPanel panel) throws IOException {
        // Expects pkgparam output with one value per line in the order it was requested: install
        // dir, config dir, version. Tokens after the third overwrite pkgversion, so the last line
        // wins. For example, "/opt/as\n/etc/as\n7.1.0" gives home /opt/as, config /etc/as and
        // version 7.1.0.
        String pkginfoStr = pkginfo.toString();
        StringTokenizer st = new StringTokenizer(pkginfoStr, "\n");
        String pkgASHome = null;
        String pkgconfDir = null;
        String pkgversion = null;
        int ct = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if ( ct == 0) {
                pkgASHome = token;
            } else if ( ct == 1) {
                pkgconfDir = token;
            } else {
                pkgversion = token;
            }
            ct++;
        }
        // Each of the three checks either throws an IOException prefixed with the offending path
        // or returns false, depending on userInitiated.
        if (!pkgASHome.equals(containerHome)) {
            if (userInitiated) {
                String msg = panel.getServices().resolveString(
                    "$L(com.sun.jwsdp.installer." +
                    "SelectContainerPanel, mismatch.pkg.config.dir)");
                throw new IOException(containerHome + " " + msg);
            } else {
                return false;
            }
        }
        if (!pkgconfDir.equals(confDir)) {
            if (userInitiated) {
                String msg = panel.getServices().resolveString(
                    "$L(com.sun.jwsdp.installer." +
                    "SelectContainerPanel, mismatch.pkg.config.dir)");
                throw new IOException(confDir + " " + msg);
            } else {
                return false;
            }
        }
        // A prefix match on version, so "7.1.0" and "7.1_01" pass while "8.0" fails. The message
        // goes through convertContainerMsg to fill in title and version.
        if (!pkgversion.startsWith(version)) {
            if (userInitiated) {
                String preMsg = panel.getServices().resolveString(
                    "$L(com.sun.jwsdp.installer." +
                    "SelectContainerPanel, wrong.appserver.version)");
                String convertedMsg = convertContainerMsg(preMsg);
                throw new IOException(containerHome + " " + convertedMsg);
            } else {
                return false;
            }
        }
        return true;
    }

    public String validate(String containerHome, WizardPanel panel)
        throws IOException {
        // Windows homes are checked through asadmin.bat and asenv.bat. All others use asadmin and
        // asenv.conf.
        String osname = (System.getProperty("os.name")).toLowerCase();
        boolean isWindows = false;
        String confFilename = "asenv.conf";
        if (osname.indexOf("windows") >= 0) {
            isWindows = true;
            confFilename = "asenv.bat";
        }

        // Starts as file-based and is cleared below when either wscompile or wsdeploy is missing
        // or unreadable.
        boolean fileInstallType = true;
        String configDir = null;

        // search for asadmin
        String adminExecutable = containerHome + File.separator + "bin" +
            File.separator;
        if (isWindows) {
            adminExecutable += "asadmin.bat";
        } else {
            adminExecutable += "asadmin";
        }
        File commandFile = new File(adminExecutable);
        // A missing or unreadable asadmin returns null even when userInitiated is true. No
        // exception is thrown for this case.
        if (commandFile.isFile() && commandFile.canRead()) {
            // See if wscompile and wsdeploy exist
            // (bundled jaxrpc/jaxr install not file-based)
            String wsExecutableDir = containerHome + File.separator +
                "share" + File.separator + "bin" + File.separator;
            String wsExec = wsExecutableDir;
            if (isWindows) {
                wsExec += "wscompile.bat";
            } else {
                wsExec += "wscompile";
            }
            commandFile = new File(wsExec);
            if (!(commandFile.isFile() && commandFile.canRead())) {
                fileInstallType = false;
            }
            wsExec = wsExecutableDir;
            if (isWindows) {
                wsExec += "wsdeploy.bat";
            } else {
                wsExec += "wsdeploy";
            }
            commandFile = new File(wsExec);
            if (!(commandFile.isFile() && commandFile.canRead())) {
                fileInstallType = false;
            }

            FileService fileService = null;
            String configPath = null;

            try {
                fileService = (FileService) panel.getServices().getService(
                    "fileService");
                // Looks for the environment file's path inside the asadmin script. The loop
                // condition stops at the first line naming confFilename that also yields a path.
                String[] fileContents = fileService.readAsciiFile(
                    adminExecutable);
                for (int ct = 0; ct < fileContents.length &&
                    configPath == null; ct++) {
                    String line = fileContents[ct];
                    if (line.indexOf(confFilename) != -1) {
                        if (isWindows) {
                            // On Windows the path is the text after "call ", so "call
                            // C:\as\config\asenv.bat" gives "C:\as\config\asenv.bat".
                            int callIndex = line.indexOf("call ");
                            if (callIndex >= 0) {
                                configPath = line.substring(callIndex + 5);
                                configPath = configPath.trim();
                            }
                        } else {
                            // Elsewhere the path runs from the first separator to the end of the
                            // line, so ". /opt/as/config/asenv.conf" gives
                            // "/opt/as/config/asenv.conf".
                            int sepIndex = line.indexOf(File.separator);
                            if (sepIndex >= 0) {
                                configPath = line.substring(sepIndex);
                                configPath = configPath.trim();
                            }
                        }
                    }
                }

                // A missing path and a path that is not an existing file both report
                // no.appserver.dir.
                if (configPath == null) {
                    if (userInitiated) {
                        String preMsg = panel.getServices().resolveString(
                            "$L(com.sun.jwsdp.installer." +
                            "SelectContainerPanel, no.appserver.dir)");
                        String convertedMsg = convertContainerMsg(preMsg);
                        throw new IOException(containerHome + " " + convertedMsg);
                    } else {
                        return null;
                    }
                } else if (!fileService.isFile(configPath)) {
                    if (userInitiated) {
                        String preMsg = panel.getServices().resolveString(
                            "$L(com.sun.jwsdp.installer." +
                            "SelectContainerPanel, no.appserver.dir)");
                        String convertedMsg = convertContainerMsg(preMsg);
                        throw new IOException(containerHome + " " + convertedMsg);
                    } else {
                        return null;
                    }
                } else {
                    String serverConfHome = null;
                    if (isWindows) {
                        String[] confFileContents = fileService.readAsciiFile(
                            configPath);
                        for (int ct = 0; ct < confFileContents.length &&
                            serverConfHome == null; ct++) {
                            String line = confFileContents[ct];
                            // Takes the text after the first "=", so "set
                            // AS_DEF_DOMAINS_PATH=C:\as\domains" gives "C:\as\domains".
                            if (line.indexOf("AS_DEF_DOMAINS_PATH=") != -1) {
                                int sepIndex = line.indexOf("=");
                                if (sepIndex >= 0) {
                                    serverConfHome = line.substring(sepIndex + 1);
                                    serverConfHome = serverConfHome.trim();
                                }
                            }
                        }
                    } else {
                        // On Unix the environment file is read as a Java properties file. Load
                        // errors are ignored, which leaves AS_DEF_DOMAINS_PATH null.
                        Properties fileProps = new Properties();
                        FileInputStream is = null;
                        try {
                            is = new FileInputStream(configPath);
                            fileProps.load(is);
                        } catch (Exception e0) {
                        } finally {
                            try {
                                if (is != null) { 
                                    is.close();
                                }
                            } catch (IOException ioe) {
                            }
                        }
                        serverConfHome =
                            fileProps.getProperty("AS_DEF_DOMAINS_PATH");
                    }
                    // The default domain's server.xml is expected at
                    // domains/domain1/server1/config/server.xml. A null domains path makes this
                    // string begin with "null", which then fails canWrite.
                    String serverFileStr = serverConfHome + File.separator
                        + "domain1" + File.separator + "server1" + 
                        File.separator + "config" + File.separator + 
                        "server.xml"; 
                    File serverFile = new File(serverFileStr);
                    // canWrite is false for a missing file as well as a read-only one, so both
                    // cases are rejected.
                    if (!serverFile.canWrite() ) {
                        if (userInitiated) {
                            String msg = panel.getServices().resolveString(
                                "$L(com.sun.jwsdp.installer." +
                                "SelectContainerPanel, invalid.server.file.permissions)");
                            throw new IOException(msg + " " + serverFileStr);
                        } else {
                            return null;
                        }
                    }
                }
                // Keeps the directory part of the config path, so "/opt/as/config/asenv.conf"
                // gives "/opt/as/config". A match at index 0, as in "/asenv.conf", is moved to 1
                // so the result is "/" rather than empty.
                int lastSep =
                    configPath.indexOf(File.separator + confFilename);
                if (lastSep == 0) {
                    lastSep += 1;
                }
                configDir = configPath.substring(0, lastSep); 
            } catch (ServiceException se) {
                // A service failure returns null even when userInitiated is true.
                panel.logEvent(this, "err", se);
                return null;
            }

            // Package and privilege checks run only for non-file-based homes on sunos.
            // Non-file-based homes on other systems are accepted without them.
            if (!fileInstallType) {
                if (osname.indexOf("sunos") >= 0) {

                    // check for pkg, pkg version and admin privilege info
                    String[] cmd= {"pkgparam", "SUNWasro", "ASINSTDIR",
                        "ASCONFDIR", "VERSION"};
                    try {
                        Runtime rt = Runtime.getRuntime();
                        Process process = rt.exec(cmd);
                        StringBuffer  stdOut = new StringBuffer();
                        StringBuffer  stdErr = new StringBuffer();
                        readStdIOFromProcess(process, stdOut, stdErr);
                        // If the first package is absent, the second package is tried. If both are
                        // absent, the home is rejected with pkgs.not.installed.as71.
                        if (stdErr.toString().trim().length() <= 0) {
                            // pkg installed
                            if (!checkPkginfo(stdOut, containerHome,
                                configDir, panel)) {
                                return null;
                            }
                        } else {
                            // pkg not installed, so check bundled as7.1
                            // jaxrpc/jaxr pkg installed
                            String[] cmdBundled= {"pkgparam", "SUNWasrn",
                                "ASINSTDIR", "ASCONFDIR", "VERSION"};
                            process = rt.exec(cmdBundled);
                            StringBuffer  stdOutBundled = new StringBuffer();
                            StringBuffer  stdErrBundled = new StringBuffer();
                            readStdIOFromProcess(process, stdOutBundled,
                                stdErrBundled);
                            if (stdErrBundled.toString().trim().length() <= 0) {
                                // bundled pkg installed
                                if (!checkPkginfo(stdOutBundled, containerHome,
                                    configDir, panel)) {
                                    return null;
                                }
                            } else {
                                if (userInitiated) {
                                    String msg = panel.getServices().resolveString(
                                        "$L(com.sun.jwsdp.installer." +
                                        "SelectContainerPanel, pkgs.not.installed.as71)");
                                    throw new IOException(containerHome + " " + msg);
                                } else {
                                    return null;
                                }
                            }
                        }
                        // check for admin privilege
                        if (!isAdminUser) {
                            if (userInitiated) {
                                String msg = panel.getServices().resolveString(
                                    "$L(com.sun.jwsdp.installer." +
                                    "SelectContainerPanel, non.root.user)");
                                throw new IOException(msg);
                            } else {
                                return null;
                            }
   		        }
                    } catch (InterruptedException ie) {
                        if (userInitiated) {
                            // Converts an interrupted pkgparam wait into an IOException, so
                            // callers see a single exception type.
                            throw new IOException(ie.getMessage());
                        } else {
                            return null;
                        }
                    }
                }
            }

            // Only the first successful validation of a home stores its properties. Later calls
            // keep the original entry even if the install changed.
            if (!containerProps.containsKey(containerHome)) {
                Properties props = new Properties();
                props.setProperty("sjsas.conf.home", configDir);
                if (fileInstallType) {
                    props.setProperty("filebased", "true");
                } else {
                    props.setProperty("pkgbased", "true");
                }
                containerProps.put(containerHome, props);
            }
            // Returns the same string it was given, which the caller uses as the key for
            // getProperties and isFileBasedInstall.
            return containerHome;
        } else {
            return null;
        }
    }


    /**
     * Waits for the process to exit, then reads all of stdout and then all of stderr. Each byte is
     * appended as one char, so this suits single-byte output. All three process streams are closed
     * afterwards.
     */
    private static void readStdIOFromProcess(Process process,
        StringBuffer stdOut, StringBuffer stdErr) throws IOException,
        InterruptedException {

        InputStream inStdOut = process.getInputStream();
        InputStream inStdErr = process.getErrorStream();

        // Wait for process to terminate
        process.waitFor();

        // Get outputs
        int ch;

        while ((ch = inStdOut.read()) != -1) {
            stdOut.append((char)ch);
        }

        while ((ch = inStdErr.read()) != -1) {
            stdErr.append((char)ch);
        }
        inStdOut.close();
        inStdErr.close();
        process.getOutputStream().close();
    }
}
