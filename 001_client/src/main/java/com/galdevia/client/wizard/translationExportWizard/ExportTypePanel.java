package com.galdevia.client.wizard.translationExportWizard;

import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.Excel.ExcelColor;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.translationExportWizard.translationExportTypeData.ExcelExportData;
import com.galdevia.client.wizard.translationExportWizard.translationExportTypeData.TranslationExportTypeData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableCellRenderer;

/**
 * This panel contains parameters for detail settings of exported options.
 */
public class ExportTypePanel extends JPanel implements ActionListener, DataFieldTable.DataFieldTableListener {
	private static final long serialVersionUID = 1L;	
	// The following settings are used during loading or saving export options settings:
	private static final String SETTING_FILE_TYPE = "fileType"; 
	private static final String SETTING_EXPORT_PATH = "exportPath";
	private static final String SETTING_INCLUDE_ALREADY_TRANSLATED = "alreadyTranslated";   
	private static final String SETTING_INCLUDE_NOT_TO_BE_TRANSLATED = "notToBeTranslated";
	private static final String SETTING_EXCEL_SETTINGS = "excelSettings";
	private static final String EXCEL_SEP1 = ",";
	private static final String EXCEL_SEP2 = ";";
	private static final String EXCEL_SEP3 = "\u00BD";
	/**
	 * Entry 0 of Repository.EXPORT_FILE_TYPES is left out, which gives the +1/-1 offset between
	 * combo index and file type.
	 */
	private static final String[] EXPORT_FORMATS = new String[] { Repository.EXPORT_FILE_TYPES[Repository.FILE_TYPE_EXCEL],
			Repository.EXPORT_FILE_TYPES[Repository.FILE_TYPE_CSV], Repository.EXPORT_FILE_TYPES[Repository.FILE_TYPE_SKV],
			Repository.EXPORT_FILE_TYPES[Repository.FILE_TYPE_XML] };
	/**
	 * Parallel to EXCEL_BORDER_NAMES; it is only used to find the index of the "Thin" entry (1).
	 */
	private static final Integer[] EXCEL_BORDERS = new Integer[]{0, 1, 5};
	private static final String[] EXCEL_BORDER_NAMES = new String[]{"None", "Thin", "Thick"};
	/**
	 * The order matches the java.awt.Font style constants: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC
	 * 3. The renderer passes the index straight to the Font constructor.
	 */
	private static final String[] EXCEL_TEXT_STYLE_NAMES = new String[]{"Plain", "Bold", "Italic", "Bold/Italic"};
	private static ExcelColor[] EXCEL_COLORS;
	private static String[] EXCEL_COLOR_NAMES;
	static {
		ExcelColor[] allColors = ExcelColor.getAllColors();
		Map<String,ExcelColor> mapColors = new HashMap<String,ExcelColor>();
		for (int i = 0; i < allColors.length; i++) {
			// get the name of the color:
			String colorName = allColors[i].getDescription();
			ExcelColor colour = allColors[i];
			if (!colour.equals(ExcelColor.AUTOMATIC) &&
					!colour.equals(ExcelColor.PALETTE_BLACK) &&
					!colour.equals(ExcelColor.TURQUOISE) &&
					!colour.equals(ExcelColor.UNKNOWN) &&
					!colour.equals(ExcelColor.DEFAULT_BACKGROUND) &&
					!colour.equals(ExcelColor.DEFAULT_BACKGROUND1)) {
				// Names are upper-cased so they match the upper-cased descriptions set in
				// loadExcelSetting. Colors whose upper-cased names are equal collapse to one
				// entry, and the last one put wins.
				mapColors.put(colorName.toUpperCase(), allColors[i]);
			}
		}
		EXCEL_COLOR_NAMES = new String[mapColors.size()];
		int count = 0;
		for (String colorName : mapColors.keySet()) {
			EXCEL_COLOR_NAMES[count++] = colorName;
		}

		// After sorting, EXCEL_COLORS is filled in the same order, so EXCEL_COLORS[i] is the color
		// named EXCEL_COLOR_NAMES[i]. Every lookup relies on these two arrays staying parallel.
		Arrays.sort(EXCEL_COLOR_NAMES);

		EXCEL_COLORS = new ExcelColor[EXCEL_COLOR_NAMES.length];
		for (int i = 0; i < EXCEL_COLOR_NAMES.length; i++) {
			EXCEL_COLORS[i] = mapColors.get(EXCEL_COLOR_NAMES[i]);
		}
	}
	private static final String ACTION_COMBO_VALUE_CHANGED = "combo_value_changed";

	/**
	 * Final and set in the constructor before createPanel, which reads it for the preferred width.
	 */
	private final int PANEL_WIDTH;  // will be set once.
	// Components:
	private JComboBox cmbExportFormat;
	private DataFieldTable tblExcelExportSettings;
	private JLabel[] lblExcelExportSettings;
	private JCheckBox cbxExcelProtected;
	private Rescaler rescaler;
	private boolean dataChanged = false;  // Indicates weather the user has made changes to the data.
	
	/**
	 * This panel contains parameters of the export process.
	 * @param width The width of the panel.
	 */
	public ExportTypePanel(int width, Rescaler rescaler) {
		// With no layout manager, every child is placed with setBounds, and the preferred size is
		// computed by hand at the end of createPanel.
		super(null);   // Important! Panel has no layout-manager.
		this.rescaler = rescaler;
		PANEL_WIDTH = width;
		createPanel();
		// Runs after createPanel because it touches the combo, table, labels and check box. Index
		// 0 is selected at start, so the Excel controls begin visible.
		updateTableStatus();
	}
	
	private void createPanel() {
		int y = 5;
		final int TABLE_HEIGHT = 160;
		final int TABLE_WIDTH = 760;
		// Create the components:
		// Label for the drop-down list of export formats:
		JLabel[] lblFormat = GuiUtil.newBigLabel(5, y, 250, "Export format", this);
		rescaler.addComponent(lblFormat[0], true, false, false, false);
		
		y += 30;
		// Create drop-down list with export format options:
		cmbExportFormat = new JComboBox(EXPORT_FORMATS);
		cmbExportFormat.setBounds(5, y, 250, 20);
		cmbExportFormat.setActionCommand(ACTION_COMBO_VALUE_CHANGED);
		cmbExportFormat.addActionListener(this);
		add(cmbExportFormat);

		y += 50;
		lblExcelExportSettings = GuiUtil.newBigLabel(5, y, TABLE_WIDTH, "Excel export settings", this);
		rescaler.addComponent(lblExcelExportSettings[0], true, false, false, false);
		
		y += 30;
		tblExcelExportSettings = new DataFieldTable();
		tblExcelExportSettings.setBounds( 5, y, TABLE_WIDTH, TABLE_HEIGHT );
		tblExcelExportSettings.addColumn( Repository.EXCEL_DESCRIPTION_TEXT, "Description", 260, false );
		tblExcelExportSettings.addColumn( Repository.EXCEL_FONT, "Font", 100, true );
		tblExcelExportSettings.addColumn( Repository.EXCEL_TEXT_STYLE, "Style", 80, true );
		tblExcelExportSettings.addColumn( Repository.EXCEL_TEXT_SIZE, "Size", 40, true );
		tblExcelExportSettings.addColumn( Repository.EXCEL_BORDER, "Border", 80, true );
		tblExcelExportSettings.addColumn( Repository.EXCEL_BACKGROUND_COLOR, "Background Color", 100, true );
		tblExcelExportSettings.addColumn( Repository.EXCEL_FOREGROUND_COLOR, "Foreground Color", 100, true );
		
		tblExcelExportSettings.setupDefaultCellRenderers();
		
		// Setup the cell renderer and cell editor:
		tblExcelExportSettings.setCellRenderer( 0, new PreviewTextRenderer() );  // description
		// Font name drop-down-list:
		tblExcelExportSettings.setCellEditor( 1, new DefaultCellEditor(new JComboBox(Repository.EXCEL_FONT_NAMES)) );
		// Style drop-down-list:
		tblExcelExportSettings.setCellEditor( 2, new DefaultCellEditor(new JComboBox(EXCEL_TEXT_STYLE_NAMES)) );
		// Font size-input: (10 - 20)
		tblExcelExportSettings.setCellEditor( 3, new FontSizeEditor() ); 
		// Border style drop-down-list:
		tblExcelExportSettings.setCellEditor( 4, new DefaultCellEditor(new JComboBox(EXCEL_BORDER_NAMES)) );
		// Background color drop-down-list:
		tblExcelExportSettings.setCellEditor( 5, new DefaultCellEditor(new JComboBox(EXCEL_COLOR_NAMES)) );
		// Foreground color drop-down-list:
		tblExcelExportSettings.setCellEditor( 6, new DefaultCellEditor(new JComboBox(EXCEL_COLOR_NAMES)) );
		// Rows are added before the table listener is registered, so filling the defaults does not
		// reach tableChanged.
		addDefaultRowValues();

		rescaler.addComponent(tblExcelExportSettings, true, true, false, false);
		
		tblExcelExportSettings.addTableListener( this );
		
		tblExcelExportSettings.setCellSelectionEnabled(true);
		
		add(tblExcelExportSettings);
		
		y += TABLE_HEIGHT + 20;
		// Lock Excel cells:
		cbxExcelProtected = new JCheckBox("Lock all cells except the target language cells in the Excel sheet.");
		cbxExcelProtected.setBounds(5, y, 400, 20);
		// Shares the combo's action command, so toggling the box also marks the data as changed.
		cbxExcelProtected.setActionCommand(ACTION_COMBO_VALUE_CHANGED);
		cbxExcelProtected.addActionListener(this);
		add(cbxExcelProtected);
		
		y += 30;
		// The height is the sum of the y steps: 5+30+50+30+160+20+30 = 325.
		Dimension preferredSize = new Dimension(PANEL_WIDTH-20, y);
		setPreferredSize(preferredSize);
	}
	
	/**
	 * Add rows for Excel export settings to the table with default settings. 
	 */
	public void addDefaultRowValues() {
		// Index into Repository.EXCEL_FONT_NAMES used for every default row.
		final int fontCalibri = Repository.EXCEL_FONT_CALIBRI;
		final int stylePlain = 0;
		// Each of these colors must survive the filter in the static block. The index is used
		// directly as an array index in addRow, and -1 would fail there.
		final int colorTan = getIndexOfValue(EXCEL_COLORS, ExcelColor.TAN);
		final int colorGray25 = getIndexOfValue(EXCEL_COLORS, ExcelColor.GRAY_25);
		final int colorGray50 = getIndexOfValue(EXCEL_COLORS, ExcelColor.GRAY_50);
		final int colorBlack = getIndexOfValue(EXCEL_COLORS, ExcelColor.BLACK);
		final int colorWhite = getIndexOfValue(EXCEL_COLORS, ExcelColor.WHITE);
		// Yields 1, the position of "Thin" in EXCEL_BORDER_NAMES.
		final int borderThin = getIndexOfValue(EXCEL_BORDERS, 1);
		tblExcelExportSettings.clearTable();
		
		// One row per description index 0..6, so Repository.EXCEL_DESCRIPTION_TEXTS needs at least
		// seven entries.
		addRow(Repository.EXCEL_STRING_ID, fontCalibri, stylePlain, 10, borderThin, colorGray25, colorGray50);
		addRow(Repository.EXCEL_TEXT_OLD_SOURCE_LANGUAGE, fontCalibri, stylePlain, 12, borderThin, colorWhite, colorBlack);
		addRow(Repository.EXCEL_TEXT_SOURCE_LANGUAGE, fontCalibri, stylePlain, 12, borderThin, colorWhite, colorBlack);
		addRow(Repository.EXCEL_TEXT_TARGET_NOT_TRANSLATED, fontCalibri, stylePlain, 12, borderThin, colorWhite, colorBlack);
		addRow(Repository.EXCEL_TEXT_TARGET_TRANSLATED, fontCalibri, stylePlain, 12, borderThin, colorWhite, colorBlack);
		addRow(Repository.EXCEL_TEXT_OTHER_COLUMNS, fontCalibri, stylePlain, 10, borderThin, colorGray25, colorBlack);
		addRow(Repository.EXCEL_TEXT_CHANGED_VALUE, fontCalibri, stylePlain, 12, borderThin, colorTan, colorBlack);
		
		// Filling the table is not a user change, so the flag is cleared afterwards.
		dataChanged = false;
	}
	
	/**
	 * Add a row to the table.
	 * @param descrIndex Index of the source text type description
	 * @param fontIndex Index of the font name
	 * @param styleIndex Index of the font style, e.g. Plain, Bold or Italic
	 * @param size The font size, e.g. 10 or 12
	 * @param borderIndex Index of the border style name
	 * @param bgColor Index of the background color
	 * @param fgColor Index of the text color
	 */
	private void addRow(int descrIndex, int fontIndex, int styleIndex, int size,
			int borderIndex, int bgColor, int fgColor) {
		Map<String,MapleDataField> dataFields = new HashMap<String,MapleDataField>();
		dataFields.put(Repository.EXCEL_DESCRIPTION_TEXT.getName(), new MapleDataField(Repository.EXCEL_DESCRIPTION_TEXT, Repository.EXCEL_DESCRIPTION_TEXTS[descrIndex]));
		dataFields.put(Repository.EXCEL_FONT.getName(), new MapleDataField(Repository.EXCEL_FONT, Repository.EXCEL_FONT_NAMES[fontIndex]));
		dataFields.put(Repository.EXCEL_TEXT_STYLE.getName(), new MapleDataField(Repository.EXCEL_TEXT_STYLE, EXCEL_TEXT_STYLE_NAMES[styleIndex]));
		// The size is kept as text; readers convert it back with getValueInt.
		dataFields.put(Repository.EXCEL_TEXT_SIZE.getName(), new MapleDataField(Repository.EXCEL_TEXT_SIZE, ""+size));
		dataFields.put(Repository.EXCEL_BORDER.getName(), new MapleDataField(Repository.EXCEL_BORDER, ""+EXCEL_BORDER_NAMES[borderIndex]));
		dataFields.put(Repository.EXCEL_BACKGROUND_COLOR.getName(), new MapleDataField(Repository.EXCEL_BACKGROUND_COLOR, EXCEL_COLOR_NAMES[bgColor]));
		dataFields.put(Repository.EXCEL_FOREGROUND_COLOR.getName(), new MapleDataField(Repository.EXCEL_FOREGROUND_COLOR, EXCEL_COLOR_NAMES[fgColor]));
		tblExcelExportSettings.addRow(false, false, dataFields);
	}
	/**
	 * Return the position of a value in the array, -1 if not found.
	 */
	private static int getIndexOfValue(Object[] values, Object value) {
		for (int i = 0; i < values.length; i++) {
			// Array elements must be non-null. A null search value is never equal to any element,
			// so the result is -1.
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Update the status of the table, show or hide all table components depending on
	 * the selected export format.
	 */
	private void updateTableStatus() {
		// Index 0 is EXPORT_FILE_TYPES[1], file type 1, the only type with Excel settings.
		boolean visible = (cmbExportFormat.getSelectedIndex() == 0); // Excel is selected
		// Show or hide all components:
		tblExcelExportSettings.setVisible(visible);
		lblExcelExportSettings[0].setVisible(visible);
		lblExcelExportSettings[1].setVisible(visible);
		cbxExcelProtected.setVisible(visible);
	}  // end of updateTableStatus()
	
	public TranslationExportTypeData generateExportData() {
		// Combo index i stands for file type i+1, because EXPORT_FORMATS starts at
		// EXPORT_FILE_TYPES[1]; index 0 gives file type 1, the Excel type tested below.
		// loadExportSettings undoes this with fileType-1.
		int fileType = cmbExportFormat.getSelectedIndex()+1;
		// Add extra information if needed:
		ExcelExportData[] excelExportDatas;
		// Other file types get an empty array, so saving writes an empty Excel settings entry for
		// them.
		if( fileType == Repository.FILE_TYPE_EXCEL ) {
			int nbrTableRows = tblExcelExportSettings.getRowCount();
			excelExportDatas = new ExcelExportData[nbrTableRows];
			for( int i=0; i < nbrTableRows; i++ ) {
				DataFieldRow dataFieldRow = tblExcelExportSettings.getDataFieldRow(i);
				// Description:
				String textType = dataFieldRow.getDataField( Repository.EXCEL_DESCRIPTION_TEXT.getName()).getValue();
				// -1 if the description is not one of Repository.EXCEL_DESCRIPTION_TEXTS.
				int textTypeIndex = getIndexOfValue(Repository.EXCEL_DESCRIPTION_TEXTS, textType);
				// Font:
				String fontName = dataFieldRow.getDataField( Repository.EXCEL_FONT.getName()).getValue();
				// Size:
				int fontSize = dataFieldRow.getDataField( Repository.EXCEL_TEXT_SIZE.getName()).getValueInt();
				// Style:
				String fontStyle = dataFieldRow.getDataField( Repository.EXCEL_TEXT_STYLE.getName()).getValue();
				int fontIndex = getIndexOfValue( EXCEL_TEXT_STYLE_NAMES, fontStyle );
				// Border:
				String borderName = dataFieldRow.getDataField( Repository.EXCEL_BORDER.getName()).getValue();
				int borderIndex = getIndexOfValue( EXCEL_BORDER_NAMES, borderName );
				// The border index (0..2) is stored, not the EXCEL_BORDERS entry; loadExcelSetting
				// maps the saved number back through EXCEL_BORDER_NAMES, so save and load must
				// both stay in index form.
				int borderValue = borderIndex;
				// Foreground color:
				String fgColorName = dataFieldRow.getDataField( Repository.EXCEL_FOREGROUND_COLOR.getName()).getValue();
				// The color is stored by its ExcelColor value. On load,
				// ExcelColor.getInternalColor turns it back into a name that must be one of
				// EXCEL_COLOR_NAMES.
				ExcelColor fgColor = EXCEL_COLORS[getIndexOfValue(EXCEL_COLOR_NAMES, fgColorName)];
				int fgColorValue = fgColor.getValue();
				// Background color:
				String bgColorName = dataFieldRow.getDataField( Repository.EXCEL_BACKGROUND_COLOR.getName()).getValue();
				ExcelColor bgColor = EXCEL_COLORS[getIndexOfValue(EXCEL_COLOR_NAMES, bgColorName)];
				int bgColorValue = bgColor.getValue();
				// create excel data object:
				excelExportDatas[i] = new ExcelExportData(textTypeIndex, fontName, fontIndex, fontSize, 
						borderValue, bgColorValue, fgColorValue, cbxExcelProtected.isSelected());
			}
		} else {
			// No extra information for other file types.
			excelExportDatas = new  ExcelExportData[0];
		}
	    return new TranslationExportTypeData(fileType, excelExportDatas);
	}
	
	/**
	 * Save the export settings to a file with character separated columns.
	 * If the file exists, then it will be over-written.
	 * @param settingsFilePath The file path to save the export options.
	 * @param exportOptionsPanel The panel with all export options excepting the Excel settings
	 */
	public void saveExportSettings(String settingsFilePath, ExportOptionsPanel exportOptionsPanel) {
		StringBuffer settings = new StringBuffer("");
		// Options of the ExportTypePanel:
		TranslationExportTypeData data = generateExportData();
		settings.append(SETTING_FILE_TYPE+"\u00a4"+data.fileFormat+'\u00a7');
		// Options of the associated ExportOptionsPanel:
		settings.append(SETTING_EXPORT_PATH+"\u00a4"+exportOptionsPanel.getExportPath()+'\u00a7');
		settings.append(SETTING_INCLUDE_NOT_TO_BE_TRANSLATED+"\u00a4"+exportOptionsPanel.isStringsNotToBeTranslatedIncluded()+'\u00a7');
		settings.append(SETTING_INCLUDE_ALREADY_TRANSLATED+"\u00a4"+exportOptionsPanel.isStringsAlreadyTranslatedIncluded()+'\u00a7');
		
		// Options of the Excel settings table (if exporting to Excel is selected):
		settings.append(SETTING_EXCEL_SETTINGS+"\u00a4");
		for( int i=0; i < data.excelExportData.length; i++ ) {
			ExcelExportData eData = data.excelExportData[i];
			// Text type index for Excel export: Can be used as a row-ID.
			settings.append( Repository.EXCEL_TEXT_TYPE_INDEX.getName() + EXCEL_SEP1 + eData.textType + EXCEL_SEP2);
			// Text style:
			settings.append( Repository.EXCEL_TEXT_STYLE.getName() + EXCEL_SEP1 + eData.textStyle + EXCEL_SEP2);
			// Text size:
			settings.append( Repository.EXCEL_TEXT_SIZE.getName() + EXCEL_SEP1 + eData.textSize + EXCEL_SEP2);
			// Font name:
			settings.append( Repository.EXCEL_FONT.getName() + EXCEL_SEP1 + eData.fontName + EXCEL_SEP2);
			// Border line style:
			settings.append( Repository.EXCEL_BORDER.getName() + EXCEL_SEP1 + eData.borderLineStyle + EXCEL_SEP2);
			// Background color:
			settings.append( Repository.EXCEL_BACKGROUND_COLOR.getName() + EXCEL_SEP1 + eData.backgroundColor + EXCEL_SEP2);
			// Foreground color:
			settings.append( Repository.EXCEL_FOREGROUND_COLOR.getName() + EXCEL_SEP1 + eData.foregroundColor + EXCEL_SEP2);
			// Protected sheet:
			settings.append( Repository.EXCEL_SHEET_PROTECTED.getName() + EXCEL_SEP1 + cbxExcelProtected.isSelected() + EXCEL_SEP2);
			// Separator between rows:
			settings.append( EXCEL_SEP3 );
		}
		settings.append('\u00a7');
		
		// Write settings to a file:
		try {
			// A write failure is only printed; the caller is not told.
			StringUtility.writeStringToFile(settings.toString(), settingsFilePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load the export settings from a file.
	 * @param settingsFilePath The file path of the settings file.
	 * @param exportOptionsPanel The panel with the export options to be updated.
	 */
	public void loadExportSettings(String settingsFilePath, ExportOptionsPanel exportOptionsPanel) {
		String fileData;
		try {
			fileData = StringUtility.readStringFromFile(settingsFilePath);
		} catch (IOException e) {
			e.printStackTrace();
			// If reading fails, nothing in either panel changes and the changed flag keeps its
			// value.
			return;
		}
		
		String [] settings = fileData.split("\u00a7");
		
		for( int i=0; i < settings.length; i++ ) {
			String [] setting = settings[i].split("\u00a4");
			// Only "name¤value" entries with exactly two parts are applied. String.split drops
			// trailing empty strings, so an entry with an empty value (an empty export path, or no
			// Excel rows for a non-Excel type) has one part and is skipped, leaving the current
			// value in place.
			if( setting.length == 2 ) {
				String settingName = setting[0];
				String settingValue = setting[1];
				
				if( settingName.equals( SETTING_EXPORT_PATH ) ) {    // ExportOptionsPanel
					exportOptionsPanel.setExportPath(settingValue);
				} else if( settingName.equals( SETTING_INCLUDE_NOT_TO_BE_TRANSLATED ) ) {
					exportOptionsPanel.setIncludeStringsNotToBeTranslated(StringUtility.stringToBoolean(settingValue));
				} else if( settingName.equals( SETTING_INCLUDE_ALREADY_TRANSLATED ) ) {
					exportOptionsPanel.setIncludeAlreadyTranslatedStrings(StringUtility.stringToBoolean(settingValue));
				} else if( settingName.equals( SETTING_FILE_TYPE ) ) {  // ExportTypePanel
					int fileType = StringUtility.stringToInteger(settingValue);
					// Inverse of the +1 in generateExportData.
					cmbExportFormat.setSelectedIndex(fileType-1);
				} else if( settingName.equals( SETTING_EXCEL_SETTINGS ) ) {  // Excel specific settings to be added to the table 
					// A trailing row separator does not produce an extra empty row.
					String [] excelSettings = settingValue.split(EXCEL_SEP3);
					for( int row=0; row < excelSettings.length; row++ ) {
						// Saved rows are laid onto existing table rows by position, so the table
						// must already hold at least as many rows as the file has, as
						// addDefaultRowValues provides.
						DataFieldRow dataFieldRow = tblExcelExportSettings.getDataFieldRow( row );
						String [] excelSettingsRow = excelSettings[row].split(EXCEL_SEP2);
						for( int j=0; j < excelSettingsRow.length; j++ ) {
							String [] values = excelSettingsRow[j].split(EXCEL_SEP1);
							// A pair that does not split into exactly two parts is ignored, so a
							// value containing ',' (or ';' or the row separator) is lost on load.
							if( values.length == 2 ) {
								loadExcelSetting( dataFieldRow, values[0], values[1] );
							}
						}
					}
				}
			}
		}
		
		// setSelectedIndex above fires actionPerformed, which sets the flag; clearing it here
		// keeps loaded values from counting as user edits.
		dataChanged = false;
	}

	/**
	 * Used in {@link #loadExportSettings(String, ExportOptionsPanel)} to handle each setting.
	 * @param dataFieldRow The container object to add the settings to
	 * @param name The name of the setting / dataField
	 * @param strValue The value to be added / entered in the Panel
	 */
	private void loadExcelSetting(DataFieldRow dataFieldRow, String name, String strValue) {
		if( name.equals(Repository.EXCEL_TEXT_TYPE_INDEX.getName())) {
			// Special case: we have to replace the row:
			int index = Integer.parseInt(strValue);
			int [] rowIndex = tblExcelExportSettings.getRowsWithValueInColumn(Repository.EXCEL_DESCRIPTION_TEXT, Repository.EXCEL_DESCRIPTION_TEXTS[index]);
			if( rowIndex.length > 0 ) {
				dataFieldRow = tblExcelExportSettings.getDataFieldRow( rowIndex[0] );
			}
		} else if( name.equals(Repository.EXCEL_TEXT_STYLE.getName()) ) {
			int index = Integer.parseInt(strValue);
			dataFieldRow.getDataField(Repository.EXCEL_TEXT_STYLE.getName()).setValue(EXCEL_TEXT_STYLE_NAMES[index]);
		} else if( name.equals(Repository.EXCEL_TEXT_SIZE.getName()) ) {
			dataFieldRow.getDataField(Repository.EXCEL_TEXT_SIZE.getName()).setValue(strValue);
		} else if( name.equals(Repository.EXCEL_FONT.getName()) ) {
			dataFieldRow.getDataField(Repository.EXCEL_FONT.getName()).setValue(strValue);
		} else if( name.equals(Repository.EXCEL_BORDER.getName()) ) {
			int value = Integer.parseInt(strValue);
			String borderName = EXCEL_BORDER_NAMES[value];
			dataFieldRow.getDataField(Repository.EXCEL_BORDER.getName()).setValue(borderName);
		} else if( name.equals(Repository.EXCEL_BACKGROUND_COLOR.getName()) ) {
			int value = Integer.parseInt(strValue);
			ExcelColor color = ExcelColor.getInternalColor(value);
			// The description is upper-cased to match the keys built in the static block;
			// otherwise the renderer's name lookup finds no color.
			dataFieldRow.getDataField(Repository.EXCEL_BACKGROUND_COLOR.getName()).setValue(color.getDescription().toUpperCase());
		} else if( name.equals(Repository.EXCEL_FOREGROUND_COLOR.getName()) ) {
			int value = Integer.parseInt(strValue);
			ExcelColor color = ExcelColor.getInternalColor(value);
			dataFieldRow.getDataField(Repository.EXCEL_FOREGROUND_COLOR.getName()).setValue(color.getDescription().toUpperCase());
		} else if( name.equals(Repository.EXCEL_SHEET_PROTECTED.getName()) ) {
			cbxExcelProtected.setSelected(Boolean.parseBoolean(strValue));
		}
	}

	/**
	 * Are the data in the table changed by the user?
	 * @return true if the user has made changes.
	 */
	public boolean isDataChanged() {
		return dataChanged;
	}
	
//=========================================================================================
//	Table Components:	
//=========================================================================================
	/**
	 * This renderer shows a preview of the the text
	 */
	class PreviewTextRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		public PreviewTextRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Styling comes from the other cells of the same row, so the preview follows the
			// current font, color and border choices.
			setText((String)value);
			// Set the font, if possible: 
			DataFieldRow dataFieldRow = tblExcelExportSettings.getDataFieldRow(row);
			// Font:
			String fontName = dataFieldRow.getDataField( Repository.EXCEL_FONT.getName()).getValue();
			// Size:
			int fontSize = dataFieldRow.getDataField( Repository.EXCEL_TEXT_SIZE.getName()).getValueInt();
			// Style:
			String fontStyle = dataFieldRow.getDataField( Repository.EXCEL_TEXT_STYLE.getName()).getValue();
			int fontIndex = getIndexOfValue( EXCEL_TEXT_STYLE_NAMES, fontStyle );
			Font font = new FontUIResource(fontName,fontIndex,fontSize); 
			if( font != null ) {
				this.setFont(font);
			}
			// Foreground color:
			String fgColorName = dataFieldRow.getDataField( Repository.EXCEL_FOREGROUND_COLOR.getName()).getValue();
			ExcelColor fgColor = EXCEL_COLORS[getIndexOfValue(EXCEL_COLOR_NAMES, fgColorName)];
			// Background color:
			String bgColorName = dataFieldRow.getDataField( Repository.EXCEL_BACKGROUND_COLOR.getName()).getValue();
			ExcelColor bgColor = EXCEL_COLORS[getIndexOfValue(EXCEL_COLOR_NAMES, bgColorName)];
			// Builds an AWT color from the RGB parts of the Excel color's default RGB.
			this.setBackground(new Color(bgColor.getDefaultRGB().getRed(), bgColor.getDefaultRGB().getGreen(), bgColor.getDefaultRGB().getBlue()));
			this.setForeground(new Color(fgColor.getDefaultRGB().getRed(), fgColor.getDefaultRGB().getGreen(), fgColor.getDefaultRGB().getBlue()));
			// Border:
			String borderName = dataFieldRow.getDataField( Repository.EXCEL_BORDER.getName()).getValue();
			int borderIndex = getIndexOfValue( EXCEL_BORDER_NAMES, borderName );
			// The border index doubles as the line thickness in pixels: None 0, Thin 1, Thick 2.
			this.setBorder(new LineBorder(Color.BLACK, borderIndex));
			// Row height:
			tblExcelExportSettings.setRowHeight(row, 2*fontSize-2); // 18 for size 10, 22 for size 12
			return this;
		}
	}

	/**
	 * This editor allows to change the font size of the text in the table.
	 * Only the following sizes are allowed: (ten to 20)
	 */
	class FontSizeEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		/**
		 * Start value 18, range 10 to 20, step 1.
		 */
		private JSpinner spinner = new JSpinner(new SpinnerNumberModel(18, 10, 20, 1));
		
		public FontSizeEditor() {
			// DefaultCellEditor needs some component; the check box is never shown because
			// getTableCellEditorComponent returns the spinner.
			super( new JCheckBox() );
		}
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			spinner.setValue(Integer.parseInt((String)value));
			return spinner;
		}

		@Override
		public Object getCellEditorValue() {
			return spinner.getModel().getValue();
		}
	}
	
	/**
	 * This method handles actions from the combo box and the check box.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if( actionCommand.equals(ACTION_COMBO_VALUE_CHANGED) ) {
			// Covers both the combo and the check box; a new format may show or hide the Excel
			// controls.
			dataChanged = true;
			// Update visibility of table and labels:
			updateTableStatus();
		}  
	}
	
	/**
	 * Handle changes for the table. An event is fired when the user makes
	 * a change in the table.
	 */
	public void tableChanged( DataFieldTable dataFieldTable ) {
		dataChanged = true;
	}
	
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, java.awt.event.MouseEvent evt){}
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes){}
	public void tableClicked( DataFieldTable dataFieldTable, MouseEvent e ){}
	public void tableRequestOpen( DataFieldTable dataFieldTable, List<DataFieldRow> rows ){}
	public void tableRowDeleted( DataFieldTable dataFieldTable, DataFieldRow row ){}
	public void tableRowSelected( DataFieldTable dataFieldTable, DataFieldRow row ){}
}
