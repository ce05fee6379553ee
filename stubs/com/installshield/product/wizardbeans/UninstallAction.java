/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.UninstallerArchive;
import com.installshield.product.service.registry.RegistryServiceImpl;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The standard uninstall: every product action that was installed is uninstalled, last first (a
 * file action removes its files and the folders they leave empty), the registry entry is removed,
 * then the uninstaller itself and the folders left empty.
 */
public class UninstallAction extends WizardAction {

    public void execute(WizardBeanEvent event) {
        ProductTree tree = ProductTree.current();
        SoftwareObject product = tree.getRoot();
        String location = product.getAbsoluteInstallLocation();
        ProductActionSupport support = new ProductActionSupport();
        List<ProductAction> actions = tree.getActiveActions();
        Collections.reverse(actions);
        support.getOperationState().setStatusDescription("Uninstalling " + resolveString(product.getDisplayName()));
        for (int i = 0; i < actions.size(); i++) {
            ProductAction action = actions.get(i);
            try {
                support.getOperationState().setStatusDetail(action.getClass().getName());
                action.uninstall(support);
            } catch (ProductException e) {
                logEvent(this, "err", action.getClass().getName() + ": " + e.getMessage());
            }
            support.getOperationState().setPercent(100 * (i + 1) / actions.size());
        }
        try {
            ((RegistryServiceImpl) getService("registryService")).unregister(product.getKey().getUID(), location);
        } catch (ServiceException e) {
            logEvent(this, "err", e);
        }
        UninstallerArchive archive = tree.getUninstallerArchive();
        File jar = new File(archive.getInstallLocation() == null ? location : location + File.separator
            + archive.getInstallLocation(), archive.getArchiveName());
        if (!jar.delete()) {
            jar.deleteOnExit();
        }
        removeEmptyFolders(new File(location));
        support.getOperationState().setStatusDetail("done");
        getServices().displayUserMessage("Uninstall",
            resolveString(product.getDisplayName()) + " was removed from " + location + ".", 1);
    }

    /** Removes the folders under dir, and dir, that hold nothing. */
    private static void removeEmptyFolders(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory() && !java.nio.file.Files.isSymbolicLink(children[i].toPath())) {
                removeEmptyFolders(children[i]);
            }
        }
        dir.delete();
    }
}
