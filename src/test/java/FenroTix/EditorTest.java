/*
 * Drives the template editor the way a user would: it fills the sidebar inputs and clicks its
 * buttons, dispatches synthetic mouse and key events straight to the field components in the
 * drawing area, then reads the result back from the editor's template vector. Helpers find a field
 * by its component name, and fields() flattens the vector so grouped detail members can be looked
 * up by name. Each test opens its own editor, which is kept in the editor field for the helpers,
 * and windows are closed after every test.
 */
package FenroTix;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The template editor, driven through its own controls. */
public class EditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FormEditTemplate editor;

    @After
    public void closeWindows() {
        // Runs after every test, whether it passed or failed, so editors, previews and dialogs
        // left open do not carry into the next test.
        Templates.closeWindows();
    }

    private FormEditTemplate open(String language) throws Exception {
        editor = new FormEditTemplate("Invoice", language, 800, 600);
        editor.setVisible(true);
        return editor;
    }

    /** Adds a field from the sidebar and returns it. */
    private JNewTextField add(String name, String caption, int x, int y) {
        // Every sidebar input is filled before Add is pressed; width and height are fixed at 100
        // by 20 for all fields made here.
        editor.txtName.setText(name);
        editor.txtCaption.setText(caption);
        editor.txtLeft.setText("" + x);
        editor.txtTop.setText("" + y);
        editor.txtWidth.setText("100");
        editor.txtHeight.setText("20");
        editor.btnAdd.doClick();
        return field(name);
    }

    private JNewTextField field(String name) {
        return (JNewTextField) find(drawingArea(), name);
    }

    private java.awt.Container drawingArea() {
        // The content pane's first component is a scroll pane whose viewport view is the drawing
        // area; each field is a direct child of it, named after its field name.
        return (java.awt.Container) ((JScrollPane) editor.getContentPane().getComponent(0)).getViewport().getView();
    }

    private static Component find(java.awt.Container c, String name) {
        // Only direct children are searched and the first name match wins; a name with no
        // component yields null, and field() passes that null on through its cast.
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (name.equals(c.getComponent(i).getName())) {
                return c.getComponent(i);
            }
        }
        return null;
    }

    private static void mouse(Component c, int id, int x, int y, int button) {
        // The popup-trigger flag is set only for button 3, so a right press can raise the field
        // menu; the click count is 1 and the mouse modifiers are always 0.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, button == 3,
                                       button));
    }

    /** A left click on a field, with Ctrl held when ctrl. */
    private static void click(Component c, boolean ctrl) {
        // The Ctrl state travels on a Shift key press sent before the mouse events, because those
        // carry no modifiers; press and release both land at (5,5), so nothing is dragged.
        key(c, KeyEvent.KEY_PRESSED, ctrl ? InputEvent.CTRL_DOWN_MASK : 0, KeyEvent.VK_SHIFT);
        mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5, 1);
    }

    /** Selects a field and ticks Is Detail. */
    private void joinDetail(JNewTextField f) {
        click(f, false);
        editor.chkIsDetail.doClick();
    }

    private static void key(Component c, int id, int modifiers, int code) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** The template's fields by name: Parameter, or for a detail member its Detail. */
    private java.util.Map fields() {
        java.util.Map map = new java.util.HashMap();
        Vector v = editor.getTemplateVector();
        // Entries 0 and 1 are the template name and the page size, so fields start at index 2;
        // every later entry is either a Parameter or a Detail.
        for (int i = 2; i < v.size(); i++) {
            if (v.get(i) instanceof Parameter) {
                map.put(((Parameter) v.get(i)).strParamName, v.get(i));
            } else {
                Detail d = (Detail) v.get(i);
                for (int j = 0; j < d.getSize(); j++) {
                    // Each member of a group maps to the same Detail object, which lets a test
                    // check with assertSame that two fields share a group.
                    map.put(d.getParam(j).strParamName, d);
                }
            }
        }
        return map;
    }

    private Parameter param(String name) {
        // Yields null for an unknown name and throws a ClassCastException for a detail member,
        // since that name maps to a Detail.
        return (Parameter) fields().get(name);
    }

    @Test
    public void designsFieldsFromTheSidebarMouseAndKeys() throws Exception {
        open("EN");
        JNewTextField total = add("total", "Total", 20, 60);
        add("item", "Item", 20, 100);
        JNewTextField qty = add("qty", "Qty", 130, 104);

        mouse(total, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
        // Pressing at (5,5) and releasing at (35,15) drags by (30,10), so total moves from (20,60)
        // to (50,70); the Right and Down arrow releases then add one each, giving (51,71).
        mouse(total, MouseEvent.MOUSE_RELEASED, 35, 15, 1);
        key(total, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_RIGHT);
        key(total, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_DOWN);
        assertEquals(new Point(51, 71), new Point(param("total").intx, param("total").inty));

        editor.txtCaption.setText("Grand total");
        editor.txtFormat.setText("#,##0.00");
        editor.txtWidth.setText("120");
        // The action event on one sidebar input applies caption, format and width together to the
        // selected field, total.
        editor.txtFormat.postActionEvent();
        mouse(total, MouseEvent.MOUSE_PRESSED, 5, 5, 3);
        // The right press selects total and raises its menu; Align Right is expected to store 4 as
        // the horizontal alignment.
        editor.mnuAlignRight.doClick();
        Parameter p = param("total");
        assertEquals("Grand total", p.strParamCaption);
        assertEquals("#,##0.00", p.strFormat);
        assertEquals(120, p.intWidth);
        assertEquals(4, p.intHorizontalAlign);

        joinDetail(field("item"));
        joinDetail(qty);
        java.util.Map fields = fields();
        Detail detail = (Detail) fields.get("item");
        assertSame(detail, fields.get("qty"));
        // item was added at y 100 and qty at y 104; joining them into one group puts both members
        // on the same row.
        assertEquals(detail.getParam(0).inty, detail.getParam(1).inty);
        JNewTextField note = add("note", "Note", 20, 140);
        click(note, false);
        click(qty, false);
        assertTrue(note.isEditable());
        // After clicking note and then qty, the test expects note to be editable and qty, a group
        // member, not.
        assertFalse(qty.isEditable());
        editor.chkIsDetail.doClick();
        key(qty, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_DOWN);
        editor.txtCaption.postActionEvent();
        assertEquals(detail.getParam(0).inty, ((Detail) fields().get("item")).getParam(0).inty);
        // Unticking Is Detail for qty, moving it down and applying the sidebar leave item's group
        // where it was; six entries are the two leading ones plus four for total, item's group,
        // note and qty.
        assertEquals(6, editor.getTemplateVector().size());

        editor.txtPageWidth.setText("900");
        editor.txtPageWidth.postActionEvent();
        // Only the width of the page-size entry changes; its height stays 600.
        assertEquals(new Point(900, 600), editor.getTemplateVector().get(1));

        editor.btnExit.doClick();
        assertFalse(editor.isDisplayable());
    }

    @Test
    public void deletesEverySelectedFieldGroupMembersIncluded() throws Exception {
        open("VI");
        assertEquals("Thêm", editor.btnAdd.getText());
        JNewTextField a = add("a", "A", 20, 20);
        JNewTextField b = add("b", "B", 20, 60);
        add("c", "C", 20, 100);
        click(a, false);
        click(b, true);
        // a is clicked plainly and b with Ctrl, so both are selected and a single Delete removes
        // both, leaving only c.
        key(b, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_DELETE);
        assertEquals(java.util.Collections.singleton("c"), fields().keySet());

        for (int i = 0; i < 4; i++) {
            // The fields d0 to d3 sit side by side on row 200 and are joined one by one into one
            // group.
            joinDetail(add("d" + i, "D", 20 + 100 * i, 200));
        }
        click(field("d0"), false);
        click(field("d1"), true);
        click(field("d1"), true);
        // Ctrl-clicking d1 a second time is expected to leave it editable.
        assertTrue(field("d1").isEditable());
        add("e", "E", 20, 300);
        // Ctrl+A ticks Select All, so Delete then removes c, e and every group member, leaving no
        // fields at all.
        key(field("e"), KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A);
        assertTrue(editor.chkSelectAll.isSelected());
        editor.btnDelete.doClick();
        assertTrue(fields().isEmpty());
    }

    @Test
    public void savesAndLoadsTemplates() throws Exception {
        open("EN");
        add("customer", "Customer", 20, 30);
        joinDetail(add("item", "Item", 20, 100));
        File saved = new File(tmp.getRoot(), "saved.xls");
        // Dialog answers are queued in order: the save path first, then OK for the confirmation
        // that follows it.
        Templates.answerDialogs(saved.getPath(), "OK");
        editor.btnSave.doClick();
        Vector before = editor.getTemplateVector();

        open("EN");
        Templates.answerDialogs(saved.getPath());
        editor.btnLoad.doClick();
        assertEquals(20, param("customer").intx);
        assertEquals("Customer", param("customer").strParamCaption);
        assertEquals(100, ((Detail) fields().get("item")).getParam(0).inty);
        // A fresh editor loads the saved file; positions, captions and the group member's row come
        // back, and the vector has as many entries as before saving.
        assertEquals(before.size(), editor.getTemplateVector().size());

        Templates.answerDialogs(new File(tmp.getRoot(), "copy").getPath(), "OK");
        editor.btnSaveTo.doClick();
        // The path given has no extension, and the copy is expected under the same name with .xls
        // added.
        assertEquals(before.size(), TemplateUtil.readTemplate(new File(tmp.getRoot(), "copy.xls").getPath()).size());

        File png = new File(tmp.getRoot(), "bg.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Templates.answerDialogs(png.getPath());
        editor.btnLoadBkgImage.doClick();
        // An 8 by 8 PNG chosen as the background is expected to appear as exactly one image when
        // the drawing area paints.
        assertEquals(1, Templates.draw(drawingArea()).images.size());
    }

    @Test
    public void previewsEveryCaption() throws Exception {
        open("EN");
        add("customer", "Customer", 20, 30);
        joinDetail(add("item", "Item", 20, 100));
        editor.btnPreview.doClick();
        // The preview panel is painted into a RecordingGraphics so that the captions drawn on it
        // can be read back.
        RecordingGraphics g = Templates.draw(Templates.lastPreview().getPreviewPanel());
        assertTrue(g.strings().containsAll(java.util.Arrays.asList("Customer", "Item")));
    }
}
