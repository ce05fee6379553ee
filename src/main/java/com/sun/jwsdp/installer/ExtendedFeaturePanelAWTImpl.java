/*
 * Subclasses the AWT feature panel implementation without adding or changing anything.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.wizardbeans.FeaturePanelAWTImpl;

public class ExtendedFeaturePanelAWTImpl extends FeaturePanelAWTImpl {

}
