package com.galdevia.client.contentManager.windows;

import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Represents a dialog for the LD Text viewer.
 */
public class ContentTextViewerWindow extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    // -- data members -----------------------------------

    // dialog size
    private static final int WINDOW_WIDTH = 800;
    private static final int WINDOW_HEIGHT = 600;

    // action command identifiers
    private static final String ACTION_SAVE = "save";
    private static final String ACTION_CLOSE = "close";

    // GUI elements
    private JPanel pnlMain;
    private JPanel pnlBottom;

    private JButton btnSave = null;
    private JButton btnClose = null;

    private String fileName;
    private JTextArea txtArea;

    // is the text editable?
    private boolean editable;

    // -- constructors -----------------------------------

    /**
     * Initializes a new instance of the ContentTextViewerWindow class.
     * 
     * @param owner
     *            The window's owner
     * @param fileName
     *            The text file to open
     * @param editable
     *            Whether or not the text is editable
     */
    public ContentTextViewerWindow(Window owner, String fileName, boolean editable) {
        // The title shows only the part after the last separator; the full path is kept for
        // reading and saving.
        super(owner, "LD Text Viewer - " + fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1),
              Dialog.ModalityType.MODELESS);

        this.fileName = fileName;
        this.editable = editable;

        Initialize();

        setLocationRelativeTo(owner);
    }

    // -- methods ----------------------------------------

    /**
     * Initializes the dialog.
     */
    private void Initialize() {
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        // Fixed size, because the scroll pane and buttons use absolute bounds derived from the
        // size constants.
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

        if (editable) {
            // save button
            btnSave = new JButton();
            // Save sits left of Close: it spans x 595 to 685, and Close starts at 690.
            btnSave.setBounds(WINDOW_WIDTH - 205, 5, 90, 20);
            btnSave.setText("Save");
            btnSave.setActionCommand(ACTION_SAVE);
            btnSave.addActionListener(this);
            btnSave.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
            pnlBottom.add(btnSave);
        }

        // close button
        btnClose = new JButton();
        btnClose.setBounds(WINDOW_WIDTH - 110, 5, 90, 20);
        btnClose.setText("Close");
        btnClose.setActionCommand(ACTION_CLOSE);
        btnClose.addActionListener(this);
        btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        pnlBottom.add(btnClose);

        // Enter closes rather than saves, even when the text is editable.
        getRootPane().setDefaultButton(btnClose);
    }

    /**
     * Create the dialog's main panel.
     */
    private void createMainPanel() {
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        txtArea = new JTextArea();
        txtArea.setEditable(editable);

        // read the text from the file and set it in the text area
        byte[] file = ContentManager.getFileAsBytes(new File(fileName));
        // If the file cannot be read, the text area stays empty.
        if (file != null) {
            // Decoded with the platform default charset. Saving encodes with the same default, so
            // text round-trips on one platform.
            txtArea.setText(new String(file));
            txtArea.setCaretPosition(0); // move caret to the top of the text
        }

        JScrollPane scrPane = new JScrollPane(txtArea);
        // 790x540 inside the 800x600 dialog; the null layout keeps these bounds.
        scrPane.setBounds(0, 0, WINDOW_WIDTH - 10, WINDOW_HEIGHT - 60);

        pnlMain.add(scrPane);
    }

    // -- ActionListener methods -------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(ACTION_SAVE)) { // Save
            // Saving leaves the dialog open.
            ContentManager.saveFile(txtArea.getText().getBytes(), fileName, false);
        }

        if (actionCommand.equals(ACTION_CLOSE)) { // Close
            dispose();
        }
    }
}
