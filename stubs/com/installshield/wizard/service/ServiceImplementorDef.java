/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service;

import java.util.ArrayList;
import java.util.List;

/** The implementation classes available for one named service. */
public class ServiceImplementorDef {
    private final String name;
    private final List<String> impls = new ArrayList<String>();

    public ServiceImplementorDef(String name, String impl) {
        this.name = name;
        impls.add(impl);
    }

    public String getName() {
        return name;
    }

    public void addImpl(String className) {
        if (!impls.contains(className)) {
            impls.add(className);
        }
    }

    public List<String> getImpls() { return impls; }
}
