/*
 * Shows one image file in a modeless, non-resizable dialog with a Close button. The constructor
 * calls Initialize, which loads the image and sets the size fields from it before building the
 * main and footer panels. Both panel builders read those fields, so this order must be kept. An
 * image that cannot be loaded gets an error text instead.
 */
package com.galdevia.client.contentManager.windows;

import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Represents a dialog for the LD Image viewer.
 */
public class ContentImageViewerWindow extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    // -- data members -------------------------------

    // dialog size
    private int IMAGE_WIDTH;
    private int IMAGE_HEIGHT;
    private int WINDOW_WIDTH;

    // action command identifiers
    private static final String ACTION_CLOSE = "close";

    // GUI elements
    private JPanel pnlMain;
    private JPanel pnlBottom;

    private JButton btnClose = null;

    // image details
    private String fileName;
    private ImageIcon imgIcon;

    // -- constructors -------------------------------

    /**
     * Initializes a new instance of the ContentImageViewerWindow class.
     * 
     * @param owner
     *            The window's owner
     * @param fileName
     *            The image to open
     */
    public ContentImageViewerWindow(Window owner, String fileName) {
        // Only the part after the last separator goes into the title, so a full path shows as its
        // plain file name.
        super(owner, "LD Image Viewer - " + fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1),
              Dialog.ModalityType.MODELESS);

        this.fileName = fileName;
        setLocation(0, 0);
        Initialize();

        setLocationRelativeTo(owner);
    }

    // -- methods ------------------------------------

    /**
     * Initializes the dialog.
     */
    private void Initialize() {
        // ImageIcon reports a width and height of -1 when the image could not be loaded, and the
        // checks below rely on that.
        imgIcon = new ImageIcon(fileName);
        IMAGE_WIDTH = imgIcon.getIconWidth();
        IMAGE_HEIGHT = imgIcon.getIconHeight();

        // A failed load makes the window 200 wide and reuses IMAGE_HEIGHT as the 20-pixel height
        // of the error label.
        if (IMAGE_WIDTH < 0) {
            WINDOW_WIDTH = 200;
            IMAGE_HEIGHT = 20;
        } else if (IMAGE_WIDTH < 90) {
            WINDOW_WIDTH = 120;
        } else {
            WINDOW_WIDTH = IMAGE_WIDTH + 30;
        }
        // The 80 extra pixels hold the 30-pixel footer and the 10-pixel margin above the image.
        setSize(WINDOW_WIDTH, IMAGE_HEIGHT + 80);
        setResizable(false);

        // create + show GUI
        createMainPanel();
        createBottomPanel();

        getContentPane().add(pnlMain, BorderLayout.CENTER);
        getContentPane().add(pnlBottom, BorderLayout.SOUTH);
    }

    /**
     * Create the dialog's footer panel.
     */
    private void createBottomPanel() {
        pnlBottom = new JPanel(null);
        pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        pnlBottom.setPreferredSize(new Dimension(100, 30));

        // close button
        btnClose = new JButton();
        // Right-aligns the button, e.g. x = 440 - 110 = 330 for a 410-wide image.
        btnClose.setBounds((WINDOW_WIDTH - 110), 5, 90, 20);
        btnClose.setText("Close");
        btnClose.setActionCommand(ACTION_CLOSE);
        btnClose.addActionListener(this);
        btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlBottom.add(btnClose);

        getRootPane().setDefaultButton(btnClose);
    }

    /**
     * Create the dialog's main panel.
     */
    private void createMainPanel() {
        // With a null layout the label below is placed only by its setBounds values.
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // add an image icon
        JLabel lblIcon = new JLabel();

        if (IMAGE_WIDTH < 0) {
            lblIcon.setBounds(10, 10, 180, IMAGE_HEIGHT);
            lblIcon.setText("Error: File format not supported!");
        } else {
            // Centers the image horizontally, e.g. a 410-wide image in a 440-wide window gives x =
            // (440 - 410 - 10) / 2 = 10.
            lblIcon.setBounds((WINDOW_WIDTH - IMAGE_WIDTH - 10) / 2, 10, IMAGE_WIDTH, IMAGE_HEIGHT);
            lblIcon.setIcon(imgIcon);
        }
        pnlMain.add(lblIcon);
    }

    // -- ActionListener methods ---------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(ACTION_CLOSE)) { // Close
            dispose();
        }
    }
}
