/*
 * Stand-in for the XYConstraints of the JBuilder component library (not served by any registry):
 * a component's position and size for XYLayout. A width or height <= 0 means the preferred size.
 */
package com.borland.jbcl.layout;

public class XYConstraints {

    int x, y, width, height;

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
