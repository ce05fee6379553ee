/*
 * Swing version of the product page. Each product of the owning ProductPanel gets a checkbox in a
 * two-column grid, with a combo box of its setup types when it has any. Every toggle or selection
 * is pushed back to the panel. initialize builds the grid once inside a JScrollPane viewport and
 * fills three maps that let itemStateChanged go from an event source back to its product and
 * paired combo box. entering only resets both scroll bars to zero. The checkboxes and combo boxes
 * also get accessible names, one from the product display name and one from a resource string.
 */
package com.installshield.product.wizardbeans;

import com.installshield.product.DynamicProductReference;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProductPanelSwingImpl extends DefaultSwingWizardPanelImpl
		implements ItemListener {

	private JScrollPane scroll = null;
	/**
	 * Checkboxes of products without setup types have no entry in choicesPerCheckbox; the other
	 * two maps link every control to its product.
	 */
	private Hashtable choicesPerCheckbox = new Hashtable();
	private Hashtable productsPerCheckbox = new Hashtable();
	private Hashtable productsPerChoice = new Hashtable();

	/**
	 * Creates GridBagConstraints that set anchor to WEST.
	 */
	private GridBagConstraints constrain(int row, int col) {
		// Horizontal fill with weight 1.0 lets both columns share extra width equally; row 0 holds
		// the header labels.
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = col;
		g.gridy = row;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		return g;
	}

	public void entering(WizardBeanEvent evt) {
		scroll.getVerticalScrollBar().setValue(0);
		scroll.getHorizontalScrollBar().setValue(0);
	}

	private ProductPanel getPP() {
		return (ProductPanel) getPanel();
	}

	public void initialize(WizardBeanEvent evt) {
		super.initialize(evt);

		choicesPerCheckbox.clear();
		productsPerCheckbox.clear();
		productsPerChoice.clear();

		getContentPane().setLayout(new BorderLayout());

		scroll = new JScrollPane();
		getContentPane().add(scroll, BorderLayout.CENTER);

		JPanel c = new JPanel();
		// Adds a 6-pixel empty margin on every side.
		c.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		scroll.add(c);
		scroll.setViewportView(c);
		c.setLayout(new BorderLayout());

		Container p = new JPanel(new GridBagLayout());
		// The grid sits in the NORTH slot, so its rows keep their preferred height at the top of
		// the viewport.
		c.add(p, BorderLayout.NORTH);

		JLabel l = new JLabel(LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources",
				"ProductPanel.product"));
		p.add(l, constrain(0, 0));
		l = new JLabel(LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources",
				"ProductPanel.setupType"));
		p.add(l, constrain(0, 1));

		DynamicProductReference[] products = getPP().getProducts();

		for (int i = 0; i < products.length; i++) {
			JCheckBox cb = new JCheckBox(resolveString(products[i].getDisplayName()));
			cb.getAccessibleContext().setAccessibleName(
					resolveString(products[i].getDisplayName()));
			p.add(cb, constrain(i + 1, 0));
			// The selection is set before the listener is added, so building the panel sends no
			// changes back to it.
			cb.setSelected(products[i].isActive());
			cb.addItemListener(this);

			productsPerCheckbox.put(cb, products[i]);

			SetupType[] setupTypes = getPP().getSetupTypes(
					products[i].getBeanId());
			// A product with null or empty setup types gets only a checkbox; the null check in
			// itemStateChanged covers this case.
			if (setupTypes == null || setupTypes.length <= 0)
				continue;

			final JComboBox combo = new JComboBox();
			combo.getAccessibleContext().setAccessibleName(
					LocalizedStringResolver.resolve(
							"com.installshield.product.i18n.ProductResources",
							"ProductPanelSwingImpl.choice"));
			p.add(combo, constrain(i + 1, 1));

			String selectedSetupTypeId = getPP().getSelectedSetupTypeId(
					products[i].getBeanId());

			// Items are added in array order, so combo index k matches setupTypes[k]. The first
			// item added becomes selected, and it stays selected when no id matches.
			for (int k = 0; k < setupTypes.length; k++) {
				combo.addItem(MnemonicString.stripMn(resolveString(setupTypes[k]
						.getDisplayName())));
				if (selectedSetupTypeId != null
						&& selectedSetupTypeId.equals(setupTypes[k].getId()))
					combo.setSelectedIndex(k);
			}

			combo.setEnabled(cb.isSelected());
			// The listener is added after the selection is made, so the initial setSelectedIndex
			// does not reach the panel.
			combo.addItemListener(this);

			choicesPerCheckbox.put(cb, combo);
			productsPerChoice.put(combo, products[i]);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox) e.getSource();

			JComboBox combo = (JComboBox) choicesPerCheckbox.get(cb);
			if (combo != null)
				combo.setEnabled(cb.isSelected());

			DynamicProductReference product = (DynamicProductReference) productsPerCheckbox
					.get(cb);
			getPP().setProductActive(product.getBeanId(), cb.isSelected());
		} else if (e.getSource() instanceof JComboBox) {
			JComboBox combo = (JComboBox) e.getSource();

			DynamicProductReference product = (DynamicProductReference) productsPerChoice
					.get(combo);

			// A JComboBox change fires events for both the deselected and the selected item, so
			// this branch can run twice. Both runs read the current index and store the same id;
			// for example, index 1 stores setupTypes[1].getId().
			if (combo.getSelectedIndex() != -1) {
				// The setup types are fetched again here, so they must come back in the same order
				// as when the combo box was filled.
				SetupType[] setupTypes = getPP().getSetupTypes(
						product.getBeanId());
				SetupType setupType = setupTypes[combo.getSelectedIndex()];

				getPP().setSelectedSetupTypeId(product.getBeanId(),
						setupType.getId());
			} else
				getPP().setSelectedSetupTypeId(product.getBeanId(), "");
		}
	}
}
