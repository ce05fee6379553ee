/*
 * Runs the plug-in installer as user root against app server and web server fixtures, using -pkg,
 * or -pkg other for a container chosen by directory. It then checks the props files, the generated
 * setenv.sh and the order of build targets recorded in trace.txt. Later tests run the installed
 * _uninst/uninstall.jar and check that it reverts each container and removes the plug-in files and
 * the registry entry. Cutting the payload down to one build file ties each run to the container
 * type the test expects.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plug-in installers (-pkg, -pkg other) and their uninstaller. */
public class PluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    private File inst;

    @Before
    public void inputs() throws Exception {
        root = tmp.getRoot();
        inst = new File(root, "inst");
        Fixtures.jdk(new File(root, "jdk"));
        Fixtures.payload(new File(root, "payload"));
        Fixtures.rpm(new File(root, "rpm"));
    }

    /** A user (root: the plug-in changes a system server) with the rpm stand-in first on PATH. */
    private Installer user(String... answers) {
        // user.name root passes the installer's root check, and the rpm fixture directory goes
        // first on PATH ahead of the JDK.
        Installer installer = Installer.user(root).define("user.name", "root").answer(answers);
        installer.env.put("PATH", new File(root, "rpm") + File.pathSeparator + installer.env.get("PATH"));
        return installer;
    }

    /** Leaves only the named build file in the payload, so that no other one can serve. */
    private void onlyBuildFile(String name) {
        // Assumes the payload's bin directory exists, since listFiles returns null for a missing
        // one; files that are not .xml are kept.
        for (File file : new File(root, "payload/jwsdp-shared/bin").listFiles()) {
            if (file.getName().endsWith(".xml") && !file.getName().equals(name)) {
                file.delete();
            }
        }
    }

    private Installer uninstall(File dir, String option) throws Exception {
        Installer uninstaller = user("");
        // With -jar in the main-class slot, the child runs the installed uninstall.jar, taking the
        // jar path as its first argument and the option after it.
        uninstaller.mainClass = "-jar";
        uninstaller.run(new File(dir, "_uninst/uninstall.jar").getPath(), option);
        // Every uninstall here must exit 0; the returned run keeps the output for further checks.
        assertEquals(uninstaller.err, 0, uninstaller.exitCode);
        return uninstaller;
    }

    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    /** The targets run, each with the domain and port or instance and port it was given. */
    private static String trace(File dir) throws Exception {
        // Removes each space-led ${...} placeholder left unresolved, so stop-sjsas domain1 8080
        // ${server.instance} ${sjsws.port} becomes stop-sjsas domain1 8080.
        return Fixtures.read(new File(dir, "trace.txt")).replaceAll(" \\$\\{[^}]*\\}", "");
    }

    private void assertPlugInSetenv(File dir) throws Exception {
        // The plug-in's setenv.sh is exactly these lines: the shebang, the JDK, the plug-in home
        // and the uninstaller jar, with no Ant or JWSDP_HOME entries.
        assertEquals("#!/bin/sh\nJAVA_HOME=\"" + new File(root, "jdk") + "\"\nJWSDP_PLUGIN_HOME=\"" + dir + "\"\nUNINSTALL_JAR_FILE=\""
            + dir + "/_uninst/uninstall.jar\"\n", Fixtures.read(new File(dir, "jwsdp-shared/bin/setenv.sh")));
    }

    @Test
    public void thePlugInGoesIntoTheAppServer81EEDomain() throws Exception {
        File as = Fixtures.appServer81EE(new File(root, "work/appserver81ee"), "domain1");
        // a home whose asenv.conf names no domains path is not offered
        Fixtures.write(new File(Fixtures.appServer81EE(new File(root, "work/appserver-nodomains")), "config/asenv.conf"), "AS_JAVA=/usr\n");
        onlyBuildFile("jwsdp-pluginonsjsas8.1.xml");
        Installer installer = user("", "", "", "", "", "", "", "admin", "adminpw", "", "")
            .run("-pkg", "-console", "-P", "installLocation=" + inst);
        assertEquals(installer.err, 0, installer.exitCode);
        // Only the home with a domains path is offered, followed by the choice to type another
        // container directory.
        assertTrue(installer.out, installer.out.contains("  1. " + as + "\n  2. Enter the directory of another web container"));
        // The server is stopped before integration, every target runs with domain1 and port 8080,
        // and the web apps are deployed last.
        assertTrue(trace(inst), trace(inst).startsWith("stop-sjsas domain1 8080\nintegrate.init domain1 8080\nintegrate.jaxb domain1 8080\n"));
        assertTrue(trace(inst).endsWith("integrate.jstl domain1 8080\ndeploy.saaj.webapps domain1 8080\n"));
        assertTrue(Fixtures.read(new File(inst, "log.details")).contains("deploy.saaj.webapps:"));
        Properties props = load(new File(inst, "jwsdp-shared/bin/sjsas.props"));
        assertEquals("domain1", props.getProperty("DOMAIN_NAME_LIST"));
        assertEquals("8080", props.getProperty("SJSAS_PORT_LIST"));
        assertEquals("admin", props.getProperty("USERNAME"));
        assertEquals("true", props.getProperty("filebased"));
        assertPlugInSetenv(inst);
    }

    @Test
    public void theOtherStartOffersAnAppServer71() throws Exception {
        File as = Fixtures.appServer71(new File(root, "as71"));
        onlyBuildFile("jwsdp-pluginonsjsas7.1.xml");
        // -pkg other asks for a directory: root is typed first and rejected, then the 7.1 home,
        // which lies outside work, is accepted.
        Installer installer = user("", "", root.getPath(), "", as.getPath(), "", "", "", "", "admin", "adminpw", "", "")
            .run("-pkg", "other", "-console", "-P", "installLocation=" + inst);
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(installer.out, installer.out.contains("Web Container Location"));
        assertTrue(installer.out.contains("   " + root + " is not a supported web container."));
        assertTrue(trace(inst), trace(inst).endsWith("integrate.jstl domain1 8080\ndeploy.saaj.webapps domain1 8080\n"));
        assertEquals(as.getPath(), load(new File(inst, "jwsdp-shared/bin/sjsas.props")).getProperty("SJSAS_HOME"));
        assertPlugInSetenv(inst);
    }

    @Test
    public void theChosenWebServerInstancesAreIntegratedEachWithItsOwnPort() throws Exception {
        File ws = Fixtures.webServer(new File(root, "webserver61"), "alpha", "beta");
        // beta's own listen socket comes after another server's and is written over two lines
        Fixtures.write(new File(ws, "https-beta/config/server.xml"), "<SERVER>\n<LS id=\"ls0\" port=\"9090\" defaultvs=\"https-other\"/>\n"
            + "<LS id=\"ls1\"\n    port=\"8092\" defaultvs=\"https-beta\"/>\n</SERVER>\n");
        File first = Fixtures.webServer(new File(root, "first"), "gamma");
        onlyBuildFile("jwsdp-pluginonsjsws6.1.xml");
        // first a home with one instance, then Back to choose the other home and both its instances
        Installer installer = user("", "", first.getPath(), "", "", "", "2", "", "2", ws.getPath(), "", "", "",
            "2", "", "", "wsadmin", "wspw", "8888", "", "")
            .run("-pkg", "other", "-console", "-P", "installLocation=" + inst, "-P", "sjs-registryBean.active=true");
        assertEquals(installer.err, 0, installer.exitCode);
        // Only the first instance is preselected, and the admin server instance is never listed.
        assertTrue(installer.out, installer.out.contains("  1. [x] https-alpha\n  2. [ ] https-beta\n"));
        assertFalse(installer.out.contains("https-admserv"));
        // Even with the registry bean made active by -P, this integration names JSTL and the
        // Registry Server as left out.
        assertTrue(installer.out.contains("will not be integrated: JavaServer Pages Standard Tag Library, Registry Server\n"));
        String trace = trace(inst);
        // Instances are handled one at a time: alpha is stopped, integrated and started before
        // beta is stopped, each with its own port.
        assertTrue(trace, trace.startsWith("stop-sjsws https-alpha 8081\nintegrate.init https-alpha 8081\n"));
        assertTrue(trace.contains("start-sjsws https-alpha 8081\nstop-sjsws https-beta 8092\n"));
        // Nothing from the first home, whose only instance was gamma, reaches the trace after
        // going Back.
        assertTrue(trace.endsWith("deploy.saaj.webapps https-beta 8092\nstart-sjsws https-beta 8092\n") && !trace.contains("gamma"));
        Properties props = load(new File(inst, "jwsdp-shared/bin/sjsws.props"));
        // The instance and port lists keep the same comma-separated order: alpha with 8081, and
        // beta with 8092 from its own listen socket.
        assertEquals("https-alpha,https-beta", props.getProperty("SERVER_INSTANCE_LIST"));
        assertEquals("8081,8092", props.getProperty("SJSWS_PORT_LIST"));
        assertEquals("8888", props.getProperty("ADMIN_PORT"));
        assertEquals(ws.getPath(), props.getProperty("SJSWS_HOME"));
        assertEquals("root on Linux: package-based", "true", props.getProperty("pkgbased"));
        assertPlugInSetenv(inst);
    }

    private Installer installSilently(File ws) throws Exception {
        // Silent plug-in runs pass the container through recheck.specifiedContainer and the JDK
        // through jvm.selectedJVM.
        return user().run("-pkg", "other", "-silent", "-P", "installLocation=" + inst,
            "-W", "recheck.specifiedContainer=" + ws, "-W", "jvm.selectedJVM=" + new File(root, "jdk"));
    }

    @Test
    public void silentlyEveryWebServerInstanceIsIntegratedWithItsOwnPort() throws Exception {
        // A silent run takes every instance with no selection panel; 8081 and 8082 are each
        // instance's own port.
        Installer installer = installSilently(Fixtures.webServer(new File(root, "webserver61"), "alpha", "beta"));
        assertEquals(installer.err, 0, installer.exitCode);
        assertEquals("8081,8082", load(new File(inst, "jwsdp-shared/bin/sjsws.props")).getProperty("SJSWS_PORT_LIST"));
        assertTrue(trace(inst), trace(inst).startsWith("stop-sjsws https-alpha 8081\n") && trace(inst).contains("start-sjsws https-beta 8082\n"));
    }

    @Test
    public void anInstanceWhoseListenSocketNamesAnotherServerIsIntegratedWithNoPort() throws Exception {
        File ws = Fixtures.webServer(new File(root, "webserver61"), "alpha");
        Fixtures.write(new File(ws, "https-alpha/config/server.xml"), "<SERVER>\n<LS id=\"ls1\" port=\"8081\" defaultvs=\"https-other\"/>\n</SERVER>\n");
        Installer installer = user("", "", ws.getPath(), "", "", "", "", "wsadmin", "wspw", "8888", "", "")
            .run("-pkg", "other", "-console", "-P", "installLocation=" + inst);
        assertEquals(installer.err, 0, installer.exitCode);
        Properties props = load(new File(inst, "jwsdp-shared/bin/sjsws.props"));
        assertEquals("https-alpha", props.getProperty("SERVER_INSTANCE_LIST"));
        // No listen socket names https-alpha as its server, so the port list is an empty string
        // rather than a missing key.
        assertEquals("", props.getProperty("SJSWS_PORT_LIST"));
        // A second, silent install into inst2 must still start the instance again; its traced
        // start has no port once placeholders are removed.
        installer = user().run("-pkg", "other", "-silent", "-P", "installLocation=" + new File(root, "inst2"),
            "-W", "recheck.specifiedContainer=" + ws, "-W", "jvm.selectedJVM=" + new File(root, "jdk"));
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(trace(new File(root, "inst2")), trace(new File(root, "inst2")).contains("start-sjsws https-alpha"));
    }

    @Test
    public void aSilentContainerThatIsNoContainerIsReportedWithExitCode1001() throws Exception {
        // root holds no container, so the silent install fails with this message on the error
        // stream.
        Installer installer = installSilently(root);
        assertTrue(installer.err, installer.err.contains(root + " is not a supported web container."));
        // A process exit status keeps only the low eight bits: 1001 is 3 × 256 + 233, so the
        // child's exit code reads 233.
        assertEquals(1001 & 0xff, installer.exitCode);
    }

    @Test
    public void theUninstallersRevertTheAppServerDomainAndTheWebServerInstances() throws Exception {
        File as = Fixtures.appServer81EE(new File(root, "work/appserver81ee"), "domain1");
        File ws = Fixtures.webServer(new File(root, "webserver61"), "alpha");
        // The app server plug-in is installed silently into inst and the web server plug-in
        // through the console into wsinst, so both exist before either is removed.
        Installer installer = user().run("-pkg", "-silent", "-P", "installLocation=" + inst,
            "-W", "container.installLocation=" + as, "-W", "jvm.selectedJVM=" + new File(root, "jdk"));
        assertEquals(installer.err, 0, installer.exitCode);
        assertPlugInSetenv(inst);
        File wsInst = new File(root, "wsinst");
        installer = user("", "", ws.getPath(), "", "", "", "", "wsadmin", "wspw", "8888", "", "")
            .run("-pkg", "other", "-console", "-P", "installLocation=" + wsInst);
        assertEquals(installer.err, 0, installer.exitCode);

        uninstall(inst, "-silent");
        String trace = trace(inst);
        // Uninstalling stops the domain, reverts each technology in turn and ends with clean, all
        // appended after the install's own targets in the same trace file.
        assertTrue(trace, trace.endsWith("deploy.saaj.webapps domain1 8080\nstop-sjsas domain1 8080\nrevert.jaxb.changes domain1 8080\n"
            + "revert.jaxws.changes domain1 8080\nrevert.jaxrpc.changes domain1 8080\nrevert.saaj.changes domain1 8080\n"
            + "revert.jaxr.changes domain1 8080\nrevert.xws-security.changes domain1 8080\nrevert.jstl.changes domain1 8080\nclean domain1 8080\n"));
        Installer uninstaller = uninstall(wsInst, "-console");
        assertTrue(uninstaller.out, uninstaller.out.contains("Plug-in will be removed from " + wsInst));
        // The uninstall's own web server targets carry the instance but no resolved port.
        assertTrue(trace(wsInst).endsWith("start-sjsws https-alpha 8081\nstop-sjsws https-alpha\nrevert.sjsws.changes https-alpha\n"));
        for (File dir : new File[] {inst, wsInst}) {
            for (String gone : new String[] {"lib", "saaj", "jwsdp-shared/bin/setenv.sh", "_uninst"}) {
                assertFalse(dir + "/" + gone, new File(dir, gone).exists());
            }
        }
        // Once both plug-ins are uninstalled, the registry is left blank.
        assertEquals("", Fixtures.read(new File(root, "registry")).trim());
    }

    @Test
    public void aFailedIntegrationStillStartsTheWebServerAgain() throws Exception {
        // The build file holds only these three targets, and the trace must still end with
        // start-sjsws right after integrate.init.
        Fixtures.buildFile(new File(root, "payload/jwsdp-shared/bin/jwsdp-pluginonsjsws6.1.xml"), "stop-sjsws", "integrate.init", "start-sjsws");
        installSilently(Fixtures.webServer(new File(root, "webserver61"), "alpha"));
        assertEquals("stop-sjsws https-alpha 8081\nintegrate.init https-alpha 8081\nstart-sjsws https-alpha 8081\n", trace(inst));
    }

    @Test
    public void aWebServerPlugInWithoutItsPropsFileIsStillUninstalled() throws Exception {
        assertEquals(0, installSilently(Fixtures.webServer(new File(root, "webserver61"), "alpha")).exitCode);
        // Deleting sjsws.props checks that the uninstaller can remove the plug-in without it.
        new File(inst, "jwsdp-shared/bin/sjsws.props").delete();
        uninstall(inst, "-silent");
        assertFalse(new File(inst, "saaj").exists() || new File(inst, "_uninst").exists());
    }

    @Test
    public void aUserOtherThanRootCanOnlyCancel() throws Exception {
        // This second user.name definition follows the root one on the command line and overrides
        // it, so the installer sees jdoe.
        Installer installer = user("").define("user.name", "jdoe").run("-pkg", "-console");
        assertTrue(installer.out, installer.out.contains("You are not running the installer as root.") && installer.out.contains("  1. Cancel\n"));
        assertFalse(installer.out.contains("Next"));
    }
}
