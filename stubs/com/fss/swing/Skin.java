/*
 * Stand-in for the maker's look-and-feel skin (not served by any registry): applies the current
 * Swing look and feel to the frame, nothing more.
 */
package com.fss.swing;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Skin {

    public static void applySkin(JFrame frame) {
        SwingUtilities.updateComponentTreeUI(frame);
    }
}
