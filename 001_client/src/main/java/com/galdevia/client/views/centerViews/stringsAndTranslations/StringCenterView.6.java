package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.ValidationFunctions;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;

import org.jdom.Element;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener,
		ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler, AdjustmentListener, FocusListener,
		TableColumnModelListener, MouseMotionListener {

	protected DataFieldTable tblTable;
	protected DataFieldTable tblFilterTable;

	private JCheckBox cbxCaseSensitive;
	private JCheckBox cbxIgonrePunctuations;
	private JCheckBox cbxRecursiveFilter;

	protected DefaultColumnDefinitions defaultColumnDefinitions;

	protected DataObject selFolderDataObject = null;
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;
	private int editedRow = -1;
	private boolean tableInitialized = false;
	private boolean initializeOnRefresh = false;
	private String projectId = null;

	private LocScriptParser scriptParser = new LocScriptParser(new ValidationFunctions());
	private StringTypeScriptVariables stringTypeScriptVariables;
	private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();

	private static boolean isValidating = false;

	/**
	 * Builds result columns from the selected view template, overlaid with the user's saved width
	 * and sort. Returns false, adding no columns, when there is no project, no saved view, no
	 * saved column or no template object.
	 */
	protected boolean setupStaticColumns(byte dataType) {

		Project activeProject = ProjectManager.getActiveProject();

		if (activeProject == null) {
			return false;
		}

		String templateId = ViewTemplateManager.getSelectedViewTemplateId(projectId, dataType);

		// Read the current user's column setup for this template:
		UserConfig userConfig = ApplicationEngine.getUserConfig();

		String viewPath = "Projects/Project_" + activeProject.getProjectId() + "/" + getViewId();

		String columnsPath = "Columns_" + templateId;

		// On first use the view and columns elements are created empty, and the template defaults
		// are not applied in this call.
		Element viewElement = userConfig.getSettingElement(null, viewPath);

		if (viewElement == null) {
			viewElement = userConfig.setSetting(viewPath, "");
			userConfig.setSetting(viewElement, columnsPath, "");
			return false;
		}

		List<Element> columnElements = userConfig.getSettingsList(viewPath + "/" + columnsPath, "Column");

		if (columnElements.size() == 0) {
			return false;
		}

		Map<String, Element> columnMap = new HashMap<String, Element>();

		for (int i = 0; i < columnElements.size(); i++) {
			Element columnSettings = columnElements.get(i);

			if (columnSettings != null) {
				String columnName = userConfig.getSetting(columnSettings, "Name");
				String columnId = userConfig.getSetting(columnSettings, "Id");
				// The key is name plus id, with a missing id stored as "", so it matches the colId
				// that addStaticColumn builds from the template.
				columnMap.put(columnName + columnId, columnSettings);
			}
		}

		String srcLangCode = activeProject.getSourceLanguageQuickCode();
		List<String> languages = activeProject.getProjectLanguages();
		List<String> customFields = activeProject.getCustomFields();

		// Read the order of column settings from the selected view template:
		DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(dataType);

		if (templateObject == null) {
			return false;
		}

		String columnString = templateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS);

		// Columns separated by \u00a7, fields separated by \u00a4 (0 name, 1 id, 4 visible, 6 width, 7 sortOrder, 8 sortType)
		String[] columnArray = columnString.split("\u00a7");

		Integer colOrder = 0;

		for (Integer i = 0; i < columnArray.length; i++) {

			String[] columns = columnArray[i].split("\u00a4");

			boolean visible = Boolean.parseBoolean(columns[4]);

			if (!visible) {
				continue;
			}

			String columnName = columns[0];
			String columnId = columns[1];
			String columnWidth = columns[6];

			int sortOrder = Integer.parseInt(columns[7]);
			int sortType = Integer.parseInt(columns[8]);

			if (columnId.equals("")) {
				columnId = null;
			}

			int iWidth = StringUtility.stringToInteger(columnWidth);

			DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.getColumnDefinition(columnName, columnId);

			if (colDef == null) {
				continue;
			}

			// These two ids expand into one column per project language. "AAAA" keeps the source
			// language and "AATT" drops it. Both add nothing when translations are never cached.
			if ("AAAA".equals(columnId) || "AATT".equals(columnId)) {

				boolean includeSrcLanguage = "AAAA".equals(columnId);

				if (!ApplicationEngine.isNeverCacheTranslationsEnabled()) {
					for (int k = 0; k < languages.size(); k++) {
						LanguageSnapshot language = activeProject.getProjectLanguageFromId(languages.get(k));
						String guickCode = language.getQuickCode();
						if (!includeSrcLanguage) {
							if (guickCode.equals(srcLangCode)) {
								// Don't add source language:
								continue;
							}
						}

						addStaticColumn(userConfig, colDef, guickCode, colOrder, sortType, sortOrder, iWidth, columnMap);
					}
				}
				continue;
			}

			// Adds one column per custom field, skipping ids that do not resolve to a data object.
			if ("CCCC".equals(columnId)) {
				for (int k = 0; k < customFields.size(); k++) {
					String customId = customFields.get(k);

					DataObject custDataObject = DataController.getDataObject(customId);

					if (custDataObject == null) {
						continue;
					}

					addStaticColumn(userConfig, colDef, customId, colOrder, sortType, sortOrder, iWidth, columnMap);
				}
				continue;
			}

			// The column is bound to the user's own language. For example, language "en" and
			// country "US" give the id "enUS". The column is dropped when the project lacks that
			// language.
			if ("TTTT".equals(columnId)) {

				String languageCode = ApplicationEngine.getUserLanguageCode();
				String countryCode = ApplicationEngine.getUserCountryCode();

				LanguageSnapshot snapshot = activeProject.getProjectLanguage(languageCode, countryCode);

				if (snapshot == null) {
					continue;
				}

				columnId = languageCode + countryCode;
			}

			addStaticColumn(userConfig, colDef, columnId, colOrder, sortType, sortOrder, iWidth, columnMap);

		} // End i

		return true;
	}

	/**
	 * Saved user settings override the template's width and sort for this column. Sort type 1
	 * means primary and 2 means secondary; sort order 0 is ascending and 1 is descending.
	 */
	private void addStaticColumn(UserConfig userConfig, DefaultColumnDefinitions.DefaultColumnDefinition colDef, String columnId, Integer colOrder, int sortType,
			int sortOrder, int width, Map<String, Element> columnMap) {
		FieldDefinition fieldDefinition = colDef.getFieldDefinition();
		String colName = fieldDefinition.getName();
		String colId = colName + (columnId == null ? "" : columnId);

		Element element = columnMap.get(colId);

		if (element != null) {
			// Width must hold an integer, since parseInt throws on an empty or non-numeric value.
			width = Integer.parseInt(userConfig.getSetting(element, "Width"));
			String columnSort = userConfig.getSetting(element, "Sort");

			if (columnSort.equals("primaryASC")) {
				sortType = 1;
				sortOrder = 0;
			}

			else if (columnSort.equals("primaryDESC")) {
				sortType = 1;
				sortOrder = 1;
			}

			else if (columnSort.equals("secondaryASC")) {
				sortType = 2;
				sortOrder = 0;
			}

			else if (columnSort.equals("secondaryDESC")) {
				sortType = 2;
				sortOrder = 1;
			}

			else {
				sortType = 0;
				sortOrder = 0;
			}
		}

		stringSearchEngine.addResultColumn(fieldDefinition, false, colDef.isEditable(), columnId, sortOrder, sortType, width, colOrder++);
	}

	/**
	 * Skipped until a table was built, so a view that was never shown does not overwrite saved
	 * columns.
	 */
	@Override
	public void setSettingsToBeSaved() {

		// No table was initialized:
		if (!tableInitialized) {
			return;
		}

		if (ProjectManager.getActiveProject() == null) {
			return;
		}

		String projectId = ProjectManager.getActiveProject().getProjectId();

		saveUserColumnProperties(projectId, selFolderDataObject);

		saveFilterSettings();
	}

	/**
	 * Writes the three filter checkboxes as "true"/"false". Nothing is written unless the
	 * project's settings element already exists.
	 */
	public void saveFilterSettings() {
		UserConfig userConfig = ApplicationEngine.getUserConfig();

		Project project = ProjectManager.getActiveProject();

		if (project == null) {
			return;
		}

		Element projectElement = userConfig.getSettingElement(null, "Projects/Project_" + project.getProjectId());

		if (projectElement == null) {
			return;
		}

		// Store current filter settings:
		Boolean value = cbxCaseSensitive.isSelected();
		userConfig.setSetting(projectElement, "Filter/CaseSensitive", value.toString());

		value = cbxRecursiveFilter.isSelected();
		userConfig.setSetting(projectElement, "Filter/RecursiveFilter", value.toString());

		value = cbxIgonrePunctuations.isSelected();
		userConfig.setSetting(projectElement, "Filter/IgnorePunctuations", value.toString());

		userConfig.saveSettings();
	}

	public void saveColumnProperties() {
		// Any exception is swallowed, including a missing folder object, so nothing is saved then.
		try {
			saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);
		}

		catch (Exception e) {
		}
	}

	/**
	 * Rewrites the saved column list for the template that matches the project and folder sub
	 * type. Returns false without a project id or settings element.
	 */
	public boolean saveUserColumnProperties(String projectId, DataObject folderDataObject) {

		if (projectId == null) {
			return false;
		}

		// Order and width must be copied from the table first, or stale values would be written.
		storeColumnProperties();

		// Write the order of columns and the width for each column to the config:
		String viewPath = "Projects/Project_" + projectId + "/" + getViewId();

		// Get the folder sub type:
		byte folderType = 0;

		if (folderDataObject != null) {
			folderType = folderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
		}

		// Get template id for current project and folder type:
		String templateId = ViewTemplateManager.getSelectedViewTemplateId(projectId, folderType);

		UserConfig userConfig = ApplicationEngine.getUserConfig();

		Element columnsElement = userConfig.getOrCreateSettingElement(null, viewPath + "/" + "Columns" + "_" + templateId);

		if (columnsElement == null) {
			return false;
		}

		// All old entries are removed, so columns hidden now vanish from the saved list rather
		// than keep old values.
		columnsElement.removeChildren("Column");

		// Add the columns when they are not hidden:
		List<ResultColumnDefinition> columns = searchResult.getResultColumns();

		for (int i = 0; i < columns.size(); i++) {

			ResultColumnDefinition resCol = columns.get(i);

			if (resCol.isHidden()) {
				continue;
			}

			Element columnElement = new Element("Column");

			Element setting = new Element("Name");
			setting.setText(resCol.getColumnName());
			columnElement.addContent(setting);

			setting = new Element("Id");
			String id = resCol.getId() == null ? "" : resCol.getId();
			setting.setText(id);
			columnElement.addContent(setting);

			setting = new Element("Order");

			Integer order = resCol.getOrder();
			setting.setText(order.toString());
			columnElement.addContent(setting);

			setting = new Element("Width");

			Integer widht = resCol.getWidth();
			setting.setText(widht.toString());
			columnElement.addContent(setting);

			// Sort type and order:
			setting = new Element("Sort");

			int sortType = resCol.getSortType();
			int sortOrder = resCol.getSortOrder();

			// This mapping is the inverse of the one in addStaticColumn. Any other pairing is
			// stored as "" and reads back as unsorted.
			if (sortType == 1 && sortOrder == 0) {
				setting.setText("primaryASC");
			}

			else if (sortType == 1 && sortOrder == 1) {
				setting.setText("primaryDESC");
			}

			else if (sortType == 2 && sortOrder == 0) {
				setting.setText("secondaryASC");
			}

			else if (sortType == 2 && sortOrder == 1) {
				setting.setText("secondaryDESC");
			}

			else {
				setting.setText("");
			}

			columnElement.addContent(setting);

			columnsElement.addContent(columnElement);
		}

		userConfig.saveSettings();

		return true;
	}

	/**
	 * Gives visible columns consecutive orders from 0, so hidden ones leave no gaps. Each width is
	 * read from table column index plus one. If that read fails, the previous width stays.
	 */
	protected void storeColumnProperties() {
		List<ResultColumnDefinition> cols = stringSearchEngine.getSearchResult().getResultColumns();

		int colIndex = 0;

		for (int i = 0; i < cols.size(); i++) {
			ResultColumnDefinition resCol = cols.get(i);

			if (resCol.isHidden()) {
				continue;
			}

			resCol.setOrder(colIndex);

			try {
				resCol.setWidth(tblTable.getColumn(colIndex + 1).getWidth());
			}

			catch (Exception e) {
				// Ignore.
			}

			colIndex++;
		}

	}

	/**
	 * Invalid cells build up per string until validateStringValues clears them.
	 */
	public void invalidateCellValue(String stringId, String columnName, String id, String reasonText) {

		InvalidCellValues invalidCellValues = invalidStrings.get(stringId);

		if (invalidCellValues == null) {
			invalidCellValues = new InvalidCellValues();
		}

		invalidCellValues.invalidateCellValue(columnName, id, reasonText);

		// The put is needed when the entry was just created; for an existing entry it replaces the
		// value with itself.
		invalidStrings.put(stringId, invalidCellValues);
	}

	/**
	 * Null means no invalid cell is recorded for the string.
	 */
	public InvalidCellValues isStringValid(String stringId) {
		return invalidStrings.get(stringId);
	}

	public StringTypeScriptVariables getStringTypeScriptVariables() {
		return stringTypeScriptVariables;
	}

	/**
	 * Runs the string type's validation script. The result is true when the string or its type is
	 * missing, the script is empty or fails the syntax check, or it runs. It is false only when
	 * execution fails.
	 */
	public boolean validateStringValues(String stringId) {

		// The flag is static, so a nested call from any instance during validation returns true at
		// once. Every exit must reset it.
		if (isValidating) {
			return true;
		}

		isValidating = true;

		// Unsaved edits take precedence over the stored object.
		DataObject stringDataObject = getUnsavedDataObject(stringId);

		if (stringDataObject == null) {
			stringDataObject = DataController.getDataObject(stringId);
		}

		if (stringDataObject == null) {
			isValidating = false;
			return true;
		}

		// Clear current invalid states:
		invalidStrings.remove(stringDataObject.getDataId());

		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();

		// Get script:
		DataObject stringTypeDataObject = stringSnapshot.getStringTypeDataObject();

		if (stringTypeDataObject == null) {
			isValidating = false;
			return true;
		}

		StringTypeSnapshot stringTypeSnapshot = (StringTypeSnapshot) stringTypeDataObject.getSnapshotData();
		String script = stringTypeSnapshot.getValidationScript().trim();

		if (!script.equals("")) {

			// Kept in the field during execution so getStringTypeScriptVariables can reach it.
			stringTypeScriptVariables = new StringTypeScriptVariables(stringDataObject.getProjectId());

			initializeScriptVariables(stringId, stringTypeScriptVariables);

			if (scriptParser.syntaxCheckScript(script, stringTypeScriptVariables.getVariables(), false)) {

				if (!scriptParser.executeScript(script, stringTypeScriptVariables.getVariables(), false)) {
					isValidating = false;
					return false;
				}
			}
		}

		stringTypeScriptVariables = null;

		isValidating = false;
		return true;
	}

	/**
	 * Fills each script variable from the string. An id of exactly four characters selects a
	 * translation, a longer id selects a custom field, and anything else reads the string object
	 * itself.
	 */
	private void initializeScriptVariables(String stringId, StringTypeScriptVariables variables) {

		List<Variable> listOfVariables = variables.getVariables();

		for (int i = 0; i < listOfVariables.size(); i++) {
			Variable variable = listOfVariables.get(i);

			String name = variable.getExternalVariableName();
			String id = variable.getExternalVariableId();

			DataObject stringDataObject;

			if (isUnsavedDataObject(stringId)) {
				stringDataObject = getUnsavedDataObject(stringId);
			} else {
				stringDataObject = DataController.getDataObject(stringId);
			}

			StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();

			// Source language text is read from the translation text field of the source language
			// object.
			if (name.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
				DataObject dataObject = stringSnapshot.getSourceLanguageDataObject();

				initilaizeScriptVariable(dataObject, variable, Repository.TRANSLATION_TEXT.getName());

				continue;
			}

			// Target language is mapped to translation text:
			if (name.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
				name = Repository.TRANSLATION_TEXT.getName();
			}

			// Specific target language:
			if (id != null && id.length() == 4) {
				DataObject translationDataObject = stringSnapshot.getTranslationDataObject(id);

				if (translationDataObject != null) {
					initilaizeScriptVariable(translationDataObject, variable, name);
				}

				continue;
			}

			// Custom field:
			if (id != null && id.length() > 4) {
				String value = stringSnapshot.getCustomFieldValue(id);
				variable.setStringValue(value);
				continue;
			}

			initilaizeScriptVariable(stringDataObject, variable, name);
		}
	}

	/**
	 * Reads the field directly when present. Otherwise folder name and folder path are derived,
	 * and other names go through getDataObjectValue. Null, a missing object or any exception
	 * leaves the variable unchanged.
	 */
	private void initilaizeScriptVariable(DataObject dataObject, Variable variable, String fieldName) {

		if (dataObject == null) {
			return;
		}

		MapleDataField dataFiled = dataObject.getDataField(fieldName, false);

		if (dataFiled != null) {
			variable.setStringValue(dataFiled.getValue());
			return;
		}

		try {
			String value = null;

			if (Repository.FOLDER_NAME.getName().equals(fieldName)) {
				value = dataObject.getParentDataObject().getDataName();
			}

			else if (Repository.FOLDER_PATH.getName().equals(fieldName)) {
				value = DataController.getPathInProject(dataObject, false);
				// Only the first "/Strings/" is removed from the project path.
				value = value.replaceFirst("/Strings/", "");
			}

			else {
				value = dataObject.getDataObjectValue(fieldName);
			}

			if (value != null) {
				variable.setStringValue(value);
				return;
			}
		}

		catch (Exception e) {
			// Ignore.
		}
	}

	public DataFieldTable getTable() {
		return tblTable;
	}

	public DataFieldTable getFilterTable() {
		return tblFilterTable;
	}

	public int getEditedRow() {
		return editedRow;
	}

	/**
	 * The detail view is refreshed on every change, even when the row is the same.
	 */
	public void setEditedRow(int editedRow) {

		this.editedRow = editedRow;

		updateActiveDetailView();
	}

	public void setInitializeOnRefresh(boolean initializeOnRefresh) {
		this.initializeOnRefresh = initializeOnRefresh;
	}

	/**
	 * Both arguments are ignored; only the selected row is updated.
	 */
	public void updateTextInformation(DataObject stringDataObject, String text) {
		updateRestrictionBarColumns(tblTable.getSelectedRow());
	}

	/**
	 * Clears every constraints-bar cell in the row. The index in the result column list is used as
	 * the model column.
	 */
	protected void updateRestrictionBarColumns(int row) {
		List<ResultColumnDefinition> resultColumns = stringSearchEngine.getResultColumns();

		for (int i = 0; i < resultColumns.size(); i++) {
			ResultColumnDefinition colDef = resultColumns.get(i);
			if (!colDef.getFieldDefinition().equals(Repository.STRING_CONSTRAINTS_BAR)) {
				continue;
			}

			tblTable.getModel().setValueAt("", row, i);
		}
	}

	public void cellEditingCanceled(DataObject editedDataObject) {
	}

	/**
	 * Sends the server task that links content to the string. On failure, result messages go to
	 * the outputter and false is returned.
	 */
	@Override
	public boolean addAttachment(DataObject dataObject, String contentId) {

		ServerConnection connection = dataObject.getConnectionManager().getConection();

		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();

		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("AddContentRelation");
		statement.setObjectName("String");

		statement.createWhereField(Repository.CONTENT_ID, contentId);
		statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());

		boolean result = connection.executeStatement(execution);

		if (result == false) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}

		return true;
	}

	/**
	 * Mirrors addAttachment with the delete task.
	 */
	@Override
	public boolean removeAttachment(DataObject dataObject, String contentId) {

		ServerConnection connection = dataObject.getConnectionManager().getConection();

		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();

		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("DeleteContentRelation");
		statement.setObjectName("String");

		statement.createWhereField(Repository.CONTENT_ID, contentId);
		statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());

		boolean result = connection.executeStatement(execution);

		if (result == false) {
			ApplicationEngine.getOutputter().outputResultMessages(execution);
			return false;
		}

		return true;
	}

	public DataObject getSelectedDataObject(int row, int col, boolean alwaysTranslationObject) {
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
		return getDataObjectFromRowAndColumn(dataFieldRow, col, alwaysTranslationObject, true);
	}

	/**
	 * Returns null with no selection or when the row cannot be read. An unsaved object is
	 * preferred over the stored one.
	 */
	public DataObject getSelectedStringDataObject() {

		DataFieldRow dataFieldRow = null;

		int selRow = tblTable.getSelectedRow();

		if (selRow < 0) {
			return null;
		}

		try {
			dataFieldRow = tblTable.getDataFieldRow(selRow);
		}

		catch (Exception e) {
			return null;
		}

		String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();

		if (isUnsavedDataObject(stringId)) {
			return getUnsavedDataObject(stringId);
		}

		return (DataController.getDataObject(stringId));
	}

	public DataObject getDataObjectFromSelectedRowAndColumn() {

		int selRow = tblTable.getSelectedRow();
		int selCol = tblTable.getSelectedColumn();

		return getDataObjectFromSelectedRowAndColumn(selRow, selCol);
	}

	public DataObject getDataObjectFromSelectedRowAndColumn(int row, int col) {

		// Only -1 is treated as "no row"; other values go to the table unchecked.
		if (row == -1) {
			return null;
		}

		// Translation or string object selected ?:
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);

		return getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
	}
}
