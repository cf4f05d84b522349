/*
 * Stand-in for the maker's look-and-feel skin (not served by any registry): applies the current
 * Swing look and feel to the frame, on the event thread, nothing more.
 */
package com.fss.swing;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Skin {

    public static void applySkin(final JFrame frame) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtilities.updateComponentTreeUI(frame);
            }
        });
    }
}
