/*
 * Prints a PrintableDocument on a background thread. The constructor passes the job name to the
 * document's startJob, and run, once the thread is started, sends the document to the chosen print
 * service through a fresh PrinterJob. The print service and the page geometry are static, so
 * setPageFormat, selectPrintService and the imageable setters change them for every job. Only
 * values set before run reads them take effect. The default service is looked up once, when the
 * class loads.
 */
package FenroTix;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * Thread that prints a PrintableDocument on the selected print service.
 */

class PrintJob extends Thread
{
    private PrintableDocument document;
    /**
     * Shared by every instance, and run replaces it with a new PrinterJob each time.
     */
    static PrinterJob printerJob = PrinterJob.getPrinterJob();
    public static PrintService printService;

    static
    {
        try
        {
            // Runs once when the class loads. A failure is only logged and leaves printService
            // null until selectPrintService assigns it.
            printService= PrintServiceLookup.lookupDefaultPrintService();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String jobName = "";

    /**
     * The page geometry is static, so each PrintJob prints with whatever values are set at the
     * moment its run executes.
     */
    private static int orientation = PageFormat.PORTRAIT;
    private static double imageableX = 0d;
    private static double imageableY = 0d;
    private static double paperWidth = 826.66;
    private static double paperHeight = 1169.33;

    /**
     * Creates a print job for a new document and starts
     * the document's job under the given name.
     */
    public PrintJob(String jobName) throws Exception
    {
        this(new PrintableDocument(), jobName);
    }


    /**
     * Creates a print job for the given document and starts
     * the document's job under the given name.
     */
    public PrintJob(PrintableDocument document, String jobName) throws Exception
    {
        super();

        this.document = document;
        // The document's job is started on the constructing thread, before start() can call run.
        this.document.startJob(jobName);
    }

    protected PrintableDocument getDocument()
    {
        return document;
    }

    /**
     * Prints the document on the selected print service
     * with the configured page format.
     */
    public void run()
    {
        try
        {
            Book book = new Book();
            printerJob = PrinterJob.getPrinterJob();
            printerJob.setPrintService(printService);

            PageFormat pageFormat = new PageFormat();

            Paper paper = new Paper();
            paper.setSize(paperWidth, paperHeight);
            // The imageable area runs from the given origin to the paper's right and bottom edges,
            // so there is no right or bottom margin. For example, width 826.66 with imageableX 20
            // gives an imageable width of 806.66.
            paper.setImageableArea(imageableX, imageableY, (paperWidth - imageableX), (paperHeight - imageableY));

            pageFormat.setOrientation(orientation);
            pageFormat.setPaper(paper);

            printerJob.setPrintable(document, pageFormat);
            printerJob.print();
        }
        catch (Exception e)
        {
            // A failure ends the thread after logging, and the thread that started the job is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * Writes a static field, so the change applies to every PrintJob, not only this one.
     */
    public void setImageableX(double val)
    {
        imageableX = val;
    }

    public void setImageableY(double val)
    {
        imageableY = val;
    }

    /**
     * Orientation: PageFormat.PORTRAIT|PageFormat.LANDSCAPE
     */
    public static void setPageFormat(int orientation, double leftMargin, double topMargin, double width, double height)
    {
        PrintJob.orientation    = orientation;
        PrintJob.imageableX     = leftMargin;
        PrintJob.imageableY     = topMargin;
        PrintJob.paperWidth     = width;
        PrintJob.paperHeight    = height;
    }

    public static void selectPrintService() throws Exception
    {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        HashPrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();

        // Shows the dialog at screen position (100,100) with the current service preselected.
        // ServiceUI returns null on cancel, and that null is stored as the service.
        printService = ServiceUI.printDialog(null, 100, 100, printServices, printService, null, pras);
    }

    public void setJobName(String jobName) throws Exception
    {
        this.jobName = jobName;
    }
}
