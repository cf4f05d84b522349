/*
 * Stand-in for PreviewPanel of the li.netcat.print preview library (not served by any registry):
 * paints the current page of a Print as a white sheet of the manager's paper size times the zoom,
 * its content drawn at the manager's imageable origin and scale.
 */
package li.netcat.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class PreviewPanel extends JPanel {

    private static final int GAP = 10;

    private PrintManager printManager;
    private int currPage = 1;
    private double zoom = 1;

    public PreviewPanel(Print print) {
        printManager = new PrintManager(print);
        printManager.view = this;
        setBackground(Color.gray);
    }

    public PrintManager getPrintManager() {
        return printManager;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void gotoPage(int page) {
        currPage = Math.max(1, Math.min(page, printManager.getPageCount()));
        repaint();
    }

    public void nextPage() {
        gotoPage(currPage + 1);
    }

    public void previousPage() {
        gotoPage(currPage - 1);
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension((int) (printManager.getPaperWidth() * zoom) + 2 * GAP,
                             (int) (printManager.getPaperHeight() * zoom) + 2 * GAP);
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(GAP, GAP);
        g.setColor(Color.white);
        g.fillRect(0, 0, (int) (printManager.getPaperWidth() * zoom),
                   (int) (printManager.getPaperHeight() * zoom));
        g.setColor(Color.black);
        g.scale(zoom, zoom);
        g.translate(printManager.getImageableX(), printManager.getImageableY());
        g.scale(printManager.getScaleValue(), printManager.getScaleValue());
        printManager.print.paintPage(g, currPage - 1);
        g.dispose();
    }
}
