/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The visible features as a tree under the product (row 0), made anew on each entry. Each node is
 * drawn by a JPanel holding a check box and the display name; a click on a feature toggles it.
 */
public class FeaturePanelSwingImpl extends DefaultSwingWizardPanelImpl implements TreeCellRenderer {
    private final JTree tree = new JTree();
    private final JPanel cell = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JCheckBox box = new JCheckBox();
    private final JLabel name = new JLabel();

    /** A node: its text is the display name, its feature null for the product. */
    private static class Node extends DefaultMutableTreeNode {
        final ProductFeature feature;

        Node(String displayName, ProductFeature feature) {
            super(displayName);
            this.feature = feature;
        }
    }

    public void initialize(WizardBeanEvent event) {
        super.initialize(event);
        cell.setOpaque(false);
        box.setOpaque(false);
        cell.add(box);
        cell.add(name);
        reload();
        tree.setCellRenderer(this);
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                ProductFeature feature = path == null ? null : ((Node) path.getLastPathComponent()).feature;
                if (feature != null) {
                    ((FeaturePanel) getPanel()).setFeatureActive(feature, !feature.isActive());
                    tree.repaint();
                }
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public void entering(WizardBeanEvent event) {
        super.entering(event);
        reload();
    }

    /** Makes the tree from the product's current visible features, all expanded. */
    private void reload() {
        ProductBean product = ProductTree.current().getRoot();
        Node root = new Node(resolveString(product.getDisplayName()), null);
        addFeatures(root, product);
        tree.setModel(new DefaultTreeModel(root));
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    private void addFeatures(Node node, ProductBean bean) {
        for (ProductBean child : bean.children()) {
            if (child instanceof ProductFeature && child.isVisible()) {
                Node childNode = new Node(resolveString(child.getDisplayName()), (ProductFeature) child);
                node.add(childNode);
                addFeatures(childNode, child);
            }
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        ProductFeature feature = ((Node) value).feature;
        box.setVisible(feature != null);
        box.setSelected(feature != null && feature.isActive());
        name.setText(value.toString());
        return cell;
    }
}
