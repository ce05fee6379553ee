/*
 * Writes installer-chosen settings into the shell and batch scripts under the install directory,
 * and on Windows 95, 98 and ME also edits C:\config.sys and asks for a reboot. install() first
 * works out the Java home, the uninstaller location and the file service. It then appends or
 * prepends variable lines to each script named in the static path arrays. The uninstall directory
 * is kept in static state that is shared with SaveEnvironmentVariablesAction through
 * setUninstallDir. getShortPath supplies a short-name form of the install path on those older
 * Windows versions.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;

public class SavePkgEnvironmentVariablesAction extends ProductAction {

    /**
     * Each *_FILES entry is a script path relative to the install directory, and install() joins
     * it to that directory with File.separator. The JAVA_HOME and JWSDP_HOME Windows arrays name
     * the same script, so setenv.bat receives two appended lines.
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
     * PRODUCT_HOME arrays are read as pairs of script path and variable name. Both are empty here,
     * so the loops that prepend a product-home variable do not run.
     */
    public static final String[] PRODUCT_HOME_WINDOWS_FILES = {};

    public static final String[] PRODUCT_HOME_UNIX_FILES = {};

    /**
     * Returns the value last passed to setUninstallDir, or null until install() finds an
     * uninstaller location.
     */
    public static String getUninstallDir() {
        return uninstallDir;
    }

    /**
     * Also passes the same directory to SaveEnvironmentVariablesAction, so both classes hold one
     * value.
     */
    public static synchronized void setUninstallDir(String uninstallDir) {
        SavePkgEnvironmentVariablesAction.uninstallDir = uninstallDir;
        SaveEnvironmentVariablesAction.setUninstallDir(uninstallDir);
    }
    
    private static String uninstallDir = null;

    public SavePkgEnvironmentVariablesAction() {
    }

    /**
     * An IOException while adding packages is only logged, and "productService" is still declared
     * as required afterwards.
     */
    public void build(ProductBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (java.io.IOException e) {
            support.logEvent(this, "err",
                getClass().getName() + ".build() method failed");
        }
        support.putRequiredService("productService");
    }

    public void install(ProductActionSupport support) throws ProductException {
        // Get install path
        String installDir = resolveString("$P(absoluteInstallLocation)");
        String[] elements = null;
        // Get environment variables
        String osname = System.getProperty("os.name").toLowerCase();

        // The panel's choice wins. If none was made, the installer's own java.home is checked
        // instead, and any failure there ends the install with ProductException 601, the one error
        // in this method that is thrown rather than logged.
        String javaHome = SelectJVMPanel.getSelectedJVM();
        if (javaHome == null) {
            try {
                // Fall back to the JVM the installer runs on
                javaHome = new SelectJVMPanel().checkJVM(System.
                    getProperty("java.home"));
                SelectJVMPanel.setSelectedJVM(javaHome);
            } catch (Exception e) {
                throw new ProductException(601,
                    "Cannot determine location of the Java installation " +
                    "directory");
            }
        }
        // Copied before installDir is shortened below, so JWSDP_PLUGIN_HOME keeps the long path
        // while script locations and UNINSTALL_JAR_FILE use the shortened one.
        String jwsdpHome = installDir;

        ProductTree tree = getProductTree();
        String uninstallDirName = tree.getUninstallerArchive().
            getInstallLocation();
        // Set only when the uninstaller archive has its own location, and built from the
        // unshortened install path.
        if (uninstallDirName != null) {
            setUninstallDir(installDir + File.separator + uninstallDirName);
        }
        String uninstallJarFile = tree.getUninstallerArchive().getArchiveName();
        
        FileService fileService = null;
        // Without the file service no script can be written, so the error is logged and install
        // returns without throwing.
        try {
            fileService = (FileService) getServices().getService(
                "fileService");
        } catch (ServiceException se) {
            logEvent(this, "err", se);
            return;
        }
        
        String shortPath = null;
        // getShortPath returns null for a missing directory, which leaves installDir as it was. It
        // returns the absolute path on systems other than Windows 95, 98 and ME.
        if ((shortPath = getShortPath(installDir)) != null) {
            installDir = shortPath;
        }
        if (osname.indexOf("windows") >= 0) {
        // Create package variables for windows OS.
        // Create JAVA_HOME variables first
            elements = JAVA_HOME_WINDOWS_FILES;
            for (int i = 0; i < elements.length; i++) {
                try {
                    String file = installDir + File.separator + elements[i];
                    String[] newLines = { "set JAVA_HOME=" + javaHome };
                    // Batch syntax without quotes. A failure on one script is logged and the loop
                    // goes on to the next.
                    fileService.appendToAsciiFile(file, newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }
        // Create JWSDP_HOME variables
            elements = JWSDP_HOME_WINDOWS_FILES;
            for (int i = 0; i < elements.length; i++) {
                try {
                    String file = installDir + File.separator + elements[i];
                    String[] newLines = { "set JWSDP_PLUGIN_HOME=" + jwsdpHome };
                    fileService.appendToAsciiFile(file, newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }
        // Create PRODUCT_HOME variables
            elements = PRODUCT_HOME_WINDOWS_FILES;
            // Stopping one entry early makes the ++i inside always land on a variable name. For
            // {"a.bat","X"} the body runs once (i goes 0, 1, then 2) and rewrites a.bat with "@set
            // X=<installDir>" as its first line.
            for (int i = 0; i < elements.length - 1; i++) {
                try {
                    String file = installDir + File.separator + elements[i];
                    String[] oldLines = fileService.readAsciiFile(file);
                    String[] newLines = new String[oldLines.length + 1];
                    newLines[0] = "@set " + elements[++i] + "=" + installDir;
                    for (int j = 0; j < oldLines.length; j++) {
                        newLines[j + 1] = oldLines[j];
                    }
                    fileService.createAsciiFile(file, newLines);
                } catch (Exception e) {
                    logEvent(this, "err", e);
                }
            }
        }
        // Create JAVA_HOME, JWSDP_PLUGIN_HOME and UNINSTALL_JAR_FILE variables
        elements = JAVA_HOME_UNIX_FILES;
        for (int i = 0; i < elements.length; i++) {
            try {
                String file = installDir + File.separator + elements[i];
                String[] newLines = new String[3];
                newLines[0] = "JAVA_HOME=\"" + javaHome + "\"";
                newLines[1] = "JWSDP_PLUGIN_HOME=\"" + jwsdpHome + "\"";
                newLines[2] = "UNINSTALL_JAR_FILE=\"" + installDir + File.separator +
                    (uninstallDirName != null ? uninstallDirName + File.separator : "") +
                    uninstallJarFile + "\"";
                fileService.appendToAsciiFile(file, newLines);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
        // Create PRODUCT_HOME variables
        elements = PRODUCT_HOME_UNIX_FILES;
        // PRODUCT_HOME arrays are read as pairs (script path, variable name), and ++i consumes the
        // name.
        for (int i = 0; i < elements.length - 1; i++) {
            try {
                String file = installDir + File.separator + elements[i];
                String[] oldLines = fileService.readAsciiFile(file);
                String[] newLines = new String[oldLines.length + 1];
                // Keep a leading shebang line in first place
                if ("#!".equals(oldLines[0].substring(0, 2))) {
                    newLines[0] = oldLines[0];
                    newLines[1] = elements[++i] + "=\"" + installDir + "\"";
                } else {
                    newLines[0] = elements[++i] + "=\"" + installDir + "\"";
                    newLines[1] = oldLines[0];
                }
                // Each remaining line moves down by one, since exactly one line is inserted in
                // either branch.
                for (int j = 1; j < oldLines.length; j++) {
                    newLines[j + 1] = oldLines[j];
                }
                fileService.createAsciiFile(file, newLines);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }

        // Enlarge the environment space on DOS-based Windows versions
        if (osname.indexOf("windows") >= 0 && (osname.indexOf("95") >= 0 ||
            osname.indexOf("98") >= 0 || osname.indexOf(" me") >= 0)) {
            try {
                String file = "C:\\config.sys";
                String newLine = "SHELL=%COMSPEC% /E:4096 /P";
                String[] oldLines = fileService.readAsciiFile(file);
                // One spare slot, because exactly one new line is added whether or not an active
                // SHELL= line exists.
                String[] newLines = new String[oldLines.length + 1];
                int offset = 0;
                // Every active SHELL= line is turned into a "rem" line, and the new SHELL line
                // goes right after the first of them only, or last when there is none. Example:
                // [A, SHELL=x, B] becomes [A, rem SHELL=x, SHELL=%COMSPEC% /E:4096 /P, B].
                for (int i = 0; i < oldLines.length; i++) {
                    // Lines that already begin with lowercase "rem " count as disabled and are
                    // copied unchanged.
                    if (oldLines[i].indexOf("SHELL=") >= 0 &&
                        oldLines[i].indexOf("rem ") != 0) {
                        newLines[i + offset] = "rem " + oldLines[i];
                        if (offset == 0) {
                            newLines[i + (++offset)] = newLine;
                        }
                    } else {
                        newLines[i + offset] = oldLines[i];
                    }
                }
                if (offset == 0) {
                    newLines[oldLines.length] = newLine;
                }
                fileService.createAsciiFile(file, newLines);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }

            // If this lookup fails, config.sys has already been rewritten but no reboot is
            // requested.
            SystemUtilService systemUtilService = null;
            try {
                systemUtilService = (SystemUtilService) getServices().getService(
                    "systemUtilService");
            } catch (ServiceException se) {
                logEvent(this, "err", se);
                return;
            }

            try {
                // config.sys is read at boot, so the new SHELL line takes effect only after a
                // restart.
                systemUtilService.setRebootRequired(true);
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
    }

    /**
     * Runs install again, so the appended variable lines are added to the scripts once more.
     */
    public void replace(ProductAction oldAction, ProductActionSupport support) throws
        ProductException {
        install(support);
    }

    /**
     * Returns null for a null or missing directory, and the absolute path on other systems. On
     * Windows 95, 98 and ME it rebuilds the path one component at a time from attrib output. It
     * returns null on a nonzero exit, short output, an IOException, or a result that does not
     * exist.
     */
    private String getShortPath(String dir) {
        if (dir == null) {
            return null;
        }

        File path = new File(dir);
        if (!path.exists()) {
            return null;
        }

        String absolutePath = path.getAbsolutePath();

        String osname = System.getProperty("os.name").toLowerCase();

        if (osname.indexOf("windows") >= 0 && (osname.indexOf("95") >= 0 ||
            osname.indexOf("98") >= 0 || osname.indexOf(" me") >= 0)) {
            StringBuffer stringBuf = new StringBuffer(absolutePath.length());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            PumpStreamHandler handler = new PumpStreamHandler(out, err);
            NoScriptExecute proc =
                new NoScriptExecute(handler, new ExecuteWatchdog(5000));
            String executable = "attrib";

            // Create a tokenizer using the delimiter as file.separator
            StringTokenizer tokenizer =
                new StringTokenizer(absolutePath, File.separator);

            // Start with the first path element (the drive);
            // if no paths, nothing will be appended
            if (tokenizer.hasMoreTokens()) {
                // For "C:\jwsdp\bin" the first token is "C:", and attrib is then run for
                // "C:\jwsdp" and for "<short>\bin". For "C:\" there is only one token, so the
                // separator is added back to give "C:\" and the loop does not run.
                stringBuf.append(tokenizer.nextToken());
                if (tokenizer.countTokens() == 0) {
                    stringBuf.append(File.separator);
                }
            }
            while (tokenizer.hasMoreTokens()) {
                // Each query uses the prefix already shortened, so attrib always sees short parent
                // directories.
                String arg =
                    stringBuf.toString() + File.separator + tokenizer.nextToken();
                String[] commandLine = { executable, arg };
                proc.setCommandline(commandLine);
                try {
                    if (proc.execute() != 0) {
                        return null;
                    }

                    // The short name is taken from columns 13 to 25 of the attrib output
                    String output = out.toString();
                    // Cleared so the next component's output is parsed on its own.
                    out.reset();
                    if (output.length() >= 25) {
                        String shortPath = output.substring(13, 25).trim();
                        stringBuf.append(File.separator + shortPath);
                        logEvent(this, "err", stringBuf.toString());
                    } else {
                        return null;
                    }

                } catch (IOException e) {
                    return null;
                }
            }
            // The built short path is used only if it names an existing file.
            path = new File(stringBuf.toString());
            if (!path.exists()) {
                return null;
            } else {
                absolutePath = stringBuf.toString();
            }
        }
        return absolutePath;
    }
}
