/*
 * Drives the default Swing installer window through the JDK, container, download recheck, feature
 * and product forms and on to the end of the install. Each test passes a scenario name to run,
 * which invokes the public static no-argument method of that name in the child JVM running the
 * installer, so both must keep the same name. The scenarios reach their form with Next, work it
 * through GuiTest's Robot helpers, and check the installer's state in the child, from the selected
 * JDK or container to the bean states and the pages handed to the BROWSER script.
 */
package com.sun.jwsdp.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.product.ProductTree;
import com.installshield.product.wizardbeans.ProductPanelSwingImpl;

import java.awt.Button;
import java.awt.Component;
import java.awt.TextField;
import java.io.File;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTree;

import org.junit.Test;

/** The Swing forms in the default window, each shown and used as a user does. */
public class GuiSwingTest extends GuiTest {

    @Test
    public void jdkPanelListsTheJdkAndBrowseAddsAnother() throws Exception {
        // No window option, so the installer shows its Swing window.
        run("jdk");
    }

    public static void jdk() throws Exception {
        nextUntil(SelectJVMPanelSwingImpl.class);
        // The JDK first on PATH and named by JAVA_HOME is selected at first.
        assertTrue(find(JRadioButton.class, path("jdk")).isSelected());
        JButton browse = find(JButton.class, resolve("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.button)"));
        // The Tomcat home holds no JDK, so this browse is refused with a dialog naming it.
        browse(browse, path("tomcat"));
        // Cancel closes the dialog without reopening the browser, so the same browse button is
        // used again.
        press(dialog(path("tomcat")), resolve("$L(com.sun.jwsdp.installer.MessageDialog, cancel)"));
        browse(browse, path("jdk2"));
        assertTrue(find(JRadioButton.class, path("jdk2")).isSelected());
        next();
        // Read after Next, once the panel has taken the choice.
        assertEquals(path("jdk2"), SelectJVMPanel.getSelectedJVM());
    }

    @Test
    public void containerPanelOffersTheHomesAndBrowseAddsAnother() throws Exception {
        run("container");
    }

    public static void container() throws Exception {
        nextUntil(SelectContainerPanelSwingImpl.class);
        // The Tomcat home made under user.home is found and selected at first.
        assertTrue(find(JRadioButton.class, path("tomcat")).isSelected());
        // find throws if the radio button never shows, so these two calls assert that the download
        // and no-container options are offered.
        find(JRadioButton.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, download.option)"));
        find(JRadioButton.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.web.service.container)"));
        browse(find(JButton.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.button)")), path("jdk"));
        // Retry reopens the directory browser by itself, hence null as the button below.
        press(dialog(path("jdk")), resolve("$L(com.sun.jwsdp.installer.MessageDialog, retry)"));
        browse(null, path("tomcat2"));
        assertTrue(find(JRadioButton.class, path("tomcat2")).isSelected());
        next();
        assertEquals(path("tomcat2"), SelectContainerPanel.getSelectedContainer());
        // Choosing a Tomcat home keeps the Tomcat feature on.
        assertTrue(bean("tomcatbean").isActive());
    }

    @Test
    public void downloadLeadsToTheRecheckOfTheInstalledContainer() throws Exception {
        run("recheck");
    }

    public static void recheck() throws Exception {
        nextUntil(SelectContainerPanelSwingImpl.class);
        JRadioButton download = find(JRadioButton.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, download.option)"));
        // Choosing download leads, after Next, to a form that asks where the container was
        // installed.
        clickUntil(download, () -> download.isSelected());
        next();
        // Null text takes the first showing, enabled TextField, the one for the installed
        // container's directory.
        TextField field = find(TextField.class, null);
        // Set on the event thread, as all the helpers touch AWT components there.
        onEventThread(() -> {
            field.setText(path("tomcat2"));
            return null;
        });
        next();
        // The path names a Tomcat home, so the recheck takes it as Tomcat and keeps the Tomcat
        // feature on.
        assertEquals("Tomcat", RecheckContainerInstalledPanel.getSpecifiedContainerType());
        assertTrue(bean("tomcatbean").isActive());
    }

    @Test
    public void anInstallToTheEndOpensTheRegistrationAndGettingStartedPages() throws Exception {
        run("registration");
    }

    public static void registration() throws Exception {
        nextUntil(SelectContainerPanelSwingImpl.class);
        // With no container no integration runs, so the install reaches its last panels.
        JRadioButton none = find(JRadioButton.class, resolve("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.web.service.container)"));
        clickUntil(none, () -> none.isSelected());
        // At most 20 Next presses; if the registration options panel never shows, the loop ends
        // and the search for the start button fails.
        for (int i = 0; i < 20 && !(onEventThread(() -> shownPanel()) instanceof RegisterOptionsPanel); i++) {
            next();
        }
        // Leaves the registration options as they are.
        next();
        click(find(Button.class, resolve("$L(com.sun.jwsdp.installer.ViewIntroPanel, start.button)")));
        File opened = new File(path("opened"));
        // Polls up to 50 × 100 ms, about 5 seconds, for the BROWSER script, which appends each
        // address it is given as a line of the opened file, to receive the Getting Started page.
        for (int i = 0; i < 50 && !(opened.exists() && Fixtures.read(opened).contains("GettingStarted")); i++) {
            Thread.sleep(100);
        }
        String pages = Fixtures.read(opened);
        // The registration page's address comes first in the file, so it opened before the Getting
        // Started page.
        assertTrue(pages, pages.startsWith("https://registration.example/"));
        assertTrue(pages, pages.contains("file:" + resolve("$P(absoluteInstallLocation)") + "/docs/GettingStarted.html"));
    }

    @Test
    public void featureTreeShowsTheFeaturesWithTooltipsAndTogglesThem() throws Exception {
        run("features");
    }

    public static void features() throws Exception {
        nextUntil(ExtendedFeaturePanelSwingImpl.class);
        JTree tree = find(JTree.class, null);
        String name = resolve(bean("jaxwsaBean").getDisplayName());
        String tomcat = resolve(bean("tomcatbean").getDisplayName());
        // Asserts that no row shows the Tomcat feature and keeps the bounds of the last row named
        // like the jaxwsa feature.
        Rectangle row = onEventThread(() -> {
            Rectangle found = null;
            for (int i = 0; i < tree.getRowCount(); i++) {
                String text = tree.getPathForRow(i).getLastPathComponent().toString();
                assertFalse(text.equals(tomcat));
                found = text.equals(name) ? tree.getRowBounds(i) : found;
            }
            return found;
        });
        // A mouse move 4 pixels into the row, in the tree's own coordinates, asks the tree for
        // that row's tooltip.
        String tip = onEventThread(() -> tree.getToolTipText(
            new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, row.x + 4, row.y + 4, 0, false)));
        // The key is the name up to the space before its last "Version", spaces as underscores; a
        // name "Ab Cd Version 2" gives "Ab_Cd.tooltip".
        String key = name.substring(0, name.lastIndexOf("Version") - 1).replace(' ', '_') + ".tooltip";
        String text = ResourceBundle.getBundle("com.sun.jwsdp.installer.ExtendedFeaturePanel").getString(key);
        // The tooltip is HTML and must start with the bundle text's first 20 characters, so that
        // text needs at least 20.
        assertTrue(tip, tip.startsWith("<html>" + text.substring(0, 20)));
        Point at = onEventThread(() -> tree.getLocationOnScreen());
        assertFalse(bean("jaxwsaBean").isActive());
        // Screen point 8 pixels into the row from its left edge, halfway down it.
        click(at.x + row.x + 8, at.y + row.y + row.height / 2);
        assertTrue(bean("jaxwsaBean").isActive());
        // Next here opens a warning dialog rather than a new panel, so a single click and then OK
        // in the dialog.
        click(find(Component.class, "Next >"));
        press(dialog(resolve("$L(com.sun.jwsdp.installer.ExtendedFeaturePanel, popup.warning)")), "OK");
    }

    @Test
    public void productPanelChangesReachTheProductTree() throws Exception {
        run("product");
    }

    public static void product() throws Exception {
        nextUntil(ProductPanelSwingImpl.class);
        // Null text takes the first showing, enabled combo box.
        JComboBox combo = find(JComboBox.class, null);
        chooseSecond(combo, () -> combo.getSelectedIndex() == 1);
        // Index 1 is the second setup type, the one chooseSecond picked.
        assertSetupTypeApplied(1);
        JCheckBox product = find(JCheckBox.class, resolve(ProductTree.current().getRoot().getDisplayName()));
        // Clearing the product root's box must deactivate the root bean.
        clickUntil(product, () -> !product.isSelected());
        assertFalse(ProductTree.current().getRoot().isActive());
    }
}
