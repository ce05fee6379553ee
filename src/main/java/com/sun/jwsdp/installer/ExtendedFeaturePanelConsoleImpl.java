/*
 * Subclasses the console feature panel implementation without adding or changing anything.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.wizardbeans.FeaturePanelConsoleImpl;

public class ExtendedFeaturePanelConsoleImpl extends FeaturePanelConsoleImpl
{
}
