/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/** The state of the running install, shown by the user interface. */
public class OperationState {
    private String description = "";
    private String detail = "";
    private int percent;

    public void setStatusDescription(String description) {
        this.description = description;
        show();
    }

    public void setStatusDetail(String detail) {
        this.detail = detail;
        show();
    }

    /** Adds done/count of the given weight (a share of the whole install) to the progress. */
    public void updatePercentComplete(int weight, int done, int count) {
        setPercent(percent + (count == 0 ? 0 : weight * done / count));
    }

    public void setPercent(int percent) {
        this.percent = Math.min(100, Math.max(this.percent, percent));
        show();
    }

    public int getPercent() { return percent; }

    private void show() {
        WizardUI ui = Wizard.current().getUI();
        if (ui != null) {
            ui.showProgress(description, detail, percent);
        }
    }
}
