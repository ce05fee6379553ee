/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies product files. The files (the payload) are not part of the installer: they are read from
 * the directory named by the system property jwsdp.payload, which is laid out as the installed
 * product is; "source" lists the payload paths (comma-separated) this action copies, each to the
 * same path under the product's install location.
 */
public class Files extends ProductAction {
    private String source = "";
    private final List<String> installedFiles = new ArrayList<String>();

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    /** The files this action put on the disk, as recorded at install. */
    public List<String> getInstalledFiles() { return installedFiles; }

    private static File payload() throws ProductException {
        String dir = System.getProperty("jwsdp.payload");
        if (dir == null || !new File(dir).isDirectory()) {
            throw new ProductException(2, "The product files are not there: set -Djwsdp.payload=<directory>");
        }
        return new File(dir);
    }

    private List<File> sources() throws ProductException {
        List<File> files = new ArrayList<File>();
        for (String name : source.split(",")) {
            File file = new File(payload(), name.trim());
            if (name.trim().length() > 0 && file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    public void install(ProductActionSupport support) throws ProductException {
        File dest = new File(getProductTree().getRoot().getAbsoluteInstallLocation());
        try {
            FileService fs = (FileService) getService("fileService");
            for (String name : source.split(",")) {
                File file = new File(payload(), name.trim());
                if (name.trim().length() > 0 && file.exists()) {
                    copy(fs, file, new File(dest, name.trim()));
                }
            }
        } catch (ServiceException e) {
            throw new ProductException(3, e.getMessage());
        }
    }

    private void copy(FileService fs, File from, File to) throws ServiceException {
        if (from.isDirectory()) {
            fs.createDirectory(to.getPath());
            File[] children = from.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                copy(fs, children[i], new File(to, children[i].getName()));
            }
            return;
        }
        fs.copyFile(from.getPath(), to.getPath(), true);
        FileAttributes attributes = new FileAttributes();
        attributes.setAttributes((from.canRead() ? 0x49 : 0) | (from.canWrite() ? 2 : 0) | (from.canExecute() ? 0x124 : 0));
        fs.setFileAttributes(to.getPath(), attributes);
        fs.setFileModified(to.getPath(), from.lastModified());
        installedFiles.add(to.getAbsolutePath());
        processedFileDuringInstall(to.getAbsolutePath());
    }

    public RequiredBytesTable getRequiredBytes() {
        RequiredBytesTable table = new RequiredBytesTable();
        try {
            long bytes = 0;
            for (File file : sources()) {
                bytes += size(file);
            }
            table.addBytes(getProductTree().getInstallLocation(this), bytes);
        } catch (ProductException e) {
            logEvent(this, "err", e.getMessage());
        }
        return table;
    }

    private static long size(File file) {
        long bytes = file.length();
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            bytes += size(children[i]);
        }
        return bytes;
    }

    /** Removes the installed files, and the folders they leave empty. */
    public void uninstall(ProductActionSupport support) throws ProductException {
        String top = new File(getProductTree().getRoot().getAbsoluteInstallLocation()).getParent();
        for (String name : installedFiles) {
            processedFileDuringUninstall(name);
            File file = new File(name);
            file.delete();
            for (File dir = file.getParentFile(); !dir.getPath().equals(top) && dir.delete(); dir = dir.getParentFile()) {
                // emptied folder removed
            }
        }
    }

    public void processedFileDuringInstall(String absoluteFileName) {
    }

    public void processedFileDuringUninstall(String fileName) {
    }
}
