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
        // jxl puts the cells into the file only on write(), so write() must come before close();
        // cells added after write() are lost.
        File file = new File(dir, "design.xls");
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet s = wb.createSheet("Invoice", 0);
        for (int c = 0; c < 3; c++) {
            s.setColumnView(c, 20);
        }
        s.addCell(new Label(0, 0, "Invoice for $customer"));
        s.addCell(new Label(2, 0, "Logo !logo"));
        // One shared format gives the header and data cells of all three columns the same thin
        // border, the last column included.
        WritableCellFormat b = new WritableCellFormat();
        b.setBorder(Border.ALL, BorderLineStyle.THIN);
        String[] head = {"Item", "Qty", "Price"};
        String[] row = {"${item}", "${qty}", "${price}"};
        // Row 2 holds the headings and row 3 the data row; rows 1 and 4 stay empty.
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
        // Writes design.xls into the same directory first; a second call overwrites both files.
        ReportObject.convertEmbryoTemplateToObjectTemplate(design(dir), path);
        return path;
    }

    /**
     * The value order item, qty, price must match the names in fieldNames().
     */
    static Vector record(String item, String qty, String price) {
        Vector v = new Vector();
        v.add(item);
        v.add(qty);
        v.add(price);
        return v;
    }

    /** One data list of two records, as print(data, fieldNames) takes it. */
    static Vector data() {
        // The outer vector holds one list of records per table; this template has a single table,
        // so data.get(0) is the record list.
        Vector records = new Vector();
        records.add(record("Apple", "3", "1.50"));
        records.add(record("Pear", "5", "2.25"));
        Vector data = new Vector();
        data.add(records);
        return data;
    }

    static Vector fieldNames() {
        Vector names = new Vector();
        // One name array per data list, index-aligned with data(); each name matches a ${...} key
        // of the data row.
        names.add(new String[] {"item", "qty", "price"});
        return names;
    }

    /** Draws the first page of a direct print job's document through its Printable. */
    static RecordingGraphics directPage(PrintJob job) throws Exception {
        RecordingGraphics g = new RecordingGraphics();
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        // Without this the default Paper's margins would shift the imageable origin; here it is
        // (0, 0), so the recorded coordinates are page coordinates.
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        format.setPaper(paper);
        job.getDocument().print(g, format, 0);
        return g;
    }

    /** The most recent preview window's panel, drawn onto a recorder. */
    static PrintPreview lastPreview() {
        java.awt.Frame[] frames = java.awt.Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            // Any showing Frame that is not a JFrame throws ClassCastException here; null is
            // returned when no preview is showing.
            if (frames[i].isShowing() && ((javax.swing.JFrame) frames[i]).getContentPane() instanceof PrintPreview) {
                return (PrintPreview) ((javax.swing.JFrame) frames[i]).getContentPane();
            }
        }
        return null;
    }

    /** Paints c on the event thread as it would print, past the screen's back buffer. */
    static RecordingGraphics draw(final java.awt.Component c) throws Exception {
        final RecordingGraphics g = new RecordingGraphics();
        // invokeAndWait makes the painting run on the event thread and finish before g is
        // returned; an exception in it arrives as InvocationTargetException.
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                c.print(g);
            }
        });
        return g;
    }

    /** The component inside c whose tool tip or text is label. */
    static java.awt.Component find(java.awt.Container c, String label) {
        // Depth-first, in component order: the first button whose tool tip or text equals label
        // wins. A null label throws NullPointerException.
        for (int i = 0; i < c.getComponentCount(); i++) {
            java.awt.Component child = c.getComponent(i);
            if (child instanceof javax.swing.AbstractButton && (label.equals(((javax.swing.AbstractButton) child).getToolTipText())
                    || label.equals(((javax.swing.AbstractButton) child).getText()))) {
                return child;
            }
            if (child instanceof java.awt.Container) {
                java.awt.Component found = find((java.awt.Container) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when no button matches.
     */
    static void click(java.awt.Container c, String label) {
        ((javax.swing.AbstractButton) find(c, label)).doClick();
    }

    /**
     * Answers the next modal dialogs in turn: a file chooser gets the path, another dialog has its
     * button of that name pressed, and null closes it.
     */
    static void answerDialogs(final String... answers) {
        // Runs on its own thread because a modal dialog blocks the caller; call it before the
        // action that opens the dialog. Any failure is only printed, and the remaining answers are
        // dropped.
        new Thread() {
            public void run() {
                try {
                    for (int a = 0; a < answers.length; a++) {
                        final java.awt.Window w = nextDialog();
                        final String answer = answers[a];
                        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                javax.swing.JFileChooser chooser = chooser(w);
                                if (answer == null) {
                                    // Same as the window's close box.
                                    w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
                                } else if (chooser != null) {
                                    chooser.setSelectedFile(new File(answer));
                                    chooser.approveSelection();
                                } else {
                                    click(w, answer);
                                }
                            }
                        });
                        // Waits for the answered dialog to go, so the next pass cannot pick the
                        // same one again.
                        while (w.isShowing()) {
                            Thread.sleep(50);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static java.awt.Window nextDialog() throws InterruptedException {
        // 300 tries of 100 ms: about 30 seconds before IllegalStateException.
        for (int n = 0; n < 300; n++) {
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof java.awt.Dialog && windows[i].isShowing()) {
                    // Gives the dialog time to finish showing before it is answered.
                    Thread.sleep(200);
                    return windows[i];
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no dialog");
    }

    /**
     * Depth-first search, since a chooser sits inside the dialog's panes, not as its direct child.
     */
    private static javax.swing.JFileChooser chooser(java.awt.Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            java.awt.Component child = c.getComponent(i);
            if (child instanceof javax.swing.JFileChooser) {
                return (javax.swing.JFileChooser) child;
            }
            javax.swing.JFileChooser found = child instanceof java.awt.Container ? chooser((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits up to a minute for a new PDF from the CUPS PDF queue; returns whether one came. */
    static boolean pdfArrives(int before) throws InterruptedException {
        for (int n = 0; n < 600; n++) {
            if (pdfCount() > before) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static int pdfCount() {
        // A missing folder counts as 0; every entry counts, PDF or not.
        String[] files = new File(System.getProperty("user.home"), "PDF").list();
        return files == null ? 0 : files.length;
    }

    /** Disposes every window a test opened. */
    static void closeWindows() {
        java.awt.Frame[] frames = java.awt.Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // Dialogs owned by a frame are disposed with it.
            frames[i].dispose();
        }
    }
}
