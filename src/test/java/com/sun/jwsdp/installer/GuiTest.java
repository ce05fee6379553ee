package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;
import com.installshield.wizardx.panels.ExtendedWizardPanel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the installer's GUI in a child JVM as a user starts it (made-up JDK homes first on PATH, a
 * Tomcat 5.0 home under user.home) and runs a scenario of the test class there, which clicks
 * through the window with java.awt.Robot and fails by throwing.
 */
public abstract class GuiTest {
    private static final String PASSED = "GUI scenario passed";
    private static Robot robot;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the installer with the args and runs the named static scenario method of this class in it. */
    protected void run(String scenario, String... args) throws Exception {
        File home = tmp.newFolder("home");
        File jdk = Fixtures.jdk(tmp.newFolder("first-jdk"));
        Installer installer = new Installer();
        installer.env.put("PATH", new File(jdk, "bin") + File.pathSeparator + System.getenv("PATH"));
        installer.env.put("JAVA_HOME", jdk.getPath());
        installer.define("user.home", home.getPath())
            .define("gui.scenario", getClass().getName() + "#" + scenario)
            .define("gui.jdk", jdk.getPath())
            .define("gui.jdk2", Fixtures.jdk(tmp.newFolder("second-jdk")).getPath())
            .define("gui.tomcat", Fixtures.tomcat(new File(home, "jwsdp-tomcat")).getPath())
            .define("gui.tomcat2", Fixtures.tomcat(new File(tmp.getRoot(), "other/tomcat-b")).getPath());
        File opened = new File(tmp.getRoot(), "opened");
        installer.env.put("BROWSER", Fixtures.write(new File(tmp.getRoot(), "browser"),
            "#!/bin/sh\necho \"$1\" >> " + opened + "\n").getPath());
        new File(tmp.getRoot(), "browser").setExecutable(true);
        installer.define("jwsdp.payload", Fixtures.payload(new File(tmp.getRoot(), "payload")).getPath())
            .define("registry.file", new File(tmp.getRoot(), "registry").getPath())
            .define("gui.opened", opened.getPath());
        installer.mainClass = Child.class.getName();
        installer.run(args);
        assertTrue(installer.out + installer.err, installer.out.contains(PASSED));
    }

    /** The child's main: the installer on its own thread, the scenario on this one. */
    public static class Child {
        public static void main(final String[] args) {
            new Thread(() -> {
                try {
                    Class.forName("JWSDP").getMethod("main", String[].class).invoke(null, (Object) args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            try {
                robot = new Robot();
                robot.setAutoDelay(40);
                String[] scenario = System.getProperty("gui.scenario").split("#");
                Class.forName(scenario[0]).getMethod(scenario[1]).invoke(null);
                System.out.println(PASSED);
                System.exit(0);
            } catch (Throwable e) {
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
                System.exit(3);
            }
        }
    }

    // The scenarios' means, used in the child.

    static String path(String name) {
        return System.getProperty("gui." + name);
    }

    static String resolve(String text) {
        return Wizard.current().getServices().resolveString(text);
    }

    static ProductBean bean(String beanId) {
        return ProductTree.current().getBean(beanId);
    }

    static <T> T onEventThread(Callable<T> task) throws Exception {
        if (EventQueue.isDispatchThread()) {
            return task.call();
        }
        FutureTask<T> future = new FutureTask<T>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        } else if (c instanceof Button) {
            return ((Button) c).getLabel();
        } else if (c instanceof Checkbox) {
            return ((Checkbox) c).getLabel();
        } else if (c instanceof FlowLabel) {
            return ((FlowLabel) c).getText();
        }
        return "";
    }

    private static <T extends Component> T search(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && c.isShowing() && c.isEnabled() && (text == null || textOf(c).contains(text))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A showing, enabled component of the type in the window (null: any) whose text holds the text; null if none. */
    static <T extends Component> T lookUp(Window in, Class<T> type, String text) throws Exception {
        return onEventThread(() -> {
            for (Window w : in == null ? Arrays.asList(Window.getWindows()) : Arrays.asList(in)) {
                T c = search(w, type, text);
                if (c != null) {
                    return c;
                }
            }
            return null;
        });
    }

    /** Waits for such a component. */
    static <T extends Component> T find(Window in, Class<T> type, String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            T found = lookUp(in, type, text);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing \"" + text + "\"");
    }

    static <T extends Component> T find(Class<T> type, String text) throws Exception {
        return find(null, type, text);
    }

    /** Waits for a message dialog whose text holds the text. */
    static Dialog dialog(String text) throws Exception {
        return (Dialog) windowOf(find(FlowLabel.class, text));
    }

    static Window windowOf(Component c) {
        while (!(c instanceof Window)) {
            c = c.getParent();
        }
        return (Window) c;
    }

    static void click(Component c) throws Exception {
        Thread.sleep(200);
        Point p = onEventThread(() -> {
            Point at = c.getLocationOnScreen();
            at.translate(Math.min(c.getWidth() / 2, 12), c.getHeight() / 2);
            return at;
        });
        click(p.x, p.y);
    }

    /** A click, then the pointer out of the way of windows that open. */
    static void click(int x, int y) {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseMove(0, 0);
        robot.waitForIdle();
    }

    static void keys(int... codes) {
        for (int code : codes) {
            robot.keyPress(code);
            robot.keyRelease(code);
        }
        robot.waitForIdle();
    }

    /**
     * Clicks the component until the condition holds: a click may come before a new window takes
     * input. An AWT button or checkbox that a few clicks missed (X may place it elsewhere than AWT
     * believes without a window manager) is pressed by its action or toggled with its item event.
     */
    static void clickUntil(Component c, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 10; i++) {
            if (i >= 3 && c instanceof Button) {
                // later, not waited for: the action may open a modal dialog
                EventQueue.invokeLater(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getLabel())));
            } else if (i >= 3 && c instanceof Checkbox) {
                Checkbox box = (Checkbox) c;
                EventQueue.invokeLater(() -> {
                    box.setState(!box.getState());
                    box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                        box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
                });
            } else {
                click(c);
            }
            for (int j = 0; j < 20; j++) {
                if (onEventThread(done)) {
                    return;
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("clicking \"" + textOf(c) + "\" did nothing");
    }

    /**
     * Presses the button labelled so in the dialog, by its action: without a window manager, X may
     * tell AWT a dialog shown anew is at 0,0 while it shows elsewhere, so a click could miss it.
     */
    static void press(Dialog dialog, String label) throws Exception {
        Button button = find(dialog, Button.class, label);
        onEventThread(() -> {
            button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
            return null;
        });
    }

    /** Presses the button that opens the directory browser (null: it opens by itself), types the directory there and presses OK. */
    static void browse(Component button, String dir) throws Exception {
        if (button != null) {
            clickUntil(button, () -> lookUp(null, TextField.class, null) != null);
        }
        TextField field = find(TextField.class, null);
        Thread.sleep(300);
        onEventThread(() -> {
            field.setText(dir);
            return null;
        });
        press((Dialog) windowOf(field), "OK");
    }

    /** The panel whose content shows now. */
    static WizardPanel shownPanel() {
        for (WizardBean bean : Wizard.current().getTree().getBeans()) {
            WizardPanelImpl impl = bean instanceof WizardPanel ? ((WizardPanel) bean).getWizardPanelImpl() : null;
            Component pane = impl instanceof DefaultSwingWizardPanelImpl ? ((DefaultSwingWizardPanelImpl) impl).getContentPane()
                : impl instanceof DefaultAWTWizardPanelImpl ? ((DefaultAWTWizardPanelImpl) impl).getContentPane()
                : bean instanceof ExtendedWizardPanel ? ((ExtendedWizardPanel) bean).getContentPane() : null;
            if (pane != null && pane.isShowing()) {
                return (WizardPanel) bean;
            }
        }
        return null;
    }

    /** Presses Next: the buttons stay off until a panel shows. */
    static void next() throws Exception {
        Component next = find(Component.class, "Next >");
        WizardPanel before = onEventThread(() -> shownPanel());
        clickUntil(next, () -> !next.isEnabled() || shownPanel() != before);
    }

    /** Goes on with Next, leaving each panel as it comes, until the form shows. */
    static <T extends WizardPanelImpl> T nextUntil(Class<T> form) throws Exception {
        WizardPanel panel = null;
        try {
            for (int i = 0; i < 12; i++) {
                find(Component.class, "Next >");
                panel = onEventThread(() -> shownPanel());
                if (panel != null && form.isInstance(panel.getWizardPanelImpl())) {
                    return form.cast(panel.getWizardPanelImpl());
                }
                next();
            }
        } catch (AssertionError e) {
            // reported below
        }
        throw new AssertionError(form.getSimpleName() + " did not show; the wizard stopped at " + panel);
    }

    /**
     * Opens the drop-down list and chooses its second item with the keys. An AWT choice that a few
     * tries missed gets the item selected and its item event, as clickUntil presses a button.
     */
    static void chooseSecond(Component list, Callable<Boolean> chosen) throws Exception {
        for (int i = 0; i < 5 && !onEventThread(chosen); i++) {
            if (i >= 3 && list instanceof Choice) {
                Choice choice = (Choice) list;
                onEventThread(() -> {
                    choice.select(1);
                    choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(1), ItemEvent.SELECTED));
                    return null;
                });
                continue;
            }
            click(list);
            Thread.sleep(300);
            keys(KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
            Thread.sleep(300);
        }
        assertTrue(onEventThread(chosen));
    }

    /** After the setup type at that index was chosen: each feature that lists setup types is active when it lists it. */
    static void assertSetupTypeApplied(int index) {
        String id = ProductTree.current().getSetupTypes().get(index).getId();
        for (ProductBean b : ProductTree.current().getAllBeans()) {
            if (b instanceof ProductFeature && ((ProductFeature) b).getSetupTypes() != null) {
                assertEquals(b.getBeanId(), Arrays.asList(((ProductFeature) b).getSetupTypes().split(",")).contains(id), b.isActive());
            }
        }
    }
}
