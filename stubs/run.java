/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */

import com.installshield.product.ProductAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductTree;
import com.installshield.product.Uninstaller;
import com.installshield.util.BeanProperties;
import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.console.ConsoleWizardUI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The installer launcher. Loads the product definition (/product.xml) and the wizard definition
 * (/wizard.xml), creates and builds the beans, runs the early startup beans whose option is given,
 * applies -P and -W, runs the wizard in the chosen UI and exits with the exit code service's code.
 *
 * Options: -console, -silent, -awt (the AWT UI; the Swing UI is the default), -pkg [other] (the
 * plug-in installer), -help and the other startup beans' options, -P [beanId.]property=value,
 * -W bean.property=value, -is:name value (skipped).
 */
public class run {

    public static void main(String[] args) {
        try {
            System.exit(new run().start(args));
        } catch (com.installshield.util.TTYDisplay.EndOfInput e) {
            System.err.println("The input ended: the installer stops.");
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private int start(String[] args) throws Exception {
        List<String> argList = Arrays.asList(args);
        Wizard wizard = Wizard.current();
        if (argList.contains("-console") || argList.contains("-silent")) {
            // Beans may create AWT components they never show; that needs no display.
            System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "false"));
        }
        if (argList.contains("-console")) {
            wizard.setUI(new ConsoleWizardUI());
        } else if (!argList.contains("-silent")) {
            wizard.setUI((com.installshield.wizard.WizardUI) (argList.contains("-awt") ? newUI("com.installshield.wizard.awt.AWTWizardUI")
                : newUI("com.installshield.wizard.swing.SwingWizardUI")));
        }
        // -pkg: the plug-in installer, its definitions under /pkg/; "-pkg other" starts it for
        // Application Server 7.1 and Web Server 6.1 (its wizard reads the value as $J(jwsdp.pkg)).
        int pkg = argList.indexOf("-pkg");
        String defs = pkg < 0 ? "/" : "/pkg/";
        if (pkg >= 0 && pkg + 1 < args.length) {
            System.setProperty("jwsdp.pkg", args[pkg + 1]);
        }
        // The uninstaller (a jar holding the product state as installed): the definitions the
        // install used, that state, and the wizard definition's <uninstall> beans.
        defs = Uninstaller.definitions(defs);
        ProductTree product = ProductTree.load(resource(defs + "product.xml"));
        boolean uninstaller = Uninstaller.apply(product);
        readWizard(wizard, resource(defs + "wizard.xml"), uninstaller ? "uninstall" : null);

        wizard.build();
        for (ProductBean bean : product.getAllBeans()) {
            if (bean instanceof ProductAction) {
                ((ProductAction) bean).build(new ProductBuilderSupport());
            }
        }
        runStartupBeans(wizard, args, true);
        for (int i = 0; i < args.length - 1; i++) {
            if ("-P".equals(args[i]) || "-W".equals(args[i])) {
                String assignment = args[++i];
                int eq = assignment.indexOf('=');
                String path = assignment.substring(0, eq);
                String value = unquote(assignment.substring(eq + 1));
                int dot = path.lastIndexOf('.');
                String beanId = dot < 0 ? null : path.substring(0, dot);
                String property = path.substring(dot + 1);
                if ("-P".equals(args[i - 1])) {
                    product.setProperty(beanId, property, value, true);
                } else {
                    WizardBean bean = wizard.getTree().findWizardBean(beanId);
                    if (bean == null) {
                        throw new IllegalArgumentException("-W: no wizard bean " + beanId);
                    }
                    BeanProperties.set(bean, property, value);
                }
            }
        }
        runStartupBeans(wizard, args, false);
        wizard.run();
        if (wizard.getUI() != null) {
            wizard.getUI().close();
        }
        return wizard.getServiceManager().getExitCode();
    }

    private static Object newUI(String className) throws Exception {
        return Class.forName(className).newInstance();
    }

    private static InputStream resource(String name) {
        InputStream in = run.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("no " + name + " on the class path");
        }
        return in;
    }

    private static String unquote(String value) {
        return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    /** Runs each startup bean whose -option is on the command line, with the arguments after it. */
    private static void runStartupBeans(Wizard wizard, String[] args, boolean early) {
        for (CommandLineBean bean : new ArrayList<CommandLineBean>(wizard.getStartupBeans())) {
            int at = Arrays.asList(args).indexOf("-" + bean.getOption().getName());
            if (at >= 0 && bean.getEarlyExecution() == early) {
                bean.execute(wizard, Arrays.copyOfRange(args, at + 1, args.length));
            }
        }
    }

    /** The beans in order: <bean class= id= condition= property=value .../>, of the section if one is named. */
    private static void readWizard(Wizard wizard, InputStream in, String section) throws Exception {
        Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        if (section != null) {
            top = (Element) top.getElementsByTagName(section).item(0);
        }
        for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "bean".equals(((Element) n).getTagName())) {
                Element e = (Element) n;
                WizardBean bean = (WizardBean) Class.forName(e.getAttribute("class")).newInstance();
                NamedNodeMap attributes = e.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    String name = attributes.item(i).getNodeName();
                    if ("id".equals(name)) {
                        bean.setBeanId(attributes.item(i).getNodeValue());
                    } else if (!"class".equals(name)) {
                        BeanProperties.set(bean, name, attributes.item(i).getNodeValue());
                    }
                }
                wizard.getTree().getBeans().add(bean);
            }
        }
    }
}
