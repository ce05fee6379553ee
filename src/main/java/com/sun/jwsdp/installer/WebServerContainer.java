package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Finds and checks installations of this web server container. Candidate homes go into the
 * inherited installations vector. validate() accepts a home only if its admin server.xml has the
 * expected version identifier and it has at least one writable server instance.
 */
public class WebServerContainer extends AbstractContainer {

    //Webserver Display related variables
    String 	title = "Sun Java System Web Server";
    String 	version = "6.1";
    String 	beanId = "WebServerbean";
    String 	type = "WebServer";
    String  integrationFile = "jwsdponsjsws.xml";

    Properties props = new Properties();

    String[] technologiesOmitted = {"jstl", "registry"};

    String    homeProperty = "SJSWS_HOME";

    // Windows registry installation location
    String   winRegKey = "SOFTWARE"+ File.separator
	+ "Sun Microsystems"+ File.separator
	+ "WebServer"+ File.separator
	+ version;

    public WebServerContainer() {
    }

    //Getters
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
     * Returns the same empty Properties for every home.
     */
    public Properties getProperties(String containerHome) {
	return props;
    }

    /**
     * Only an admin user on an OS whose lowercased name contains "sunos" or "linux" gets a
     * package-based install. Every other case, including an admin user on Windows, is file based.
     */
    public boolean isFileBasedInstall(String containerHome) {
        String osname = System.getProperty("os.name").toLowerCase();
	// If run as root on solaris or linux, do package based installation
        if (isAdminUser &&
            (osname.indexOf("sunos") >= 0 ||
             osname.indexOf("linux") >= 0)) {
	    return false;
        }
        return true;
    }

    /*Find all potential Web Container installation
     */
    public Vector findInstallations(WizardPanel wizard) {
        installations = new Vector();
        FileService fileService = null;
        try {
	    //get the FileService
            fileService = (FileService)  wizard.getServices().getService("fileService");

            //check the current wizard location
            String currPath = wizard.getServices().resolveString("$J(user.dir)");
            searchPossibleContainers(currPath, wizard);

            //check the administrator specified installation location
            String destPath =
                wizard.getServices().resolveString("$P(absoluteInstallLocation)");

            searchPossibleContainers(destPath, wizard);

            //check the administrator specified installation parent location
            String destDirPath = fileService.getParent(destPath);

            searchPossibleContainers(destDirPath, wizard);

            //check the user home location
            String homePath = wizard.getServices().resolveString("$J(user.home)");

            // Skips the user home when it is null or equals the parent directory, which was
            // already scanned.
            if (homePath == null || homePath.equals(destDirPath)) {
                //the "homePath" is the same as the installation parent location
            } else {
		searchPossibleContainers(homePath, wizard);
            }

            //Default installation on Windows platform
	    //default installation on Unix platform
            String container = null;
            String osname = System.getProperty("os.name").toLowerCase();
            if (osname.indexOf("windows") >= 0) {
                // Check Registry location (HKEY_LOCAL_MACHINE)
                Win32RegistryService winRegistryService = null;
                winRegistryService =
                    (Win32RegistryService) wizard.getServices().getService("win32RegistryService");
                if (winRegistryService.keyExists(4,
                                                 winRegKey)) {
                    String regName = "Path";
                    String installPath =
                    winRegistryService.
                         getStringValue(4,
					winRegKey, regName, true);
                    container = validate(installPath, wizard);
                    if (container != null) {
                        // Valid location
                        installations.add(container);
                    }
                }

                //check local windows partitions
                String basename = "WebServer" + version;
                // Each partition name is used as a prefix with no separator added. For example,
                // version "6.1" gives basename "WebServer6.1", and each drive is probed at its
                // name followed by "Sun", a separator and "WebServer6.1".
                String[] drives = fileService.getPartitionNames();
                String defaultPath = "Sun" + File.separator + basename;
                for (int i=0; i<drives.length; i++) {
                    if (fileService.getPartitionType(drives[i]) ==
                        1) {
                        String drivePath = drives[i] + defaultPath;
                        if (fileService.isDirectory(drivePath)) {
                            container = validate(drivePath, wizard);
                            if (container != null) {
                                // Valid location
                                installations.add(container);
                            }
                        }
                    }
                }
            } else if (osname.indexOf("sunos") >= 0) {
                //check Solaris default location "/opt/SUNWwbsvr"
                String defaultPath = "/opt/SUNWwbsvr";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath, wizard);
                    if (container != null) {
                        // Valid location
                        installations.add(container);
                    }
                }
            } else {
                //check Linux default location "/opt/sun/webserver"
                String defaultPath = "/opt/sun/webserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath, wizard);
                    if (container != null) {
                        // Valid location
                        installations.add(container);
                    }
                }
            }
        } catch (ServiceException se) {
            wizard.logEvent(this, "err", se);
        } catch (IOException ioe) {
            wizard.logEvent(this, "err",
                getClass().getName() + ".findInstallations() method failed");
        }

        return installations;
    }//end findInstallations()

    /* Search Possible Containers in a directory
     * This method is used to search/verify all the
     * potential web container installations available in a given 'directory'.
     * @param directory
     * @param wizard
     */
    synchronized public void searchPossibleContainers(String directory, WizardPanel wizard) {

        try {
            FileService fs = (FileService) wizard.getServices().getService("fileService");
            if ( (directory != null) && (directory.length() != 0) ) {
                // list directories only
                String dirList [] = fs.getDirectoryList(directory, 2);
                if (dirList != null) {
                    for (int i = 0; i < dirList.length; i++) {
                        String dirname = dirList[i];
                        dirname = dirname.toLowerCase();
			if ( (dirname.indexOf("web") != -1) ||
			     (dirname.indexOf("server") != -1) ||
                  	     (dirname.indexOf("sunwwbsvr") != -1) ) {
                            String currDir;
                            // Avoids a doubled separator when the directory already ends with one,
                            // such as a root like "/".
                            if (directory.endsWith(File.separator)) {
                                currDir = directory + dirList[i];
                            } else {
                                currDir = directory + File.separator + dirList[i];
                            }
                            if (fs.isDirectory(currDir)) {
                                String container = validate(currDir, wizard);
                                if (container != null) {
                                    installations.add(container);
                                }
                            }
                        }
                    }//end for
		}//end if (dirList != null) ...
            }//end if (directory ...)
        } catch (ServiceException se) {
            wizard.logEvent(this, "err", se);
        } catch (IOException ioe) {
            wizard.logEvent(this, "err",
                getClass().getName() + ".searchPossibleContainers() method failed");
	}
    }


    /* Validate the Web Container based on 'containerHome'
     * @param containerHome
     * @param wizard
     * @return the container home if valid, otherwise null
     */
    public String validate(String containerHome,WizardPanel wizard)
           throws IOException {
        // The public identifier expected in the admin server.xml.
        String webServerVersion = "-//Sun Microsystems Inc.//DTD " +
            "Sun ONE Web Server " + version + "//EN";
        String versionPath = containerHome + File.separator +
            "https-admserv" + File.separator + "config" +
            File.separator + "server.xml";
        FileService fileService = null;
        try {
            fileService = (FileService) wizard.getServices().getService("fileService");
            // we need to read the admin server.xml file to get the server version
            if (!fileService.isFile(versionPath)) {
                // server.xml not found. So this is not a valid install dir
                return null;
            }
            // Verify server.xml can be read
            if (!fileService.canRead(versionPath)
		|| !fileService.isDirectoryWritable(containerHome)) {
                if (userInitiated) {
                    String msg = wizard.getServices().resolveString("$L("
                        + SelectContainerPanel.class.getName()
                        + ", ws.invalid.permission)");
                    throw new IOException(containerHome + " " + msg);
                }
                return null;
            }

            // check server version.
            String[] fileContents = fileService.readAsciiFile(versionPath);
            int ct = 0;
	    boolean stringFound = false;
            while ((ct < fileContents.length) && (false == stringFound)) {
                String line = fileContents[ct];
                int index = line.indexOf(webServerVersion);
                if (-1 != index) {
                    stringFound = true;
                } else {
                    ct++;
                }
            }
            if (false == stringFound) {
                if (userInitiated) {
                    String msg = wizard.getServices().resolveString("$L("
                        + SelectContainerPanel.class.getName()
                        + ", wrong.version)");
                    throw new IOException(containerHome + " " + msg);
                }
                return null;
            }

            // server version is correct. Now, see if we have at least
            // one server instance (https-XXXXX, other than https-admserv)
            // whose config/server.xml is writable by this user id.

            boolean serverFileExists = false;

            // list directories only
            String dirList [] = fileService.getDirectoryList(containerHome, 2);
            for (int i = 0; i < dirList.length; i++) {
                String dirname = dirList[i];
                if (dirname.startsWith("https-")
                    && !dirname.equals("https-admserv")) {
                    String serverFileStr = containerHome + File.separator +
                        dirname + File.separator + "config" +
                        File.separator + "server.xml";
                    File serverFile = new File(serverFileStr);
                    if (serverFile.canWrite()) {
                        serverFileExists = true;
                    } else {
                        if (userInitiated) {
                            String msg = wizard.getServices().resolveString("$L("
                                + SelectContainerPanel.class.getName()
                                + ", invalid.server.file.permissions)");
                            throw new IOException(msg + " " + serverFileStr);
                        } else {
                            return null;
                        }
                    }
                }
            }
            if (serverFileExists) {
                return containerHome;
            }
            if (userInitiated) {
                // no server instances found.
                String msg = wizard.getServices().resolveString("$L("
                    + SelectContainerPanel.class.getName()
                    + ", no.server.instance)");
                throw new IOException(containerHome + " " + msg);
            }
            return null;
        } catch (ServiceException se) {
            wizard.logEvent(this, "err", se);
        }
        return null;
    }
}
