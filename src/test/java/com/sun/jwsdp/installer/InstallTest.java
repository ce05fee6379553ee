/*
 * Runs the whole installer in a child JVM against a scratch tree rebuilt for each test, driven
 * either by console answers or by -P/-W options. Each test then checks what the installer printed
 * and the files it left in the install directory, the home directory and the registry. One shared
 * assertion method holds what a Tomcat install must leave behind, so the console and silent runs
 * must end the same way.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The product tree and the install, in the console and silently; the JDK check and the string resolver. */
public class InstallTest {
    /**
     * The product's registry key: the registry file holds one tab-separated line per install,
     * giving the key, the version and the directory, as these tests write and read it.
     */
    private static final String UID = "b8a5d3a4-7c1e-4f7e-9a55-2f1d0c6e2b20";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private File inst;

    @Before
    public void inputs() throws Exception {
        // Every test gets the same layout under the folder: a JDK at jdk, the product files at
        // payload, and the install target inst, which is not created here.
        root = tmp.getRoot();
        inst = new File(root, "inst");
        Fixtures.jdk(new File(root, "jdk"));
        Fixtures.payload(new File(root, "payload"));
    }

    private void assertInstalledOnTomcat(File tomcat) throws Exception {
        assertEquals("<Server home=\"" + inst + "\"/>\n", Fixtures.read(new File(inst, "conf/server.xml")));
        assertTrue(Fixtures.read(new File(inst, "conf/jwsdp.properties")).contains("CATALINA_HOME=" + tomcat + "\n"));
        String setenv = Fixtures.read(new File(inst, "jwsdp-shared/bin/setenv.sh"));
        // setenv.sh must carry the JDK from root/jdk, then the Ant, endorsed-dirs, home and
        // uninstaller paths, all built from the install directory and in this exact order.
        assertTrue(setenv, setenv.contains("JAVA_HOME=\"" + new File(root, "jdk") + "\"\nANT_HOME=\"" + inst + "/apache-ant\"\n"
            + "ANT_OPTS=\"-Djava.endorsed.dirs=" + inst + "/jaxp/lib/endorsed:" + inst + "/jaxp/lib\"\nJWSDP_HOME=\"" + inst + "\"\n"
            + "UNINSTALL_JAR_FILE=\"" + inst + "/_uninst/uninstall.jar\"\n"));
        String components = Fixtures.read(new File(inst, "docs/Components.js"));
        assertTrue(components, components.contains("      var jaxp = true;\n") && components.contains("      var jsf = false;\n")
            && components.contains("      var tomcat = true;\n"));
        assertEquals(components, Fixtures.read(new File(inst, "jwsdp-shared/Components.js")));
        assertEquals(components, Fixtures.read(new File(inst, "webapps/ROOT/Components.js")));
        // Only the unpacked jar may remain: lib/x.jar is present and no lib/x.jar.pack is left
        // beside it.
        assertTrue(new File(inst, "lib/x.jar").isFile());
        assertFalse(new File(inst, "lib/x.jar.pack").exists());
        // A Tomcat install gives no value for domain, app server port, instance or web server
        // port, so the first traced target keeps all four placeholders unexpanded.
        assertTrue(Fixtures.read(new File(inst, "trace.txt")).startsWith("integrate.init ${domain.name} ${SJSAS_PORT}"
            + " ${server.instance} ${sjsws.port}\nintegrate.jaxp "));
        assertTrue(Fixtures.read(new File(inst, "log.details")).contains("integrate.jstl:\n\nintegrate.ant:"));
        assertTrue(new File(root, "home/.jwsdp.info-2").isFile());
        assertEquals(UID + "\t2.0\t" + inst + "\n", Fixtures.read(new File(root, "registry")));
    }

    @Test
    public void aConsoleInstallOntoTomcatDoesEveryProductAction() throws Exception {
        File tomcat = Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        // Blank answers accept each prompt's default. The ninth answer types the install
        // directory, and admin, secret, secret give the user name and the password twice.
        Installer installer = Installer.user(root).answer("", "", "1", "", "", "", "", "", inst.getPath(), "",
            "admin", "secret", "secret", "", "", "", "", "", "", "", "", "")
            .run("-console", "-W", "users.heading=$ESR(javaExecutable)");
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(installer.out, installer.out.contains(new File(root, "jdk/bin/java") + "\n"));
        assertTrue(installer.out.contains("(100%)"));
        assertFalse(installer.out.contains("] Application Server Version"));
        assertTrue("no Back to before the install", installer.out.contains("/jaxp/lib/endorsed\n\n\n\n  1. Next\n  2. Cancel\n"));
        assertInstalledOnTomcat(tomcat);
    }

    @Test
    public void aSilentInstallOntoTomcatDoesTheSame() throws Exception {
        File tomcat = Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        Installer installer = Installer.user(root).run("-silent", "-P", "installLocation=" + inst,
            "-W", "container.installLocation=" + tomcat, "-W", "jvm.selectedJVM=" + new File(root, "jdk"));
        assertEquals(installer.err, 0, installer.exitCode);
        assertInstalledOnTomcat(tomcat);
    }

    @Test
    public void theDestinationMovesAwayFromAnotherMajorVersionAndRefusesTheContainerHome() throws Exception {
        File tomcat = Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        // A registry entry for version 1.6 already at inst ties that directory to another major
        // version, so the offered default moves to root/jwsdp-2 even though -P names inst.
        Fixtures.write(new File(root, "registry"), UID + "\t1.6\t" + inst + "\n");
        // The ninth answer then types the Tomcat home itself as the destination, which must be
        // refused with the destination error.
        Installer installer = Installer.user(root).answer("", "", "1", "", "", "", "", "", tomcat.getPath(), "", "", "3")
            .run("-console", "-P", "installLocation=" + inst);
        assertTrue(installer.out + installer.err, installer.out.contains(" [" + new File(root, "jwsdp-2") + "]:"));
        assertTrue(installer.out.contains("ERROR: Destination Directory\nThe Java WSDP cannot be installed into the directory of the selected web container"));
    }

    @Test
    public void anAppServer9MakesJaxwsaActiveWarnsAndMarksJaxwsExperimentalOnce() throws Exception {
        Fixtures.appServer(new File(root, "work/glassfish"), true, "domain1");
        Installer installer = Installer.user(root).answer("", "", "1", "", "", "", "", "", inst.getPath(), "",
            "", "admin", "adminpw", "", "", "", "", "", "2", "", "3").run("-console");
        assertTrue(installer.out, installer.out.contains("  4. [x] Java API for XML Web Services Addressing Version 1.0"));
        assertTrue(installer.out.contains("Experimental Technology\nJAX-WSA"));
        // Counts matches by splitting: two matches give three pieces, so length minus one is 2.
        // split drops trailing empty strings, so output ending right after a match would count one
        // less.
        assertEquals(installer.out, 2, installer.out.split("  Java API for XML Web Services Experimental [(]JAX-WS[)] Version 2.0\n").length - 1);
        assertFalse(installer.out.contains("Experimental Experimental"));
    }

    @Test
    public void theFileServiceAddsExecuteToAFilesMode() throws Exception {
        File script = Fixtures.write(new File(root, "run.sh"), "#!/bin/sh\n");
        // Starting from rw-r--r-- shows that the result rwxr-xr-x adds execute for owner, group
        // and others while leaving read and write unchanged.
        Files.setPosixFilePermissions(script.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        new UnixFileServiceImpl().setFileExecutable(script.getPath());
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(script.toPath())));
    }

    @Test
    public void aDomainWithoutAnHttpsListenerStopsTheInstallWithItsMessage() throws Exception {
        File as = Fixtures.appServer(new File(root, "work/appserver81"), false, "domain1");
        // Replacing domain.xml leaves only one HTTP listener, with security disabled, so the
        // domain has no HTTPS listener port.
        Fixtures.write(new File(as, "domains/domain1/config/domain.xml"),
            "<http-listener id=\"http-listener-1\" port=\"8080\" security-enabled=\"false\"/>\n");
        Installer installer = Installer.user(root).run("-silent", "-P", "installLocation=" + inst,
            "-W", "container.installLocation=" + as, "-W", "jvm.selectedJVM=" + new File(root, "jdk"));
        assertTrue(installer.err, installer.err.contains("The install stopped: No HTTPS listener port was found"));
        assertFalse(new File(inst, "trace.txt").exists());
    }

    @Test
    public void checkJvmRejectsThisJdk() throws Exception {
        Installer installer = new Installer();
        installer.mainClass = "com.sun.jwsdp.installer.CheckJVM";
        assertEquals(1, installer.run().exitCode);
    }
}
