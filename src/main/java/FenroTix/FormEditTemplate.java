/*
 * Provides a Swing window for placing report template fields on a page-sized drawing area, with a
 * side panel that edits the current field's position, size, name, caption and format. Fields are
 * kept in fieldGroups, where each entry is either a standalone JNewTextField or a Vector of fields
 * that form a detail row. A field counts as selected when it is not editable, and selectedField
 * and selectedGroup mark the one the side panel edits. Mouse and key handlers select, drag, nudge
 * and delete fields, while actionPerformed routes side-panel edits and buttons to updatePos, add,
 * delete, load, save and preview. Templates pass through TemplateUtil as a Vector holding the
 * name, a Point with the page size, and then one Parameter or Detail per fieldGroups entry;
 * getTemplateVector builds this Vector and showDataTemplate reads it back.
 */
package FenroTix;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

public class FormEditTemplate
  extends JFrame
  implements ActionListener, MouseListener, KeyListener
{
  /**
   * Width of the right-hand side panel. The scroll pane gets the window width minus this, so an
   * 800 px window leaves 635 px for the page.
   */
  private final int sidebarWidth = 165;
  
  /**
   * Static, so every frame shares it; applyFontsAndLanguage reads it during init and
   * componentResized1 overwrites it with the current frame size.
   */
  private static int windowWidth = 800;
  private static int windowHeight = 600;

  // Report info
  private String templateName = "Template";
  /**
   * An empty string means the template has no file yet, so saveTemplate asks for one; after that
   * it writes to this path without asking.
   */
  private String templatePath = "";
  /**
   * Only "VI" switches the labels and messages; any other value keeps the English text.
   */
  private String language = "EN";
  /**
   * Size of the drawing area in pixels, used for the layout, the background image and the Point
   * stored at index 1 of the template Vector.
   */
  private int pageWidth  = 800;
  private int pageHeight = 600;

  // Layout
  private XYLayout contentLayout = new XYLayout();
  private JScrollPane scrollPane = new JScrollPane();
  /**
   * Holds the field components and the background image; its XYLayout (xYLayout3) places fields at
   * absolute page coordinates.
   */
  private ImagePanel imagePanel = new ImagePanel();
  private JPanel sidePanel = new JPanel();
  private XYLayout sideLayout = new XYLayout();

  public JLabel lblLeft = new JLabel();
  public JTextField txtLeft = new JTextField();
  public JLabel lblTop = new JLabel();
  public JTextField txtTop = new JTextField();
  public JLabel lblWidth = new JLabel();
  public JTextField txtWidth = new JTextField();
  public JButton btnAdd = new JButton();
  public JButton btnDelete = new JButton();
  public JButton btnLoad = new JButton();
  public JButton btnLoadBkgImage = new JButton();
  public JButton btnSave = new JButton();
  public JButton btnSaveTo = new JButton();
  public JButton btnPreview = new JButton();
  public JButton btnExit = new JButton();
  /**
   * Layout of imagePanel, sized to the page so the scroll pane can reach the whole page.
   */
  public XYLayout xYLayout3 = new XYLayout();
  /**
   * Ordered entries: a JNewTextField for a standalone field or a Vector of JNewTextFields for a
   * detail row. This order is the order in which fields are saved and previewed.
   */
  private Vector fieldGroups = new Vector();
  /**
   * The field the side panel shows and edits, and the anchor for dragging, nudging and alignment;
   * null when nothing is anchored.
   */
  private JNewTextField selectedField = null;
  /**
   * The detail group that contains selectedField, or null when selectedField is standalone or
   * unset.
   */
  private Vector selectedGroup = null;
  /**
   * Mouse-press point in the pressed field's own coordinates; mouseReleased subtracts it from the
   * release point to get the drag distance.
   */
  private int pressX = 0;
  private int pressY = 0;
  private boolean dragging = false;
  /**
   * Ctrl state recorded by the key handlers; mousePressed reads this value rather than the mouse
   * event, so it is only as current as the last key event on a registered component.
   */
  private boolean ctrlDown = false;
  /**
   * True after select-all; moveSelected then moves every field instead of only the selection.
   */
  private boolean allSelected = false;
  private boolean initialized = false;
  public JLabel lblHeight = new JLabel();
  public JTextField txtHeight = new JTextField();
  public JTextField txtName = new JTextField();
  public JTextField txtCaption = new JTextField();
  public JCheckBox chkIsDetail = new JCheckBox();
  public JCheckBox chkSelectAll = new JCheckBox();
  private JPopupMenu popupMenu = new JPopupMenu();
  public JMenuItem mnuAlignLeft = new JMenuItem("Align Left");
  public JMenuItem mnuAlignCenter = new JMenuItem("Align center");
  public JMenuItem mnuAlignRight = new JMenuItem("Align right");
  public JLabel lblPageWidth = new JLabel();
  public JNewTextField txtPageWidth = new JNewTextField();
  public JLabel lblPageHeight = new JLabel();
  public JTextField txtPageHeight = new JTextField();
  public JLabel lblFormat = new JLabel();
  public JTextField txtFormat = new JTextField();

  /**
   * Uses the default name, language and 800x600 page; an init failure is printed and shown in a
   * message dialog instead of being thrown.
   */
  public FormEditTemplate()
  {
    try {
      init();
    } catch(Exception e) {
      e.printStackTrace();
      new MessageDialog(this, e.getMessage()).dispose();
    }
  }

  /**
   * The parameters are stored before init because applyFontsAndLanguage reads language, pageWidth
   * and pageHeight.
   */
  public FormEditTemplate(String name,
                          String lang,
                          int pageW,
                          int pageH) throws Exception
  {
    templateName = name;
    language = lang;
    pageWidth = pageW;
    pageHeight = pageH;

    setTitle(templateName);

    init();

    scrollPane.setEnabled(false);
  }

  /**
   * The order matters: initPanelLayout sets default texts, applyFontsAndLanguage overrides them
   * and sizes the window, and registerListeners wires the events. The side-panel placement below
   * then runs last.
   */
  private void init() throws Exception
  {
    initPanelLayout();
    applyFontsAndLanguage();
    registerListeners();
  
    chkIsDetail.setBackground(Color.lightGray);
    chkIsDetail.setFont(new Font("Arial", Font.PLAIN, 12));
    chkIsDetail.setHorizontalAlignment(SwingConstants.RIGHT);
    chkIsDetail.setHorizontalTextPosition(SwingConstants.LEFT);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    this.setResizable(false);

    chkSelectAll.setBackground(Color.lightGray);
    chkSelectAll.setFont(new Font("Arial", Font.PLAIN, 12));
    chkSelectAll.setHorizontalAlignment(SwingConstants.RIGHT);
    chkSelectAll.setHorizontalTextPosition(SwingConstants.LEFT);
    lblPageWidth.setFont(new Font("Arial", Font.PLAIN, 12));
    txtPageWidth.setFont(new Font("Arial", Font.PLAIN, 12));
    lblPageHeight.setFont(new Font("Arial", Font.PLAIN, 12));
    lblFormat.setFont(new Font("Arial",Font.PLAIN, 12));
    // Adding a component that is already in sidePanel moves it, so these constraints replace the
    // ones set in initPanelLayout. txtFormat and lblFormat are placed only here.
    sidePanel.add(lblPageWidth,      new XYConstraints(7, 8, 93, 20));
    sidePanel.add(lblLeft,           new XYConstraints(7, 145, 83, 23));
    sidePanel.add(txtCaption,        new XYConstraints(7, 85, 144, 25));
    sidePanel.add(lblHeight,         new XYConstraints(7, 237, 86, 25));
    sidePanel.add(txtFormat,         new XYConstraints(68, 115, 83, 25));
    sidePanel.add(txtTop,            new XYConstraints(95, 176, 56, 25));
    sidePanel.add(chkSelectAll,      new XYConstraints(8, 287, 148, 25));
    sidePanel.add(txtWidth,          new XYConstraints(95, 207, 56, 25));
    sidePanel.add(chkIsDetail,       new XYConstraints(8, 266, 148, 25));
    sidePanel.add(txtName,           new XYConstraints(7, 56, 144, 25));
    sidePanel.add(lblPageHeight,     new XYConstraints(7, 32, 96, 20));
    sidePanel.add(txtLeft,           new XYConstraints(95, 145, 56, 25));
    sidePanel.add(lblTop,            new XYConstraints(7, 176, 84, 25));
    sidePanel.add(txtHeight,         new XYConstraints(95, 238, 56, 25));
    sidePanel.add(lblWidth,          new XYConstraints(7, 207, 85, 25));
    sidePanel.add(txtPageHeight,     new XYConstraints(108, 31, 43, 20));
    sidePanel.add(txtPageWidth,      new XYConstraints(108, 5, 43, -1));
    sidePanel.add(lblFormat,         new XYConstraints(7, 116, 59, 21));
    sidePanel.add(btnAdd,            new XYConstraints(19, 316, 121, 25));
    sidePanel.add(btnDelete,         new XYConstraints(19, 346, 121, 25));
    sidePanel.add(btnLoad,           new XYConstraints(19, 376, 121, 25));
    sidePanel.add(btnLoadBkgImage,   new XYConstraints(19, 406, 121, 25));
    sidePanel.add(btnSave,           new XYConstraints(19, 436, 121, 25));
    sidePanel.add(btnSaveTo,         new XYConstraints(19, 466, 121, 25));
    sidePanel.add(btnPreview,        new XYConstraints(20, 496, 121, 25));
    sidePanel.add(btnExit,           new XYConstraints(19, 526, 121, 25));
  }

  /**
   * Sets the content layout, the default English texts and the first side-panel positions. The
   * 536x403 size and the "1000" page values set here are replaced later by applyFontsAndLanguage
   * and init.
   */
  private void initPanelLayout()
  {
    this.getContentPane().setLayout(contentLayout);
    contentLayout.setWidth(536);
    contentLayout.setHeight(403);
    scrollPane.getViewport().add(imagePanel);
    scrollPane.setAutoscrolls(true);
    imagePanel.setLayout(xYLayout3);
    sidePanel.setBackground(Color.lightGray);
    sidePanel.setLayout(sideLayout);
    imagePanel.setBackground(new Color(212, 208, 171));
    lblPageWidth.setText("Page Width");
    lblPageHeight.setText("Page Height");
    txtPageWidth.setText("1000");
    txtPageHeight.setText("1000");
    txtName.setText("");
    lblLeft.setText("Left");
    txtLeft.setText("0");
    lblTop.setText("Top");
    txtTop.setText("0");
    lblWidth.setText("Width");
    txtWidth.setText("70");
    lblHeight.setText("Height");
    lblFormat.setText("Format");
    txtHeight.setText("25");
    chkIsDetail.setText("Is Detail");
    chkSelectAll.setText("Select all");
    btnAdd.setText("Add");
    btnDelete.setText("Delete");
    btnLoad.setText("Load");
    btnLoadBkgImage.setText("Load bg image");
    btnSave.setText("Save");
    btnSaveTo.setText("Save To");
    btnPreview.setText("Preview");
    btnExit.setText("Exit");
    sidePanel.add(txtName,         new XYConstraints(6, 5, 121, 25));
    sidePanel.add(txtCaption,      new XYConstraints(6, 34, 121, 24));
    sidePanel.add(lblLeft,         new XYConstraints(8, 64, 63, 23));
    sidePanel.add(txtWidth,        new XYConstraints(71, 125, 56, 25));
    sidePanel.add(lblTop,          new XYConstraints(8, 95, 63, 25));
    sidePanel.add(txtTop,          new XYConstraints(71, 94, 56, 25));
    sidePanel.add(lblWidth,        new XYConstraints(8, 126, 63, 25));
    sidePanel.add(txtLeft,         new XYConstraints(71, 63, 56, 25));
    sidePanel.add(txtHeight,       new XYConstraints(71, 156, 56, 25));
    sidePanel.add(lblHeight,       new XYConstraints(8, 156, 63, 25));
    sidePanel.add(chkIsDetail,     new XYConstraints(8, 184, 123, 25));
    sidePanel.add(chkSelectAll,    new XYConstraints(8, 205, 123, 25));
    sidePanel.add(btnAdd,          new XYConstraints(8, 235, 121, 28));
    sidePanel.add(btnLoad,         new XYConstraints(8, 307, 121, 28));
    sidePanel.add(btnLoadBkgImage, new XYConstraints(8, 342, 121, 28));
    sidePanel.add(btnDelete,       new XYConstraints(8, 269, 121, 28));
    sidePanel.add(btnSave,         new XYConstraints(8, 377, 121, 28));
    sidePanel.add(btnSaveTo,       new XYConstraints(8, 412, 121, 28));
    sidePanel.add(btnPreview,      new XYConstraints(8, 449, 121, 28));
    sidePanel.add(btnExit,         new XYConstraints(8, 483, 121, 28));
  }

  /**
   * Sets fonts, applies Vietnamese labels when language is "VI", fills the page-size boxes and
   * lays out the scroll pane and side panel from the window size.
   */
  private void applyFontsAndLanguage()
  {
    txtName.setFont(new Font("Arial", Font.PLAIN, 12));
    txtCaption.setFont(new Font("Arial", Font.PLAIN, 12));
    txtFormat.setFont(new Font("Arial", Font.PLAIN, 12));
    lblLeft.setFont(new Font("Arial", Font.PLAIN, 12));
    lblTop.setFont(new Font("Arial", Font.PLAIN, 12));
    txtLeft.setFont(new Font("Arial", Font.PLAIN, 12));
    sidePanel.setFont(new Font("Arial", Font.PLAIN, 12));
    lblWidth.setFont(new Font("Arial", Font.PLAIN, 12));
    lblHeight.setFont(new Font("Arial", Font.PLAIN, 12));
    txtHeight.setFont(new Font("Arial", Font.PLAIN, 12));
    btnAdd.setFont(new Font("Arial", Font.PLAIN, 12));
    btnDelete.setFont(new Font("Arial", Font.PLAIN, 12));
    btnLoad.setFont(new Font("Arial", Font.PLAIN, 12));
    btnLoadBkgImage.setFont(new Font("Arial", Font.PLAIN, 12));
    btnSave.setFont(new Font("Arial", Font.PLAIN, 12));
    btnSaveTo.setFont(new Font("Arial", Font.PLAIN, 12));
    btnPreview.setFont(new Font("Arial", Font.PLAIN, 12));
    btnExit.setFont(new Font("Arial", Font.PLAIN, 12));
    // In the Vietnamese set, Load, Save and Save to keep their English text.
    if (language.equals("VI")) {
      lblPageWidth.setText("Độ rộng Tr");
      lblPageHeight.setText("Chiều cao Tr");
      lblFormat.setText("Định dạng");
      lblLeft.setText("Trái");
      lblTop.setText("Trên");
      lblWidth.setText("Độ rộng");
      lblHeight.setText("Chiều cao");
      chkIsDetail.setText("Thuộc phần CT");
      chkSelectAll.setText("Chọn hết");
      btnAdd.setText("Thêm");
      btnDelete.setText("Xóa");
      btnLoad.setText("Load");
      btnLoadBkgImage.setText("TL ảnh nền");
      btnSave.setText("Save");
      btnSaveTo.setText("Save to");
      btnPreview.setText("Xem");
      btnExit.setText("Thoát");
      mnuAlignLeft.setText("Căn trái");
      mnuAlignLeft.setFont(new Font("Arial", Font.PLAIN, 11));
      mnuAlignCenter.setText("Căn giữa");
      mnuAlignCenter.setFont(new Font("Arial", Font.PLAIN, 11));
      mnuAlignRight.setText("Căn phải");
      mnuAlignRight.setFont(new Font("Arial", Font.PLAIN, 11));
    }
    txtPageWidth.setText("" + pageWidth);
    txtPageHeight.setText("" + pageHeight);
    contentLayout.setWidth(windowWidth);
    contentLayout.setHeight(windowHeight);
    this.setSize(windowWidth, windowHeight);
    // Each pane is removed and then re-added, so the method sets fresh constraints whether or not
    // the pane is already in the content pane. For an 800x600 window, the scroll pane gets 635x574
    // at the origin and the side panel gets 165x600 at x = 635.
    this.getContentPane().remove(scrollPane);
    this.getContentPane().add(scrollPane,
      new XYConstraints(0, 0, windowWidth - sidebarWidth, windowHeight - 26));
    this.getContentPane().remove(sidePanel);
    this.getContentPane().add(sidePanel,
      new XYConstraints(windowWidth - sidebarWidth , 0, sidebarWidth, windowHeight));
    // The drawing area takes the page size rather than the window size, so a page larger than
    // 635x574 scrolls.
    xYLayout3.setWidth(pageWidth);
    xYLayout3.setHeight(pageHeight);
    this.repaint();
  }

  /**
   * The buttons, check boxes and panels also get key listeners, so Ctrl, the arrow keys and Delete
   * work whichever of them has focus. Field components are wired separately when addField or
   * showDataTemplate creates them.
   */
  private void registerListeners()
  {
    txtPageWidth.addActionListener(this);
    txtPageHeight.addActionListener(this);
    txtName.addActionListener(this);
    txtCaption.addActionListener(this);
    txtFormat.addActionListener(this);
    txtLeft.addActionListener(this);
    txtTop.addActionListener(this);
    txtWidth.addActionListener(this);
    txtHeight.addActionListener(this);
    chkIsDetail.addActionListener(this);
    chkSelectAll.addActionListener(this);
    btnAdd.addActionListener(this);
    btnDelete.addActionListener(this);
    btnLoad.addActionListener(this);
    btnLoadBkgImage.addActionListener(this);
    btnSave.addActionListener(this);
    btnSaveTo.addActionListener(this);
    btnPreview.addActionListener(this);
    btnExit.addActionListener(this);
    chkIsDetail.addKeyListener(this);
    chkSelectAll.addKeyListener(this);
    imagePanel.addKeyListener(this);
    sidePanel.addKeyListener(this);
    btnAdd.addKeyListener(this);
    btnDelete.addKeyListener(this);
    btnLoad.addKeyListener(this);
    btnLoadBkgImage.addKeyListener(this);
    btnSave.addKeyListener(this);
    btnSaveTo.addKeyListener(this);
    btnPreview.addKeyListener(this);
    btnExit.addKeyListener(this);
    // Closing the window disposes it without ending the application.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    popupMenu.add(mnuAlignLeft);
    popupMenu.add(mnuAlignCenter);
    popupMenu.add(mnuAlignRight);
    // The popup menu is added as a child of the drawing area.
    imagePanel.add(popupMenu);
    mnuAlignLeft.addActionListener(this);
    mnuAlignCenter.addActionListener(this);
    mnuAlignRight.addActionListener(this);
  }

  public void mouseClicked(MouseEvent e)
  {
  }
  
  /**
   * Hovering over a field previews its values in the side panel, but only while no field is
   * anchored, so the values of the field being edited are not overwritten.
   */
  public void mouseEntered(MouseEvent e)
  {
    Object src = e.getSource();

    // Events from any component whose class name contains "JNewTextField" are handled here; events
    // from other sources are ignored.
    if (src.getClass().toString().indexOf("JNewTextField") != -1)
    {
      if (selectedField == null) {
        showFieldInfo((JNewTextField)src);
      }
    }
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Copies a field's name, caption, format, location and size into the side panel. setText does
   * not fire an ActionEvent, so filling the boxes here does not trigger updatePos.
   */
  private void showFieldInfo(JNewTextField f)
  {
    Point pt = f.getLocation();
    Dimension d = f.getSize();
    txtName.setText(f.getName());
    txtCaption.setText(f.getText());
    txtFormat.setText(f.getFormat());
    // Point.getX returns a double, so Left and Top show a trailing ".0", which updatePos parses as
    // a double.
    txtLeft.setText(String.valueOf(pt.getX()));
    txtTop.setText(String.valueOf(pt.getY()));
    txtWidth.setText(String.valueOf((int)d.getWidth()));
    txtHeight.setText(String.valueOf((int)d.getHeight()));
  }

  /**
   * Selects the pressed field and starts a drag. Selection is stored as the editable flag, where
   * non-editable means selected, so this method also decides which other fields stay selected.
   */
  public void mousePressed(MouseEvent e)
  {
    Object src = e.getSource();

    if (src.getClass().toString().indexOf("JNewTextField") != -1)
    {
      // Records whether the field was already selected before this press. Pressing an
      // already-selected field without Ctrl keeps the other selected fields, so a multi-selection
      // can be dragged together.
      boolean wasSelected = false;

      // A right-click opens the alignment menu and still goes on to select the field, so the menu
      // acts on it.
      if (SwingUtilities.isRightMouseButton(e)) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
      JNewTextField f = (JNewTextField)src;
      if (!f.isEditable()) {
        wasSelected = true;
      }
      selectedField = f;
      showFieldInfo(selectedField);
      // The press point is relative to the field, because the listener is registered on the field
      // itself.
      pressX = e.getX();
      pressY = e.getY();
      f.setCursor(new Cursor(Cursor.MOVE_CURSOR));
      dragging = true;
      selectedGroup = null;
      // A press on an unselected field ends select-all mode, and the check box is kept in step.
      if (!wasSelected) {
        allSelected = false;
        chkSelectAll.setSelected(allSelected);
      }
      // Cleared here, and ticked again by the loop below if the field turns out to be a member of
      // a group.
      chkIsDetail.setSelected(false);
      // With Ctrl held, the press toggles this field. Deselecting clears selectedField, and the
      // loop below may then pick another selected field; the deselected field stays deselected.
      if (ctrlDown)
      {
        if (selectedField.isEditable())
          selectedField.setEditable(false);
        else {
          selectedField.setEditable(true);
          selectedField = null;
          selectedGroup = null;
        }
      }
      else {
        // Without Ctrl, locking the field is what selects it.
        selectedField.setEditable(false);
      }
      // Without Ctrl and without a prior selection, every other field is deselected. If the
      // pressed field belongs to a group, the loop marks that group detail.
      for (int i = 0; i < fieldGroups.size(); i++) {
        JNewTextField cf = TemplateUtil.getFieldAt(fieldGroups, i);
        if (cf == null) {
          Vector group = (Vector)fieldGroups.get(i);
          for (int j = 0; j < group.size(); j++) {
            JNewTextField tf = TemplateUtil.getFieldAt(group, j);
            if ((!ctrlDown) && (!wasSelected))
              tf.setEditable(true);
            if ((selectedField == null) && (!tf.isEditable())) {
              selectedField = tf;
            }
            if ((tf == f) && ((!ctrlDown) || (!f.isEditable()))) {
              selectedGroup = group;
              chkIsDetail.setSelected(true);
              // Unless Ctrl just deselected it, the group loop may have just set this field
              // editable, so it is set non-editable again to keep it selected.
              f.setEditable(false);
            }
          }
        } else {
          // Standalone entries: without Ctrl and without a prior selection, every field except the
          // pressed one is released. The pressed field is skipped so it stays selected.
          if ((!ctrlDown) && (cf != selectedField) && (!wasSelected)) {
            cf.setEditable(true);
          }
          // selectedField can only be null here after a Ctrl-press deselected the pressed field;
          // the first field still selected then becomes the anchor.
          if ((selectedField == null) && (!cf.isEditable())) {
            selectedField = cf;
          }
        }
      }
    }
  }

  /**
   * Counts only standalone entries; members of detail groups are not counted.
   */
  private int countFields()
  {
    int count = 0;
    for (int i = 0; i < fieldGroups.size(); i++) {
      JNewTextField f = TemplateUtil.getFieldAt(fieldGroups, i);
      if (f != null) {
        count++;
      }
    }
    return count;
  }

  /**
   * Applies the drag on release. For example, a press at (10,5) and a release at (40,20) give a
   * delta of (30,15), which moves a field at (100,200) to (130,215) and updates Left and Top to
   * match.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (dragging) {
      int newX = e.getX(),
          newY = e.getY(),
          deltaX = newX - pressX,
          deltaY = newY - pressY;

      if (selectedField != null) {
        Point pt = selectedField.getLocation();
        int nPointX = (int)pt.getX() + deltaX;
        int nPointY = (int)pt.getY() + deltaY;
        txtLeft.setText(String.valueOf(nPointX));
        txtTop.setText(String.valueOf(nPointY));
        // Other members of the dragged field's group keep their x but take the new top, so the
        // detail row stays on one line.
        if (selectedGroup != null) {
          for (int pos = 0; pos < selectedGroup.size(); pos++) {
            JNewTextField f = TemplateUtil.getFieldAt(selectedGroup, pos);
            int locX = f.getLocation().x;
            f.setLocation(locX, nPointY);
          }
        }
        selectedField.setLocation(nPointX, nPointY);
      }
      // Other selected standalone fields follow by the same delta. Selected members of other
      // groups do not move.
      for (int i = 0; i < fieldGroups.size(); i++) {
        JNewTextField cf = TemplateUtil.getFieldAt(fieldGroups, i);
        if ((cf != null) && (cf != selectedField)) {
          if (!cf.isEditable()) {
            Point pt = cf.getLocation();
            cf.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
          }
        }
      }
      dragging = false;
    }
  }

  /**
   * Applies the side-panel values to selectedField, and joins or leaves a detail group according
   * to Is Detail. It does nothing except repaint when no field is anchored.
   */
  public void updatePos()
  {
    if (selectedField != null) {
      Dimension oldDim = selectedField.getSize();
      // Unparsable boxes fall back to 0, 0, 20 and 25. The width default here is 20, whereas
      // addField uses 70.
      int pointX = TemplateUtil.parseIntOrDefault(txtLeft.getText(), 0);
      int pointY    = TemplateUtil.parseIntOrDefault(txtTop.getText(), 0);
      int textWidth  = TemplateUtil.parseIntOrDefault(txtWidth.getText(), 20);
      int textHeight = TemplateUtil.parseIntOrDefault(txtHeight.getText(), 25);

      // The field is removed and re-added so that XYLayout picks up the new constraints.
      imagePanel.remove(selectedField);
      imagePanel.add(selectedField, new XYConstraints(pointX, pointY, textWidth, textHeight));
      // A blank name or caption leaves the field's current value unchanged.
      if (!txtName.getText().equals("")) {
        selectedField.setName(txtName.getText());
      }
      if (!txtCaption.getText().equals("")) {
        selectedField.setText(txtCaption.getText());
        selectedField.setToolTipText(txtCaption.getText());
      }
      // The format is always replaced, so a blank box clears it.
      String s = txtFormat.getText().trim();
      selectedField.setFormat(s);
      // Unticking Is Detail makes the field standalone again and leaves the group, which keeps its
      // other members. An emptied group is dropped, so fieldGroups never keeps an empty Vector from
      // this path.
      if ((selectedGroup != null) && (!chkIsDetail.isSelected()))
      {
        selectedGroup.remove(selectedField);
        if (selectedGroup.size() == 0) {
          fieldGroups.remove(selectedGroup);
        }
        selectedGroup = null;
        fieldGroups.add(selectedField);
        selectedField.setBackground(Color.white);
        selectedField.requestFocus();
      }
      // Ticking Is Detail on a standalone field adds it to the nearest overlapping group, or to a
      // new group of its own when no group overlaps.
      if ((selectedGroup == null) && (chkIsDetail.isSelected()))
      {
        selectedGroup = findNearestGroup(pointX, pointY, textHeight);
        if (selectedGroup == null) {
          selectedGroup = new Vector();
          fieldGroups.add(selectedGroup);
        }
        else
        {
          // Joining an existing group snaps the field's top to the group's first member, so the
          // row shares one y.
          Point pt = groupLocation(selectedGroup);
          pointY = pt.y;
        }
        // The standalone entry is removed so the field is listed only once, inside its group.
        fieldGroups.remove(selectedField);
        selectedGroup.add(selectedField);
        // Yellow marks detail members; showDataTemplate uses the same colour for loaded groups.
        selectedField.setBackground(Color.yellow);
      }
      // Applies the possibly snapped y and the new size to the component directly.
      selectedField.setLocation(pointX, pointY);
      selectedField.setSize(textWidth, textHeight);
    }
    
    this.repaint();
  }

  /**
   * Returns the group whose members lie closest to (pointX, pointY), considering only groups whose
   * first member vertically overlaps the new field. Returns null when no group qualifies. Each
   * group must have at least one member, because index 0 is read.
   */
  private Vector findNearestGroup(int pointX, int pointY, int textHeight)
  {
    double dis = 10000000.0D;
    Vector selectGroup = null;
    for (int i = 0; i < fieldGroups.size(); i++) {
      JNewTextField testField = TemplateUtil.getFieldAt(fieldGroups, i);
      if (testField == null)
      {
        Vector group = (Vector)fieldGroups.get(i);
        testField = TemplateUtil.getFieldAt(group, 0);
        Point pt = testField.getLocation();
        Dimension d = testField.getSize();
        // A group is skipped unless the new top lies within the first member's span or the first
        // member's top lies within the new field's span. With a first member at y = 100 and height
        // 25, new tops of 110 and 80 (with height 25) qualify, but 130 does not.
        if (((pointY < pt.y) || (pointY > pt.y + d.height)) && 
          ((pt.y < pointY) || (pt.y > pointY + textHeight))) {
          continue;
        }
        double pdis = 10000000.0D;
        // Takes the smallest distance from the new top-left to any member's top-left. For members
        // at (50,100) and (150,100) and a point at (120,110), the distances are about 70.7 and
        // 31.6, so 31.6 is used.
        for (int j = 0; j < group.size(); j++) {
          JNewTextField f = TemplateUtil.getFieldAt(group, j);
          Point pt1 = f.getLocation();
          double tdis = Math.sqrt((pt1.x - pointX) * (pt1.x - pointX)
            + (pt1.y - pointY) * (pt1.y - pointY));
          if (tdis < pdis) {
            pdis = tdis;
          }
        }
        if (pdis < dis) {
          dis = pdis;
          selectGroup = group;
        }
      }
    }
    return selectGroup;
  }

  /**
   * The top-left of the group's first member, which stands for the group's row position.
   */
  private Point groupLocation(Vector vect)
  {
    JNewTextField f = TemplateUtil.getFieldAt(vect, 0);
    return f.getLocation();
  }

  private String chooseTemplateFile()
  {
    ExtensionFileFilter filter = new ExtensionFileFilter();
    filter.addExtension("xls");
    filter.setDescription("File template");
    JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
    // A cancel gives an empty string.
    f.setFileSelectionMode(JFileChooser.FILES_ONLY);
    f.setAcceptAllFileFilterUsed(false);
    f.setFileFilter(filter);
    f.setDialogTitle("Chon File template");
    int val = f.showOpenDialog(this);
    if (val != JFileChooser.APPROVE_OPTION) {
      return "";
    }
    return f.getSelectedFile().getAbsolutePath();
  }

  /**
   * Same flow as chooseTemplateFile, but for jpg, gif and png images; a cancel returns an empty
   * string.
   */
  private String chooseBkgImageFile()
  {
    ExtensionFileFilter filter = new ExtensionFileFilter();
    filter.addExtension("jpg");
    filter.addExtension("gif");
    filter.addExtension("png");
    filter.setDescription("Select background File");
    JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
    f.setFileSelectionMode(JFileChooser.FILES_ONLY);
    f.setAcceptAllFileFilterUsed(false);
    f.setFileFilter(filter);
    f.setDialogTitle("Chon anh nen");
    int val = f.showOpenDialog(this);
    if (val != JFileChooser.APPROVE_OPTION) {
      return "";
    }
    return f.getSelectedFile().getAbsolutePath();
  }

  /**
   * Sets the page size from the arguments, unlike applyPageSize, which reads the text boxes, and
   * resizes the layout, the image and the panel to match.
   */
  public void setPrintableArea(int pageW, int pageH)
  {
    pageWidth = pageW;
    pageHeight = pageH;
    txtPageWidth.setText("" + pageW);
    txtPageHeight.setText("" + pageH);
    xYLayout3.setWidth(pageW);
    xYLayout3.setHeight(pageH);
    imagePanel.setImageSize(pageW, pageH);
    imagePanel.setSize(pageW, pageH);
    repaint();
  }

  /**
   * Rebuilds the editor from a template Vector: index 0 is the name, index 1 is a Point holding
   * the page size, and each later entry becomes a standalone field or a detail group.
   */
  public void showDataTemplate(Vector v)
  {
    String tName = v.get(0).toString();
    templateName = tName;
    this.setTitle(tName);
    Point p = (Point)v.get(1);
    pageWidth = (int)p.getX();
    pageHeight = (int)p.getY();
    txtPageWidth.setText("" + pageWidth);
    txtPageHeight.setText("" + pageHeight);
    xYLayout3.setWidth(pageWidth);
    xYLayout3.setHeight(pageHeight);
    // All current fields and the anchor are dropped before loading, so entries never mix with
    // those of a previous template.
    fieldGroups.clear();
    selectedField = null;
    imagePanel.removeAll();
    imagePanel.setSize(pageWidth, pageHeight);
    for (int i = 2; i < v.size(); i++)
    {
      Parameter prm = TemplateUtil.getParameter(v, i);
      // Entries that getParameter does not return as a Parameter are cast to Detail; each Detail
      // becomes one group Vector of yellow fields.
      if (prm != null)
      {
        JNewTextField f = new JNewTextField(prm.strParamCaption);
        f.setFont(new Font("Arial", Font.PLAIN, 12));
        f.setName(prm.strParamName);
        f.setToolTipText(prm.strParamCaption);
        f.setSize(prm.intWidth, prm.intHeight);
        f.setFormat(prm.strFormat);
        imagePanel.add(f, new XYConstraints(prm.intx, prm.inty,
          prm.intWidth, prm.intHeight));
        fieldGroups.add(f);
        // Each field needs this window as its mouse and key listener for selecting, dragging and
        // nudging to work.
        f.addMouseListener(this);
        f.addKeyListener(this);
        f.setLocation(prm.intx, prm.inty);
        f.setHorizontalAlignment(prm.intHorizontalAlign);
      }
      else
      {
        Detail det = (Detail)v.get(i);
        Vector group = new Vector();
        for (int j = 0; j < det.getSize(); j++) {
          Parameter p1 = det.getParam(j);
          JNewTextField f = new JNewTextField(p1.strParamCaption);
          f.setFont(new Font("Arial", Font.PLAIN, 12));
          f.setName(p1.strParamName);
          f.setToolTipText(p1.strParamCaption);
          f.setSize(p1.intWidth, p1.intHeight);
          f.setHorizontalAlignment(p1.intHorizontalAlign);
          f.setBackground(Color.YELLOW);
          f.setFormat(p1.strFormat);
          imagePanel.add(f, new XYConstraints(p1.intx,
            p1.inty, p1.intWidth, p1.intHeight));
          f.addMouseListener(this);
          f.addKeyListener(this);
          f.setLocation(p1.intx, p1.inty);
          group.add(f);
        }
        fieldGroups.add(group);
      }
    }
    repaint();
  }

  /**
   * Returns at once if the dialog is cancelled. templatePath is set only after the file has been
   * read and shown, so a later Save writes back to this file.
   */
  public void loadTemplate()
    throws BiffException, IOException
  {
    String fileName = chooseTemplateFile();
    if (fileName.equals("")) {
      return;
    }
    Vector v = TemplateUtil.readTemplate(fileName);
    showDataTemplate(v);
    templatePath = fileName;
  }

  public void loadBkgImage()
    throws BiffException, IOException
  {
    String fileName = chooseBkgImageFile();
    loadBkgImage(fileName);
  }

  /**
   * An empty name, such as the result of a cancelled dialog, is ignored. The absolute path is
   * turned into a file: URL for the Toolkit to load.
   */
  public void loadBkgImage(String fileName)
    throws MalformedURLException
  {
    if (fileName.equals("")) {
      return;
    }
    URL url = new URL("file:///" + fileName);
    Image img = Toolkit.getDefaultToolkit().getImage(url);
    loadBkgImage(img);
  }

  /**
   * The image is handed to the panel together with the current page size.
   */
  public void loadBkgImage(Image img)
  {
    if (img == null) {
      return;
    }
    imagePanel.setImage(img, pageWidth, pageHeight);
    imagePanel.repaint();
  }

  /**
   * Loads a given file without a dialog; here templatePath is set before the file is read.
   */
  public void loadTemplate(String fileName)
    throws BiffException, IOException
  {
    templatePath = fileName;
    Vector v = TemplateUtil.readTemplate(fileName);
    showDataTemplate(v);
  }
  /**
   * On the first save, a dialog chooses the path, which is then kept for later saves. Unlike
   * saveTemplateTo, no ".xls" extension is appended.
   */
  protected void saveTemplate() throws IOException, WriteException {
    if (templatePath.equals("")) {
      ExtensionFileFilter filter = new ExtensionFileFilter();
      filter.addExtension("xls");
      filter.setDescription("File template");
      JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
      f.setFileSelectionMode(JFileChooser.FILES_ONLY);
      f.setAcceptAllFileFilterUsed(false);
      f.setFileFilter(filter);
      f.setDialogTitle("Chon File template");
      int val = f.showSaveDialog(this);
      if (val != JFileChooser.APPROVE_OPTION) {
        return;
      }
      templatePath = f.getSelectedFile().getAbsolutePath();
    }
    if (templatePath.equals("")) {
      return;
    }
    String s = "You have bean save successfully !";
    TemplateUtil.writeTemplate(getTemplateVector(), templatePath);
    if (language.equals("VI")) {
      s = "Bạn đã giữ thành công !";
    }
    new MessageDialog(this, s).dispose();
  }

  /**
   * Always asks for a file and writes the template there; templatePath is not changed, so a later
   * Save still writes to the old path.
   */
  public void saveTemplateTo() throws IOException, WriteException {
    ExtensionFileFilter filter = new ExtensionFileFilter();
    filter.addExtension("xls");
    filter.setDescription("File template");
    JFileChooser f = new JFileChooser(System.getProperty("user.dir"));
    f.setFileSelectionMode(JFileChooser.FILES_ONLY);
    f.setAcceptAllFileFilterUsed(false);
    f.setFileFilter(filter);
    f.setDialogTitle("Chon File template");
    int val = f.showSaveDialog(this);
    if (val != JFileChooser.APPROVE_OPTION) {
      return;
    }
    String fileName = f.getSelectedFile().getAbsolutePath();
    if (fileName.equals("")) {
      return;
    }
    // The extension is appended only when ".xls" appears nowhere in the name, in any case:
    // "report" becomes "report.xls", while "Report.XLS" is left as it is.
    if (fileName.toLowerCase().indexOf(".xls") == -1) {
      fileName = fileName + ".xls";
    }
    String s = "You have bean save successfully !";
    TemplateUtil.writeTemplate(getTemplateVector(), fileName);
    if (language.equals("VI")) {
      s = "Bạn đã giữ thành công !";
    }
    new MessageDialog(this, s).dispose();
  }

  /**
   * Builds the Vector that TemplateUtil writes and that showDataTemplate reads, in fieldGroups
   * order, from each component's current name, caption, bounds, alignment and format.
   */
  public Vector getTemplateVector()
  {
    Vector data = new Vector();
    data.add(templateName);
    data.add(new Point(pageWidth, pageHeight));
    for (int i = 0; i < fieldGroups.size(); i++) {
      JNewTextField f = TemplateUtil.getFieldAt(fieldGroups, i);
      if (f != null)
      {
        Dimension d = f.getSize();
        Parameter prm = new Parameter(f.getName(),
          f.getText(), f.getX(), f.getY(), 
          (int)d.getWidth(), (int)d.getHeight());
        prm.intHorizontalAlign = f.getHorizontalAlignment();
        prm.strFormat = f.getFormat();
        data.add(prm);
      }
      else
      {
        Vector v = (Vector)fieldGroups.get(i);
        Detail det = new Detail();
        for (int j = 0; j < v.size(); j++) {
          f = TemplateUtil.getFieldAt(v, j);
          Dimension d = f.getSize();
          Parameter prm = new Parameter(f.getName(),
            f.getText(), f.getX(), f.getY(),
            (int)d.getWidth(), (int)d.getHeight());
          prm.strFormat = f.getFormat();
          // The Detail's height is filled in only while it is still 0, so it comes from the first
          // member that finds it 0 and later members do not overwrite it.
          if (det.intHeight == 0) {
            det.intHeight = prm.intHeight;
          }
          prm.intHorizontalAlign = f.getHorizontalAlignment();
          det.addParam(prm);
        }
        data.add(det);
      }
    }
    return data;
  }

  /**
   * Routes each event source to its handler. Every handler runs inside one try block, so any
   * exception, including a bad number or a file error, is printed and shown in a message dialog.
   */
  public void actionPerformed(ActionEvent e) {
    try {
      Object src = e.getSource();
      if (src == btnAdd) {
        addField();
      }
      if ((src == txtPageWidth) || (src == txtPageHeight)) {
        applyPageSize();
      }
      if ((src == txtLeft) || (src == txtTop) || (src == txtWidth) ||
        (src == txtHeight) || (src == txtName) ||
        (src == txtCaption) || (src == txtFormat) || (src == chkIsDetail)) {
        // Pressing Enter in any property box, or clicking Is Detail, applies all the side-panel
        // values at once.
        updatePos();
      }
      if (src == chkSelectAll) {
        toggleSelectAll();
      }
      if (src == btnDelete) {
        deleteSelected();
      }
      if (src == btnLoad) {
        loadTemplate();
      }
      if (src == btnLoadBkgImage) {
        loadBkgImage();
      }
      if (src == btnSave) {
        saveTemplate();
      }
      if (src == btnSaveTo) {
        saveTemplateTo();
      }
      if (src == btnPreview) {
        preview();
      }
      if (src == mnuAlignLeft) {
        alignSelected(SwingConstants.LEFT);
      }
      if (src == mnuAlignCenter) {
        alignSelected(SwingConstants.CENTER);
      }
      if (src == mnuAlignRight) {
        alignSelected(SwingConstants.RIGHT);
      }
      if (src == btnExit)
        closeWindow();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      new MessageDialog(this, ex.getMessage()).dispose();
    }
  }

  private void applyPageSize() {
    // A blank box is refilled with the current size, so clearing it keeps that size instead of
    // failing to parse.
    if (txtPageWidth.getText().trim().equals("")) {
      txtPageWidth.setText("" + pageWidth);
    }
    if (txtPageHeight.getText().trim().equals("")) {
      txtPageHeight.setText("" + pageHeight);
    }
    // A non-numeric value throws here and is caught by actionPerformed, which shows the error and
    // leaves the page size unchanged.
    pageWidth = Integer.parseInt(txtPageWidth.getText());
    pageHeight = Integer.parseInt(txtPageHeight.getText());

    this.xYLayout3.setWidth(pageWidth);
    this.xYLayout3.setHeight(pageHeight);
    this.imagePanel.setImageSize(pageWidth, pageHeight);
    this.imagePanel.setSize(pageWidth, pageHeight);
    this.repaint();
  }

  /**
   * Aligns only selectedField, not the other selected fields.
   */
  private void alignSelected(int align)
  {
    if (selectedField == null) {
      return;
    }
    switch (align) {
    case SwingConstants.CENTER:
      selectedField.setHorizontalAlignment(SwingConstants.CENTER);
      break;
    case SwingConstants.LEFT:
      selectedField.setHorizontalAlignment(SwingConstants.LEFT);
      break;
    case SwingConstants.RIGHT:
      selectedField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
  }

  /**
   * Creates a standalone field from the side-panel values, appends it to fieldGroups and places it
   * through its XYConstraints.
   */
  private void addField()
  {
    // A blank name or caption defaults to "Param Name".
    String text = txtName.getText();
    if (text.equals("")) {
      text = "Param Name";
    }
    String caption = txtCaption.getText();
    if (caption.equals("")) {
      caption = "Param Name";
    }
    // Unparsable position or size boxes fall back to 0, 0, 70 and 25.
    int pointX = TemplateUtil.parseIntOrDefault(txtLeft.getText(), 0);
    int pointY    = TemplateUtil.parseIntOrDefault(txtTop.getText(), 0);
    int textWidth  = TemplateUtil.parseIntOrDefault(txtWidth.getText(), 70);
    int textHeight = TemplateUtil.parseIntOrDefault(txtHeight.getText(), 25);

    JNewTextField f = new JNewTextField(caption);
    f.setFont(new Font("Arial", Font.PLAIN, 12));
    f.setName(text);
    f.setText(caption);
    f.setToolTipText(caption);
    f.setSize(textWidth, textHeight);
    imagePanel.add(f, new XYConstraints(pointX, pointY, textWidth, textHeight));
    fieldGroups.add(f);
    f.addMouseListener(this);
    f.addKeyListener(this);
  }

  /**
   * Removes every selected field, meaning every non-editable one, whether standalone or a group
   * member, and then clears the anchor.
   */
  private void deleteSelected()
  {
    // Walks backwards so that removing entry i does not shift the entries still to be visited.
    for (int i = fieldGroups.size() - 1; i >= 0; i--) {
      JNewTextField selectField = TemplateUtil.getFieldAt(fieldGroups, i);
      if (selectField != null)
      {
        if (!selectField.isEditable()) {
          imagePanel.remove(selectField);
          fieldGroups.remove(i);
        }
      }
      else
      {
        Vector group = (Vector)fieldGroups.get(i);
        // This loop walks backwards too, so no member is skipped. An emptied group is removed by
        // identity, which does not disturb the backward outer index.
        for (int j = group.size() - 1; j >= 0; j--) {
          selectField = TemplateUtil.getFieldAt(group, j);
          if (!selectField.isEditable()) {
            imagePanel.remove(selectField);
            group.remove(selectField);
            if (group.size() == 0) {
              fieldGroups.remove(group);
            }
          }
        }
      }
    }
    imagePanel.repaint();
    // The anchor is cleared even if it was not deleted, so the side panel edits nothing until the
    // next press.
    selectedField = null;
    selectedGroup = null;
  }

  /**
   * Renders the current layout through ReportObject with each caption as its own sample value, so
   * the preview shows where each field will print.
   */
  private void preview() throws Exception
  {
    Vector templateData = getTemplateVector();
    ReportObject report = new ReportObject(templateData);
    report.setFont(new Font("Arial", Font.PLAIN, 10));
    // Portrait with zero margins and the editor's page size.
    report.setPageFormat(PageFormat.PORTRAIT, 0, 0, 0, 0, pageWidth, pageHeight);
    Vector captionData = new Vector();
    Vector fieldData = new Vector();
    for (int i = 2; i < templateData.size(); i++) {
      Parameter prm = TemplateUtil.getParameter(templateData, i);
      if (prm != null) {
        // Standalone fields become named parameters whose value is their caption.
        report.setParameter(prm.strParamName, prm.strParamCaption);
      }
      else
      {
        Detail det = (Detail)templateData.get(i);
        Vector v = new Vector();
        Vector lineData = new Vector();
        // Each Detail gives one caption row and a matching array of field names; captionData and
        // fieldData are filled in the same branch, so their entries pair up by index.
        String[] lineFields = new String[det.getSize()];
        for (int j = 0; j < det.getSize(); j++) {
          Parameter p1 = det.getParam(j);
          lineData.add(p1.strParamCaption);
          lineFields[j] = p1.strParamName;
        }
        v.add(lineData);
        captionData.add(v);
        fieldData.add(lineFields);
      }
    }
    // Without any detail group, the page is started with null.
    if (captionData.size() > 0) {
      report.newPage(captionData, fieldData);
    }
    else {
      report.newPage(null);
    }
    report.preview();
    report.unInit();
  }

  /**
   * Drops the field list and disposes the frame.
   */
  private void closeWindow() {
    fieldGroups.clear();
    this.dispose();
  }

  /**
   * Re-lays out the window from its current size and stores that size in the shared static width
   * and height. For a 1000x700 frame, the scroll pane becomes 835x674 and the side panel sits at x
   * = 835.
   */
  public void componentResized1(ComponentEvent e)
  {
    windowWidth = getWidth();
    windowHeight = getHeight();
    this.getContentPane().remove(scrollPane);
    this.getContentPane().add(scrollPane,
      new XYConstraints(0, 0, windowWidth - sidebarWidth, windowHeight - 26));
    this.scrollPane.setSize(windowWidth - sidebarWidth, windowHeight - 26);
    this.getContentPane().remove(sidePanel);
    this.getContentPane().add(sidePanel,
      new XYConstraints(windowWidth - sidebarWidth, 0, sidebarWidth, windowHeight));
    sidePanel.setLocation(pageWidth, 0);
    sidePanel.setSize(sidebarWidth - 4, pageHeight);
    this.xYLayout3.setWidth(pageWidth);
    this.xYLayout3.setHeight(pageHeight);
    repaint();
  }

  /**
   * Records whether Ctrl is held, for the next mousePressed to use.
   */
  public void keyPressed(KeyEvent e)
  {
    if (e.isControlDown())
      ctrlDown = true;
    else
      ctrlDown = false;
  }

  /**
   * Ctrl+A toggles select-all, the arrow keys nudge the selection by 1 px, and Delete removes it.
   */
  public void keyReleased(KeyEvent e)
  {
    // Ctrl is recorded on release too, so letting go of Ctrl clears the flag.
    if (e.isControlDown())
      ctrlDown = true;
    else
      ctrlDown = false;
    if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_A)) {
      toggleSelectAll();
      // toggleSelectAll does not update the check box itself, so the box is synced here after
      // Ctrl+A.
      chkSelectAll.setSelected(allSelected);
    }
    if (e.getKeyCode() == KeyEvent.VK_LEFT) 
      moveSelected(-1, 0);
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) 
      moveSelected(1, 0);
    if (e.getKeyCode() == KeyEvent.VK_UP) 
      moveSelected(0, -1);
    if (e.getKeyCode() == KeyEvent.VK_DOWN) 
      moveSelected(0, 1);
    if (e.getKeyCode() == KeyEvent.VK_DELETE)
      deleteSelected();
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Flips select-all and sets every field, group members included, to match. With no fields at all
   * it does nothing and allSelected keeps its value.
   */
  private void toggleSelectAll()
  {
    if (fieldGroups.size() == 0) {
      return;
    }
    JNewTextField f;
    allSelected = !allSelected;
    for (int i = 0; i < fieldGroups.size(); i++) {
      f = TemplateUtil.getFieldAt(fieldGroups, i);
      if (f == null)
      {
        Vector group = (Vector)fieldGroups.get(i);
        for (int j = 0; j < group.size(); j++) {
          f = TemplateUtil.getFieldAt(group, j);
          f.setEditable(!allSelected);
        }
      }
      else
      {
        f.setEditable(!allSelected);
      }
    }
    // When deselecting all, the anchored field is locked again so it stays selected and the side
    // panel still refers to a selected field.
    if ((!allSelected) && (selectedField != null)) {
      selectedField.setEditable(false);
    }
  }

  /**
   * Moves the selection by the given pixels. For example, Left on a field at (100,50) moves it to
   * (99,50) and refreshes the side panel.
   */
  private void moveSelected(int deltaX, int deltaY)
  {
    if (fieldGroups.size() == 0) {
      return;
    }
    // In select-all mode every field moves and the method returns early, without refreshing the
    // side panel.
    if (allSelected) {
      for (int i = 0; i < fieldGroups.size(); i++) {
        JNewTextField f = TemplateUtil.getFieldAt(fieldGroups, i);
        if (f == null)
        {
          Vector group = (Vector)fieldGroups.get(i);
          for (int j = 0; j < group.size(); j++) {
            f = TemplateUtil.getFieldAt(group, j);
            Point pt = f.getLocation();
            f.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
          }
        }
        else
        {
          Point pt = f.getLocation();
          f.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
        }
      }
      return;
    }
    if (selectedField != null) {
      if (selectedGroup == null) {
        Point pt = selectedField.getLocation();
        selectedField.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
      }
      else
      {
        // Within a group, only the anchored member moves sideways, but a vertical move carries the
        // whole row so its members keep one top.
        for (int pos = 0; pos < selectedGroup.size(); pos++) {
          JNewTextField f = TemplateUtil.getFieldAt(selectedGroup, pos);
          Point pt = f.getLocation();
          if (f == selectedField) {
            f.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
          }
          else if (deltaY != 0) {
            f.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
          }
        }
      }
      // Refreshes Left and Top for the anchored field after the move.
      showFieldInfo(selectedField);
      // Other selected standalone fields follow the same delta; the anchor is skipped so it is not
      // moved twice.
      for (int i = 0; i < fieldGroups.size(); i++) {
        JNewTextField cf = TemplateUtil.getFieldAt(fieldGroups, i);
        if (cf != null)
        {
          if (cf != selectedField)
          {
            if (!cf.isEditable()) {
              Point pt = cf.getLocation();
              cf.setLocation((int)pt.getX() + deltaX, (int)pt.getY() + deltaY);
            }
          }
        }
      }
    }
  }
}
