/*
 * Shows how the text of a selected string or translation measures against the pixel and
 * text-length limits stored on its parent string, using two progress bars plus word and character
 * counts. setSelectedData stores the object and calls refresh, which finds the text, the language
 * code and the string object, then runs updateRestrictionValues, updateStringRestrictions and
 * updateTextInformation in that order. The fields fontId, font, restrictionPixels and
 * restrictionTextLength are shared state: each setter replaces one of them and re-runs
 * updateStringRestrictions, which reads all of them. TextProperties does the measuring; this class
 * picks height over width when a height limit is positive and colours the bars red or green.
 */
package com.galdevia.client.views;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.MWSimpleProgressBar;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.fontDefinitions.SizeRestriction;
import com.galdevia.server.common.fontDefinitions.StringFont;
import com.galdevia.server.common.reservedToken.ReservedToken;
import com.galdevia.server.common.textProperties.TextProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WidthCounterView extends View implements ActionListener, KeyListener {

	private static final long serialVersionUID = 1L;

	public final static String VIEW_NAME = "WidthCounterView";
	
	private JPanel pnlCounter = null;
	private JLabel lblMaxWidth;
	private JLabel lblMaxLength;
	private MWSimpleProgressBar pbrMaxWidth;
	private MWSimpleProgressBar pbrMaxLength;
	private JLabel lblWordCount; 
	private JLabel lblCharacters; 

	/**
	 * Pixel and text-length limits parsed from the string's stored field values; null until
	 * updateRestrictionValues or a setter assigns them, and updateStringRestrictions reads both.
	 */
	private SizeRestriction restrictionPixels;
	private SizeRestriction restrictionTextLength;

	/**
	 * Last word count from TextProperties, 0 until a text has been measured; getWordCount returns
	 * it.
	 */
	private Integer wordCount = 0;
	
	private DataObject activeDataObject = null;	//This object is either a string or translation
	
	/**
	 * fontId names the font data object; font caches its snapshot and stays null while no font is
	 * set, which turns the pixel bar off.
	 */
	private String fontId;
	private FontSnapshot font = null;	
	
	public WidthCounterView(String name) {
		super(name, VIEW_NAME);
		initialize();
	}
	
	private void initialize() {

		// The preferred height is y plus height, 5 + 80 = 85, with the width fixed at 320.
		int y = 5;
		int width = 320;
		int height = 80;

		// With a null layout every child needs explicit bounds, so positions and sizes are fixed
		// and nothing resizes with the view.
		pnlCounter = new JPanel(null);
		pnlCounter.setBounds(0, 0, width, height);

		lblMaxWidth = new JLabel("Pixel Width:");
		lblMaxWidth.setBounds(10, 15, 80, 20);		
		pnlCounter.add(lblMaxWidth);
		pbrMaxWidth = new MWSimpleProgressBar(0, 0);
		pbrMaxWidth.setString("");
		pbrMaxWidth.setBounds(90, 17, 170, 19);
		pnlCounter.add(pbrMaxWidth);

		lblMaxLength = new JLabel("Text Length:");
		lblMaxLength.setBounds(10, 35, 80, 20);		
		pnlCounter.add(lblMaxLength);
		pbrMaxLength = new MWSimpleProgressBar(0, 0);
		pbrMaxLength.setString("");
		pbrMaxLength.setBounds(90, 37, 170,19);
		pnlCounter.add(pbrMaxLength);
		
		JLabel lblWcnt = new JLabel("Word Count:");
		lblWcnt.setBounds(10, 55, 80, 18);		
		pnlCounter.add(lblWcnt);
		
		lblWordCount = new JLabel();
		lblWordCount.setBounds(90, 55, 80, 18);
		pnlCounter.add(lblWordCount);
		
		JLabel lblChr = new JLabel("Characters:");
		lblChr.setBounds(10, 73, 80, 18);		
		pnlCounter.add(lblChr);
		
		lblCharacters = new JLabel();
		lblCharacters.setBounds(90, 73, 200, 18);
		pnlCounter.add(lblCharacters);

		y += height;
		Dimension preferredSize = new Dimension(width, y);
		pnlCounter.setPreferredSize(preferredSize);

		this.setLayout(new BorderLayout());
		this.add(pnlCounter);
	}
		
	@Override
	public void refresh() {
		// Without a selection there is nothing to measure and the current display is left as it
		// is.
		if (activeDataObject == null) {
			return;
		}
		
		String text = null;

		//Find text and language code
		boolean isSourceLanguage;	//True if this is the source language
		String languageCode;
		int dataType = activeDataObject.getDataTypeId();	
		
		DataObject stringDataObject = null;
		
		//Test if the dataType of the selected object is either a string (6) or translation (15)
		if(dataType == Repository.DATA_TYPE_ID_STRING) {			
			// A string holds the source-language text itself, so its language code comes from the
			// owning project; with no project the method returns before touching the bars.
			isSourceLanguage = true;

			stringDataObject = activeDataObject;
			StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
			text = stringSnapshot.getSourceLanguageText();
			Project project = ProjectManager.getProject(stringDataObject.getProjectId());
			if(project == null) return;
			languageCode = project.getSourceLanguageLanguageCode();
			
		} else if(dataType == Repository.DATA_TYPE_ID_TRANSLATION) {
			isSourceLanguage = false;
			
			// A translation's parent is the string that carries the font and the limits, while its
			// text and language code come from the translation's own fields.
			stringDataObject = activeDataObject.getParentDataObject();
			text = activeDataObject.getDataField(Repository.TRANSLATION_TEXT).getValue();
			languageCode = activeDataObject.getDataField(Repository.LANGUAGE_CODE).getValue();
			
		} else {
			// Any other data type leaves the display unchanged.
			return;
		}

		// Limits are loaded first, then the bar maxima are set, then the text is measured;
		// updateTextInformation loads the limits again from the same object.
		updateRestrictionValues(stringDataObject);

		updateStringRestrictions();
		
		updateTextInformation(stringDataObject, text, languageCode, isSourceLanguage);				
	}
	
	private void updateRestrictionValues(DataObject stringDataObject) {
		// A null object returns and keeps the previous font and limits.
		if(stringDataObject == null) return;

		fontId = stringDataObject.getDataField(Repository.FONT_ID).getValue();
		restrictionPixels = new SizeRestriction(stringDataObject.getDataField(Repository.STRING_MAX_PIXEL_WIDTH).getValue());
		restrictionTextLength = new SizeRestriction(stringDataObject.getDataField(Repository.STRING_MAX_TEXT_LENGTH).getValue());

		//Font definition
		if(fontId != null && !(fontId.equals(""))) {
			font = (FontSnapshot) DataController.getDataObject(fontId).getSnapshotData();
		}						
	}
	
	/**
	 * Re-reads the font for fontId, keeping the cached font when fontId is null, then sets each
	 * bar maximum: the max height when positive, else the max width. For example, height 3 gives a
	 * maximum of 3, while height 0 and width 120 give 120, and width 0 shows "<Unspecified>".
	 */
	public void updateStringRestrictions() {
		
		//Font definition
		if(fontId != null) {
			if(!fontId.equals("")) {
				font = (FontSnapshot) DataController.getDataObject(fontId).getSnapshotData();
			} else {
				font = null;
			}
		}

		//Update progressbars
		if(font != null) {
			if(restrictionPixels.getMaxHeight() > 0) {
				pbrMaxWidth.setMaximum(restrictionPixels.getMaxHeight());				
			} else { 
				pbrMaxWidth.setMaximum(restrictionPixels.getMaxWidth());
				if(restrictionPixels.getMaxWidth() == 0) {
					pbrMaxWidth.setString("<Unspecified>");
				}
			}
		} else {
			// Without a font no pixel size can be computed, so the pixel bar shows "<Unspecified>"
			// whatever the limit is.
			pbrMaxWidth.setString("<Unspecified>");
		}
		if(restrictionTextLength.getMaxHeight() > 0) {
			pbrMaxLength.setMaximum(restrictionTextLength.getMaxHeight());
		} else { 
			pbrMaxLength.setMaximum(restrictionTextLength.getMaxWidth());
			if(restrictionTextLength.getMaxWidth() == 0) {
				pbrMaxLength.setString("<Unspecified>");
			}
		} 

	}
	
	@Override
	public void setActive(boolean state) {
	}
	
	@Override
	public void setEditable(boolean edit) {
	}

	public void getData() {
	}

	/**
	 * Resets only the bars and labels; activeDataObject and the limits stay, so a later refresh
	 * redraws the same selection.
	 */
	public void clear() {
		//Clear progressbars
		pbrMaxWidth.setValue(0);
		pbrMaxWidth.setString("");
		pbrMaxLength.setValue(0);
		pbrMaxLength.setString("");
		
		//Clear text values
		lblWordCount.setText("0");		
		lblCharacters.setText("0");		

	}

	public void keyPressed(KeyEvent arg0) {	
	}
	
	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	public void actionPerformed(ActionEvent arg0) {
	}
		
	/**
	 * Main entry point: every selection change measures the new object at once.
	 */
	public void setSelectedData(DataObject dataObject) {
		this.activeDataObject = dataObject;
		refresh();
	}
	
	/**
	 * Updates the font, the limits and the bar maxima only; the bar values and counts keep their
	 * old numbers until the text is measured again.
	 */
	public void setStringDataObject(DataObject stringDataObject) {
	 	if(stringDataObject == null) return;
	 	
	 	updateRestrictionValues(stringDataObject);
	 	updateStringRestrictions();
	 	
	}
	
	/**
	 * Like the other setters, this replaces one input and redraws the maxima without measuring the
	 * text again.
	 */
	public void setFontId(String fontId) {
		this.fontId = fontId;
		updateStringRestrictions();
	}
	
	public void setMaxPixelDimensions(String maxPixelSize) {
		this.restrictionPixels = new SizeRestriction(maxPixelSize);
		updateStringRestrictions();
	}
	 	 
	public void setMaxTextLength(String maxTextSize) {
		this.restrictionTextLength = new SizeRestriction(maxTextSize);
		updateStringRestrictions();
	}
	
	public Integer getWordCount() {
		return wordCount;
	}

	/**
	 * Measures the text with TextProperties against the string's font, the project's reserved
	 * tokens and both limits, then fills the bars and labels.
	 */
	public void updateTextInformation(DataObject stringDataObject, String text, String languageCode, boolean isSourceLanguage) {
		updateRestrictionValues(stringDataObject);
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();

		// The source text is passed only for translations; for the source language it stays null.
		String sourceText = null;
		if(!isSourceLanguage) {
			sourceText = stringSnapshot.getSourceLanguageText();	
		}
		
		Project project = ProjectManager.getProject(stringDataObject.getProjectId());
		// Without a project the bars keep the maxima set by updateStringRestrictions and the
		// counts are not updated.
		if(project == null) return;
		
		StringFont stringFont = null;
		if(font != null) {
			stringFont = font.getStringFont();
		}
		
		//Get reserved tokens
		List<ReservedToken> reservedTokens = project.getReservedTokens();
		
		// Line breaks are added only when both limits have a height other than NO_DIMENSION.
		boolean addNewLines = (restrictionTextLength.getMaxHeight() != SizeRestriction.NO_DIMENSION) && (restrictionPixels.getMaxHeight() != SizeRestriction.NO_DIMENSION);

		TextProperties info = new TextProperties(text, sourceText, languageCode, stringFont, reservedTokens, restrictionPixels, restrictionTextLength, addNewLines);

		Integer calculatedPixelWidth = info.getPixelWidth();		
		Integer calculatedPixelHeight = info.getPixelHeight();
		Integer calculatedTextLength = info.getTotalTextLength();
		Integer calculatedTextHeight = info.getTextHeight();
		
		Integer maxTextLength = info.getTextMaxWidth();
		Integer maxTextHeight = info.getTextMaxHeight();
		Integer maxPixelWidth = info.getPixelMaxWidth();
		Integer maxPixelHeight = info.getPixelMaxHeight();
		
		wordCount = info.getWordCount();
		
		//Update labels
		lblMaxWidth.setText((maxPixelHeight > 0) ? "Pixel Height:" :  "Pixel Width:");
		lblMaxLength.setText((maxTextHeight > 0) ? "Text Height:" : "Text Length:");

		pbrMaxWidth.setString("");	//Reset
		
		if(font != null) {
			// A height limit takes precedence over width: with max height 40 and a measured height
			// of 52 the bar turns red and reads "52 of 40 pixels"; at 30 it turns green and reads
			// "30 of 40 pixels".
			if(maxPixelHeight > 0) {
				pbrMaxWidth.setMaximum(maxPixelHeight);
				if(calculatedPixelHeight > maxPixelHeight) {
					pbrMaxWidth.setForeground(ApplLook.COLOR_RED);
					pbrMaxWidth.setString("Too long");
				} else {
					pbrMaxWidth.setForeground(ApplLook.COLOR_GREEN);
					pbrMaxWidth.setString(null);
				}
				if(calculatedPixelHeight < Integer.MAX_VALUE) {	//Integer.MAX_VALUE means a word does not fit
					pbrMaxWidth.setValue(calculatedPixelHeight);
					pbrMaxWidth.setString(calculatedPixelHeight.toString() + " of " + maxPixelHeight.toString() + " pixels");
				} else {
					pbrMaxWidth.setValue(calculatedPixelWidth);
					pbrMaxWidth.setString("Word too long: " + calculatedPixelWidth.toString() + " of " + maxPixelWidth.toString() + " pixels");
				}
				
			} else if(maxPixelWidth > 0) {
				pbrMaxWidth.setMaximum(maxPixelWidth);
				if(calculatedPixelWidth > maxPixelWidth) {
					pbrMaxWidth.setForeground(ApplLook.COLOR_RED);
					pbrMaxWidth.setString("Too long");
				} else {
					pbrMaxWidth.setForeground(ApplLook.COLOR_GREEN);
					pbrMaxWidth.setString(null);
				}
				pbrMaxWidth.setValue(calculatedPixelWidth);
				pbrMaxWidth.setString(calculatedPixelWidth.toString() + " of " + maxPixelWidth.toString() + " pixels");
			}
		} 

		// Same rules for text size: with maxTextLength 20 and a text of 25 characters the bar
		// turns red and reads "25 of 20 chars".
		if(maxTextHeight > 0) {
			pbrMaxLength.setMaximum(maxTextHeight);
			if(calculatedTextHeight > maxTextHeight) {
				pbrMaxLength.setForeground(ApplLook.COLOR_RED);
				pbrMaxLength.setString("Too long");
			} else {
				pbrMaxLength.setForeground(ApplLook.COLOR_GREEN);
				pbrMaxLength.setString(null);
			}
			if(calculatedTextHeight < Integer.MAX_VALUE) {	//Integer.MAX_VALUE means a word does not fit
				pbrMaxLength.setValue(calculatedTextHeight); 
				pbrMaxLength.setString(calculatedTextHeight.toString() + " of " + maxTextHeight.toString() + " rows");
			} else {
				pbrMaxLength.setValue(calculatedTextLength);
				pbrMaxLength.setString("Word too long: " + calculatedTextLength.toString() + " of " + maxTextLength.toString() + " chars.");
			}
		} else if(maxTextLength > 0) {
			pbrMaxLength.setMaximum(maxTextLength);
			if(calculatedTextLength > maxTextLength) {
				pbrMaxLength.setForeground(ApplLook.COLOR_RED);
				pbrMaxLength.setString("Too long");
			} else {
				pbrMaxLength.setForeground(ApplLook.COLOR_GREEN);
				pbrMaxLength.setString(null);
			}
			pbrMaxLength.setValue(calculatedTextLength); 
			pbrMaxLength.setString(calculatedTextLength.toString() + " of " + maxTextLength.toString() + " chars");
		}

		lblWordCount.setText(wordCount.toString());
		// A null total length is shown as 0 characters.
		Integer totlaTextLength = (info.getTotalTextLength() != null) ? info.getTotalTextLength() : 0;
		lblCharacters.setText(totlaTextLength + "");


	}
	 	 	
}
