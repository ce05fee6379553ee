/*
 * A Files action that unpacks Pack200 archives as they are installed. Each installed file ending
 * in ".pack" is unpacked into a JAR at the same path without the suffix, and the packed file is
 * then deleted. On uninstall the JAR path is derived the same way and that file is removed through
 * the file service. The install time estimate grows with the square root of the required bytes.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.actions.Files;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;

/**
 * Uncompresses JAR Files.
 */
public class RestoreJarFilesAction extends Files {

    /**
     * Install and uninstall both derive the JAR path by dropping this suffix. For example,
     * "lib/a.jar.pack" becomes "lib/a.jar".
     */
    String ext = ".pack";

    // -----------------------------------------------------------------------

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
   }

    
    /**
     * Estimates the install time from the square root of the required bytes.
     */
    public int getEstimatedTimeToInstall() {
        try {
            String thisDestination = getProductTree().getInstallLocation(this);
            long bytes = getRequiredBytes().getBytes(thisDestination);
            // For example, 9,000,000 bytes gives a square root of 3000, and 3000 / 30 = 100. Any
            // exception falls back to 20.
            return (int) (Math.sqrt(bytes) / 30.0);
        } catch (Exception e) {
            logEvent(this, "err", e);
            return 20;
        }

    }
    /**
     * This method uncompresses a JAR file.
     *
     * @param fileName name of the installed file
     */
    public void processedFileDuringInstall(String fileName) {
        File f = new File(fileName);        
        
        // Missing files and files without the suffix are left untouched.
        if (f.exists() == false) {
            return;
        }
        
        if (fileName.endsWith(ext) == false) {
            return;
        }

        // remove ext
        int dotIndex = fileName.length()-ext.length();
        // The cut index is the name length minus 5, the length of ".pack".
        String jarPath = fileName.substring(0,dotIndex);

        // unpack file
        JarOutputStream jostream = null;
        // Declared outside the try so that the finally block can close it when unpacking fails.
        try {
            // open file for writing
            FileOutputStream fostream = new FileOutputStream(jarPath);
            jostream = new JarOutputStream(fostream);

            // unpack into jar
            Pack200.Unpacker unpacker = Pack200.newUnpacker();
            unpacker.unpack(f, jostream);

            // Closing here completes the JAR before the packed file is deleted. If unpack throws,
            // the delete is skipped and the packed file stays.
            jostream.close();

            // delete packed file
            f.delete();

        } catch (IOException ioe) {
            // The failure is only logged, and installation of the other files continues.
            logEvent(this, "err", getClass().getName()+".processedFileDuringInstall() method failed: "+ioe.toString());
        } finally {
            try {
                if (jostream != null) {
                    jostream.close();
                }
            } catch (IOException ioe) {
            }
        }

        return;
    }

    public void replace(ProductAction oldAction, ProductActionSupport install) throws ProductException {
        // Delegates to the inherited install() with the given support object.
        install(install);
    }


    /**
     * Removes the JAR file that was unpacked from a packed file.
     */
    public void processedFileDuringUninstall(String fileName) {
        try {
            FileService fs = (FileService) getService("fileService");

            // Only names with the suffix map to an unpacked JAR. The JAR is deleted only if the
            // file service reports that it exists, and a ServiceException is logged, not thrown.
            if (fileName.endsWith(ext) == false) {
                return;
            }
            
            // remove ext
            int dotIndex = fileName.length()-ext.length();
            String jarPath = fileName.substring(0,dotIndex); 
            
            if (fs.fileExists(jarPath)) {
                // Remove JAR file
                fs.deleteFile(jarPath);
            }
        } catch (ServiceException e) {
            logEvent(this, "err", getClass().getName()+".processedFileDuringUninstall() method failed: "+e.toString());
        }
    }
}
