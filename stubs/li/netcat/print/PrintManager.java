/*
 * Stand-in for PrintManager of the li.netcat.print preview library (not served by any registry):
 * holds a PrinterJob, a PageFormat and a content scale, and prints every page of a Print on the
 * job's print service at the imageable origin and scale.
 */
package li.netcat.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintManager implements Printable {

    Print print;
    private PrinterJob printerJob = PrinterJob.getPrinterJob();
    private PageFormat pageFormat = printerJob.defaultPage();
    private double scale = 1;
    /** Repainted after every change; set by PreviewPanel. */
    Component view = null;

    public PrintManager(Print print) {
        this.print = print;
    }

    public PrinterJob getPrinterJob() {
        return printerJob;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
        changed();
    }

    public int getOrientation() {
        return pageFormat.getOrientation();
    }

    public void setOrientation(int orientation) {
        pageFormat.setOrientation(orientation);
        changed();
    }

    public double getScaleValue() {
        return scale;
    }

    public void setScaleValue(double scale) {
        this.scale = scale;
        changed();
    }

    public double getImageableX() {
        return pageFormat.getImageableX();
    }

    public double getImageableY() {
        return pageFormat.getImageableY();
    }

    public double getImageableWidth() {
        return pageFormat.getImageableWidth();
    }

    public double getImageableHeight() {
        return pageFormat.getImageableHeight();
    }

    public double getPaperWidth() {
        return pageFormat.getWidth();
    }

    public double getPaperHeight() {
        return pageFormat.getHeight();
    }

    public void setImageableArea(double x, double y, double width, double height) {
        Paper paper = pageFormat.getPaper();
        paper.setImageableArea(x, y, width, height);
        pageFormat.setPaper(paper);
        changed();
    }

    public int getPageCount() {
        return print.getPageCount();
    }

    /** Shows the page setup dialog and keeps what is chosen. */
    public void pageDialog(boolean modal) {
        setPageFormat(printerJob.pageDialog(pageFormat));
    }

    /** Prints every page; with showDialog the print dialog asks first, and a cancel prints nothing. */
    public void print(boolean showDialog) throws PrinterException {
        printerJob.setPrintable(this, pageFormat);
        if (showDialog && !printerJob.printDialog()) {
            return;
        }
        printerJob.print();
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        if (pageIndex >= print.getPageCount()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        g.translate(format.getImageableX(), format.getImageableY());
        g.scale(scale, scale);
        print.paintPage(g, pageIndex);
        return PAGE_EXISTS;
    }

    private void changed() {
        if (view != null) {
            view.revalidate();
            view.repaint();
        }
    }
}
