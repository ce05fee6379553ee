/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The file service done with java.io alone. */
public class PureJavaFileServiceImpl implements FileService {

    /** 0 = not applicable, 1 = works, 2 = made for this system: the highest one serves. */
    public int getSystemCompatibility() {
        return 1;
    }

    public String getParent(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    public String[] getPartitionNames() {
        File[] roots = File.listRoots();
        String[] names = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            String name = roots[i].getPath();
            names[i] = name.endsWith(File.separator) ? name : name + File.separator;
        }
        return names;
    }

    /** 1 = a local fixed disk: all this runtime can tell of a root. */
    public int getPartitionType(String name) {
        return new File(name).isDirectory() ? 1 : 0;
    }

    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    public boolean canRead(String path) {
        return new File(path).canRead();
    }

    public boolean isDirectoryWritable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public String[] readAsciiFile(String path) throws ServiceException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
        return lines.toArray(new String[lines.size()]);
    }

    public void appendToAsciiFile(String path, String[] lines) throws ServiceException {
        write(path, lines, true);
    }

    public void createAsciiFile(String path, String[] lines) throws ServiceException {
        write(path, lines, false);
    }

    private void write(String path, String[] lines, boolean append) throws ServiceException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(path, append))) {
            for (String line : lines) {
                out.println(line);
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public String[] getDirectoryList(String dir, int mask) {
        File[] children = new File(dir).listFiles();
        List<String> names = new ArrayList<String>();
        for (int i = 0; children != null && i < children.length; i++) {
            if (mask != 2 || children[i].isDirectory()) {
                names.add(children[i].getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public void copyFile(String from, String to, boolean overwrite) throws ServiceException {
        try {
            if (overwrite) {
                Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else if (!new File(to).exists()) {
                Files.copy(new File(from).toPath(), new File(to).toPath());
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void deleteFile(String path) throws ServiceException {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            throw new ServiceException(3, "cannot delete " + path);
        }
    }

    public void createDirectory(String path) throws ServiceException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ServiceException(4, "cannot create directory " + path);
        }
    }

    public void validateFileName(String path) throws ServiceException {
        if (path == null || path.trim().length() == 0 || path.indexOf('\0') >= 0) {
            throw new ServiceException(5, "\"" + path + "\" is not a valid file name");
        }
        try {
            new File(path).getCanonicalPath();
        } catch (IOException e) {
            throw new ServiceException(5, "\"" + path + "\" is not a valid file name");
        }
    }

    /** Owner read/write/execute bits 1/2/4 are all java.io can set. */
    public void setFileAttributes(String file, FileAttributes attributes) throws ServiceException {
        int perms = attributes.getAttributes();
        File f = new File(file);
        f.setReadable((perms & 1) != 0, true);
        f.setWritable((perms & 2) != 0, true);
        f.setExecutable((perms & 4) != 0, true);
    }

    public void setFileExecutable(String file) throws ServiceException {
        new File(file).setExecutable(true, false);
    }

    public void setFileCreated(String file, long date) throws ServiceException {
        throw new ServiceException(2, "creation times cannot be set");
    }

    public void setFileModified(String file, long date) throws ServiceException {
        if (!new File(file).setLastModified(date)) {
            throw new ServiceException(6, "cannot set the time of " + file);
        }
    }

    public void setFileTimes(String file, long created, long accessed, long written) throws ServiceException {
        setFileModified(file, written);
    }
}
