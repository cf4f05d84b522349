/*
 * Turns a spreadsheet template into printed output. The constructor reads each row of the first
 * sheet into a SheetLayout with an absolute vertical position. Callers then register named
 * parameters and images, and a print call walks the rows and fills each cell's template text. Rows
 * holding wrapped text are bound in order to the caller's result sets and repeated once per
 * record, which shifts all later rows by the extra height. Parameters are cleared after every
 * print or page, so they must be set again each time, and unInit empties all loaded state.
 */
package FenroTix;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import li.netcat.print.PrintManager;
import li.netcat.print.util.GraphPrint;

/**
 * Loads the first sheet of an Excel template into SheetLayout objects and renders them in one of two
 * ways. The document path (print methods taking a Vector or nothing) writes into the shared
 * PrintJob. The graph path (startPage/endPage, then print(boolean), printHR or preview) fills a
 * GraphPrint, which only the one-argument constructor creates.
 */
public class Report {

    /**
     * Static, so every Report shares one job: each document-mode constructor or newJob replaces it
     * for all instances, and unInit on any instance finishes whichever job is current.
     */
    static PrintJob printJob = null;
    /**
     * Kept SheetLayout entries in sheet order; each carries the y position computed in loadSheet.
     */
    private Vector rows = null;
    /**
     * Created lazily by setParameter and read by every ReportField.fillTemplate call; it stays
     * null until the first parameter is set.
     */
    private Hashtable parameters = null;
    private Vector rectangles = null;
    /**
     * Keyed by name; a cell draws an image only when one of its bang keys equals a key here.
     */
    private Hashtable images = null;
    private GraphPrint graphPrint = null;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int pageOrientation = PageFormat.PORTRAIT;
    /**
     * Defaults handed to Paper.setSize in print, printHR and preview, in the 1/72-inch units Paper
     * uses; setEmbryoPageFormat overrides them.
     */
    private int paperWidth = 826;
    private int paperHeight = 1169;
    /**
     * Result sets for endPage, consumed one per wrapped-text row in order.
     */
    private Vector dataSets = null;
    private String fileNamePrefix = "";
    private String sheetName = "";

    public Report(String pstrFileNamePrefix, String pstrExcelReportName) throws BiffException, IOException, Exception {
        this.fileNamePrefix = pstrFileNamePrefix;
        // The job name is the prefix plus the current time in milliseconds, so two jobs with the
        // same prefix get distinct names unless they start in the same millisecond.
        this.printJob = new PrintJob(pstrFileNamePrefix+System.currentTimeMillis());
        this.printJob.start();
        Workbook oWorkBook = Workbook.getWorkbook(new File(pstrExcelReportName));
        Sheet oSheet=oWorkBook.getSheet(0);
        rows = new Vector();
        rectangles = new Vector();
        // Only the first sheet is read, and loadSheet finishes before close, so the layouts must
        // not need the workbook afterwards.
        loadSheet(oSheet);
        oWorkBook.close();
    }

    public Report(String pstrFileNamePrefix, File pfileExcelTemplate) throws BiffException, IOException, Exception {
        this.fileNamePrefix = pstrFileNamePrefix;
        this.printJob = new PrintJob(pstrFileNamePrefix+System.currentTimeMillis());
        this.printJob.start();
        Workbook oWorkBook = Workbook.getWorkbook(pfileExcelTemplate);
        Sheet oSheet=oWorkBook.getSheet(0);
        rows = new Vector();
        rectangles = new Vector();
        loadSheet(oSheet);
        oWorkBook.close();
    }

    public Report(String pstrExcelReportName) throws BiffException, IOException, Exception {
        // Only this constructor creates graphPrint, and it does not touch printJob, so
        // document-mode print calls here use whatever static job already exists.
        graphPrint = new GraphPrint();
        Workbook oWorkBook = Workbook.getWorkbook(new File(pstrExcelReportName));
        Sheet oSheet=oWorkBook.getSheet(0);
        rows = new Vector();
        rectangles = new Vector();
        loadSheet(oSheet);
        oWorkBook.close();
    }

    /**
     * Builds each row's absolute y by summing the heights of all earlier sheet rows, including
     * rows that are dropped as empty. For example, with heights 20, 15 and 30, the third row
     * starts at y=35 even if the second row holds nothing. A font is carried forward, so a row
     * with no font of its own gets the last non-null font from a kept row above it.
     */
    private void loadSheet(Sheet poSheet) throws Exception {
    	sheetName = poSheet.getName();
        Font currFont = null;
        SheetLayout row;
        int currY = 0;
        int hgt;
        for (int rowNo = 0; rowNo < poSheet.getRows(); rowNo++) {
            hgt = (int)TemplateUtil.getRowHeightNoMerge(poSheet, rowNo);
            row = new SheetLayout(poSheet, rowNo, currY, hgt, currFont);
            // A row is kept only if it has cells, edges, rectangles or lines; fully blank rows add
            // height but no layout entry.
            if (row.getCellCount() > 0 || row.getTopEdgeCount() > 0 || row.getRectangleCount() > 0 ||
                    row.getBottomEdgeCount() > 0 || row.getTotalLineCount() > 0) {
                rows.add(row);
                if (row.getFont() != null)
                    currFont = row.getFont();
            }
            currY += hgt;
        }
    }

    private void collectRectangles(Hashtable toCollect, SheetLayout row) {
        Rectangle rect = null;
        String key = "";
        Vector vect = null;
        for (int i = 0; i < row.getRectangleCount(); i++) {
                rect = row.getRectangle(i);
                key = String.valueOf(rect.x);
                if (toCollect.containsKey(key)) {
                    vect = (Vector)toCollect.get(key);
                } else {
                    vect = new Vector();
                    toCollect.put(key, vect);
                }
                vect.add(String.valueOf(rect.y));
                vect.add(String.valueOf(rect.height));
        }
    }

    private void mergeRectangles(Hashtable subjToBeMerged) {
        Rectangle rect = null;
        String key = "";
        Vector vect = null;
        String tmp = "";
        Enumeration enumKey = subjToBeMerged.keys();
        while(enumKey.hasMoreElements()) {
            key = enumKey.nextElement().toString();
            vect = (Vector)subjToBeMerged.get(key);
            int sz = vect.size();
            for (int i = 0; i < sz - 2; i += 2) {
                if (vect.get(i + 1).toString().equals(vect.get(i + 2).toString())) {
                    vect.remove(i + 2);
                    vect.remove(i + 1);
                    sz -= 2;
                    i -= 2;
                }
            }
            for (int i = 0; i < vect.size(); i += 2) {
                String y = vect.get(i).toString();
                tmp = vect.get(i + 1).toString();
                rect = new Rectangle(Integer.parseInt(key), Integer.parseInt(y), Integer.parseInt(key), Integer.parseInt(tmp));
                rectangles.add(rect);
            }
        }
        subjToBeMerged.clear();
    }

    public void setParameter(String name, String value) {
        if (name.equals(""))
            return;
        if (parameters == null)
            this.parameters = new Hashtable();
        parameters.put(name, value);
    }

    public void setImage(String name, Image image) {
        if (image == null)
            return;
        if (images == null)
            this.images = new Hashtable();
        images.put(name, image);
    }

    /**
     * Each wrapped-text row takes the next element of vtDataList, and each element must be a
     * ResultSet or the cast fails. Once the list runs out, or if it is null, such rows print once
     * as plain templates. Only data rows change currY, since the other rows already carry sheet
     * positions. Parameters are cleared and a new page starts at the end.
     */
    public void print(Vector vtDataList) throws Exception {
        SheetLayout row = null;
        int currY = 0;
        Object oDataObj = "";
        int intVectCursor = -1;
        ResultSet oResultSet = null;
        for (int rowNo = 0; rowNo < rows.size(); rowNo++) {
            row = (SheetLayout)rows.get(rowNo);
            if (row.hasWrappedText() && vtDataList != null) {
            	intVectCursor++;
            	if (intVectCursor < vtDataList.size()) {
                	oDataObj = vtDataList.get(intVectCursor);
            	} else {
            		oDataObj = null;
            	}
            	if (oDataObj != null) {
	                oResultSet = (ResultSet)oDataObj;
	                // The returned offset pushes every later row down by the height of the extra
	                // records.
	                currY = printDataRows(row, oResultSet, currY);
            	} else {
                    printRow(row, currY);
            	}
            } else {
                printRow(row, currY);
            }
        }
        finishPrint();
    }
    /**
     * Pairs each data Vector with its field-name array by index to build result sets. If either
     * argument is null, the list stays empty, so every wrapped-text row prints once as a plain
     * template.
     */
    public void print(Vector vtDataList, Vector vtFieldNamesList) throws Exception {
        Vector vtResultSetList = new Vector();
        if (vtDataList != null && vtFieldNamesList != null) {
            if (vtDataList.size() != vtFieldNamesList.size())
                throw new Exception("Size of vector vtDataList must to be equal size of vector vtFieldNamesList");
            for (int i = 0; i < vtDataList.size();  i++) {
            	vtResultSetList.add(TemplateUtil.createResultSet((Vector) vtDataList.get(i), (String[]) vtFieldNamesList.get(i)));
            }
        }
        print(vtResultSetList);
    }
    /**
     * Ignores any data binding: every row prints once at its sheet position, including
     * wrapped-text rows.
     */
    public void print() throws Exception {
        int currY = 0;
        for (int rowNo = 0; rowNo < rows.size(); rowNo++) {
            printRow((SheetLayout)rows.get(rowNo), currY);
        }
        finishPrint();
    }

    /**
     * Top and bottom edges come from the row with the offset applied by SheetLayout; each becomes
     * a line in the current document.
     */
    private void printTopEdges(SheetLayout row, int currY) throws Exception {
        Rectangle rect = null;
        for (int i = 0; i < row.getTopEdgeCount(); i++) {
            rect = row.getTopEdge(i, currY);
            printJob.getDocument().addLine(rect);
        }
    }

    private void printBottomEdges(SheetLayout row, int currY) throws Exception {
        Rectangle rect = null;
        for (int i = 0; i < row.getBottomEdgeCount(); i++) {
            rect = row.getBottomEdge(i, currY);
            printJob.getDocument().addLine(rect);
        }
    }

    private void printVerticalBorders(SheetLayout row, int currY) throws Exception {
        Rectangle rect = null;
        for (int i = 0; i < row.getRectangleCount(); i++) {
            // The clone keeps the stored rectangle unchanged, so the row can be printed again at
            // another offset.
            rect = (Rectangle)row.getRectangle(i).clone();
            rect.y += currY + 1;
            rect.height += currY;
            printJob.getDocument().addLine(rect);
        }
    }
    /**
     * Unlike printVerticalBorders, this grows the height by the given amount instead of by the
     * offset, so one border spans the whole block of repeated records.
     */
    private void printVerticalBordersScaled(SheetLayout row, int currY, int height) throws Exception {
        Rectangle crect = null;
        for (int i = 0; i < row.getRectangleCount(); i++) {
            crect = (Rectangle) row.getRectangle(i).clone();
            crect.y = crect.y + currY + 1;
            crect.height += height;
            printJob.getDocument().addLine(crect);
        }
    }

    /**
     * Repeats the row once per remaining record, drawing edges and filled cell text at a y that
     * advances by the row height each time. The result set is left past its last record. It
     * returns the offset for following rows: with currY 0, row height 20 and 3 records, intCallY
     * ends at 60 and the method returns 40, so later rows move down by two row heights. With no
     * records it returns currY minus one row height.
     */
    private int printDataRows(SheetLayout row, ResultSet poResultSet, int currY) throws SQLException, Exception {
        //Row is dataList area
        int intCallY = currY;
        ReportField cell = null;
        String text = "";
        while (poResultSet.next()) {
            // print the background
            printTopEdges(row, intCallY);

            printBottomEdges(row, intCallY);
            for (int i = 0; i < row.getCellCount(); i++) {
                cell = row.getCell(i);
                text = cell.fillTemplate(poResultSet, parameters);
                printJob.getDocument().addText(cell.getFont(), cell.getAlignment(), cell.getTextX(), cell.getTextY() + intCallY, text);
            }
            intCallY += row.getRowHeight();
        }
        // Vertical borders are added after all records so they span the whole expanded block. Their
        // height is shifted by this amount, matching printVerticalBorders, where height moves with
        // the offset just as y does.
        printVerticalBordersScaled(row, currY, intCallY - row.getRowHeight());
        return intCallY - row.getRowHeight();
    }

    /**
     * Graph counterpart of printDataRows: each cell becomes a GraphPrint row with its base
     * position, size and alignment code. No edges or borders are drawn, and the offset arithmetic
     * matches, so 3 records of height 20 also return 40.
     */
    private int addDataRowsToGraph(SheetLayout row, ResultSet oResultSet, int currY) throws SQLException, Exception {
        //Row is dataList area
        int intCallY = currY;
        ReportField cell = null;
        String text = "";
        while (oResultSet.next()) {
            for (int i = 0; i < row.getCellCount(); i++) {
                cell = row.getCell(i);
                text = cell.fillTemplate(oResultSet, parameters);
                graphPrint.addRow(text, new Rectangle((int)(cell.getBaseX()),
                        (cell.getBaseY() + intCallY),
                        (int)(cell.getCellWidth()),
                        (int)(cell.getCellHeight())), cell.getAlignmentCode());
            }
            intCallY = intCallY + row.getRowHeight();
        }
        return intCallY - row.getRowHeight();
    }

    /**
     * Same absolute-position rule as printRow, but only text cells and their images are added;
     * edges and borders are not drawn in graph mode.
     */
    private void addRowsToGraph(SheetLayout row, int currY) throws Exception {
        ReportField cell = null;
        String text = "";
        if (row.isAbsolutePos()) //Absolute place
            currY = 0;
        for (int i = 0; i < row.getCellCount(); i++) {
            cell = row.getCell(i);
            text = cell.fillTemplate(null, parameters);
            graphPrint.addRow(text, new Rectangle((int)(cell.getBaseX()), (cell.getBaseY() + currY), (int)(cell.getCellWidth()), (int)(cell.getCellHeight())), cell.getAlignmentCode());
            addImagesToGraph(cell, currY);
        }
    }

    /**
     * Rows marked absolute ignore the offset and stay at their sheet position. Edges and vertical
     * borders are added before the text, so the text is drawn after them.
     */
    private void printRow(SheetLayout row, int currY) throws Exception {
        ReportField cell = null;
        String text = "";
        if (row.isAbsolutePos()) //Absolute place
            currY = 0;

        // print the background
        printTopEdges(row, currY);
        printBottomEdges(row, currY);

        // print vertical borders
        printVerticalBorders(row, currY);
        for (int i = 0; i < row.getCellCount(); i++) {
            cell = row.getCell(i);
            // With no record, fillTemplate gets only the parameters, so field placeholders in
            // ordinary rows cannot read data.
            text = cell.fillTemplate(null, parameters);
            printJob.getDocument().addText(cell.getFont(), cell.getAlignment(), cell.getTextX(), cell.getTextY() + currY, text);
            printImages(cell, currY);
        }
    }

    /**
     * Images go at the cell origin rather than its text position, shifted by the same offset as
     * the text; a cell with several matching bang keys draws each image.
     */
    private void printImages(ReportField cell, int currY) throws Exception {
        if (images == null) { //Do nothing
            return;
        }
        String key = "";
        for (int i = 0; i < cell.getBangKeyCount(); i++) {
            key = cell.getBangKey(i);
            if (images.containsKey(key)) {
                Image toImage = (Image)images.get(key);
                printJob.getDocument().addImage(toImage, (int)(cell.getOriginX()), cell.getOriginY() + currY);
            }
        }
    }

    private void addImagesToGraph(ReportField cell, int currY) throws Exception {
        if (images == null) { //Do nothing
            return;
        }
        String key = "";
        for (int i = 0; i < cell.getBangKeyCount(); i++) {
            key = cell.getBangKey(i);
            if (images.containsKey(key)) {
                Image toImage = (Image)images.get(key);
                graphPrint.setImage(toImage, (int)(cell.getOriginX()), cell.getOriginY() + currY);
            }
        }
    }

    /**
     * Clearing here means parameters set before one print call are gone for the next; the new page
     * keeps output from separate print calls on separate pages.
     */
    private void finishPrint() throws Exception {
        if (parameters != null)
            parameters.clear();
        printJob.getDocument().newPage();
    }

    /**
     * Both static methods act on PrintJob settings, not on this instance, so they apply to any job
     * used afterwards.
     */
    public static void selectPrinter() throws Exception {
    	PrintJob.selectPrintService();
    }

    public static void setPageFormat(int toPageOrientation, double dbMarginLeft, double dbMarginTop, double dbMarginRight, double dbMarginBottom) throws Exception {
    	PrintJob.setPageFormat(toPageOrientation, dbMarginLeft, dbMarginTop, dbMarginRight, dbMarginBottom);
    }

    //static method
    static void setScaleWidth(int intScaleWidth) {
        TemplateUtil.setCharWidth(intScaleWidth);
    }

    //static method
    static void setScaleHeight(int intScaleHeight) {
        TemplateUtil.setRowHeightUnit(intScaleHeight);
    }

    //static method
    static int getScaleWidth() {
        return TemplateUtil.getCharWidth();
    }

    //static method
    static int getScaleHeight() {
        return TemplateUtil.getRowHeightUnit();
    }

    public void startPage(Vector vtDataList) {
        // Stores the caller's Vector itself, so endPage's dataSets.clear() empties the caller's
        // list.
        this.dataSets = vtDataList;
    }
    /**
     * Builds a fresh list of result sets, one per data/field-name pair. If either argument is
     * null, the list is empty and every wrapped-text row is added once as plain text.
     */
    public void startPage(Vector vtDataList, Vector vtFieldNamesList) throws Exception {
        dataSets = new Vector();
        ResultSet oResultSet = null;
        if (vtDataList != null && vtFieldNamesList != null) {
            if (vtDataList.size() != vtFieldNamesList.size())
                throw new Exception("Size of vector vtDataList must to be equal size of vector vtFieldNamesList");
            for (int i = 0; i < vtDataList.size();  i++) {
            	oResultSet = TemplateUtil.createResultSet((Vector) vtDataList.get(i), (String[]) vtFieldNamesList.get(i));
            	dataSets.add(oResultSet);
            }
        }
        startPage(dataSets);
    }
    /**
     * Starts a new GraphPrint page before adding any rows, then applies the same data binding and
     * offset rules as print(Vector) to the graph. It needs the one-argument constructor, since
     * graphPrint is null otherwise. It clears both parameters and data sets, so startPage and
     * setParameter must be called again before the next page.
     */
    public void endPage() throws SQLException, Exception {
        graphPrint.newPage();
        SheetLayout row = null;
        int currY = 0;
        Object oDataObj = "";
        int intVectCursor = -1;
        ResultSet oResultSet = null;
        for (int rowNo = 0; rowNo < rows.size(); rowNo++) {
            row = (SheetLayout)rows.get(rowNo);
            if (row.hasWrappedText() && dataSets != null) {
            	intVectCursor++;
            	if (intVectCursor < dataSets.size()) {
                	oDataObj = dataSets.get(intVectCursor);
            	} else {
            		oDataObj = null;
            	}
            	
            	if (oDataObj != null) {
            		oResultSet = (ResultSet)oDataObj;
	                // Always true here, since the null case is handled by the enclosing else.
	                if (oResultSet != null) {
	                    currY = addDataRowsToGraph(row, oResultSet, currY);
	                }
	            } else {
	                addRowsToGraph(row, currY);
	            }
            } else {
                addRowsToGraph(row, currY);
            }
        }
        if (this.parameters != null)
            parameters.clear();
        if (this.dataSets != null)
            dataSets.clear();
    }

    /**
     * Returns a Vector with the sheet name at index 0 and a Point extent at index 1. After those
     * come a Detail for each wrapped-text row with usable cells, and a Parameter for each
     * non-blank cell of the other rows. Each entry records the cell text with placeholder markers
     * stripped, its base position and its size.
     */
    public Vector convertEmbryoTemplateToObjectTemplate() throws Exception {

        Vector vtReturn = new Vector();
        vtReturn.add(this.sheetName);

        Parameter oParam = null;
        SheetLayout row = null;
        ReportField cell = null;
        String strValue = "";
        int intHorizontal = 0;
        int intVertical = 0;
        // largest cell origin found, used for the returned extent
        int intMaxX = 0;
        int intMaxY = 0;

        for (int rowNo = 0; rowNo < rows.size(); rowNo++) {
            row = (SheetLayout)rows.get(rowNo);

            if (row.hasWrappedText()) {
                /**
                 * Block duoc danh dau
                 * Vi du
                 *   ${ma_hang} ...
                 */

                Detail oDetail = new Detail(row.getRowHeight());
                for (int col = 0; col < row.getCellCount(); col++) {
                    cell = row.getCell(col);
                    strValue = cell.getText();
                    // Wrapped-text rows drop both "${" and "}", so "${code}" becomes "code"; cells
                    // that become blank are skipped.
                    strValue = TemplateUtil.replaceAllOccurrences(strValue, "${", "");
                    strValue = TemplateUtil.replaceAllOccurrences(strValue, "}", "");
                    if (!strValue.trim().equals("")) {
                        intHorizontal = (int) cell.getCellWidth();
                        intVertical = (int) cell.getCellHeight();

                        // Width and height are raised to at least 15, so tiny or zero-sized cells
                        // still get a usable area.
                        if (intHorizontal < 15)
                            intHorizontal = 15;
                        if (intVertical < 15)
                            intVertical = 15;

                        //add object column
                        oParam = new Parameter(strValue, strValue, (int) cell.getBaseX(), cell.getBaseY(), intHorizontal, intVertical);
                        oDetail.addParam(oParam);
                        if((int) cell.getBaseX() > intMaxX)
                            intMaxX = (int) cell.getBaseX();
                        if (cell.getBaseY() > intMaxY)
                            intMaxY = cell.getBaseY();
                    }
                }
                // Wrapped-text rows whose cells are all blank add nothing to the result.
                if(oDetail.getSize() != 0)
                    vtReturn.add(oDetail);
            } else { //others of dataList area
                boolean blnAbsolutePos = row.isAbsolutePos();
                for (int col = 0; col < row.getCellCount(); col++) {
                    cell = row.getCell(col);
                    strValue = cell.getText();
                    // Only "$" is removed here, so any braces in the cell text stay in the
                    // parameter name.
                    strValue = TemplateUtil.replaceAllOccurrences(strValue, "$", "");
                    if (!strValue.trim().equals("")) {
                        intHorizontal = (int) cell.getCellWidth();
                        intVertical = (int) cell.getCellHeight();

                        if (intHorizontal < 15)
                            intHorizontal = 15;
                        if (intVertical < 15)
                            intVertical = 15;

                        //add object column
                        oParam = new Parameter(strValue, strValue, (int) cell.getBaseX(), cell.getBaseY(), intHorizontal, intVertical);
                        // Absolute rows are flagged so consumers know the field ignores data-block
                        // offsets.
                        if (blnAbsolutePos)
                            oParam.blnIsAbsolute = true;
                        vtReturn.add(oParam);
                        if((int) cell.getBaseX() > intMaxX)
                            intMaxX = (int) cell.getBaseX();
                        if (cell.getBaseY() > intMaxY)
                            intMaxY = cell.getBaseY();
                    }
                }

            }

        }

        // Inserted at index 1, ahead of every entry added above; it pads the largest origin by 30,
        // so a max origin of (400, 300) gives Point(430, 330).
        vtReturn.add(1, new Point(intMaxX+30, intMaxY+30));

        return vtReturn;
    }

    /**
     * Fills a PrintPreview from graphPrint and builds the page format from the stored orientation,
     * paper size and margins. It then prints and releases all report state through unInit, so the
     * Report cannot print again.
     */
    public void print(boolean pblnShowPrintSetupDialog) throws PrinterException, Exception {
        graphPrint.setFont(TemplateUtil.getDefaultFont());
        PrintPreview previewPanel = new PrintPreview(graphPrint);
        //get the print manager
        PrintManager printManager = previewPanel.getPreviewPanel().getPrintManager();
        //create page format instance
        PageFormat pageFormat = new PageFormat();
        //set the orientation
        pageFormat.setOrientation(pageOrientation);
        //create paper
        Paper paper = new Paper();
        //set paper size
        paper.setSize(paperWidth, paperHeight);
        //set printable area
        paper.setImageableArea(marginLeft, marginTop, paperWidth - marginLeft - marginRight, paperHeight - marginTop - marginBottom);
        //set our paper
        pageFormat.setPaper(paper);
        //set page format to previewPanel
        printManager.setPageFormat(pageFormat);
        //true shows the print setup dialog on the print command
        printManager.print(pblnShowPrintSetupDialog);
        this.unInit();
    }
    /**
     * Like print(boolean), but when a dialog is requested it uses the printer job's own print
     * dialog. It returns false if the user cancels, in which case nothing prints. unInit runs in
     * both cases.
     */
    public boolean printHR(boolean pblnShowPrintSetupDialog) throws PrinterException, Exception {
        boolean ret = true;
        graphPrint.setFont(TemplateUtil.getDefaultFont());
        PrintPreview previewPanel = new PrintPreview(graphPrint);
        //get the print manager
        PrintManager printManager = previewPanel.getPreviewPanel().getPrintManager();
        //create page format instance
        PageFormat pageFormat = new PageFormat();
        //set the orientation
        pageFormat.setOrientation(pageOrientation);
        //create paper
        Paper paper = new Paper();
        //set paper size
        paper.setSize(paperWidth, paperHeight);
        //set printable area
        paper.setImageableArea(marginLeft, marginTop, paperWidth - marginLeft - marginRight, paperHeight - marginTop - marginBottom);
        //set our paper
        pageFormat.setPaper(paper);
        //set page format to previewPanel
        printManager.setPageFormat(pageFormat);
        //true shows the print dialog before printing
        if (pblnShowPrintSetupDialog) {
            ret = printManager.getPrinterJob().printDialog();
            if (ret) {
                printManager.print(false);
            }
        } else {
            printManager.print(pblnShowPrintSetupDialog);
        }
        this.unInit();
        return ret;
    }
    /**
     * Builds the same page format as the print methods but opens the preview panel instead of
     * printing, then releases state through unInit.
     */
    public void preview() throws Exception {
        graphPrint.setFont(TemplateUtil.getDefaultFont());
        PrintPreview previewPanel = new PrintPreview(graphPrint);
        //get the print manager
        PrintManager printManager = previewPanel.getPreviewPanel().getPrintManager();
        //create page format instance
        PageFormat pageFormat = new PageFormat();
        //set the orientation
        pageFormat.setOrientation(pageOrientation);
        //create paper
        Paper paper = new Paper();
        //set paper size
        paper.setSize(paperWidth, paperHeight);
        //set printable area
        paper.setImageableArea(marginLeft, marginTop, paperWidth - marginLeft - marginRight, paperHeight - marginTop - marginBottom);
        //set our paper
        pageFormat.setPaper(paper);
        //set page format to previewPanel
        printManager.setPageFormat(pageFormat);
        previewPanel.open();
        this.unInit();
    }

    /**
     * Stores values for the next print, printHR or preview call only; nothing is applied to
     * GraphPrint until then.
     */
    public void setEmbryoPageFormat(int lnPageOrientation, int lnMarginLeft, int lnMarginTop, int lnMarginRight, int lnMarginBottom, int lnPaperWidth, int lnPaperHeight) throws Exception {
        this.pageOrientation = lnPageOrientation;
        this.marginLeft = lnMarginLeft;
        this.marginTop = lnMarginTop;
        this.marginRight = lnMarginRight;
        this.marginBottom = lnMarginBottom;
        this.paperWidth = lnPaperWidth;
        this.paperHeight = lnPaperHeight;
    }
    /**
     * The rows that startPage adds after this call keep this font. Also changes the default font
     * held by TemplateUtil.
     */
    public void setEmbryoFont(Font poFont) {
        graphPrint.setFont(poFont);
        // Also changes the font that print, printHR and preview apply to graphPrint, since each of
        // them sets TemplateUtil's default font first.
        TemplateUtil.setDefaultFont(poFont);
    }
    /**
     * Finishes the current shared document before replacing it, so output already added is
     * completed under the old name and new output goes to a fresh timestamped job.
     */
    public void newJob() throws Exception {
        if (this.printJob != null) {
            this.printJob.getDocument().finish();
        }
        this.printJob = new PrintJob(this.fileNamePrefix + String.valueOf(System.currentTimeMillis()));
        this.printJob.start();
    }
    /**
     * Clears each layout's own data and then the lists, leaving the template empty, so later print
     * calls emit nothing. It also finishes the shared static print job, which may belong to
     * another Report instance.
     */
    public void unInit() throws Exception {
        if (this.parameters != null)
            parameters.clear();
        if (this.images != null)
            this.images.clear();
        for (int i=0; i < rows.size(); i++) {
            ((SheetLayout)rows.get(i)).clear();
        }
        this.rows.clear();
        this.rectangles.clear();
        //print Job
        if (this.printJob != null) {
            this.printJob.getDocument().finish();
        }

    }

}
