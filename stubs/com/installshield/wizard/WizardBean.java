/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/** Base of every wizard bean; the host sets its id and condition from the wizard definition. */
public class WizardBean {
    private String beanId;
    private String condition;

    public String getBeanId() { return beanId; }
    public void setBeanId(String beanId) { this.beanId = beanId; }
    public String getCondition() { return condition; }
    public void setCondition(String condition) { this.condition = condition; }

    public void build(WizardBuilderSupport support) {
    }

    public void execute(WizardBeanEvent event) {
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    public WizardServices getServices() {
        return getWizard().getServices();
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }

    public Wizard getWizard() {
        return Wizard.current();
    }

    public WizardTree getWizardTree() {
        return getWizard().getTree();
    }
}
