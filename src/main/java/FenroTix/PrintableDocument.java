/*
 * Buffers report content page by page and hands it to the Java print system as a Printable, so the
 * printer can consume pages while later ones are still being produced. Producers call addText,
 * addLine and addImage on the current page, call newPage to start the next one, and call finish
 * when done. print waits until the requested page is complete. A queue shared by all instances,
 * keyed by the id given to startJob, makes a document wait its turn before its first page is
 * drawn. Once more than 200 pages are held, older pages are discarded.
 */
package FenroTix;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

/**
 * This is the class which draws the report to the printer finaly.
 */
class PrintableDocument implements Printable {

    //__ Constants ___________________________________________________________

    // print states
    protected final int stateIdle = 0;
    protected final int stateActive = 1;

    //__ Attributes __________________________________________________________

    protected Vector pages;
    public PageContent currentPage = null;
    public Font font = new Font("courier",Font.PLAIN,6);

    private boolean finished = false;

    /**
     * Counts pages dropped from the front of the list: adding it to pages.size() gives the total
     * number of pages created, and subtracting it from an absolute page index gives the position
     * in the list.
     */
    private int removedPageCount ;
    private int currentPageIndex ;

    /**
     * Static, so every document waits in the same queue; a failure while creating it is only
     * printed.
     */
    private static SyncQueue jobQueue;
    private String jobId;
    private String documentName;

    // print state
    private int printStatus;

    private Graphics2D graphics;
    private int pageOffset = 0;
    protected int startIndex = 0;

    private Vector points;

    //__ Constructors and Destructors ________________________________________

    static {
        try {
            jobQueue = new SyncQueue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PrintableDocument() throws Exception {
        removedPageCount = 0;
        currentPageIndex = 0;

        pages = new Vector();

        currentPage = new PageContent(currentPageIndex);
        pages.add(currentPage);

        printStatus = stateIdle;

        graphics = null;
        points = new Vector();
    }

    public void addPoint(Point p) throws Exception {
        points.add(p);
    }

    public void setPoints(Vector aPoints) throws Exception {
        points = aPoints;
    }

    public void addText(Font font , int aAlign, float x, float y, String text) throws Exception {
        Point position = new Point();
        position.setLocation(x,y);
        currentPage.addText(font, aAlign, position, text);
    }

    public void addImage(Image ia,int aX, int aY) throws Exception {
        Point position = new Point(aX,aY);
        currentPage.addImage(position, ia);
    }

    public void addLine(Rectangle rect) throws Exception {
        currentPage.addLine(rect);
    }

    private void drawPage(Graphics graphics, PageFormat pageFormat,
                          PageContent page) throws Exception {
        Graphics2D g2 = (Graphics2D)graphics;

        //为 getImageableX/Y的归一化
        g2.translate(pageFormat.getImageableX(),pageFormat.getImageableY());
        page.paint(g2);
    }

    //接口的实现方式：页面尚未准备好或其他任务正在打印时等待，否则立即绘制
    public int print(Graphics graphics, PageFormat pageFormat,
                     int pageIndex) throws PrinterException {

        try {
            // A page counts as complete only once the next page has been started or finish was
            // called. Example: for pageIndex 4 the loop waits while fewer than 6 pages exist in
            // total.
            while (pages.size() + removedPageCount<=pageIndex + 1 && ! finished)
                Thread.sleep(100);

            // Until this job has printed its first page, it waits for its id to be the one peek
            // returns, so startJob must have been called before printing.
            while (printStatus==stateIdle && ! jobId.equals(jobQueue.peek()))
                Thread.sleep(100);

                //用于打印线条和字体
            if (pages.size()+removedPageCount>pageIndex)
                drawPage(graphics, pageFormat,
                         (PageContent)pages.elementAt(pageIndex-removedPageCount));
            //第一次打印时将任务移出队列
            if (printStatus==stateIdle) {
                printStatus = stateActive;
                jobQueue.dequeue();
            }

            // Example: with nothing removed yet, 250 pages held and pageIndex 180,
            // removePages(180) drops the 180 oldest pages. Page 180 becomes list element 0 and
            // removedPageCount equals pageIndex, which stops a repeat on the same page.
            if (pages.size() > 200 && removedPageCount != pageIndex) {
                removePages(pageIndex-removedPageCount);
            }

            Thread.sleep(10);
            // Printing ends once finish was called and pageIndex is the last page created.
            return (finished && pages.size()+removedPageCount==pageIndex + 1) ? Printable.NO_SUCH_PAGE : Printable.PAGE_EXISTS;

        } catch (Exception ex) {
            throw new PrinterException( ex.toString());
        }
    }

    public void newPage() throws Exception {
        currentPageIndex++;
        currentPage = new PageContent(currentPageIndex);
        pages.add(currentPage);
    }

    public void setFont(Font aFont) throws Exception {
        // A new Font is built from the argument's name, style and size, so this field never refers
        // to the caller's object.
        font = new Font(aFont.getFontName(),aFont.getStyle(),aFont.getSize());
    }

    public void setFontSize(int size) throws Exception {
        font = new Font(font.getFontName(),font.getStyle(),size);
    }

    public int getPageCount() throws Exception {
        return pages.size();
    }

    public void finish() throws Exception {
        finished = true;
    }

    private void removePages(int aPageIndex) throws PrinterException {
        try {
             for (int i = 0; i < aPageIndex; i++) {
                 if (pages.size()>0) {
                     PageContent page = (PageContent)pages.get(0);
                     // Clearing the page before dropping it also empties any result set list it
                     // shares with a caller.
                     page.clear();
                     pages.removeElementAt(0);
                     removedPageCount++;
                 }
             }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.toString());
        }
    }

    public Font getFont() throws Exception {
        return font;
    }

    public synchronized void startJob(String jobId) throws Exception {
        this.jobId = jobId;
        jobQueue.enqueue(this.jobId);
    }

    public void setDocumentName(String docName) throws Exception {
        documentName = docName;
    }
}
