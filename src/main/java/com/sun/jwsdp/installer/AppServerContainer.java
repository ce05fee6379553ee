/*
 * Finds and checks application server installations for the installer. findInstallations replaces
 * the installations vector with a new one, then fills it in two stages. First it scans candidate
 * parent directories through searchPossibleContainers: the working directory, the install
 * location, that location's parent and the user home. Then it checks OS-specific default paths.
 * Every candidate passes through validate, which returns the path only when the admin script, the
 * runtime jar, and that jar's manifest title and version all match, and no appserv-ws.jar is
 * present. No duplicate check is made, so one path can be added more than once. When userInitiated
 * is set, most validation failures throw IOException with a localized message instead of returning
 * null.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 Class to describe the AppServer holder container for AppServer integration bundles.
 Determines if AppServer exists on the target system
 Declared as a Bean 
*/ 

public class AppServerContainer extends AbstractContainer {

    String  title = "Sun Java System Application Server Platform Edition";
    String  version = "8.1";
    String  beanId = "AppServerbean";
    String  type = "AppServer";
    String  integrationFile = "jwsdponsjsas.xml";
    Properties props = new Properties();
    String[] technologiesOmitted = {"jsf","jstl"};
    String homeProperty = "SJSAS_HOME";

    /**
     * Built with File.separator, which is a backslash on Windows, the only platform where the key
     * is read. The key ends in the version field followed by PE, giving 8.1PE.
     */
    String winRegKey = "SOFTWARE" + File.separator + "Sun Microsystems" + 
        File.separator + "Application Server" + File.separator + version + "PE";  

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
       Method to get properties corresponding propertyName that needs execlusion
       This method is over ridden by sub class that need properties set
    */
    public Properties getProperties(String homedir){
        // The homedir argument is not used here, and the same Properties instance is returned on
        // every call.
        return props;
    }  

    /**
     * Find all possible AppServer installations.
     * @return Vector of paths to potential installations
     */
    public Vector findInstallations(WizardPanel panel) {
        // Each call discards earlier results; searchPossibleContainers and the OS branches below
        // all add to this vector, so it must exist before they run.
        installations = new Vector();

        FileService fileService = null; 

        try {
            // The file service is fetched first because getParent and the default-path checks
            // below need it.
            fileService = (FileService) panel.getServices().getService("fileService");

            // look for appserver in cwd:
            String currPath = panel.getServices().resolveString("$J(user.dir)");
            // Scans the subdirectories of the working directory, not the directory itself.
            searchPossibleContainers(currPath,panel);
        
            // look for appserver in target directory:
            String destPath = 
                panel.getServices().resolveString("$P(absoluteInstallLocation)");
            searchPossibleContainers(destPath,panel);
	
            // look for appserver in parent of target directory:
            String destDirPath = fileService.getParent(destPath);
            // The parent is computed from destPath, and it is also the value compared with user
            // home below.
            searchPossibleContainers(destDirPath,panel);

            // now look in user.home if it's different from target dir:
            String homePath = panel.getServices().resolveString("$J(user.home)");
            // User home is skipped when it equals the parent of the install location, since that
            // directory was just scanned; a null parent never matches, so home is then scanned.
            if (homePath != null && !homePath.equals(destDirPath)) {
                searchPossibleContainers(homePath,panel);
            }

            String container = null;
            
            // go search for it depending on OS
            String osname = 
                System.getProperty("os.name").toLowerCase();
            
            // os.name is lowercased first so that values such as Windows XP match the substring
            // windows.
            if (osname.indexOf("windows") >= 0) {
                
                Win32RegistryService winRegistryService = null;
                winRegistryService = (Win32RegistryService) 
                    panel.getServices().getService("win32RegistryService");
                
                // When the registry key exists, its InstallPath value is validated like any other
                // candidate and added only if accepted.
                if (winRegistryService.keyExists(4,
                    winRegKey)) {
                    String regName = "InstallPath"; 
                    String installPath = winRegistryService.getStringValue(
                        4, winRegKey, regName, true);
                    container = validate(installPath, panel);
                    if (container != null)
                        installations.add(container);
                }
                
                // look for Sun\AppServer on each partition of type 1
                String basename = "AppServer";
                String[] drives = fileService.getPartitionNames();
                String defaultPath = "Sun" + File.separator + basename;
                
                // Each drive name is joined to Sun plus separator plus AppServer with no separator
                // added between them, so a name such as C:\ yields C:\Sun\AppServer; only
                // partitions reporting type 1 are checked.
                for (int i = 0; i < drives.length; i++) {
                    int partitionType = fileService.getPartitionType(drives[i]);
                    if (partitionType == 1) {
                        String drivePath = drives[i] + defaultPath;
                        if (fileService.isDirectory(drivePath)) {
                            container = validate(drivePath,panel);
                            if (container != null)
                                installations.add(container);
                        }
                    }
                }
                
            } else if (osname.indexOf("sunos") >= 0) {
                
                // look for below paths:
                // /usr/appserver
                // /opt/SUNWappserver
                String defaultPath = "/usr/appserver";
                // The same two fixed paths are tried here and in the final branch; each must be an
                // existing directory before validate is called.
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath,panel);
                    if (container != null)
                        installations.add(container);
                }
                defaultPath = "/opt/SUNWappserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath,panel);
                    if (container != null)
                        installations.add(container);
                }
                
            } else {
                
                // look for below paths:
                // /usr/appserver
                // /opt/SUNWappserver
                
                String defaultPath = "/usr/appserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath,panel);
                    if (container != null)
                        installations.add(container);
                }
                defaultPath = "/opt/SUNWappserver";
                if (fileService.isDirectory(defaultPath)) {
                    container = validate(defaultPath,panel);
                    if (container != null)
                        installations.add(container);
                }
            }			
        } catch (ServiceException se){
            // A ServiceException ends the search at that point, but paths found so far are still
            // returned.
            panel.logEvent(this, "err", se);
        } catch (IOException ioe) {
            // An IOException can only come from validate when userInitiated is set, so one
            // rejected candidate stops the remaining searches.
            panel.logEvent(this, "err", 
                    getClass().getName() + ".findInstallations() method failed");
        }
        
        // The vector can be empty; callers receive the same object stored in installations.
        return installations;
    }

    /**
     * Search possible Containers in the specific directory
     * @param directory directory to search for a container
     * @param panel present WizardPanel
     */
    public synchronized void searchPossibleContainers (String directory, WizardPanel panel) {
        try {
            FileService fs = (FileService)
                panel.getServices().getService("fileService");

            // A null or empty directory is skipped without any logging.
            if (directory != null && directory.length() != 0) {
                String[] dirList = fs.getDirectoryList(directory, 
                                                       2);
                String container = null;
                if (dirList != null) {
                    for (int i = 0; i < dirList.length; i++) {
                        // Matching is case-insensitive on the entry name: AppServer8 becomes
                        // appserver8 and matches on app, while Domains matches none of app, web or
                        // server.
                        String dirname = dirList[i].toLowerCase();
                        
                        if ((dirname.indexOf("app") != -1) ||
                            (dirname.indexOf("web") != -1) ||
                            (dirname.indexOf("server") != -1)) {
                            
                            String path;
                            // Avoids a doubled separator when directory already ends with one, so
                            // / plus appserver gives /appserver rather than //appserver.
                            if (directory.endsWith(File.separator))
                                path = directory + dirList[i];
                            else
                                path = directory + File.separator + dirList[i];	
                            // Only matching entries that are directories are validated; a valid
                            // result is appended to the shared installations vector.
                            if (fs.isDirectory(path)) {
                                container = validate(path, panel);
                                if (container != null)
                                    installations.add(container);
                            }
                            
                        }
                    }
                }
            }
        } catch (ServiceException se){
            // Errors are logged and the method returns normally, leaving any candidates already
            // added in place.
            panel.logEvent(this, "err", se);
        } catch (IOException ioe) {
            panel.logEvent(this, "err", 
                    getClass().getName() + ".searchPossibleContainers() method failed");
        }

    }
    
    /**
     * Determine if the given path is valid for this AppServer.
     * @param containerHome The home directory of AppServer.
     */
    public String validate(String containerHome, WizardPanel panel) throws IOException {
        
        // The admin script name depends on the OS: bin/asadmin.bat on Windows and bin/asadmin
        // elsewhere.
        String osname = System.getProperty("os.name").toLowerCase();
        String adminExecutable = containerHome + File.separator + "bin" + File.separator;

        if (osname.indexOf("windows") >= 0) {				
            adminExecutable += "asadmin.bat";
        } else 
            adminExecutable += "asadmin";
        
        // A missing or unreadable admin script returns null even when userInitiated is set, unlike
        // the checks below, which throw in that case.
        File commandFile = new File(adminExecutable);
        
        // make sure asadmin exists, is readable, and is a file
        if (!commandFile.isFile() || !commandFile.canRead())
            return null;
        
        // make sure appserver-rt jar is there
        String appserverJarPath = containerHome + File.separator + "lib" + 
            File.separator + "appserv-rt.jar";
        File appserverFile = new File(appserverJarPath);
        
        if (!appserverFile.isFile() || !appserverFile.canRead()) {
            
            // For a user-chosen path the failure surfaces as an IOException whose message is the
            // home path, a space, and the localized text after convertContainerMsg.
            if (userInitiated) {
                String preMsg = panel.getServices().
                    resolveString("$L(com.sun.jwsdp.installer." +
                                  "SelectContainerPanel, " +
                                  "no.appserver.dir)");
                
                String convertedMsg = convertContainerMsg(preMsg);
                throw new IOException(containerHome + " " + convertedMsg);
            }
            return null;
        } 
        
        // The jar is opened only to read its manifest and is closed in the finally block even if
        // getManifest throws.
        JarFile appserverJar = new JarFile(appserverFile);
        Manifest appManifest;
        try {
            appManifest = appserverJar.getManifest();
        } finally {
            appserverJar.close();
        }
        // A jar without a manifest cannot report title or version, so it is treated the same as a
        // missing jar.
        if (appManifest == null) {
            if (userInitiated) {
                String preMsg = panel.getServices().
                    resolveString("$L(com.sun.jwsdp.installer." +
                                  "SelectContainerPanel, " +
                                  "no.appserver.dir)");				
                String convertedMsg = convertContainerMsg(preMsg);
                throw new IOException(containerHome + " " + convertedMsg);
            }
            return null;
        }
        
        Attributes attr = appManifest.getMainAttributes();
        String title = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
        // The implementation title only needs to contain the phrase Application Server anywhere; a
        // missing title fails.
        if (title == null || title.indexOf("Application Server") == -1) {
            if (userInitiated) {
                String preMsg = panel.getServices().
                    resolveString("$L(com.sun.jwsdp.installer." +
                                  "SelectContainerPanel, " +
                                  "no.appserver.dir)");				
                String convertedMsg = convertContainerMsg(preMsg);
                throw new IOException(containerHome + " " + convertedMsg);
            }
            return null;
        }
        
        // check version
        String version = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        
        // The version must equal 8.0 exactly, so 8.0.1 or a missing version is rejected, with its
        // own localized message.
        if (version == null || !version.equals("8.0")) {
            if (userInitiated) {
                String preMsg = panel.getServices().
                    resolveString("$L(com.sun.jwsdp.installer." +
                                  "SelectContainerPanel, " +
                                  "wrong.appserver.version)");				
                String convertedMsg = convertContainerMsg(preMsg);
                throw new IOException(containerHome + " " + convertedMsg);
            }
            return null;
        }
        
        // check if this is really webspace
        String WSJarPath = containerHome + File.separator + "lib" + 
            File.separator + "appserv-ws.jar";
        File WSJarFile = new File(WSJarPath);
        // Finding lib/appserv-ws.jar rejects the path with null, and this check never throws, even
        // for a user-chosen path.
        if (WSJarFile.isFile() || WSJarFile.canRead()) {
            return null;
        }
        
        // The accepted path is returned exactly as it was passed in.
        return containerHome;
    }   
}
