/*
 * Draws a table cell as a panel holding two small progress bars. The bars show how close a
 * translation comes to its string's pixel-size limit and text-length limit. For each cell,
 * getTableCellRendererComponent takes the language quick code from the column's field definition
 * id and the string id from the row's STRING_ID field. It then finds the managed string object and
 * its translation in that language, and passes the text, language code and source-language flag to
 * calculateTextSize. calculateTextSize reads the string's font and its two SizeRestriction values,
 * lets TextProperties measure the text, and sets each bar's maximum, value and visibility. One
 * panel is reused for every cell, so both bars are hidden again near the start of each call.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.MWSimpleProgressBar;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.fontDefinitions.SizeRestriction;
import com.galdevia.server.common.fontDefinitions.StringFont;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.reservedToken.ReservedToken;
import com.galdevia.server.common.textProperties.TextProperties;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

public class STStringConstraintsCellRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	protected FieldDefinition fieldDefinition;

	/**
	 * Upper bar: pixels used against the string's pixel limit, using the height limit instead of
	 * the width limit when a height limit is set.
	 */
	MWSimpleProgressBar pbrPixelWidth;

	/**
	 * Lower bar: text used against the string's text-length limit, using the text-height limit
	 * instead when one is set.
	 */
	MWSimpleProgressBar pbrTextLength;

	/**
	 * Font snapshot of the string being measured; calculateTextSize overwrites it on each call
	 * that has a string object and reads it again to decide whether the pixel bar is shown.
	 */
	private FontSnapshot font = null;

	/**
	 * Replaced in the constructor by the default renderer's border and then used for every
	 * unfocused cell.
	 */
	private Border defualtBorder = new EmptyBorder(1, 1, 1, 1);

	private Color defaultBackgroundColor;

	private Color defaultForegroundColor;

    public STStringConstraintsCellRenderer(FieldDefinition fieldDefinition)
    {
    	super();
    	this.fieldDefinition=fieldDefinition;
     	// With no layout manager, the bars appear only where setBounds places them on each render.
     	setLayout(null);
    	pbrPixelWidth = new MWSimpleProgressBar(0,0);
    	add(pbrPixelWidth);
    	pbrTextLength = new MWSimpleProgressBar(0,0);
    	add(pbrTextLength);
    	
    	// A throwaway standard renderer supplies the look-and-feel foreground, background and
    	// border, so this panel matches ordinary cells; the colors are kept and passed to
    	// setCellColor on every render.
    	DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
    	defaultForegroundColor = defaultRenderer.getForeground();
    	defaultBackgroundColor = defaultRenderer.getBackground();
    	defualtBorder = defaultRenderer.getBorder();
     	setForeground(defaultForegroundColor);
     	setBackground(defaultBackgroundColor);
     	setBorder(defualtBorder);
    }
    
    
    
  
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
    {
 
     	// When the row cannot be set up, the panel is returned as the last rendered cell left it,
     	// with that cell's colors, border and bars.
     	if(!STDefaultCellRenderer.initializeRowProperties(row, table)) return this;
      //Set selection Border of cell
     	setSelectionBorder(table, isSelected, hasFocus, row, column);

     	// setup progressbars
     	pbrPixelWidth.setBounds(2,2,66,8);
     	// The pixel bar spans y 2 to 10 and the text bar y 8 to 16, each 66 pixels wide.
     	pbrTextLength.setBounds(2,8,66,8);
     	// The cast needs the JTable to be a DataFieldTable wrapper, which gives access to rows and
     	// columns by field.
     	DataFieldTable tblTable = ((DataFieldTable.WrappedTable) table).getDataFieldTable();
     	STDefaultCellRenderer.setCellColor(tblTable,this,this.defaultForegroundColor,this.defaultBackgroundColor, false, isSelected, row, column);
     	// Both bars start hidden for every cell; calculateTextSize shows them when it applies.
     	this.pbrPixelWidth.setVisible(false);
     	this.pbrTextLength.setVisible(false);
     	
		//find language by quickcode
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(column);
		// Every early return from here on leaves both bars hidden, so cells without data show an
		// empty panel in the current cell color.
		if(dataFieldColumn==null) return this;
		
		// The column's field definition id serves as the language quick code for finding the
		// translation.
		String langQuickCode =dataFieldColumn.getFieldDefinition().getId();
		if(langQuickCode==null) return this;
		
		//find translation for current language
		MapleDataField dataField =tblTable.getRow(row,Repository.STRING_ID.getName());
		if(dataField==null) return this;
	
		String stringId = dataField.getValue();
    
		// Only strings held by DataController are measured; other string ids get no bars.
		if(!DataController.isDataObjectManaged(stringId)) return this;
		DataObject stringDataObject = DataController.getDataObject(stringId);
    	if(stringDataObject==null) return this;
		
    	StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData();
   		if(stringSnapshot==null) return this;
   		
   		//check if string has a translation for selected language
   		
   		DataObject translationDataObject = stringSnapshot.getTranslationDataObject(langQuickCode);
 		if(translationDataObject==null) 
 		{
 			this.pbrPixelWidth.setVisible(false);
 			this.pbrTextLength.setVisible(false);
 			return this;
 		}
 		
 		DataObject sourceLanguageDataObject=stringSnapshot.getSourceLanguageDataObject();
 		boolean isSourceLanguage = false;
 		if(sourceLanguageDataObject!=null)
 		{
 			// True when the column's translation is the source translation itself;
 			// calculateTextSize then passes null as the comparison text.
 			isSourceLanguage=(sourceLanguageDataObject.equals(translationDataObject));
 		}
 		
 		String text = translationDataObject.getDataValue(Repository.TRANSLATION_TEXT);
 		String languageCode = translationDataObject.getDataValue(Repository.LANGUAGE_CODE);
 		
 		//Updates progressbars
 		this.calculateTextSize(stringDataObject,text,languageCode,isSourceLanguage);
  		
        return this;
    } 
    

 
    /************************************ UTILITY METHODS ***************************************/

 	/**
	 *  This method is called each time a cell in a column
	 *  using this renderer needs to be rendered.
	 *  It sets colors and Border of cell
	 */
	private void setSelectionBorder(JTable table, boolean isSelected,boolean hasFocus, int row, int column) 
	{
		//set border
		if (hasFocus) {
			// A focused, selected cell takes the look-and-feel's selected-focus border, and falls
			// back to the plain focus border when that key gives none.
			Border border = null;
			if (isSelected) {
				border = DefaultLookup.getBorder(this, ui, "Table.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = DefaultLookup.getBorder(this, ui, "Table.focusCellHighlightBorder");
			}
			setBorder(border);

			// Focus colors are applied only to focused, unselected, editable cells, and a null
			// lookup keeps the current color.
			if (!isSelected && table.isCellEditable(row, column)) {
				Color col;
				col = DefaultLookup.getColor(this, ui, "Table.focusCellForeground");
				if (col != null) {
					super.setForeground(col);
				}
				col = DefaultLookup.getColor(this, ui, "Table.focusCellBackground");
				if (col != null) {
					super.setBackground(col);
				}
			}
		} else {
			setBorder(defualtBorder);
		}

	}
 
	/**
	 * calculates max text length, max pixel width and updates the progress bars
	 * @param stringDataObject string resource data object
	 * @param text  target text
	 * @param languageCode  target language code
	 * @param isSourceLanguage  state if the target translation is equal to the source translation
	 */
		private void calculateTextSize(DataObject stringDataObject,String text,String languageCode,boolean isSourceLanguage)
		{
			// All limits start at 0, so with a null string object the visibility checks at the end
			// hide both bars.
			Integer maxTextLength=0;
			Integer maxTextHeight=0;
	      	Integer maxPixelWidth=0;
	      	Integer maxPixelHeight=0;
	      	
 			if(stringDataObject!=null)
 			{
 				StringSnapshot stringSnapshot = (StringSnapshot)stringDataObject.getSnapshotData();
 				
 				//get text for source language
 				String sourceLanguageText =  isSourceLanguage?null:stringSnapshot.getSourceLanguageText();
 				
 				//get restrictions from stringdataObject
 				String fontId =stringDataObject.getDataField(Repository.FONT_ID).getValue(); 		
		    	// Each SizeRestriction is built from the raw value stored in the string's field.
		    	SizeRestriction restrictionPixels=new SizeRestriction(stringDataObject.getDataField(Repository.STRING_MAX_PIXEL_WIDTH).getValue());
		    	SizeRestriction restrictionTextLength=new SizeRestriction(stringDataObject.getDataField(Repository.STRING_MAX_TEXT_LENGTH).getValue());
	     		// font is a field. It is cleared first and set again only for a non-empty id.
	     		font=null;
	     		// A null or empty font id leaves font null, which keeps the pixel bar hidden.
	     		if(fontId!=null)
	     		{
	     			if(!fontId.equals(""))
	     			{	
	     				font=(FontSnapshot)DataController.getDataObject(fontId).getSnapshotData();		
	     			}
	     			else
	     			{
	     				font=null;
	     			}
	     		}
	      		
	     		// get project data
	      		Project project = ProjectManager.getProject(stringDataObject.getProjectId());
	      		// Without a project the method returns before the visibility lines, so both bars
	      		// stay hidden as the caller left them.
	      		if(project==null) return;
	      		
	     		List<ReservedToken> reservedTokens=project.getReservedTokens();
	     		StringFont stringFont=null;
	     		if(font!=null)
	     		{
	     			 stringFont=font.getStringFont();
	     		}
	     		// Line breaks are taken into account only when both restrictions define a maximum
	     		// height; if either one is NO_DIMENSION they are not.
	     		boolean addNewLines = restrictionTextLength.getMaxHeight()!=SizeRestriction.NO_DIMENSION && restrictionPixels.getMaxHeight()!=SizeRestriction.NO_DIMENSION;
	     		// get anylisis information about text
	     		TextProperties info = new TextProperties( text, sourceLanguageText, languageCode, stringFont, reservedTokens,restrictionPixels, restrictionTextLength, addNewLines);
	     		
		      	
	     		// get the maximum values for the progressbars
		      	maxTextLength=info.getTextMaxWidth();
		      	maxTextHeight=info.getTextMaxHeight();
		      	maxPixelWidth=info.getPixelMaxWidth();
		      	maxPixelHeight=info.getPixelMaxHeight();
		      	
		    	 // update pixelwidthbar
		    	 if(font!=null)
		    	 {
		    		 Integer calculatedPixelWidth= info.getPixelWidth();
		    		 Integer calculatedPixelHeight = info.getPixelHeight();
		    		 // A positive pixel height limit takes priority. For example, a height limit
		    		 // of 32 and a measured height of 40 give maximum 32 and value 40. With a
		    		 // height limit of 0, a width limit of 200 and a measured width of 150 give
		    		 // maximum 200 and value 150.
		    		 if(maxPixelHeight>0)
		    		 {
		    			 pbrPixelWidth.setMaximum(maxPixelHeight);
		    			 pbrPixelWidth.setValue(calculatedPixelHeight);
		    		 }
		    		 else
		    		 {
		    			 pbrPixelWidth.setMaximum(maxPixelWidth);
		    			 pbrPixelWidth.setValue(calculatedPixelWidth);
		    		 }
		    	 }
		    	 
	     		Integer textLength=info.getTotalTextLength();
	      		// The text bar follows the same rule: with maxTextHeight above 0 it shows
	      		// textHeight against that limit, otherwise the total text length against
	      		// maxTextLength.
	      		Integer textHeight = info.getTextHeight();
		    	 
		    	// update textlengthbar
		    		if(maxTextHeight>0)
		    		{
		    			this.pbrTextLength.setMaximum(maxTextHeight);
		    			this.pbrTextLength.setValue(textHeight);
		    		}
		    		else
		    		{
		    			this.pbrTextLength.setMaximum(maxTextLength);
		    			this.pbrTextLength.setValue(textLength);
		    		}
      		}  
		    		// Visibility depends only on the width and length limits, so a bar whose width
		    		// or length limit is 0 stays hidden even when a height limit is set.
		    		this.pbrPixelWidth.setVisible((maxPixelWidth!=0)&&(font!=null));
		    		this.pbrTextLength.setVisible((maxTextLength!=0));
	    	 
		}
	
		
/**************************************** END OF UTILITY METHODS *************************************/
	
}
