/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/** A step of the install, placed in the product tree. */
public class ProductAction extends ProductBean {

    public void build(ProductBuilderSupport support) {
    }

    public void install(ProductActionSupport support) throws ProductException {
    }

    /** Called instead of install when an older version is installed at the same place. */
    public void replace(ProductAction oldAction, ProductActionSupport support) throws ProductException {
        install(support);
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
    }

    /** A relative weight for the progress shown. */
    public int getEstimatedTimeToInstall() {
        return 1;
    }

    public RequiredBytesTable getRequiredBytes() {
        return new RequiredBytesTable();
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public WizardServices getServices() {
        return Wizard.current().getServices();
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }

    public ProductTree getProductTree() {
        return ProductTree.current();
    }
}
