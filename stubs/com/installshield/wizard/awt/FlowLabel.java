/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/** A text that wraps to the width it is given; line breaks in the text are kept. */
public class FlowLabel extends Component {
    private String text;
    private int hgap;

    public FlowLabel() {
        this("");
    }

    public FlowLabel(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
        repaint();
    }

    public String getText() { return text; }

    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    private FontMetrics metrics() {
        Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        return getFontMetrics(font);
    }

    private List<String> lines(int width) {
        FontMetrics fm = metrics();
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String tried = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && fm.stringWidth(tried) > width - hgap) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(tried);
                }
            }
            lines.add(line.toString());
        }
        if (text.endsWith("\n")) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    public Dimension getPreferredSize(int width) {
        return new Dimension(width, lines(Math.max(width, 100)).size() * metrics().getHeight());
    }

    public Dimension getPreferredSize() {
        return getPreferredSize(getWidth() > 0 ? getWidth() : 480);
    }

    public void paint(Graphics g) {
        FontMetrics fm = metrics();
        g.setFont(getFont());
        g.setColor(getForeground());
        int y = fm.getAscent();
        for (String line : lines(getWidth())) {
            g.drawString(line, hgap, y);
            y += fm.getHeight();
        }
    }
}
