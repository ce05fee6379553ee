/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

import com.installshield.wizard.WizardBuilderSupport;

/** Handed to a product bean's build(); records its registrations like the wizard's. */
public class ProductBuilderSupport extends WizardBuilderSupport {
}
