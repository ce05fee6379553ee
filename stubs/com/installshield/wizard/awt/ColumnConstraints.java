/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

/** Where a component goes in a ColumnLayout: an alignment and a fill (2 = fill the width, 1 = natural size). */
public class ColumnConstraints {
    final int alignment;
    final int fill;

    public ColumnConstraints(int alignment, int fill) {
        this.alignment = alignment;
        this.fill = fill;
    }

    public static ColumnConstraints createLeftAlign() {
        return new ColumnConstraints(1, 1);
    }
}
