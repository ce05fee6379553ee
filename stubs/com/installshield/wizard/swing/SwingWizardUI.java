/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.swing;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.awt.AWTWizardUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/** The wizard in a Swing window; the default UI. A panel shows its <Panel>SwingImpl, else its AWT form. */
public class SwingWizardUI extends AWTWizardUI {

    protected WizardPanelImpl findForm(WizardPanel panel) {
        WizardPanelImpl impl = WizardPanelImpl.find(panel, "Swing");
        return impl != null ? impl : super.findForm(panel);
    }

    protected Container contentOf(WizardPanel panel) {
        WizardPanelImpl impl = panel.getWizardPanelImpl();
        if (impl instanceof DefaultSwingWizardPanelImpl) {
            return ((DefaultSwingWizardPanelImpl) impl).getContentPane();
        }
        return super.contentOf(panel);
    }

    protected Frame newFrame(String title) {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        return frame;
    }

    protected Container newPanel(int margin) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        return panel;
    }

    protected Component newButton(String label, ActionListener listener) {
        JButton button = new JButton(label);
        button.addActionListener(listener);
        return button;
    }

    protected Component newProgressBar() {
        return new JProgressBar(0, 100);
    }

    protected void setPercent(Component bar, int percent) {
        ((JProgressBar) bar).setValue(percent);
    }
}
