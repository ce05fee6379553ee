/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import com.installshield.wizardx.panels.ExtendedWizardPanel;

import java.util.function.Function;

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

    /**
     * The first time a UI shows the panel: its form for that UI (found by formOf) joined, built and
     * initialized, or without one an ExtendedWizardPanel's own content built. Returns the form, if any.
     */
    public WizardPanelImpl initializeForm(Function<WizardPanel, WizardPanelImpl> formOf, WizardBeanEvent event) {
        if (!initialized) {
            WizardPanelImpl form = formOf.apply(this);
            if (form != null) {
                setWizardPanelImpl(form);
                form.build(new WizardBuilderSupport());
                form.initialize(event);
                initialized = true;
            } else if (this instanceof ExtendedWizardPanel) {
                ((ExtendedWizardPanel) this).createUI(event);
            }
        }
        return impl;
    }

    /** Marks the first-display initialization done. */
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
