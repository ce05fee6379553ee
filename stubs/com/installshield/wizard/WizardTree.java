/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard;

import java.util.ArrayList;
import java.util.List;

/** The wizard's beans in definition order. */
public class WizardTree {
    private final List<WizardBean> beans = new ArrayList<WizardBean>();

    public List<WizardBean> getBeans() { return beans; }

    public WizardBean findWizardBean(String beanId) {
        for (WizardBean bean : beans) {
            if (beanId.equals(bean.getBeanId())) {
                return bean;
            }
        }
        return null;
    }
}
