/*
 * Command-line probe that reports through its exit status whether the running Java is a 1.5 or 1.6
 * JDK. It exits with 0 after printing java.home when the compiler class can be loaded, with 1 for
 * any other version or a runtime without the compiler, and with 3 when an exception escapes.
 */
package com.sun.jwsdp.installer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;

public class CheckJVM {

    public static void main(String[] args) {
        try {
	    String specVersion = System.getProperty("java.specification.version");
	    if (specVersion.equals("1.3") || specVersion.equals("1.4")) {
		System.exit(1);
	    } else {
		if (!specVersion.equals("1.5") && !specVersion.equals("1.6")) {
		    System.exit(1);
		}
	    }
	    String javaHome = System.getProperty("java.home");
	    if (isJDK(javaHome)) {
		System.out.print(javaHome);
		System.exit(0);		
	    }
            System.exit(1);    
	} catch (Exception e) {
	    System.exit(3);
	}

    }

    private static boolean isJDK(String javaHomePath) {
	File javaHome = null;
	try {
	    javaHome = new File(javaHomePath);
	} catch (Exception e){
	    return false;
	}

	Class clazz = null;
	// Looks for tools.jar both beside and inside java.home: for java.home /opt/jdk/jre, the
	// candidates are /opt/jdk/lib/tools.jar and /opt/jdk/jre/lib/tools.jar.
	String [] toolsPaths = new String[2];
	toolsPaths[0] = javaHome.getParent() +
	    File.separator + "lib" +
	    File.separator + "tools.jar";
	toolsPaths[1] = javaHome.getPath() +
	    File.separator + "lib" +
	    File.separator + "tools.jar";
	File toolsFile = null;
	for (int i =0; i < toolsPaths.length; i++) {
	    ClassLoader loader = ClassLoader.getSystemClassLoader();
	    toolsFile = new File(toolsPaths[i]);
	    if (!toolsFile.isFile() || !toolsFile.canRead()) {
		toolsFile = null;
	    }
	    if (toolsFile != null) {
		try {
		    URL toolsURL = toolsFile.toURL();
		    Class loaderClass = loader.loadClass("java.net.URLClassLoader");
		    Class[] argTypes = {URL[].class};
		    Constructor constructor =
			loaderClass.getConstructor(argTypes);
		    Object[] args = { new URL[] {toolsURL}};
		    loader  = (ClassLoader)constructor.newInstance(args);
		} catch (Exception e) {
		    toolsFile = null;
		}
	    }
	    // Even without a readable tools.jar, the system class loader is tried, so a compiler
	    // already on the class path also counts; a failed load is swallowed and the next candidate
	    // is tried.
	    try {
		clazz = loader.loadClass("com.sun.tools.javac.Main");
		if (clazz != null) {
		    break;
		}
	    } catch (Exception e) {}
	}
	if (clazz != null) {
	    return true;
	} else {
	    return false;
	}
    }
}
