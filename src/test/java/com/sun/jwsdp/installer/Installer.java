/*
 * Builds a java command line for the installer's main class and starts it as a child process
 * inside a prepared directory layout. It feeds the console answers on standard input and keeps the
 * exit code and both output streams as strings. The setup calls and field changes must come before
 * run, which reads them when it builds the command.
 */
package com.sun.jwsdp.installer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts the installer the way a user does, in a child JVM, and keeps what it printed. */
public class Installer {
    public final List<String> jvmArgs = new ArrayList<String>();
    public final Map<String, String> env;
    public String mainClass = "JWSDP";
    public String input = "";
    public int exitCode;
    public String out;
    public String err;

    private final ProcessBuilder builder = new ProcessBuilder();

    public Installer() {
        env = builder.environment();
    }

    /**
     * Under Maven Surefire the test classes and their dependencies are listed in
     * surefire.test.class.path; otherwise the child gets this JVM's own class path.
     */
    public static String classPath() {
        String cp = System.getProperty("surefire.test.class.path");
        return cp != null ? cp : System.getProperty("java.class.path");
    }

    /**
     * A user's start inside root: user.dir root/work (where containers are found), user.home
     * root/home, the registry root/registry, the product files root/payload, the JDK root/jdk
     * first on PATH, no display.
     */
    public static Installer user(File root) {
        Installer installer = new Installer();
        new File(root, "work").mkdirs();
        new File(root, "home").mkdirs();
        installer.builder.directory(new File(root, "work"));
        installer.define("user.home", new File(root, "home").getPath())
            .define("registry.file", new File(root, "registry").getPath())
            .define("jwsdp.payload", new File(root, "payload").getPath());
        // Prepending root/jdk/bin makes the fixture JDK the first java found on PATH.
        installer.env.put("PATH", new File(root, "jdk/bin") + File.pathSeparator + installer.env.get("PATH"));
        installer.env.remove("DISPLAY");
        return installer;
    }

    /** Answers to the console's prompts, one a line. */
    public Installer answer(String... lines) {
        // Each answer ends with a newline, the last one included, so an empty string is a bare
        // Enter; answer() with no arguments gives a single Enter.
        input = String.join("\n", lines) + "\n";
        return this;
    }

    public Installer define(String name, String value) {
        jvmArgs.add("-D" + name + "=" + value);
        return this;
    }

    public Installer run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(classPath());
        cmd.add("--add-opens=java.base/java.io=ALL-UNNAMED");
        cmd.addAll(jvmArgs);
        // The main-class slot sits between the JVM options and the program arguments, so it can
        // also hold a launcher token such as -jar, with the jar path as the first argument.
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        Process p = builder.command(cmd).start();
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // Both streams are drained before any input is written, so the child cannot block on a
        // full output pipe while this thread blocks writing to its input.
        Thread o = pump(p.getInputStream(), outBytes);
        Thread e = pump(p.getErrorStream(), errBytes);
        // Closing standard input after the answers gives the child end of file once the answers
        // run out.
        try (OutputStream stdin = p.getOutputStream()) {
            stdin.write(input.getBytes("UTF-8"));
        } catch (java.io.IOException closed) {
            // the installer did not read all of it
        }
        // A child still running after 120 seconds is killed and then waited for, so that exitValue
        // below does not throw.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        // Joining the pump threads first makes both buffers complete and visible to this thread.
        o.join();
        e.join();
        exitCode = p.exitValue();
        out = outBytes.toString("UTF-8");
        err = errBytes.toString("UTF-8");
        return this;
    }

    private static Thread pump(final InputStream in, final OutputStream to) {
        Thread t = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[8192];
                    for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                        to.write(buf, 0, n);
                    }
                } catch (java.io.IOException e) {
                    // ended
                }
            }
        };
        t.start();
        return t;
    }
}
