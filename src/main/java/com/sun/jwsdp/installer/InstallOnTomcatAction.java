/*
 * Merges the container panel's properties into conf/jwsdp.properties under the install location,
 * then runs Ant integration targets from a build file in jwsdp-shared/bin against the
 * CATALINA_HOME given on that panel. install does all the work in one pass: load the existing
 * file, overlay the panel values, write it back, configure the Ant project, attach a logger
 * writing to log.details, run integrate.init, then one integrate.<name> target for each product
 * feature whose bean id ends in "Bean". replace simply reruns install.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class InstallOnTomcatAction extends ProductAction {

  // Strings of files that could point to a stored Tomcat installation location
  private static String [] TOMCAT_PROP_FILES = {
    "conf" + File.separator + "jwsdp.properties"
  };
    
  /**
   * Resolved relative to jwsdp-shared/bin when install builds the Ant project.
   */
  public String	integrateFilename = "jwsdpontomcat.xml";

  /**
   * Default Constructor
   */
  public InstallOnTomcatAction () {
  }

  /**
   * Registers the packages needed at run time and declares productService, which install looks up;
   * an IOException from putPackage is only logged.
   */
  public void build( ProductBuilderSupport support ) {
    super.build( support );
    try {
      support.putPackage( "com.sun.jwsdp.installer" );
      support.putPackage( "com.installshield.wizard.service", true );
      support.putPackage( "org.apache.tools.ant", true );
      support.putPackage( "org.apache.tools.zip", true );
      support.putPackage( "org.apache.tools.ant.taskdefs.optional", true );
    } catch( IOException e ) {
      support.logEvent( this, "err", getClass().getName() + ".build() method failed" );
    }
    support.putRequiredService( "productService" );
  }

  public void install(ProductActionSupport support) throws ProductException {
    String installDir = resolveString( "$P(absoluteInstallLocation)" );
     
    Properties fileProps = new Properties();
 
    // Append properties to $INSTALL_LOC/conf/jwsdp.properties
    String fileName = installDir + File.separator + "conf" + File.separator + "jwsdp.properties";
    FileInputStream input = null;
    // A missing or unreadable file is ignored, so the merge starts from an empty property set.
    try {
      input = new FileInputStream(fileName);
      fileProps.load(input);
    } catch (Exception e) {
    } finally {
      try {
	if (input != null) {
	  input.close();
        }
      } catch (IOException ioe) {
      }
    }

    // Panel values replace file entries with the same key.
    Properties props = SelectContainerPanel.getProperties();
    Enumeration names = props.propertyNames();
    while (names.hasMoreElements()) {
      String key = (String)names.nextElement();
      fileProps.setProperty(key, props.getProperty(key));
    }
    String containerHome = props.getProperty("CATALINA_HOME");

    // The file is rewritten with the merged set; failures are logged and integration continues.
    FileOutputStream output = null;
    try {
      output = new FileOutputStream(fileName);
      fileProps.store(output, null);
    } catch (Exception e) {
      support.logEvent( this, "err", getClass().getName() + ".install() method failed: " + e.toString());
    } finally {
      try {
	  if (output != null) {
	    output.close();
	  }
        } catch (IOException e) {
        support.logEvent( this, "err", getClass().getName() + ".install() method failed: " + e.toString());
	}
    }

    // Creating a Project instance which will be used to load & execute
    // beans from this build.xml file.
    Project project = new Project();
    String baseDir = installDir + File.separator + "jwsdp-shared" + File.separator + "bin";
    File buildFile = new File(baseDir, integrateFilename);
    // User properties cannot be overridden by property definitions inside the build file.
    project.setUserProperty("ant.file" , buildFile.getAbsolutePath());
    project.setUserProperty("ant.version", Main.getAntVersion());
    project.setProperty("jwsdp.home", installDir);
    project.setProperty("catalina.home", containerHome);

    project.setBaseDir(new File(baseDir));
    // init must precede configureProject so built-in tasks are defined before the build file is
    // parsed.
    project.init();
    ProjectHelper.configureProject(project, buildFile);

    // DefaultLogger writes the build output to the trace file.
    DefaultLogger logger = new DefaultLogger();
    logger.setMessageOutputLevel(Project.MSG_INFO);
    String traceFile = installDir + File.separator + "log.details";
    PrintStream printStrm = null;
    try {
      // Append mode keeps output from every run; if opening fails, no logger is attached.
      printStrm = new PrintStream(new FileOutputStream(traceFile, true));
      logger.setOutputPrintStream(printStrm);
      logger.setErrorPrintStream(printStrm);
    } catch (Exception e) {
      support.logEvent( this, "err", getClass().getName() + ".install() method failed: " + e.toString());
    }
    if (printStrm != null)
      project.addBuildListener(logger);

    // Creating and log the datetime for Web Server Integration
    Date currentTime = new Date();
    project.log("\n====== " + currentTime.toString() + ", Installer Web Server Integration Log ======");

    try {
      // integrate.init runs before any per-feature target.
      project.executeTarget("integrate.init");

      // Call ant targets of build.xml file as part of integration.
      ProductService ps = (ProductService)getService("productService");
      SoftwareObject[] sequence = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
      for(int i = 0; i < sequence.length; i++) {
        if( sequence[i] instanceof ProductFeature ) {
          String beanId = ((ProductFeature)sequence[i]).getBeanId();
          String suffix = "Bean";
          if( beanId.endsWith( suffix ) ) {
            // E.g. bean id "fooBean" gives target "integrate.foo"; features without the suffix are
            // skipped.
            String target = "integrate." + beanId.substring(0, beanId.length() - suffix.length());
            // An Ant BuildException is unchecked and not caught here, so it propagates out of
            // install.
            project.executeTarget(target);
          }
        }
      }
    } catch( ServiceException se ) {
      support.logEvent( this, "err", getClass().getName() + ".install() method failed: " + se.toString());
    } finally {
      // The log stream is closed whether the targets succeed or fail.
      if (printStrm != null) {
        printStrm.close();
      }
    }
  }

  /**
   * A replacement reruns the full install with the current panel values.
   */
  public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException{
    install(support);
  }
}
