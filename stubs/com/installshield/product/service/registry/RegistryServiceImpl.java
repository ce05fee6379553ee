/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The registry as a plain file, one installation a line: UID, version and install location, tab-separated.
 * The file is ~/.jwsdp-registry unless the system property registry.file names another.
 */
public class RegistryServiceImpl implements RegistryService {

    /**
     * This stub keeps installations only as tab-separated lines of UID, version and absolute
     * location in this per-user file, while the framework's registry service keeps fuller software
     * records in its own product registry.
     */
    private static File file() {
        return new File(System.getProperty("registry.file",
            System.getProperty("user.home") + File.separator + ".jwsdp-registry"));
    }

    private static List<String> lines() throws ServiceException {
        try {
            return file().exists() ? Files.readAllLines(file().toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static void save(List<String> lines) throws ServiceException {
        try {
            Files.write(file().toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static String location(String path) {
        return new File(path).getAbsolutePath();
    }

    public SoftwareObject getSoftwareObject(String uid, String installLocation) throws ServiceException {
        for (SoftwareObject so : getSoftwareObjects(uid)) {
            if (so.getInstallLocation().equals(location(installLocation))) {
                return so;
            }
        }
        return null;
    }

    public SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException {
        List<SoftwareObject> found = new ArrayList<SoftwareObject>();
        for (String line : lines()) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[0].equals(uid)) {
                SoftwareObject so = new SoftwareObject();
                so.getKey().setUID(fields[0]);
                so.getKey().setVersion(new SoftwareVersion(fields[1]));
                so.setInstallLocation(fields[2]);
                found.add(so);
            }
        }
        return found.toArray(new SoftwareObject[found.size()]);
    }

    /** Records an installation, replacing an earlier one at the same place. */
    public void register(SoftwareObject so, String installLocation) throws ServiceException {
        List<String> lines = unregistered(so.getKey().getUID(), installLocation);
        lines.add(so.getKey().getUID() + "\t" + so.getKey().getVersion() + "\t" + location(installLocation));
        save(lines);
    }

    public void unregister(String uid, String installLocation) throws ServiceException {
        save(unregistered(uid, installLocation));
    }

    private static List<String> unregistered(String uid, String installLocation) throws ServiceException {
        List<String> kept = new ArrayList<String>();
        for (String line : lines()) {
            if (!line.equals(uid + "\t" + line.split("\t")[1] + "\t" + location(installLocation))) {
                kept.add(line);
            }
        }
        return kept;
    }
}
