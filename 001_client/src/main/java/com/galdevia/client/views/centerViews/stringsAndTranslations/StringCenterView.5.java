package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.contentManager.views.ContentAttachmentView;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.TableModelDataField;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.DataView;
import com.galdevia.client.views.ItemHistoryView;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringAudioView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependenciesView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependentFileView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringTextImageView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.StringUtility;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

public class StringCenterView
    extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener,
    KeyListener, ActionListener,
    ExternalUniqueStringIdentifierChecker, PopupMenuListener,
    ContentAttachmentHandler, AdjustmentListener, FocusListener, TableColumnModelListener,
    MouseMotionListener
{
	// table that displays the strings
	protected DataFieldTable tblTable;

	// label that displays the number of entries
	protected JLabel lblInformation;

	// recursive filter check box
	private JCheckBox cbxRecursiveFilter;

	protected DefaultColumnDefinitions defaultColumnDefinitions = null;

    // selected folder data object
    protected DataObject selFolderDataObject = null;

    // list of selected folders
	protected List<DataObject> selectedFolders = new ArrayList<>();

    // indicates if the selected folder is locked
    protected boolean isSelFolderLocked = false;

    // indicates if the selected folder is not ready for translations
    protected boolean isSelFolderNotReadyForTranslations = false;

	protected DataObject findDataObject = null;

	// search engine that populates the string table
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();

	// a flag that prevents re-entrant calls of setActiveDataObject
	protected boolean isSettingActiveDataObject = false;

    // HashMap that stores references to unsaved data objects
    // map: key: data object id, data: DataObject
    protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();

    // View that edits the selected data object
    protected EditView editView = null;

    // View that displays the item history for a selected data object
    private ItemHistoryView itemHistoryView = null;

    // View that displays comments for the selected data object
    private CommentsView commentsView = null;

    // View that displays dependent audio files for the selected data object
    private StringAudioView stringAudioView = null;

    // View that displays dependent text and images for the selected data object
    private StringTextImageView stringTextImageView = null;

    // View that displays dependent files for the selected data object
    private StringDependentFileView stringDependentFileView = null;

    // View that displays content attachments for the selected data object
    private ContentAttachmentView contentAttachmentView = null;

    // View that displays dependent and referenced strings for the selected data object
    private StringDependenciesView stringDependenciesView = null;

	// id of the project whose view templates are currently loaded
	private String projectId = null;

	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		boolean isNewFolderSelection = false;
		// A null argument, or a call made while a selection is already being processed, does
		// nothing.
		if (dataObject != null && !isSettingActiveDataObject)
		{
			// This flag must be reset on every exit path, including the early returns below.
			// Otherwise every later call is ignored.
			isSettingActiveDataObject = true;
			DataObject selFolder = null;
			if (dataObject.getChildrenDataTypeId() == 6)
			{
				if (dataObject.getDataTypeId() == 9)
				{
					// a string folder was selected: collect all selected string folders of the tree
					selFolder = dataObject;
					selectedFolders.clear();
					List<NodeData> treeNodes = ApplicationEngine.getDesktop().getTreeView().getSelectedNodes();
					// selectedFolders was cleared just above, so it is empty here and the size
					// test is true whenever the tree reports any selected node. A folder counts as
					// a new selection in that case, or when the folder differs from the current
					// one.
					if (treeNodes.size() != selectedFolders.size() || selFolder != selFolderDataObject)
					{
						isNewFolderSelection = true;
						stopCellEditing();
					}
					for (int i = 0; i < treeNodes.size(); i++)
					{
						String dataId = treeNodes.get(i).getDataId();
						if (DataController.isDataObjectManaged(dataId))
						{
							DataObject selDataObject = DataController.getDataObject(dataId);
							if (selDataObject.getDataTypeId() == 9 && selDataObject.getChildrenDataTypeId() == 6)
							{
								selectedFolders.add(selDataObject);
							}
						}
					}
				}
			}
			else if (dataObject.getDataTypeId() == 6)
			{
				// An object of data type 6 keeps the current folder, so the table is not reloaded
				// for it.
				selFolder = selFolderDataObject;
			}
			else
			{
				// Data types other than 9, 6 and 15 empty the table. Type 15 keeps the current
				// folder, like type 6.
				if (dataObject.getDataTypeId() != 15)
				{
					clearTable();
					isSettingActiveDataObject = false;
					return;
				}
				selFolder = selFolderDataObject;
			}

			// This happens when a type 6 or 15 object arrives before any folder was chosen.
			// Marking the criteria as changed makes the next search run again.
			if (selFolder == null)
			{
				tblTable.clearTable();
				lblInformation.setText("0 entries");
				selFolderDataObject = null;
				stringSearchEngine.setCriteriaChanged(true);
				isSettingActiveDataObject = false;
				return;
			}

			activeDataObject = dataObject;

			// reload the view templates when the project or the folder sub type changes
			Project activeProject = ProjectManager.getActiveProject();
			if (activeProject != null)
			{
				byte subType = selFolder.getDataValueByte(Repository.FOLDER_SUB_TYPE);
				// A project change loads that project's view templates. The recursive filter is
				// shown only when the project has load-all enabled.
				if (!activeProject.getProjectId().equals(projectId))
				{
					projectId = activeProject.getProjectId();
					ViewTemplateManager.populateViewTemplateComboBox(selFolder);
					boolean isLoadAllEnabled = activeProject.isLoadAllEnabled();
					cbxRecursiveFilter.setVisible(isLoadAllEnabled);
				}
				else if (selFolderDataObject != null
					&& subType != selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE))
				{
					ViewTemplateManager.populateViewTemplateComboBox(selFolder);
				}
				// The template combo box goes into the tree toolbar only when there is more than
				// one template to choose from.
				if (ViewTemplateManager.getViewTemplates(projectId, subType).length > 1)
				{
					ApplicationEngine.getDesktop().getTreeView()
						.setToolBarComponent(ViewTemplateManager.getViewTemplatesComboBox());
				}
			}

			// rebuild the columns when the project or the folder sub type changed
			if (isNewFolderSelection && (selFolderDataObject == null
				|| !selFolder.getProjectId().equals(selFolderDataObject.getProjectId())
				|| selFolder.getDataValueByte(Repository.FOLDER_SUB_TYPE)
				!= selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE)))
			{
				byte folderType = selFolder.getDataValueByte(Repository.FOLDER_SUB_TYPE);
				DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(folderType);
				// The previous folder's column layout is saved under its own project before
				// selFolderDataObject is overwritten.
				if (selFolderDataObject != null)
				{
					saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);
					ApplicationEngine.getUserConfig().saveSettings();
				}
				selFolderDataObject = selFolder;
				// updateColumnsIfNeeded already refreshes the table. Clearing the flag stops the
				// block below from refreshing it again, unless findDataObject is set.
				isNewFolderSelection = false;
				stringSearchEngine.setTopLevelDataObject(selectedFolders);
				updateColumnsIfNeeded(folderType, templateObject, true);
			}
			if (isNewFolderSelection || findDataObject != null)
			{
				selFolderDataObject = selFolder;
				stringSearchEngine.setTopLevelDataObject(selectedFolders);
				refreshTable(false);
			}

			// detail views are disabled while the data object has unsaved changes
			boolean enabled = unsavedDataObjects.get(dataObject.getDataId()) == null;
			bottomViewContainer.setViewEnabled(itemHistoryView.getViewId(), enabled);
			bottomViewContainer.setViewEnabled(commentsView.getViewId(), enabled);
			bottomViewContainer.setViewEnabled(contentAttachmentView.getViewId(), enabled);
			bottomViewContainer.setViewEnabled(stringAudioView.getViewId(), enabled);
			bottomViewContainer.setViewEnabled(stringDependentFileView.getViewId(), enabled);
			bottomViewContainer.setViewEnabled(stringTextImageView.getViewId(), enabled);
			// The edit view starts enabled here. The checks below only ever disable views, so
			// their order matters: enabling after them would override missing rights.
			bottomViewContainer.setViewEnabled(editView.getViewId(), true);

			AccessRights accessRights = dataObject.getAccessRights();
			if (!accessRights.getEditRight())
			{
				bottomViewContainer.setViewEnabled(contentAttachmentView.getViewId(), false);
				bottomViewContainer.setViewEnabled(editView.getViewId(), false);
				bottomViewContainer.setViewEnabled(commentsView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringAudioView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringDependentFileView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringTextImageView.getViewId(), false);
				// Without edit rights, the dependencies view is brought to front, except when
				// translations are never cached.
				if (!ApplicationEngine.isNeverCacheTranslationsEnabled())
				{
					bottomViewContainer.setViewActive(stringDependenciesView.getViewId());
				}
			}

			// content related views need edit rights on the content root folder
			DataObject contentRootFolderObject = ContentManager.getRootFolder();
			// A missing content root folder is treated the same as having no edit right on it.
			if (contentRootFolderObject == null || !contentRootFolderObject.getAccessRights().getEditRight())
			{
				bottomViewContainer.setViewEnabled(contentAttachmentView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringAudioView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringDependentFileView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringTextImageView.getViewId(), false);
			}

			// populate the detail views with the selected strings
			for (int i = 0; i < bottomViewContainer.getViews().size(); i++)
			{
				View view = (View) bottomViewContainer.getViews().get(i);
				// The edit view is cleared when no string is selected. Every other view gets only
				// the first selected string.
				List<DataObject> selectedDataObjects = getSelectedStringDataObjects();
				if (view instanceof DataView)
				{
					((DataView) view).populateDataComponents(selectedDataObjects);
				}
				if (view instanceof EditView)
				{
					if (selectedDataObjects.size() == 0)
					{
						((EditView) view).clearView();
					}
				}
				else if (selectedDataObjects.size() > 0)
				{
					view.setActiveDataObject(selectedDataObjects.get(0));
				}
			}

			if (selFolderDataObject != null)
			{
				byte folderStatus = selFolderDataObject.getDataValueByte(Repository.FOLDER_STATUS);
				// FOLDER_STATUS is a bit set: bit value 2 marks the folder locked, bit value 1
				// marks it not ready for translations. For example, status 3 sets both flags and
				// status 2 sets only the lock.
				isSelFolderLocked = (folderStatus & 2) != 0;
				isSelFolderNotReadyForTranslations = (folderStatus & 1) != 0;
				// The second button state is turned off while the folder is locked.
				ApplicationEngine.getDesktop().getMenuAndToolBarManager()
					.setButtonStates(true, !isSelFolderLocked, true, true, true);
			}
			isSettingActiveDataObject = false;
			return;
		}
	}

	/**
	 * Rebuilds the table columns from the given view template.
	 * Unless forceUpdate is set, this only happens when the selected folder is a string folder of the given sub type.
	 */
	public void updateColumnsIfNeeded(byte dataTypeId, DataObject templateObject, boolean forceUpdate)
	{
		// Without forceUpdate, the columns are rebuilt only if the current folder has the given
		// sub type and children of data type 6.
		if (!forceUpdate)
		{
			if (selFolderDataObject == null)
			{
				return;
			}
			if (selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) != dataTypeId)
			{
				return;
			}
			if (selFolderDataObject.getChildrenDataTypeId() != 6)
			{
				return;
			}
		}
		// The order matters: template properties, then the initial result columns, then table
		// initialization, then the refresh that fills it.
		setViewTemplateColumnProperties(templateObject);
		setupInitialResultColumns(dataTypeId);
		initialize();
		refresh();
	}

	@Override
	public void setActive(boolean active)
	{
		// An inactive view first takes over the globally selected data object before its state
		// changes.
		if (!isActive())
		{
			setActiveDataObject(ApplicationEngine.getSelelectedDataObject());
		}
		// Deactivating with unsaved changes asks the user to save. A false answer leaves the view
		// active.
		if (!active && isDataChanged())
		{
			// stay active if the user cancels the save dialog
			if (!showSaveDataMessage())
			{
				return;
			}
			super.setActive(active);
		}
		else
		{
			super.setActive(active);
		}
	}

	/**
	 * Adjusts the height of every row to its highest rendered cell (skipped for large tables).
	 */
	private void calculateRowHeights()
	{
		TableColumnModel colModel = tblTable.getColumnModel();
		TableModelDataField model = tblTable.getModel();
		if (model == null)
		{
			return;
		}
		// Every row renders every cell, so the cost is rows times columns. For example, 1999 rows
		// with 10 columns already means 19,990 render calls, so tables of 2000 rows or more keep
		// their heights.
		if (model.getRowCount() >= 2000)
		{
			return;
		}
		for (int row = 0; row < model.getRowCount(); row++)
		{
			for (int col = 0; col < colModel.getColumnCount(); col++)
			{
				Object value = model.getValueAt(row, col);
				TableCellRenderer renderer = colModel.getColumn(col).getCellRenderer();
				renderer.getTableCellRendererComponent(tblTable.getTable(), value, false, false, row, col);
			}
			// The height is read only after all cells of the row have been rendered.
			tblTable.getTable().setRowHeight(row, STDefaultCellRenderer.getCurrentCellRendererMaxHeight());
		}
	}

    /**
     * Populates the view with the columns that are defined in the selected view template.
     * @param stringSearchEngine a reference to a StringSearchEngine object
     * @param dataType the folder sub type the view template is selected for
     * @return true if the table was successfully populated with the default columns, <br>
     *         false if the table was not populated
     */

    protected boolean setupDefaultColumns(StringSearchEngine stringSearchEngine, byte dataType)
    {
		Project activeProject = ProjectManager.getActiveProject();
		if (activeProject == null)
		{
			return false;
		}

        String srcLangCode = activeProject.getSourceLanguageQuickCode();
        List<String> languages = activeProject.getProjectLanguages();
        List<String> customFields = activeProject.getCustomFields();

        // get the selected view template
        DataObject viewTemplateObject = ViewTemplateManager.getSelectedViewTemplateObject(dataType);

		if (viewTemplateObject == null)
		{
			return false;
		}

        // get the string that contains the column data
        String columnString = viewTemplateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS);
        // split the column data into single columns
        String[] columnArray = columnString.split("§");
        // set the displayOrder to 0

        int colOrder = 0;

        for (Integer i = 0; i < columnArray.length; i++)
        {
            // get a single column and split the column into columnData
            String[] columns = columnArray[i].split("¤");
            // if the array is empty, continue with the next column
            if (columns.length == 0)
            {
                continue;
            }
            // get the visibility flag from the column data
            // if the column is not visible, continue with the next column
            boolean visible = Boolean.parseBoolean(columns[4]);
            if (!visible)
            {
                continue;
            }
            // if the column is visible, process it

            // get the column name and the column id from the column data
            String columnName = columns[0];
            String columnId = columns[1];
            String columnWidth = columns[6];
            // Sort order and sort type go through Integer.parseInt, which throws
            // NumberFormatException on non-numeric text.
            int sortOrder = Integer.parseInt(columns[7]);
            int sortType = Integer.parseInt(columns[8]);

            // set the columnid to null if it is empty
            if (columnId.equals(""))
            {
                columnId = null;
            }

            int iWidth = StringUtility.stringToInteger(columnWidth);

            // get the column definition for the column name and the column id

            DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.
                getColumnDefinition(columnName, columnId);

            if (colDef == null)
            {
                continue;
            }

            // colOrder advances once per added column, so expanded columns keep a gapless display
            // order. For example, with 3 project languages one of which is the source, "AATT" adds
            // 2 columns and colOrder grows by 2.
            if ("AAAA".equals(columnId) || "AATT".equals(columnId))
            {
                // "AAAA" adds a column for every project language,
                // "AATT" adds a column for every project language except the source language
                boolean includeSrcLanguage = "AAAA".equals(columnId);

                // When translations are never cached, no language columns are added at all.
                if (!ApplicationEngine.isNeverCacheTranslationsEnabled())
                {
	                for (int k = 0;k < languages.size();k ++)
	                {
	                	LanguageSnapshot language = activeProject.getProjectLanguageFromId(languages.get(k));
	                	String guickCode = language.getQuickCode();
                        if (!includeSrcLanguage && guickCode.equals(srcLangCode))
                        {
                            // exclude the source language
                            continue;
                        }
                        // add the column to the view
                        stringSearchEngine.addResultColumn(colDef.getFieldDefinition(), false,
                            colDef.isEditable(), guickCode, sortOrder, sortType, iWidth, colOrder++);
                    }
                }
                }
				else if("CCCC".equals(columnId))
				{
					// if the column is the allcustomFields column, add all
					// project customFields to the view
					for (int k = 0;k < customFields.size();k ++)
					{
						String customId = customFields.get(k);
						// get the existing field data object
						DataObject custDataObject = DataController.getDataObject(customId);
						// Custom fields that the DataController does not return are skipped.
						if (custDataObject == null)
						{
							continue;
						}
						// add the column to the view
						stringSearchEngine.addResultColumn(colDef.getFieldDefinition(), false,
							colDef.isEditable(), customId, sortOrder, sortType, iWidth, colOrder++);
					}
				}
				else
				{
					// the column id "TTTT" is mapped to the translation column of the user's UI language
					if ("TTTT".equals(columnId))
					{

						String languageCode = ApplicationEngine.getUserLanguageCode();
						String countryCode = ApplicationEngine.getUserCountryCode();

						// get the language that corresponds to the languageCode and the countryCode

						LanguageSnapshot snapshot = activeProject.getProjectLanguage(languageCode, countryCode);

						if (snapshot == null)
							// the language is not available in this project
						{
							continue; // do not add the column to the view
						}
						// The column id becomes language code plus country code, e.g. "en" + "US"
						// = "enUS". That 4-character form is what setupUserDefinedColumns treats
						// as a translation column.
						columnId = languageCode + countryCode;
					}
					// add the column to the view
					stringSearchEngine.addResultColumn(colDef.getFieldDefinition(), false,
						colDef.isEditable(), columnId, sortOrder, sortType, iWidth, colOrder++);
				}
            }
        return true;
    }

    /**
     * Populates the table with the columns that are stored in the user settings.
     */

    protected boolean setupUserDefinedColumns(byte dataType)
    {
		// get the active project object
		if (ProjectManager.getActiveProject() == null)
		{
			return false;
		}
		Project activeProject = ProjectManager.getActiveProject();
		// get the id of the columns template
		String templateId = ViewTemplateManager.getSelectedViewTemplateId(activeProject.
			getProjectId(), dataType);

        // get the user config
        UserConfig userConfig = ApplicationEngine.getUserConfig();
        // get the path to the columns for the active project and template
        String viewPath = "Projects/Project_" + activeProject.getProjectId() + "/" +
            this.getViewId();
        // Column settings are stored per project, view and template, e.g.
        // Projects/Project_<projectId>/<viewId>/Columns_<templateId>.
        String columnsPath = "Columns_" + templateId;

		// get the element for the columns
		Element viewElement = userConfig.getSettingElement(null, viewPath);
		// On first use the empty settings path is created and the method reports no user columns.
		if (viewElement == null)
		{
			// create path to user defined columns if viewpath is not found in the user settings

            // create element for view
            viewElement = userConfig.setSetting(viewPath, "");
            // create element for columns
            userConfig.setSetting(viewElement, columnsPath, "");

            return false;
        }

        // if the path is found

        // get a list of column elements
        List<Element> columnElements = userConfig.getSettingsList(viewPath + "/" + columnsPath, "Column");

        if (columnElements.size() == 0)
        {
			return false;
		}

		// create map to sort columns in ascending order
		Map<String, Element> columnMap = new HashMap<String, Element>();

		// read column elements and populate columnMap
		for (int i = 0; i < columnElements.size(); i++)
		{
			Element columnSettings = columnElements.get(i);

			if (columnSettings != null)
			{
				// The map is keyed by the Order text and read back with "0", "1", … up to the
				// element count. So Order values must run from 0 without gaps. A duplicate Order
				// keeps only the last element, and a gap leaves a lookup with no element.
				String columnOrder = userConfig.getSetting(columnSettings, "Order");
				columnMap.put(columnOrder, columnSettings);
			}
		}

        // add columns to the view

		int colIndex = 0;
		for (Integer i = 0; i < columnElements.size(); i++)
        {
			Element columnSettings = columnMap.get(i.toString());

			// get name, id, width and sorting of the column
            String columnName = userConfig.getSetting(columnSettings, "Name");
            String columnId = userConfig.getSetting(columnSettings, "Id");
            String columnWidth = userConfig.getSetting(columnSettings, "Width");
			String columnSort = userConfig.getSetting(columnSettings, "Sort");

            // set the columnid to null if it is empty
            if (columnId.equals(""))
            {
                columnId = null;
            }

			int iWidth = StringUtility.stringToInteger(columnWidth);

			// default colum sorting
			int sortType = 0; // none = 0, primary = 1, secondary = 2
			int sortOrder = 0; // Ascending / Descending

			// Sorting
			if (columnSort.equals("primaryASC"))
			{
				sortType = 1;
				sortOrder = 0;
			}
			else if (columnSort.equals("primaryDESC"))
			{
				sortType = 1;
				sortOrder = 1;
			}
			else if (columnSort.equals("secondaryASC"))
			{
				sortType = 2;
				sortOrder = 0;
			}
			else if (columnSort.equals("secondaryDESC"))
			{
				sortType = 2;
				sortOrder = 1;
			}

            // get the column definition for the column name and the column id
            DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.
                getColumnDefinition(columnName, columnId);

            if (colDef == null)
            {
				continue;
            }

            // skip custom field columns whose custom field is no longer available
			if (colDef.getFieldDefinition().getName().equals(Repository.CUSTOM_FIELD.getName()))
			{
				CustomFieldSnapshot customField = activeProject.getCustomField(columnId);
				if (customField == null)
					{ continue; }
			}

			// skip translation columns whose language is no longer available
			if (columnId != null && columnId.length() == 4)
			{
                // the column Id is part of a translation column
				if (ApplicationEngine.isNeverCacheTranslationsEnabled())
				{
					// With translations never cached, every translation column is dropped.
					continue;
				}
				else
				{
                    LanguageSnapshot language = activeProject.getProjectLanguage(columnId);
                    if (language == null)
                        // the language is not available in this project
                    {
                        continue; // do not add the column to the view
                    }
	            }
            }

            // add the column to the view
            stringSearchEngine.addResultColumn(colDef.getFieldDefinition(), false,
                colDef.isEditable(), columnId, sortOrder, sortType, iWidth, colIndex++);
        }

        return true;
    }


}
