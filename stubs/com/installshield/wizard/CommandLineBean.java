/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** A startup bean that runs when its option is on the command line. */
public abstract class CommandLineBean {
    public abstract CommandLineOption getOption();

    public abstract boolean execute(Wizard wizard, String[] parameters);

    public boolean getEarlyExecution() {
        return false;
    }
}
