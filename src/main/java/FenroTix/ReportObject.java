/*
 * Fills page templates with values and draws them either into a GraphPrint or into the document of
 * a shared PrintJob. The template is a Vector whose element 1 is a Point giving the page size;
 * elements from index 2 on are single parameter cells or Detail blocks of rows. The one-argument
 * constructors create a GraphPrint, which print and preview later hand to PrintPreview or
 * PrintManager. The constructors that take a job name leave graphPrint null and instead create and
 * start a PrintJob, which drawCell and unInit then use. Callers set parameters, call newPage for
 * each page, then print or preview, which clear the template through unInit.
 */
package FenroTix;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;

import jxl.format.Alignment;
import jxl.read.biff.BiffException;

import li.netcat.print.PrintManager;
import li.netcat.print.util.GraphPrint;

public class ReportObject
{
	/**
	 * Static, so every ReportObject shares it, and each job-name constructor replaces it. drawCell
	 * draws into its document whenever graphPrint is null.
	 */
	static PrintJob printJob = null;
	private String fileNamePrefix = "";
	/**
	 * Values for single parameter cells, keyed by parameter name (with a "_n" suffix for copies).
	 * newPage clears them after every page.
	 */
	private Hashtable parameterValues = null;
	private GraphPrint graphPrint = null;
	/**
	 * Template elements. Index 1 must be a Point or the constructors throw ClassCastException.
	 * Drawing starts at index 2.
	 */
	private Vector elements = null;

	private int leftMargin = 0; // left margin in pixel
	private int topMargin = 0; // top margin in pixel
	private int rightMargin = 0; // right margin in pixel
	private int bottomMargin = 0; // bottom margin in pixel
	/**
	 * Used by print and preview to build the page format.
	 */
	private int orientation = PageFormat.PORTRAIT; // portrait or landscape
	private int pageWidth = 826; // width of paper in pixel
	private int pageHeight = 1169; // height of paper in pixel

	/**
	 * Added to every cell's position on every page; set through setdx and setdy.
	 */
	private int offsetX = 0;
	private int offsetY = 0;

	/**
	 * These match SwingConstants CENTER, LEFT and RIGHT (0, 2, 4), which lets drawCell also accept
	 * SwingConstants.LEADING. They are compared with each Parameter's intHorizontalAlign.
	 */
	private final int alignCenter = 0;
	private final int alignLeft = 2;
	private final int alignRight = 4;

	public ReportObject(String path) throws IOException, BiffException
	{
		graphPrint = new GraphPrint();
		elements = TemplateUtil.readTemplate(path);
		// The template's page size replaces the 826 by 1169 defaults.
		Point p = (Point)elements.get(1);
		pageWidth = p.x;
		pageHeight = p.y;
		parameterValues = new Hashtable();
	}

	public ReportObject(Vector vtElements) throws IOException, BiffException
	{
		graphPrint = new GraphPrint();
		elements = vtElements;
		Point p = (Point)elements.get(1);
		pageWidth = p.x;
		pageHeight = p.y;
		parameterValues = new Hashtable();
	}

	public ReportObject(String jobName, String path) throws BiffException, IOException,
			Exception
	{
		// The current time in milliseconds is appended to the job name. The thread is started
		// before the template is read, and graphPrint stays null, so cells go to this job's
		// document.
		printJob = new PrintJob(jobName
				+ String.valueOf(System.currentTimeMillis()));
		printJob.start();
		elements = TemplateUtil.readTemplate(path);
		Point p = (Point)elements.get(1);
		pageWidth = p.x;
		pageHeight = p.y;
		parameterValues = new Hashtable();
	}

	public ReportObject(String jobName, Vector vtElements) throws BiffException, IOException,
			Exception
	{
		this.fileNamePrefix = jobName;
		printJob = new PrintJob(jobName
				+ String.valueOf(System.currentTimeMillis()));
		printJob.start();
		elements = vtElements;
		Point p = (Point)elements.get(1);
		pageWidth = p.x;
		pageHeight = p.y;
		parameterValues = new Hashtable();
	}

	private void loadPrinterSettings()
	{
		PrintPreview pp = new PrintPreview(graphPrint);
		PrintManager pm = pp.getPreviewPanel().getPrintManager();
		orientation = pm.getOrientation();
		leftMargin = (int)pm.getImageableX();
		topMargin = (int)pm.getImageableY();
		pageWidth = (int)pm.getPaperWidth();
		pageHeight = (int)pm.getPaperHeight();
		rightMargin = pageWidth - leftMargin - (int)pm.getImageableWidth();
		bottomMargin = pageHeight - topMargin - (int)pm.getImageableHeight();
	}

	/**
	 * Only stores the values. They take effect when print or preview builds the Paper.
	 */
	public void setPageFormat(int orientation, int leftMargin, int topMargin, int rightMargin,
			int bottomMargin, int width, int height) throws Exception
	{
		this.orientation = orientation;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.rightMargin = rightMargin;
		this.bottomMargin = bottomMargin;
		this.pageWidth = width;
		this.pageHeight = height;
	}

	/**
	 * Static page settings for the print job, used to match the template's
	 * size
	 */
	public static void setPageFormat(int orientation, double leftMargin, double topMargin,
			double width, double height, Font font) throws Exception
	{
		// Changes the static geometry that every PrintJob's run reads, and the default font used
		// by both drawing modes.
		PrintJob.setPageFormat(orientation, leftMargin, topMargin, width, height);
		TemplateUtil.setDefaultFont(font);
	}

	/**
	 * orientation = PageFormat.PORTRAIT | PageFormat.LANDSCAPE default:
	 * PageFormat.PORTRAIT;
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public int getOrientation()
	{
		return orientation;
	}

	/**
	 * Set left margin in pixel Default: 0;
	 * 
	 * @param leftMargin
	 */
	public void setLeftMargin(int leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	public int getLeftMargin()
	{
		return leftMargin;
	}

	/**
	 * Set right margin in pixel Default: 0;
	 * 
	 * @param rightMargin
	 */
	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	/**
	 * Set top margin in pixel Default: 0;
	 * 
	 * @param topMargin
	 */
	public void setTopMargin(int topMargin)
	{
		this.topMargin = topMargin;
	}

	public int getTopMargin()
	{
		return topMargin;
	}

	/**
	 * Set bottom margin in pixel Default: 0;
	 * 
	 * @param bottomMargin
	 */
	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	/**
	 * Set page width in pixel
	 * 
	 * @param width
	 *            Default: 826
	 */
	public void setPageWidth(int width)
	{
		pageWidth = width;
	}

	public int getPageWidth()
	{
		return pageWidth;
	}

	/**
	 * Set page height in pixel
	 * 
	 * @param height
	 *            Default 1169
	 */
	public void setPageHeight(int height)
	{
		pageHeight = height;
	}

	public int getPageHeight()
	{
		return pageHeight;
	}

	/**
	 * Set font for report
	 * 
	 * @param font
	 */
	public void setFont(Font font)
	{
		// In GraphPrint mode this font is later replaced, because print and preview set the
		// GraphPrint font to TemplateUtil's default font.
		if (graphPrint != null)
		{
			graphPrint.setFont(font);
		}
		else
		{
			TemplateUtil.setDefaultFont(font);
		}
	}

	public Font getFont()
	{
		// Returns the shared default font even when a different font was given to graphPrint.
		return TemplateUtil.getDefaultFont();
	}

	public void setParameter(String key, String value)
	{
		// Empty keys are ignored; a null key throws NullPointerException. A key already set keeps
		// its first value until the next page clears them.
		if (key.equals("")) return;
		if (parameterValues == null) parameterValues = new Hashtable();
		if (!parameterValues.containsKey(key)) parameterValues.put(key, value);
	}

	public void newPage(Vector vtResultSets) throws SQLException, Exception
	{
		String value = "";
		int index = 0;

		// A GraphPrint page is opened before drawing, whereas a PrintJob page is closed after
		// drawing.
		if (graphPrint != null) graphPrint.newPage();

		for (int i = 2; i < elements.size(); i++)
		{
			value = "";
			// A non-null result marks a single parameter cell. Any other element is treated as a
			// Detail block.
			Parameter prm = TemplateUtil.getParameter(elements, i);

			if (prm != null)
			{
				String key = prm.strParamName;
				String formatString = prm.strFormat;
				if (parameterValues.containsKey(key))
				{
					// A parameter with no value set is drawn as an empty string.
					value = parameterValues.get(key).toString();
				}
				// Formatting also applies to that empty value.
				if (!formatString.equals(""))
				{
					value = TemplateUtil.formatNumber(value, formatString);
				}

				drawCell(value, prm.intx + offsetX, prm.inty + offsetY, prm.intWidth,
						prm.intHeight, prm.intHorizontalAlign);
				continue;
			}

			// Detail blocks take result sets in order: the k-th Detail in the template reads
			// vtResultSets[k]. A null entry still uses up its slot, and Details past the end of
			// the vector draw nothing.
			if (vtResultSets != null && index < vtResultSets.size())
			{
				ResultSet r = (ResultSet)vtResultSets.get(index);
				index++;
				if (r != null)
				{
					Detail detail = (Detail)elements.get(i);
					int rowHeight = detail.getHeight();
					int shiftY = 0;
					// Reads the result set to its end, so the same ResultSet cannot fill a second
					// page.
					while (r.next())
					{
						for (int j = 0; j < detail.getSize(); j++)
						{
							prm = detail.getParam(j);
							String formatString = prm.strFormat;
							value = r.getString(prm.strParamName);
							if (!formatString.equals(""))
							{
								value = TemplateUtil.formatNumber(value, formatString);
							}
							drawCell(value, prm.intx + offsetX, prm.inty + shiftY + offsetY,
									prm.intWidth, prm.intHeight, prm.intHorizontalAlign);
						}
						// Rows stack downward. For example, with inty 100 and rowHeight 20, the
						// third row is drawn at y 140 (plus offsetY).
						shiftY += rowHeight;
					}
				}
			}
		}

		if (graphPrint == null) printJob.getDocument().newPage();
		if (parameterValues != null) parameterValues.clear();
	}

	public void newPage(Vector dataList, Vector fieldNameList) throws Exception
	{
		Vector vtResultSets = new Vector();
		if (dataList != null && fieldNameList != null)
		{
			// Data vectors and field-name arrays are paired by index, so the sizes must match. The
			// check fails before anything is drawn.
			if (dataList.size() != fieldNameList.size())
			{
				throw new Exception(
						"Size of vector vtDataList must to be equal size of vector vtFieldNamesList");
			}
			for (int i = 0; i < dataList.size(); i++)
			{
				ResultSet r = TemplateUtil.createResultSet((Vector)dataList.get(i),
						(String[])fieldNameList.get(i));
				vtResultSets.add(r);
			}
		}
		// If either list is null, an empty vector is passed, so Detail blocks draw nothing and
		// only parameter cells appear.
		newPage(vtResultSets);
	}

	/**
	 * Print one or more duplicated page for report
	 * 
	 * @param dataList
	 * @param fieldNameList
	 * @param copies
	 *            number copies of one page
	 * @param dx
	 *            step x
	 * @param dy
	 *            step y (shift y for each copy)
	 * @throws Exception
	 */
	public void newPage(Vector dataList, Vector fieldNameList, int copies, int dx, int dy)
			throws Exception
	{
		Vector vtResultSets = new Vector();

		if (dataList != null && fieldNameList != null)
		{
			if (dataList.size() != fieldNameList.size())
			{
				throw new Exception(
						"Size of vector vtDataList must to be equal size of vector vtFieldNamesList");
			}
			for (int i = 0; i < dataList.size(); i++)
			{
				ResultSet r = TemplateUtil.createResultSet((Vector)dataList.get(i),
						(String[])fieldNameList.get(i));
				vtResultSets.add(r);
			}
		}
		// With one copy or fewer, dx and dy are ignored and the single-copy method is used.
		if (copies > 1) newPage(vtResultSets, copies, dx, dy);
		else
			newPage(vtResultSets);
	}

	/**
	 * Print one or more duplicated page for report
	 * 
	 * @param vtResultSets
	 * @param copies
	 *            number copies of one page
	 * @param dx
	 *            step x
	 * @param dy
	 *            step y (shift y for each copy)
	 * @throws SQLException
	 * @throws Exception
	 */
	public void newPage(Vector vtResultSets, int copies, int dx, int dy) throws SQLException,
			Exception
	{
		String value = "";
		String postfixName = "";
		int index = 0;

		// As in the single-page method, the graphPrint page break comes before drawing and the
		// printJob one after.
		if (graphPrint != null) graphPrint.newPage();

		// Every copy goes on the same page, with copy x shifted by x*dx and x*dy. For example,
		// with dy 300, copy 2 is drawn 600 pixels lower.
		for (int x = 0; x < copies; x++)
		{
			postfixName = "";
			// Copy 0 reads parameters under their plain names, and copy x reads them under name
			// plus "_x". For example, "total_2" is read for copy 2.
			if (x != 0) postfixName = "_" + x;
			for (int i = 2; i < elements.size(); i++)
			{
				value = "";
				Parameter prm = TemplateUtil.getParameter(elements, i);

				if (prm != null)
				{
					String key = prm.strParamName;
					String formatString = prm.strFormat;
					if (parameterValues.containsKey(key + postfixName))
					{
						value = parameterValues.get(key + postfixName).toString();
					}
					if (!formatString.equals(""))
					{
						value = TemplateUtil.formatNumber(value, formatString);
					}

					drawCell(value, prm.intx + x * dx + offsetX, prm.inty + x * dy + offsetY,
							prm.intWidth, prm.intHeight, prm.intHorizontalAlign);
					continue;
				}

				if (vtResultSets != null && index < vtResultSets.size())
				{
					ResultSet r = (ResultSet)vtResultSets.get(index);
					// The index is not reset between copies, so every Detail in every copy takes
					// the next result set. For example, two Details and three copies need six
					// result sets.
					index++;
					if (r != null)
					{
						Detail detail = (Detail)elements.get(i);
						int rowHeight = detail.getHeight();
						int shiftY = 0;
						while (r.next())
						{
							for (int j = 0; j < detail.getSize(); j++)
							{
								prm = detail.getParam(j);
								String formatString = prm.strFormat;
								value = r.getString(prm.strParamName);
								if (!formatString.equals(""))
								{
									value = TemplateUtil.formatNumber(value, formatString);
								}
								drawCell(value, prm.intx + x * dx + offsetX, prm.inty + shiftY + x
										* dy + offsetY, prm.intWidth, prm.intHeight,
										prm.intHorizontalAlign);
							}
							shiftY += rowHeight;
						}
					}
				}
			}
		}

		if (graphPrint == null) printJob.getDocument().newPage();
		parameterValues.clear();
	}

	public void setdy(int y)
	{
		offsetY = y;
	}

	public int getdy()
	{
		return offsetY;
	}

	public void setdx(int x)
	{
		offsetX = x;
	}

	public int getdx()
	{
		return offsetX;
	}

	private void drawCell(String text, int x, int y, int w, int h, int align) throws Exception
	{
		// Centre, left and leading, and right are drawn; any other value draws nothing.
		switch (align)
		{
			case alignRight:
				// GraphPrint receives the rectangle's right edge (x + w). The PrintableDocument
				// receives the same x with RIGHT alignment.
				if (graphPrint != null)
					graphPrint.addRow(text, new Rectangle(x + w, y, w, h), alignRight);
				else
					printJob.getDocument().addText(getFont(), Alignment.RIGHT.getValue(), x + w, y, text);
				break;

			case alignCenter:
				if (graphPrint != null)
					graphPrint.addRow(text, new Rectangle(x + w / 2, y, w, h), alignCenter);
				else
				{
					// The PrintableDocument path places text by its left start, computed from the
					// measured width. For example, x 100, w 80 and a text width of 30 give 125.
					float textLen = TemplateUtil.getStringWidth(getFont(), text);
					printJob.getDocument().addText(getFont(), Alignment.CENTRE.getValue(), x + w / 2 - textLen / 2, y,
							text);
				}
				break;

			case alignLeft:
			// LEADING is drawn the same way as left alignment.
			case SwingConstants.LEADING:
				if (graphPrint != null)
					graphPrint.addRow(text, new Rectangle(x, y, w, h), alignLeft);
				else
					printJob.getDocument().addText(getFont(), Alignment.LEFT.getValue(), x, y, text);
				break;
		}
	}

	public boolean print(boolean showPrintDialog) throws PrinterException, Exception
	{
		boolean result = true;
		// Replaces any font set through setFont on graphPrint.
		graphPrint.setFont(TemplateUtil.getDefaultFont());
		PrintPreview pp = new PrintPreview(graphPrint);
		PrintManager pm = pp.getPreviewPanel().getPrintManager();
		PageFormat pf = new PageFormat();
		pf.setOrientation(orientation);
		Paper paper = new Paper();
		paper.setSize(pageWidth, pageHeight);
		// The imageable size is the page less both margins. For example, 826 - 20 - 20 = 786.
		paper.setImageableArea(leftMargin, topMargin, pageWidth - leftMargin - rightMargin,
				pageHeight - topMargin - bottomMargin);
		pf.setPaper(paper);
		pm.setPageFormat(pf);

		if (showPrintDialog)
		{
			// If the user cancels, nothing is printed and false is returned.
			result = pm.getPrinterJob().printDialog();
			if (result)
			{
				// The dialog has already been shown, so print is called with false.
				pm.print(false);
			}
		}
		else
		{
			pm.print(showPrintDialog);
		}

		// Runs whether or not printing happened. It clears the template, so the same object cannot
		// print or preview again.
		unInit();
		return result;
	}

	/**
	 * if usePreviewPrinter = true print through the preview's print manager,
	 * otherwise use a standalone PrintManager for printing
	 * 
	 * @param showPrintDialog
	 * @param usePreviewPrinter
	 * @return
	 * @throws PrinterException
	 * @throws Exception
	 */
	public boolean print(boolean showPrintDialog, boolean usePreviewPrinter)
			throws PrinterException, Exception
	{
		boolean result = true;
		if (usePreviewPrinter)
		{
			result = print(showPrintDialog);
		}
		else
		{
			graphPrint.setFont(TemplateUtil.getDefaultFont());
			// This PrintManager is not attached to a preview window. The imageable area is set
			// both on the Paper and on the manager.
			PrintManager pm = new PrintManager(graphPrint);
			Paper paper = new Paper();
			paper.setSize(pageWidth, pageHeight);
			paper.setImageableArea(leftMargin, topMargin, pageWidth - leftMargin - rightMargin,
					pageHeight - topMargin - bottomMargin);
			PageFormat pf = new PageFormat();
			pf.setOrientation(orientation);
			pf.setPaper(paper);
			pm.setImageableArea(leftMargin, topMargin, pageWidth - leftMargin - rightMargin,
					pageHeight - topMargin - bottomMargin);
			pm.setPageFormat(pf);

			if (showPrintDialog)
			{
				result = pm.getPrinterJob().printDialog();
				if (result)
				{
					pm.print(false);
				}
			}
			else
			{
				pm.print(showPrintDialog);
			}

			unInit();
		}
		return result;
	}

	public void preview() throws Exception
	{
		graphPrint.setFont(TemplateUtil.getDefaultFont());
		PrintPreview pp = new PrintPreview(graphPrint);
		PrintManager pm = pp.getPreviewPanel().getPrintManager();
		PageFormat pf = new PageFormat();
		pf.setOrientation(orientation);
		Paper paper = new Paper();
		paper.setSize(pageWidth, pageHeight);
		paper.setImageableArea(leftMargin, topMargin, pageWidth - leftMargin - rightMargin,
				pageHeight - topMargin - bottomMargin);
		pf.setPaper(paper);
		pm.setPageFormat(pf);
		// unInit runs once open returns, after which the template is empty.
		pp.open();
		unInit();
	}

	/**
	 * if usePagePreview = true : preview with the full page format, otherwise
	 * only orientation and imageable area are applied
	 * 
	 * @param usePagePreview
	 * @throws Exception
	 */
	public void preview(boolean usePagePreview) throws Exception
	{
		if (usePagePreview) preview();
		else
		{
			graphPrint.setFont(TemplateUtil.getDefaultFont());
			PrintPreview pp = new PrintPreview(graphPrint);
			PrintManager pm = pp.getPreviewPanel().getPrintManager();
			// Only orientation and the imageable area are applied. The paper size stays whatever
			// the preview's PrintManager already holds.
			pm.setOrientation(orientation);
			pm.setImageableArea(leftMargin, topMargin, pageWidth - leftMargin - rightMargin,
					pageHeight - topMargin - bottomMargin);
			pp.open();
			unInit();
		}
	}

	public static void convertEmbryoTemplateToObjectTemplate(String pathEmbryoTemp,
			String pathObjectTemp) throws IOException, BiffException, Exception
	{
		// Reads the source template through Report, writes the converted elements to the target
		// path, then releases the Report.
		Report report = new Report(pathEmbryoTemp);
		TemplateUtil.writeTemplate(report.convertEmbryoTemplateToObjectTemplate(), pathObjectTemp);
		report.unInit();
	}

	public void unInit() throws Exception
	{
		if (parameterValues != null) parameterValues.clear();
		// Once the template is cleared, newPage's loop from index 2 draws nothing.
		elements.clear();
		// Because printJob is static, this finishes the most recently created job's document, even
		// when called on a ReportObject that drew into a GraphPrint.
		if (printJob != null) printJob.getDocument().finish();
	}
}
