/*
 * Builds two-page reports from a design template and from an object template, opens them in the
 * preview window, and checks what the preview panel paints, read back through RecordingGraphics,
 * along with the page field and the zoom, scale and orientation controls. Printing tests run only
 * when a default print service exists, and judge the result by whether the count of produced PDFs
 * rises or stays the same. Windows are closed after each test, and the one test that changes the
 * static page format sets it back at its end.
 */
package FenroTix;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Vector;

import javax.print.PrintServiceLookup;
import javax.swing.JTextField;

import li.netcat.print.PreviewPanel;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The preview window and printing through the print manager. */
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() {
        Templates.closeWindows();
    }

    private static Vector data(String first, String second) {
        // Each record holds item, quantity and price as strings, in that order; data is a list of
        // record lists, one list for each entry of the field names it is used with.
        Vector records = new Vector();
        records.add(Templates.record(first, "3", "1.50"));
        records.add(Templates.record(second, "5", "2.25"));
        Vector data = new Vector();
        data.add(records);
        return data;
    }

    /** A two-page design template report, ready to preview or print. */
    private Report twoPageReport() throws Exception {
        Report report = new Report(Templates.design(tmp.getRoot()));
        // The four 36-point margins keep the drawn text off the page edge, which
        // previewsDesignTemplatePages checks against x 36.
        report.setEmbryoPageFormat(PageFormat.PORTRAIT, 36, 36, 36, 36, 826, 1169);
        report.setEmbryoFont(new Font("Arial", Font.PLAIN, 10));
        report.setParameter("$customer", "ACME");
        report.setImage("!logo", new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        // The first page takes record lists paired with field names and the second a ResultSet
        // carrying its own column names, so both input paths are covered.
        report.startPage(data("Apple", "Pear"), Templates.fieldNames());
        report.endPage();
        Vector sets = new Vector();
        sets.add(TemplateUtil.createResultSet((Vector) data("Plum", "Fig").get(0), new String[] {"item", "qty", "price"}));
        // The parameter is changed before the second startPage, so each page shows its own
        // customer.
        report.setParameter("$customer", "Globex");
        report.startPage(sets);
        report.endPage();
        return report;
    }

    private ReportObject twoPageObjectReport() throws Exception {
        ReportObject report = new ReportObject(Templates.object(tmp.getRoot()));
        report.setParameter("Invoice for customer", "Invoice for ACME");
        report.newPage(data("Apple", "Pear"), Templates.fieldNames());
        report.setParameter("Invoice for customer", "Invoice for Globex");
        report.newPage(data("Plum", "Fig"), Templates.fieldNames());
        return report;
    }

    private static JTextField pageField(PrintPreview preview) {
        // The preview's second child holds the toolbar as its first child, and the page field is
        // the toolbar's last component, showing the current page over the page count.
        java.awt.Container north = (java.awt.Container) ((java.awt.Container) preview.getComponent(1)).getComponent(0);
        return (JTextField) north.getComponent(north.getComponentCount() - 1);
    }

    @Test
    public void previewsDesignTemplatePages() throws Exception {
        twoPageReport().preview();
        PrintPreview preview = Templates.lastPreview();
        RecordingGraphics g = Templates.draw(preview.getPreviewPanel());
        assertTrue(g.strings().containsAll(java.util.Arrays.asList("Invoice for ACME", "Apple", "Pear", "Thank you")));
        assertEquals(1, g.images.size());
        // The first data row is expected to the right of the 36-point left margin.
        assertTrue(g.find("Apple").x > 36);
        assertEquals("1/2", pageField(preview).getText());
        Templates.click(preview, "Next Page");
        g = Templates.draw(preview.getPreviewPanel());
        assertTrue(g.strings().containsAll(java.util.Arrays.asList("Invoice for Globex", "Plum", "Fig")));
        assertEquals("2/2", pageField(preview).getText());
    }

    @Test
    public void previewsObjectTemplateCopiesShifted() throws Exception {
        ReportObject report = new ReportObject(Templates.object(tmp.getRoot()));
        report.setdx(5);
        Font font = new Font("Serif", Font.BOLD, 14);
        report.setFont(font);
        report.setParameter("Invoice for customer", "first");
        report.setParameter("Invoice for customer_1", "second");
        Vector data = data("Apple", "Pear");
        // A second record list and a repeat of the first field-name entry are appended so the
        // lists still pair: copy 0 shows Apple and Pear, and copy 1 shows Plum and Fig.
        data.add(data("Plum", "Fig").get(0));
        Vector names = Templates.fieldNames();
        names.add(names.get(0));
        // Two copies are made, the second shifted 0 across and 400 down; the _1 suffix on a
        // parameter name addresses the second copy.
        report.newPage(data, names, 2, 0, 400);
        report.preview(false);
        RecordingGraphics g = Templates.draw(Templates.lastPreview().getPreviewPanel());
        Point first = g.find("first"), second = g.find("second");
        // The setdx shift applies to both copies, so their x positions match and only y differs,
        // by the 400 shift.
        assertEquals(first.x, second.x);
        assertEquals(first.y + 400, second.y);
        assertEquals(g.find("Apple").y + 400, g.find("Plum").y);
        // fonts lines up with strings(), so the same index gives the font each text was drawn in.
        assertEquals(font, g.fonts.get(g.strings().indexOf("Apple")));
        assertEquals(font, g.fonts.get(g.strings().indexOf("second")));
    }

    @Test
    public void previewControlsChangeThePage() throws Exception {
        ReportObject report = twoPageObjectReport();
        report.setPageFormat(PageFormat.PORTRAIT, 0, 0, 0, 0, 826, 1169);
        report.preview();
        PrintPreview preview = Templates.lastPreview();
        PreviewPanel panel = preview.getPreviewPanel();
        JTextField field = pageField(preview);
        Point apple = Templates.draw(panel).find("Apple");

        Templates.click(preview, "Zoom In");
        Point zoomed = Templates.draw(panel).find("Apple");
        // The panel draws the page offset 10 from its edge, and zooming scales distances from that
        // offset: an Apple at x 110 is expected at 10 + 100 × 1.3 = 140.
        assertEquals((apple.x - 10) * 1.3, zoomed.x - 10, 1);
        Templates.click(preview, "Zoom Out");
        Templates.click(preview, "Scale Out");
        Point scaled = Templates.draw(panel).find("Apple");
        // Zoom Out undoes the zoom, and Scale Out then divides distances by 1.1.
        assertEquals((apple.y - 10) / 1.1, scaled.y - 10, 1);

        int width = panel.getPreferredSize().width;
        Templates.click(preview, "Change Orientation");
        // Changing the orientation swaps the panel's preferred width and height.
        assertEquals(panel.getPreferredSize().height, width);

        Templates.click(preview, "Reset");
        assertEquals(1, panel.getZoom(), 0);
        assertEquals(1, panel.getPrintManager().getScaleValue(), 0);
        assertEquals(PageFormat.PORTRAIT, panel.getPrintManager().getOrientation());

        // A page past the end is clamped to the last page, 2 of 2, and text that is not a page
        // number leaves the current page unchanged.
        field.setText("2/10");
        field.postActionEvent();
        assertEquals("2/2", field.getText());
        assertTrue(Templates.draw(panel).strings().contains("Plum"));
        field.setText("x");
        field.postActionEvent();
        assertEquals("2/2", field.getText());
        Templates.click(preview, "Previous Page");
        assertEquals("1/2", field.getText());

        // A null answer cancels the Page Setup dialog, which is expected to leave the page shown
        // unchanged.
        Templates.answerDialogs((String) null);
        Templates.click(preview, "Page Setup");
        assertEquals("1/2", field.getText());
    }

    @Test
    public void printsThroughThePrintManager() throws Exception {
        // The test is skipped, not failed, on machines without a default print service.
        Assume.assumeNotNull(PrintServiceLookup.lookupDefaultPrintService());
        int before = Templates.pdfCount();
        twoPageReport().print(false);
        // Each print is expected to produce a new PDF beyond the count taken before it; the design
        // report prints without a dialog and the object report with both flags false.
        assertTrue(Templates.pdfArrives(before));
        before = Templates.pdfCount();
        twoPageObjectReport().print(false, false);
        assertTrue(Templates.pdfArrives(before));
    }

    @Test
    public void cancelledPrintDialogPrintsNothing() throws Exception {
        Assume.assumeNotNull(PrintServiceLookup.lookupDefaultPrintService());
        int before = Templates.pdfCount();
        Templates.answerDialogs((String) null);
        // Cancelling the print dialog makes printHR and print return false.
        assertFalse(twoPageReport().printHR(true));
        Templates.answerDialogs((String) null);
        assertFalse(twoPageObjectReport().print(true));
        // The pause gives any job that had started time to produce a file before the count is
        // compared.
        Thread.sleep(3000);
        assertEquals(before, Templates.pdfCount());
    }

    @Test
    public void selectedPrinterAndPageFormatServeDirectPrinting() throws Exception {
        Assume.assumeNotNull(PrintServiceLookup.lookupDefaultPrintService());
        Templates.answerDialogs("Print");
        // Answering Print in the printer dialog stores the default service as the one used for
        // direct printing.
        Report.selectPrinter();
        assertEquals(PrintServiceLookup.lookupDefaultPrintService(), PrintJob.printService);
        // The static page format is set to landscape for this job and set back to portrait at the
        // end of the test.
        Report.setPageFormat(PageFormat.LANDSCAPE, 36, 36, 826, 1169);
        int before = Templates.pdfCount();
        Report report = new Report("job", Templates.design(tmp.getRoot()));
        report.print();
        report.unInit();
        assertTrue(Templates.pdfArrives(before));
        Report.setPageFormat(PageFormat.PORTRAIT, 0, 0, 826.66, 1169.33);
    }
}
