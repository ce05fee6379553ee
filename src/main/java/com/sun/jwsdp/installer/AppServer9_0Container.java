/*
 * Detects 9.0 application server installations for the installer wizard. searchPossibleContainers
 * lists the subdirectories of a given directory and keeps those whose names suggest a server. It
 * appends each one that validate accepts to the shared installations list. validate accepts a home
 * that has a readable bin/asadmin, a lib/appserv-rt.jar whose manifest title mentions Application
 * Server, and a readable lib/appserv-ws.jar. Every rejection after the asadmin check throws an
 * IOException with a localized message when userInitiated is set and returns null otherwise.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class AppServer9_0Container extends AppServerContainer {
    String title = "Sun Java System Application Server Platform Edition";
    String version = "9.0";
    String beanId = "AppServerbean";
    String type = "AppServer";
    String integrationFile = "jwsdponsjsas9.xml";
    String[] technologiesOmitted = { "jsf", "jstl", "fastinfoset", 
                                     "registry", "sjsxp", "xmldsig", 
                                     "xws-security", "wsi-sampleapp",
                                     "jaxb", "jaxp", "jaxr", "jaxrpc", "saaj"};
    String homeProperty = "SJSAS_HOME";
    String winRegKey = "SOFTWARE" +
	File.separator + "Sun Microsystems" + File.separator +
	"Application Server" + File.separator + version + "PE";

    // store the container specific properties
    private Hashtable containerProps = null;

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
     * Synchronized, so concurrent scans do not interleave their appends to installations. A
     * subdirectory is tried only if its lower-cased name contains app, web, glassfish or server;
     * for example, glassfish or SUNWappserver pass while jdk is skipped. A null or empty directory
     * returns without scanning, and a service or I/O failure is logged and abandons the remaining
     * entries.
     */
    public synchronized void searchPossibleContainers(String directory, WizardPanel wizard) {
        try {
            final FileService fs = (FileService)wizard.getServices().getService("fileService"); 

            if (directory == null || directory.length() == 0) {
                return;
            }
            // list the sub directories only
            String[] dirList = fs.getDirectoryList(directory, 2);
            if (dirList != null) {
                for (int i = 0; i < dirList.length; i++) {
                    String dirname = dirList[i].toLowerCase();
                    if ((dirname.indexOf("app") == -1) && (dirname.indexOf("web") == -1) && (dirname.indexOf("glassfish") == -1) && ((dirname.indexOf("server") == -1))) {
                        continue;
                    }
                    String path;
                    // Adds a separator only when the directory does not already end in one, so /
                    // plus glassfish gives /glassfish rather than //glassfish.
                    if (directory.endsWith(File.separator)) {
                        path = directory + dirList[i];
                    } else {
                        path = directory + File.separator + dirList[i];
                    }
                    if (fs.isDirectory(path)) {
                        String container = validate(path, wizard);
                        if (container != null) {
                            installations.add(container);
                        }
                    }
                }
            }
        } catch (ServiceException se) {
            wizard.logEvent(this, "err", se);
        } catch(IOException ioe) {
            wizard.logEvent(this, "err", getClass().getName() +
                            ".searchPossibleContainers() method failed");
        }
    }

    /**
     * A missing or unreadable asadmin returns null even when userInitiated is set, and accepting a
     * home records no container properties.
     */
    public String validate(String containerHome, WizardPanel wizard)throws IOException{
        String osname = (System.getProperty("os.name")).toLowerCase();
        String adminExecutable = containerHome + File.separator + 
	    "bin" + File.separator;

        if (osname.indexOf("windows") >= 0) {
        adminExecutable = adminExecutable + "asadmin.bat";
        } else {
        adminExecutable = adminExecutable + "asadmin";
        }
        File commandFile = new File(adminExecutable);
        if (!commandFile.isFile() || !commandFile.canRead()) {
            return null;
        }else{
            //test to see if the lib/appserv-rt.jar exist if so use it to check the appserver version
            String appserverJarPath = containerHome + File.separator + "lib"+ File.separator + "appserv-rt.jar";
            File appserverFile = new File( appserverJarPath );
            if(appserverFile.isFile() && appserverFile.canRead()){
                // The manifest is fetched and the jar closed in finally before the manifest is
                // inspected, so the file handle is released even when reading fails.
                JarFile appserverJar = new JarFile(appserverFile);
                Manifest appManifest;
                try {
                    appManifest = appserverJar.getManifest();
                } finally {
                    appserverJar.close();
                }
                if(appManifest == null){
                 if (userInitiated){

                    String preMsg = wizard.getServices().
                        resolveString("$L(com.sun.jwsdp.installer." +
                                      "SelectContainerPanel, no.appserver.dir)");
                    String convertedMsg = convertContainerMsg(preMsg);
                    throw new IOException(containerHome + " " + convertedMsg);
                 }else{
                    return(null);
                 }
                }else{
                    Attributes attr = appManifest.getMainAttributes();
                    String title = attr.getValue("Implementation-Title");
                    // A substring match on Implementation-Title, so any title containing
                    // Application Server passes; the presence of appserv-ws.jar is then taken as
                    // the sign of 9.0 or later.
                    if(title != null && title.indexOf("Application Server") != -1){
                        //test to see if the lib/appserv-ws.jar exist if so assume that 9.0 or higher has been found
                        String WSJarPath =  containerHome + File.separator + "lib" + File.separator + "appserv-ws.jar";
                        File WSJarFile = new File(WSJarPath);
                        if(WSJarFile.isFile() && WSJarFile.canRead()){
                            return containerHome;
                        }else{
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
                    }else{
                          if (userInitiated){

                            String preMsg = wizard.getServices().
                                resolveString("$L(com.sun.jwsdp.installer." +
                                              "SelectContainerPanel, no.appserver.dir)");
                            String convertedMsg = convertContainerMsg(preMsg);
                            throw new IOException(containerHome + " " + convertedMsg);
                         }
                         else{
                            return(null);
                         }
                    }
                }
            }else{
                // A home lacking a readable appserv-rt.jar is rejected the same way as one with a
                // wrong manifest.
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
        }
        
    }


}
