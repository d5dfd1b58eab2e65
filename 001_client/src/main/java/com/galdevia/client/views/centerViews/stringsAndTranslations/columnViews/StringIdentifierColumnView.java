/*
 * Edits the string identifier name of the selected table cell in a fixed-size text pane, checking
 * and highlighting its content as LocScript after every change. editCellValue takes the cell only
 * if its column holds the string identifier name, loads the value from the cell's data object and
 * enables the pane from the column's editability and the object's edit right. On each key release,
 * the text is copied to all selected cells and checked again. focusLost and apply commit the text
 * through applyValue, cancel rolls back, and focus changes hand the pane's undo manager to the
 * menu and toolbar manager.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.locScript.GaldeViaFunctions;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.LocScriptEditorUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;

/**
 * Provides a view for string identifier names
 *
 */
public class StringIdentifierColumnView extends ColumnView implements FocusListener {
   /**
    * Provides a preferred row
    */
   public static final int ROW = 20;

   /**
    * Contains the main panel
    */
   protected JPanel pnlMain;
   /**
    * Provides the string identifier text pane
    */
   private JTextPane txtStringIdentifier;
   /**
    * Provides the rescaler
    */
   protected Rescaler rescaler;
   /**
    * Provides the checker for unique string identifiers
    */
   private UniqueStringIdentifierChecker uniqueStringIdentifierChecker;
   /**
    * Provides the parser for LocScript syntax validation
    */
   private LocScriptParser scriptParser = new LocScriptParser(new GaldeViaFunctions());
   
   
   /**
    * Constructor
    * @param editView the parent edit view
    * @param centerView the center view called to edit the values
    * @param rescaler the rescaler
    */
   public StringIdentifierColumnView(EditView editView, StringCenterView centerView, Rescaler rescaler) {
      // The center view given to super is read in initializeView by the unique identifier checker,
      // and the rescaler is used there too, so both must be set before initializeView runs.
      super(editView, centerView);
      
      this.rescaler = rescaler;
      
      initializeView();
      populating = false;
   }
   
   
   /**
    * Initializes the view
     | 500px |
    ____________ _
   |StringIdent | | 42px |
   |------------|  
    */
   protected void initializeView() {
      // y tracks the vertical layout position and ends as the panel's preferred height.
      int y = 5;
      
      pnlMain = new JPanel(null);

      // string identifier name /////////////////////////////////////////////////////////////////////////////////////////////

      JLabel lblText = new JLabel("<html><b>String Identifier Name</b></html>");
      lblText.setBounds(5, y, 200, ROW);
      pnlMain.add(lblText);
      
      txtStringIdentifier = new JTextPane();
      txtStringIdentifier.addKeyListener(this);
      txtStringIdentifier.setCaretPosition(0);
      txtStringIdentifier.setMargin(new Insets(0, 0, 0, 0));
      txtStringIdentifier.addKeyListener(this);
      txtStringIdentifier.addFocusListener(this);
      
      JScrollPane spnText = new JScrollPane(txtStringIdentifier);
      // The pane sits one row below the label at (5, 25), 500 wide and 42 high, and both scroll
      // bars are disabled, so it shows a fixed area.
      spnText.setBounds(5, y+ROW, 500, 42);
      spnText.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      spnText.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      pnlMain.add(spnText);
      rescaler.addComponent(spnText, true, false, false, false);

      GuiUtil.changeTabBehavior(txtStringIdentifier);
      GuiUtil.extendCutCopyPasteFeature(txtStringIdentifier);
      txtStringIdentifier.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
      TransferHandler transferHandeler = new UnicodePasteTransferHandler();
      txtStringIdentifier.setTransferHandler(transferHandeler);

      // The checker is bound to the pane and center view once here and is pointed at a data object
      // each time editCellValue loads a cell.
      this.uniqueStringIdentifierChecker = new UniqueStringIdentifierChecker(txtStringIdentifier, centerView);
      
      // init undo manager //////////////////////////////////////////////////////////////////////////////////////////////////

      TextUndoManager.getUndoManager(txtStringIdentifier);
      
      // 5 + 20 + 20 + 20 + 10 gives a height of 75.
      y += ROW+ROW+ROW+10;
      
      Dimension preferredSize = new Dimension(700, y);
      pnlMain.setPreferredSize(preferredSize);      
   }
   
   
   /**
    * Performs syntax check against LocScript-code
    * @return the syntax result
    */
   private boolean syntaxCheck() {
      // Each call parses the whole current text against the string identifier variables.
      boolean valid = scriptParser.syntaxCheckScript(txtStringIdentifier.getText(), Variables.getStringIdentifierVariables(), true);
      // Highlighting reads the script information of the parse just run, so it must follow
      // syntaxCheckScript.
      LocScriptEditorUtil.highlightScriptCode(txtStringIdentifier, scriptParser.getScriptInformation(), true);
   
      return valid;
   }
   
   
   /**
    * @see com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView#editCellValue(com.galdevia.client.searchEngine.ResultColumnDefinition)
    */
   public boolean editCellValue(ResultColumnDefinition colDef) {
      // Selection, column and changed flag are reset before the field check, so they are updated
      // even when the view declines the cell.
      setDataChanged(false);
      setEditable(colDef.isEditable());
      selectedRows = centerView.getTable().getSelectedRowIndices();
      selectedCol = centerView.getTable().getSelectedColumn();
      this.colDef = colDef;

      FieldDefinition fieldDefinition = colDef.getFieldDefinition();
      // Columns for any other field make this view return false without touching the pane.
      if (!fieldDefinition.equals(Repository.STRING_IDENTIFIER_NAME))
         return false;

      txtStringIdentifier.setFont(ApplicationEngine.getFont("Dialog", Font.PLAIN, 11));
      
      DataObject dataObject =  centerView.getDataObjectFromSelectedRowAndColumn();
      
      boolean editRight = true;
      
      // Without a data object, the pane is emptied and editRight stays true, so the column's
      // editability alone decides whether editing is allowed.
      if (dataObject != null) {
         this.uniqueStringIdentifierChecker.initialize(dataObject);
         
         MapleDataField dataFiled = dataObject.getDataField(Repository.STRING_IDENTIFIER_NAME.getName(), false);
         // If the object has no such field, the method returns false and the pane keeps its
         // previous text.
         if (dataFiled == null)
            return false;
         
         txtStringIdentifier.setText(dataFiled.getValue());
         editRight = dataObject.getAccessRights().getEditRight(); 
      } else
         txtStringIdentifier.setText("");
      
      // Editing needs both an editable column and the object's edit right.
      GuiUtil.setTextFieldEnabled(txtStringIdentifier, isEditable() && editRight);
      // The check also runs on empty text, so old highlighting is replaced by that of the new
      // content.
      syntaxCheck();
      
      return true;
   }
   
   
   /**
    * @see com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView#clearView()
    */
   public void clearView() {
      txtStringIdentifier.setText("");
   }   
   
   
   /**
    * Sets the editor value to the component
    * @param value the value to be set
    */
   public void setEditorValue(String value) {
      txtStringIdentifier.setText(value);
      // Text set from outside is checked again, just like typed text.
      syntaxCheck();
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

      // The current text is written to every selected cell on each key release and then checked
      // again.
      setSelectedCellValues(txtStringIdentifier.getText());
      syntaxCheck();
   }

   /**
    * @see java.awt.event.FocusListner#focusGained(java.awt.event.FocusEvent)
    */
   public void focusGained(FocusEvent e) {
      TextUndoManager mgr = TextUndoManager.getUndoManager(txtStringIdentifier);
      // The pane's undo manager is active in the menu and toolbar only while the pane has focus.
      ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(mgr);
   }

   /**
    * @see java.awt.event.FocusListner#focusLost(java.awt.event.FocusEvent)
    */
   public void focusLost(FocusEvent e) {
      // The value is applied before the undo manager is released; the pane keeps its text so
      // editing can continue when focus returns.
      applyValue(txtStringIdentifier.getText());
      TextUndoManager mgr = TextUndoManager.getUndoManager(txtStringIdentifier);
      ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(mgr);
   }
   
   
   /**
    * @see com.galdevia.client.views.View#apply()
    */
   public void apply() {
      // Unlike focusLost, apply empties the pane after committing.
      applyValue(txtStringIdentifier.getText());
      clearView();
   }


   /**
    * @see com.galdevia.client.views.View#cancel()
    */
   public void cancel() {
      // Changes are rolled back before the pane is emptied.
      rollbackChanges();
      clearView();
   }
}
