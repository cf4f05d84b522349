/*
 * Builds a print-preview panel around a PreviewPanel for a given Print, with a toolbar row of icon
 * buttons and a page field above the scrollable preview. Every button and the page field send
 * their events to actionPerformed. It dispatches on the event source to paging, zoom, scale,
 * orientation, reset, page-setup or print calls on the preview or its PrintManager, then rewrites
 * the page field as "current/total". open wraps the panel in a new frame, shows it, fills the page
 * field and applies the skin. Icons are loaded once, when the class is initialized.
 */
package FenroTix;

import com.fss.swing.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import li.netcat.print.PreviewPanel;
import li.netcat.print.Print;
import li.netcat.print.PrintManager;

class PrintPreview extends JPanel implements ActionListener {

    /**
     * Created during class initialization through createImageIcon, so every PrintPreview shares
     * these icons.
     */
    private static final ImageIcon nextIcon = createImageIcon("/images/NextPage.gif");
    private static final ImageIcon previousIcon = createImageIcon("/images/PreviousPage.gif");
    private static final ImageIcon zoomInIcon = createImageIcon("/images/ZoomIn.gif");
    private static final ImageIcon zoomOutIcon = createImageIcon("/images/ZoomOut.gif");
    private static final ImageIcon scaleOutIcon = createImageIcon("/images/ScaleOut.gif");
    private static final ImageIcon scaleInIcon = createImageIcon("/images/ScaleIn.gif");
    private static final ImageIcon orientationIcon = createImageIcon("/images/Orientation.gif");
    private static final ImageIcon resetIcon = createImageIcon("/images/Reset.gif");
    private static final ImageIcon setupIcon = createImageIcon("/images/Setup.gif");
    private static final ImageIcon printIcon = createImageIcon("/images/Print.gif");

    private PreviewPanel previewPanel;
    private JButton nextButton;
    private JButton previousButton;
    private JButton zoomOutButton;
    private JButton zoomInButton;
    private JButton scaleOutButton;
    private JButton scaleInButton;
    private JButton orientationButton;
    private JButton resetButton;
    private JButton setupButton;
    private JButton printButton;
    /**
     * Starts as "1" and is replaced with "current/total" by open and after every action.
     */
    private JTextField pageField = new JTextField("1");

    public PrintPreview(Print printParam) {
        super(new BorderLayout(5, 5));
        setBorder(new EmptyBorder(5, 5, 5, 5));
        previewPanel = new PreviewPanel(printParam);
        // Wrapping the preview in a scroll pane gives scroll bars when zooming makes the page
        // larger than the window.
        add(new JScrollPane(previewPanel), BorderLayout.CENTER);

        JPanel panNorth, panNorthTemp;
        panNorth = new JPanel(new GridBagLayout());
        panNorthTemp = new JPanel(new BorderLayout(5, 5));
        // In the WEST slot of a BorderLayout wrapper, the toolbar keeps its preferred width at the
        // left instead of stretching across the top.
        panNorthTemp.add(panNorth, BorderLayout.WEST);
        add(panNorthTemp, BorderLayout.NORTH);

        // navigation buttons
        int i = 0;
        // i is the grid column; each i++ moves the next control one cell right in row 0, so the
        // order of these add calls is the toolbar order from left to right.
        panNorth.add(previousButton = createButton(previousIcon, "Previous Page"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(nextButton = createButton(nextIcon, "Next Page"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(zoomOutButton = createButton(zoomOutIcon, "Zoom Out"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(zoomInButton = createButton(zoomInIcon, "Zoom In"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(scaleOutButton = createButton(scaleOutIcon, "Scale Out"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(scaleInButton = createButton(scaleInIcon, "Scale In"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
       panNorth.add(orientationButton = createButton(orientationIcon, "Change Orientation"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(setupButton = createButton(setupIcon, "Page Setup"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(resetButton = createButton(resetIcon, "Reset"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        panNorth.add(printButton = createButton(printIcon, "Print"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 0, 0));
        // The wider left inset of 10 separates the label from the last button.
        panNorth.add(new JLabel("Pages"),
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 10, 1, 1), 0, 0));
        // The internal x padding of 50 widens the field beyond its preferred width so text such as
        // "3/10" fits.
        panNorth.add(pageField,
                     new GridBagConstraints(i++, 0, 1, 1, 0, 0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.BOTH,
                                            new Insets(10, 1, 1, 1), 50, 0));
        // The page field is not made by createButton, so it registers this listener here; pressing
        // Enter in it reaches actionPerformed.
        pageField.addActionListener(this);
    }

    /**
     * Compares the event source against each control by identity; exactly one branch runs, then
     * the page field is refreshed.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == nextButton) {
            previewPanel.nextPage();
        }
        else if (source == previousButton) {
            previewPanel.previousPage();
        }
        else if (source == zoomOutButton) {
            // Zoom moves by a factor of 1.3 each step, e.g. 1.0 becomes 1.3 then 1.69; zooming out
            // divides, so 1.3 returns to 1.0 apart from floating-point rounding.
            previewPanel.setZoom(previewPanel.getZoom() / 1.3);
        }
        else if (source == zoomInButton) {
            previewPanel.setZoom(previewPanel.getZoom() * 1.3);
        }
        else if (source == scaleOutButton) {
            // Scale is kept on the PrintManager, unlike zoom, which is kept on the preview panel;
            // each step is 10%, e.g. 1.0 becomes 1.1 then 1.21.
            previewPanel.getPrintManager().setScaleValue(previewPanel.
                    getPrintManager().
                    getScaleValue() / 1.1);
        }
        else if (source == scaleInButton) {
            previewPanel.getPrintManager().setScaleValue(previewPanel.
                    getPrintManager().
                    getScaleValue() * 1.1);
        }
         else if (source == this.orientationButton) {
            // Portrait becomes landscape; any other orientation becomes portrait.
            int newOrientation = previewPanel.getPrintManager().getOrientation() == PageFormat.PORTRAIT
                    ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT;
            previewPanel.getPrintManager().setOrientation(newOrientation);
        }
        else if (source == resetButton) {
            // Reset replaces the page format with the printer job's default page and sets both
            // scale and zoom back to 1.
            PrintManager manager = previewPanel.getPrintManager();
            manager.setPageFormat(manager.getPrinterJob().defaultPage());
            manager.setScaleValue(1);
            previewPanel.setZoom(1);
        }
        else if (source == setupButton) {
            previewPanel.getPrintManager().pageDialog(true);
        }
        else if (source == printButton) {
            // A PrinterException is only printed to the error stream; the preview stays open and
            // the page field is still refreshed below.
            try {
                previewPanel.getPrintManager().print(true);
            }
            catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        else if (source == pageField) {
            // text has the form "current/total"; take the part before '/'
            String s = pageField.getText();
            // With no slash the whole text is parsed, so both "3" and "3/10" go to page 3.
            int i = s.indexOf('/');
            // A failed parse, such as "x/10", an empty text or a leading space, throws
            // NumberFormatException; it is swallowed, so the page does not change.
            if (i == -1) {
                i = s.length();
            }
            try {
                int currPage = Integer.parseInt(s.substring(0, i));
                previewPanel.gotoPage(currPage);
            }
            catch (Exception e) {

            }
        }

        // Runs after every branch, so bad input such as "abc" is overwritten with the real state,
        // e.g. "2/10".
        PrintManager manager = previewPanel.getPrintManager();
        pageField.setText("" + previewPanel.getCurrPage() + "/" +
                          manager.getPageCount());
    }

    /**
     * pack sizes the frame to the preferred sizes of the toolbar and preview before it is shown.
     */
    public JFrame open() {
        JFrame frame = new JFrame();
        frame.setContentPane(this);
        frame.pack();
        frame.setVisible(true);
        // Closing the window disposes only this frame.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.toFront();
        repaint();

        PrintManager manager = previewPanel.getPrintManager();
        // The field is filled here because the constructor leaves it at "1" before the page count
        // is read.
        pageField.setText("" + previewPanel.getCurrPage() + "/" +
                          manager.getPageCount());

        // Skin.applySkin is called on the frame after it has been made visible.
        Skin.applySkin(frame);
        return frame;
    }

    /**
     * Lets callers drive the preview or reach its PrintManager directly.
     */
    public PreviewPanel getPreviewPanel() {
        return previewPanel;
    }

    /**
     * Each button registers this panel as its listener, which is how actionPerformed sees it; the
     * fixed 28x26 preferred size keeps the toolbar buttons uniform.
     */
    private JButton createButton(ImageIcon imageicon, String s) {
        JButton button = new JButton(imageicon);
        button.setToolTipText(s);
        button.addActionListener(this);
        button.setPreferredSize(new Dimension(28, 26));
        return button;
    }

    /**
     * Returns an ImageIcon from the class path resource, or else from the
     * given path as a file name.
     */
    protected static ImageIcon createImageIcon(String path) {
        // The leading "/" makes getResource look from the class path root; if nothing is found
        // there, the path is passed to ImageIcon as a file name.
        URL imgURL = PrintPreview.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        }
        else {
            return new ImageIcon(path);
        }
    }

}
