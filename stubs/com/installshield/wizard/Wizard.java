/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceManager;
import com.installshield.wizard.service.WizardServices;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** The running wizard: its beans, services, startup beans and user interface. */
public class Wizard {
    private static Wizard current;

    private final WizardTree tree = new WizardTree();
    private final ServiceManager services = new ServiceManager();
    private final List<CommandLineBean> startupBeans = new ArrayList<CommandLineBean>();
    /** The indexes of the panels Back returns to, the last on top; -1 on top: none, an action ran since. */
    private final Deque<Integer> shown = new ArrayDeque<Integer>();
    private WizardUI ui;

    public static synchronized Wizard current() {
        if (current == null) {
            current = new Wizard();
        }
        return current;
    }

    public static void log(Object source, String type, Object message) {
        String from = source == null ? "" : (source instanceof String ? (String) source : source.getClass().getName()) + ": ";
        System.err.println("[" + type + "] " + from + message);
    }

    public void addStartupBean(CommandLineBean bean) {
        startupBeans.add(bean);
    }

    public List<CommandLineBean> getStartupBeans() { return startupBeans; }

    public WizardUI getUI() {
        return ui;
    }

    public void setUI(WizardUI ui) { this.ui = ui; }

    public WizardServices getServices() {
        return services;
    }

    public ServiceManager getServiceManager() { return services; }

    public WizardTree getTree() { return tree; }

    /** Calls build() on every bean, so that each registers what it needs. */
    public void build() {
        WizardBuilderSupport support = new WizardBuilderSupport();
        for (WizardBean bean : new ArrayList<WizardBean>(tree.getBeans())) {
            bean.build(support);
        }
    }

    /** A bean takes part when it has no condition or its condition resolves to true ("a == b", "a != b" compare). */
    public boolean isActive(WizardBean bean) {
        if (bean.getCondition() == null) {
            return true;
        }
        String condition = services.resolveString(bean.getCondition());
        for (String op : new String[] {"==", "!="}) {
            int at = condition.indexOf(op);
            if (at >= 0) {
                boolean equal = condition.substring(0, at).trim().equals(condition.substring(at + 2).trim());
                return equal == "==".equals(op);
            }
        }
        return "true".equals(condition.trim());
    }

    /** The panel's moves, less Back where it would go before an action that ran, such as the install. */
    public int getNavigationOptions(WizardPanel panel) {
        return !shown.isEmpty() && shown.peek() < 0 ? panel.getNavigationOptions() & ~1 : panel.getNavigationOptions();
    }

    /** Runs the beans in order; false when the user cancelled. */
    public boolean run() {
        List<WizardBean> beans = tree.getBeans();
        int i = 0;
        while (i < beans.size()) {
            WizardBean bean = beans.get(i);
            WizardBeanEvent event = new WizardBeanEvent(bean, ui);
            if (!isActive(bean)) {
                i++;
                continue;
            }
            if (ui == null || !(bean instanceof WizardPanel)) {
                bean.execute(event);
                if (!shown.isEmpty()) {
                    shown.clear();
                    shown.push(-1);
                }
                i++;
                continue;
            }
            WizardPanel panel = (WizardPanel) bean;
            if (!panel.queryEnter(event)) {
                i++;
                continue;
            }
            int choice = ui.showPanel(panel, event);
            while (choice == WizardUI.NEXT) {
                if (panel.getWizardPanelImpl() != null) {
                    panel.getWizardPanelImpl().exiting(event);
                }
                if (panel.queryExit(event)) {
                    break;
                }
                choice = ui.showPanelAgain(panel, event);
            }
            if (choice == WizardUI.CANCEL) {
                return false;
            }
            if (choice == WizardUI.BACK) {
                if (!shown.isEmpty()) {
                    i = shown.pop();
                }
                continue;
            }
            panel.exited(event);
            panel.execute(event);
            shown.push(i);
            i++;
        }
        return true;
    }
}
