/*
 * Stand-in for the Persian text renderer of haamoon.j2me.blogfa.com, which no
 * registry serves. It draws through Graphics: MicroEmulator's Java2D joins the
 * Persian letters and orders them right to left itself.
 */
package haamoon.j2me.blogfa.com;

import javax.microedition.lcdui.Graphics;

public class MasterGlyphRender {

    public static void drawString(Graphics g, String str, int x, int y, int anchor) {
        g.drawString(str, x, y, anchor);
    }
}
