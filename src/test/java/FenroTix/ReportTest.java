/*
 * Prints design and object templates straight to a print job, captures the job's first page in a
 * RecordingGraphics through Templates.directPage, and checks text, positions, images and table
 * lines. Other tests read an object template back to check its conversion from a design sheet,
 * parse text keys in a hand-written sheet, check the turn order of print jobs, pair data lists
 * with field names, count border lines and query the ResultSet built from records. The design and
 * object templates come from the Templates helper and are written into a temporary folder for each
 * test.
 */
package FenroTix;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Direct printing of design and object templates, and the conversion between them. */
public class ReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsDesignTemplateWithParametersImagesAndDataRows() throws Exception {
        Report report = new Report("job", Templates.design(tmp.getRoot()));
        report.setParameter("$customer", "ACME");
        report.setImage("!logo", new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        // The page is read back from the static print job only after unInit.
        report.print(Templates.data(), Templates.fieldNames());
        report.unInit();

        RecordingGraphics g = Templates.directPage(Report.printJob);
        Point apple = g.find("Apple"), pear = g.find("Pear"), footer = g.find("Thank you");
        assertNotNull(g.find("Invoice for ACME"));
        // Each record's values are drawn in column order, so the price sits two strings after the
        // item.
        assertEquals("1.50", g.strings().get(g.strings().indexOf("Apple") + 2));
        assertTrue(pear.y > apple.y && footer.y > pear.y);
        assertEquals(1, g.images.size());
        // the table's right border in its last column runs down past the second record
        int right = 0, bottom = 0;
        for (int i = 0; i < g.lines.size(); i++) {
            int[] l = (int[]) g.lines.get(i);
            // A line is vertical when both x ends match; right keeps the largest such x met so
            // far, and bottom the largest second-end y seen along the way.
            if (l[0] == l[2] && l[0] >= right) {
                right = l[0];
                bottom = Math.max(bottom, l[3]);
            }
        }
        // The right border must lie to the right of the last price and reach at least as low as
        // the second record's baseline.
        assertTrue(right > g.find("2.25").x && bottom >= pear.y);
    }

    @Test
    public void convertsDesignTemplateToObjectTemplate() throws Exception {
        Vector v = TemplateUtil.readTemplate(Templates.object(tmp.getRoot()));
        // Entry 0 is the template name and entry 1 the page size as a Point; fields follow from
        // entry 2.
        assertEquals("Invoice", v.get(0));
        assertTrue(v.get(1) instanceof Point);
        assertEquals("Invoice for customer", ((Parameter) v.get(2)).strParamName);
        Detail detail = null;
        for (int i = 2; i < v.size(); i++) {
            if (v.get(i) instanceof Detail) {
                detail = (Detail) v.get(i);
            }
        }
        assertEquals(3, detail.getSize());
        assertEquals("item", detail.getParam(0).strParamName);
        // All three detail members share one row, so the first and the third have the same y.
        assertEquals(detail.getParam(0).inty, detail.getParam(2).inty);
        assertEquals("Thank you", ((Parameter) v.get(v.size() - 1)).strParamName);
        // Doubling the width scale from 6 to 12 is expected to double each converted width and
        // leave heights alone; the template is written again into a new folder under the new
        // scale.
        Report.setScaleWidth(12);
        try {
            Parameter wide = (Parameter) TemplateUtil.readTemplate(Templates.object(tmp.newFolder())).get(2);
            assertEquals(2 * ((Parameter) v.get(2)).intWidth, wide.intWidth);
            assertEquals(((Parameter) v.get(2)).intHeight, wide.intHeight);
        } finally {
            // Both static scales are reset to 6 and 19 in finally, so a failed assertion does not
            // leave them changed for other tests.
            Report.setScaleWidth(6);
            Report.setScaleHeight(19);
        }
    }

    @Test
    public void printsObjectTemplateAtFieldPositions() throws Exception {
        String path = Templates.object(tmp.getRoot());
        Vector v = TemplateUtil.readTemplate(path);
        ReportObject report = new ReportObject("job", path);
        report.setParameter("Invoice for customer", "Invoice for ACME");
        report.newPage(Templates.data(), Templates.fieldNames());
        report.unInit();

        RecordingGraphics g = Templates.directPage(ReportObject.printJob);
        Parameter header = (Parameter) v.get(2);
        // The object template places text exactly at each field's stored position, with no margin
        // added.
        assertEquals(new Point(header.intx, header.inty), g.find("Invoice for ACME"));
        Detail detail = null;
        for (int i = 2; i < v.size(); i++) {
            if (v.get(i) instanceof Detail) {
                detail = (Detail) v.get(i);
            }
        }
        Parameter item = detail.getParam(0);
        assertEquals(new Point(item.intx, item.inty), g.find("Apple"));
        // Each further record moves down by the detail's height.
        assertEquals(new Point(item.intx, item.inty + detail.getHeight()), g.find("Pear"));

        report = new ReportObject("job", path);
        report.setParameter("Invoice for customer", "first");
        report.setParameter("Invoice for customer_1", "second");
        // No data and two copies, the second shifted 400 down; its header uses the _1 parameter.
        report.newPage(null, null, 2, 0, 400);
        report.unInit();
        g = Templates.directPage(ReportObject.printJob);
        assertEquals(new Point(header.intx, header.inty + 400), g.find("second"));
    }

    @Test
    public void keysEndAtTheNextSpaceOrLineBreak() throws Exception {
        File file = tmp.newFile("keys.xls");
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet s = wb.createSheet("Keys", 0);
        // A $ with nothing after it stays literal, and $customer ends at the line break and is
        // replaced; Hi! all keeps its text, and !logo ends at the line break, is replaced by the
        // image and leaves the rest of the cell.
        s.addCell(new Label(0, 0, "Price in $"));
        s.addCell(new Label(0, 1, "$customer\nwelcome back"));
        s.addCell(new Label(0, 2, "Hi! all"));
        s.addCell(new Label(0, 3, "!logo\nLogo here"));
        wb.write();
        wb.close();
        Report report = new Report("job", file);
        report.setParameter("$customer", "ACME");
        report.setImage("!logo", new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        report.print();
        report.unInit();
        RecordingGraphics g = Templates.directPage(Report.printJob);
        assertEquals(java.util.Arrays.asList("Price in $", "ACME\nwelcome back", "Hi! all", "\nLogo here"), g.strings());
        assertEquals(1, g.images.size());
    }

    /** Each direct print job keeps its own document, and documents print in the order started. */
    @Test(timeout = 60000)
    public void printJobsKeepTheirDocumentsAndTakeTurns() throws Exception {
        new PageContent(0, new Vector()).paint(new RecordingGraphics());
        // once drain has printed, every job started before it has had its turn
        PrintableDocument drain = new PrintableDocument();
        drain.startJob("drain");
        printFirstPage(drain);
        PrintableDocument a = new PrintableDocument();
        // Job a is given its document at construction, while jobs b and c create their own; b is
        // created before c.
        PrintJob jobA = new PrintJob(a, "a"), jobB = new PrintJob("b");
        PrintableDocument b = jobB.getDocument();
        printFirstPage(a);
        final PrintableDocument c = new PrintJob("c").getDocument();
        Thread turn = new Thread() {
            public void run() {
                try {
                    printFirstPage(c);
                } catch (Exception e) {
                }
            }
        };
        turn.start();
        // c's thread is given one second, and if it is still alive afterwards it is waiting for b,
        // the job created before it, to print.
        turn.join(1000);
        boolean waitedForB = turn.isAlive();
        printFirstPage(b);
        turn.join();
        // Job a still holds the document it was given.
        assertSame(a, jobA.getDocument());
        assertTrue(waitedForB);
    }

    private static void printFirstPage(PrintableDocument document) throws Exception {
        // finish is called before print, the order every document here follows; page 0 is printed
        // with a default PageFormat onto a fresh recorder.
        document.finish();
        document.print(new RecordingGraphics(), new java.awt.print.PageFormat(), 0);
    }

    @Test
    public void dataListsAndFieldNamesMustPair() throws Exception {
        Vector names = Templates.fieldNames();
        // There is now one more name array than there are record lists, so both report kinds are
        // expected to throw.
        names.add(new String[] {"x"});
        try {
            new Report(Templates.design(tmp.getRoot())).startPage(Templates.data(), names);
            fail();
        } catch (Exception expected) {
        }
        try {
            new ReportObject(Templates.object(tmp.getRoot())).newPage(Templates.data(), names);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void bordersAtTheSheetEdgeAreDrawn() throws Exception {
        File file = tmp.newFile("edge.xls");
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet s = wb.createSheet("Edge", 0);
        WritableCellFormat b = new WritableCellFormat();
        b.setBorder(Border.ALL, BorderLineStyle.THIN);
        s.addCell(new Label(0, 0, "only", b));
        wb.write();
        wb.close();
        jxl.Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // A single cell with all four borders at row 0, column 0 is expected to give four lines,
        // including its top and left edges, which lie on the sheet edge.
        assertEquals(4, new SheetLayout(sheet, 0, 0, 20, null).getTotalLineCount());
    }

    @Test
    public void unknownColumnsAreLeftAsTemplateText() throws Exception {
        Vector records = new Vector();
        records.add(Templates.record("Apple", "3", "1.50"));
        java.sql.ResultSet rs = TemplateUtil.createResultSet(records, new String[] {"item", "qty", "price"});
        assertTrue(rs.next());
        // hasColumn answers false for a name the ResultSet lacks, so such a key can be left as
        // text; values come back as the strings given.
        assertTrue(TemplateUtil.hasColumn(rs, "qty"));
        assertFalse(TemplateUtil.hasColumn(rs, "total"));
        assertEquals("3", rs.getString("qty"));
    }
}
