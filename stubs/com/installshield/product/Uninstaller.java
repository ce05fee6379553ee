/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.product.actions.Files;
import com.installshield.util.BeanProperties;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * The uninstaller archive: the installer's code and the product state as installed (plain
 * properties in /uninstall.properties). Started with java -jar, the code finds that state and runs
 * the uninstall wizard over the same product tree with the state applied.
 */
public class Uninstaller {
    /** The state's name inside the uninstaller. */
    public static final String STATE = "uninstall.properties";
    /** The folder of the product and wizard definitions the installer runs from ("/" or "/pkg/"). */
    private static String definitions = "/";

    /** The installer: keeps the definitions' folder for the state. The uninstaller: the one the install used. */
    public static String definitions(String given) throws IOException {
        Properties state = load();
        definitions = state == null ? given : state.getProperty("definitions", "/");
        return definitions;
    }

    /** The state this uninstaller holds; null in the installer. */
    private static Properties load() throws IOException {
        InputStream in = Uninstaller.class.getResourceAsStream("/" + STATE);
        if (in == null) {
            return null;
        }
        Properties state = new Properties();
        try {
            state.load(in);
        } finally {
            in.close();
        }
        return state;
    }

    /** Writes the uninstaller jar: the class path the installer runs from, the state and a manifest. */
    public static void write(ProductTree tree, File jar) throws IOException {
        jar.getParentFile().mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "JWSDP");
        // Commons Compress' Pack200 reads a field of java.io streams, as in the installer.
        manifest.getMainAttributes().putValue("Add-Opens", "java.base/java.io");
        Set<String> names = new HashSet<String>(Arrays.asList("META-INF/MANIFEST.MF", STATE));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry(STATE));
            state(tree).store(out, "The product as installed");
            for (File entry : codePath()) {
                if (entry.isDirectory()) {
                    copyFolder(out, entry, "", names);
                } else if (entry.isFile()) {
                    try (JarFile in = new JarFile(entry)) {
                        for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                            JarEntry from = e.nextElement();
                            if (add(out, from.getName(), names)) {
                                copy(in.getInputStream(from), out);
                            }
                        }
                    }
                }
            }
        }
    }

    /** The installer's class path, and where run.class came from if that is not on it. */
    private static List<File> codePath() {
        List<File> path = new ArrayList<File>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            path.add(new File(entry).getAbsoluteFile());
        }
        try {
            File self = new File(Class.forName("run").getProtectionDomain().getCodeSource().getLocation().toURI());
            if (!path.contains(self)) {
                path.add(0, self);
            }
        } catch (Exception e) {
            // the class path alone
        }
        return path;
    }

    private static void copyFolder(JarOutputStream out, File dir, String prefix, Set<String> names) throws IOException {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            String name = prefix + children[i].getName();
            if (children[i].isDirectory()) {
                copyFolder(out, children[i], name + "/", names);
            } else if (add(out, name, names)) {
                copy(new FileInputStream(children[i]), out);
            }
        }
    }

    /** Starts an entry unless one of that name is there already or it is a signature. */
    private static boolean add(JarOutputStream out, String name, Set<String> names) throws IOException {
        String upper = name.toUpperCase();
        if (name.endsWith("/") || !names.add(name) || upper.startsWith("META-INF/") && (upper.endsWith(".SF")
            || upper.endsWith(".RSA") || upper.endsWith(".DSA") || upper.endsWith(".EC"))) {
            return false;
        }
        out.putNextEntry(new JarEntry(name));
        return true;
    }

    private static void copy(InputStream in, JarOutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * bean.N.property: each text, flag or number property of bean N (tree order) that can be set
     * back; bean.N.file.M: the files a file action installed; retained.beanId.property: the retained
     * properties; registry.file when the install was given one; definitions, the folder of the
     * product and wizard definitions.
     */
    static Properties state(ProductTree tree) {
        Properties state = new Properties();
        state.setProperty("definitions", definitions);
        List<ProductBean> beans = tree.getAllBeans();
        for (int i = 0; i < beans.size(); i++) {
            ProductBean bean = beans.get(i);
            for (PropertyDescriptor pd : properties(bean)) {
                Object value = BeanProperties.get(bean, pd.getName());
                if (value != null) {
                    state.setProperty("bean." + i + "." + pd.getName(), value.toString());
                }
            }
            if (bean instanceof Files) {
                List<String> files = ((Files) bean).getInstalledFiles();
                for (int j = 0; j < files.size(); j++) {
                    state.setProperty("bean." + i + ".file." + j, files.get(j));
                }
            }
        }
        state.setProperty("bean.0.installLocation", tree.getRoot().getAbsoluteInstallLocation());
        for (Map.Entry<String, Map<String, Object>> bean : tree.getRetained().entrySet()) {
            for (Map.Entry<String, Object> property : bean.getValue().entrySet()) {
                state.setProperty("retained." + bean.getKey() + "." + property.getKey(), String.valueOf(property.getValue()));
            }
        }
        if (System.getProperty("registry.file") != null) {
            state.setProperty("registry.file", new File(System.getProperty("registry.file")).getAbsolutePath());
        }
        return state;
    }

    private static List<PropertyDescriptor> properties(ProductBean bean) {
        List<PropertyDescriptor> found = new ArrayList<PropertyDescriptor>();
        List<Class<?>> types = Arrays.<Class<?>>asList(String.class, boolean.class, Boolean.class, int.class, long.class);
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null && types.contains(pd.getPropertyType())) {
                    found.add(pd);
                }
            }
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** In the uninstaller, applies the state it holds to the loaded tree and answers true; elsewhere false. */
    public static boolean apply(ProductTree tree) throws IOException {
        Properties state = load();
        if (state == null) {
            return false;
        }
        // retained first: the values as installed (an absolute install location) come after
        for (String key : state.stringPropertyNames()) {
            if (key.startsWith("retained.")) {
                String path = key.substring("retained.".length());
                String beanId = path.substring(0, path.lastIndexOf('.'));
                tree.setProperty(beanId.length() == 0 ? null : beanId, path.substring(beanId.length() + 1),
                    state.getProperty(key), true);
            }
        }
        List<ProductBean> beans = tree.getAllBeans();
        for (int i = 0; i < beans.size(); i++) {
            ProductBean bean = beans.get(i);
            for (PropertyDescriptor pd : properties(bean)) {
                String value = state.getProperty("bean." + i + "." + pd.getName());
                if (value != null) {
                    BeanProperties.set(bean, pd.getName(), value);
                }
            }
            for (int j = 0; bean instanceof Files && state.getProperty("bean." + i + ".file." + j) != null; j++) {
                ((Files) bean).getInstalledFiles().add(state.getProperty("bean." + i + ".file." + j));
            }
        }
        if (System.getProperty("registry.file") == null && state.getProperty("registry.file") != null) {
            System.setProperty("registry.file", state.getProperty("registry.file"));
        }
        return true;
    }
}
