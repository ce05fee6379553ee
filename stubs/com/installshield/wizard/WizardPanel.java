/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

/** A wizard bean shown to the user. */
public class WizardPanel extends WizardBean {
    private WizardPanelImpl impl;
    private boolean initialized;
    /** The moves offered: 1 Back, 2 Next, 4 Cancel. */
    protected int navigationOptions = 7;

    public boolean queryEnter(WizardBeanEvent event) {
        return true;
    }

    public boolean entered(WizardBeanEvent event) {
        return true;
    }

    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }

    public void exited(WizardBeanEvent event) {
    }

    public WizardPanelImpl getWizardPanelImpl() {
        return impl;
    }

    public void setWizardPanelImpl(WizardPanelImpl impl) {
        this.impl = impl;
        impl.setPanel(this);
    }

    public int getNavigationOptions() { return navigationOptions; }

    /** Runs the first-display initialization once per UI form. */
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
