/*
 * Collects the drawable content of one printed page and paints it onto a Graphics2D. Text items
 * live in four parallel lists (font, position, alignment, text) that addText appends to together,
 * so index i in each list refers to the same item. Lines are rectangles whose width and height
 * hold the end point. Images are stored as alternating position and image entries. paint draws
 * texts, then lines, then images, so images end up on top.
 */
package FenroTix;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.sql.ResultSet;
import java.util.Vector;

import jxl.format.Alignment;

class PageContent {
    private int pageNumber = 0;
    private Vector texts = null;
    private Vector positions = null;
    private Vector alignments = null;
    private Vector fonts = null;
    private Vector resultSets = null;
    private Vector lines = null;
    private Vector images = null;

    public PageContent(int pageNumber) {
        texts = new Vector();
        positions = new Vector();
        alignments = new Vector();
        fonts = new Vector();
        lines = new Vector();
        images = new Vector();
    }

    /**
     * The given list is kept by reference, not copied.
     */
    public PageContent(int pageNumber, Vector vector) {
        texts = new Vector();
        positions = new Vector();
        alignments = new Vector();
        fonts = new Vector();
        lines = new Vector();
        images = new Vector();
        resultSets = vector;
    }

    public void paint(Graphics2D graphics) throws Exception {
        float x;
        Font font;
        Point point;

        for (int i = 0; i < texts.size(); i++) {
            font = (Font)fonts.get(i);
            point = (Point)positions.get(i);
            x = (float)point.getX();
            String text = texts.get(i).toString();

            // A null font leaves the graphics font in place and measures with it, so the text
            // takes whatever font the graphics currently has, such as one set by an earlier item.
            if (font!=null) {
                graphics.setFont(font);
            } else {
                font = graphics.getFont();
            }

            // Alignment is stored as a string; only jxl's right alignment shifts the text, all
            // others draw from the left at x.
            if (Integer.parseInt(alignments.get(i).toString())==Alignment.RIGHT.getValue()) {
               // 右对齐：文字向左移动其宽度
               x -= ( float ) font.getStringBounds( text, graphics.getFontRenderContext() )
                     .getWidth();
            }
            // For right alignment the stored x is the right edge: with x = 200 and a measured
            // width of 45, the text is drawn from 155.
            graphics.drawString(text, x, (float)point.getY());
        }

         Rectangle rect;
        for (int i = 0; i < lines.size(); i++) {
            rect = (Rectangle)lines.get(i);
            // The rectangle's x and y are the start point and its width and height are the end
            // point, not a size.
            graphics.drawLine(rect.x, rect.y, rect.width, rect.height);
        }

        Image image;
        // Stepping by two reads each position together with the image that addImage added right
        // after it.
        for (int i = 0; i < images.size(); i += 2) {
            point = (Point)images.get(i);
            image = (Image)images.get(i + 1);
            graphics.drawImage(image, point.x, point.y, null);
        }


    }

    public int getResultSetCount() {
        if (resultSets == null)
            return 0;
        return resultSets.size();
    }

    public ResultSet getResultSet(int i) {
        if (resultSets == null) {
            return null;
        } else {
            // Null is returned both when no list is held and when the index lies outside 0 to size
            // minus one.
            if (i < 0 || i >= resultSets.size()) {
                return null;
            } else {
                return (ResultSet)resultSets.get(i);
            }
        }
    }

    public void setResultSets(Vector newResultSets) {
        resultSets = newResultSets;
    }

    public void addText(Font font, int alignment,
                        Point position, String text) {
        fonts.add(font);
        positions.add(position);
        // The alignment is kept as its decimal string and parsed back to an int in paint.
        alignments.add(String.valueOf(alignment));
        texts.add(text);
    }

    public void addLine(Rectangle rect) {
        lines.add(rect);
    }

    public void addImage(Point position, Image image) {
        images.add(position);
        images.add(image);
    }

    /**
     * The result set list is cleared in place, which also empties any Vector shared with the
     * caller.
     */
    public void clear() {
        fonts.clear();
        positions.clear();
        texts.clear();
        alignments.clear();
        lines.clear();
        images.clear();
        if (resultSets!=null)
            resultSets.clear();
    }

}
