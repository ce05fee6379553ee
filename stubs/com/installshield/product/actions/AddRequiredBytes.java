/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.actions;

import com.installshield.product.ProductAction;

/** An action that only adds to the disk space the install needs (its getRequiredBytes). */
public class AddRequiredBytes extends ProductAction {
}
