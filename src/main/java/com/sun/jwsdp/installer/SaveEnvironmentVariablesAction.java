package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;

/**
 * This action saves the important environment variables to a setenv file, to be
 * used during startup.
 *
 */
public class SaveEnvironmentVariablesAction extends ProductAction {

    /**
     * All variables currently target the same setenv script per platform. Separate arrays let each
     * variable's target files differ.
     */
    public static final String[] JAVA_HOME_WINDOWS_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.bat"
    };

    public static final String[] JAVA_HOME_UNIX_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.sh"
    };

    public static final String[] ANT_HOME_WINDOWS_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.bat"
    };

    public static final String[] ANT_HOME_UNIX_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.sh"
    };

    public static final String[] ANT_OPTS_WINDOWS_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.bat"
    };

    public static final String[] ANT_OPTS_UNIX_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.sh"
    };

    public static final String[] JWSDP_HOME_WINDOWS_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.bat"
    };

    public static final String[] JWSDP_HOME_UNIX_FILES = {
        "jwsdp-shared" + File.separator + "bin" + File.separator + "setenv.sh"
    };

    /**
     * Entries are read as (file, variable name) pairs, because the PRODUCT_HOME loops consume two
     * entries per iteration. Both arrays are empty, so those loops never run.
     */
    public static final String[] PRODUCT_HOME_WINDOWS_FILES = {};

    public static final String[] PRODUCT_HOME_UNIX_FILES = {};
    
    /**
     * Static and set during install. It stays null when the uninstaller archive has no install
     * location.
     */
    private static String uninstallDir = null;

    public static String getUninstallDir() {
        return uninstallDir;
    }

    public static synchronized void setUninstallDir(String uninstallDir) {
        SaveEnvironmentVariablesAction.uninstallDir = uninstallDir;
    }

    public void build(ProductBuilderSupport builder) {
        super.build(builder);

        try {
            // required packages
            builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
        }
        catch(IOException e) {
            builder.logEvent(this, "err", getClass().getName() + ".build() method failed");
        }
        
        // depends upon loading product.xml service to get ANT location
        builder.putRequiredService("productService");
    }
    
    /**
     * Appends the environment settings to the setenv scripts under the install location. A failure
     * on one file is logged and the rest continue.
     */
    public void install(ProductActionSupport install) throws ProductException {
        String installDir = resolveString("$P(absoluteInstallLocation)");

        String [] elements = null;
        String osname;

        osname = System.getProperty("os.name").toLowerCase();

        //
        // Save JAVA_HOME first
        //

        // determine JRE being used to verify if it's a JVM
        String javaHome = SelectJVMPanel.getSelectedJVM();
        // If no JVM was chosen in the panel, the JVM running the installer is checked instead. If
        // that fails, the action aborts before any file is written.
        if(javaHome == null) {
            try {
                javaHome = (new SelectJVMPanel()).checkJVM(System.getProperty("java.home"));
                SelectJVMPanel.setSelectedJVM(javaHome);
            } catch(Exception e) {
                throw new ProductException(601, "Cannot determine location of the Java installation directory");
            }
        }
        
        //
        // Save ANT_HOME
        //
        String antHome = installDir;
        try {
            ProductService ps = (ProductService) getService("productService");
            String antDirName = (String) ps.getProductBeanProperty("/product.xml", "antBean", "installLocation");
            antHome = antHome + File.separator + antDirName;
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        //
        // Save ANT_OPTS
        //
        String antOpts = "-Djava.endorsed.dirs=";
        try {
            ProductService ps = (ProductService) getService("productService");
            String jaxpHome = (String) ps.getProductBeanProperty("/product.xml", "jaxpBean", "installLocation");
            jaxpHome = jaxpHome.trim();
            // make the JAXP location absolute
            if (!jaxpHome.startsWith(installDir)) {
                if (!jaxpHome.startsWith(File.separator)) {
                    jaxpHome = File.separator + jaxpHome;
                }
                jaxpHome = installDir + jaxpHome;
            }
            antOpts = antOpts + jaxpHome + File.separator + "lib" + File.separator + "endorsed";
            antOpts = antOpts + File.pathSeparator;
            antOpts = antOpts + jaxpHome + File.separator + "lib";
        } catch (ServiceException se) {
            logEvent(this, "err", se);
        }

        //
        // Save JWSDP_HOME
        //
        String jwsdpHome = installDir;

        //
        // Save UNINSTALL_JAR_FILE
        //
        ProductTree tree = getProductTree();
        String uninstallDirName = tree.getUninstallerArchive().getInstallLocation();
        if (uninstallDirName != null) {
            setUninstallDir(installDir + File.separator + uninstallDirName);
        }
        String uninstallJarFile = tree.getUninstallerArchive().getArchiveName();

        FileService fileService = null;

        //
        // Set up file service
        //
        try {
            fileService = (FileService) getServices().getService("fileService");
        } catch (ServiceException e) {
            logEvent(this, "err", e);
            return;
        }

        String shortPath = null;
        // From here on installDir may be a Win9x short path. JWSDP_HOME, ANT_HOME and ANT_OPTS
        // were built from the long path above. Script locations, UNINSTALL_JAR_FILE and
        // PRODUCT_HOME values use the short one.
        if((shortPath = getShortPath(installDir)) != null) {
            installDir = shortPath;
        }
        
        //
        // Windows specific
        //
        if (osname.indexOf("windows") >= 0) {
            //
            // Do JAVA_HOME
            //
            elements=JAVA_HOME_WINDOWS_FILES;

            for (int i=0; i<elements.length; i++) {
                try {
                    String file = installDir +File.separator+elements[i];
                    String[] newLines = {"set JAVA_HOME="+javaHome};

                    fileService.appendToAsciiFile(file,newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }

            //
            // Do ANT_HOME
            //
            elements=ANT_HOME_WINDOWS_FILES;

            for (int i=0; i<elements.length; i++) {
                try {
                    String file = installDir +File.separator+elements[i];
                    String[] newLines = {"set ANT_HOME="+antHome};

                    fileService.appendToAsciiFile(file,newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }

            //
            // Do ANT_OPTS
            //
            elements=ANT_OPTS_WINDOWS_FILES;

            for (int i=0; i<elements.length; i++) {
                try {
                    String file = installDir +File.separator+elements[i];
                    String[] newLines = {"set ANT_OPTS="+antOpts};

                    fileService.appendToAsciiFile(file,newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }

            //
            // Do JWSDP_HOME
            //
            elements=JWSDP_HOME_WINDOWS_FILES;
            
            for (int i=0; i<elements.length; i++) {
                try {
                    String file = installDir +File.separator+elements[i];
                    String[] newLines = {"set JWSDP_HOME="+jwsdpHome};
                    
                    fileService.appendToAsciiFile(file,newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }

            //
            // Do PRODUCT_HOME
            //
            elements=PRODUCT_HOME_WINDOWS_FILES;
            
            // Steps through (file, variable) pairs: the ++i in the body takes the name that
            // follows each file, and length-1 keeps that name inside the array. The new line is
            // prepended so it precedes the existing statements.
            for (int i=0; i<elements.length-1; i++) {
                try {
                    String file = installDir +File.separator+elements[i];
                    // But leave the existing statements after above
                    String[] newLines;
                    String[] oldLines;
                    oldLines = fileService.readAsciiFile(file);
                    newLines = new String[oldLines.length+1];
                    newLines[0] = "@set " + elements[++i] + "=" + installDir;
                    for (int j = 0; j < oldLines.length; j++) {
                        newLines[j+1] = oldLines[j];
                    }
                    fileService.createAsciiFile(file,newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }
        }

        //
        // Unix specific
        //
        
        //
        // Do JAVA_HOME, ANT_HOME, ANT_OPTS, JWSDP_HOME and UNINSTALL_JAR_FILE
        //
        
        elements=JAVA_HOME_UNIX_FILES;
        
        for (int i=0; i<elements.length; i++) {
            try {
                String file = installDir +File.separator+elements[i];
                String[] newLines = new String[5];
                newLines[0] = "JAVA_HOME=\""+javaHome+"\"";
                newLines[1] = "ANT_HOME=\""+antHome+"\"";
                newLines[2] = "ANT_OPTS=\""+antOpts+"\"";
                newLines[3] = "JWSDP_HOME=\""+jwsdpHome+"\"";
                newLines[4] = "UNINSTALL_JAR_FILE=\""+installDir+File.separator+(uninstallDirName != null ? uninstallDirName+File.separator : "")+uninstallJarFile+"\"";
                
                fileService.appendToAsciiFile(file,newLines);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
        
        //
        // Do PRODUCT_HOME
        //      
        elements=PRODUCT_HOME_UNIX_FILES;
        
        for (int i=0; i<elements.length-1; i++) {
            try {
                String file = installDir +File.separator+elements[i];
                String[] newLines;
                String[] oldLines;
                // But leave the existing statements after above
                oldLines = fileService.readAsciiFile(file);
                newLines = new String[oldLines.length+1];
                
                // A "#!" interpreter line must stay first, so the assignment goes right after it.
                // Otherwise the assignment becomes the first line.
                if ("#!".equals(oldLines[0].substring(0,2))) {
                    newLines[0] = oldLines[0];
                    newLines[1] = elements[++i] + "=\"" + installDir + "\"";
                } else {
                    newLines[0] = elements[++i] + "=\"" + installDir + "\"";
                    newLines[1] = oldLines[0];
                }
                for (int j = 1; j < oldLines.length; j++) {
                    newLines[j+1] = oldLines[j];
                }
                
                fileService.createAsciiFile(file,newLines);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
        
        
        
        
        //
        // Read and update C:\CONFIG.SYS
        //
        if (osname.indexOf("windows") >= 0) {
            // Only an os.name containing "95", "98" or " me" counts as DOS-based and gets
            // CONFIG.SYS edited and a reboot flagged. Every other Windows version is NT-based and
            // skipped.
            if ((osname.indexOf("95") < 0) &&
                (osname.indexOf("98") < 0) &&
                (osname.indexOf(" me") < 0)) {
                // nothing to do on NT based systems
            } else {
                try {
                    String file = "C:\\config.sys";
                    String newLine = "SHELL=%COMSPEC% /E:4096 /P";
                    
                    String[] newLines;
                    String[] oldLines;
                    
                    oldLines = fileService.readAsciiFile(file);
                    newLines = new String[oldLines.length+1];
                    int offset = 0;
                    for (int i = 0; i < oldLines.length; i++) {
                        // Lines beginning exactly with "rem " already count as disabled. Every
                        // other SHELL= line is commented out. The new SHELL line is inserted once,
                        // right after the first one, and offset shifts the following lines down by
                        // one.
                        if (    (oldLines[i].indexOf("SHELL=") >= 0) &&
                            (oldLines[i].indexOf("rem ") != 0)) {
                            newLines[i+offset] = "rem " + oldLines[i];
                            if (offset == 0) {
                                newLines[i+(++offset)] = newLine;
                            }
                        } else {
                            newLines[i+offset] = oldLines[i];
                        }
                    }
                    // No active SHELL line: the new one goes last.
                    if (offset == 0) {
                        newLines[oldLines.length] = newLine;
                    }
                    fileService.createAsciiFile(file,newLines);
                    
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
                
                SystemUtilService systemUtilService = null;
                try {
                    systemUtilService = 
                        (SystemUtilService) getServices().getService("systemUtilService");
                } catch (ServiceException e) {
                    logEvent(this, "err", e);
                    return;
                }
                
                // Reboot since it's Win9x and we've updated C:\CONFIG.SYS
                try {
                    systemUtilService.setRebootRequired(true);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }
        }
        
    }

    public void replace(ProductAction oldAction, ProductActionSupport install) throws ProductException {
        install(install);
    }
    
    /**
     * Returns the absolute path, converted to a Win9x short path where possible. Returns null if
     * the path does not exist or any attrib step fails. On other systems the absolute path is
     * returned unchanged.
     */
    private String getShortPath(String dir) {
        if(dir == null)
            return null;
        
        File path = new File(dir);
        if(!path.exists())
            return null;
        
        String absolutePath = path.getAbsolutePath();
        
        // assumption is that it is just an issue on Win9x machines
        String osname = System.getProperty("os.name").toLowerCase();        
        if ((osname.indexOf("windows") >= 0) && ((osname.indexOf("95") >= 0) || (osname.indexOf("98") >= 0) || (osname.indexOf(" me") >= 0))) {
            
            // use output buffer of length of source string since the short path should be smaller than actual path
            StringBuffer stringBuf = new StringBuffer(absolutePath.length());
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            PumpStreamHandler handler = new PumpStreamHandler(out, err);
            
            // this class has modifications to __not__ depend on corresponding script utilities (e.g. cmd.exe, sh, etc.)
            NoScriptExecute proc = new NoScriptExecute(handler, new ExecuteWatchdog(5000 /* 5 sec*/));
            
            // executable to use
            String executable = "attrib";
            
            // "C:\Program Files\jwsdp" gives the tokens "C:", "Program Files" and "jwsdp". "C:"
            // seeds the buffer, then attrib runs once for each following component.
            StringTokenizer tokenizer = new StringTokenizer(absolutePath, File.separator);
            // need to process first token differently if it a doesn't have a path separator with it (e.g. "C:\")
            if(tokenizer.hasMoreTokens()) {
                stringBuf.append(tokenizer.nextToken());
                // add path separator if only token (e.g. "C:")
                if(tokenizer.countTokens() == 0)
                    stringBuf.append(File.separator);
            }
            
            while(tokenizer.hasMoreTokens()) {
                
                // Each call asks only for the next component, appended to the prefix that is
                // already shortened.
                String arg = stringBuf.toString() + File.separator + tokenizer.nextToken();
                String [] commandLine = {executable, arg };
                proc.setCommandline(commandLine);
                
                try {
                    // checking if command was successful (0 = successful)
                    if(proc.execute() != 0)
                        return null;
                    
                    // output buffer should contain short file names/paths if it exists
                    String output = out.toString();
                    
                    // reset output buffer
                    out.reset();
                    
                    // run
                    //  attrib c:\"Program Files"
                    // interactively and notice the first column these are the short file name/paths.
                    // give me 12 characters before we encounter the long file name/paths
                    // careful output format may vary by platform and language versions but should be fairly consistent
                    if(output.length() >= 25) {
                        String shortPath = output.substring(13,25).trim();
                        // just append the single short file name/path
                        stringBuf.append(File.separator + shortPath);
                        // diagnostics
                        logEvent(this, "err", stringBuf.toString());
                    } else {
                        return null;
                    }
                } catch(IOException e) {
                    return null;
                }
            }
            
            // attempt to open short path
            File file = new File(stringBuf.toString());
            
            if(!file.exists())
                return null;
            
            absolutePath = stringBuf.toString();
        }
        
        return absolutePath;
    }
    
    
}
