/*
 * Wraps a Graphics2D that draws on a 2000 by 2000 image and forwards every call to it, while
 * recording strings, lines and images so tests can check what a page painted and where. Positions
 * are recorded in device coordinates, so they include any translation, scale or zoom applied
 * through the transform. Copies made by create share the record vectors with their parent, so
 * painting code that draws through child graphics still reports into one place. Only the
 * drawString overloads taking a String, drawLine and two of the drawImage overloads record
 * anything; every other method just forwards.
 */
package FenroTix;

import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Vector;

/**
 * Test helper: draws on an image and records each string and line drawn, in device coordinates,
 * so a test can read what a page shows.
 */
class RecordingGraphics extends Graphics2D {

    /** Each entry: String text, Point position of its start on the baseline. */
    final Vector texts;
    /** The font of each text, in the order of strings(). */
    final Vector fonts;
    /** Each entry: int[] {x1, y1, x2, y2}. */
    final Vector lines;
    /**
     * Each entry is the device Point of an image's top-left corner, added by the drawImage
     * overloads that take a plain position, or a position and size.
     */
    final Vector images;
    /**
     * The graphics that does the real drawing; its transform and current font decide what gets
     * recorded.
     */
    private final Graphics2D g;

    RecordingGraphics() {
        // Starts with empty record vectors and a graphics on a 2000 by 2000 RGB image; drawing
        // beyond those bounds is clipped on the image but still recorded.
        this(new Vector(), new Vector(), new Vector(), new Vector(),
             new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    /**
     * Used by create: the same vectors are passed in, and only the wrapped graphics is new.
     */
    private RecordingGraphics(Vector texts, Vector fonts, Vector lines, Vector images, Graphics2D g) {
        this.texts = texts;
        this.fonts = fonts;
        this.lines = lines;
        this.images = images;
        this.g = g;
    }

    private Point device(double x, double y) {
        // Maps a user-space point through the current transform and rounds to whole pixels; with a
        // translate of (10,10) and a scale of 1.3, (20,5) becomes (36,16.5), which rounds to
        // (36,17).
        Point2D p = g.getTransform().transform(new Point2D.Double(x, y), null);
        return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /** The position where text was drawn, or null. */
    Point find(String text) {
        // texts alternates a string and its Point, so the loop steps by two and reads the point at
        // i + 1; only the first occurrence of a repeated string is found.
        for (int i = 0; i < texts.size(); i += 2) {
            if (texts.get(i).equals(text)) {
                return (Point) texts.get(i + 1);
            }
        }
        return null;
    }

    /** Every text drawn, in order. */
    Vector strings() {
        Vector v = new Vector();
        // The even indexes of texts hold the strings, so each index in the result equals the index
        // of the matching font in fonts.
        for (int i = 0; i < texts.size(); i += 2) {
            v.add(texts.get(i));
        }
        return v;
    }

    /**
     * The position is taken before drawing and the font recorded is the wrapped graphics' current
     * one; the text is drawn on g directly, so it is recorded only once.
     */
    public void drawString(String s, float x, float y) { texts.add(s); texts.add(device(x, y)); fonts.add(g.getFont()); g.drawString(s, x, y); }
    /**
     * Routed through the float overload, so int calls are recorded the same way.
     */
    public void drawString(String s, int x, int y) { drawString(s, (float) x, (float) y); }
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Both ends are converted separately, so a vertical line in user space stays vertical in
        // device space only when the transform has no rotation or shear.
        Point a = device(x1, y1), b = device(x2, y2);
        lines.add(new int[] {a.x, a.y, b.x, b.y});
        g.drawLine(x1, y1, x2, y2);
    }
    /**
     * Records only the top-left corner; the image itself is not kept.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver o) { images.add(device(x, y)); return g.drawImage(img, x, y, o); }

    /**
     * The child wraps g.create(), so its transform and clip changes stay local while its
     * recordings go into the parent's vectors.
     */
    public Graphics create() { return new RecordingGraphics(texts, fonts, lines, images, (Graphics2D) g.create()); }
    public void draw(Shape s) { g.draw(s); }
    /**
     * This overload, like the other drawImage forms below that take a transform, an op, a
     * background colour or source corners, forwards without recording.
     */
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return g.drawImage(img, xform, obs); }
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) { g.drawRenderedImage(img, xform); }
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) { g.drawRenderableImage(img, xform); }
    /**
     * Attributed text and glyph vectors are drawn but not recorded, so strings() never contains
     * them.
     */
    public void drawString(AttributedCharacterIterator it, int x, int y) { g.drawString(it, x, y); }
    public void drawString(AttributedCharacterIterator it, float x, float y) { g.drawString(it, x, y); }
    public void drawGlyphVector(GlyphVector gv, float x, float y) { g.drawGlyphVector(gv, x, y); }
    public void fill(Shape s) { g.fill(s); }
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
    public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
    public void setComposite(Composite comp) { g.setComposite(comp); }
    public void setPaint(Paint paint) { g.setPaint(paint); }
    public void setStroke(Stroke s) { g.setStroke(s); }
    public void setRenderingHint(RenderingHints.Key k, Object v) { g.setRenderingHint(k, v); }
    public Object getRenderingHint(RenderingHints.Key k) { return g.getRenderingHint(k); }
    public void setRenderingHints(Map<?, ?> hints) { g.setRenderingHints(hints); }
    public void addRenderingHints(Map<?, ?> hints) { g.addRenderingHints(hints); }
    public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
    public void translate(int x, int y) { g.translate(x, y); }
    public void translate(double tx, double ty) { g.translate(tx, ty); }
    public void rotate(double theta) { g.rotate(theta); }
    public void rotate(double theta, double x, double y) { g.rotate(theta, x, y); }
    public void scale(double sx, double sy) { g.scale(sx, sy); }
    public void shear(double shx, double shy) { g.shear(shx, shy); }
    public void transform(AffineTransform tx) { g.transform(tx); }
    public void setTransform(AffineTransform tx) { g.setTransform(tx); }
    public AffineTransform getTransform() { return g.getTransform(); }
    public Paint getPaint() { return g.getPaint(); }
    public Composite getComposite() { return g.getComposite(); }
    public void setBackground(Color color) { g.setBackground(color); }
    public Color getBackground() { return g.getBackground(); }
    public Stroke getStroke() { return g.getStroke(); }
    public void clip(Shape s) { g.clip(s); }
    public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
    public Color getColor() { return g.getColor(); }
    public void setColor(Color c) { g.setColor(c); }
    public void setPaintMode() { g.setPaintMode(); }
    public void setXORMode(Color c) { g.setXORMode(c); }
    public Font getFont() { return g.getFont(); }
    public void setFont(Font font) { g.setFont(font); }
    public FontMetrics getFontMetrics(Font f) { return g.getFontMetrics(f); }
    public Rectangle getClipBounds() { return g.getClipBounds(); }
    public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public Shape getClip() { return g.getClip(); }
    public void setClip(Shape clip) { g.setClip(clip); }
    public void copyArea(int x, int y, int w, int h, int dx, int dy) { g.copyArea(x, y, w, h, dx, dy); }
    public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
    public void clearRect(int x, int y, int w, int h) { g.clearRect(x, y, w, h); }
    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
    public void drawOval(int x, int y, int w, int h) { g.drawOval(x, y, w, h); }
    public void fillOval(int x, int y, int w, int h) { g.fillOval(x, y, w, h); }
    public void drawArc(int x, int y, int w, int h, int sa, int aa) { g.drawArc(x, y, w, h, sa, aa); }
    public void fillArc(int x, int y, int w, int h, int sa, int aa) { g.fillArc(x, y, w, h, sa, aa); }
    public void drawPolyline(int[] xs, int[] ys, int n) { g.drawPolyline(xs, ys, n); }
    public void drawPolygon(int[] xs, int[] ys, int n) { g.drawPolygon(xs, ys, n); }
    public void fillPolygon(int[] xs, int[] ys, int n) { g.fillPolygon(xs, ys, n); }
    /**
     * The sized form records the same way as the plain one, by its top-left corner.
     */
    public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) { images.add(device(x, y)); return g.drawImage(img, x, y, w, h, o); }
    public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) { return g.drawImage(img, x, y, bg, o); }
    public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) { return g.drawImage(img, x, y, w, h, bg, o); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, o); }
    /**
     * Disposing a child disposes only its own wrapped graphics, and the shared vectors remain
     * readable.
     */
    public void dispose() { g.dispose(); }
}
