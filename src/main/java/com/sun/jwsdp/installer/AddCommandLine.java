/*
 * Build-time wizard action that packages HelpCommandLineOption and adds an instance of it as a
 * wizard startup bean. A failure in putClass is ignored, and the bean is still added.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBuilderSupport;

public class AddCommandLine extends WizardAction {

    public AddCommandLine() {
    }
    
    public void build(WizardBuilderSupport builder) {
        try {
            builder.putClass("com.sun.jwsdp.installer.HelpCommandLineOption");
        } catch (Exception e) {
        }
        
        getWizard().addStartupBean(new HelpCommandLineOption());
    }        
}
