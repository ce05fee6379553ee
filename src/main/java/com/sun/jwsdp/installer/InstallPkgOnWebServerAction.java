/*
 * Runs the web-server integration for the JWSDP plugin package. install reuses the parent's
 * property-file merge and per-instance loop, while the overridden installServerInstance drives an
 * Ant project built from jwsdp-pluginonsjsws6.1.xml for each selected server instance. For each
 * instance it stops the server, runs integrate.init, runs one integrate.<tech> target per product
 * feature in install order, deploys the saaj web application only when saaj was integrated, and
 * restarts the server in every outcome. Unlike the parent, it runs no
 * deploy.jwsdp-callback.webapps target.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Main;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class InstallPkgOnWebServerAction extends InstallOnWebServerAction {
    
    // This is the name of the file that is run by Ant in the case
    // where the target of the integration is a web server.
    public String integrateFilename = "jwsdp-pluginonsjsws6.1.xml";
    
    // The list of features which are web applications
    public static final String[] WEB_APP_TECHS = {
        "saaj",
    };
                
    public void install(ProductActionSupport support) throws ProductException {
        // Copies the name into the parent's hidden field, so code in InstallOnWebServerAction that
        // reads integrateFilename sees the plugin build file instead of jwsdponsjsws.xml.
        super.integrateFilename = integrateFilename;
        // The parent's install calls installServerInstance once per selected instance, and that
        // call dispatches to the override below.
        super.install(support);
    }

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
        // ant.file and ant.version are set as user properties, which property definitions in the
        // build file cannot override.
        project.setUserProperty("ant.file", buildFile.getAbsolutePath());
        project.setUserProperty("ant.version", Main.getAntVersion());

        project.setProperty("jwsdp.home", installDir);
        project.setProperty("jwsdp_plugin.home", installDir);
        project.setProperty("sjsws.home", containerHome);
        project.setProperty("server.instance", serverInstance);
        project.setProperty("sjsws.port", port);

        // Exactly one of filebased or pkgbased is defined per run, so targets can test which kind
        // of server installation was chosen.
        if (fileBasedInstall) {
            project.setProperty("filebased","true");
        } else {
            project.setProperty("pkgbased","true");
        }

        project.setBaseDir(new File(baseDir));
        // init must run before configureProject so the core task definitions exist while the build
        // file is parsed, and the properties above are already set when it is read.
        project.init();

        // Initialize Ant configuration 
        ProjectHelper.configureProject(project, buildFile);

        DefaultLogger consoleLogger = new DefaultLogger();
        consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
        String traceFile = installDir + File.separator + "log.details";
        PrintStream printStrm = null;
        try {
            // The stream is opened in append mode, so each server instance adds its run to the
            // same log.details file.
            printStrm = new PrintStream(new FileOutputStream(traceFile, true));
            consoleLogger.setOutputPrintStream(printStrm);
            consoleLogger.setErrorPrintStream(printStrm);
        } catch (Exception e) {
            logEvent(this, "err", this.getClass().getName() + 
                ".install() method failed: " + e.toString());
        }

        // If the trace file could not be opened, the logger is never attached and the targets
        // still run without any recorded output.
        if (printStrm != null)
            project.addBuildListener(consoleLogger);

        Date currentTime = new Date();
        project.log("\n====== " + currentTime.toString() + 
                    ", Installer Web Server Integration Log ======");

        // Execute target
        try {
            Vector techs = new Vector();
            try {
                // The server is stopped before any integration target, and is started again after
                // the deploys or a failed target.
                project.executeTarget("stop-sjsws");
            } catch (Exception e) {
                // Failures while stopping the server are ignored
            }
            project.executeTarget("integrate.init");
            ProductService productService = (ProductService)getService("productService");
            SoftwareObject[] objects = productService.getCurrentSoftwareObjectInstallSequence("/product.xml");
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof ProductFeature) {
                    String beanId = ((ProductFeature)objects[i]).getBeanId();
                    String suffix = "Bean";
                    // Bean id "saajBean" gives tech "saaj" and target integrate.saaj.
                    if (beanId.endsWith(suffix)) {
                        String tech = beanId.substring(0, 
                            (beanId.length() - suffix.length()));
                        String target = "integrate." + tech;
                        project.executeTarget(target);
                        // A tech is recorded only after its integrate target returns without
                        // throwing.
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
        } catch (ServiceException se) {
            // Only a ServiceException from the product service lookups is logged here; a
            // BuildException from any target passes to the caller after the finally block has run.
            logEvent(this, "err", this.getClass().getName() + ".installServerInstance() method failed: " + se.toString());
        } finally {
            try {
                // The nested finally closes the trace stream even when start-sjsws itself throws.
                project.executeTarget("start-sjsws");
            } finally {
                if (printStrm != null)
                    printStrm.close();
            }
        }
    }
}
