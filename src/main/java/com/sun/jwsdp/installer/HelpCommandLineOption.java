/*
 * Handles the help command-line option by printing the usage text to standard output and ending
 * the JVM with status 0; getEarlyExecution reports true for this option.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;

public class HelpCommandLineOption extends CommandLineBean {

    public CommandLineOption getOption() {
        return new CommandLineOption("help");
    }

    public boolean execute(Wizard wizard, String[] parameters) {
	String msg =
	    "\n\nUsage: <BINARY.EXE> [install-options] [-console|-silent]\n" +
	    "\nwhere install-options are:" +
	    "\n\t-is:javahome <Java(TM) 2 SDK installation directory>" +
	    "\n\t-is:tempdir <temporary directory>" +
	    "\n\t-P installLocation=\"<installation directory>\"\n" + 
	    "\n\t-W container.installLocation=\"<web container installation directory>\"\n" + 
	    "\nand -console|-silent are defined as:" +
	    "\n\t-console    The installer is run from the command line" +
	    "\n\t-silent     The installation is done with no user interaction";
	System.out.println (msg);
	// System.exit ends the process here, so the return below is never reached.
	System.exit (0);
	return true;
    }

    public boolean getEarlyExecution() {
	return true;
    }
}
