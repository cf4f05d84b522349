/*
 * Turns one cell of a spreadsheet template into a positioned text field that can be filled in. The
 * constructor records the cell's origin. loadCell then reads the cell's size and thin borders,
 * applies an optional "(dx,dy)" shift taken from the cell comment, picks the font, alignment and
 * text position, and collects three kinds of placeholders from the text. fillTemplate later
 * substitutes result-set columns and hashtable values into a copy of the text, applies the comment
 * as a number pattern, and recomputes the text position for the filled string. The stored template
 * text stays unchanged, so the same field can be filled again for the next record.
 */
package FenroTix;

import java.awt.Font;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;

import jxl.Cell;
import jxl.Sheet;
import jxl.format.Border;
import jxl.format.BorderLineStyle;

class ReportField {
	public ReportField(Sheet parent, Cell xcell, Font defFt, float x,
					   int y) throws Exception {
		// Origin and anchor start out equal; loadCell and layoutPosition move them afterwards, so
		// the loadCell call has to come after these assignments.
		originX = x;
		baseX = x;
		originY = y;
		baseY = y;
		column = xcell.getColumn();
		fontOverride = defFt;
		font = defFt;
		loadCell(parent, xcell);
	}

	private void loadCell(Sheet parent, Cell xcell) throws Exception {
		int r = xcell.getRow();
		int c = xcell.getColumn();
		text = xcell.getContents();
		// Size and borders are read before the empty-text return, so a blank cell still reports
		// its width, height and lines but keeps the constructor's font, alignment and text
		// position.
		cellWidth = TemplateUtil.getColumnWidth(parent, c, r); //gets the width of the cell
		cellHeight = TemplateUtil.getRowHeight(parent, c, r);
		readBorders(parent, xcell);
		if (text.equals("")) {
			return;
		}

		//get the cell's comment:
		comment = TemplateUtil.getCellComment(xcell);
		// Line breaks are removed before parsing, so a comment such as "(4,\n-2)" is still read as
		// a shift.
		comment = TemplateUtil.replaceAllOccurrences(comment, "\n", "");
        comment = comment.trim();
		// Example: the comment "(4, -2)" gives dx "4" and dy "-2", so the origin moves 4 right and
		// 2 up and the comment is cleared, which keeps fillTemplate from using it as a number
		// pattern. A comment without a comma or closing parenthesis, or with non-numeric parts, is
		// kept and later passed to formatNumber.
		if (comment.indexOf("(") != -1) {
			//check if the comment is a command:
			int spos = comment.indexOf("(");
			int mpos = comment.indexOf(",", spos + 1);
			if (mpos != -1) {
				int epos = comment.indexOf(")", mpos + 1);
				if (epos != -1) {
					//comment is a reposition command
					String dx = comment.substring(spos + 1, mpos).trim();
					String dy = comment.substring(mpos + 1, epos).trim();
					if (TemplateUtil.isNumeric(dx) && TemplateUtil.isNumeric(dy)) {
						// isNumeric accepts anything Double.parseDouble does, while parseInt needs
						// a whole number, so a value like "1.5" throws here and the exception
						// leaves the constructor.
						originY += Integer.parseInt(dy);
						baseY = originY;
						originX += Integer.parseInt(dx);
						baseX = originX;
						comment = "";
					}
				}
			}
		}

		//read font
		String font_name = xcell.getCellFormat().getFont().getName();
		int font_size = xcell.getCellFormat().getFont().getPointSize();
		boolean font_italic = xcell.getCellFormat().getFont().isItalic();
		// Weights above 400 count as bold.
		boolean font_bold = xcell.getCellFormat().getFont().getBoldWeight() > 400;

		// fontOverride ends up null when the cell's font matches the default exactly, and
		// otherwise holds the font the cell uses. With no default font, the cell's face and size
		// are taken in plain style, ignoring bold and italic.
		if (fontOverride == null) {
			fontOverride = new Font(font_name, Font.PLAIN, font_size);
			font = fontOverride;
		}
		else if (fontOverride.getName().equals(font_name) &&
				 fontOverride.getSize() == font_size &&
				 fontOverride.isItalic() == font_italic &&
				 fontOverride.isBold() == font_bold) {
			fontOverride = null;
		}
		else {
			//use new font
			if (font_bold) {
				fontOverride = new Font(font_name, Font.BOLD, font_size);
			}
			else if (font_italic) {
				fontOverride = new Font(font_name, Font.ITALIC, font_size);
			}
			else {
				fontOverride = new Font(font_name, Font.PLAIN, font_size);
			}
			font = fontOverride;
		}

		//read horizontal align
		alignment = xcell.getCellFormat().getAlignment().getValue();
		// jxl alignment values 1, 2 and 3 (left, centre, right) map to the SwingConstants LEFT,
		// CENTER and RIGHT; anything else, including general, gives LEFT.
		switch(alignment){
            case 1: alignmentCode = SwingConstants.LEFT; break;
            case 2: alignmentCode = SwingConstants.CENTER; break;
            case 3: alignmentCode = SwingConstants.RIGHT; break;
            default: alignmentCode = SwingConstants.LEFT; break;
		}
		//read vertical align:
		verticalAlignment = xcell.getCellFormat().getVerticalAlignment().
			getValue();

		// textHeight must be set before layoutPosition, which uses it for vertical placement.
		textHeight = TemplateUtil.getFontAscent(font);

		//layout this text
		layoutPosition();

		//collect all keys to fill in later
		collectDollarKeys(text);
		collectBraceKeys(text);
		collectBangKeys(text);
	}

	public int getTextHeight(){
	    return textHeight;
    }

	/**
	 * Horizontally, centre puts textX half the text width left of the cell middle: originX 10,
	 * cellWidth 60 and a text width of 20 give textX 30 and baseX 40. Right puts both values at
	 * the cell's right edge, and anything else pads 3 from the left. The vertical values are
	 * baselines.
	 */
	private void layoutPosition() {
		if (alignment == jxl.format.Alignment.CENTRE.getValue()) {
			float midWidth = cellWidth / 2f;
			float textWidth = TemplateUtil.getStringWidth(font,
				text);
			textX = originX + midWidth - textWidth / 2f;
			baseX = originX + midWidth;
		}
		else if (alignment == jxl.format.Alignment.RIGHT.getValue()) {
            textX = originX + cellWidth;
            baseX = textX;
		}
		else {
			textX = originX + 3f;
			baseX = textX;
		}

		if (verticalAlignment == jxl.format.VerticalAlignment.CENTRE.getValue()) {
			// Integer division: cellHeight 15.8 and textHeight 9 give originY + 7 + 4.
			textY = originY + (int) cellHeight / 2 + textHeight / 2;
			baseY = textY;
		}
		else if (verticalAlignment == jxl.format.VerticalAlignment.TOP.
				 getValue()) {
			// Top alignment puts the baseline at leading + ascent + descent below the origin.
			int l = TemplateUtil.getFontLeading(font);
			int d = TemplateUtil.getFontDescent(font);
			textY = originY + l + textHeight + d;
			baseY = textY;
		}
		else {
			// Bottom and general alignment place the baseline one descent above the cell's lower
			// edge.
			int d = TemplateUtil.getFontDescent(font);
			textY = originY + (int) cellHeight - d;
			baseY = textY;
		}
	}

	/**
	 * Lays out the filled text the same way as layoutPosition, with three differences: left
	 * padding is 5, right-aligned texts of at most two characters move 2 to the left, and bottom
	 * alignment also subtracts the leading. The alignment argument replaces only the horizontal
	 * choice; the vertical choice still comes from the field.
	 */
	private void layoutTextAligned(String text, int alignment) {
		float textWidth = 0;

		if (alignment == jxl.format.Alignment.CENTRE.getValue()) {
			float midWidth = cellWidth / 2f;
			textWidth = TemplateUtil.getStringWidth(font, text);
			textX = originX + midWidth - textWidth / 2f;
			baseX = originX + midWidth;
		}
		else if (alignment == jxl.format.Alignment.RIGHT.getValue()) {
            textWidth = TemplateUtil.measureStringWidth(font, text);
            textX = originX + cellWidth;
			if (text.length() <= 2) {
				// short texts are shifted slightly to the left
				textX -= 2;
			}
			baseX = textX;
		}
		else {
			textX = originX + 5f;
			baseX = textX;
		}
		if (verticalAlignment == jxl.format.VerticalAlignment.CENTRE.getValue()) {
			textY = originY + (int)cellHeight / 2 + textHeight / 2;
			baseY = textY;
		}
		else if (verticalAlignment == jxl.format.VerticalAlignment.TOP.
				 getValue()) {
			int l = TemplateUtil.getFontLeading(font);
			int d = TemplateUtil.getFontDescent(font);
			textY = originY + l + textHeight + d;
			baseY = textY;
		}
		else {
			int l = TemplateUtil.getFontLeading(font);
			int d = TemplateUtil.getFontDescent(font);
			textY = originY + (int) cellHeight - d - l;
			baseY = textY;
		}
	}

	/**
	 * Top and left lines are recorded whenever they are thin. Right and bottom lines are dropped
	 * when the neighbouring cell has a thin left or top line on the shared edge, so that edge is
	 * counted for one cell only. Other styles, such as medium or dashed, are ignored.
	 */
	private void readBorders(Sheet parent, Cell xcell) {

		// Only thin lines count as borders.
		jxl.biff.XFRecord xformat = (jxl.biff.XFRecord)xcell.getCellFormat();
		if (xformat == null) {
			return;
		}
		if (!xformat.hasBorders()) {
			return;
		}
		//top:
		if (xformat.getBorderLine(Border.TOP).getValue() == BorderLineStyle.THIN.getValue()) {
			topBorder = true;
		}
		//left:
		if (xformat.getBorderLine(Border.LEFT).getValue() == BorderLineStyle.THIN.getValue()) {
			leftBorder = true;
		}
		//right
		if (xformat.getBorderLine(Border.RIGHT).getValue() == BorderLineStyle.THIN.getValue()) {
			// In the last column there is no neighbour, and a neighbour without a format also
			// yields null; in either case the right line is kept.
			jxl.biff.XFRecord nextright = xcell.getColumn() + 1 >= parent.getColumns() ? null :
				(jxl.biff.XFRecord)parent.getCell(xcell.getColumn() + 1, xcell.getRow()).getCellFormat();
			if (nextright == null) {
				rightBorder = true;
			}
			else {
				if (nextright.getBorderLine(Border.LEFT).getValue() != BorderLineStyle.THIN.getValue()) {
					//draw the right border since the next cell has no left border
					rightBorder = true;
				}
			}
		}
		//bottom:
		if (xformat.getBorderLine(Border.BOTTOM).getValue() == BorderLineStyle.THIN.getValue()) {
			//get the lower cell:
			jxl.biff.XFRecord nextbottom = xcell.getRow() + 1 >= parent.getRows() ? null :
				(jxl.biff.XFRecord)parent.getCell(xcell.getColumn(), xcell.getRow() + 1).getCellFormat();
			// As on the right, the last row or a lower cell without a format keeps the bottom
			// line.
			if (nextbottom == null) {
				bottomBorder = true;
			}
			else {
				if (nextbottom.getBorderLine(Border.TOP).getValue() == BorderLineStyle.THIN.getValue()) {
					//this bottom border is actually the top border of
					//the cell below. so it will be drawn down there
				}
				else {
					bottomBorder = true;
				}
			}
		}
	}

	public boolean hasLeftBorder() {
		return leftBorder;
	}

	public boolean hasTopBorder() {
		return topBorder;
	}

	public boolean hasRightBorder() {
		return rightBorder;
	}

	public boolean hasBottomBorder() {
		return bottomBorder;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public Font getFont() {
		return font;
	}

	public String getText() {
		return text;
	}

	/**
	 * index must be below getBangKeyCount; when no bang keys were found the list is null.
	 */
	public String getBangKey(int index) {
		return bangKeys.get(index).toString();
	}

	/**
	 * Works on a copy of text. For each brace key that exists as a column in rs, "${key}" is
	 * replaced by that column's string value. Then each dollar key, stored with its leading "$",
	 * is looked up in htv under that same string. Example: text "${qty} x $price" with qty 3 and
	 * htv "$price" mapped to "9.5" gives "3 x 9.5". A null rs or htv skips its step, and keys with
	 * no column or entry stay as written.
	 */
	public String fillTemplate(ResultSet rs, Hashtable htv) throws
		SQLException {
		String result = text;
		if (rs != null && braceKeys != null) {
			int i = 0;
			String key;
			for (i = 0; i < braceKeys.size(); i++) {
				key = braceKeys.get(i).toString();
				if (TemplateUtil.hasColumn(rs, key)) {
					String value = rs.getString(key);
					String skey = "${" + key + "}";
					result = TemplateUtil.replaceAllOccurrences(result, skey,
						value);
				}
			}
		}
		if (htv != null && dollarKeys != null) {
			int j = 0;
			String key;
			for (j = 0; j < dollarKeys.size(); j++) {
				key = dollarKeys.get(j).toString();
				if (htv.containsKey(key)) {
					result = TemplateUtil.replaceAllOccurrences(result,
					  key, htv.get(key).toString());
				}
			}
		}

		// A remaining comment is a DecimalFormat pattern; results that are not numbers pass
		// through unchanged.
		if (!comment.equals("")) {
			result = TemplateUtil.formatNumber(result, comment);
		}

		// After this, textX, textY, baseX and baseY describe the filled string rather than the
		// template text.
		layoutTextAligned(result, alignment);
		return result;
	}

	/**
	 * Example: "Sum: $total EUR" yields "$total". "${x}" is skipped because collectBraceKeys
	 * handles it, but "${x" without a closing brace is taken as a dollar key. A lone "$" yields
	 * nothing, and one-character text is not scanned.
	 */
	private void collectDollarKeys(String text) {
        if (text.length()==1) return;
        int offset = 0;
        int pos;
        int nPos;
        do {
            if (offset == -1 || offset >= text.length()) {
                break;
            }
            pos = text.indexOf("$", offset);
            if (pos == -1) {
                break;
            }
            offset = pos + 1;
            if (offset < text.length() && text.charAt(offset) == '{') {
                nPos = text.indexOf("}", offset);
                if (nPos != -1) {
                    // The loop restarts with offset just past the "$", so the brace contents are
                    // still scanned for further "$".
                    continue;
                }
            }
            //get a field
            nPos = keyEnd(text, offset);
            //text inc '$'
            String key = text.substring(offset - 1, nPos).trim();
            offset = nPos;
            if(key.equals("$")) continue;
            if (dollarKeys == null) {
                dollarKeys = new Vector();
            }
            dollarKeys.add(key);
        }
        while (true);
	}

	/**
	 * Keys start with "!" and run to the next space or line break, and each key is removed
	 * wherever it occurs in the stored text: "Page !break" keeps the key "!break" and leaves the
	 * text "Page ". A lone "!" is skipped. The parameter is the unmodified cell text, so these
	 * removals do not shift the scan.
	 */
	private void collectBangKeys(String text) {
		if (text.length() == 1) {
			return;
		}

		int offset = 0;
		int pos, nPos;
		do {
			if (offset == -1 || offset >= text.length()) {
				break;
			}

			pos = text.indexOf("!", offset);
			if (pos == -1) {
				break;
			}

			offset = pos + 1;
			//get until white space
			nPos = keyEnd(text, offset);
			String key = text.substring(offset - 1, nPos).trim();
			offset = nPos;
			if (key.equals("!")) {
				continue;
			}
			if (bangKeys == null) {
				bangKeys = new Vector();
			}
			bangKeys.add(key);
			//remove from the cell text:
			this.text = TemplateUtil.replaceAllOccurrences(this.text, key, "");
		}
		while (true);
	}

	/**
	 * Where a key read from offset on ends: at the nearer of the next space and the next line
	 * break, or at the end of the text.
	 */
	private static int keyEnd(String text, int offset) {
		int space = text.indexOf(" ", offset);
		int lineBreak = text.indexOf("\n", offset);
		// Example: for "$a\nb c" from offset 1, the line break at 2 comes before the space at 4,
		// so the key ends at 2.
		if (space == -1 || (lineBreak != -1 && lineBreak < space)) {
			space = lineBreak;
		}
		return space == -1 ? text.length() : space;
	}

	public int getBraceKeyCount() {
		if (braceKeys == null) {
			return 0;
		}
		return braceKeys.size();
	}

	/**
	 * The number of border lines this cell draws.
	 */
	public int getLineCount() {
		int count = 0;
		if (leftBorder) {
			count++;
		}
		if (topBorder) {
			count++;
		}
		if (rightBorder) {
			count++;
		}
		if (bottomBorder) {
			count++;
		}
		return count;
	}

	public int getBangKeyCount() {
		if (bangKeys == null) {
			return 0;
		}
		return bangKeys.size();
	}

	/**
	 * Keys are the text between "${" and the next "}", without the delimiters, so "${a}-${b}"
	 * gives "a" and "b". An unclosed "${" ends the scan. fillTemplate rebuilds the delimiters when
	 * it replaces a key.
	 */
	private void collectBraceKeys(String text) throws Exception {
		int offset = -1;
		int b0, b1;
		do {
			//find '${':
			b0 = text.indexOf("${", offset + 1);
			if (b0 < 0) {
				return;
			}
			//find '}':
			b1 = text.indexOf("}", b0);
			if (b1 < 0) {
				break;
			}
			// The next search starts after this "}", so each brace key is collected once.
			offset = b1;
			String key = text.substring(b0 + 2, b1);
			if (braceKeys == null) {
				braceKeys = new Vector();
			}
			braceKeys.add(key);
		}
		while (true);
	}

	/**
	 * Unlike fillTemplate, this changes the stored text for good. baseX and the vertical position
	 * stay as they were, and left-aligned text keeps its x.
	 */
	public void replaceText(String fromText, String toText) throws Exception {
		text = TemplateUtil.replaceAllOccurrences(text, fromText, toText);
		float textWidth = TemplateUtil.getStringWidth(font,
			text);
		// Only the x position is updated.
		if (alignment == jxl.format.Alignment.CENTRE.getValue()) { //for dynamic text
			textX = originX + cellWidth / 2f - textWidth / 2f;
		}

		if (alignment == jxl.format.Alignment.RIGHT.getValue()) { //for dynamic text
			textX = originX + cellWidth;
		}
	}

	public float getOriginX() {
		return originX;
	}

	public float getTextX() {
		return textX;
	}

	public float getBaseX() {
		return baseX;
	}

	public int getOriginY() {
		return originY;
	}

	public int getBaseY() {
		return baseY;
	}

	public int getTextY() {
		return textY;
	}

	public int getAlignment() {
		return alignment;
	}

    public int getAlignmentCode() {
        return alignmentCode;
    }


	/**
	 * The lists are emptied but kept, so the count getters return 0 and fillTemplate has nothing
	 * to replace.
	 */
	public void clearKeys() {
		if (dollarKeys != null) {
			dollarKeys.clear();
		}
		if (braceKeys != null) {
			braceKeys.clear();
		}
		if (bangKeys != null) {
			bangKeys.clear();
		}
	}

	//privates & fields -------------------------------------------------------------------------------
	private float originX = 0f, textX = 0f, baseX = 0f; //origin, text drawing position and alignment anchor
	/**
	 * Y positions are whole numbers, while X positions are floats because centring halves widths.
	 */
	private int originY = 0, textY = 0, baseY = 0;
	private int column = 0;
	/**
	 * fontOverride is null when the cell uses the default font; font is the one used for
	 * measuring.
	 */
	private Font fontOverride = null, font = null;
	private float cellWidth = 0f, cellHeight = 0f;
	/**
	 * alignment holds the raw jxl value and alignmentCode its SwingConstants counterpart; both
	 * start at 1.
	 */
	private int alignment = 1;
    private int alignmentCode = 1;
	private int verticalAlignment = 1;
	/**
	 * The template text; bang keys are removed from it, and replaceText rewrites it.
	 */
	private String text = "";
	/**
	 * Each list stays null until its first key is found.
	 */
	private Vector dollarKeys = null, braceKeys = null, bangKeys = null;
	/**
	 * The cell comment, cleared when it was a reposition command and otherwise used as a number
	 * pattern.
	 */
	private String comment = "";
	private boolean leftBorder = false, rightBorder = false, topBorder = false,
		bottomBorder = false;
	private int textHeight = 0;

}
