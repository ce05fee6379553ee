/*
 * Supplies the "ESR" string resolver method, turning a keyword in args[0] into a path.
 * "javaExecutable" builds the launcher path under the JVM chosen in SelectJVMPanel, and
 * "uninstallDir" returns the directory reported by SaveEnvironmentVariablesAction. invoke catches
 * every StringResolverException from these lookups and returns the keyword itself unchanged.
 */
package com.sun.jwsdp.installer;

import com.installshield.util.StringResolverException;
import com.installshield.util.StringResolverMethod;

import java.io.File;

public class ExtendedStringResolver extends StringResolverMethod {

    public String getName() {
        return "ESR";
    }

    public String invoke(String[] args) {
	try {
	    return invokeWithValidation(args);
	} catch (StringResolverException sre) {
	    // fall back to the unresolved argument
	    return args[0];
	}
    }

    public String invokeWithValidation(String[] args) throws StringResolverException {
	
	if ("javaExecutable".equals(args[0])) {
            String osname = System.getProperty("os.name").toLowerCase();
	    String javaHome = SelectJVMPanel.getSelectedJVM();
	    if (javaHome == null) {
                throw new StringResolverException("Cannot determine location of the Java installation directory");
	    } 

	    // For a selected JVM at /opt/jdk on Linux this yields /opt/jdk/bin/java; on Windows,
	    // C:\jdk gives C:\jdk\bin\javaw.exe.
	    String javaExecutable = javaHome + File.separator + "bin" + File.separator;
	    if (osname.indexOf("windows") >= 0) {
	        javaExecutable += "javaw.exe";
            } else {
                javaExecutable += "java";
            }
	    return javaExecutable;

        } else if ("uninstallDir".equals(args[0])) {
            String uninstallDir = SaveEnvironmentVariablesAction.getUninstallDir();
	    if (uninstallDir != null) {
		return uninstallDir;
	    } 

            throw new StringResolverException("Cannot determine location of uninstall directory");

	} else {
           throw new StringResolverException(args[0] + "is not a valid string to resolve");
        }

    }
}
