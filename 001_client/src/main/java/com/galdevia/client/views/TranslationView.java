/*
 * Edits one text, either a default string or a translation of it, in a word-wrapping text area
 * beside a WidthCounterView that reports size information for that text. The parent
 * ChildDataWindow ties it together: its rescaler lays out the components, it receives the delete
 * and edit button actions, and key events in the text area mark it changed, validate it, and on
 * plain Enter save and close it. Text enters and leaves as UTF-8 bytes through setText and
 * getText. refresh and keyReleased both pass the current text to the counter view, measured
 * against the parent string data object.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.FocusManager;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;

/**
 * This view is a GUI element which shows a translation. It contains buttons to
 * edit and delete the translation.
 * 
 */
public class TranslationView extends View implements KeyListener {
    private static final long serialVersionUID = 1L;

    public static final String VIEW_NAME = "StringTranslationView";

    private static final int ROW = 20;

    public static final String ACTION_DELETE_TRANSLATION = "delete_trans";
    public static final String ACTION_EDIT_TRANSLATION = "edit_trans";

    private JPanel pnlMain;

    private MWFlatButton btnDelete;
    private MWFlatButton btnEdit;

    private JTextArea txtText;
    private WidthCounterView widthCounterView;

    private String translationId = null;

    private ChildDataWindow parentWindow;
    protected boolean dataChanged = false;

    /**
     * Creates a new StringTranslationView GUI element.
     * 
     * @param viewTitle  the title of the view.
     * @param iconName   the country code whose flag is shown as the view icon;
     *                   no icon is set if it is null.
     * @param translated If true this view is used for showing a translation of a
     *                   text. If it is false the view is used for displaying the
     *                   default text. The labels are different if it is the
     *                   default text instead of a translation.
     * @param compact    true if the text area and the width counter should be
     *                   lower.
     * @param window     the window where this view is shown.
     */
    public TranslationView(String viewTitle, String iconName, boolean translated, boolean compact,
            ChildDataWindow window) {
        super(viewTitle, VIEW_NAME); // call parent constructor
        // The window must be stored before initialize runs, because initialize uses its rescaler
        // and registers it as the buttons' action listener.
        this.parentWindow = window;

        // Public so the title and flag icon can be changed later; a null icon name leaves the
        // current icon in place.
        initializeView(viewTitle, iconName);

        // create all GUI elements of this view:
        initialize(translated, compact);
    }

    public void initializeView(String viewTitle, String iconName) {
        if (iconName != null) {
            setViewIcon(ResourceManager.getFlagIcon(iconName));
        }

        setViewTitle(viewTitle);
    }

    public void setupTabOrder(FocusManager focusManager) {
        // Only the text area joins the tab order; the buttons are left out.
        focusManager.addComponent(txtText);
    }

    public void setButtonsVisible(boolean visible) {
        btnDelete.setVisible(visible);
        btnEdit.setVisible(visible);
    }

    /**
     * creates the whole GUI element, called by the constructor
     * 
     * @param compact if true the text area and the width counter are lower.
     */
    private void initialize(boolean translated, boolean compact) {
        int y = 5;

        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        String htmlLabel = "String Text:";
        if (translated) {
            htmlLabel = "Translation:";
        }

        JLabel lblText = new JLabel("<html><b>" + htmlLabel + "</b></html>");
        lblText.setBounds(5, y, 100, ROW);
        pnlMain.add(lblText);

        txtText = new JTextArea();
        // The document is built from the length declared for TRANSLATION_TEXT in the repository.
        txtText.setDocument(new JTextFieldLimit(Repository.TRANSLATION_TEXT.getLength().intValue()));
        txtText.setName(Repository.TRANSLATION_TEXT.getName());
        txtText.setLineWrap(true);
        txtText.setWrapStyleWord(true);

        // This listener drives the change tracking and shortcuts in keyPressed, keyTyped and
        // keyReleased.
        txtText.addKeyListener(this);
        txtText.setName(Repository.TRANSLATION_TEXT.getName());
        txtText.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
        GuiUtil.changeTabBehavior(txtText);
        GuiUtil.extendCutCopyPasteFeature(txtText);
        txtText.setFont(ApplLook.SMALL_MULTI_LANG_FONT);

        // Replaces the default transfer handler for paste, alongside the copy/paste popup menu set
        // above.
        TransferHandler transferHandeler = new UnicodePasteTransferHandler();
        txtText.setTransferHandler(transferHandeler);

        JScrollPane spnText = new JScrollPane(txtText);

        // Compact mode makes the text area 90 pixels high instead of 190; the counter view below
        // uses the same two heights.
        if (compact) {
            spnText.setBounds(5, y + ROW, 330, 90);
        } else {
            spnText.setBounds(5, y + ROW, 330, 190);
        }
        parentWindow.getRescaler().addComponent(spnText, true, true, false, false);

        pnlMain.add(spnText);

        btnDelete = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_DELETE_TINY));
        // Both buttons sit in the label row at the right edge of the text area (x 286 to 338, text
        // area ends at 335).
        btnDelete.setBounds(286, y - 4, 26, 26);
        btnDelete.setActionCommand(ACTION_DELETE_TRANSLATION);
        // The parent window gets both actions and tells them apart by action command;
        // setTranslationId also stores the id as each button's name, so the event source
        // identifies the translation.
        btnDelete.addActionListener(parentWindow);
        btnDelete.setToolTipText("Delete this translation");
        parentWindow.getRescaler().addComponent(btnDelete, false, false, true, false);
        pnlMain.add(btnDelete);

        btnEdit = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_EDIT_TINY));
        btnEdit.setBounds(312, y - 4, 26, 26);

        btnEdit.setActionCommand(ACTION_EDIT_TRANSLATION);
        btnEdit.addActionListener(parentWindow);
        btnEdit.setToolTipText("Edit this translation");
        parentWindow.getRescaler().addComponent(btnEdit, false, false, true, false);
        pnlMain.add(btnEdit);

        widthCounterView = new WidthCounterView("");
        if (compact) {
            widthCounterView.setBounds(340, y + 15, 320, 90);
        } else {
            widthCounterView.setBounds(340, y + 15, 320, 190);
        }
        parentWindow.getRescaler().addComponent(widthCounterView, false, true, true, false);
        pnlMain.add(widthCounterView);

        this.setLayout(new BorderLayout());
        this.add(pnlMain);
    }

    public void setFontId(String fontId) {
        widthCounterView.setFontId(fontId);
    }

    public void setMaxPixelDimensions(String newValue) {
        widthCounterView.setMaxPixelDimensions(newValue);
    }

    public void setMaxTextLength(String newValue) {
        widthCounterView.setMaxTextLength(newValue);
    }

    /**
     * Decodes the bytes as UTF-8, a charset every Java platform supports, so the catch branch is
     * not reached in practice.
     */
    public void setText(byte[] text) {
        String strText = null;
        try {
            strText = new String(text, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Windows line ends are reduced to line feeds, so "a\r\nb" becomes "a\nb" and shows as two
        // lines.
        strText = strText.replaceAll("\r\n", "\n");
        txtText.setText(strText);
    }

    /**
     * Encodes the area's text as UTF-8 without restoring "\r\n", so a text set as "a\r\nb" comes
     * back as the bytes of "a\nb".
     */
    public byte[] getText() {
        byte[] text = null;
        try {
            text = txtText.getText().getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public JTextArea getTextArea() {
        return txtText;
    }

    public Integer getWordCount() {
        return widthCounterView.getWordCount();
    }

    public String getTranslationId() {
        return translationId;
    }

    /**
     * Call this after construction; the buttons it names are created in initialize.
     */
    public void setTranslationId(String translationId) {
        this.translationId = translationId;
        btnDelete.setName(translationId);
        btnEdit.setName(translationId);
    }

    /**
     * Always refreshes the counter's restrictions, but measures the text only once a translation
     * id is set, looking the object up in DataController and passing its language code and parent
     * object.
     */
    public void refresh() {
        widthCounterView.updateStringRestrictions();
        if (translationId != null) {
            DataObject translationDataObject = DataController.getDataObject(translationId);
            String languageCode = translationDataObject.getDataField(Repository.LANGUAGE_CODE).getValue();
            widthCounterView.updateTextInformation(translationDataObject.getParentDataObject(), txtText.getText(),
                    languageCode, false);
        }
    }

    public void setActive(boolean flag) {

    }

    /**
     * Besides toggling editability, the background colour shows the state.
     */
    public void setEditable(boolean flag) {
        txtText.setEditable(flag);

        if (flag)
            txtText.setBackground(ApplLook.BG_COLOR_TEXT);
        else
            txtText.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
    }

    /**
     * Set by keyTyped and cleared only by setDataSaved.
     */
    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataSaved() {
        this.dataChanged = false;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // The modifier test must come first: checked after the plain Enter branch, Ctrl+Enter
        // would save and close instead of inserting a line break.
        boolean isControlDown = ApplicationEngine.isControlDown(keyEvent);
        if ((isControlDown || keyEvent.isAltDown()) && keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // The cast holds because this listener is attached only to txtText.
            JTextArea textfield = (JTextArea) keyEvent.getSource();
            textfield.insert("\n", textfield.getCaretPosition());
            keyEvent.consume();
        }

        else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {

            // Saves before closing, then closes with false as argument.
            parentWindow.saveData();
            parentWindow.closeWindow(false);
            keyEvent.consume();
        } else
            if ((isControlDown || keyEvent.isAltDown()) && keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
            txtText.insert("\t", txtText.getCaretPosition());
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Every typed character marks both this view and the parent window as changed and triggers
        // the window's validation.
        dataChanged = true;
        parentWindow.setDataChanged(true);
        parentWindow.validateData();

    }

    @Override
    public void keyReleased(KeyEvent e) {
        DataObject stringDataObject;
        // When the window edits a translation, the text is measured against its parent string
        // object; otherwise the window's own object is used.
        if (parentWindow.getDataObject().getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION) {
            stringDataObject = parentWindow.getDataObject().getParentDataObject();
        } else {
            stringDataObject = parentWindow.getDataObject();
        }

        if (stringDataObject != null) {
            // Unlike refresh, an empty language code is passed here.
            widthCounterView.updateTextInformation(stringDataObject, txtText.getText(), "", false);
        }
    }

}
