/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import com.installshield.product.ProductTree;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.WizardUI;
import com.installshield.wizardx.panels.ExtendedWizardPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The wizard in an AWT window: the panel area above Back / Next / Cancel. Each panel shows its
 * <Panel>AWTImpl form, or an ExtendedWizardPanel its own content pane. The window is built and
 * the panels are entered on the event thread; the wizard loop waits on its own thread for a button.
 * SwingWizardUI overrides the parts that differ in Swing.
 */
public class AWTWizardUI implements WizardUI {
    private Frame frame;
    private Container panelArea;
    private Component back;
    private Component next;
    private Component cancel;
    private FlowLabel progressText;
    private Component progressBar;
    private final BlockingQueue<Integer> moves = new LinkedBlockingQueue<Integer>();

    public Frame getFrame() {
        return frame;
    }

    /** The panel's form in this UI. */
    protected WizardPanelImpl findForm(WizardPanel panel) {
        return WizardPanelImpl.find(panel, "AWT");
    }

    /** What the panel shows: its form's content pane, else its own. */
    protected Container contentOf(WizardPanel panel) {
        WizardPanelImpl impl = panel.getWizardPanelImpl();
        if (impl instanceof DefaultAWTWizardPanelImpl) {
            return ((DefaultAWTWizardPanelImpl) impl).getContentPane();
        }
        return panel instanceof ExtendedWizardPanel ? ((ExtendedWizardPanel) panel).getContentPane() : null;
    }

    protected Frame newFrame(String title) {
        return new Frame(title);
    }

    /** A panel with that margin on every side. */
    protected Container newPanel(int margin) {
        return new InsetsPanel(margin, margin, margin, margin);
    }

    protected Component newButton(String label, ActionListener listener) {
        Button button = new Button(label);
        button.addActionListener(listener);
        return button;
    }

    protected Component newProgressBar() {
        return new Bar();
    }

    protected void setPercent(Component bar, int percent) {
        ((Bar) bar).percent = percent;
        bar.repaint();
    }

    /** The AWT progress bar. */
    private static class Bar extends Component {
        private int percent;

        public void paint(Graphics g) {
            g.setColor(Color.gray);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.setColor(new Color(0x3070c0));
            g.fillRect(1, 1, (getWidth() - 2) * percent / 100, getHeight() - 2);
        }
    }

    public int showPanel(WizardPanel panel, WizardBeanEvent event) {
        return waitForMove(() -> enter(panel, event));
    }

    /** The panel stays as it is; its buttons come on again. */
    public int showPanelAgain(WizardPanel panel, WizardBeanEvent event) {
        return waitForMove(() -> setButtons(panel));
    }

    /** Runs the task on the event thread, then waits for a button. */
    private int waitForMove(Runnable task) {
        moves.clear();
        onEventThread(task);
        try {
            return moves.take().intValue();
        } catch (InterruptedException e) {
            return CANCEL;
        }
    }

    private void enter(WizardPanel panel, WizardBeanEvent event) {
        if (frame == null) {
            createFrame();
        }
        WizardPanelImpl impl = panel.initializeForm(this::findForm, event);
        panelArea.removeAll();
        Container content = contentOf(panel);
        if (content != null) {
            panelArea.add(content, BorderLayout.CENTER);
        }
        if (impl != null) {
            impl.entering(event);
        }
        setButtons(panel);
        frame.validate();
        panelArea.repaint();
        panel.entered(event);
    }

    private void setButtons(WizardPanel panel) {
        int options = Wizard.current().getNavigationOptions(panel);
        back.setEnabled((options & 1) != 0);
        next.setEnabled((options & 2) != 0);
        cancel.setEnabled((options & 4) != 0);
    }

    private void createFrame() {
        String title = ProductTree.current().getRoot().getDisplayName();
        frame = newFrame(title == null ? "" : Wizard.current().getServices().resolveString(title));
        frame.setLayout(new BorderLayout());
        panelArea = newPanel(8);
        panelArea.setLayout(new BorderLayout());
        frame.add(panelArea, BorderLayout.CENTER);
        Container buttons = newPanel(0);
        buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        back = newButton("< Back", move(BACK));
        next = newButton("Next >", move(NEXT));
        cancel = newButton("Cancel", move(CANCEL));
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (cancel.isEnabled()) {
                    move(CANCEL).actionPerformed(null);
                }
            }
        });
        frame.setSize(640, 480);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /** A button press: Cancel asks first; the buttons stay off until the next panel shows. */
    private ActionListener move(final int move) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (move == CANCEL) {
                    MessageDialog ask = new MessageDialog(frame, "Do you really want to quit the installation?", "Cancel",
                        new String[] {"Yes", "*No"});
                    ask.show();
                    if (ask.getResult() != 0) {
                        return;
                    }
                }
                back.setEnabled(false);
                next.setEnabled(false);
                cancel.setEnabled(false);
                moves.offer(Integer.valueOf(move));
            }
        };
    }

    /** A modal message with an OK button. */
    public void displayUserMessage(String title, String message, int type) {
        MessageDialog dialog = new MessageDialog(frame != null ? frame : new Frame(), message, title, new String[] {"*OK"});
        dialog.show();
    }

    /** The install's status texts and a progress bar in the panel area. */
    public void showProgress(String description, String detail, int percent) {
        onEventThread(() -> {
            if (frame == null) {
                createFrame();
            }
            if (progressBar == null || progressBar.getParent() != panelArea) {
                panelArea.removeAll();
                Container view = newPanel(8);
                view.setLayout(new ColumnLayout());
                progressText = new FlowLabel();
                progressBar = newProgressBar();
                progressBar.setPreferredSize(new Dimension(400, 20));
                view.add(progressText, new ColumnConstraints(1, 2));
                view.add(progressBar, new ColumnConstraints(1, 2));
                panelArea.add(view, BorderLayout.CENTER);
                back.setEnabled(false);
                next.setEnabled(false);
                cancel.setEnabled(false);
            }
            progressText.setText(description + "\n" + detail);
            setPercent(progressBar, percent);
            frame.validate();
            panelArea.repaint();
        });
    }

    public void close() {
        onEventThread(() -> {
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    /** Runs the task on the event thread and waits for it; its failure is thrown here. */
    private static void onEventThread(Runnable task) {
        if (EventQueue.isDispatchThread()) {
            task.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
