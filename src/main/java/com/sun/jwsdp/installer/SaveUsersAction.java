/*
 * Writes the conf/tomcat-users.xml user list from the accounts gathered by CreateUserPanel.
 * install() builds the full line array, with a fixed header and footer and one <user> element per
 * account, and hands it to the file service in a single call. escapeXml makes names, passwords and
 * roles fit inside single-quoted attributes.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SaveUsersAction extends ProductAction {
    private static String USER_DATABASE_FILE =
        "conf" + File.separator + "tomcat-users.xml";

    public SaveUsersAction() {
    }

    public void build(ProductBuilderSupport support) {
        super.build(support);
        try {
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true);
        } catch (java.io.IOException e) {
            support.logEvent(this, "err",
                getClass().getName() + ".build() method failed");
        }
    }

    public void install(ProductActionSupport support) throws ProductException {
        // Get install path
        String installDir = resolveString("$P(absoluteInstallLocation)");
        String file = installDir + File.separator + USER_DATABASE_FILE;
        FileService fileService = null;

        try {
            fileService = (FileService) getServices().getService(
                "fileService");
        } catch (Exception e) {
            logEvent(this, "err", e);
            return;
        }

        // Each key is a user name, and each value is a Vector holding the password at index 0 and
        // the roles after it.
        Hashtable userDatabase = CreateUserPanel.getUserDatabase();
        try {
            // Three fixed lines (XML declaration, open tag, close tag) plus one per user.
            String[] lines = new String[3 + userDatabase.size()];
            lines[0] = "<?xml version='1.0'?>";
            lines[1] = "<tomcat-users>";
            Enumeration keys = userDatabase.keys();

            // Covers slots 2 through length-2, which is exactly size() slots. Hashtable
            // enumeration order is unspecified, so the order of user lines can differ between
            // runs.
            for (int i = 2; i < lines.length - 1; i++) {
                if (keys.hasMoreElements()) {
                    String user = (String) keys.nextElement();
                    Vector attributes = (Vector) userDatabase.get(user);
                    String password = (String) attributes.elementAt(0);
                    StringBuffer buf = new StringBuffer();
                    // Roles are joined with commas and no trailing comma: ["pw","manager","admin"]
                    // gives "manager,admin", and a Vector holding only the password gives "".
                    for (int j = 1; j < attributes.size(); j++) {
                        buf.append(attributes.elementAt(j));
                        if (j < attributes.size() - 1) {
                            buf.append(",");
                        }
                    }
                    String groups = buf.toString();

                    lines[i] = "  <user" + " name='" + escapeXml(user) + "'" +
                        " password='" + escapeXml(password) + "'" + " roles='" + escapeXml(groups) + "'" + "/>";
                }
            }
            lines[lines.length - 1] = "</tomcat-users>";
            fileService.createAsciiFile(file, lines);
        } catch (Exception e) {
            // Any failure, such as a value that is not a Vector, is logged and no file is written.
            logEvent(this, "err", e);
        }
    }

    // Escapes a value for use inside a single-quoted XML attribute
    private static String escapeXml(String value) {
        // A null value stays null, which the caller's string concatenation then renders as "null".
        if (value == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            // Example: "a'b&c" becomes "a&apos;b&amp;c".
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '\'': buf.append("&apos;"); break;
                case '"': buf.append("&quot;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Runs install again, rebuilding the user file from the panel's current data.
     */
    public void replace(ProductAction oldAction, ProductActionSupport support) throws
        ProductException {
        install(support);
    }
}
