/*
 * Lists each product of the owning ProductPanel as a checkbox in a two-column grid, with a
 * drop-down of that product's setup types beside it when it has any. Every toggle or selection is
 * pushed back to the panel. initialize builds the grid once and fills three maps that let
 * itemStateChanged go from an event source back to its product and its paired Choice. entering
 * only scrolls back to the top-left. A product's Choice is enabled only while its checkbox is
 * checked.
 */
package com.installshield.product.wizardbeans;

import com.installshield.product.DynamicProductReference;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.InsetsPanel;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

public class ProductPanelAWTImpl extends DefaultAWTWizardPanelImpl implements
		ItemListener {

	private ScrollPane scroll = null;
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
		// the headers.
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = col;
		g.gridy = row;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		return g;
	}

	public void entering(WizardBeanEvent evt) {
		scroll.getHAdjustable().setValue(0);
		scroll.getVAdjustable().setValue(0);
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

		scroll = new ScrollPane();
		getContentPane().add(scroll, BorderLayout.CENTER);

		Container c = new InsetsPanel(6, 6, 6, 6);
		scroll.add(c);
		c.setLayout(new BorderLayout());

		// The grid sits in the NORTH slot, so its rows keep their preferred height at the top
		// instead of stretching.
		Container p = new Panel(new GridBagLayout());
		c.add(p, BorderLayout.NORTH);

		p.add(new Label(LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources",
				"ProductPanel.product")), constrain(0, 0));
		p.add(new Label(LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources",
				"ProductPanel.setupType")), constrain(0, 1));

		DynamicProductReference[] products = getPP().getProducts();

		for (int i = 0; i < products.length; i++) {
			Checkbox cb = new Checkbox(resolveString(products[i]
					.getDisplayName()));
			// Product i goes in row i+1, below the header row.
			p.add(cb, constrain(i + 1, 0));
			cb.setState(products[i].isActive());
			// The initial state is set before the listener is added, so building the panel sends
			// no changes back to it.
			cb.addItemListener(this);

			productsPerCheckbox.put(cb, products[i]);

			SetupType[] setupTypes = getPP().getSetupTypes(
					products[i].getBeanId());
			// A product with null or empty setup types gets only a checkbox and no map entry for a
			// Choice.
			if (setupTypes == null || setupTypes.length <= 0)
				continue;

			Choice choice = new Choice();
			p.add(choice, constrain(i + 1, 1));

			String selectedSetupTypeId = getPP().getSelectedSetupTypeId(
					products[i].getBeanId());

			// Items are added in array order, so index k in the Choice matches setupTypes[k],
			// which itemStateChanged relies on. If no id matches, the Choice keeps its first item
			// selected.
			for (int k = 0; k < setupTypes.length; k++) {
				choice.add(MnemonicString.stripMn(resolveString(setupTypes[k]
						.getDisplayName())));
				if (selectedSetupTypeId != null
						&& selectedSetupTypeId.equals(setupTypes[k].getId()))
					choice.select(k);
			}

			choice.setEnabled(cb.getState());
			choice.addItemListener(this);

			choicesPerCheckbox.put(cb, choice);
			productsPerChoice.put(choice, products[i]);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof Checkbox) {
			Checkbox cb = (Checkbox) e.getSource();

			Choice choice = (Choice) choicesPerCheckbox.get(cb);
			if (choice != null)
				choice.setEnabled(cb.getState());

			DynamicProductReference product = (DynamicProductReference) productsPerCheckbox
					.get(cb);
			getPP().setProductActive(product.getBeanId(), cb.getState());
		} else if (e.getSource() instanceof Choice) {
			Choice choice = (Choice) e.getSource();

			DynamicProductReference product = (DynamicProductReference) productsPerChoice
					.get(choice);

			// For example, picking the third entry gives index 2 and stores setupTypes[2].getId().
			// An index of -1 (no selection) stores an empty id instead.
			if (choice.getSelectedIndex() != -1) {
				// The setup types are fetched again here, so they must come back in the same order
				// as when the Choice was filled.
				SetupType[] setupTypes = getPP().getSetupTypes(
						product.getBeanId());
				SetupType setupType = setupTypes[choice.getSelectedIndex()];

				getPP().setSelectedSetupTypeId(product.getBeanId(),
						setupType.getId());
			} else
				getPP().setSelectedSetupTypeId(product.getBeanId(), "");
		}
	}
}
