/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service;

/** Registers a StringResolverMethod class, answering $<name>(...) forms. */
public class StringResolverMethodDef {
    private final String className;

    public StringResolverMethodDef(String className, int argumentCount) {
        this.className = className;
    }

    public String getClassName() { return className; }
}
