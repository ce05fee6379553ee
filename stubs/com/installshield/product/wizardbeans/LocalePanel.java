/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.wizardbeans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.ExtendedWizardPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The installer's language: the locales the definition names; the chosen one is used for $L strings. */
public class LocalePanel extends ExtendedWizardPanel {
    private String locales = "en";
    private boolean multipleSelection;
    private final List<Locale> selected = new ArrayList<Locale>();

    /** Comma-separated locale tags, e.g. "en,de,fr". */
    public String getLocales() { return locales; }
    public void setLocales(String locales) { this.locales = locales; }

    public Locale[] getAvailableLocales() {
        List<Locale> available = new ArrayList<Locale>();
        for (String tag : locales.split(",")) {
            available.add(Locale.forLanguageTag(tag.trim()));
        }
        return available.toArray(new Locale[available.size()]);
    }

    public Locale[] getSelectedLocales() {
        return selected.toArray(new Locale[selected.size()]);
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isSelected(Locale locale) {
        return selected.contains(locale);
    }

    public void setSelectedLocales(Locale[] locales) {
        selected.clear();
        selected.addAll(Arrays.asList(locales));
    }

    public void exited(WizardBeanEvent event) {
        if (!selected.isEmpty()) {
            LocalizedStringResolver.setLocale(selected.get(0));
        }
        super.exited(event);
    }
}
