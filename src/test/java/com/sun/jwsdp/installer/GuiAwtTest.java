/*
 * Drives the AWT form of the installer window (-awt) through its first forms, one scenario per
 * test. Each test calls run with a scenario name, and run invokes the public static no-argument
 * method of that name in a child JVM running the installer, so the name and method must match and
 * the method must stay public and static. A scenario steps with Next to its form, works its
 * controls with a Robot, and checks the result in the form, in SelectJVMPanel or in the child's
 * product tree.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.product.ProductTree;
import com.installshield.product.wizardbeans.LocalePanel;
import com.installshield.product.wizardbeans.LocalePanelAWTImpl;
import com.installshield.product.wizardbeans.ProductPanelAWTImpl;
import com.installshield.util.LocaleUtils;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.util.Locale;

import org.junit.Test;

/** The AWT forms in the -awt window, each shown and used as a user does. */
public class GuiAwtTest extends GuiTest {

    @Test
    public void localePanelActsAsRadioButtons() throws Exception {
        // The name must match the scenario method below; a scenario fails by throwing, and the
        // child then does not print the pass line that run expects.
        run("locale", "-awt");
    }

    public static void locale() throws Exception {
        LocalePanel panel = (LocalePanel) nextUntil(LocalePanelAWTImpl.class).getPanel();
        Locale[] locales = panel.getAvailableLocales();
        // Needs at least two locales; each checkbox is found by its locale's display name.
        Checkbox first = find(Checkbox.class, LocaleUtils.getLocaleDisplayName(locales[0]));
        Checkbox second = find(Checkbox.class, LocaleUtils.getLocaleDisplayName(locales[1]));
        // Repeats until the second box is checked; after three missed clicks it is toggled by an
        // item event.
        clickUntil(second, () -> second.getState());
        // With multiple selection the first box may stay checked, so single selection alone is
        // checked.
        if (!panel.isMultipleSelection()) {
            assertFalse(first.getState());
            assertArrayEquals(new Locale[] {locales[1]}, panel.getSelectedLocales());
        }
    }

    @Test
    public void jdkPanelListsTheJdkAndBrowseAddsAnother() throws Exception {
        run("jdk", "-awt");
    }

    public static void jdk() throws Exception {
        nextUntil(SelectJVMPanelAWTImpl.class);
        // The JDK first on PATH and named by JAVA_HOME is the one selected at first.
        assertTrue(find(Checkbox.class, path("jdk")).getState());
        // The Tomcat home holds no JDK, so the browse raises a dialog naming that path.
        browse(find(Button.class, resolve("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.button)")), path("tomcat"));
        // Retry reopens the directory browser by itself, hence null as the button below.
        press(dialog(path("tomcat")), resolve("$L(com.sun.jwsdp.installer.MessageDialog, retry)"));
        browse(null, path("jdk2"));
        assertTrue(find(Checkbox.class, path("jdk2")).getState());
        next();
        // Read after Next, once the panel has taken the choice.
        assertEquals(path("jdk2"), SelectJVMPanel.getSelectedJVM());
    }

    @Test
    public void containerPanelOffersTheHomesAndNoContainer() throws Exception {
        run("container", "-awt");
    }

    public static void container() throws Exception {
        nextUntil(SelectContainerPanelAWTImpl.class);
        // The Tomcat home made under user.home is found and selected at first.
        assertTrue(find(Checkbox.class, path("tomcat")).getState());
        browse(find(Button.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.button)")), path("jdk"));
        // Cancel, where the JDK scenario uses Retry, drops the rejected path without browsing
        // again.
        press(dialog(path("jdk")), resolve("$L(com.sun.jwsdp.installer.MessageDialog, cancel)"));
        Checkbox none = find(Checkbox.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.web.service.container)"));
        clickUntil(none, () -> none.getState());
        next();
        // Choosing no container turns the Tomcat feature off.
        assertFalse(bean("tomcatbean").isActive());
    }

    @Test
    public void featurePanelShowsTheFeaturesAndTogglesThem() throws Exception {
        run("features", "-awt");
    }

    public static void features() throws Exception {
        nextUntil(ExtendedFeaturePanelAWTImpl.class);
        // lookUp does not wait, so null here means the Tomcat feature has no checkbox on this
        // form.
        assertNull(lookUp(null, Checkbox.class, resolve(bean("tomcatbean").getDisplayName())));
        Checkbox jaxwsa = find(Checkbox.class, resolve(bean("jaxwsaBean").getDisplayName()));
        clickUntil(jaxwsa, () -> jaxwsa.getState());
        assertTrue(bean("jaxwsaBean").isActive());
        // A plain click: Next here opens a warning dialog rather than a new panel, and press then
        // closes it with OK.
        click(find(Component.class, "Next >"));
        press(dialog(resolve("$L(com.sun.jwsdp.installer.ExtendedFeaturePanel, popup.warning)")), "OK");
    }

    @Test
    public void productPanelChangesReachTheProductTree() throws Exception {
        run("product", "-awt");
    }

    public static void product() throws Exception {
        nextUntil(ProductPanelAWTImpl.class);
        // Null text takes the first showing, enabled Choice.
        Choice choice = find(Choice.class, null);
        chooseSecond(choice, () -> choice.getSelectedIndex() == 1);
        // Index 1 is the second setup type, the one chooseSecond picked.
        assertSetupTypeApplied(1);
        Checkbox product = find(Checkbox.class, resolve(ProductTree.current().getRoot().getDisplayName()));
        // Clearing the product root's box must deactivate the root bean.
        clickUntil(product, () -> !product.getState());
        assertFalse(ProductTree.current().getRoot().isActive());
    }
}
