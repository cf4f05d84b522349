package FenroTix;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Test helper: writes Excel templates with jxl and holds the data the tests fill them with.
 */
class Templates {

    /**
     * A design template: a header with a parameter and an image key, a bordered table (borders in
     * its last column too) whose data row is "${item} ${qty} ${price}", and a footer.
     */
    static String design(File dir) throws Exception {
        File file = new File(dir, "design.xls");
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet s = wb.createSheet("Invoice", 0);
        for (int c = 0; c < 3; c++) {
            s.setColumnView(c, 20);
        }
        s.addCell(new Label(0, 0, "Invoice for $customer"));
        s.addCell(new Label(2, 0, "Logo !logo"));
        WritableCellFormat b = new WritableCellFormat();
        b.setBorder(Border.ALL, BorderLineStyle.THIN);
        String[] head = {"Item", "Qty", "Price"};
        String[] row = {"${item}", "${qty}", "${price}"};
        for (int c = 0; c < 3; c++) {
            s.addCell(new Label(c, 2, head[c], b));
            s.addCell(new Label(c, 3, row[c], b));
        }
        s.addCell(new Label(0, 5, "Thank you"));
        wb.write();
        wb.close();
        return file.getPath();
    }

    /** An object template converted from the design template. */
    static String object(File dir) throws Exception {
        String path = new File(dir, "object.xls").getPath();
        ReportObject.convertEmbryoTemplateToObjectTemplate(design(dir), path);
        return path;
    }

    static Vector record(String item, String qty, String price) {
        Vector v = new Vector();
        v.add(item);
        v.add(qty);
        v.add(price);
        return v;
    }

    /** One data list of two records, as print(data, fieldNames) takes it. */
    static Vector data() {
        Vector records = new Vector();
        records.add(record("Apple", "3", "1.50"));
        records.add(record("Pear", "5", "2.25"));
        Vector data = new Vector();
        data.add(records);
        return data;
    }

    static Vector fieldNames() {
        Vector names = new Vector();
        names.add(new String[] {"item", "qty", "price"});
        return names;
    }

    /** Draws the first page of a direct print job's document through its Printable. */
    static RecordingGraphics directPage(PrintJob job) throws Exception {
        RecordingGraphics g = new RecordingGraphics();
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        format.setPaper(paper);
        job.getDocument().print(g, format, 0);
        return g;
    }
}
