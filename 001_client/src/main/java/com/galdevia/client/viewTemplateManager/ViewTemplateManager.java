package com.galdevia.client.viewTemplateManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.jdom.Element;

/**
 * View templates are used to determine and save the users settings to project
 * tables. (column size, order, etc)
 */
public abstract class ViewTemplateManager {

	// Indexes for view template columns, id and name.
	public static final int IDX_COLUMN_NAME = 0;
	public static final int IDX_COLUMN_ID = 1;
	public static final int IDX_COLUMN_DESCR = 2;
	public static final int IDX_EDITABLE = 3;
	public static final int IDX_VISIBLE = 4;
	public static final int IDX_COLUMN_ORDER = 5;
	public static final int IDX_COLUMN_WIDTH = 6;
	public static final int IDX_SORT_ORDER = 7;
	public static final int IDX_SORT_TYPE = 8;

	private static ViewTemplateDataListener dataListener;

	// Cache for currently selected data objects
	private static Map<String, DataObject> currentTemplates;

	// Cache for the available view templates, a map containing a string array
	// of view template Id for each project/dataType
	private static Map<String, String[]> viewTemplateIds;

	// ActionCommand string for selected view template,
	// a listener should check for this and update everything.
	public static final String ACTION_CHANGE_VIEW_TEMPLATE = "change_view_template";

	// component for selection of view template to use.
	private static JComboBox viewTemplatesComboBox;

	// Boolean to detect if the view template is really populated.
	private static boolean viewTemplateComboBoxInitialized = false;

	/**
	 * Must run before any other method here, since the caches are null until then.
	 */
	public static void initialize() {

		dataListener = new ViewTemplateDataListener();
		DataController.addListener(dataListener, false);

		viewTemplateIds = new HashMap<String, String[]>();
		currentTemplates = new HashMap<String, DataObject>();
	}

	// Get the first available view template for a project and datatype.
	public static String getDefaultViewTemplateForLoggedInUser(String projectId, byte dataType) {

		String[] templateIds = getViewTemplates(projectId, dataType);

		String viewTemplateId = "";

		// Just get the first available template.
		if (templateIds != null && templateIds.length > 0) {
			viewTemplateId = templateIds[0];
			// The check flag is off here because the check calls getSelectedViewTemplateId, which
			// can call back into this method before anything is cached, and that would recurse
			// without end.
			saveSelectedViewTemplateId(projectId, dataType, viewTemplateId, false);
		}

		return viewTemplateId;
	}

	/**
	 * Gets a list of available templates for a project and datatype
	 * 
	 * @param projectId
	 *            Project id
	 * @param dataType
	 *            folder dataType
	 * @return String array with view template data id.
	 */
	public static String[] getViewTemplates(String projectId, byte dataType) {

		// Cache key is projectId followed by the decimal dataType, e.g. project "P1" with dataType
		// 2 gives "P12".
		String[] templateIds = viewTemplateIds.get(projectId + dataType);
		if (templateIds != null) {
			return templateIds;
		}

		DataObject projectDataObject = DataController.getDataObject(projectId);
		if (projectDataObject == null) {
			return null;
		}

		ConnectionManager connMgr = projectDataObject.getConnectionManager();

		ServerConnection connection = connMgr.getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetViewTemplatesForProjectUser");
		statement.setObjectName("ViewTemplate");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.PROJECT_ID, projectId);
		statement.createWhereField(Repository.CLIENT_TYPE, ApplicationEngine.getUserClientType() + "");
		statement.createWhereField(Repository.USER_ID, ApplicationEngine.getLoggedInUserId());
		statement.createWhereField(Repository.DATA_TYPE_ID, dataType + "");

		if (connection.executeStatement(execution)) {
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null) {

				MapleDataset dataset = resultset.getDatasets().get(0);

				String templateIdString = dataset.getDataField(Repository.VIEW_TEMPLATE_DATA_ID.getName()).getValue();

				if (!templateIdString.equals("")) {
					// The server returns all template ids in one field, joined by the ¤ character.
					templateIds = templateIdString.split("\u00a4");
				} else {
					// An empty result is returned without being cached, so the next call asks the
					// server again.
					return new String[0];
				}

				viewTemplateIds.put(projectId + dataType, templateIds);

				return templateIds;
			}
		}

		return null;
	}

	public static void clearViewTemplateCache() {
		viewTemplateIds.clear();
	}

	/**
	 * Get the ViewTemplate DataObject for the active project (or user
	 * defined, is something else in Settings).
	 * 
	 * @param dataType
	 *            folder dataType
	 * @return the view template data object, or null if none is set
	 */
	public static DataObject getSelectedViewTemplateObject(byte dataType) {

		Project activeProject = ProjectManager.getActiveProject();

		if (activeProject == null) {
			return null;
		}

		String projectId = activeProject.getProjectId();

		DataObject dataObject = currentTemplates.get(projectId + dataType);

		if (dataObject != null) {
			return dataObject;
		}

		UserConfig userConfig = ApplicationEngine.getUserConfig();

		// The setting path is per project and folder type, e.g.
		// "Projects/Project_P1/ViewTemplate_" plus the sub-type name. dataType must be a valid
		// index into FOLDER_SUB_TYPE_NAMES.
		String projectSettingId = "Projects/Project_" + projectId + "/" + "ViewTemplate" + "_"
				+ Repository.FOLDER_SUB_TYPE_NAMES[dataType];

		String templateId = userConfig.getSetting(projectSettingId);

		// An empty setting means no template was chosen, so null is returned without falling back
		// to a default, unlike getSelectedViewTemplateId.
		if (templateId.equals("")) {
			return null;
		}

		DataObject templateObject = DataController.getDataObject(templateId);

		// Get a new / defaukt View Template. (for the user)
		if (templateObject == null) {

			templateId = getDefaultViewTemplateForLoggedInUser(projectId, dataType);

			templateObject = DataController.getDataObject(templateId);
		}

		// A null template is stored as well, but it reads back as null, so the lookup runs again
		// on the next call.
		currentTemplates.put(projectId + dataType, templateObject);

		return templateObject;
	}

	/**
	 * Returns the currently selected ViewTemplate
	 * 
	 * @param projectId
	 *            Project Data Id for the currently selected project
	 * @param dataType
	 *            folder dataType
	 * 
	 * @return the view template data id, if not found it selects and returns the
	 *         first available template.
	 */
	public static String getSelectedViewTemplateId(String projectId, byte dataType) {

		DataObject dataObject = currentTemplates.get(projectId + dataType);

		if (dataObject != null) {
			return dataObject.getDataId();
		}

		String projectSettingId = "Projects/Project_" + projectId + "/" + "ViewTemplate" + "_"
				+ Repository.FOLDER_SUB_TYPE_NAMES[dataType];

		String templateId = ApplicationEngine.getUserConfig().getSetting(projectSettingId);

		DataObject templateObject = DataController.getDataObject(templateId);

		// Get a new / defaukt View Template. (for the user)
		if (templateObject == null) {

			templateId = getDefaultViewTemplateForLoggedInUser(projectId, dataType);

			templateObject = DataController.getDataObject(templateId);
		}

		currentTemplates.put(projectId + dataType, templateObject);

		return templateId;
	}

	/**
	 * Saves the selected view template in user settings.
	 * 
	 * @param projectId
	 *            Project Data Id for the currently selected project
	 * @param dataType
	 *            folder dataType
	 * @param templateId
	 *            template id to save
	 */
	public static void saveSelectedViewTemplateId(String projectId, byte dataType, String templateId) {
		saveSelectedViewTemplateId(projectId, dataType, templateId, true);
	}

	private static void saveSelectedViewTemplateId(String projectID, byte dataType, String templateID, boolean checkIfSelected) {

		// Check to see if "this" template already has been selected.
		if (checkIfSelected && templateID.equals(getSelectedViewTemplateId(projectID, dataType))) {
			return;
		}

		String projectPath = "Projects/Project_" + projectID + "/";

		UserConfig userConfig = ApplicationEngine.getUserConfig();

		userConfig.setSetting(projectPath + "ViewTemplate" + "_" + Repository.FOLDER_SUB_TYPE_NAMES[dataType],
				templateID);

		userConfig.saveSettings();

		setupUserColumns(projectID, templateID);

		StringCenterView stringCenterView = (StringCenterView) ApplicationEngine.getDesktop().getCenterView(
				"StringCenterView");

		// Update the column view, users settings are already created at this
		// point.
		if (stringCenterView != null) {
			stringCenterView.updateColumnsIfNeeded(dataType, DataController.getDataObject(templateID), false);
		}

		// Right away let getSelectedViewTemplateId know about the new object.
		currentTemplates.put(projectID + dataType, DataController.getDataObject(templateID));
	}

	public static boolean isFolderExcluded(String folderId) {

		DataObject folderObject = DataController.getDataObject(folderId);

		String projectId = folderObject.getProjectId();

		byte folderType = folderObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

		String templateId = getSelectedViewTemplateId(projectId, folderType);
		DataObject templateObject = DataController.getDataObject(templateId);

		if (templateObject == null) {
			return false;
		}

		String excludedIdString = templateObject.getDataValue(Repository.VIEW_TEMPLATE_EXCLUDED_FOLDERS);

		if (excludedIdString.equals("")) {
			return false;
		}

		// Excluded folder ids are stored separated by ";". A folder is excluded only on an exact
		// id match.
		String[] excludedIds = excludedIdString.split(";");

		for (int i = 0; i < excludedIds.length; i++) {

			if (folderId.equals(excludedIds[i])) {
				return true;
			}
		}
		return false;
	}

	public static void restoreTemplateColumns(String projectId, byte dataType) {

		String templateID = getSelectedViewTemplateId(projectId, dataType);
		setupUserColumns(projectId, templateID);
	}

	// Actual creation of user setting, we save everything regarding language in
	// one go
	private static void setupUserColumns(String projectID, String templateID) {

		Map<String, Boolean> usedIds = new HashMap<String, Boolean>();

		String projectPath = "Projects/Project_" + projectID + "/";

		UserConfig userConfig = ApplicationEngine.getUserConfig();

		String viewPath = projectPath + "StringCenterView";

		// Column settings are kept per template, so each template keeps its own widths.
		String columnsPath = "Columns_" + templateID;

		org.jdom.Element elmColumnRoot = userConfig.getOrCreateSettingElement(null, viewPath + "/" + columnsPath);

		Map<String, org.jdom.Element> columnMap = new HashMap<String, org.jdom.Element>();

		List<org.jdom.Element> columnElements = userConfig
				.getSettingsList(viewPath + "/" + columnsPath, "Column");

		if (columnElements.size() > 0) {
			for (int i = 0; i < columnElements.size(); i++) {

				org.jdom.Element columnSettings = columnElements.get(i);

				if (columnSettings == null) {
					continue;
				}

				String columnName = userConfig.getSetting(columnSettings, "Name");

				columnMap.put(columnName, columnSettings);
			}
		}

		// Saved user settings were collected into columnMap first, so user-adjusted widths survive
		// the rebuild. Since the map is keyed by Name, columns sharing a name keep only the last
		// one's width.
		elmColumnRoot.removeChildren("Column");

		DataObject templateObject = DataController.getDataObject(templateID);

		if (templateObject == null) {
			return;
		}

		String columnString = templateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS);

		if (columnString.equals("")) {
			return;
		}

		String[] columnArray = columnString.split("§");

		Project project = ProjectManager.getProject(projectID);
		String srcLangCode = project.getSourceLanguageQuickCode();
		List<String> languages = project.getProjectLanguages();
		List<String> customFields = project.getCustomFields();

		int order = 0;

		for (int i = 0; i < columnArray.length; i++) {
			// Each column entry holds ¤-separated fields, indexed by the IDX_ constants.
			String[] columns = columnArray[i].split("¤");

			if (columns[IDX_VISIBLE].equals("true")) {
				String columnId = columns[IDX_COLUMN_ID];
				String dataName = columns[IDX_COLUMN_NAME];
				org.jdom.Element savedSetting = columnMap.get(dataName);

				String width = null;
				if (savedSetting != null) {
					width = userConfig.getSetting(savedSetting, "Width");
				} else {
					width = columns[IDX_COLUMN_WIDTH];
				}

				// Both sort fields must be integers, or parseInt throws NumberFormatException.
				int sortType = Integer.parseInt(columns[IDX_SORT_TYPE]);
				int sortOrder = Integer.parseInt(columns[IDX_SORT_ORDER]);

				// Expand language columns, include source if its set to all.
				if ("AAAA".equals(columnId)
						|| "AATT".equals(columnId)) {

					// AAAA expands to every project language. AATT expands to every language
					// except the source language.
					boolean includeSrcLanguage = "AAAA".equals(columnId);

					for (int k = 0; k < languages.size(); k++) {

						LanguageSnapshot language = project.getProjectLanguageFromId(languages.get(k));

						String guickCode = language.getQuickCode();

						// From the second entry on, the sort is cleared, so at most the entry at
						// index 0 keeps the template's sort. If that entry is skipped as the
						// source language, no expanded column is sorted.
						if (k == 1) {
							sortOrder = Repository.NO_SORTING;
						}

						if ((!includeSrcLanguage) && guickCode.equals(srcLangCode)) {
							continue;
						}

						// order is incremented even when createColumnElement returns null for a
						// duplicate, so the saved Order values can skip numbers.
						Element col = createColumnElement(dataName, guickCode, order++, width, sortOrder, sortType, usedIds);
						if (col != null) {
							elmColumnRoot.addContent(col);
						}
					}

				} else if ("CCCC".equals(columnId)) {

					for (int k = 0; k < customFields.size(); k++) {

						if (k == 1) {
							sortOrder = Repository.NO_SORTING;
						}

						String customId = customFields.get(k);
						DataObject custDataObject = DataController.getDataObject(customId);
						if (custDataObject == null) {
							continue;
						}

						Element col = createColumnElement(Repository.CUSTOM_FIELD.getName(), customId, order++, width, sortOrder,
								sortType, usedIds);
						if (col != null) {
							elmColumnRoot.addContent(col);
						}
					}

				} else {

					// Column for the user's own language, skipped if the project lacks it.
					if ("TTTT".equals(columnId)) {

						String languageCode = ApplicationEngine.getUserLanguageCode();
						String countryCode = ApplicationEngine.getUserCountryCode();

						LanguageSnapshot snapshot = project.getProjectLanguage(languageCode, countryCode);

						if (snapshot == null) {
							continue;
						}

						// The user's own language column is stored under its language code
						// followed by the country code.
						columnId = languageCode + countryCode;
					}

					Element col = createColumnElement(dataName, columnId, order++, width, sortOrder, sortType, usedIds);
					if (col != null) {
						elmColumnRoot.addContent(col);
					}
				}
			}
		}
		// Settings are written once, after every column has been rebuilt.
		userConfig.saveSettings();
	}

	private static Element createColumnElement(String dataName, String columnId, Integer order, String width, int sortOrder, int sortType,
			Map<String, Boolean> usedIds) {

		// The key is the data name plus the column id, so the same column reached through several
		// template entries is written only once.
		String key = dataName + columnId;

		// Already added this column?
		if (usedIds.containsKey(key)) {
			return null;
		}
		usedIds.put(key, true);

		String sortString = "";

		// sortOrder 1 means primary and 2 means secondary. sortType 0 means ascending and 1 means
		// descending. Any other value leaves the sort empty.
		if (sortOrder != Repository.NO_SORTING) {
			if (sortType == Repository.SORT_ASC) {
				if (sortOrder == Repository.PRIMARY_SORTING) {
					sortString = "primaryASC";
				} else if (sortOrder == Repository.SECONDARY_SORTING) {
					sortString = "secondaryASC";
				}
			} else if (sortType == Repository.SORT_DESC) {
				if (sortOrder == Repository.PRIMARY_SORTING) {
					sortString = "primaryDESC";
				} else if (sortOrder == Repository.SECONDARY_SORTING) {
					sortString = "secondaryDESC";
				}
			}
		}

		Element col = new org.jdom.Element("Column");

		Element name = new Element("Name");
		name.setText(dataName);
		col.addContent(name);

		Element id = new Element("Id");
		id.setText(columnId);
		col.addContent(id);

		Element ord = new Element("Order");
		ord.setText(order.toString());
		col.addContent(ord);

		Element wid = new Element("Width");
		wid.setText(width);
		col.addContent(wid);

		Element sort = new Element("Sort");
		sort.setText(sortString);
		col.addContent(sort);

		return col;
	}

	/**
	 * View templates are used to setup the columns of the user data (order, size,
	 * etc). Depending on the number of available view templates we decide to show
	 * this combobox or not.
	 * 
	 * @param actionListener
	 *            Listens to the ACTION_CHANGE_VIEW_TEMPLATE action command.
	 */
	public static void createViewTemplatesComboBox(ActionListener actionListener) {

		// The combo box is created only once. Later calls, and their listeners, have no effect.
		if (viewTemplatesComboBox == null) {
			viewTemplatesComboBox = new JComboBox<>();
			Dimension size = new Dimension(220, 20);
			viewTemplatesComboBox.setPreferredSize(size);
			viewTemplatesComboBox.setMaximumSize(size);
			viewTemplatesComboBox.setMinimumSize(size);
			viewTemplatesComboBox.setToolTipText("View Template");
			viewTemplatesComboBox.addActionListener(actionListener);
			viewTemplatesComboBox.setActionCommand(ACTION_CHANGE_VIEW_TEMPLATE);
		}
	}

	public static boolean isViewTemplateComboBoxInitialized() {
		return viewTemplateComboBoxInitialized;
	}

	public static JComboBox getViewTemplatesComboBox() {
		return viewTemplatesComboBox;
	}

	public static void populateViewTemplateComboBox(DataObject folderDataObject) {

		if (folderDataObject == null) {
			return;
		}

		if (viewTemplatesComboBox == null) {
			return;
		}

		// The flag stays false while items are removed and re-added, because those calls can fire
		// action events that listeners should ignore until the list is complete.
		viewTemplateComboBoxInitialized = false;

		byte dataType = folderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
		String[] templateIds = getViewTemplates(folderDataObject.getProjectId(), dataType);
		if (templateIds == null) {
			templateIds = new String[0];
		}
		String selectedViewTemplateId = getSelectedViewTemplateId(folderDataObject.getProjectId(), dataType);

		viewTemplatesComboBox.removeAllItems();

		List<ComboValue> listOfComboValues = new ArrayList<ComboValue>();

		for (int i = 0; i < templateIds.length; i++) {
			DataObject viewTemplateDataObject = DataController.getDataObject(templateIds[i]);
			if (viewTemplateDataObject != null) {

				ComboValue comboValue = new ComboValue(templateIds[i], viewTemplateDataObject.getDataName());
				listOfComboValues.add(comboValue);
			}
		}

		Collections.sort(listOfComboValues);

		ComboValue slectedItem = null;

		for (int i = 0; i < listOfComboValues.size(); i++) {

			ComboValue comboValue = listOfComboValues.get(i);
			viewTemplatesComboBox.addItem(comboValue);

			if (comboValue.getValue().equals(selectedViewTemplateId)) {
				slectedItem = listOfComboValues.get(i);
			}
		}

		if (slectedItem != null) {
			viewTemplatesComboBox.setSelectedItem(slectedItem);
		}

		// The selector is shown only when there is more than one template to choose from.
		viewTemplatesComboBox.setVisible(viewTemplatesComboBox.getItemCount() > 1);
		viewTemplateComboBoxInitialized = true;
	}
}
