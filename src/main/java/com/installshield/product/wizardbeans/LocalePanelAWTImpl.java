/*
 * Shows one checkbox for each available locale of the owning LocalePanel in a scrolling column,
 * and writes the checked set back to that panel on every change. initialize must run first,
 * because it creates the scroll pane and column container that the other methods use. Each time
 * the page is shown, entering rebuilds the checkboxes from the panel's current selection.
 * itemStateChanged then reads them back through the checkbox-to-locale map. When the panel
 * disallows multiple selection, the boxes share a CheckboxGroup, so they behave like radio
 * buttons.
 */
package com.installshield.product.wizardbeans;

import com.installshield.util.LocaleUtils;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.InsetsPanel;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class LocalePanelAWTImpl extends DefaultAWTWizardPanelImpl implements
		ItemListener {

	private ScrollPane scroll = null;
	private Container view = null;
	/**
	 * Maps each Checkbox to its Locale. It is cleared and refilled together with the view, so it
	 * holds only the current boxes.
	 */
	private Hashtable localesPerCheckbox = new Hashtable();

	public void entering(WizardBeanEvent evt) {
		view.removeAll();
		localesPerCheckbox.clear();

		Locale[] suppLocales = getLP().getAvailableLocales();
		getLP().getSelectedLocales();

		CheckboxGroup group = null;
		// With multiple selection the group stays null, and setCheckboxGroup(null) leaves every
		// box independent.
		if (!getLP().isMultipleSelection())
			group = new CheckboxGroup();

		for (int i = 0; i < suppLocales.length; i++) {
			Checkbox cb = new Checkbox(LocaleUtils
					.getLocaleDisplayName(suppLocales[i]));
			view.add(cb, ColumnConstraints.createLeftAlign());
			// The group is set before the state, so in single-selection mode a box set to true
			// clears any box checked earlier.
			cb.setCheckboxGroup(group);
			cb.setState(getLP().isSelected(suppLocales[i]));
			cb.addItemListener(this);
			localesPerCheckbox.put(cb, suppLocales[i]);
		}

		// Scrolls back to the top-left, because the rebuilt list would otherwise keep the previous
		// scroll offset.
		scroll.getHAdjustable().setValue(0);
		scroll.getVAdjustable().setValue(0);
	}

	private LocalePanel getLP() {
		return (LocalePanel) getPanel();
	}

	public void initialize(WizardBeanEvent evt) {
		super.initialize(evt);

		getContentPane().setLayout(new BorderLayout());

		scroll = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		getContentPane().add(scroll);

		Adjustable adj = scroll.getVAdjustable();

		if (adj.getUnitIncrement() < 5) {
			// scroll by lines instead of pixels
			scroll.getVAdjustable().setUnitIncrement(15);
		}

		view = new InsetsPanel(6, 6, 6, 6);
		view.setLayout(new ColumnLayout());

		scroll.add(view);
	}

	public void itemStateChanged(ItemEvent e) {
		Vector sel = new Vector();

		// collect the locales of all checked boxes
		for (int i = 0; i < view.getComponentCount(); i++) {
			// The cast holds because entering adds only checkboxes to the view.
			Checkbox cb = (Checkbox) view.getComponent(i);

			if (cb.getState())
				sel.addElement(localesPerCheckbox.get(cb));
		}

		// The result lists checked locales in display order; if nothing is checked, an empty array
		// is passed.
		Locale[] selArray = new Locale[sel.size()];
		sel.copyInto(selArray);

		getLP().setSelectedLocales(selArray);
	}
}
