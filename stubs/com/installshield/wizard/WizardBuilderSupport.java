/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.IOException;

/** Handed to build(): records what a bean registers with the host. */
public class WizardBuilderSupport {

    /** Classes and packages are all on the class path already: nothing to bundle. */
    public void putClass(String className) throws IOException {
    }

    public void putPackage(String pkg) throws IOException {
    }

    public void putPackage(String pkg, boolean recursive) throws IOException {
    }

    public void logEvent(Object source, String type, String message) {
        Wizard.log(source, type, message);
    }

    /** Every service is served on demand. */
    public void putRequiredService(String name) {
    }

    public ServiceImplementorDef[] getAvailableServiceImplementors() {
        return Wizard.current().getServiceManager().getImplementors();
    }

    public void putStringResolverMethod(StringResolverMethodDef def) {
        Wizard.current().getServiceManager().addResolverMethod(def.getClassName());
    }
}
