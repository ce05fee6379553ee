/*
 * Undoes container integration at uninstall by running Ant targets from integration build files in
 * the install's jwsdp-shared/bin directory. execute asks the product service which of three
 * container beans is active and calls exactly one revert method. The app server and Web Server
 * paths read a properties file of comma-separated lists and build a fresh Ant project for each
 * domain or server instance, while Tomcat gets a single project. Each project first tries to stop
 * its container, ignoring any failure, then runs revert targets, appending its Ant log to
 * log.details when that file can be opened. build registers the packages and the product service
 * that these steps use when the uninstaller runs.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.UninstallAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 *  Reverts the container integration changes during uninstall.
 */ 
public class ContainerUninstallAction extends UninstallAction {

    /**
     * Build file run by uninstallServerInstance, resolved against jwsdp-shared/bin; the app server
     * path takes its file name from a bean property instead.
     */
    public String WebServerIntegrateFilename = "jwsdponsjsws.xml";
    /**
     * Build file run by revertTomcat, also resolved against jwsdp-shared/bin.
     */
    public String TomcatIntegrateFilename = "jwsdpontomcat.xml";

    /**
     * Bean build method.
     * @param support wizard builder support
     */
    public void build( WizardBuilderSupport support ) {

        // The parent build runs first; the package and service registrations below are added on
        // top of it.
        super.build( support );

	try {
            // Registers this package, the wizard service package and Ant with the builder, because
            // the revert methods use Ant's Project and the product service when the uninstaller
            // runs.
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
            support.putPackage("org.apache.tools.ant", true);
	}
        catch (java.io.IOException e) {
            // A failed package registration is only logged; the build continues and productService
            // is still required below.
            support.logEvent(this, "err",
                getClass().getName() + ".build() method failed");
	}
        // put required services
        support.putRequiredService( "productService" );
    }

    public void revertAppServer() {
        // Install root; both the props file and the Ant base directory are resolved under it.
        String installDir = resolveString("$P(absoluteInstallLocation)");
        FileInputStream is = null;
        String fileName = null;
        Properties fileProps = new Properties();

        fileName = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin" + File.separator + "sjsas.props";

        // A missing or unreadable sjsas.props is ignored, leaving fileProps empty, so every list
        // below defaults to "" and the loop runs zero times.
        try {
            is = new FileInputStream(fileName);
            fileProps.load(is);
        } catch (Exception e) { 
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }

        // The five lists are parallel: the nth domain pairs with the nth directory and ports.
        // Example: DOMAIN_NAME_LIST=d1,d2 and SJSAS_PORT_LIST=8080,8081 give uninstallDomain(d1,
        // ..., 8080) and then (d2, ..., 8081).
        String domainList = fileProps.getProperty("DOMAIN_NAME_LIST", "");
        String domainDirList = fileProps.getProperty("DOMAIN_DIR_LIST", "");
        String httpPortList = fileProps.getProperty("SJSAS_PORT_LIST", "");
        String httpsPortList = fileProps.getProperty("HTTPS_PORT_LIST", "");
        String adminPortList = fileProps.getProperty("ADMIN_PORT_LIST", "");

        StringTokenizer domains = new StringTokenizer(domainList, ",");
        StringTokenizer domainDirs = new StringTokenizer(domainDirList, ",");
        StringTokenizer httpPorts = new StringTokenizer(httpPortList, ",");
        StringTokenizer httpsPorts = new StringTokenizer(httpsPortList, ",");
        StringTokenizer adminPorts = new StringTokenizer(adminPortList, ",");
        // Only the domain list drives the loop, so each other list needs at least as many tokens,
        // or nextToken throws NoSuchElementException. StringTokenizer drops empty fields, so
        // "a,,b" yields two tokens and shifts the pairing.
        while (domains.hasMoreTokens()) {
            uninstallDomain(domains.nextToken(), domainDirs.nextToken(),
                httpPorts.nextToken(), httpsPorts.nextToken(),
                adminPorts.nextToken(), fileProps);
        }
    }

    public void uninstallDomain(final String domain, final String domainDir,
            final String httpPort, final String httpsPort,
            final String adminPort, final Properties fileProps) {

        String installDir = resolveString("$P(absoluteInstallLocation)");
        // SJSAS_HOME and sjsas.conf.home come from the props loaded by revertAppServer;
        // sjsas.conf.home is forwarded only when present.
        String containerHome = fileProps.getProperty("SJSAS_HOME");
        String confHome = fileProps.getProperty("sjsas.conf.home");

        // Create the Project
        Project project = new Project();
        String baseDir = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin";
        // Unlike the other paths, the build file name comes from the ASIntegbean property rather
        // than from a field of this class.
        String integFilename = resolveString("$P(ASIntegbean.integrateFilename)");

        // Set Ant Properties
        File buildFile = new File(baseDir, integFilename);
        // ant.file and ant.version are set as user properties, which the build file cannot
        // override; the rest are ordinary properties.
        project.setUserProperty("ant.file" , buildFile.getAbsolutePath());
        project.setUserProperty("ant.version" , Main.getAntVersion());
        project.setProperty("jwsdp.home", installDir);
        project.setProperty("jwsdp_plugin.home", installDir);

        // Per-domain values for the build file; each port property is named after its source list
        // without the _LIST suffix.
        project.setProperty("sjsas.home", containerHome);
        project.setProperty("domain.name", domain);
        project.setProperty("domain.dir", domainDir);
        project.setProperty("SJSAS_PORT", httpPort);
        project.setProperty("HTTPS_PORT", httpsPort);
        project.setProperty("ADMIN_PORT", adminPort);
        if (confHome != null)
            project.setProperty("sjsas.conf.home", confHome);

        // Retrieve the filebased or pkgbased property values
        if (fileProps.getProperty("filebased") != null)
            project.setProperty("filebased", fileProps.getProperty("filebased"));
        if (fileProps.getProperty("pkgbased") != null)
            project.setProperty("pkgbased", fileProps.getProperty("pkgbased"));

        // The base directory is set before init and configureProject, so relative paths in the
        // build file resolve against jwsdp-shared/bin.
        project.setBaseDir(new File(baseDir));

        // Initialize the Project
        project.init();

        //Configure the Project
        ProjectHelper.configureProject(project, buildFile);
        // The logger passes INFO and more severe messages, and sends both output and errors to one
        // appending stream on log.details.
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        String traceFile = installDir + File.separator + "log.details";
        PrintStream printStrm = null;
        try {
            printStrm =
                new PrintStream(new FileOutputStream(traceFile, true));
            logger.setOutputPrintStream(printStrm);
            logger.setErrorPrintStream(printStrm);
        } catch (Exception e) {
            // If log.details cannot be opened, the error is logged and the targets still run, but
            // with no Ant listener attached.
            logEvent(this, "err",
                getClass().getName() + ".install() method failed: " +
                e.toString());
        }

        // The listener is attached only once the stream is set, and before project.log, so the
        // banner below reaches log.details.
        if (printStrm != null)
            project.addBuildListener(logger);
        Date currentTime = new Date();
        project.log("\n\n===== " + currentTime.toString() +
         ", Uninstaller Web Server Integration Log =====");

        // Execute the specified target
        try {
            // Stopping is best effort: any exception, such as a missing target or an already
            // stopped server, is discarded so the revert targets still run.
            try { project.executeTarget("stop-sjsas"); } catch (Exception e) { }
            // The product service supplies the feature install sequence; its ServiceException is
            // the only exception the outer try catches.
            ProductService ps = (ProductService)getService("productService");

        // Get the current install sequence
        SoftwareObject[] so = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");

        // Revert the changes of each feature bean
        for (int i = 0; i < so.length; i++) {
            // Only ProductFeature entries can map to a target; other software objects are skipped.
            if (so[i] instanceof ProductFeature) {
                String beanId = ((ProductFeature) so[i]).getBeanId();
                String suffix = "Bean";

                // Invoke the revert.beanX.changes target
                if (beanId.endsWith(suffix)) {
                    // Strips the trailing "Bean", so beanId "xyzBean" gives target
                    // "revert.xyz.changes". The suffix check is case-sensitive, so an id such as
                    // "AppServerbean" is skipped.
                    String target =
                        "revert." + beanId.substring(0, beanId.length() -
                        suffix.length()) + ".changes";
                    // A BuildException from any revert target is not caught here: it ends the
                    // loop, skips clean and reaches the caller, while finally still closes the log
                    // stream.
                    project.executeTarget(target);
                }
            }
        }
            // clean runs once per domain, after all of that domain's feature targets.
            project.executeTarget("clean");

        } catch (ServiceException se) {
            // A service failure is logged and ends this domain's work; revertAppServer then goes
            // on to the next domain.
            logEvent(this, "err",
                getClass().getName() + ".revertAppServer() method failed: " +
                se.toString());
        } finally {
            // Closing in finally also covers exceptions thrown by executeTarget.
            if (printStrm != null)
                printStrm.close();
        }
    }


    public void revertWebServer() {
        String installDir = resolveString("$P(absoluteInstallLocation)");
        FileInputStream is = null;
        String fileName = null;
        Properties fileProps = new Properties();

        fileName = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin" + File.separator + "sjsws.props";

        // A missing sjsws.props is ignored, as in revertAppServer; with no SERVER_INSTANCE_LIST
        // nothing is reverted.
        try {
            is = new FileInputStream(fileName);
            fileProps.load(is);
        } catch (Exception e) { 
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }

        String serverList = fileProps.getProperty("SERVER_INSTANCE_LIST", "");
        StringTokenizer servers = new StringTokenizer(serverList, ",");
        // Each instance gets its own Ant project; the whole props object is passed so each project
        // can read SJSWS_HOME and the filebased and pkgbased flags.
        while (servers.hasMoreTokens()) {
            uninstallServerInstance(servers.nextToken(), fileProps);
        }
    }


    public void uninstallServerInstance(final String serverInstance,
            final Properties props) {

        String installDir = resolveString("$P(absoluteInstallLocation)");
        String containerHome = props.getProperty("SJSWS_HOME");

        // Create the Project
        Project project = new Project();
        String baseDir = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin";

        // Set Ant Properties
        File buildFile = new File(baseDir, WebServerIntegrateFilename);
        project.setUserProperty("ant.file" , buildFile.getAbsolutePath());
        project.setUserProperty("ant.version" , Main.getAntVersion());
        project.setProperty("jwsdp.home", installDir);
        project.setProperty("jwsdp_plugin.home", installDir);

        // Only the container home and instance name vary per call; this path has no per-feature
        // loop and no clean target.
        project.setProperty("sjsws.home", containerHome);
        project.setProperty("server.instance", serverInstance);

        // Retrieve the filebased or pkgbased property values
        if (props.getProperty("filebased") != null)
            project.setProperty("filebased", props.getProperty("filebased"));
        if (props.getProperty("pkgbased") != null)
            project.setProperty("pkgbased", props.getProperty("pkgbased"));

        project.setBaseDir(new File(baseDir));

        // Initialize the Project
        project.init();

        //Configure the Project
        ProjectHelper.configureProject(project, buildFile);
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        String traceFile = installDir + File.separator + "log.details";

        PrintStream printStrm = null;
        try {
            printStrm =
                new PrintStream(new FileOutputStream(traceFile, true));
            logger.setOutputPrintStream(printStrm);
            logger.setErrorPrintStream(printStrm);
        } catch (Exception e) {
            logEvent(this, "err",
                getClass().getName() + ".install() method failed: " +
                e.toString());
        }

        if (printStrm != null)
            project.addBuildListener(logger);
        Date currentTime = new Date();
        project.log("\n\n===== " + currentTime.toString() +
         ", Uninstaller Web Server Integration Log =====");

        // Execute the specified target
        try { project.executeTarget("stop-sjsws"); } catch (Exception e) { }
        try {
            // A BuildException here propagates to revertWebServer and stops the loop over the
            // remaining instances, after the stream is closed.
            project.executeTarget("revert.sjsws.changes");
        } finally {
            if (printStrm != null)
                printStrm.close();
        }
    }


    public void revertTomcat() {
        String installDir = resolveString("$P(absoluteInstallLocation)");
        FileInputStream is = null;
        String fileName = null;
        Properties fileProps = new Properties();

        fileName = installDir + File.separator + "conf" +
            File.separator + "jwsdp.properties";

        // Unlike the other two paths, a load failure here ends the method before any Ant project
        // is built.
        try {
            is = new FileInputStream(fileName);
            fileProps.load(is);
        } catch (Exception e) { 
            // Without CATALINA_HOME there is no known Tomcat to revert.
            logEvent(this, "err", getClass().getName() + ".revertTomcat() method failed: " + e.toString());
            return;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
            }
        }

        String containerHome = fileProps.getProperty("CATALINA_HOME");

        // Create the Project
        Project project = new Project();
        String baseDir = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin";

        // Set Ant Properties
        File buildFile = new File(baseDir, TomcatIntegrateFilename);
        project.setUserProperty("ant.file" , buildFile.getAbsolutePath());
        project.setUserProperty("ant.version" , Main.getAntVersion());
        // This path does not set jwsdp_plugin.home, filebased or pkgbased; only jwsdp.home and
        // catalina.home are passed.
        project.setProperty("jwsdp.home", installDir);

        project.setProperty("catalina.home", containerHome);

        project.setBaseDir(new File(baseDir));

        // Initialize the Project
        project.init();

        //Configure the Project
        ProjectHelper.configureProject(project, buildFile);
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        String traceFile = installDir + File.separator + "log.details";
        PrintStream printStrm = null;
        try {
            printStrm =
                new PrintStream(new FileOutputStream(traceFile, true));
            logger.setOutputPrintStream(printStrm);
            logger.setErrorPrintStream(printStrm);
        } catch (Exception e) {
            logEvent(this, "err",
                getClass().getName() + ".install() method failed: " +
                e.toString());
        }

        if (printStrm != null)
            project.addBuildListener(logger);
        Date currentTime = new Date();
        project.log("\n\n===== " + currentTime.toString() +
         ", Uninstaller Web Server Integration Log =====");

        // Execute the specified target
        try {
            // Best-effort stop, as on the other paths; any failure is discarded.
            try { project.executeTarget("stop-tomcat"); } catch (Exception e) { }
            ProductService ps = (ProductService)getService("productService");

            // Get the current install sequence
            SoftwareObject[] so = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");

            // Revert the changes of each feature bean
            for (int i = 0; i < so.length; i++) {
                if (so[i] instanceof ProductFeature) {
                    String beanId = ((ProductFeature) so[i]).getBeanId();
                    String suffix = "Bean";

                    // Invoke the revert.beanX.changes target
                    if (beanId.endsWith(suffix)) {
                        String target = "revert." +
                            beanId.substring(0, beanId.length() -
                            suffix.length()) + ".changes";
                        // Targets are derived as in uninstallDomain; a BuildException escapes to
                        // execute after the stream closes.
                        project.executeTarget(target);
                    }
                }
            }
            // clean runs once, after every feature target has run.
            project.executeTarget("clean");

        } catch (ServiceException se) {
            logEvent(this, "err",
                getClass().getName() + ".revertTomcat() method failed: " +
                se.toString());
        } finally {
            if (printStrm != null)
                printStrm.close();
        }
    }

    /**
     * Reverts at most one container. The app server takes precedence over Web Server, and Web
     * Server over Tomcat.
     */
    public void execute(WizardBeanEvent event) {
        // All three flags start false, so a flag whose lookup never happens leaves that container
        // unreverted.
        Boolean appServerInstalled = new Boolean(false);
        Boolean webServerInstalled = new Boolean(false);
        Boolean tomcatInstalled = new Boolean(false);

        // Reads the three bean "active" flags in order; a ServiceException stops the remaining
        // reads, and their flags stay false.
        try {
            ProductService ps = (ProductService)getService("productService");
            appServerInstalled =
                (Boolean) ps.getProductBeanProperty("/product.xml",
                "AppServerbean", "active");
            webServerInstalled =
                (Boolean) ps.getProductBeanProperty("/product.xml",
                "WebServerbean", "active");
            tomcatInstalled =
                (Boolean) ps.getProductBeanProperty("/product.xml",
                "tomcatbean", "active");
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        // Example: with the app server false and both Web Server and Tomcat true, only
        // revertWebServer is called.
        if (appServerInstalled.equals(Boolean.TRUE)) {
            revertAppServer();
        } else if (webServerInstalled.equals(Boolean.TRUE)){
            revertWebServer();
        } else if (tomcatInstalled.equals(Boolean.TRUE)) {
            revertTomcat();
        }
    }
}
