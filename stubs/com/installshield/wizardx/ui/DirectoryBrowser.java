/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

/**
 * A modal directory chooser: the path in a text field (Enter opens it), the subdirectories of the
 * current directory in a list (".." goes up; a click puts the entry in the field, a double click
 * opens it), OK and Cancel.
 */
public class DirectoryBrowser extends Dialog {
    private final FileService fileService;
    private final TextField path = new TextField(50);
    private final List list = new List(15);
    private String current = System.getProperty("user.dir");
    private String dirName;

    public DirectoryBrowser(Frame owner, String title, FileService fileService) {
        super(owner, title, true);
        this.fileService = fileService;
        add(path, BorderLayout.NORTH);
        add(list, BorderLayout.CENTER);
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        Button ok = new Button("OK");
        Button cancel = new Button("Cancel");
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        path.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open(path.getText().trim());
            }
        });
        list.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                path.setText(child(list.getSelectedItem()));
            }
        });
        list.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open(child(e.getActionCommand()));
            }
        });
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String chosen = path.getText().trim();
                dirName = chosen.length() > 0 ? chosen : null;
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
    }

    private String child(String name) {
        if ("..".equals(name)) {
            return new File(current).getAbsoluteFile().getParent();
        }
        return new File(current, name).getPath();
    }

    /** Makes a directory the current one and lists its subdirectories. */
    private void open(String dir) {
        try {
            if (dir == null || !fileService.isDirectory(dir)) {
                return;
            }
            String[] names = fileService.getDirectoryList(dir, 2);
            Arrays.sort(names);
            current = dir;
            path.setText(dir);
            list.removeAll();
            if (fileService.getParent(dir) != null) {
                list.add("..");
            }
            for (String name : names) {
                list.add(name);
            }
        } catch (ServiceException e) {
            path.setText(dir);
        }
    }

    /** Shows the dialog and returns when the user chose a directory or cancelled. */
    public void run() {
        dirName = null;
        open(current);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /** The directory chosen; null when cancelled. */
    public String dirName() {
        return dirName;
    }
}
