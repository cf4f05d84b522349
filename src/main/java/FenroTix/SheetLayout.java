/*
 * Builds the print layout of one sheet row from a jxl sheet. It walks the columns left to right,
 * turning each cell into a ReportField placed at the running x offset and the row's top offset,
 * and records the cell's borders as horizontal segments and vertical lines. Horizontal segments
 * that touch are merged after the walk. Callers then read the stored cells, the edges (shifted
 * vertically as they ask) and the vertical lines, and call clear to release them.
 */
package FenroTix;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;

/**
 *
 * Class holds the layout of one row of a sheet which is used to bring with it
 * some informations of the row's dimensions and borders.
 *
 */
class SheetLayout {

    private int topOffset = 0;
    private int rowIndex = 0;

    private Font font = null;
    private Vector cells = null;
    // Flag to mark this row has some wrapped Text Cells
    private boolean hasWrappedText = false;

    // Start and end x coordinates of the top and bottom border lines
    private Vector topEdges = null;
    private Vector bottomEdges = null;

    // Vertical border lines of the cells
    private Vector cellRectangles = null;

    private int rowHeight = 0;
    private boolean absolutePos = false;

  /**
   * Constructor.
   */
    public SheetLayout(Sheet aSheet,int aRowIndex,int aTopOffset,int aRowHeight,
                       Font aFont ) throws Exception {
        Cell cell;

        float left = 0f;
        float right = 0f;
        ReportField cellInfo;

        topEdges = new Vector();
        bottomEdges = new Vector();
        cellRectangles = new Vector();

        rowIndex = aRowIndex;
        font = aFont;
        topOffset = aTopOffset;
        rowHeight = aRowHeight;

        // first text of row to check on flag
        if (TemplateUtil.getCellText(aSheet,0,rowIndex,"")
                .equalsIgnoreCase("AbsolutePos")) {
            // The flag is set only by the first column's text, compared without regard to case.
            absolutePos = true;
        }

        for (int k = 0; k < aSheet.getColumns(); k++) {
            // get current cell
            cell = aSheet.getCell(k,rowIndex);
            // calculate dimension and read cell informations
            left = right;
            // Columns are laid out back to back from x = 0: with widths 40 and 60, column 0 spans
            // 0 to 40 and column 1 spans 40 to 100.
            right += TemplateUtil.getColumnWidth(aSheet,k,rowIndex);
            // Each cell starts from the font of the last stored cell, because font is updated
            // below, so a font change carries on to later cells of the row.
            cellInfo = new ReportField(aSheet,cell,font,left,topOffset);
            // add frame edges
            addEdges(cellInfo,left,right);
            // check on wrapped text
            if (!hasWrappedText && cellInfo.getBraceKeyCount()>0) {
                hasWrappedText = true;
            }
            // Store Cell informations when there's something more to print
            if (!cellInfo.getText().equals("") || cellInfo.getLineCount()>0) {
                // The list is created only when a cell has text or lines, so a row of empty cells
                // leaves it null and getCellCount returns 0.
                if (cells==null) {
                    cells = new Vector();
                }
                cells.add(cellInfo);
                // get updated Font
                font = cellInfo.getFont();
            }
        }
        // Redundant edges can be removed
        removeDuplicateTopEdges();
        removeDuplicateBottomEdges();
    }

    private void addEdges(ReportField aReportField,float aLeft,float aRight) {
        // Rounding both ends up to whole numbers, e.g. 39.2 to 40.0, makes the right end of one
        // cell and the left end of the next yield the same string, which the duplicate removal
        // compares.
        float left = ( float ) Math.ceil( aLeft );
        float right = ( float ) Math.ceil( aRight );

        // Top borders go into topEdges and bottom borders into bottomEdges, each as a pair of
        // start and end x values kept as strings.
        if (aReportField.hasTopBorder()) {
            topEdges.add(String.valueOf(left));
            topEdges.add(String.valueOf(right));
        }
        if (aReportField.hasBottomBorder()) {
            bottomEdges.add(String.valueOf(left));
            bottomEdges.add(String.valueOf(right));
        }
        // handle vertical borders
        if (aReportField.hasLeftBorder()) {
            // A vertical line from (x, topOffset) to (x, topOffset + rowHeight), with width and
            // height holding the end point as PageContent.paint expects for lines.
            Rectangle border = new Rectangle((int)left,topOffset,(int)left,topOffset + rowHeight);
            cellRectangles.add(border);
        }
        if (aReportField.hasRightBorder()) {
            Rectangle border = new Rectangle((int)right,topOffset,(int)right,topOffset + rowHeight);
            cellRectangles.add(border);
        }

    }

    public int getRowHeight() {
        return rowHeight;
    }

    public boolean isAbsolutePos() {
        return absolutePos;
    }

    public int getTopEdgeCount() {
        return topEdges.size() / 2;
    }

    /**
     * Segment aIndex occupies entries 2*aIndex and 2*aIndex+1, so aIndex must be below
     * getTopEdgeCount. The line lies at topOffset + aYShift, while bottom edges lie rowHeight
     * lower.
     */
    public Rectangle getTopEdge(int aIndex, int aYShift) {
        String sLeft = topEdges.get(aIndex*2).toString();
        String sRight = topEdges.get(aIndex*2+1).toString();

        Rectangle rect = new Rectangle();
        rect.setRect(Float.parseFloat(sLeft),
                     topOffset + aYShift,
                     Float.parseFloat(sRight),
                     topOffset + aYShift);
        return rect;
    }

    public int getBottomEdgeCount() {
        return bottomEdges.size() / 2;
    }

    public Rectangle getBottomEdge(int aIndex, int aYShift) {
        String sLeft = bottomEdges.get(aIndex*2).toString();
        String sRight = bottomEdges.get(aIndex*2+1).toString();

        Rectangle rect = new Rectangle();
        rect.setRect(Float.parseFloat(sLeft),
                     topOffset + rowHeight + aYShift,
                     Float.parseFloat(sRight),
                     topOffset + rowHeight + aYShift);
        return rect;
    }

    public int getRectangleCount() {
        return cellRectangles.size();
    }

    public Rectangle getRectangle(int aIndex) {
        return (Rectangle)cellRectangles.get(aIndex);
    }

    private void removeDuplicateTopEdges() {
        String sB;
        String sC;
        int i = 0;
        int iSize = topEdges.size();

        // Two touching segments are merged by removing the shared end and start. Example:
        // ["0.0","40.0","40.0","100.0"] becomes ["0.0","100.0"]. i is stepped back so the merged
        // segment is compared with the following one again.
        for (i = 0;i < iSize - 2;i += 2) {
            sB = topEdges.get(i + 1).toString();
            sC = topEdges.get(i + 2).toString();
            if (sB.equals(sC)) {
                topEdges.remove(i + 2);
                topEdges.remove(i + 1);
                iSize -= 2;
                i -= 2;
            }
        }
    }

    private void removeDuplicateBottomEdges() {
        String sB;
        String sC;
        int i = 0;
        int iSize = bottomEdges.size();

        // Same merging as for the top edges.
        for (i = 0;i < iSize - 2;i += 2) {
            sB = bottomEdges.get(i+1).toString();
            sC = bottomEdges.get(i+2).toString();
            if (sB.equals(sC)) {
                bottomEdges.remove(i+2);
                bottomEdges.remove(i+1);
                iSize -= 2;
                i -= 2;
            }
        }
    }


    public boolean hasWrappedText() {
        return hasWrappedText;
    }

    //read information from the ecell
    public int getCellCount() {
        if (cells==null)
            return 0;
        return cells.size();
    }

    public int getTotalLineCount() {
        int i = 0;
        if (cells==null)
            return 0;
        for (int j = 0; j<cells.size(); j++) {
            // Only stored cells count; cells without text or lines were never kept.
            i += ((ReportField)cells.get(j)).getLineCount();
        }
        return i;
    }

    public Font getFont() {
        return font;
    }

    public ReportField getCell(int aIndex) throws Exception {
        // aIndex must lie between 0 and getCellCount() minus one; with no stored cells there is no
        // list to read.
        return (ReportField) cells.get(aIndex);
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void clear() {
        if (cells!=null) {
            // Each field's keys are cleared before the list is emptied. The list stays allocated,
            // so getCellCount then returns 0.
            for (int i = 0;i<cells.size();i++) {
                ((ReportField)cells.get(i)).clearKeys();
            }
            cells.clear();
        }
        topEdges.clear();
        bottomEdges.clear();
        cellRectangles.clear();
    }

}
