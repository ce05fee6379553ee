/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.product.ProductFeature;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.InsetsPanel;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** The visible features as AWT check boxes, made anew on each entry; a change goes to FeaturePanel.setFeatureActive. */
public class FeaturePanelAWTImpl extends DefaultAWTWizardPanelImpl {
    private final Container view = new InsetsPanel(6, 6, 6, 6);

    public void initialize(WizardBeanEvent event) {
        super.initialize(event);
        getContentPane().setLayout(new BorderLayout());
        ScrollPane scroll = new ScrollPane();
        scroll.add(view);
        view.setLayout(new ColumnLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
    }

    public void entering(WizardBeanEvent event) {
        super.entering(event);
        final FeaturePanel panel = (FeaturePanel) getPanel();
        view.removeAll();
        for (final ProductFeature feature : panel.getFeatures()) {
            Checkbox box = new Checkbox(resolveString(feature.getDisplayName()), feature.isActive());
            box.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    panel.setFeatureActive(feature, e.getStateChange() == ItemEvent.SELECTED);
                }
            });
            view.add(box, ColumnConstraints.createLeftAlign());
        }
        getContentPane().validate();
    }
}
