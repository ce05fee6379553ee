package com.sun.jwsdp.installer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.java.util.jar.Pack200;

/** Makes the inputs a user would have: a JDK home, container homes and the product's files. */
public class Fixtures {
    /** Every technology the product tree offers, by bean id less "Bean". */
    public static final String[] TECHS = {"jaxp", "jaxb", "jaxws", "jaxwsa", "jaxrpc", "saaj", "jaxr",
        "xws-security", "jsf", "jstl", "sjs-registry", "wsi-sampleapp", "ant"};
    /** Their install locations, in the same order. */
    public static final String[] FOLDERS = {"jaxp", "jaxb", "jaxws", "jaxwsa", "jaxrpc", "saaj", "jaxr",
        "xws-security", "jsf", "jstl", "registry-server", "wsi-sampleapp", "apache-ant"};

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A JDK home whose bin/java prints the home and exits 0, as CheckJVM does on a good JDK. */
    public static File jdk(File home) throws IOException {
        write(new File(home, "bin/java"), "#!/bin/sh\nprintf %s " + home.getAbsolutePath() + "\nexit 0\n")
            .setExecutable(true);
        return home;
    }

    public static void jar(File file, String title, String version) throws IOException {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, title);
        mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        file.getParentFile().mkdirs();
        new JarOutputStream(new FileOutputStream(file), mf).close();
    }

    /** A Tomcat 5.0 home of the Java WSDP. */
    public static File tomcat(File home) throws IOException {
        write(new File(home, "bin/catalina.sh"), "#!/bin/sh\n");
        jar(new File(home, "server/lib/tomcat-coyote.jar"), "JWSDP Tomcat", "5.0.19");
        return home;
    }

    /** An Application Server 8.1 (or 9.0 with appserv-ws.jar) home with domains d1, d2, ... and ports 8080+i. */
    public static File appServer(File home, boolean ninePointO, String... domains) throws IOException {
        write(new File(home, "bin/asadmin"), "#!/bin/sh\n");
        jar(new File(home, "lib/appserv-rt.jar"), "Sun Java System Application Server", "8.0");
        if (ninePointO) {
            jar(new File(home, "lib/appserv-ws.jar"), "Sun Java System Application Server", "9.0");
        }
        write(new File(home, "config/asenv.conf"), "AS_DEF_DOMAINS_PATH=" + new File(home, "domains").getAbsolutePath() + "\n");
        for (int i = 0; i < domains.length; i++) {
            int base = 8080 + 100 * i;
            write(new File(home, "domains/" + domains[i] + "/config/domain.xml"),
                "<domain>\n"
                + "<http-listener id=\"http-listener-1\" address=\"0.0.0.0\" port=\"" + base + "\" security-enabled=\"false\"/>\n"
                + "<http-listener id=\"http-listener-2\" address=\"0.0.0.0\" port=\"" + (base + 1) + "\" security-enabled=\"true\"/>\n"
                + "<http-listener id=\"admin-listener\" address=\"0.0.0.0\" port=\"" + (base + 48) + "\" security-enabled=\"false\"/>\n"
                + "</domain>\n");
        }
        return home;
    }

    /** An Application Server 8.1 EE home (the plug-in's): as appServer makes it, asadmin naming its asenv.conf. */
    public static File appServer81EE(File home, String... domains) throws IOException {
        appServer(home, false, domains);
        write(new File(home, "bin/asadmin"), "#!/bin/sh\n. \"" + new File(home, "config/asenv.conf").getAbsolutePath() + "\"\n");
        write(new File(home, "config/asenv.conf"), "AS_DEF_DOMAINS_PATH=\"" + new File(home, "domains").getAbsolutePath() + "\"\n");
        return home;
    }

    /** An Application Server 7.1 home, file-based (share/bin/wscompile, wsdeploy), with domain1's server1 and domain.xml. */
    public static File appServer71(File home) throws IOException {
        appServer(home, false, "domain1");
        write(new File(home, "bin/asadmin"), "#!/bin/sh\n. " + new File(home, "config/asenv.conf").getAbsolutePath() + "\n");
        write(new File(home, "domains/domain1/server1/config/server.xml"), "<server/>\n");
        write(new File(home, "share/bin/wscompile"), "#!/bin/sh\n");
        write(new File(home, "share/bin/wsdeploy"), "#!/bin/sh\n");
        return home;
    }

    /** A Web Server 6.1 home with instances https-<name> listening on 8081, 8082, ... */
    public static File webServer(File home, String... instances) throws IOException {
        write(new File(home, "https-admserv/config/server.xml"),
            "<!DOCTYPE SERVER PUBLIC \"-//Sun Microsystems Inc.//DTD Sun ONE Web Server 6.1//EN\" \"sun-web-server_6_1.dtd\">\n");
        for (int i = 0; i < instances.length; i++) {
            write(new File(home, "https-" + instances[i] + "/config/server.xml"), "<SERVER>\n<LS id=\"ls1\" port=\"" + (8081 + i)
                + "\" defaultvs=\"https-" + instances[i] + "\"/>\n</SERVER>\n");
        }
        return home;
    }

    /** bin/rpm answering as for a file no package owns, so that app servers count as file-based. */
    public static File rpm(File bin) throws IOException {
        write(new File(bin, "rpm"), "#!/bin/sh\necho \"file $2 is not owned by any package\"\nexit 1\n").setExecutable(true);
        return bin;
    }

    /** An Ant build file whose targets each append their name and the properties given to a trace. */
    public static void buildFile(File file, String... targets) throws IOException {
        StringBuilder xml = new StringBuilder("<project name=\"integration\">\n");
        for (String target : targets) {
            xml.append("  <target name=\"").append(target).append("\"><echo file=\"${jwsdp.home}/trace.txt\" append=\"true\" ")
                .append("message=\"").append(target)
                .append(" ${domain.name} ${SJSAS_PORT} ${server.instance} ${sjsws.port}&#10;\"/></target>\n");
        }
        write(file, xml.append("</project>\n").toString());
    }

    /** The product's files: conf, docs, jwsdp-shared (setenv and integration build files), a packed jar, one folder per feature. */
    public static File payload(File dir) throws IOException {
        write(new File(dir, "conf/server.xml"), "<Server home=\"@jwsdp.home@\"/>\n");
        write(new File(dir, "conf/jwsdp.properties"), "# Java WSDP\n");
        write(new File(dir, "docs/GettingStarted.html"), "<html>Getting started</html>\n");
        write(new File(dir, "jwsdp-shared/bin/setenv.sh"), "#!/bin/sh\n");
        write(new File(dir, "webapps/ROOT/index.html"), "<html/>\n");
        String[] targets = new String[4 * TECHS.length + 7];
        for (int i = 0; i < TECHS.length; i++) {
            targets[4 * i] = "integrate." + TECHS[i];
            targets[4 * i + 1] = "revert." + TECHS[i] + ".changes";
            targets[4 * i + 2] = "deploy." + TECHS[i] + ".webapps";
            targets[4 * i + 3] = "stop-" + TECHS[i];
            write(new File(dir, FOLDERS[i] + "/README"), TECHS[i] + "\n");
        }
        String[] rest = {"integrate.init", "clean", "stop-sjsas", "stop-sjsws", "start-sjsws", "deploy.jwsdp-callback.webapps",
            "revert.sjsws.changes"};
        System.arraycopy(rest, 0, targets, 4 * TECHS.length, rest.length);
        for (String name : new String[] {"jwsdpontomcat.xml", "jwsdponsjsas.xml", "jwsdponsjsas9.xml", "jwsdponsjsws.xml",
            "jwsdp-pluginonsjsas8.1.xml", "jwsdp-pluginonsjsws6.1.xml", "jwsdp-pluginonsjsas7.1.xml"}) {
            buildFile(new File(dir, "jwsdp-shared/bin/" + name), targets);
        }
        File jar = new File(dir, "x.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest());
        out.putNextEntry(new ZipEntry("hello.txt"));
        out.write("hello".getBytes(StandardCharsets.UTF_8));
        out.close();
        new File(dir, "lib").mkdirs();
        try (FileOutputStream packed = new FileOutputStream(new File(dir, "lib/x.jar.pack"))) {
            Pack200.newPacker().pack(new JarFile(jar), packed);
        }
        jar.delete();
        return dir;
    }
}
