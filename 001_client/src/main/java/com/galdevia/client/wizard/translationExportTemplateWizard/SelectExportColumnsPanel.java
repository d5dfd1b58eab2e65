/*
 * Builds a two-list column picker for translation export templates. The left table holds every
 * column the active project can export, and the right table holds the chosen columns in export
 * order. The constructor lays out fixed-position components and fills the left table;
 * setupColumnsFromString or selectMandatoryColumns then move rows across. Rows travel between the
 * tables as DataFieldRow data items carrying KEY, DATA_NAME, language code, country code,
 * description and a flag that the code sets for mandatory columns and reads back through
 * isGhostRow. generateColumnDefinitionString writes the right table in the same separator format
 * that setupColumnsFromString reads.
 */
package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The SelectExportColumnsPanel is a GUI component for selecting which columns
 * to include in an export.
 * 
 */
public class SelectExportColumnsPanel extends JPanel implements
		ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Vertical step in pixels between layout bands: createPanel moves y down one ROW below the
	 * headers and ten ROWs below the tables.
	 */
	protected static final int ROW = 20;
	
	private static final String ACTION_ADD = "add";
	private static final String ACTION_REMOVE = "remove";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";
	
	/**
	 * Width from the caller; the information label and the preferred width are both this value
	 * minus 20.
	 */
	private final int PANEL_WIDTH;
	
	/**
	 * Chooses which mandatory list applies and whether DATA_CHILD_ORDER and DATA_OBJECT_PATH are
	 * offered as mandatory rows.
	 */
	private boolean isDialogueExportTemplate;
	/**
	 * Null means no target language: the target text and status descriptions get no language
	 * suffix and no other-language translation columns are offered.
	 */
	private String targetLanguageId;
	
	private DataFieldTable tblAvailableColumns;
	/**
	 * Right-hand table; its row order is the export order written by
	 * generateColumnDefinitionString.
	 */
	public DataFieldTable tblSelectedColumns;
	
	private JLabel lblInformation;
	/**
	 * Kept so setEnabled(true) can restore the normal text after the lock warning has replaced it.
	 */
	private String informationText;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnUp;
	private JButton btnDown;

	private Rescaler rescaler;
	
	/**
	 * Column names that removeColumns refuses to move back and that setupColumnsFromString re-adds
	 * with the mandatory flag, for plain string exports.
	 */
	private static final String[] MANDATORY_STRING_EXPORT_COLUMNS = {
		Repository.STRING_ID.getName(),
		Repository.STRING_IDENTIFIER_NAME.getName(),
		Repository.OLD_SOURCE_LANGUAGE_TEXT.getName(),
		Repository.SOURCE_LANGUAGE_TEXT.getName(),
		Repository.TARGET_LANGUAGE_TEXT.getName(),
	};
	/**
	 * Dialogue variant of the mandatory list, adding DATA_CHILD_ORDER and DATA_OBJECT_PATH, which
	 * setupColumns treats as required to import dialogue strings back.
	 */
	private static final String[] MANDATORY_DIALOGUE_EXPORT_COLUMNS = {
		Repository.STRING_ID.getName(),
		Repository.STRING_IDENTIFIER_NAME.getName(),
		Repository.DATA_CHILD_ORDER.getName(),
		Repository.DATA_OBJECT_PATH.getName(),
		Repository.OLD_SOURCE_LANGUAGE_TEXT.getName(),
		Repository.SOURCE_LANGUAGE_TEXT.getName(),
		Repository.TARGET_LANGUAGE_TEXT.getName(),
	};
	
	public SelectExportColumnsPanel(int width, boolean isDialogueExportTemplate,
			String targetLanguageId, Rescaler rescaler) {
		// A null layout manager means every child is placed only by the fixed setBounds values in
		// createPanel.
		super(null);
		this.rescaler = rescaler;
		this.targetLanguageId = targetLanguageId;
		this.isDialogueExportTemplate = isDialogueExportTemplate;
		PANEL_WIDTH = width;
		// createPanel must run first, since setupColumns clears and fills the tables it creates.
		createPanel();
		setupColumns();
	}
	
	/**
	 * The same listener is attached to both tables, so it hears changes on either side of the
	 * picker.
	 */
	@SuppressWarnings("unchecked")
	public void addTableListener(DataFieldTable.DataFieldTableListener listener) {
		tblAvailableColumns.addTableListener(listener);
		tblSelectedColumns.addTableListener(listener);
	}
	
	public void setEnabled(boolean enabled) {
		// Guards against a call before createPanel has built the tables and buttons, since every
		// following line dereferences them.
		if(tblAvailableColumns == null)
			return;
		tblAvailableColumns.setEnabled(enabled);
		tblSelectedColumns.setEnabled(enabled);
		btnAdd.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
		btnUp.setEnabled(enabled);
		btnDown.setEnabled(enabled);
		String text = "<html><font color=\"red\"><b>Information:</b> " +
		"You may not change the columns, since there are exports with the current column setup that's " +
		"not yet been imported." +
		"<br>You may change the columns again once all open exports have been imported.</font><html>";
		// Enabled shows the normal instructions; disabled swaps in the warning that open exports
		// lock the column setup.
		lblInformation.setText(enabled ? informationText : text);
	}
	
	private void createPanel() {
		
		int y = 5;
		
		int width = PANEL_WIDTH;
		int TABLE_WIDTH = 300;
		int TABLE_HEIGHT = 190;
		
		// Panel border
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Headers
		final JLabel[] lblSysLang = GuiUtil.newBigLabel(5, y, 300, "Available columns", this);
		rescaler.addComponent(lblSysLang[0], true, false, false, false);
		final JLabel[] lblProjLang = GuiUtil.newBigLabel(365, y, 300, "Columns to export", this);
		rescaler.addComponent(lblProjLang[0], false, false, true, false);
		
		// Table of available columns
		y += ROW;
		// y is 25 here, so y2 is 88 and the four buttons sit at 88, 113, 143 and 168 in the gap
		// between the tables, which span x 5 to 305 and 365 to 665.
		int y2 = y+63;
		
		tblAvailableColumns = new DataFieldTable();
		tblAvailableColumns.setBounds(5, y, TABLE_WIDTH, TABLE_HEIGHT);
		tblAvailableColumns.addColumn(Repository.KEY, "", 0, false);
		tblAvailableColumns.addColumn(Repository.DATA_NAME, "", 0, false);
		tblAvailableColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblAvailableColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblAvailableColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		
		tblAvailableColumns.setupDefaultCellRenderers();
		
		TableCellRenderer flagRenderer = new FlagIconRenderer(tblAvailableColumns, ResourceManager.RES_ICON_FIELD_TEXT);
		// Column 0 shows a flag icon through FlagIconRenderer and is pinned at 30 pixels wide.
		tblAvailableColumns.setCellRenderer(0, flagRenderer);
		tblAvailableColumns.getColumn(0).setMinWidth(30);
		tblAvailableColumns.getColumn(0).setMaxWidth(30);
		rescaler.addComponent(tblAvailableColumns, true, true, false, false);
		add(tblAvailableColumns);
		
		// Table of columns to export
		tblSelectedColumns = new DataFieldTable();
		tblSelectedColumns.setBounds(365, y, TABLE_WIDTH, TABLE_HEIGHT);
		tblSelectedColumns.addColumn(Repository.KEY, "", 0, false);
		tblSelectedColumns.addColumn(Repository.DATA_NAME, "", 0, false);
		tblSelectedColumns.addColumn(Repository.LANGUAGE_CODE, "", 0, false);
		tblSelectedColumns.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblSelectedColumns.addColumn(Repository.DESCRIPTION, "Column Name", 180, false);
		
		tblSelectedColumns.setupDefaultCellRenderers();
		
		flagRenderer = new FlagIconRenderer(tblSelectedColumns, ResourceManager.RES_ICON_FIELD_TEXT);
		tblSelectedColumns.setCellRenderer(0, flagRenderer);
		tblSelectedColumns.getColumn(0).setMinWidth(30);
		tblSelectedColumns.getColumn(0).setMaxWidth(30);
		
		final MandatoryColumnCellRenderer mandatoryCellRenderer = new MandatoryColumnCellRenderer();
		// Column 1 of the right table renders through MandatoryColumnCellRenderer so mandatory
		// rows appear bold.
		tblSelectedColumns.setCellRenderer(1, mandatoryCellRenderer);
		
		rescaler.addComponent(tblSelectedColumns, false, true, true, false);
		add(tblSelectedColumns);
		
		// Buttons for Add, Remove, Up and Down
		y += ROW*10;
		
		// y is now 225 (25 + 200), just below the 190-pixel tables ending at 215; the buttons use
		// y2 instead.
		btnAdd = new JButton();
		btnAdd.setBounds(310, y2, 50, 20);
		btnAdd.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT));
		btnAdd.setActionCommand(ACTION_ADD);
		btnAdd.addActionListener(this);
		add(btnAdd);
		btnRemove = new JButton();
		btnRemove.setBounds(310, y2+25, 50, 20);
		btnRemove.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT));
		btnRemove.setActionCommand(ACTION_REMOVE);
		btnRemove.addActionListener(this);
		add(btnRemove);
		
		btnUp = new JButton();
		btnUp.setBounds(320, y2+55, 30, 20);
		btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		add(btnUp);
		
		btnDown = new JButton();
		btnDown.setBounds(320, y2+80, 30, 20);
		btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		add(btnDown);
		
		// Informational text
		String information = "<html>Please select the columns above that you wish to export. The pre-selected columns in bold text are" +
				" mandatory. All other<br>columns should be considered additional information to the translator and they" +
				" will not be imported back into the<br>system once the translation(s) are done.<br></html>";
		informationText = information;
		lblInformation = new JLabel(information);
		// The label starts at y = 225; y then grows by 115 to 340, which becomes the preferred
		// height.
		lblInformation.setBounds(5, y, width-20, 120);
		add(lblInformation);
		y += 115;
		
		rescaler.addComponent(lblInformation, true, false, false, true);
		
		Dimension preferredSize = new Dimension(width-20, y);
		setPreferredSize(preferredSize);
	}
	
	/*
	 * This method moves all the mandatory columns to the right list.
	 */	
	public void selectMandatoryColumns() {
		// Each mandatory name is looked up by KEY; for these rows KEY equals the name because
		// setupColumns builds them with an empty id.
		final String[] mandatoryColumns = isDialogueExportTemplate ? MANDATORY_DIALOGUE_EXPORT_COLUMNS : MANDATORY_STRING_EXPORT_COLUMNS;
		for(int i = 0; i < mandatoryColumns.length; i++) {
			final int[] rows = tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, mandatoryColumns[i]);
			// No match means the row was already moved, for example by an earlier
			// setupColumnsFromString, or was never offered, so it is skipped.
			if(rows.length == 0)
				continue;
			tblAvailableColumns.setRowSelected(rows[0]);
			// Moving one row per pass puts mandatory columns on the right in the order of the
			// mandatory array, not the order of the left table.
			addColumns(true);
		}
	}
	
	/*
	 * This method moves all the selected columns to the right list.
	 */
	private void addColumns() {
		addColumns(false);
	}
	
	/**
	 * Works through the left table's removal bookkeeping: removeSelectedRows drops the selected
	 * rows, getRemovedRows hands them back, and each is appended to the right table with
	 * isMandatory as its flag before setDataSaved is called.
	 */
	private void addColumns(boolean isMandatory) {
		tblAvailableColumns.removeSelectedRows();
		List<DataFieldRow> rowsToAdd = tblAvailableColumns.getRemovedRows();
		for(int i = 0; i < rowsToAdd.size(); i++) {
			tblSelectedColumns.addRow(false, isMandatory, rowsToAdd.get(i).getDataItems());
		}
		tblAvailableColumns.setDataSaved();
	}
	
	/*
	 * This method removes all the selected columns from the right list.
	 */
	@SuppressWarnings("unchecked")
	private void removeColumns() {
		final List<DataFieldRow> rowsToAdd = tblSelectedColumns.getSelectedDataFieldRows();
		final int[] rowIndices = tblSelectedColumns.getSelectedRowIndices();
		final String[] mandatoryColumns = isDialogueExportTemplate ? MANDATORY_DIALOGUE_EXPORT_COLUMNS : MANDATORY_STRING_EXPORT_COLUMNS;
		// Any selected row whose DATA_NAME is mandatory cancels the whole removal before anything
		// changes, so a mixed selection moves nothing.
		for(int i = 0; i < rowsToAdd.size(); i++) {
			final DataFieldRow row = rowsToAdd.get(i);
			String columnName = row.getDataField(Repository.DATA_NAME.getName()).getValue();
			for(int j = 0; j < mandatoryColumns.length; j++) {
				if(mandatoryColumns[j].equals(columnName))
					return;
			}
		}
		// Rows go back to the end of the left table as optional, so the left list's first order is
		// not restored.
		for(int i = 0; i < rowsToAdd.size(); i++) {
			tblAvailableColumns.addRow(false, false, rowsToAdd.get(i).getDataItems());
		}
		// Removing from the highest index down keeps the remaining indices valid: with rows 1 and
		// 3 selected, removing 1 first would shift the old row 3 to 2.
		Arrays.sort(rowIndices);
		for(int i = rowIndices.length-1; i > -1; i--) {
			tblSelectedColumns.removeRow(rowIndices[i]);
		}
	}
	
	/*
	 * This method fills the list of available columns.
	 */
	private void setupColumns() {
		// Both tables are cleared, then the left one is rebuilt in a fixed order: mandatory rows
		// with the ghost flag, optional built-ins, custom fields, then other languages.
		tblSelectedColumns.clearTable();
		tblAvailableColumns.clearTable();
		final Project project = ProjectManager.getActiveProject();
		String targetLanguageName = "";
		if(targetLanguageId != null) {
			LanguageSnapshot language = project.getProjectLanguageFromId(targetLanguageId);
			// For a target language named Spanish the suffix is " (Spanish)", giving descriptions
			// such as "Target Language Text (Spanish)".
			targetLanguageName = new StringBuilder(" (").append(language.getLanguageName()).append(")").toString();
		}
		
		addColumnRow(tblAvailableColumns, Repository.STRING_ID.getName(), "", "", "", Repository.STRING_ID.getDescription(), true);
		
		if(isDialogueExportTemplate) {
			// These are required fields to import back dialogue exported strings
			addColumnRow(tblAvailableColumns, Repository.DATA_CHILD_ORDER.getName(), "", "", "", Repository.DATA_CHILD_ORDER.getDescription(), true);
			addColumnRow(tblAvailableColumns, Repository.DATA_OBJECT_PATH.getName(), "", "", "", Repository.DATA_OBJECT_PATH.getDescription(), true);
		}
		
		addColumnRow(tblAvailableColumns, Repository.STRING_IDENTIFIER_NAME.getName(), "", "", "", Repository.STRING_IDENTIFIER_NAME.getDescription(), true);						
		addColumnRow(tblAvailableColumns, Repository.OLD_SOURCE_LANGUAGE_TEXT.getName(), "", "", "", Repository.OLD_SOURCE_LANGUAGE_TEXT.getDescription(), true);
		addColumnRow(tblAvailableColumns, Repository.SOURCE_LANGUAGE_TEXT.getName(), "", "", "", Repository.SOURCE_LANGUAGE_TEXT.getDescription(), true);
		addColumnRow(tblAvailableColumns, Repository.TARGET_LANGUAGE_TEXT.getName(), "", "", "", "Target Language Text"+targetLanguageName, true);
		
		addColumnRow(tblAvailableColumns, Repository.TARGET_LANGUAGE_STATUS.getName(), "", "", "", "Target Language Status"+targetLanguageName, false);
		addColumnRow(tblAvailableColumns, Repository.STRING_DESCRIPTION.getName(), "", "", "", Repository.STRING_DESCRIPTION.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_PRIORITY.getName(), "", "", "", Repository.STRING_PRIORITY.getDescription(), false);
		
		addColumnRow(tblAvailableColumns, Repository.STRING_MAX_TEXT_LENGTH.getName(), "", "", "", Repository.STRING_MAX_TEXT_LENGTH.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.STRING_MAX_PIXEL_WIDTH.getName(), "", "", "", Repository.STRING_MAX_PIXEL_WIDTH.getDescription(), false);
		
		if(!isDialogueExportTemplate) {
			addColumnRow(tblAvailableColumns, Repository.DATA_OBJECT_PATH.getName(), "", "", "", Repository.DATA_OBJECT_PATH.getDescription(), false);
		}
		addColumnRow(tblAvailableColumns, Repository.DATA_CHILD_ORDER.getName(), "", "", "", Repository.DATA_CHILD_ORDER.getDescription(), false);
		
		addColumnRow(tblAvailableColumns, Repository.DIALOGUE_CHARACTER_NAME.getName(), "", "", "", Repository.DIALOGUE_CHARACTER_NAME.getDescription(), false);
		addColumnRow(tblAvailableColumns, Repository.LAST_MODIFIED.getName(), "", "", "", Repository.LAST_MODIFIED.getDescription(), false);
		
		List<String> customFields = project.getCustomFields();
		
		for(int i = 0; i < customFields.size(); i++) {
			String customId = customFields.get(i);
			final DataObject custDataObject = DataController.getDataObject(customId);
			// Custom field ids with no data object are skipped rather than added.
			if(custDataObject == null)
				continue;
			CustomFieldSnapshot cutomField = (CustomFieldSnapshot)custDataObject.getSnapshotData();
			// The field id serves as the KEY suffix and fills the language-code slot, so the
			// definition string carries it and setupColumnsFromString rebuilds the same KEY.
			addColumnRow(tblAvailableColumns, Repository.CUSTOM_FIELD.getName(), customId, customId, "", "<Custom Field> "+cutomField.getCustomFieldName(), false);
		}
		
		if(targetLanguageId != null) {
			List<String> languages = project.getProjectLanguages();
	
			final String sourceLanguageId = project.getSourceLanguageId();
			for(int i = 0; i < languages.size(); i++) {
				String languageId = languages.get(i);
				final DataObject langDataObject = DataController.getDataObject(languageId);
				if(langDataObject == null)
					continue;
				
				// The source language and the chosen target already have their own text columns,
				// so only the remaining project languages get a translation column.
				if(languageId.equals(sourceLanguageId) || languageId.equals(targetLanguageId))
					continue;
				
				LanguageSnapshot language = (LanguageSnapshot)langDataObject.getSnapshotData();
				// KEY for these rows is TRANSLATION_TEXT's name followed by the language's quick
				// code.
				addColumnRow(tblAvailableColumns, Repository.TRANSLATION_TEXT.getName(), language.getQuickCode(), language.getLanguageCode(), language.getCountryCode(), language.getLanguageName()+" "+Repository.TRANSLATION_TEXT.getDescription(), false);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addColumnRow(DataFieldTable table, String dataName, String id, String languageCode, String countryCode, String columnName, boolean ghostRow) {
		final DataObjectDeclaration row = new DataObjectDeclaration(null);
		// KEY is dataName followed by id, the value selectMandatoryColumns and
		// setupColumnsFromString search for; String.valueOf turns a null dataName into the text
		// null instead of throwing.
		row.declareDataField(Repository.KEY, new StringBuilder(String.valueOf(dataName)).append(id).toString());
		row.declareDataField(Repository.DATA_NAME, dataName);
		row.declareDataField(Repository.LANGUAGE_CODE, languageCode);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.DESCRIPTION, columnName);
		// ghostRow is the flag MandatoryColumnCellRenderer reads to render the row bold.
		table.addRow(false, ghostRow, row.getDataFields());
	}
	
	/**
	 * The lowest and highest selected indices define one block, so a selection with gaps moves as
	 * the whole span: with rows 2 and 4 selected, rows 2 to 4 move up and the selection becomes 1
	 * to 3.
	 */
	@SuppressWarnings("unchecked")
	private void moveColumnUp() {
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size();
		if (numSelectedRows == 0)
			return;
		
		int[] rows = tblSelectedColumns.getSelectedRowIndices();
		
		Arrays.sort(rows);
		
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		// A block already at the top stays where it is.
		if(firstRow == 0)
			return;
		
		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow-1);
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow-1, lastRow-1);
		tblSelectedColumns.repaint();
	}
	
	@SuppressWarnings("unchecked")
	private void moveColumnDown() {
		int numSelectedRows = tblSelectedColumns.getSelectedDataFieldRows().size();
		if (numSelectedRows == 0)
			return;
		
		int[] rows = tblSelectedColumns.getSelectedRowIndices();
		
		Arrays.sort(rows);
		
		int firstRow = rows[0];
		int lastRow = rows[rows.length-1];
		
		// A block touching the last row stays put; otherwise it shifts down by one and the
		// selection follows, so rows 1 and 2 become 2 and 3.
		if(lastRow == tblSelectedColumns.getRowCount()-1)
			return;
		
		tblSelectedColumns.moveRow(firstRow, lastRow, firstRow+1);
		tblSelectedColumns.getTable().setRowSelectionInterval(firstRow+1, lastRow+1);
		tblSelectedColumns.repaint();
	}
	
	/*
	* This method takes a export properties string and setup the table accordingly
	*/
	@SuppressWarnings("unchecked")
	public void setupColumnsFromString(String columns) {
		
		final String[] mandatoryColumns = isDialogueExportTemplate ? MANDATORY_DIALOGUE_EXPORT_COLUMNS : MANDATORY_STRING_EXPORT_COLUMNS;
		
		// Columns are separated by § and each is split by ¤ into data name, language code and
		// country code; an entry with fewer than three parts makes the get calls throw
		// IndexOutOfBoundsException.
		List<String> listOfValues = StringUtility.getSeparatedStringList(columns, '§');
		
		for(int i = 0; i < listOfValues.size(); i++) {
			String column = listOfValues.get(i);
			List<String> columnValues = StringUtility.getSeparatedStringList(column, '¤');
			String dataName = columnValues.get(0);
			String languageCode = columnValues.get(1);
			String countryCode = columnValues.get(2);
			// The lookup key joins the three parts; for built-in rows (both codes empty) and
			// custom field rows (empty country code) this equals the KEY addColumnRow built.
			String key = new StringBuilder(String.valueOf(dataName)).append(languageCode).append(countryCode).toString();
			
			boolean isMandatory = false;
			for(int j = 0; j < mandatoryColumns.length; j++) {
				if(mandatoryColumns[j].equals(dataName)) {
					isMandatory = true;
					break;
				}
			}
			final int[] rows = tblAvailableColumns.getRowsWithValueInColumn(Repository.KEY, key);
			// Unknown or already selected columns are skipped, so a saved column that no longer
			// exists in the project drops out without an error.
			if(rows.length == 0)
				continue;
			tblAvailableColumns.setRowSelected(rows[0]);
			// Handling entries one at a time recreates the saved order on the right.
			addColumns(isMandatory);
		}
	}
	
	/*
	 * This method generates a export properties string from the current table content
	 */
	@SuppressWarnings("unchecked")
	public String generateColumnDefinitionString() {
		// An empty right table yields the empty string.
		String columns = "";
		
		for(int i = 0; i < tblSelectedColumns.getRowCount(); i++) {
			String dataName = tblSelectedColumns.getRow(i, Repository.DATA_NAME.getName()).getValue();
			String languageCode = tblSelectedColumns.getRow(i, Repository.LANGUAGE_CODE.getName()).getValue();
			String countryCode = tblSelectedColumns.getRow(i, Repository.COUNTRY_CODE.getName()).getValue();
			// Every value is followed by ¤ and every column by §, so a built-in column named N
			// with no language produces N¤¤¤§.
			String column = new StringBuilder(String.valueOf(dataName)).append('¤').append(languageCode).append('¤').append(countryCode).append('¤').toString();
			columns = new StringBuilder(columns).append(column).append('§').toString();
		}
		
		return columns;
	}
	
	/*
	 * This component is a cell renderer for the selected columns.
	 * it makes mandatory columns bold and the other columns plain.
	 */
	private static final Font FONT_MANDATORY = new Font("Dialog", Font.BOLD, 11);
	private static final Font FONT_OPTIONAL = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * Shows the cell value in bold for rows flagged as ghost rows and in plain black for the rest.
	 */
	public class MandatoryColumnCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passing an empty string to the superclass sets up colours and borders without text;
			// the value is set below, so a null value leaves the cell blank.
			super.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, column );
			final DataFieldRow dataFieldRow = ((DataFieldTable.WrappedTable)table).getDataFieldTable().getDataFieldRow(row);
			if(dataFieldRow.isGhostRow())
				setFont(FONT_MANDATORY);
			else {
				// Only optional rows force black text; ghost rows keep the foreground the
				// superclass chose, such as the selection colour.
				setForeground(Color.black);
				setFont(FONT_OPTIONAL);
			}
			
			if(value == null)
				return this;
			setText((String)value);
			return this;
		}
		
	}
	
	/*
	 * This method handles the buttons Add, Remove, Up and Down.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		// Each button refreshes the right table with fireTableChanged after its change; an
		// unrecognised command does nothing.
		if(actionCommand.equals(ACTION_ADD)) {
			addColumns();
			tblSelectedColumns.fireTableChanged();
		} else if(actionCommand.equals(ACTION_REMOVE)) {
			removeColumns();
			tblSelectedColumns.fireTableChanged();
		} else if(actionCommand.equals(ACTION_MOVE_UP)) {
			moveColumnUp();
			tblSelectedColumns.fireTableChanged();
		} else if(actionCommand.equals(ACTION_MOVE_DOWN)) {
			moveColumnDown();
			tblSelectedColumns.fireTableChanged();
		}
	}
}
