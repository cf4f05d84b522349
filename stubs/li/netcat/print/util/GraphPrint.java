/*
 * Stand-in for GraphPrint of the li.netcat.print preview library (not served by any registry):
 * pages of text and images. addRow draws text with r.x as its anchor and r.y as its baseline;
 * align 2 starts at x, 0 is centred on x and 4 ends at x. Each row keeps the font that was set when
 * it was added.
 */
package li.netcat.print.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import li.netcat.print.Print;

public class GraphPrint implements Print {

    private Vector pages = new Vector();
    private Vector currentPage = null;
    private Font font = new Font("Arial", Font.PLAIN, 8);

    public GraphPrint() {
    }

    public void newPage() {
        currentPage = new Vector();
        pages.add(currentPage);
    }

    public void addRow(String text, Rectangle r, int align) {
        currentPage.add(new Object[] {text, r, Integer.valueOf(align), font});
    }

    public void setImage(Image image, int x, int y) {
        currentPage.add(new Object[] {image, new Rectangle(x, y, 0, 0)});
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void paintPage(Graphics2D g, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return;
        }
        Vector page = (Vector) pages.get(pageIndex);
        for (int i = 0; i < page.size(); i++) {
            Object[] item = (Object[]) page.get(i);
            Rectangle r = (Rectangle) item[1];
            if (item[0] instanceof Image) {
                g.drawImage((Image) item[0], r.x, r.y, null);
                continue;
            }
            String text = item[0] == null ? "" : item[0].toString();
            g.setFont((Font) item[3]);
            FontMetrics fm = g.getFontMetrics();
            int align = ((Integer) item[2]).intValue();
            int x = r.x;
            if (align == 0) {
                x -= fm.stringWidth(text) / 2;
            } else if (align == 4) {
                x -= fm.stringWidth(text);
            }
            g.drawString(text, x, r.y);
        }
    }
}
