/*
 * Swing feature panel that gives each leaf of the feature tree a tooltip. initialize finds the
 * first JTree in the content pane by a depth-first search and registers it with the shared
 * ToolTipManager. The overridden renderer then builds each leaf's tip from the
 * ExtendedFeaturePanel resource bundle as HTML with line breaks.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.wizardbeans.FeaturePanelSwingImpl;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;

public class ExtendedFeaturePanelSwingImpl extends FeaturePanelSwingImpl {

    /*
     * Initialize the panel.
     */
    @Override
    public void initialize(WizardBeanEvent event) {
        super.initialize(event);

        JTree tree = getTreeObject(getContentPane());
        if (tree != null) {
            // The tree must be registered before any renderer tooltip text is shown; without a
            // tree, none is registered.
            ToolTipManager.sharedInstance().registerComponent(tree); 
        }

        // The shared manager applies to every component in the application, so all tooltips stay
        // up without a dismiss timeout.
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

    }

    /**
     * Find the Tree Object so that we can turn tooltips on
     */
    public JTree getTreeObject(Container container) {
        // Searches children in order, descending into containers, and returns the first JTree
        // found or null.
        Component components[] = container.getComponents();
	for (int i = 0; i < components.length; i++) {
	    if (components[i] != null) {
		if (components[i] instanceof JTree) {
		    return (JTree) components[i];
		} else if (components[i] instanceof Container) {
                    JTree tree = getTreeObject((Container) components[i]); 
                    if (tree != null) {
			return tree;
		    }
                }
	    }
        }
        return null;
    }

    /**
     * Get the tree cell renderer component and set the tooltip
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus){
        Component renderer = super.getTreeCellRendererComponent(tree, value,
            selected, expanded, leaf, row, hasFocus);

        // Inner nodes and the first row get no tooltip.
        if (!leaf || row == 0) {
            ((JPanel) renderer).setToolTipText(null);
        } else {
            String featureVersion = value.toString();

            // strip out the "Version" part
            String feature = null;
            // Cuts from "Version" and the character before it: "Foo Bar Version 1" gives "Foo
            // Bar", then the key "Foo_Bar.tooltip"; if "Version" sits at index 0 or 1, the whole
            // text is kept.
            int versionIndex = featureVersion.lastIndexOf("Version");
            if (versionIndex > 1) {
                feature = featureVersion.substring(0, versionIndex - 1);
            } else {
                feature = featureVersion;
            }
            feature = feature.trim();
            feature = feature.replace(' ','_');
            feature += ".tooltip";

            // get the tool tip message from the ResourceBundle
            String tipText = ResourceBundle.getBundle(
                "com.sun.jwsdp.installer.ExtendedFeaturePanel").getString(
                    feature);

            // put in breaklines for long messages
            StringTokenizer tokenizer = new StringTokenizer(tipText, " ");
            String finalTip = "<html>";
            String lineBreak = "<br>";
            String line = null;
            int maxLength = 60;
            // With eleven six-letter words, eight make 55 characters and a ninth makes 62, which
            // exceeds 60 and is flushed with a break; the last two words, 13 characters, are
            // appended after the loop.
            while (tokenizer.hasMoreTokens()) {
                // a break follows every line longer than maxLength;
                // a trailing break is cut off below
                if (line == null) {
                    line = tokenizer.nextToken();
                } else {
                    line += " " + tokenizer.nextToken();
                }
                if (line.length() > maxLength) {
                    finalTip += line + lineBreak;
                    line = null;
                }
            }
            // A leftover partial line ends the text directly; otherwise the last line was flushed
            // with a break that must be removed.
            if (line != null) {
                finalTip += line;
            } else {
                // strip off the last <br> before </html>
                if (finalTip.endsWith(lineBreak)) {
                    int newLength = finalTip.length() - lineBreak.length();
                    finalTip = finalTip.substring(0, newLength);
                }
            }
            finalTip += "</html>";

            ((JPanel) renderer).setToolTipText(finalTip);
        }

	return renderer;
    }


    @Override
    public void build(WizardBuilderSupport support) {
        // An IOException from registering the package is only logged, so build still completes.
        super.build(support);

        // include the com.installshield.product.wizardbeans package
        try {
            support.putPackage("com.installshield.product.wizardbeans", true);
        } catch (IOException e) {
            support.logEvent(this, "err", getClass().getName() +
                             ".build() method failed");
        }
    }
}
