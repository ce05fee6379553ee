/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import com.installshield.wizard.service.file.FileService;

import java.awt.Dialog;
import java.awt.Frame;

/** A modal directory chooser. */
public class DirectoryBrowser extends Dialog {
    private final FileService fileService;
    private String dirName;

    public DirectoryBrowser(Frame owner, String title, FileService fileService) {
        super(owner, title, true);
        this.fileService = fileService;
    }

    /** Shows the dialog and returns when the user chose a directory or cancelled. */
    public void run() {
        throw new UnsupportedOperationException("DirectoryBrowser.run");
    }

    public String dirName() {
        return dirName;
    }
}
