/*
 * Checks the first console panels, and one silent-mode error, by running the installer on made-up
 * inputs in a temporary folder and reading what it prints, its error text and its exit code.
 * Before each test, inputs() puts a JDK home and a Tomcat 5.0 home under the folder's root, and
 * the tests expect these to be offered. Each console test passes a list of answers and then
 * asserts on the output.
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

/** The first panels in the console and silently: user notice, JDK and container choice, no-container notice. */
public class ConsoleWizardTest {
    /**
     * Each test gets a fresh root, so the fixtures and the inst directory never carry over from
     * another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;
    /**
     * Kept so a test can expect this Tomcat home, by its path, in the container list.
     */
    private File tomcat;

    @Before
    public void inputs() throws Exception {
        root = tmp.getRoot();
        Fixtures.jdk(new File(root, "jdk"));
        tomcat = Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
    }

    @Test
    public void theJdkListHoldsTheMadeUpJdkAndAWrongDirectoryIsAskedAgain() throws Exception {
        // An empty folder with no bin/java, to be entered where a JDK directory is asked for.
        File notAJdk = tmp.newFolder("notajdk");
        // Among the answers is the path of notAJdk, which the installer must reject with the
        // message checked below before it goes on.
        Installer installer = Installer.user(root).answer("2", notAJdk.getPath(), "", "1", "3").run("-console");
        String jdk = new File(root, "jdk").getPath();
        assertTrue(installer.out, installer.out.contains("  1. " + jdk + "\n"));
        // The JVM running the tests is not offered; only the JDK under root is expected.
        assertFalse(installer.out.contains(System.getProperty("java.home")));
        assertTrue(installer.out.contains(notAJdk.getPath() + " does not contain a Java runtime"));
    }

    @Test
    public void theContainerListOffersTheHomesFoundAndNoContainerButNoDownload() throws Exception {
        // The first home has no appserv-ws.jar and the second has one, so they are an 8.1 and a
        // 9.0 server, each with domain1.
        Fixtures.appServer(new File(root, "work/appserver81"), false, "domain1");
        Fixtures.appServer(new File(root, "work/glassfish"), true, "domain1");
        Installer installer = Installer.user(root).answer("", "", "4", "3").run("-console");
        // Expected numbering: the two app servers, then Tomcat, with "No web container" last as
        // entry 4 and no download entry in the console.
        assertTrue(installer.out, installer.out.contains("  1. " + new File(root, "work/appserver81") + "\n"));
        assertTrue(installer.out.contains("  2. " + new File(root, "work/glassfish") + "\n"));
        assertTrue(installer.out.contains("  3. " + tomcat + "\n"));
        assertTrue(installer.out.contains("  4. No web container\n"));
        assertFalse(installer.out.contains("Download"));
    }

    @Test
    public void choosingNoContainerShowsTheIntegrationScriptsToRunLater() throws Exception {
        // The root/inst path given among the answers must come back in the no-container notice.
        Installer installer = Installer.user(root)
            .answer("", "", "2", "", "", "", "", "", new File(root, "inst").getPath(), "", "3").run("-console");
        assertTrue(installer.out, installer.out.contains("No Web Container Selected"));
        assertTrue(installer.out.contains(new File(root, "inst").getPath()));
    }

    @Test
    public void aNonRootUserIsToldAndRootIsNot() throws Exception {
        String notice = "You are not running the installer as root";
        // Only user.name differs between the two runs, so it alone decides whether the notice
        // shows.
        Installer user = Installer.user(root).answer("", "3").define("user.name", "nobody").run("-console");
        assertTrue(user.out, user.out.contains(notice));
        Installer admin = Installer.user(root).answer("", "3").define("user.name", "root").run("-console");
        assertFalse(admin.out.contains(notice));
    }

    @Test
    public void aSilentContainerThatIsNoContainerIsReportedWithExitCode1001() throws Exception {
        Fixtures.payload(new File(root, "payload"));
        // container.installLocation names root, which holds a JDK and a work folder but is no
        // container home.
        Installer installer = Installer.user(root).run("-silent", "-P", "installLocation=" + new File(root, "inst"),
            "-W", "jvm.selectedJVM=" + new File(root, "jdk"), "-W", "container.installLocation=" + root);
        assertTrue(installer.err, installer.err.contains("Invalid value for -W container.installLocation:  " + root
            + " is not a supported web container. Supported containers are Sun Java System Application Server"));
        // An exit status keeps only its low 8 bits, so 1001 is seen as 1001 & 0xff = 233.
        assertEquals(1001 & 0xff, installer.exitCode);
    }
}
