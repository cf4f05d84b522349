/*
 * Static helpers for the template code. They convert sheet column and row sizes into drawing
 * units, measure strings and fonts through the default AWT toolkit, substitute text, format
 * numbers, and read or write the editor's template workbook. The size conversions depend on the
 * mutable statics charWidth and rowHeightUnit, so changing them through the setters alters every
 * later measurement. A template file has a header row with the name and page size, then one row
 * per parameter, with detail blocks bracketed by StartDetail and EndDetail rows. readTemplate and
 * writeTemplate use the same column layout.
 */
package FenroTix;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;

import jxl.Cell;
import jxl.CellFeatures;
import jxl.CellView;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

class TemplateUtil {

	//Fields -------------------------------------------------------------------------------
	static int rowHeightUnit = 19;
	/**
	 * Column sizes come in 1/256 of a character and are multiplied by this, so 2560 becomes 60.
	 */
	static int charWidth = 6;
	static Font defaultFont = new Font("Arial", Font.PLAIN, 8);

	//Constructors -------------------------------------------------------------------------------
	public TemplateUtil() {
	}

	//Methods -------------------------------------------------------------------------------
	static CellView getColumnView(Sheet sheet, int col) {
		// Returns null instead of throwing when the sheet cannot supply the view; getRowView does
		// the same for rows.
		CellView result = null;
		try {
			result = sheet.getColumnView(col);
		}
		catch (Exception ex) {
			result = null;
		}
		return result;
	}

	static CellView getRowView(Sheet sheet, int row) {
		CellView result = null;
		try {
			result = sheet.getRowView(row);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	//gets the width of a cell
	static float getColumnWidth(Sheet sheet, int col, int row) {
		// Only merged ranges whose top-left cell is on this row are considered. When such a range
		// spans col, its top-left column gets the widths of all spanned columns and the other
		// columns get 0. Example: for B2:D2 with each column at 2560, B gets 7680 / 256 * 6 = 180
		// and C and D get 0.
		int result = 0;

		CellView cv = getColumnView(sheet, col);
		if (cv == null) {
			return 0f;
		}
		result = cv.getSize();

		//check if this cell is in a merged range:
		boolean flag = false;
		int n = 0;
		Cell topleft = null;
		Cell bottomright = null;
		do {
			if ( n >= sheet.getMergedCells().length) {
				flag = false;
				break;
			}
			Range rng = sheet.getMergedCells()[n];
			topleft = rng.getTopLeft();
			bottomright = rng.getBottomRight();
			if (topleft.getRow() != row) {
				flag = false;
				n+=1;
			}
			else if ( (col < topleft.getColumn()) || (col > bottomright.getColumn())) {
				flag = false;
				n+=1;
			}
			else {
				flag = true;
				break;
			}
		} while (true);

		if (flag) { //merged cells
			//only the topleft cell will behave as cell:
			if (col > topleft.getColumn()) {
				return 0f;
			}
			int int_wx = result;
			//then add more
			for (int i = col + 1; i <= bottomright.getColumn(); i++) {
				cv = getColumnView(sheet, i);
				if (cv != null) {
					int_wx += cv.getSize();
				}
			}
			result = int_wx;
		}
		return (result / 256f) * charWidth;
	}

	//gets the height of a cell
	static float getRowHeight(Sheet sheet, int col, int row) {
		// Mirrors getColumnWidth: only ranges whose top-left column equals col count. The top row
		// of a range receives the summed heights, and the rows below it get 0.
		int result = 0;
		CellView cv = getRowView(sheet, row);
		if (cv == null) {
			return 0f;
		}
		result = cv.getSize();

		//check if this cell is in a merged range:
		boolean flag = false;
		int n = 0;
		Cell topleft = null;
		Cell bottomright = null;
		do {
			if (n >= sheet.getMergedCells().length) {
				flag = false;
				break;
			}
			Range rng = sheet.getMergedCells()[n];
			topleft = rng.getTopLeft();
			bottomright = rng.getBottomRight();
			if (topleft.getColumn() != col) {
				flag = false;
				n+=1;
			}
			else if ( (row < topleft.getRow()) || (row > bottomright.getRow())) {
				flag = false;
				n+=1;
			}
			else {
				flag = true;
				break;
			}
		} while (true);

		if (flag) { //merged cells
			//only the topleft cell will behave as cell:
			if (row > topleft.getRow()) {
				return 0f;
			}
			//then add more
			int int_wy = result;
			for (int i = row + 1; i <= bottomright.getRow(); i++) {
				cv = getRowView(sheet, i);
				if (cv != null) {
					int_wy += cv.getSize();
				}
			}
			result = int_wy;
		}

		// Float division keeps the fraction, so 300 / 19 gives about 15.79.
		return ( (float) result) / rowHeightUnit;
	}

	/**
	 * The plain height of one row in drawing units, ignoring merges; it is 0 when the view is
	 * missing.
	 */
	static float getRowHeightNoMerge(Sheet sheet, int row) {
		CellView cv = getRowView(sheet, row);
		if (cv == null) {
			return 0f;
		}
		else {
			return ((float) cv.getSize()) / rowHeightUnit;
		}
	}

	//replaces all occurrences of a string in another string
	static String replaceAllOccurrences(String original, String what,
										String by) {
		// Replaces matches left to right without overlap, so replacing "aa" by "b" in "aaa" gives
		// "ba". A null original gives "".
		if (original == null) {
			return "";
		}
		int len = what.length();
		String result = "";
		int start = 0;
		StringBuffer sb = new StringBuffer();
		int pos = -1;
		while ( (pos = original.indexOf(what, start)) != -1) {
			sb.append(original.substring(start, pos));
			sb.append(by);
			start = pos + len;
		}
		sb.append(original.substring(start));

		result = sb.toString();
		return result;
	}

	//get the width of a string (for printing text)
	static int getStringWidth(Font font, String text) {
		// getStringWidth returns an int and measureStringWidth the same value as a float; both use
		// the default toolkit's FontMetrics.
		int result = 0;
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		result = fm.stringWidth(text);
		return result;
	}
static float measureStringWidth(Font font, String text) {
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return fm.stringWidth(text);
	}

	//return font ascent
	static int getFontAscent(Font font) {
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return fm.getAscent();
	}

	static int getFontLeading(Font font) {
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return fm.getLeading();
	}

	static int getFontDescent(Font font) {
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return fm.getDescent();
	}

	static boolean hasColumn(ResultSet rs, String field) throws SQLException {
		// findColumn throws when the name is absent, and that is turned into false. An empty name
		// or a null rs gives false without asking the result set.
		if (rs == null || field.equals("")) {
			return false;
		}
		try {
			int colIdx = rs.findColumn(field);
			if (colIdx < 1) {
				return false;
			}
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	static String getCellComment(Cell xcell) {
		// Returns "" when the cell has no features or no comment, so callers can use string
		// methods on the result directly.
		String result = "";
		CellFeatures xcomment = xcell.getCellFeatures();
		if (xcomment == null) {
			return "";
		}

		result = xcomment.getComment();
		if (result == null) {
			return "";
		}
		return result;
	}

	static String formatNumber(String cellValue, String comment) {
		// The comment is a DecimalFormat pattern: "1234.5" with "#,##0.00" gives "1,234.50" in an
		// English default locale. A value that is not a number, or a pattern DecimalFormat
		// rejects, returns the value unchanged.
		String result = "";
		try {
			double v = Double.parseDouble(cellValue);
			DecimalFormat form = new DecimalFormat(comment);
			result = form.format(v);
		}
		catch (Exception ex) {
			result = cellValue;
		}
		return result;
	}

	public static ResultSet createResultSet(Vector records, String[] fields) {
		VectorResultSet rs = new VectorResultSet(records);
		rs.setColumnNames(fields);
		return rs;
	}

	static void setCharWidth(int charWidth) {
		// Changes the multiplier used by every later getColumnWidth call.
		TemplateUtil.charWidth = charWidth;
	}

	static void setRowHeightUnit(int rowHeight) {
		rowHeightUnit = rowHeight;
	}

	static int getCharWidth() {
		return charWidth;
	}

	static int getRowHeightUnit() {
		return rowHeightUnit;
	}

	static Font getDefaultFont() {
		return defaultFont;
	}

	static void setDefaultFont(Font font) {
		// defaultFont is shared by all callers of getDefaultFont.
		defaultFont = font;
	}

	static boolean isNumeric(String text) {
		// True for anything Double.parseDouble accepts, including "1e3" and surrounding spaces;
		// null gives false.
		try {
			Double.parseDouble(text);
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	//template IO functions (for editor)
	static Vector readTemplate(String path) throws jxl.read.biff.BiffException,
		IOException {
		// Returns null when the first sheet is empty or its page width or height is 0 or
		// unreadable. Otherwise the vector holds the template name, a Point with page width and
		// height, and then Parameter and Detail objects in row order. From column A, a parameter
		// row holds name, x, y, width, height, an "IsAbsolute" flag, caption, horizontal alignment
		// and format.
		Vector result = new Vector();
		Workbook workbook = Workbook.getWorkbook(new File(path));
		Sheet sheet = workbook.getSheet(0);

		if (sheet.getRows() == 0) {
			workbook.close();
			return null;
		}

		// The defaults apply only when reading the cell throws; an existing empty cell gives ""
		// here, which parseIntOrDefault turns into its default.
		String tm = getCellText(sheet, 0, 0, "Template");
		int pageWidth = parseIntOrDefault(getCellText(sheet, 1, 0, "0"), 0);
		int pageHeight = parseIntOrDefault(getCellText(sheet, 2, 0, "0"), 0);
		//check template size
		if (pageWidth == 0 || pageHeight == 0) {
			workbook.close();
			return null; //not a template
		}
		result.add(tm);
		result.add(new Point(pageWidth, pageHeight));
		// A file with only the header row yields just the name and size.
		if (sheet.getRows() == 1) {
			workbook.close();
			return result;
		}

		int i = 0;
		boolean inDetail = false;
		Detail detail = null;
		for (i = 1; i < sheet.getRows(); i++) {
			String text = getCellText(sheet, 0, i, "");
			if (text.equals("StartDetail")) {
				inDetail = true;
				// A StartDetail row carries the detail row height in column B, or 28 when that
				// cell is empty or not a number.
				int h = parseIntOrDefault(getCellText(sheet, 1, i, "28"), 28);
				detail = new Detail(h);
			}
			else if (text.equals("EndDetail")) {
				inDetail = false;
				result.add(detail);
			}
			else if (!inDetail) {
				//not in detail
				int x = parseIntOrDefault(getCellText(sheet, 1, i, "0"), 0);
				int y = parseIntOrDefault(getCellText(sheet, 2, i, "0"), 0);
				int w = parseIntOrDefault(getCellText(sheet, 3, i, "0"), 0);
				int h = parseIntOrDefault(getCellText(sheet, 4, i, "0"), 0);
				String isAbsolute = getCellText(sheet, 5, i, "");
				String caption = getCellText(sheet, 6, i, text);
				int align = parseIntOrDefault(getCellText(sheet, 7, i, "2"), 2);
				String fmt = getCellText(sheet, 8, i, "");
				// Rows with no name, or with an x, y or width of 0, are skipped; the height may be
				// 0.
				if (text.equals("") || x == 0 || y == 0 || w == 0) {
					continue;
				}
				Parameter p = new Parameter(text, caption, x, y, w, h);

				if (isAbsolute.equalsIgnoreCase("IsAbsolute")) {
					p.blnIsAbsolute = true;
				}
				// An alignment of 1 leaves the Parameter's own value in place.
				if (align != 1) {
					p.intHorizontalAlign = align;
				}
				if (!fmt.equals("")) {
					p.strFormat = fmt;
				}
				result.add(p);
			}
			else {
				//in detail session
				int x = parseIntOrDefault(getCellText(sheet, 1, i, "0"), 0);
				int y = parseIntOrDefault(getCellText(sheet, 2, i, "0"), 0);
				int w = parseIntOrDefault(getCellText(sheet, 3, i, "0"), 0);
				int h = parseIntOrDefault(getCellText(sheet, 4, i, "0"), 0);
				String caption = getCellText(sheet, 6, i, text);
				int align = parseIntOrDefault(getCellText(sheet, 7, i, "2"), 2);
				String fmt = getCellText(sheet, 8, i, "");
				if (text.equals("") || x == 0 || y == 0 || w == 0) {
					continue;
				}
				Parameter p = new Parameter(text, caption, x, y, w, h);

				if (align != 1) {
					p.intHorizontalAlign = align;
				}
				if (!fmt.equals("")) {
					p.strFormat = fmt;
				}
				detail.addParam(p);
			}
		}

		workbook.close();
		return result;
	}

/**
	 * write data template to excel file
	 * @param Data Vector data to write to file
	 * @param path String is path to file
	 * @throws WriteException
	 * @throws IOException
	 */

	static void writeTemplate(Vector Data, String path) throws
		WriteException, IOException {
		//in excel file, column X = 0 to column A
		//in Data vector:
		//Data[0] = String: template name
		//Data[1] = Point: page width and height
		//Data[2..] = Parameter or Detail objects

		jxl.WorkbookSettings ws = new jxl.WorkbookSettings();
		ws.setLocale(new Locale("vi", "VI"));

		// Writes the layout that readTemplate reads. Row 0 holds name, width and height, and each
		// Parameter takes one row. Each non-empty Detail takes a StartDetail row with its height,
		// one row per parameter and an EndDetail row; empty Details are left out. Column F is
		// written only for absolute top-level parameters.
		WritableWorkbook workbook = Workbook.createWorkbook(new File(path), ws);
		WritableSheet sheet = workbook.createSheet("Template", 0);

		int i, y;
		String tm = Data.get(0).toString();
		Label lb = new Label(0, 0, tm);
		sheet.addCell(lb);
		Point pg = (Point) Data.get(1);
		lb = new Label(1, 0, "" + (int)pg.getX());
		sheet.addCell(lb);
		lb = new Label(2, 0, "" + (int)pg.getY());
		sheet.addCell(lb);
		y = 1;
		for (i = 2; i < Data.size(); i++) {
			Parameter p = getParameter(Data, i);
			if (p != null) {
				//store paramName, x, y, width, caption
				lb = new Label(0, y, "" + p.strParamName);
				sheet.addCell(lb);
				lb = new Label(1, y, "" + p.intx);
				sheet.addCell(lb);
				lb = new Label(2, y, "" + p.inty);
				sheet.addCell(lb);
				lb = new Label(3, y, "" + p.intWidth);
				sheet.addCell(lb);
				lb = new Label(4, y, "" + p.intHeight);
				sheet.addCell(lb);
				if (p.blnIsAbsolute) {
					lb = new Label(5, y, "IsAbsolute");
					sheet.addCell(lb);
				}
				lb = new Label(6, y, "" + p.strParamCaption);
				sheet.addCell(lb);
				lb = new Label(7, y, "" + p.intHorizontalAlign);
				sheet.addCell(lb);
				lb = new Label(8, y, "" + p.strFormat);
				sheet.addCell(lb);
				y++;
			}
			else {
				//it is a detail object
				Detail d = (Detail) Data.get(i);
				if (d.getSize() == 0) {
					continue;
				}
				int j;
				lb = new Label(0, y, "StartDetail");
				sheet.addCell(lb);
				lb = new Label(1, y, "" + d.getHeight());
				sheet.addCell(lb);
				for (j = 0; j < d.getSize(); j++) {
					y++;
					p = d.getParam(j);
					//store paramName, x, y, width, caption
					lb = new Label(0, y, "" + p.strParamName);
					sheet.addCell(lb);
					lb = new Label(1, y, "" + p.intx);
					sheet.addCell(lb);
					lb = new Label(2, y, "" + p.inty);
					sheet.addCell(lb);
					lb = new Label(3, y, "" + p.intWidth);
					sheet.addCell(lb);
					lb = new Label(4, y, "" + p.intHeight);
					sheet.addCell(lb);
					lb = new Label(6, y, "" + p.strParamCaption);
					sheet.addCell(lb);
					lb = new Label(7, y, "" + p.intHorizontalAlign);
					sheet.addCell(lb);
					lb = new Label(8, y, "" + p.strFormat);
					sheet.addCell(lb);
				}
				// The EndDetail row goes directly below the detail's last parameter, and y then
				// moves past it for the next entry.
				y++;
				lb = new Label(0, y, "EndDetail");
				sheet.addCell(lb);
				y++;
			}
		}
		workbook.write();
		workbook.close();
		return;
	}

	static Parameter getParameter(Vector Data, int i) {
		// Gives null for an index out of range or an element of another type; getFieldAt behaves
		// the same for its type.
		Parameter result = null;
		try {
			result = (Parameter) Data.get(i);
		}
		catch (Exception ex) {
			result = null;
		}

		return result;
	}

	static JNewTextField getFieldAt(Vector Data, int i) {
		JNewTextField result = null;
		try {
			result = (JNewTextField) Data.get(i);
		}
		catch (Exception ex) {
			result = null;
		}

		return result;
	}

	static String getCellText(Sheet sheet, int col, int row,
							   String defaultVal) {
		// defaultVal is used only when getCell throws, for example for a position the sheet cannot
		// supply.
		String result = "";
		try {
			Cell c = sheet.getCell(col, row);
			result = c.getContents();
		}
		catch (Exception ex) {
			result = defaultVal;
		}

		return result;
	}

	static int parseIntOrDefault(String text, int defaultVal) {
		// Parses as a double and truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3;
		// empty or non-numeric text gives defaultVal.
		double result = 0;
		try {
			result = Double.parseDouble(text);
		}
		catch (Exception e) {
			result = defaultVal;
		}
		return (int) result;
	}
}
