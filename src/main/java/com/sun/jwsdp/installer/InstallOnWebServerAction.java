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
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Product action that merges the wizard panel settings into sjsws.props, then runs the Ant
 * integration build once for each selected web server instance.
 */
public class InstallOnWebServerAction extends ProductAction {

    private static String[] APP_PROP_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator +
        "jsws.props",
    };
    
    // This is the name of the file that is run by Ant in the case
    // where a web server is the target of the integration.
    public String integrateFilename = "jwsdponsjsws.xml";

    // The list of features which are web applications
    public static final String[] WEB_APP_TECHS = {
        "saaj", 
        "wsi-sampleapp"
    };

    // Bundles the installer classes and the required Ant packages
    public void build(ProductBuilderSupport builder) {
        super.build(builder);
        try {
            builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
            
            builder.putPackage( "org.apache.tools.ant", true );
            builder.putPackage( "org.apache.tools.zip", true );
            builder.putPackage( "org.apache.tools.tar", true );
            builder.putPackage( "org.apache.tools.bzip2", true );
            
            builder.putPackage( "org.apache.tools.ant.taskdefs", true );
            builder.putPackage( "org.apache.tools.ant.taskdefs.optional", true );
        } catch (IOException e) {
            builder.logEvent(this, "err", this.getClass().getName() + 
                ".build() method failed");
        }
    }
    
    // Update Jwsdp property files with data from panels.
    public void install(ProductActionSupport support) throws ProductException {
    
        // Obtain JWSDP installation location
        String installDir = resolveString("$P(absoluteInstallLocation)");

        // Update the Jwsdp shared property file for the web server integration

        Properties fileProps = new Properties();

        // The existing file is loaded first, so keys that no panel sets keep their stored values.
        String fileName = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin" + File.separator + "sjsws.props";

        FileInputStream is = null;
        try {
            is = new FileInputStream(fileName);
            fileProps.load(is);
        } catch (Exception e) {
            // ignore not found errors 
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ioe) {}
        }

        // Now update with information from panels
        Properties props = SelectContainerPanel.getProperties();
        // Panels are merged in this order: container, web server properties, server instance. A
        // key set by more than one panel keeps the value from the last panel merged.
        Enumeration names = props.propertyNames();
        String key = null;
        while (names.hasMoreElements()) {
            key = (String) names.nextElement();
            fileProps.setProperty(key, props.getProperty(key));
        }

        // containerHome comes only from the container panel and is passed unchanged to every
        // server instance below. It is null when that panel has no SJSWS_HOME entry.
        String containerHome = props.getProperty("SJSWS_HOME");
        
        props = WebServerPropertiesPanel.getProperties();
        names = props.propertyNames();
        while (names.hasMoreElements()) {
            key = (String) names.nextElement();
            fileProps.setProperty(key, props.getProperty(key));
        }

        props = SelectServerInstancePanel.getProperties();
        names = props.propertyNames();
        while (names.hasMoreElements()) {
            key = (String) names.nextElement();
            fileProps.setProperty(key, props.getProperty(key));
        }


        // Update file
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(fileName);
            fileProps.store(os,null);
        } catch (Exception e) {
            support.logEvent(this, "err", this.getClass().getName() + ".install() method failed: " + e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                support.logEvent(this, "err", this.getClass().getName() + ".install() method failed: " + e.toString());
            }
        }               

        // get all selected server instances and ports and iterate over them
        // to deploy the service archives in each of the server instances
        String[] servers = SelectServerInstancePanel.getSelectedServerInstances();
        String[] ports = SelectServerInstancePanel.getSelectedServerPorts();

        // servers and ports are parallel arrays, so ports[j] belongs to servers[j], and ports
        // needs at least as many entries as servers.
        for (int j = 0; j < servers.length; j++) {
            String serverInstance = servers[j];
            String port = ports[j];
            installServerInstance(serverInstance, port, containerHome);
        }
    }

    /**
     * Runs the Ant targets in integrateFilename for one server instance, in this order: stop,
     * integrate.init, one integrate.<tech> per installed feature, webapp deploys, callback deploy,
     * start.
     */
    public void installServerInstance(String serverInstance, String port, 
                                      String containerHome) {
        // Obtain JWSDP installation location
        String installDir = resolveString("$P(absoluteInstallLocation)");
        boolean fileBasedInstall = 
            SelectContainerPanel.getSelectedContainerFileBasedInstall();

        // Configure Ant
        Project project = new Project();

        String baseDir = installDir + File.separator + "jwsdp-shared" +
            File.separator + "bin";
        File buildFile = new File(baseDir,integrateFilename);
        project.setUserProperty("ant.file", buildFile.getAbsolutePath());
        project.setUserProperty("ant.version", Main.getAntVersion());

        project.setProperty("jwsdp.home", installDir);
        project.setProperty("jwsdp_plugin.home", installDir);
        project.setProperty("sjsws.home", containerHome);
        project.setProperty("server.instance", serverInstance);
        project.setProperty("sjsws.port", port);

        if (fileBasedInstall) {
            project.setProperty("filebased","true");
        } else {
            project.setProperty("pkgbased","true");
        }

        project.setBaseDir(new File(baseDir));
        // init loads the core task definitions, so it must run before configureProject parses the
        // build file.
        project.init();

        // Initialize Ant configuration 
        ProjectHelper.configureProject(project, buildFile);

        DefaultLogger consoleLogger = new DefaultLogger();
        consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
        String traceFile = installDir + File.separator + "log.details";
        PrintStream printStrm = null;
        try {
            printStrm = new PrintStream(new FileOutputStream(traceFile, true));
            consoleLogger.setOutputPrintStream(printStrm);
            consoleLogger.setErrorPrintStream(printStrm);
        } catch (Exception e) {
            logEvent(this, "err", this.getClass().getName() + 
                ".install() method failed: " + e.toString());
        }

        if (printStrm != null)
            project.addBuildListener(consoleLogger);

        Date currentTime = new Date();
        project.log("\n====== " + currentTime.toString() + 
                    ", Installer Web Server Integration Log ======");

        // Execute target
        try {
            Vector techs = new Vector();
            try {
                // The server is stopped before any integration target runs and is started again
                // after all deploys or a failed target.
                project.executeTarget("stop-sjsws");
            } catch (Exception e) {
                // Failures while stopping the server are ignored
            }
            project.executeTarget("integrate.init");
            ProductService productService = (ProductService)getService("productService");
            // Only ProductFeature beans whose id ends in "Bean" map to a target; for example,
            // "saajBean" runs integrate.saaj and records "saaj".
            SoftwareObject[] objects = productService.getCurrentSoftwareObjectInstallSequence("/product.xml");
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof ProductFeature) {
                    String beanId = ((ProductFeature)objects[i]).getBeanId();
                    String suffix = "Bean";
                    if (beanId.endsWith(suffix)) {
                        String tech = beanId.substring(0, 
                            (beanId.length() - suffix.length()));
                        String target = "integrate." + tech;
                        project.executeTarget(target);
                        techs.addElement(tech);
                    }
                }
            }
            // Deploy the webapps, if the respective technology were part of
            // the browsed install set
            for (int i = 0; i < WEB_APP_TECHS.length; i ++) {
                if (techs.contains(WEB_APP_TECHS[i])) {
                    String target = "deploy." + WEB_APP_TECHS[i] + ".webapps";
                    project.executeTarget(target);
                }
            }
            // The callback webapp is deployed whatever features were selected.
            project.executeTarget("deploy.jwsdp-callback.webapps");
        } catch (ServiceException se) {
            logEvent(this, "err", this.getClass().getName() + ".installServerInstance() method failed: " + se.toString());
        } finally {
            try {
                project.executeTarget("start-sjsws");
            } finally {
                if (printStrm != null)
                    printStrm.close();
            }
        }
    }


    /**
     * A replacement runs the full install again; the old bean is not consulted.
     */
    public void replace(ProductAction oldbean, ProductActionSupport support)
        throws ProductException {
        install(support);
    }
}
