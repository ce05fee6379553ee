/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/** Lays components out one under the other; each fills the width or keeps its own. */
public class ColumnLayout implements LayoutManager2 {
    private static final int GAP = 4;
    private final Map<Component, ColumnConstraints> constraints = new HashMap<Component, ColumnConstraints>();

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof ColumnConstraints) {
            constraints.put(comp, (ColumnConstraints) constraint);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height + GAP;
        }
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (Component c : parent.getComponents()) {
            ColumnConstraints cc = constraints.get(c);
            Dimension d = c.getPreferredSize();
            int w = cc == null || cc.fill == 2 ? width : Math.min(d.width, width);
            if (c instanceof FlowLabel) {
                d = ((FlowLabel) c).getPreferredSize(w);
            }
            int x = in.left + (cc != null && cc.alignment == 3 ? width - w : 0);
            c.setBounds(x, y, w, d.height);
            y += d.height + GAP;
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    public void invalidateLayout(Container target) {
    }
}
