/*
 * Stand-in for the XYLayout of the JBuilder component library (not served by any registry). Each
 * component added with XYConstraints is placed at them when it is added; a later setLocation or
 * setSize holds until the component is added again. A component added without constraints is left
 * alone. setWidth and setHeight give the container's preferred size.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class XYLayout implements LayoutManager2 {

    private int width = 0;
    private int height = 0;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints instanceof XYConstraints) {
            XYConstraints c = (XYConstraints) constraints;
            Dimension pref = comp.getPreferredSize();
            comp.setBounds(c.x, c.y, c.width > 0 ? c.width : pref.width,
                           c.height > 0 ? c.height : pref.height);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    public void invalidateLayout(Container parent) {
    }

    /**
     * Does nothing here, unlike JBuilder's XYLayout, which sets each component's bounds from its
     * constraints at layout time.
     */
    public void layoutContainer(Container parent) {
    }
}
