/*
 * Stand-in for the Print type of the li.netcat.print preview library (not served by any
 * registry): something made of pages that can draw each page onto a graphics context.
 */
package li.netcat.print;

import java.awt.Graphics2D;

public interface Print {

    int getPageCount();

    /** Draws page pageIndex (0-based) with its origin at the graphics origin. */
    void paintPage(Graphics2D g, int pageIndex);
}
