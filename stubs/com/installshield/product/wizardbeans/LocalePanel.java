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
    private boolean chosen;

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

    /** Until the user chooses, the default locale's language is chosen when offered, else the first locale. */
    private List<Locale> selection() {
        if (selected.isEmpty() && !chosen) {
            Locale[] available = getAvailableLocales();
            Locale first = available[0];
            for (Locale locale : available) {
                if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    first = locale;
                    break;
                }
            }
            selected.add(first);
        }
        return selected;
    }

    public Locale[] getSelectedLocales() {
        return selection().toArray(new Locale[selection().size()]);
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isSelected(Locale locale) {
        return selection().contains(locale);
    }

    public void setSelectedLocales(Locale[] locales) {
        chosen = true;
        selected.clear();
        selected.addAll(Arrays.asList(locales));
    }

    /** Shown in a GUI only: its forms are AWT and Swing ones. */
    public boolean queryEnter(WizardBeanEvent event) {
        return !isConsoleInteraction() && super.queryEnter(event);
    }

    public void exited(WizardBeanEvent event) {
        if (!selection().isEmpty()) {
            LocalizedStringResolver.setLocale(selected.get(0));
        }
        super.exited(event);
    }
}
