package FenroTix;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Draws one image at its top-left corner, stretched to a stored size that is independent of the
 * panel's current size.
 */
class ImagePanel extends JPanel {

    private Image image;
    private int imageWidth;
    private int imageHeight;

    /**
     * Constructor.
     */
    public ImagePanel() {}

    /**
     * Sets an image and sizes it to the current dimensions of the component.
     *
     * @param image The image to set.
     */
    public void setImage(Image image) {
        this.image = image;
        // The size is taken once, when the image is set; later resizes of the panel do not rescale
        // it unless setImageSize is called.
        imageWidth = getWidth();
        imageHeight = getHeight();
    }

    /**
     * Sets an image and the width and height at which it is displayed.
     *
     * @param image The image to set.
     * @param w The desired display width of the image.
     * @param h The desired display height of the image.
     */
    public void setImage(Image image, int w, int h) {
        this.image = image;
        imageWidth = w;
        imageHeight = h;
    }

    /**
     * Sets the image size of the component. The image will be scaled to match
     * the specified dimensions.
     *
     * @param w The desired width of the image.
     * @param h The desired height of the image.
     */
    public void setImageSize(int w, int h) {
        // Only stores the size; no repaint is requested, so the change shows on the next paint.
        imageWidth = w;
        imageHeight = h;
    }

    /**
     * Paints the component.
     *
     * @param g The graphical context to be used for painting.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With no image set only the background is painted.
        if (image != null) {
            g.drawImage(image, 0, 0, imageWidth, imageHeight, this);
        }
    }

}
