/*
 * Installs into a temporary folder with the silent option, then runs the written
 * _uninst/uninstall.jar and checks what it leaves: the revert targets in trace order, the removed
 * files, the registry file and the callback files under home. The @Before method builds the JDK,
 * Tomcat and payload fixtures that every install uses. install() asserts a zero exit and the jar's
 * presence before returning, and uninstall() asserts a zero exit, so each test works on a finished
 * install and a finished uninstall.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The uninstaller an install writes, run the way a user runs it (java -jar). */
public class UninstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void inputs() throws Exception {
        root = tmp.getRoot();
        Fixtures.jdk(new File(root, "jdk"));
        Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        Fixtures.payload(new File(root, "payload"));
    }

    private File install(String dir) throws Exception {
        return install(dir, new File(root, "work/jakarta-tomcat-5.0"));
    }

    private File install(String dir, File container) throws Exception {
        File inst = new File(root, dir);
        // -P sets the product's installLocation, and the -W options set the selected JVM and the
        // container location, so each install reads only inputs under the temporary root.
        Installer installer = Installer.user(root).run("-silent", "-P", "installLocation=" + inst, "-W",
            "jvm.selectedJVM=" + new File(root, "jdk"), "-W", "container.installLocation=" + container);
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(new File(inst, "_uninst/uninstall.jar").isFile());
        return inst;
    }

    /** java -jar <inst>/_uninst/uninstall.jar with the given option (the console one answers Next). */
    private Installer uninstall(File inst, String... args) throws Exception {
        Installer uninstaller = Installer.user(root).answer("");
        // With -jar as the main class, the jar path placed first in the arguments makes this the
        // java -jar form.
        uninstaller.mainClass = "-jar";
        // The jar path goes first and the given options follow; for example, ("-silent") becomes
        // [<inst>/_uninst/uninstall.jar, -silent].
        String[] all = new String[args.length + 1];
        all[0] = new File(inst, "_uninst/uninstall.jar").getPath();
        System.arraycopy(args, 0, all, 1, args.length);
        uninstaller.run(all);
        assertEquals(uninstaller.err, 0, uninstaller.exitCode);
        return uninstaller;
    }

    @Test
    public void theUninstallerRevertsTheIntegrationAndRemovesTheFilesAndTheRegistryEntry() throws Exception {
        File inst = install("inst");
        assertTrue(new File(inst, "lib/x.jar").isFile());
        Installer uninstaller = uninstall(inst, "-console");
        assertTrue(uninstaller.out, uninstaller.out.contains("will be removed from " + inst));
        // Strips each " ${...}" suffix, so "revert.jaxp.changes ${x}" is compared as
        // "revert.jaxp.changes".
        String trace = Fixtures.read(new File(inst, "trace.txt")).replaceAll(" \\$\\{[^}]*\\}", "");
        // Keeps only what follows the first integrate.ant line, which the expected text treats as
        // the uninstall's targets: nine revert steps, then clean.
        String reverts = trace.substring(trace.indexOf("integrate.ant\n") + "integrate.ant\n".length());
        assertEquals("revert.jaxp.changes\nrevert.jaxb.changes\nrevert.jaxws.changes\nrevert.jaxrpc.changes\n"
            + "revert.saaj.changes\nrevert.jaxr.changes\nrevert.xws-security.changes\nrevert.jstl.changes\n"
            + "revert.ant.changes\nclean\n", reverts);
        assertTrue(Fixtures.read(new File(inst, "log.details")).contains("Uninstaller Web Server Integration Log"));
        for (String gone : new String[] {"lib", "jaxp", "apache-ant", "conf/server.xml", "jwsdp-shared/bin/setenv.sh",
            "_uninst"}) {
            assertFalse(gone, new File(inst, gone).exists());
        }
        // The uninstall must also take this installation's entry out of the shared registry file.
        assertFalse(Fixtures.read(new File(root, "registry")).contains(inst.getPath()));
    }

    @Test
    public void theCallbackFilesGoOnlyWithTheLastInstallationOfTheMajorVersion() throws Exception {
        File first = install("first");
        File second = install("second");
        // Both installs share these two files in the fake home.
        File info = new File(root, "home/.jwsdp.info-2");
        File prefs = new File(root, "home/.jwsdp.prefs-2");
        // Removing the first install must leave both files, because the second install of the same
        // version is still registered.
        uninstall(first, "-silent");
        assertTrue(info.isFile() && prefs.isFile());
        assertTrue(Fixtures.read(new File(root, "registry")).contains(second.getPath()));
        uninstall(second, "-silent");
        assertFalse(info.exists() || prefs.exists());
        // Once both installs are gone, the registry holds nothing but whitespace.
        assertEquals("", Fixtures.read(new File(root, "registry")).trim());
    }

    @Test
    public void anAppServerHomeWithoutDomainsIsInstalledOntoAndUninstalled() throws Exception {
        File appServer = Fixtures.appServer(new File(root, "work/appserver81"), false);
        // An empty domains folder gives the application server home no domains.
        new File(appServer, "domains").mkdirs();
        File inst = install("inst", appServer);
        // The install records the chosen application server home in sjsas.props.
        assertTrue(Fixtures.read(new File(inst, "jwsdp-shared/bin/sjsas.props")).contains("SJSAS_HOME=" + appServer));
        uninstall(inst, "-silent");
        assertFalse(new File(inst, "lib").exists());
        assertEquals("", Fixtures.read(new File(root, "registry")).trim());
    }

    @Test
    public void aTomcatInstallWithoutItsPropertiesFileIsUninstalledWithoutReverting() throws Exception {
        File inst = install("inst");
        // Without this file, revertTomcat fails with FileNotFoundException. The uninstall still
        // exits zero and removes the files, but it runs no revert target.
        new File(inst, "conf/jwsdp.properties").delete();
        Installer uninstaller = uninstall(inst, "-silent");
        assertTrue(uninstaller.err, uninstaller.err.contains("revertTomcat() method failed: java.io.FileNotFoundException"));
        assertFalse(Fixtures.read(new File(inst, "trace.txt")).contains("revert."));
        assertFalse(new File(inst, "lib").exists());
    }
}
