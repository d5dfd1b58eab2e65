/*
 * Edits the source language or translation text of the selected cells in a word-wrapping text
 * area, next to a width counter panel, with spell and reserved token checking. Before it takes a
 * new cell, editCellValue writes text that was typed but not yet applied to the rows captured
 * earlier. It then accepts only source, translation or target language text columns, resolves a
 * four-character language quick code from the column id or the project's source language, and sets
 * orientation, flag, label, text, dictionary and edit right. The edit right depends on the column,
 * the cell's access rights and the string's locks. On each key release, the text goes to the
 * selected cells and the width counter is refreshed. When several source text rows are edited,
 * auto-apply in ConfirmRetranslationWindow is switched on; apply, outside a flush, and cancel
 * switch it off again.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.textCheckers.ReservedTokenChecker;
import com.galdevia.client.textCheckers.SpellChecker;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.views.WidthCounterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.windowsChildWindows.ConfirmRetranslationWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.localization.LanguageConstants;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

/**
 * Provides a view for text values
 * 
 */
public class TextColumnView extends ColumnView implements FocusListener {
   /**
    * Provides a preferred row
    */
   public static final int ROW = 20;

   /**
    * Contains the main panel
    */
   protected JPanel pnlMain;
   /**
    * Provides labels
    */
   private JLabel lblLanguageIcon, lblText;
   /**
    * Provides the text content
    */
   private JTextArea txtText;
   /**
    * Provides the rescaler
    */
   protected Rescaler rescaler;
   /**
    * Provides the spell checker
    */
   private SpellChecker spellChecker;
   /**
    * Provides the resered token checker
    */
   private ReservedTokenChecker reservedTokenChecker;
   /**
    * Provides the width counter view
    */
   private WidthCounterView widthCounterView;
   /**
    * Contains the currently edited string data object 
    */
   private DataObject activeStringDataObject = null;
   /**
    * Provides information if its editing a source language field
    */
   private boolean isSourceLanguage = false;
   /**
    * Provides the language code
    */
   private String languageCode = "";

   /**
    * Constructor
    * @param editView the parent edit view
    * @param centerView the center view called to edit the values
    * @param rescaler the rescaler
    */
   public TextColumnView(EditView editView, StringCenterView centerView, Rescaler rescaler) {
      // Rescaler and center view must be set before initializeView, which uses both.
      super(editView, centerView);
      
      this.rescaler = rescaler;
      
      initializeView();
      populating = false;
   }
   
   
   /**
    * Initializes the view
    */
   protected void initializeView() {
      int y = 5;
      
      pnlMain = new JPanel(null);
      
      // MARGIN is the x position of the information column; the text pane is MARGIN - 20 = 420
      // wide, which leaves a 20 pixel gap.
      int MARGIN = 440;

      // add check count ///////////////////////////////////////////////////////////////////////////////////////////////////
      
      JLabel lblInfo = GuiUtil.newLabel(MARGIN, y, 200, "<html><b>Text Information:</b><html>", pnlMain);
      rescaler.addComponent(lblInfo, false, false, true, false);
      
      widthCounterView = new WidthCounterView("");
      Dimension size = widthCounterView.getPreferredSize();
      // The counter starts 5 pixels below the info label, so they overlap; the z-order call keeps
      // the label painted on top.
      widthCounterView.setBounds(MARGIN, y+5, size.width - 40, 90);
      rescaler.addComponent(widthCounterView, false, false, true, false);
      pnlMain.add(widthCounterView);
      pnlMain.setComponentZOrder(lblInfo, 0);

      // text content ///////////////////////////////////////////////////////////////////////////////////////////////
      
      this.lblLanguageIcon = new JLabel();
      // The 20x20 flag icon sits at x 5, with the text label placed right after it at x 25.
      this.lblLanguageIcon.setBounds(5, y, ROW, ROW);
      pnlMain.add(this.lblLanguageIcon);
      
      this.lblText = new JLabel("<html><b>Enter Text:</b></html>");
      this.lblText.setBounds(25, y, 200, ROW);
      pnlMain.add(this.lblText);
      
      this.txtText = new JTextArea();
      // Long text wraps at word boundaries, so no horizontal scrolling is needed.
      txtText.setLineWrap(true);
      txtText.setWrapStyleWord(true);
      txtText.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
      txtText.addKeyListener(this);
      txtText.addFocusListener(this);
      TextUndoManager.getUndoManager(txtText);
      // Both checkers attach to the text area here; the reserved token checker gets its string
      // object and the spell checker its dictionary in editCellValue.
      spellChecker = new SpellChecker(txtText);
      reservedTokenChecker = new ReservedTokenChecker(txtText);
      
      GuiUtil.changeTabBehavior(txtText);
      GuiUtil.extendCutCopyPasteFeature(txtText);
      TransferHandler transferHandeler = new UnicodePasteTransferHandler();
      txtText.setTransferHandler(transferHandeler);
      
      JScrollPane spnText = new JScrollPane(txtText);
      // The scroll pane sits at (5, 25), 420 wide and 80 (four rows) high.
      spnText.setBounds(5, y+ROW, MARGIN-20, ROW*4);
      rescaler.addComponent(spnText, true, true, false, false);
      pnlMain.add(spnText);
      
      // 5 + 100 + 15 gives a preferred height of 120.
      y += ROW+ROW+ROW+ROW+ROW+15;

      
      Dimension preferredSize = new Dimension(700, y);
      pnlMain.setPreferredSize(preferredSize);      
   }
   
   
   /**
    * @see com.galdevia.client.views.View#updateTextInformation(com.galdevia.client.dataController.DataObject, java.lang.String, java.lang.String, boolean)
    */
   public void updateTextInformation(DataObject stringDataObject, String text, String languageCode, boolean isSourceLangauge) {
      widthCounterView.updateTextInformation(stringDataObject, text, languageCode, isSourceLangauge);
   }

   
   /**
    * @see com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView#editCellValue(com.galdevia.client.searchEngine.ResultColumnDefinition)
    */
   public boolean editCellValue(ResultColumnDefinition colDef) {
      // A null column returns before anything is flushed or reset, so pending text stays
      // unapplied.
      if (colDef == null)
         return false;
      
      // Text typed here and not applied yet (another cell was clicked) goes to the cells it was
      // typed for before the view moves on: focusLost() comes only after the new cell is loaded.
      if (isDataChanged() && !applying) {
         // While applying is true, a nested apply() leaves the retranslation auto-apply setting
         // alone, and this block is not entered again.
         applying = true;
         applyToSelectedRows(this.txtText.getText(), false);
         originalValues = null;
         applying = false;
      }
      // Selection, column and changed flag are captured for the new cell only after the pending
      // text has been flushed to the old rows.
      setDataChanged(false);
      setEditable(colDef.isEditable());
      selectedRows = centerView.getTable().getSelectedRowIndices();
      selectedCol = centerView.getTable().getSelectedColumn();
      this.colDef = colDef;

      FieldDefinition fieldDefinition = colDef.getFieldDefinition();
      // Only source language, translation and target language text columns are handled; any other
      // field returns false.
      if (!fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT) && !fieldDefinition.equals(Repository.TRANSLATION_TEXT) && !fieldDefinition.equals(Repository.TARGET_LANGUAGE_TEXT))
         return false;
      
      // Auto-apply is switched on only when more than one row of source text is selected.
      if (selectedRows.length > 1 && fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT))
         ConfirmRetranslationWindow.setAutoApplyEnabled(true);
      
      this.txtText.setFont(ApplicationEngine.getFont("Dialog", Font.PLAIN, 11));
      
      Project project = ProjectManager.getActiveProject();
      if (project == null)
         return false;
      
      // A column without an id is the source language column and takes the project's source quick
      // code; any other id must be exactly four characters.
      String langaugeQuickCode = colDef.getId();
      isSourceLanguage = false;
      if (langaugeQuickCode == null) {
         isSourceLanguage = true;
         langaugeQuickCode = project.getSourceLanguageQuickCode();
      } else if (langaugeQuickCode.length() != 4)
         return false;
      
      // The first two characters are the language code and the last two the country code, used for
      // the flag and the spell checker dictionary.
      languageCode = langaugeQuickCode.substring(0, 2);
      String countryCode = langaugeQuickCode.substring(2, 4);
      
      LanguageSnapshot language = project.getProjectLanguage(langaugeQuickCode);
      // The language must belong to the active project, otherwise the cell is declined.
      if (language == null)
         return false;
      
      // If the direction lookup throws, the area keeps whatever orientation it had before.
      try {
         if (LanguageConstants.isRightToLeftWriting(langaugeQuickCode))
            this.txtText.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
         else
            this.txtText.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      } catch (Exception ex) {}
         
      this.lblLanguageIcon.setIcon(ResourceManager.getFlagIcon(countryCode));
      setLabelText(language.getLanguageName() + " Text");
      
      DataObject dataObject =  centerView.getDataObjectFromSelectedRowAndColumn();
      
      boolean editRight = true;

      if (dataObject != null) {
         // The translation text field is read for all three column types, and a missing field
         // declines the cell.
         MapleDataField dataFiled = dataObject.getDataField(Repository.TRANSLATION_TEXT.getName(), false);
         if (dataFiled == null)
            return false;
         
         String text = dataFiled.getValue();
         // CRLF line breaks are turned into LF before display, so the area shows a single break
         // per line.
         text = text.replaceAll("\r\n", "\n");
         this.txtText.setText(text);
         // The active string is the parent of the cell's object, and the reserved token checker is
         // initialized with it.
         this.activeStringDataObject = dataObject.getParentDataObject();
         reservedTokenChecker.initialize(this.activeStringDataObject);
         editRight = dataObject.getAccessRights().getEditRight(); 
      } else {
         // Without a cell object, an active string is set only when exactly one string is
         // selected; with none or several it is null, and the lock and counter steps below are
         // skipped.
         List<DataObject> selectedStringDataObjects = centerView.getSelectedStringDataObjects();
         
         if (selectedStringDataObjects.size() == 1)
            this.activeStringDataObject = selectedStringDataObjects.get(0);
         else
            this.activeStringDataObject = null;
            
         this.txtText.setText("");
      }
      
      if (activeStringDataObject != null) {
         StringSnapshot stringSnapshot = (StringSnapshot)activeStringDataObject.getSnapshotData();
         if (fieldDefinition.equals(Repository.TRANSLATION_TEXT) || fieldDefinition.equals(Repository.TARGET_LANGUAGE_TEXT)) {
            // For translation and target columns, an enabled translation lock removes the edit
            // right.
            editRight &= !stringSnapshot.isTranslationLockEnabled();
            // A string that needs no translation is read-only in translation columns, whatever its
            // lock says.
            if (!stringSnapshot.isTranslationRequired())
               editRight = false;
         } else if (fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT)) {
            // For the source column, only the source language lock applies.
            editRight &= !stringSnapshot.isSourceLanguageLockEnabled();
         }

         View view = centerView.getBottomViewContainer().getView("CommentView");
         boolean active = centerView.getBottomViewContainer().getView("EditView").isActive();
         // The comments icon flashes only if the edit view is active and a comment view exists.
         if (active && view != null)
            ((CommentsView)view).setFlashingIcon(stringSnapshot.hasComments());
      }
      
      // The counter is cleared and bound to the new string before the loaded text is counted.
      widthCounterView.clear();
      widthCounterView.setStringDataObject(activeStringDataObject);
      updateWidthCounterView(this.txtText.getText(), isSourceLanguage);
      
      // Editing needs an editable column, the object's edit right and no lock that applies.
      GuiUtil.setTextFieldEnabled(this.txtText, isEditable() && editRight);
      
      spellChecker.setDictionary(languageCode, countryCode);
      return true;
   }
   
   
   /**
    * Updates the width counter view
    * @param value the text to be counted
    */
   public void updateWidthCounterView(String value, boolean isSourceLangauge) {
      // Nothing is counted without an active string or text; the stored language code and source
      // flag from the last editCellValue are used.
      if (this.activeStringDataObject != null && value != null)
         this.widthCounterView.updateTextInformation(this.activeStringDataObject, value, languageCode, isSourceLanguage);
   }
   
   
   /**
    * @see com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView#clearView()
    */
   public void clearView() {
      // Label, text and flag are all emptied; apply does not call this, so committed text stays
      // visible.
      this.lblText.setText("");
      this.txtText.setText("");
      this.lblLanguageIcon.setIcon(null);
   }   
   
   
   /**
    * Sets the editor value to the component
    * @param value the value to be set
    */
   public void setEditorValue(String value) {
      this.txtText.setText(value);
      // The counter is refreshed along with the new text.
      updateWidthCounterView(value, isSourceLanguage);
   }
   
   
   /**
    * Sets the label text
    * @param text the text to be set
    */
   public void setLabelText(String text) {
      // The label is shown bold through HTML.
      this.lblText.setText("<html><b>" + text + "</b></html>");
   }


   /**
    * @see com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView#getContainer()
    */
   public Container getContainer() {
      return pnlMain;
   }

   /**
    * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
    */
   public void keyReleased(KeyEvent e) {
      super.keyReleased(e);

      // Each key release copies the full text to every selected cell and recounts its width.
      setSelectedCellValues(this.txtText.getText());
      updateWidthCounterView(this.txtText.getText(), isSourceLanguage);
   }

   /**
    * @see java.awt.event.FocusListner#focusGained(java.awt.event.FocusEvent)
    */
   public void focusGained(FocusEvent e) {
      TextUndoManager mgr = TextUndoManager.getUndoManager(this.txtText);
      // The area's undo manager is active in the menu and toolbar only while the area has focus.
      ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
   }

   /**
    * @see java.awt.event.FocusListner#focusLost(java.awt.event.FocusEvent)
    */
   public void focusLost(FocusEvent e) {
      // Losing focus commits the text, and outside a flush this also turns off retranslation
      // auto-apply; the text stays in the area.
      apply();
      TextUndoManager mgr = TextUndoManager.getUndoManager(this.txtText);
      ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
   }
   
   
   /**
    * @see com.galdevia.client.views.View#apply()
    */
   public void apply() {
      applyValue(this.txtText.getText());
      // During a flush from editCellValue, auto-apply stays on for the source text rows that
      // follow.
      if (!applying)
         ConfirmRetranslationWindow.setAutoApplyEnabled(false);
   }


   /**
    * @see com.galdevia.client.views.View#cancel()
    */
   public void cancel() {
      // Cancel rolls back and always turns off auto-apply, but unlike apply it leaves the area's
      // content as it is.
      rollbackChanges();
      ConfirmRetranslationWindow.setAutoApplyEnabled(false);
   }
}
