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
    private Vector leftEdges = null;
    private Vector rightEdges = null;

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

        leftEdges = new Vector();
        rightEdges = new Vector();
        cellRectangles = new Vector();

        rowIndex = aRowIndex;
        font = aFont;
        topOffset = aTopOffset;
        rowHeight = aRowHeight;

        // first text of row to check on flag
        if (TemplateUtil.getCellText(aSheet,0,rowIndex,"")
                .equalsIgnoreCase("AbsolutePos")) {
            absolutePos = true;
        }

        for (int k = 0; k < aSheet.getColumns(); k++) {
            // get current cell
            cell = aSheet.getCell(k,rowIndex);
            // calculate dimension and read cell informations
            left = right;
            // Column widths accumulate, so each cell spans from the end of the previous cell to
            // its own end; for widths 40 and 60 the second cell runs from 40 to 100.
            right += TemplateUtil.getColumnWidth(aSheet,k,rowIndex);
            cellInfo = new ReportField(aSheet,cell,font,left,topOffset);
            // add frame edges
            addEdges(cellInfo,left,right);
            // check on wrapped text
            if (!hasWrappedText && cellInfo.getBraceKeyCount()>0) {
                hasWrappedText = true;
            }
            // Store Cell informations when there's something more to print
            if (!cellInfo.getText().equals("") || cellInfo.getLineCount()>0) {
                if (cells==null) {
                    cells = new Vector();
                }
                cells.add(cellInfo);
                // get updated Font
                font = cellInfo.getFont2();
            }
        }
        // Redundant edges can be removed
        removeDuplicateLeftEdges();
        removeDuplicateRightEdges();
    }

    private void addEdges(ReportField aReportField,float aLeft,float aRight) {
        // Edges are rounded up so that adjacent cells produce equal strings and can be merged.
        float left = ( float ) Math.ceil( aLeft );
        float right = ( float ) Math.ceil( aRight );

        // Top borders go into leftEdges and bottom borders into rightEdges, each as a pair of
        // start and end x values kept as strings.
        if (aReportField.hasTopBorder()) {
            leftEdges.add(String.valueOf(left));
            leftEdges.add(String.valueOf(right));
        }
        if (aReportField.hasBottomBorder()) {
            rightEdges.add(String.valueOf(left));
            rightEdges.add(String.valueOf(right));
        }
        // handle vertical borders
        if (aReportField.hasLeftBorder()) {
            // As in PageContent, the rectangle stores two end points: x stays fixed while y runs
            // from the top to the bottom of the row.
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

    public int getLeftEdgeCount() {
        return leftEdges.size() / 2;
    }

    public Rectangle getLeftEdge(int aP, int aYShift) {
        String sLeft = leftEdges.get(aP*2).toString();
        String sRight = leftEdges.get(aP*2+1).toString();

        Rectangle rect = new Rectangle();
        rect.setRect(Float.parseFloat(sLeft),
                     topOffset + aYShift,
                     Float.parseFloat(sRight),
                     topOffset + aYShift);
        return rect;
    }

    public int getRightEdgeCount() {
        return rightEdges.size() / 2;
    }

    public Rectangle getRightEdge(int aP, int aYShift) {
        String sLeft = rightEdges.get(aP*2).toString();
        String sRight = rightEdges.get(aP*2+1).toString();

        Rectangle rect = new Rectangle();
        // The bottom line sits rowHeight below the top offset; aYShift moves both edges by the
        // same amount.
        rect.setRect(Float.parseFloat(sLeft),
                     topOffset + rowHeight + aYShift,
                     Float.parseFloat(sRight),
                     topOffset + rowHeight + aYShift);
        return rect;
    }

    public int getRectangleCount() {
        return cellRectangles.size();
    }

    public Rectangle getRectangle(int aP) {
        return (Rectangle)cellRectangles.get(aP);
    }

    private void removeDuplicateLeftEdges() {
        String sB;
        String sC;
        int i = 0;
        int iSize = leftEdges.size();

        // When one segment ends where the next begins, the middle pair is removed so they join;
        // for 0-40 and 40-100 the result is 0-100. Stepping back by 2 checks the merged segment
        // against the next one.
        for (i = 0;i < iSize - 2;i += 2) {
            sB = leftEdges.get(i + 1).toString();
            sC = leftEdges.get(i + 2).toString();
            if (sB.equals(sC)) {
                leftEdges.remove(i + 2);
                leftEdges.remove(i + 1);
                iSize -= 2;
                i -= 2;
            }
        }
    }

    private void removeDuplicateRightEdges() {
        String sB;
        String sC;
        int i = 0;
        int iSize = rightEdges.size();

        for (i = 0;i < iSize - 2;i += 2) {
            sB = rightEdges.get(i+1).toString();
            sC = rightEdges.get(i+2).toString();
            if (sB.equals(sC)) {
                rightEdges.remove(i+2);
                rightEdges.remove(i+1);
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
            i += ((ReportField)cells.get(j)).getLineCount();
        }
        return i;
    }

    public Font getFont() {
        return font;
    }

    public ReportField getCell(int aPayload) throws Exception {
        return (ReportField) cells.get(aPayload);
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * After clear the row keeps its height and flags but no longer has cells or edges.
     */
    public void clear() {
        if (cells!=null) {
            for (int i = 0;i<cells.size();i++) {
                ((ReportField)cells.get(i)).clearKeys();
            }
            cells.clear();
        }
        leftEdges.clear();
        rightEdges.clear();
        cellRectangles.clear();
    }

}
