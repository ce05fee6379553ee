/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** The form of a panel in one UI. */
public class WizardPanelImpl {
    private WizardPanel panel;

    public void setPanel(WizardPanel panel) { this.panel = panel; }

    public WizardPanel getPanel() {
        return panel;
    }

    public void build(WizardBuilderSupport support) {
    }

    public void initialize(WizardBeanEvent event) {
    }

    public void entering(WizardBeanEvent event) {
    }

    public void exiting(WizardBeanEvent event) {
    }

    public String resolveString(String text) {
        return panel.resolveString(text);
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }

    /** The panel's form for a UI kind ("Console", "Swing", "AWT"): <Panel><kind>Impl up the panel's class chain. */
    public static WizardPanelImpl find(WizardPanel panel, String kind) {
        for (Class<?> c = panel.getClass(); c != WizardPanel.class; c = c.getSuperclass()) {
            try {
                return (WizardPanelImpl) Class.forName(c.getName() + kind + "Impl").newInstance();
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                throw new IllegalStateException("cannot create the " + kind + " form of " + c.getName(), e);
            }
        }
        return null;
    }
}
