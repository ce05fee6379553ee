/*
 * Runs console installs through the panels that gather an app server domain and its admin, the
 * Tomcat admin user and an HTTP proxy. It then checks the properties files and the trace these
 * answers produce, and the notes printed after the install. Each test rebuilds a JDK, a payload
 * and a fake browser under a fresh temporary folder.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The panels that feed the integration, and the notes and registration after it, in the console. */
public class PanelsTest {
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
        // The fake browser appends its first argument to root/opened, so that file exists only if
        // the installer opened a page.
        Fixtures.write(new File(root, "browser"), "#!/bin/sh\necho \"$1\" >> " + new File(root, "opened") + "\n").setExecutable(true);
    }

    private Installer user() {
        Installer installer = Installer.user(root);
        // BROWSER points the child at the fake browser.
        installer.env.put("BROWSER", new File(root, "browser").getPath());
        return installer;
    }

    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    @Test
    public void aDomainAndItsPortsAndTheAdminReachTheAppServerIntegration() throws Exception {
        File as = Fixtures.appServer(new File(root, "work/appserver81"), false, "domain1", "domain2");
        Installer installer = user().answer("", "", "1", "", "", "", "", "", inst.getPath(), "",
            "", "", "", "", "", "admin", "adminpw", "", "", "", "", "", "", "", "", "", "").run("-console");
        assertEquals(installer.err, 0, installer.exitCode);
        // Either domain may be listed first, so the test reads which one is preselected and
        // derives its expected port from it: 8080 for domain1, 8180 for domain2.
        Matcher first = Pattern.compile("  1\\. \\[x\\] .*/domains/(domain\\d)\n  2\\. \\[ \\] .*/domains/domain\\d\n").matcher(installer.out);
        assertTrue(installer.out, first.find());
        assertTrue(installer.out, installer.out.contains("   Enter the administrator user name."));
        String domain = first.group(1);
        String port = "domain1".equals(domain) ? "8080" : "8180";
        Properties props = load(new File(inst, "jwsdp-shared/bin/sjsas.props"));
        assertEquals(domain, props.getProperty("DOMAIN_NAME_LIST"));
        assertEquals(port, props.getProperty("SJSAS_PORT"));
        assertEquals("admin", props.getProperty("USERNAME"));
        assertEquals(as.getPath(), props.getProperty("SJSAS_HOME"));
        // The app server is stopped before integration, and each traced target carries the chosen
        // domain and port while the web server placeholders stay literal.
        assertTrue(Fixtures.read(new File(inst, "trace.txt")).startsWith("stop-sjsas " + domain + " " + port
            + " ${server.instance} ${sjsws.port}\nintegrate.init " + domain + " " + port));
    }

    @Test
    public void tomcatUsersAndTheProxyAreCheckedThenWritten() throws Exception {
        Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        Fixtures.write(new File(root, "work/jakarta-tomcat-5.0/conf/tomcat-users.xml"),
            "<tomcat-users>\n<user username=\"old\" password=\"x\" roles=\"admin\"/>\n</tomcat-users>\n");
        // The answers include a mismatched password pair (a, b), a blank proxy host and the port
        // 80a; each is rejected and asked again before the valid values.
        Installer installer = user().answer("", "", "1", "", "", "", "", "", inst.getPath(), "",
            "", "", "", "", "admin", "a", "b", "", "", "secret", "secret", "",
            "1", "", "", "3128", "1", "", "proxy.example", "80a", "1", "", "", "3128",
            "", "", "", "", "", "", "").run("-console");
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(installer.out, installer.out.contains("   Enter a user name."));
        assertTrue(installer.out, installer.out.contains("   The passwords do not match"));
        // After the mismatch the user name prompt comes back with the typed name as its default.
        assertTrue("the user typed is kept", installer.out.contains("User name:\n [admin]:"));
        assertTrue(installer.out, installer.out.contains("Enter the proxy server host name."));
        assertTrue(installer.out, installer.out.contains("The proxy server port must be a number from 1 to 65535."));
        String users = Fixtures.read(new File(inst, "conf/tomcat-users.xml"));
        assertTrue(users, users.contains("<user name='admin' password='secret' roles='admin,manager'/>"));
        assertTrue(users, users.contains("<user name='old' password='x' roles='admin'/>"));
        // The proxy host goes into the installed jwsdp.properties, while the port is kept in the
        // preferences file under the user's home.
        assertEquals("proxy.example", load(new File(inst, "conf/jwsdp.properties")).getProperty("http.proxyHost"));
        Properties prefs = load(new File(root, "home/.jwsdp.prefs-2"));
        assertEquals("3128", prefs.getProperty("http.proxyPort"));
        assertTrue(installer.out, installer.out.contains("  " + inst + "/jaxp/lib\n  " + inst + "/jaxp/lib/endorsed\n"));
        assertTrue(installer.out, installer.out.contains("bin/catalina.sh start"));
        assertTrue(installer.out, installer.out.contains(inst + "/docs/GettingStarted.html"));
        assertFalse("the console only prints the registration page", new File(root, "opened").exists());
    }

    @Test
    public void aProxyUnchosenOnReturnIsNotWritten() throws Exception {
        Fixtures.tomcat(new File(root, "work/jakarta-tomcat-5.0"));
        // A proxy is entered and then, on returning through the panels, unchosen with the 2
        // answers.
        Installer installer = user().answer("", "", "1", "", "", "", "", "", inst.getPath(), "",
            "admin", "s", "s", "", "1", "", "proxy.example", "3128", "2", "2", "",
            "", "", "", "", "", "").run("-console");
        assertEquals(installer.err, 0, installer.exitCode);
        // getProperty gives null for an absent key, so the host was never written; use.proxy
        // records false in the preferences.
        assertEquals(null, load(new File(inst, "conf/jwsdp.properties")).getProperty("http.proxyHost"));
        assertEquals("false", load(new File(root, "home/.jwsdp.prefs-2")).getProperty("use.proxy"));
    }
}
