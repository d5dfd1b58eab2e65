package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.contentManager.views.ContentAttachmentView;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.StringResultRow;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.views.ItemHistoryView;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.FilterCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.DiffView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringAudioView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependenciesView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependentFileView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringTextImageView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.ValidationFunctions;
import com.galdevia.client.windowsChildWindows.FindReplaceTextDialog;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdom.Element;

public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler,
		AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "StringCenterView";

	public final static int ROW = 20;

	private static final String ACTION_CUT = "cut";
	private static final String ACTION_COPY = "copy";
	private static final String ACTION_PASTE = "paste";
	private static final String ACTION_DELETE = "delete";
	private static final String ACTION_DELETE_TRANSLATIONS = "deleteTranslations";
	private static final String ACTION_COPY_SOURCE_LANGUAGE = "copySourceLang";
	private final static String ACTION_SELECT_ALL = "selectall";
	public final static String ACTION_GENERATE_BUILD = "generate_build";
	private final static String ACTION_SET_TRANSLATION_OUT_OF_DATE = "outofdate";
	private final static String ACTION_SET_TRANSLATION_UP_TO_DATE = "uptodate";
	private final static String ACTION_SET_ALL_TRANSLATIONS_OUT_OF_DATE = "alloutofdate";
	private final static String ACTION_SET_ALL_TRANSLATIONS_UP_TO_DATE = "alluptodate";
	private static final String ACTION_OPEN_CHARACTER_WINDOW = "openCharacterWindow";
	private static final String ACTION_MANAGE_COLUMNS = "manage_columns";
	private static final String ACTION_SET_PRIMARY_SORTING = "1sort";
	private static final String ACTION_SET_SECONDARY_SORTING = "2sort";
	private static final String ACTION_CLEAR_FILTER = "filter_clear";
	private static final String ACTION_STRING_UP = "string_up";
	private static final String ACTION_STRING_DOWN = "string_down";
	private static final String ACTION_FILTER_COLUMN_CHANGED = "filtercolumn";
	private static final String ACTION_QUICK_FILTER_BUTTON = "filterbutton";
	private static final String ACTION_COLUMN_FILTER_BUTTON = "columnfilterbottom";
	private static final String ACTION_QUICK_FILTER_REFRESH_TABLE = "refreshtable";
	private static final String ACTION_CASE_SENSITIVE = "case_ sensitive";
	private static final String ACTION_IGNORE_PUNCTUATIONS = "ignorePunctuations";
	private static final String ACTION_RECURSIVE = "recursive";

	private static final String[] QUICK_FILTER_COLUMNS = { Repository.STRING_IDENTIFIER_NAME.getName(), Repository.SOURCE_LANGUAGE_TEXT.getName(),
			Repository.DESCRIPTION.getName(), Repository.TARGET_LANGUAGE_TEXT.getName(), Repository.TRANSLATION_TEXT.getName(),
			Repository.CUSTOM_FIELD.getName() };

	/**
	 * The quick filter starts out searching all texts.
	 */
	private FieldDefinition quickFilterColumn = Repository.ALL_TEXTS;

	public static final String SORT_PRIMARY_ASC = "primaryASC";
	public static final String SORT_PRIMARY_DESC = "primaryDESC";
	public static final String SORT_SECONDARY_ASC = "secondaryASC";
	public static final String SORT_SECONDARY_DESC = "secondaryDESC";

	/**
	 * Not a constant despite its name; updateStringToolBar switches it between 28 and 50.
	 */
	private int STRING_TOOLBAR_HEIGHT = 28;
	private final static int FILTER_TOOLBAR_HEIGHT = 50;
	private final static int COLUMN_FILTER_HEIGHT = 37;

	public static final String TABLE_MAIN = "tblTable";
	public static final String TABLE_FILTER = "tblFilterTable";
	public static final String QUICK_FILTER = "quickFilter";

	protected DataFieldTable tblTable;
	protected DataFieldTable tblFilterTable;
	protected FilterCellEditor filterCellEditor;
	protected DataObject filterDataObject;

	private JPanel pnlTopBar;
	private JPanel pnlBottomBar;
	protected JLabel lblInformation;

	private MWFlatButton btnClearFilter;

	private JPanel pnlStringToolBar;
	private JPanel pnlStringTools;
	private JLabel lblFolderName;
	private JLabel lblFolderDescription;

	private JPanel pnlDialogueTools;
	private JButton btnUp;
	private JButton btnDown;
	private JLabel lblSceneName;

	private JPanel pnlFilterTools;
	private MWFlatButton btnQuickFilter;
	private MWFlatButton btnColumnFilter;
	private JTextField txtQuickFilterText;
	private JComboBox cboFilterColumn;

	private JCheckBox cbxCaseSensitive;
	private JCheckBox cbxIgonrePunctuations;
	private JCheckBox cbxRecursiveFilter;

	private Timer filterTimer = null;
	private static final int FILTER_REFRESH_TIMER_DELAY = 500;

	protected DateTimeCellRenderer dateTimeCellRenderer;
	protected DefaultColumnDefinitions defaultColumnDefinitions;
	protected Map<String, Boolean> dataObjectInTable = new HashMap<String, Boolean>();
	protected DataObject selFolderDataObject = null;
	protected List<DataObject> selectedFolders = new ArrayList<DataObject>();
	protected boolean isSelFolderLocked = false;
	protected boolean isSelFolderNotReadyForTranslations = false;
	protected DataObject findDataObject = null;
	protected boolean isColumnResizeTextShow = false;

	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	protected StringSearchResult searchResult = null;

	protected boolean isSettingActiveDataObject = false;
	protected boolean forceFindOnNextRefresh = false;
	protected DataFieldColumn rightClickedColumn = null;

	protected JPopupMenu popupMenuTable;
	protected JPopupMenu popupMenuColumns;

	private int editedRow = -1;

	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String, ColumnTextFilter>();
	private String quickFilterText = null;

	protected DefaultTableCellRenderer iconCellRenderer;

	private boolean tableInitialized = false;
	protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();
	protected Map<String, String> changeLog = new HashMap<String, String>();

	private JMenuItem mnuCut;
	private JMenuItem mnuCopy;
	private JMenuItem mnuPaste;
	private JMenuItem mnuDelete;
	private JMenuItem mnuDeleteTranslations;
	private JMenuItem mnuCopySourceLanguage;
	private JMenuItem mnuStaticColumns;
	private JMenuItem mnuSetAllTranslationUpToDate;
	private JMenuItem mnuSetAllTranslationOutOfDate;
	private JMenuItem mnuSetTranslationUpToDate;
	private JMenuItem mnuSetTranslationOutOfDate;
	private JMenuItem mnuOpenCharacterWindow;
	private ActionMenu.ActionSubMenu buildGeneratorActionSubMenu;
	private JMenu mnuBuildGenerators;
	private JMenuItem mnuNewString;
	private JMenuItem mnuNewStringFolder;
	private boolean childOrderChanged = false;

	protected EditView editView = null;
	private DiffView diffView = null;
	private ItemHistoryView itemHistoryView = null;
	private CommentsView commentsView = null;
	private StringAudioView stringAudioView = null;
	private StringTextImageView stringTextImageView = null;
	private StringDependentFileView stringDependentFileView = null;
	private ContentAttachmentView contentAttachmentView = null;
	private StringDependenciesView stringDependenciesView = null;

	private boolean initializeOnRefresh = false;

	private boolean quickFilterEnabled = true;
	private boolean columnFilterEnabled = false;

	private boolean disableUpdateResort = false;

	private String projectId= null;

	private StringUndoManager stringUndoManager;

	private FindReplaceTextDialog findReplaceDialog;

	private StringCenterViewState stringCenterViewState;
	private boolean initializing = false;

	private LocScriptParser scriptParser = new LocScriptParser(new ValidationFunctions());
	private StringTypeScriptVariables stringTypeScriptVariables;
	private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();
	/**
	 * Static, so one flag is shared by every StringCenterView instance.
	 */
	private static boolean isValidating = false;
	private JPanel pnlInfo;

	public StringCenterView(String title)
	{
		super(title, VIEW_NAME);

		initializing = true;

		defaultColumnDefinitions = new DefaultColumnDefinitions(this);

		stringUndoManager = new StringUndoManager();
		stringSearchEngine.setCriteriaType(0);

		// The search result must exist before initialize() runs, because createFilterRow builds
		// the filter row from it.
		searchResult = setupInitialResultColumns(stringSearchEngine, (byte) 0, true);

		setSuportedDataTypes((byte) 6, (byte) 15);
		setParentSupportEnabled(true);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING));
		filterCellEditor = new FilterCellEditor(this, 1);

		editView = new EditView("Edit", this);
		bottomViewContainer.addView(editView, false);
		commentsView = new CommentsView("Comments", this);
		bottomViewContainer.addView(commentsView, false);
		itemHistoryView = new ItemHistoryView("Item History");
		bottomViewContainer.addView(itemHistoryView, false);
		// The diff view is added only for client types 3 and 5, so diffView stays null for all
		// others.
		if (ApplicationEngine.getUserClientType() == 3 || ApplicationEngine.getUserClientType() == 5)
		{
			diffView = new DiffView("Diff", this);
			bottomViewContainer.addView(diffView, false);
		}
		stringAudioView = new StringAudioView("Audio", bottomViewContainer, this);
		bottomViewContainer.addView(stringAudioView, false);

		stringTextImageView = new StringTextImageView("Image", bottomViewContainer, this);
		bottomViewContainer.addView(stringTextImageView, false);

		stringDependentFileView = new StringDependentFileView("File", bottomViewContainer, this);
		bottomViewContainer.addView(stringDependentFileView, false);

		contentAttachmentView = new ContentAttachmentView("Attachment", (byte) 6, this);
		bottomViewContainer.addView(contentAttachmentView, false);

		// The dependencies view is created only when never-cache-translations is off; otherwise
		// stringDependenciesView stays null.
		if (!ApplicationEngine.isNeverCacheTranslationsEnabled())
		{
			stringDependenciesView = new StringDependenciesView("Dependencies");
			bottomViewContainer.addView(stringDependenciesView, false);
		}
		bottomViewContainer.setViewActive("EditView");

		findReplaceDialog = new FindReplaceTextDialog(this);

		// The bottom bar is built before initialize(), since createAndInitializeTables adds
		// pnlBottomBar to the south edge.
		createBottomBar();
		initialize();

		// Created after initialize(). Each tick is delivered to this view's actionPerformed with
		// the refresh-table command. Coalescing merges ticks that queue up into one, so a slow
		// refresh does not trigger a burst of repeats.
		filterTimer = new Timer(FILTER_REFRESH_TIMER_DELAY, this);
		filterTimer.setCoalesce(true);
		filterTimer.setActionCommand(ACTION_QUICK_FILTER_REFRESH_TABLE);

		// Registers for data events only after the tables have been built. The initializing flag
		// is lowered at the end of the constructor.
		DataController.addListener(this, false);
		initializing = false;
	}

	/**
	 * Can be called again to rebuild the view. Unsaved changes are offered for saving first,
	 * because the tables are replaced. With no active project it returns before any layout, so on
	 * the first call the tables stay null.
	 */
	public void initialize()
	{
		if (tblTable != null && isDataChanged())
		{
			showSaveDataMessage();
		}

		if(ProjectManager.getActiveProject() == null )
		{
			return;
		}

		setLayout(new BorderLayout());
		createTablePopupMenu();
		createColumnHeaderPopupMenu();
		createAndInitializeTables();

		popupMenuTable.addPopupMenuListener(this);
		tblTable.setPopupMenu(popupMenuTable);

		// Filter settings are applied last, after the top bar and tables have been rebuilt.
		loadFilterSettings();		
	}

	/**
	 * Reads the per-project filter flags stored under "Projects/Project_<id>". If there is no
	 * project or no stored element, the current filter state is left untouched. The filter text is
	 * always reset to empty, and the column combo is not changed.
	 */
	private void loadFilterSettings()
	{
		Project project = ProjectManager.getActiveProject();
		if (project == null)
		{
			return;
		}

		UserConfig userConfig = ApplicationEngine.getUserConfig();
		String settingName = "Projects/Project_" + project.getProjectId();
		Element projectElement = userConfig.getSettingElement(null, settingName);
		if (projectElement == null)
		{
			return;
		}

		String value = userConfig.getSetting(projectElement, "Filter/CaseSensitive");
		boolean caseSensitive = value.equalsIgnoreCase("true");
		value = userConfig.getSetting(projectElement, "Filter/RecursiveFilter");

		boolean recursiveFilter;

		// An empty value means the setting was never stored, so recursive filtering defaults to
		// on. The other flags are on only when stored as "true" in any case.
		if (value.equals(""))
		{
			recursiveFilter = true;
		}
		else
		{
			recursiveFilter = value.equalsIgnoreCase("true");
		}

		// Recursive filtering is only available when the project loads all strings
		if (!project.isLoadAllEnabled())
		{
			recursiveFilter = false;
		}

		value = userConfig.getSetting(projectElement, "Filter/DetailedFilter");
		boolean columnFilter = value.equalsIgnoreCase("true");
		value = userConfig.getSetting(projectElement, "Filter/IgnorePunctuations");
		boolean ignorePunctuations = value.equalsIgnoreCase("true");

		setFilterSettings("", null, caseSensitive, recursiveFilter, columnFilter, ignorePunctuations);

	}

	/**
	 * Raises initializing while the controls and the search engine are brought into line, then
	 * always drops it to false. It does not restore an earlier true, so a call from the
	 * constructor clears the flag before the constructor itself does.
	 */
	private void setFilterSettings(String filterText, ComboValue quickFilterComboValue, boolean caseSensitive, boolean recursiveFilter,
		boolean columnFilter, boolean ignorePunctuations)
	{
		initializing = true;

		if (quickFilterComboValue != null)
		{
			setSelectedFilterColumnItem(quickFilterComboValue);
		}

		txtQuickFilterText.setText(filterText);
		stringSearchEngine.setCustomFilterText(Repository.ALL_TEXTS, filterText, caseSensitive);

		cbxCaseSensitive.setSelected(caseSensitive);
		stringSearchEngine.setCriteriaCaseSensitive(caseSensitive);

		cbxRecursiveFilter.setSelected(recursiveFilter);
		stringSearchEngine.setCriteriaHierarchally(recursiveFilter);

		setColumnFilterEnabled(columnFilter, false);

		cbxIgonrePunctuations.setSelected(ignorePunctuations);
		stringSearchEngine.setCriteriaIgnorePunctuations(ignorePunctuations);
		initializing = false;
	}

	/**
	 * Replaces every child component. Column filter texts and the engine's filter map are dropped,
	 * so a rebuild always starts without column filters.
	 */
	private void createAndInitializeTables()
	{
		removeAll();

		columnFilterTexts.clear();
		stringSearchEngine.setFilterMap(null);

		// Detaches this view from the old table before replacing it, so the discarded table no
		// longer sends events here.
		if (tblTable != null)
		{
			tblTable.removeTableListener(this);
			tblTable.getTable().removeFocusListener(this);
		}

		tblTable = createTable(true);
		tblTable.setName(TABLE_MAIN);

		tblFilterTable = createTable(false);
		tblFilterTable.setName(TABLE_FILTER);
		// Needs tblFilterTable to exist, so it must follow the line above.
		createFilterRow();

		initializeStringToolBar();
		initializeTopBar();

		add(pnlTopBar, BorderLayout.NORTH);
		// Only the main table is placed in the centre; the filter table is not added here.
		add(tblTable, BorderLayout.CENTER);
		add(pnlBottomBar, BorderLayout.SOUTH);

		tableInitialized = true;
	}

	/**
	 * Does nothing until a folder is selected. Rebuilds the toolbar contents for the selected
	 * folder's sub type, then resizes the top bar to fit.
	 */
	private void updateStringToolBar()
	{
		if (selFolderDataObject == null)
		{
			return;
		}

		pnlStringToolBar.removeAll();
		byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

		// Sub type 1 is a dialogue folder
		if (folderSubType == 1)
		{
			lblSceneName.setText("Dialogue - " + selFolderDataObject.getDataName());
			pnlStringToolBar.add(pnlDialogueTools, BorderLayout.CENTER);
		}
		else
		{
			lblFolderName.setText(selFolderDataObject.getDataName());
			String description = selFolderDataObject.getDataValue(Repository.FOLDER_DESCRIPTION);

			// A folder without a description gets the short bar (28). One with a description gets
			// 50, leaving room for the extra label.
			if (description.equals(""))
			{
				STRING_TOOLBAR_HEIGHT = 28;
			}
			else
			{
				STRING_TOOLBAR_HEIGHT = 50;
			}

			// The tool panel is 8 pixels shorter than the bar: 20 for 28, or 42 for 50.
			pnlStringTools.setPreferredSize(new Dimension(300, STRING_TOOLBAR_HEIGHT - 8));

			lblFolderDescription.setText(description);
			pnlStringToolBar.add(pnlStringTools, BorderLayout.CENTER);
		}

		pnlStringToolBar.revalidate();
		pnlStringToolBar.repaint();

		updateSizeOfTopBar();
	}

	/**
	 * Rebuilds the single filter row with every field blank. The first call needs an active
	 * project to create filterDataObject. Later rebuilds reuse the same object.
	 */
	private void createFilterRow()
	{
		tblFilterTable.clearTable();

		if (filterDataObject == null)
		{
			filterDataObject = DataController.createNewDataObject(null, (byte) 6, (byte) 0,
				ProjectManager.getActiveProject().getProjectId());
		}

		StringResultRow resultRow = new StringResultRow(filterDataObject, searchResult);
		Map<String, MapleDataField> dataFields = resultRow.getDataFields();

		for (String id : dataFields.keySet())
		{
			MapleDataField dataField = dataFields.get(id);
			// Blanks the values copied from the shared filter object, so old filter values do not
			// reappear after a rebuild.
			dataField.setValue("");
		}

		tblFilterTable.addRow(true, false, resultRow.getDataFields());

		// Any exception from setting the row height is ignored, and the row keeps its current
		// height.
		try
		{
			tblFilterTable.setRowHeight(0, 24);
		}
		catch (Exception ex)
		{
		}
	}

}
