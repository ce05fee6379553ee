/*
 * Merges saved and wizard-panel properties into jwsdp-shared/bin/sjsas.props, reads each selected
 * domain's config/domain.xml to find its HTTP, HTTPS and admin ports, and then runs Ant
 * integration targets once per domain. install drives everything: it loads the props file,
 * overlays the panel values, and calls determineAppServerProperties, which fills the per-domain
 * port arrays by calling determineAppServerDomainProperties and copying the curr* fields it sets.
 * It then writes the file and calls installOnDomain for each domain with the ports at that
 * domain's index. The port arrays are therefore valid only after determineAppServerProperties has
 * run.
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
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class InstallOnAppServerAction extends ProductAction {

  // Strings of files that could point to a stored App Server installation location
  private static String [] APP_PROP_FILES = {
    "jwsdp-shared" + File.separator + "bin" + File.separator + "sjsas.props"
  };
    
  /**
   * Filled by determineAppServerProperties with one entry per selected domain, in the same order
   * as the domains array; install reads it by that index.
   */
  private String[] httpPortList;
  // comma delimited String of http ports of the selected domains
  private String httpPortStringList = "";
  // pass along the port of the selected domain
  private String currHttpPort;

  private String[] httpsPortList;
  // comma delimited String of https ports of the selected domains
  private String httpsPortStringList = "";
  // pass along the port of the selected domain
  private String currHttpsPort;

  private String[] adminPortList;
  // comma delimited String of admin ports of the selected domains
  private String adminPortStringList = "";
  // pass along the port of the selected domain
  private String currAdminPort = "";

  /**
   * Overwritten in installOnDomain from the wizard variable, so a value given through the setter
   * is replaced on each domain run.
   */
  public String	integrateFilename = null;

  /**
   * Default Constructor
   */
  public InstallOnAppServerAction () {
  }



  /**
   * Registers the packages the action needs at run time and declares productService, which
   * getEstimatedTimeToInstall and installOnDomain look up; an IOException from putPackage is only
   * logged.
   */
  public void build( ProductBuilderSupport support ) {
    super.build( support );
    try {
      support.putPackage( "com.sun.jwsdp.installer" );
      support.putPackage( "com.installshield.wizard.service", true );
      support.putPackage( "org.apache.tools.ant", true );
      support.putPackage( "org.apache.tools.zip", true );
      support.putPackage( "org.apache.tools.tar", true );
      support.putPackage( "org.apache.tools.bzip2", true );
      support.putPackage( "org.apache.tools.ant.taskdefs.optional", true );
      support.putPackage( "org.apache.tools.ant.taskdefs", true );
    } catch( IOException e ) {
      support.logEvent( this, "err", getClass().getName() + ".build() method failed" );
    }
    support.putRequiredService( "productService" );
  }

  public String getIntegrateFilename() {
    return integrateFilename;
  }

  public void setIntegrateFilename(String integrationFile) {
    integrateFilename = integrationFile;
  }

  /**
   * Allows 5 units per software object in the install sequence, e.g. 12 objects give 60; any
   * exception is logged and the fixed value 50 is returned.
   */
  public int getEstimatedTimeToInstall() {
    try {
      ProductService ps = (ProductService)getService("productService");
      SoftwareObject[] so = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
      return so.length * 5;
    } catch(Exception e) {
	logEvent(this, "err", e);
    }
    return 50;
  }
  
  public void install(ProductActionSupport support) throws ProductException {
    support.getOperationState().setStatusDescription(resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, install.status.text)"));
    support.getOperationState().setStatusDetail(resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, install.status.detail)"));

    String installDir = resolveString( "$P(absoluteInstallLocation)" );
     
    Properties fileProps = new Properties();

    // Append properties to $JWSDP_INSTALL_DIR/jwsdp-shared/bin/sjsas.props
    String fileName = installDir + File.separator + "jwsdp-shared" + File.separator + "bin" + File.separator + "sjsas.props";
    FileInputStream input = null;
    // A missing or unreadable file is ignored, so a first install starts from an empty property
    // set.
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

    // get values from the properties on the panels
    Properties props = SelectContainerPanel.getProperties();
    // Panel values replace file entries with the same key.
    Enumeration names = props.propertyNames();
    while (names.hasMoreElements()) {
      String key = (String)names.nextElement();
      fileProps.setProperty(key, props.getProperty(key));
    }

    String containerHome = props.getProperty("SJSAS_HOME");
    String confHome = props.getProperty("sjsas.conf.home");

    // The app server panel is consulted only when the container panel gave no SJSAS_HOME; if that
    // panel has no properties, containerHome stays null or empty.
    if (containerHome == null || containerHome.equals("")) {
	props = SelectAppServerPanel.getProperties();
	names = props.propertyNames();
	while (names.hasMoreElements()) {
	  String key = (String)names.nextElement();
	  fileProps.setProperty(key, props.getProperty(key));
	  containerHome = props.getProperty("SJSAS_HOME");
	}
    }


    // These panels are applied after the earlier ones, so on a duplicate key AppServerInfoPanel's
    // value wins.
    props = AppServerPropertiesPanel.getProperties();
    names = props.propertyNames();
    while (names.hasMoreElements()) {
      String key = (String)names.nextElement();
      fileProps.setProperty(key, props.getProperty(key));
    }

    props = AppServerInfoPanel.getProperties();
    names = props.propertyNames();
    while (names.hasMoreElements()) {
      String key = (String)names.nextElement();
      fileProps.setProperty(key, props.getProperty(key));
    }

    String[] domains = AppServerInfoPanel.getSelectedDomains();

    // Port discovery must happen before the store below so the port properties are written, and
    // before the domain loop because it fills the port arrays; a failure aborts the install with
    // code 601 before the file is written.
    try {
      // determine domain properties
      determineAppServerProperties(containerHome, domains, fileProps);
    } catch (IOException e) {
      throw new ProductException(601, e.getMessage());
    }

    // The file is rewritten with the merged set; write failures are only logged, and integration
    // still runs.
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

    // Each entry is a domain directory path, e.g. "/x/domains/domain1" gives domain "domain1" and
    // domainDir "/x/domains".
    for (int i = 0; i < domains.length; i++) {
      File domainFile = new File(domains[i]);
      String domain = domainFile.getName();
      String domainDir = domainFile.getParent();
      String httpPort = httpPortList[i];
      String httpsPort = httpsPortList[i];
      String adminPort = adminPortList[i];

      installOnDomain(domain, domainDir, httpPort, httpsPort, adminPort, containerHome, confHome, support);
    }
  }

  /**
   * Builds a fresh Ant project for one domain, sets the install, server and port properties, loads
   * the integration build file, appends build output to log.details, stops the server, runs
   * integrate.init, then runs integrate.<tech> for each product feature whose bean id ends in
   * "Bean", and finally calls deployWebApps with the technologies handled.
   */
  public void installOnDomain(String domain, String domainDir, String httpPort, String httpsPort, String adminPort, String containerHome, String confHome, ProductActionSupport support) {

    String installDir = resolveString( "$P(absoluteInstallLocation)" );
    boolean fileBasedInstall = SelectContainerPanel.getSelectedContainerFileBasedInstall();

    // Creating a Project instance which will be used to load & execute
    // beans from this build.xml file.
    Project project = new Project();
    String baseDir = installDir + File.separator + "jwsdp-shared" + File.separator + "bin";
    // Name of the xml integration file containing the Ant targets, resolved at
    // run-time from the wizard variable container.selectedIntegrationFile
    integrateFilename = resolveString("$W(container.selectedIntegrationFile)");
    File buildFile = new File(baseDir, integrateFilename);
    // User properties cannot be overridden by property definitions inside the build file, unlike
    // those set with setProperty.
    project.setUserProperty("ant.file" , buildFile.getAbsolutePath());
    project.setUserProperty("ant.version", Main.getAntVersion());
    project.setProperty("jwsdp.home", installDir);
    project.setProperty("jwsdp_plugin.home", installDir);
    project.setProperty("sjsas.home", containerHome);
    // Domain specific
    project.setProperty("domain.name", domain);
    project.setProperty("domain.dir", domainDir);
    project.setProperty("SJSAS_PORT", httpPort);
    project.setProperty("HTTPS_PORT", httpsPort);
    project.setProperty("ADMIN_PORT", adminPort);
    if (confHome != null) {
      project.setProperty("sjsas.conf.home", confHome);
    }
    // Exactly one of these two properties is set, so build-file targets can select behaviour with
    // if or unless.
    if( fileBasedInstall ) {
      project.setProperty("filebased", "true");
    } else {
      project.setProperty("pkgbased", "true");
    }
    project.setBaseDir(new File(baseDir));
    // init must precede configureProject so the built-in task definitions are loaded before the
    // build file is parsed.
    project.init();
    ProjectHelper.configureProject(project, buildFile);

    // DefaultLogger writes the build output to the trace file.
    DefaultLogger logger = new DefaultLogger();
    logger.setMessageOutputLevel(Project.MSG_INFO);
    String traceFile = installDir + File.separator + "log.details";
    PrintStream printStrm = null;
    try {
      // Append mode keeps the output of every domain and every run in the same log; if opening
      // fails, the logger is not attached and build output is not recorded.
      printStrm = new PrintStream(new FileOutputStream(traceFile, true));
      logger.setOutputPrintStream(printStrm);
      logger.setErrorPrintStream(printStrm);
    } catch (Exception e) {
      logEvent(this, "err", getClass().getName() + ".installOnDomain() method failed: " + e.toString());
    }
    if (printStrm != null)
      project.addBuildListener(logger);

    // Creating and log the datetime for Web Server Integration
    Date currentTime = new Date();
    project.log("\n====== " + currentTime.toString() + ", Installer Web Server Integration Log ======");

    try {
      Vector techs = new Vector();
      try {
        project.executeTarget("stop-sjsas");
      } catch (Exception ex) {
	  // a failure to stop the server is ignored
      }
      project.executeTarget("integrate.init");

      // Call Ant targets of build.xml file as part of integration.
      ProductService ps = (ProductService)getService("productService");
      SoftwareObject[] sequence = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");

      // Uses the same 5 units per software object as getEstimatedTimeToInstall.
      int timeToComplete = sequence.length * 5;

      for ( int i = 0; i < sequence.length; i++ ) {
        support.getOperationState().updatePercentComplete(timeToComplete, 1, sequence.length);
        if ( sequence[i] instanceof ProductFeature ) {
          String beanId = ((ProductFeature)sequence[i]).getBeanId();
          String suffix = "Bean";
          // E.g. bean id "fooBean" gives tech "foo" and target "integrate.foo"; features without
          // the suffix run no target.
          if ( beanId.endsWith( suffix ) ) {
            String tech = beanId.substring(0, beanId.length() - suffix.length());
            String target = "integrate." + tech;
            // Only ServiceException is caught below, so an Ant BuildException, being unchecked,
            // propagates out of installOnDomain and install.
            project.executeTarget(target);
            techs.addElement(tech);
          }
        }
      }
      deployWebApps(project, techs);
    } catch( ServiceException se ) {
      logEvent(this, "err", getClass().getName() + ".installOnDomain() method failed: " + se.toString()); 
    } finally {
      if ( printStrm != null ) {
        printStrm.close();
      }
    }
  }

  public void deployWebApps(Project project, Vector techs) throws ServiceException {
  }

  /**
   * E.g. "/x/domains/domain1" gives "/x/domains/domain1/config/domain.xml".
   */
  public String getDomainFilename(String domainDir) {
    return domainDir + File.separator + "config" + File.separator + "domain.xml";
  }

  /**
   * Scans domain.xml line by line as text rather than parsing XML, storing the ports found in
   * currHttpPort, currHttpsPort and currAdminPort and, when the listener hosts list is a single
   * value, SJSAS_HOST in fileProp.
   */
  public void determineAppServerDomainProperties(String domainFile, Properties fileProp) throws IOException {

      // Markers match as substrings, so an attribute is found only when it sits on the same line
      // as the listener id.
      String adminID = "id=\"admin-listener\"";
      // There is no closing quote here, so any id starting with http-listener, e.g.
      // http-listener-1 or http-listener-2, matches.
      String httpID = "id=\"http-listener";
      String serverHttpListener = "http-listeners=\"http-listener";
      String nonSecure = "security-enabled=\"false\"";
      String secure = "security-enabled=\"true\"";
      String portAttr = "port=\"";
      String hostsAttr = "hosts=\"";

      FileService fileService = null;

      try {
        fileService = (FileService)getServices().getService("fileService");
        if (!fileService.isFile(domainFile)) {
          throw new IOException( resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, file.does.not.exist)") + ": " + domainFile);
        }       
        if (!fileService.canRead(domainFile)) {
          throw new IOException(resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, file.not.readable)") + ": " + domainFile);
        }
        String[] fileContents = fileService.readAsciiFile(domainFile);

        String adminPortElement = null;
        String httpPortElement = null;
        String httpsPortElement = null;
        String serverElement = null;
        String line = null;

        // The scan stops as soon as all four lines are found; for each kind the first matching
        // line wins.
        for(int ct = 0; ct < fileContents.length && (adminPortElement == null || httpPortElement == null || httpsPortElement == null || serverElement == null); ct++) {

          line = fileContents[ct];
          // A matching listener line counts as HTTP when security is disabled and as HTTPS when it
          // is enabled.
          if (line.indexOf(httpID) != -1) {
	   if (httpPortElement == null && line.indexOf(nonSecure) != -1) {
            httpPortElement = line;
           }
           if (httpsPortElement == null && line.indexOf(secure) != -1) {
            httpsPortElement = line;
           }
          } else if (line.indexOf(adminID) != -1) {
            if (line.indexOf(portAttr) != -1) {
              adminPortElement = line;
            }
          } else if (line.indexOf(serverHttpListener) != -1) {
            serverElement = line;
          }
        }

       
        // E.g. a line containing port="8080" yields the text after port=" up to the next quote,
        // "8080"; with no closing quote the field is left unchanged.
        if (adminPortElement != null) {
          int portIndex = adminPortElement.indexOf(portAttr);
          String portSubstring = adminPortElement.substring(portIndex+portAttr.length());
          int quoteIndex = portSubstring.indexOf('"');
          if (quoteIndex != -1) {
            String port = portSubstring.substring(0, quoteIndex);
            currAdminPort = port;
          }
        }

        // The http and https listeners are required.
        if (httpPortElement == null) {
          String installDir = resolveString( "$P(absoluteInstallLocation)" );
          String appServerDir = installDir + File.separator + "jwsdp-shared" + File.separator + "bin";
          throw new IOException( resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, http.port.error)") + " " + appServerDir);
        }

        int portIndex = httpPortElement.indexOf(portAttr);
        String portSubstring = httpPortElement.substring(portIndex+portAttr.length());
        int quoteIndex = portSubstring.indexOf('"');
        if (quoteIndex != -1) {
          String port = portSubstring.substring(0, quoteIndex);
          currHttpPort = port;
        }

        if (httpsPortElement == null) {
          String installDir = resolveString( "$P(absoluteInstallLocation)" );
          String appServerDir = installDir + File.separator + "jwsdp-shared" + File.separator + "bin";
          throw new IOException( resolveString("$L(com.sun.jwsdp.installer.InstallOnAppServerAction, https.port.error)") + " " + appServerDir);
        }

        int httpsPortIndex = httpsPortElement.indexOf(portAttr);
        String httpsPortSubstring = httpsPortElement.substring(httpsPortIndex+portAttr.length());
        int httpsQuoteIndex = httpsPortSubstring.indexOf('"');
        if (httpsQuoteIndex != -1) {
          String port = httpsPortSubstring.substring(0, httpsQuoteIndex);
          currHttpsPort = port;
        }

        // E.g. hosts="localhost" sets SJSAS_HOST to "localhost", while hosts="a,b" sets nothing.
        if (serverElement != null) {
            int hostsIndex = serverElement.indexOf(hostsAttr);
            String hostsSubstring = serverElement.substring(hostsIndex+hostsAttr.length());
            int quoteIndex2 = hostsSubstring.indexOf('"');
            if (quoteIndex2 != -1) {
                String hosts = hostsSubstring.substring(0, quoteIndex2);
                if (hosts.indexOf(',') == -1) {
                    fileProp.setProperty("SJSAS_HOST", hosts);
                }
            }
         }
      } catch (ServiceException se) {
         // File service failures are rethrown as IOException so callers handle one exception type.
         throw new IOException(se.getMessage());
      }
  }

  /**
   * For each domain path, reads its ports, copies them into the arrays at the same index and joins
   * them into comma lists. E.g. two domains with HTTP ports 8080 and 8081 give SJSAS_PORT "8080"
   * and SJSAS_PORT_LIST "8080,8081"; with no domains the single-port properties are empty strings.
   */
  public void determineAppServerProperties(String containerHome, String[] domains, Properties fileProp) throws IOException {
    // collect the ports of each selected domain from its domain.xml
    httpPortList = new String[domains.length];
    httpsPortList = new String[domains.length];
    adminPortList = new String[domains.length];

    String firstHttpPort = "";
    String firstHttpsPort = "";
    String firstAdminPort = "";

    for (int i = 0; i < domains.length; i++) {
	String domain = domains[i];
	String file = getDomainFilename(domain);

	// determine the app server domain properties for the app server
	determineAppServerDomainProperties(file, fileProp);

	httpPortList[i] = currHttpPort;
	httpsPortList[i] = currHttpsPort;
	adminPortList[i] = currAdminPort;

	// The first domain starts each list without a leading comma and supplies the single-port
	// values.
	if (i == 0) {
	    httpPortStringList = currHttpPort;
	    httpsPortStringList = currHttpsPort;
	    adminPortStringList = currAdminPort;
	    firstHttpPort = currHttpPort;
	    firstHttpsPort = currHttpsPort;
	    firstAdminPort = currAdminPort;
	} else {
	    httpPortStringList += "," + currHttpPort;
	    httpsPortStringList += "," + currHttpsPort;
	    adminPortStringList += "," + currAdminPort;
	}
    }

    // set port list properties
    fileProp.setProperty("SJSAS_PORT", firstHttpPort);
    fileProp.setProperty("SJSAS_PORT_LIST", httpPortStringList);
    fileProp.setProperty("HTTPS_PORT", firstHttpsPort);
    fileProp.setProperty("HTTPS_PORT_LIST", httpsPortStringList);
    fileProp.setProperty("ADMIN_PORT", firstAdminPort);
    fileProp.setProperty("ADMIN_PORT_LIST", adminPortStringList);
  }

  /**
   * A replacement reruns the whole install against the current panel values.
   */
  public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException{
    install(support);
  }
}
