/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.Uninstaller;
import com.installshield.product.UninstallerArchive;
import com.installshield.product.service.registry.RegistryServiceImpl;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceManager;

import java.io.File;
import java.util.List;

/**
 * The install step: runs the active product actions in tree order (replace instead of install when
 * this product is already registered at the location), showing status and progress, then records
 * the installation in the registry and writes the uninstaller. A ProductException stops the install
 * and is reported.
 */
public class ProductInstallAction extends WizardAction {

    public void execute(WizardBeanEvent event) {
        ProductTree tree = ProductTree.current();
        SoftwareObject product = tree.getRoot();
        String location = product.getAbsoluteInstallLocation();
        ProductActionSupport support = new ProductActionSupport();
        List<ProductAction> actions = tree.getActiveActions();
        int total = 0;
        for (ProductAction action : actions) {
            total += Math.max(1, action.getEstimatedTimeToInstall());
        }
        try {
            RegistryServiceImpl registry = (RegistryServiceImpl) getService("registryService");
            boolean replacing = registry.getSoftwareObject(product.getKey().getUID(), location) != null;
            support.getOperationState().setStatusDescription("Installing " + resolveString(product.getDisplayName()));
            int done = 0;
            for (ProductAction action : actions) {
                support.getOperationState().setStatusDetail(action.getClass().getName());
                if (replacing) {
                    action.replace(action, support);
                } else {
                    action.install(support);
                }
                done += Math.max(1, action.getEstimatedTimeToInstall());
                support.getOperationState().setPercent(100 * done / Math.max(1, total));
            }
            registry.register(product, location);
            // The uninstaller: <install>/<uninstaller location>/<archive name>, the code and the state as installed.
            UninstallerArchive archive = tree.getUninstallerArchive();
            String folder = archive.getInstallLocation() == null ? location : location + File.separator + archive.getInstallLocation();
            Uninstaller.write(tree, new File(folder, archive.getArchiveName()));
            support.getOperationState().setStatusDetail("done");
        } catch (ProductException e) {
            fail(e.getMessage(), e.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.toString(), 1);
        }
    }

    private void fail(String message, int code) {
        logEvent(this, "err", "The install stopped: " + message);
        getServices().displayUserMessage("Install failed", message, 4);
        ((ServiceManager) getServices()).setExitCode(code);
    }
}
