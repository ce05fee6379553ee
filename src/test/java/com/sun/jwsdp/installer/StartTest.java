/*
 * Drives the Installer helper with arguments and checks its exit code and captured output: the
 * help option must print the usage text, and a start with no mode option and no DISPLAY must exit
 * one.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The usage text, and the display check of a GUI start. */
public class StartTest {

    @Test
    public void helpPrintsTheUsageAndExitsZero() throws Exception {
        Installer installer = new Installer().run("-console", "-help");
        // Passing err as the assertion message shows the installer's error output when the exit
        // code is wrong.
        assertEquals(installer.err, 0, installer.exitCode);
        assertTrue(installer.out, installer.out.contains("Usage: <BINARY.EXE> [install-options] [-console|-silent]"));
        assertTrue(installer.out.contains("-W container.installLocation="));
    }

    @Test
    public void aGuiStartWithoutADisplayExitsOne() throws Exception {
        Installer installer = new Installer();
        // With DISPLAY taken out of the environment the run gets, the default start has no display
        // to use.
        installer.env.remove("DISPLAY");
        installer.run();
        assertEquals(1, installer.exitCode);
        assertTrue(installer.err, installer.err.contains("DISPLAY"));
    }
}
