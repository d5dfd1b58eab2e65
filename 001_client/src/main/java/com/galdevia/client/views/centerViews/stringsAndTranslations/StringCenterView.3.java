package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.FilterCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener,
		KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler,
		AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener {

	/**
	 * Starts as ALL_TEXTS. It becomes null once the quick filter is disabled.
	 */
	private FieldDefinition quickFilterColumn = Repository.ALL_TEXTS;
	protected DataFieldTable tblFilterTable;
	protected FilterCellEditor filterCellEditor;
	private MWFlatButton btnClearFilter;
	private MWFlatButton btnQuickFilter;
	private MWFlatButton btnColumnFilter;
	private JTextField txtQuickFilterText;
	private JComboBox cboFilterColumn;
	protected DefaultColumnDefinitions defaultColumnDefinitions;
	protected DataObject selFolderDataObject = null;
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;
	/**
	 * Keyed by column name + '¤' + id, as built in setFilterText and getFilterText.
	 */
	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String, ColumnTextFilter>();
	private String quickFilterText = null;
	/**
	 * The quick filter starts on and the column filter starts off.
	 */
	private boolean quickFilterEnabled = true;
	private boolean columnFilterEnabled = false;
	// suppresses reactions to combo box selection changes made programmatically
	private boolean initializing = false;

	public DataObject getSelectedFolderDataObject() {
		return selFolderDataObject;
	}

	/*
	 * Saves the column properties to the corresponding configuration Map<> and writes the config back to the storage.
	 */
	public void setSelectedFolderDataObject(DataObject dataObject) {

		// Save selected column properties to data object map
		if (selFolderDataObject != null) {
			// The column properties belong to the folder being left, so they are saved before the
			// field is reassigned. Settings are written only when something was actually saved.
			if (saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject)) {
				ApplicationEngine.getUserConfig().saveSettings();
			}
		}
		// Null is accepted and means no folder is selected. currentTemplateHasStaticColumns then
		// reports false.
		selFolderDataObject = dataObject;

	}

	public DefaultColumnDefinitions getDefaultColumnDefinitions() {
		return defaultColumnDefinitions;
	}

	public StringSearchResult getSearchResult() {
		return searchResult;
	}

	/**
	 * The id is used as given, without the null-to-empty step in setFilterText, so callers must
	 * pass "" for columns that have no id.
	 */
	public String getFilterText(String columnName, String id) {
		// TODO: Perhaps, we can get a cleaner solution here, rather than using separator semantics. For now, we'll leave
		// it as it is.
		String key = columnName + '¤' + id;
		ColumnTextFilter columnTextFilter = columnFilterTexts.get(key);
		if (columnTextFilter != null) {
			return columnTextFilter.getTextToMatch();
		}
		return null;
	}

	public void setFilterText(FieldDefinition fieldDefinition, String filterText, boolean exactMatch) {
		String columnName = fieldDefinition.getName();
		String id = fieldDefinition.getId();
		if (id == null) {
			id = "";
		}

		// The key is the column name, the '¤' separator and the id, so a column "Text" with no id
		// gives "Text¤". A null id is stored as "", so getFilterText must be given "" for such
		// columns to find it.
		String key = columnName + '¤' + id;
		// remove anyway, or modify if exists
		columnFilterTexts.remove(key);
		if (filterText != null) {
			ColumnTextFilter columnTextFilter = new ColumnTextFilter(filterText, fieldDefinition, exactMatch);
			columnFilterTexts.put(key, columnTextFilter);
		}
	}

	public String getQuickFilterText() {
		return quickFilterText;
	}

	public void setQuickFilterText(String highlightText, boolean updateTextField) {
		if (updateTextField) {
			if (highlightText != null) {
				txtQuickFilterText.setText(highlightText);
			} else {
				txtQuickFilterText.setText("");
			}
		}
		quickFilterText = highlightText;
		// The highlight text is kept only in this view. The engine's criteria text is always reset
		// to "", whatever is passed in.
		stringSearchEngine.setCriteriaText("");
	}

	private JMenuItem mnuCut;
	private JMenuItem mnuCopy;
	private JMenuItem mnuPaste;
	private JMenuItem mnuDelete;
	private JMenuItem mnuDeleteTranslations;
	private JMenuItem mnuCopySourceLanguage;

	protected JPopupMenu popupMenuTable;
	protected JPopupMenu popupMenuColumns;
	private JMenuItem mnuStaticColumns;
	private JMenuItem mnuSetAllTranslationUpToDate;
	private JMenuItem mnuSetAllTranslationOutOfDate;
	private JMenuItem mnuSetTranslationUpToDate;
	private JMenuItem mnuSetTranslationOutOfDate;
	private JMenuItem mnuOpenCharacterWindow;
	private JMenu mnuBuildGenerators;
	private JMenuItem mnuNewString;
	private JMenuItem mnuNewStringFolder;

	private void setSelectedFilterColumnItem(ComboValue value) {
		// The flag stays set while the selection is changed here, so the combo box listener
		// ignores changes made by the code rather than the user.
		initializing = true;
		if (value != null) {
			// search in combobox for correct ComboValue
			int selIndex = -1;
			// Items are matched by their toString text, and the last match wins. If nothing
			// matches, the current selection is left unchanged.
			for (int i = 0; i < cboFilterColumn.getItemCount(); i++) {
				ComboValue v = (ComboValue) cboFilterColumn.getItemAt(i);
				if (v.toString().equals(value.toString())) {
					selIndex = i;
				}
			}
			if (selIndex >= 0) {
				cboFilterColumn.setSelectedIndex(selIndex);
			}
		}
		initializing = false;
	}

	/*
	 * Enables or disables the quick filter, updates the top bar and optionally refreshes the table.
	 */
	private void setQuickFilterEnabled(boolean enabled, boolean refresh) {
		quickFilterEnabled = enabled;
		btnQuickFilter.setPressed(quickFilterEnabled);
		if (enabled) {
			btnClearFilter.setVisible(true);
		} else {
			// The clear button stays visible as long as either filter is on.
			if (!columnFilterEnabled)
				btnClearFilter.setVisible(false);
			// After disabling, getQuickFilterColumn returns null instead of the initial ALL_TEXTS.
			quickFilterColumn = null;
			setQuickFilterText(null, true);
		}

		// The top bar is rebuilt after the state changes so it reflects the new flags.
		initializeTopBar();
		if (refresh) {
			refreshTable(true);
		}
	}

	/*
	 * Enables or disables the column filter, updates the filter row and top bar and optionally refreshes the table.
	 */
	private void setColumnFilterEnabled(boolean enabled, boolean refresh) {
		columnFilterEnabled = enabled;
		btnColumnFilter.setPressed(columnFilterEnabled);
		if (enabled) {
			// The filter row is built before the engine receives the map, so its editors exist
			// when filtering starts.
			createFilterRow();
			stringSearchEngine.setFilterMap(columnFilterTexts);
			btnClearFilter.setVisible(true);
		} else {
			// Editing is stopped before the editor components are discarded.
			filterCellEditor.stopCellEditing();
			filterCellEditor.clearEditorComponents();
			if (!quickFilterEnabled)
				btnClearFilter.setVisible(false);
			// This also passes null to the engine as its filter map, so no column filter applies
			// once the option is off.
			clearColumnFilter();
		}
		initializeTopBar();
		if (refresh) {
			refreshTable(true);
		}
	}

	/*
	 * Stop table editing if necessary, clear all column filter associated data structures and delete filter set in Search Engine.
	 */
	private void clearColumnFilter() {
		// Any cell still being edited is stopped before the filter row is rebuilt underneath it.
		TableCellEditor cellEditor = tblFilterTable.getTable().getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}

		createFilterRow();
		columnFilterTexts.clear();
		stringSearchEngine.setFilterMap(null);
	}

	/*
	 * Clear all quick filter associate data structures and delete quick filter set in Search Engine.
	 */
	private void clearQuickFilter(boolean refresh) {
		txtQuickFilterText.setText("");
		// This leaves "" rather than null, and it does not change quickFilterEnabled or
		// quickFilterColumn.
		quickFilterText = "";
		stringSearchEngine.setCriteriaText("");
		if (refresh) {
			quickFilterRequestTableRefresh();
		}
	}

	/*
	 * Getter for quickFilterColumn.
	 */
	public FieldDefinition getQuickFilterColumn() {
		return quickFilterColumn;
	}

	private void setViewTemplateColumnProperties(DataObject templateObject) {
		if (templateObject != null) {
			// A null template leaves the current dynamic column properties untouched.
			defaultColumnDefinitions.setupDynamicColumnProperties(templateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS));
		}
	}

	public void setupInitialResultColumns(byte dataType) {
		// Loads user settings and keeps the result for getSearchResult.
		searchResult = setupInitialResultColumns(stringSearchEngine, dataType, true);
	}

	// TODO: rename Search Engine naming to something more sensible...
	/**
	 * Sets up columns (User configuration or default configuration) for a search engine.
	 * 
	 * @param searchEngine
	 * @param dataType
	 * @param loadUserSettings
	 * @return A StringSearchResult, a collection of the hits.
	 */
	public StringSearchResult setupInitialResultColumns(StringSearchEngine searchEngine, byte dataType, boolean loadUserSettings) {
		// STRING_ID is always the first result column, whichever setup follows.
		searchEngine.clearResultColumns();
		searchEngine.addResultColumn(Repository.STRING_ID, true, false, null, 0, 0);
		boolean isColumnSetupDone = false;
		if (loadUserSettings) {
			// A template with static columns takes precedence over the user's own column choice.
			if (currentTemplateHasStaticColumns()) {
				// Context Dependent Columns
				isColumnSetupDone = setupStaticColumns(dataType);
			} else {
				// User Defined Columns
				isColumnSetupDone = setupUserDefinedColumns(dataType);
			}
		}

		// Defaults are used when user settings are not loaded or when neither setup reports
		// success.
		if (isColumnSetupDone == false) {
			setupDefaultColumns(searchEngine, dataType);
		}

		return searchEngine.getSearchResult();
	}

	/**
	 * Builds the table context menu. Items created hidden stay in the menu, and only their
	 * visibility decides whether they appear.
	 */
	protected void createTablePopupMenu() {
		popupMenuTable = new JPopupMenu();

		mnuNewString = new JMenuItem("New String...");
		mnuNewString.setActionCommand("add_string");
		// The accelerator uses the platform's menu shortcut key, Ctrl or Command, together with N.
		mnuNewString.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		ImageIcon imageIcon = GuiUtil.createOverlayIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING),
				ResourceManager.RES_ICON_OVERLAY_ADD.intValue());
		mnuNewString.setIcon(imageIcon);
		mnuNewString.addActionListener(this);
		popupMenuTable.add(mnuNewString);

		mnuNewStringFolder = new JMenuItem("New String Folder...");
		mnuNewStringFolder.setActionCommand("add_string_folder");

		imageIcon = GuiUtil.createOverlayIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER),
				ResourceManager.RES_ICON_OVERLAY_ADD.intValue());
		mnuNewStringFolder.setIcon(imageIcon);
		mnuNewStringFolder.addActionListener(this);
		popupMenuTable.add(mnuNewStringFolder);

		mnuBuildGenerators = new JMenu("Run Build Generator (Selected Strings)");
		mnuBuildGenerators.setActionCommand("paste");
		mnuBuildGenerators.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT));
		mnuBuildGenerators.addActionListener(this);
		popupMenuTable.add(mnuBuildGenerators);

		mnuStaticColumns = new JMenuItem("Manage Columns...");
		mnuStaticColumns.setActionCommand("manage_columns");
		mnuStaticColumns.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS));
		mnuStaticColumns.addActionListener(this);
		popupMenuTable.add(mnuStaticColumns);

		mnuCopySourceLanguage = new JMenuItem("Copy Source Language");
		mnuCopySourceLanguage.setActionCommand("copySourceLang");
		mnuCopySourceLanguage.addActionListener(this);
		mnuCopySourceLanguage.setVisible(false);
		popupMenuTable.add(mnuCopySourceLanguage);

		JMenuItem menuItem = new JMenuItem("Select all rows");
		menuItem.setActionCommand("selectall");
		menuItem.addActionListener(this);
		popupMenuTable.add(menuItem);

		mnuCut = new JMenuItem("Cut");
		mnuCut.setActionCommand("cut");
		mnuCut.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CUT));
		mnuCut.addActionListener(this);
		popupMenuTable.add(mnuCut);
		mnuCopy = new JMenuItem("Copy Text");
		mnuCopy.setActionCommand("copy");
		mnuCopy.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
		mnuCopy.addActionListener(this);
		popupMenuTable.add(mnuCopy);

		mnuPaste = new JMenuItem("Paste Text");
		mnuPaste.setActionCommand("paste");
		mnuPaste.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_PASTE));
		mnuPaste.addActionListener(this);
		popupMenuTable.add(mnuPaste);
		mnuDelete = new JMenuItem("Delete String...");
		mnuDelete.setActionCommand("delete");
		mnuDelete.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OVERLAY_DELETE));
		mnuDelete.addActionListener(this);
		popupMenuTable.add(mnuDelete);
		mnuDeleteTranslations = new JMenuItem("Delete Translations...");
		mnuDeleteTranslations.setActionCommand("delete");
		mnuDeleteTranslations.addActionListener(this);
		mnuDeleteTranslations.setVisible(false); // not via popup menu supported
		popupMenuTable.add(mnuDeleteTranslations);

		popupMenuTable.addSeparator();
		mnuOpenCharacterWindow = new JMenuItem("Open character window...");
		mnuOpenCharacterWindow.setActionCommand("openCharacterWindow");
		mnuOpenCharacterWindow.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE));
		mnuOpenCharacterWindow.addActionListener(this);
		mnuOpenCharacterWindow.setVisible(true);
		popupMenuTable.add(mnuOpenCharacterWindow);

		popupMenuTable.addSeparator();
		mnuSetAllTranslationOutOfDate = new JMenuItem("Set ALL Translations Out-of-date");
		mnuSetAllTranslationOutOfDate.setActionCommand("alloutofdate");
		mnuSetAllTranslationOutOfDate.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD_NEWER_EXIST));
		mnuSetAllTranslationOutOfDate.addActionListener(this);
		mnuSetAllTranslationOutOfDate.setVisible(false);
		popupMenuTable.add(mnuSetAllTranslationOutOfDate);

		mnuSetAllTranslationUpToDate = new JMenuItem("Set ALL Translations Up-to-date");
		mnuSetAllTranslationUpToDate.setActionCommand("alluptodate");
		mnuSetAllTranslationUpToDate.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_TRANSLATED_TINY));
		mnuSetAllTranslationUpToDate.addActionListener(this);
		mnuSetAllTranslationUpToDate.setVisible(false);
		popupMenuTable.add(mnuSetAllTranslationUpToDate);

		mnuSetTranslationOutOfDate = new JMenuItem("");
		mnuSetTranslationOutOfDate.setActionCommand("outofdate");
		mnuSetTranslationOutOfDate.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD_NEWER_EXIST));
		mnuSetTranslationOutOfDate.addActionListener(this);
		mnuSetTranslationOutOfDate.setVisible(false);
		popupMenuTable.add(mnuSetTranslationOutOfDate);
		mnuSetTranslationUpToDate = new JMenuItem("");
		mnuSetTranslationUpToDate.setActionCommand("uptodate");
		mnuSetTranslationUpToDate.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_TRANSLATED_TINY));
		mnuSetTranslationUpToDate.addActionListener(this);
		mnuSetTranslationUpToDate.setVisible(false);
		popupMenuTable.add(mnuSetTranslationUpToDate);
	}

	protected void createColumnHeaderPopupMenu() {
		popupMenuColumns = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem("Set Primary Sorting");
		menuItem.setActionCommand("1sort");
		menuItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		menuItem.addActionListener(this);
		popupMenuColumns.add(menuItem);
		menuItem = new JMenuItem("Set Secondary Sorting");
		menuItem.setActionCommand("2sort");
		menuItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC2_TINY));
		menuItem.addActionListener(this);
		popupMenuColumns.add(menuItem);

		// "Manage Columns..." is offered in the header menu only when the template does not fix
		// the columns.
		if (!currentTemplateHasStaticColumns()) {
			popupMenuColumns.addSeparator();
			menuItem = new JMenuItem("Manage Columns...");
			menuItem.setActionCommand("manage_columns");
			menuItem.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CUSTOMIZE_COLUMNS));
			menuItem.addActionListener(this);
			popupMenuColumns.add(menuItem);
		}
	}

	/**
	 * Returns false when no folder is selected or when no view template is selected for its sub
	 * type.
	 */
	private boolean currentTemplateHasStaticColumns() {
		// TODO: cache?
		if (selFolderDataObject == null) {
			return false;
		}
		// The template is looked up again on every call, keyed by the folder's sub type.
		DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
		if (templateObject == null) {
			return false;
		}
		return templateObject.getDataValueBool(Repository.VIEW_TEMPLATE_STATIC_COLUMNS);
	}

}
