/*
 * Finds and checks Tomcat installations for the installer. findInstallations resets the inherited
 * installations vector and passes up to four start directories to searchPossibleContainers. That
 * method lists each directory's subdirectories, keeps those whose lower-cased names contain web,
 * server or tomcat, and hands each one to validate. validate needs a readable catalina start
 * script and server/lib/tomcat-coyote.jar, then accepts the directory either after a warning or
 * after a manifest check for a JWSDP title and exactly this container's version. The inherited
 * userInitiated flag decides whether a rejection becomes an IOException with a localized message
 * or a quiet null.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class TomcatContainer extends AbstractContainer {

  String title	= "Tomcat 5.0 for Java WSDP";
  /**
   * validate compares this for exact string equality with the jar manifest's
   * Implementation-Version, so 5.0.19 matches but 5.0.2 or 5.0.19a do not.
   */
  String version = "5.0.19";
  /**
   * UpdateComponentsStatus and ViewIntroPanel read the active property of the product bean with
   * this same id.
   */
  String beanId	= "tomcatbean";
  String type	= "Tomcat";
  String integrationFile = "jwsdpontomcat.xml";
  /**
   * getProperties returns this one object whatever container name is passed.
   */
  Properties props = new Properties();
  /**
   * getOmittedTechnologies hands out this array itself, so changes a caller makes to it show in
   * this container.
   */
  String[] technologiesOmitted = {"jstl"};

  String homeProperty	= "CATALINA_HOME";  // These are copied for each
                                            // container object but that's
                                            // OK since it's easier for
                                            // readability

  public String getTitle() { return title; }

  public String getVersion() { return version; }

  public String getBeanID() { return beanId; }

  public String getType() { return type; }

  public String getIntegrationFile() { return integrationFile; }

  public String[] getOmittedTechnologies() { return technologiesOmitted; }

  public String getHomePropertyName() { return homeProperty; }

  public Properties getProperties(String container) { return props; }

  public String getFullTitle() { return getTitle(); }

  /**
   * Performs a basic and semantic-free search for candidate directories
   * (installation directories of container software).
   *
   * @param wizard contains services that aid in carrying out the search.
   */
  public Vector findInstallations(WizardPanel wizard) {
	  // The vector is fresh on each call, so results from an earlier search are dropped;
	  // searchPossibleContainers appends to this field, so it must be set before the searches run.
	  installations = new Vector();

	  FileService fileService = null;

		// What we do here is decide where to start looking for
		// candidate directories: the user dir, the install
		// location, its parent directory and the user home.

		try {
				// The file service is needed here only for getParent below.
				fileService=(FileService)wizard.getServices().getService("fileService");

				   String currPath =
							   wizard.getServices().resolveString( "$J(user.dir)" );
			searchPossibleContainers(currPath, wizard);

		   String destPath =
							   wizard.getServices().resolveString( "$P(absoluteInstallLocation)" );
			searchPossibleContainers(destPath, wizard);

			// The parent of the install location is searched so that a Tomcat beside the product
			// is found, e.g. /opt/jwsdp gives /opt.
			String destDirPath = fileService.getParent(destPath);
			searchPossibleContainers(destDirPath, wizard);

			String homePath = wizard.getServices().resolveString( "$J(user.home)" );
			// Home is skipped when null or equal to the parent directory, so installing into
			// /home/user/jwsdp does not list /home/user twice.
			if (homePath !=  null && !homePath.equals(destDirPath))
				searchPossibleContainers(homePath, wizard);
		} catch (ServiceException se){
			// A service failure stops the remaining searches, but paths already added stay in the
			// returned vector.
			wizard.logEvent(this,"err",se);
		}

		return installations;
	}


/**
 * Synchronized on this container so that concurrent searches don't interleave their additions to
 * installations.
 */
public synchronized void searchPossibleContainers(String directory, WizardPanel wizard)
{

   try {

		FileService fs=(FileService)wizard.getServices().getService("fileService");
		// A null or empty directory, such as a null resolveString or getParent result, adds
		// nothing.
		if ((directory == null) || (directory.length() == 0)) return;

		int mask = 2;   // => only select directories
		String[] dirList = fs.getDirectoryList (directory, mask);
        if (dirList == null){
			return; // Maybe we don't have permissions to read this directory
		}

		// Only look into directories whose names suggest a web
		// server or Tomcat installation
		for(int i=0; i < dirList.length; i++){
			// Matching is a case-insensitive substring test, so apache-tomcat-5.0 or WebServer
			// qualify while jakarta-5 does not.
			String dirname = dirList[i].toLowerCase();
			if(dirname.indexOf("web") != -1 || dirname.indexOf("server") != -1 ||
					dirname.indexOf("tomcat") != -1) {
				String path;
				// Avoids a doubled separator when the start directory already ends in one, giving
				// /tomcat rather than //tomcat for the root.
				if (directory.endsWith(File.separator)){
					path = directory + dirList[i];
				} else {
					path = directory + File.separator + dirList[i];
				}
				if(fs.isDirectory(path)){
					// When userInitiated is set, validate throws IOException on a bad candidate;
					// that ends the loop and skips the rest of this directory's entries.
					String container = validate(path, wizard);
					if(container != null){
						installations.add(container);
					}
				}
			}
		}
   } catch (ServiceException se){
	   wizard.logEvent(this,"err",se);
   } catch (IOException ioe) {
       wizard.logEvent(this,"err", getClass().getName() + ".searchPossibleContainers() method failed");
   }
}


	public String validate(String containerHome, WizardPanel wizard)
			throws IOException {
                  // pick the startup script for the current OS
                  String osname = System.getProperty("os.name").toLowerCase();
		  String serverExecutable = containerHome + File.separator + "bin" + File.separator;
                  // Windows is detected by os.name containing windows, in any case; every other OS
                  // gets the .sh script.
                  if(osname.indexOf("windows") >= 0){
					  serverExecutable = serverExecutable + "catalina.bat";
                  } else {
					  serverExecutable = serverExecutable +"catalina.sh";
                  }
		  File commandFile = new File(serverExecutable);
		  // Without a readable start script the method falls through to the final return null,
		  // even for a directory the user chose.
		  if(commandFile.isFile() && commandFile.canRead()) {
					String tomcatJarPath = containerHome + File.separator + "server" +
						File.separator + "lib" + File.separator + "tomcat-coyote.jar";
			File tomcatFile = new File(tomcatJarPath);
			if(tomcatFile.isFile() && tomcatFile.canRead()) {
					// We found a readable jarfile which could be Tomcat.
					// If the user chose this directory and it has a
					// version script, warn that this Tomcat is only
					// unofficially supported and accept it.

				if (userInitiated) {
					String versionPath = containerHome + File.separator + "bin" + File.separator;
					if(osname.indexOf("windows") >= 0){
					  versionPath = versionPath + "version.bat";
					} else {
					  versionPath = versionPath + "version.sh";
					}
					File versionFile = new File(versionPath);
					// On this path the version script's presence is the only further check: the
					// jar manifest is not read, and the directory is accepted after the warning.
					if((versionFile.isFile()) && (versionFile.canRead())){
						// No exception. File ok
						String title = wizard.getServices().resolveString(
						  "$L(com.sun.jwsdp.installer.SelectContainerPanel, unsupported.container.title)");
						String warning = wizard.getServices().resolveString(
																	"$L(com.sun.jwsdp.installer.SelectContainerPanel, unofficially.supported.tomcat)");
						  try {
							  // A failure to show the message becomes an Error, which is not
							  // caught by the IOException and ServiceException handlers in
							  // searchPossibleContainers.
							  wizard.getServices().displayUserMessage(title, warning, 3);
						  } catch (Exception e){
							  throw new Error();
						  }
						  return containerHome;
					}
				}

    			// The jar is closed in finally before the manifest is examined, so the file handle
    			// is released on every path below.
    			JarFile tomcatJar = new JarFile(tomcatFile);
				Manifest tomcatManifest;
				try {
					tomcatManifest = tomcatJar.getManifest();
				} finally {
					tomcatJar.close();
				}
				// A jar without a manifest can't be identified and is treated like a directory
				// without Tomcat.
				if(tomcatManifest == null){
						if(userInitiated) {
							throw new IOException(containerHome + " " +
							wizard.getServices().resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.tomcat.dir)"));
						} else {
							return null;
						}
					}

				Attributes attr = tomcatManifest.getMainAttributes();
				String title = attr.getValue("Implementation-Title");
				// The title test is a case-sensitive substring, so a title containing JWSDP passes
				// and one containing only jwsdp fails.
				if(title != null && title.indexOf("JWSDP") != -1) {
					String version = attr.getValue("Implementation-Version");
					if (version != null && version.equals(this.version)) {
						return containerHome;
					} else {
						if(userInitiated) {
							throw new IOException(containerHome + " " +
							wizard.getServices().resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, wrong.tomcat.version)"));
						} else {
							return null;
						}
			
					}
				} else {
					if(userInitiated) {
						throw new IOException(containerHome + " " +
						wizard.getServices().resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.tomcat.dir)"));
					} else {
						return null;
					}
				}
			}

			else {
				if(userInitiated) {
					throw new IOException(containerHome + " " +
					wizard.getServices().resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.tomcat.dir)"));
				} else {
					return null;
				}
			}
		}

		// Reached only when the start script is missing or unreadable.
		return null;

	}//validate

}//TomcatContainer
