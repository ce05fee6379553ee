package com.sun.jwsdp.installer;

import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

import org.apache.tools.ant.Project;

/**
 * Subclass of InstallOnAppServerAction that changes the name of the Ant
 * script and the set of archives to be deployed when run in the context
 * of integrating the JWSDP plugin with a Sun Java System application
 * server.
 */
public class InstallPkgOnAppServerAction extends InstallOnAppServerAction {
    
    // This is the name of the file that is run by Ant in the case
    // where the target of the integration is an application server.
    public String integrateFilename = "jwsdp-pluginonsjsas8.1.xml";
    
    // The list of features which are web applications
    public static final String[] WEB_APP_TECHS = {
        "saaj",
    };
                
    /**
     * This class's integrateFilename hides the parent's field. Copying it into super before
     * installing makes the parent's Ant run use this build file.
     */
    public void install(ProductActionSupport support) throws ProductException {
        super.integrateFilename = integrateFilename;
        super.install(support);
    }
    
    /**
     * Static fields are hidden rather than overridden, so this method reads this class's list and
     * deploys only saaj, and only if it was installed.
     */
    public void deployWebApps(Project project, Vector techs)
            throws ServiceException {
        for (int i = 0; i < WEB_APP_TECHS.length; i ++) {
            if (techs.contains(WEB_APP_TECHS[i])) {
                String target = "deploy." + WEB_APP_TECHS[i] + ".webapps";
                project.executeTarget(target);
            }
        }
    }
}
