package com.sun.jwsdp.installer;

import java.io.IOException;

/**
 * Opens a page in the user's browser: the command named by the BROWSER environment variable if
 * set, else the system's opener (xdg-open on Unix, open on Mac OS, the URL handler on Windows).
 */
public class LaunchBrowser {

    public static void displayURL(String url) {
        String osname = System.getProperty("os.name").toLowerCase();
        String browser = System.getenv("BROWSER");
        String[] cmd;
        if (browser != null && browser.length() > 0) {
            cmd = new String[] {browser, url};
        } else if (osname.indexOf("windows") >= 0) {
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
        } else if (osname.indexOf("mac") >= 0) {
            cmd = new String[] {"open", url};
        } else {
            cmd = new String[] {"xdg-open", url};
        }
        try {
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            System.err.println("Could not open " + url + " with " + cmd[0] + ": " + e.getMessage());
        }
    }
}
