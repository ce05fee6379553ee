/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/** The features as a tree of check boxes; each node is drawn by a JPanel. */
public class FeaturePanelSwingImpl extends DefaultSwingWizardPanelImpl implements TreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        throw new UnsupportedOperationException("FeaturePanelSwingImpl.getTreeCellRendererComponent");
    }
}
