/*
 * Shows the strings of the selected string folders in an editable table, with a quick filter bar
 * and an optional one-row column filter table, and keeps every edit in memory until save sends
 * deletions, updates and insertions to the DataController. The columns come from the selected view
 * template or from per-project user settings. They are registered as result columns on the
 * StringSearchEngine, and createTable builds both tables from that same list. setActiveDataObject
 * reacts to tree selections and rebuilds the columns when the project or the folder sub type
 * changes. refreshTable runs the engine's find, sorts the StringSearchResult and refills the table
 * through fillTable. New strings and translations live in unsavedDataObjects under generated ids
 * until they are saved, while the DataListener callbacks keep shown rows in step with
 * DataController changes through dataObjectInTable.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.views.ContentAttachmentHandler;
import com.galdevia.client.contentManager.views.ContentAttachmentView;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.TableModelDataField;
import com.galdevia.client.dataFieldTable.cellRenderers.DateTimeCellRenderer;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.menuAndToolbar.ActionMenu;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.searchEngine.StringResultRow;
import com.galdevia.client.searchEngine.StringSearchEngine;
import com.galdevia.client.searchEngine.StringSearchResult;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.FolderSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.snapshotDataClasses.TranslationSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.FolderNode;
import com.galdevia.client.textCheckers.ExternalUniqueStringIdentifierChecker;
import com.galdevia.client.textCheckers.IllegalIdentifierChecker;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.DataView;
import com.galdevia.client.views.ItemHistoryView;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.CenterViewState;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.FilterCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCellEditorInterface;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCommonCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STCustomFieldCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellEditors.STTextCellEditor;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STDefaultCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringIconCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringTypeCellRenderer;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.DiffView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.EditView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringAudioView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependenciesView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringDependentFileView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.StringTextImageView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.DefaultColumnDefinitions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.InvalidCellValues;
import com.galdevia.client.views.centerViews.stringsAndTranslations.general.STTableTransferHandler;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.stringUndoManager.StringUndoableEdit;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.ValidationFunctions;
import com.galdevia.client.windowsChildWindows.AddColumnsDialog;
import com.galdevia.client.windowsChildWindows.ConfirmRetranslationWindow;
import com.galdevia.client.windowsChildWindows.FindReplaceTextDialog;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Variables;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;
import com.galdevia.server.common.utilities.DataObjectUtil;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

/**
 * This is the string center view that is selected by the user when he selects a folder containing strings
 *
 * Center view for a folder's strings: a main table, a one-row column-filter table built from the
 * same column definitions, a quick-filter bar and a bottom status bar. The view itself is
 * registered as the listener for its own tables, fields, buttons and scroll bars.
 */
public class StringCenterView extends CenterView implements DataListener, DataFieldTable.DataFieldTableListener, KeyListener, ActionListener, ExternalUniqueStringIdentifierChecker, PopupMenuListener, ContentAttachmentHandler,
		AdjustmentListener, FocusListener, TableColumnModelListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "StringCenterView";

	public final static int ROW = 20;

	/**
	 * Action command strings. actionPerformed and the components that send these commands use the
	 * same texts as literals, so a renamed command must be renamed at each of those literals too.
	 */
	private static final String ACTION_CUT = "cut";
	private static final String ACTION_COPY = "copy";
	private static final String ACTION_PASTE = "paste";
	private static final String ACTION_DELETE = "delete";
	private static final String ACTION_DELETE_TRANSLATIONS = "deleteTranslations";
	private static final String ACTION_COPY_SOURCE_LANGUAGE = "copySourceLang";
	private final static String ACTION_SELECT_ALL = "selectall";
	public final static String ACTION_GENERATE_BUILD = "generate_build";
	/**
	 * The per-language menu items send one of these texts followed by a four-character language
	 * quick code, and actionPerformed cuts the prefix off with substring to get the code back.
	 */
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

	/**
	 * Field names of the columns that may appear in the quick filter combo box;
	 * populateFilterColumnsComboBox offers a table column only when its field name is in this
	 * list, and stops at the first match so each column is added once.
	 */
	private static final String[] QUICK_FILTER_COLUMNS = { Repository.STRING_IDENTIFIER_NAME.getName(), Repository.SOURCE_LANGUAGE_TEXT.getName(),
			Repository.DESCRIPTION.getName(), Repository.TARGET_LANGUAGE_TEXT.getName(), Repository.TRANSLATION_TEXT.getName(),
			Repository.CUSTOM_FIELD.getName() };

	/**
	 * The quick filter starts out searching all texts.
	 * Starts as ALL_TEXTS. It becomes null once the quick filter is disabled.
	 */
	private FieldDefinition quickFilterColumn = Repository.ALL_TEXTS;

	/**
	 * Texts stored in the Sort setting of each saved column. saveUserColumnProperties writes them
	 * from sort type and order, and setupUserDefinedColumns and addStaticColumn map them back,
	 * treating any other text, empty included, as no sorting.
	 */
	public static final String SORT_PRIMARY_ASC = "primaryASC";
	public static final String SORT_PRIMARY_DESC = "primaryDESC";
	public static final String SORT_SECONDARY_ASC = "secondaryASC";
	public static final String SORT_SECONDARY_DESC = "secondaryDESC";

	/**
	 * Height of the folder row of the top bar. updateStringToolBar sets it to 28 for folders
	 * without a description and to 50 when a description line is shown, and updateSizeOfTopBar
	 * starts the top bar height from it.
	 */
	private int STRING_TOOLBAR_HEIGHT = 28;
	/**
	 * Heights that updateSizeOfTopBar adds for the visible filter parts. Example: a folder with a
	 * description and both filters shown gives 50 + 50 + 37 = 137 pixels.
	 */
	private final static int FILTER_TOOLBAR_HEIGHT = 50;
	private final static int COLUMN_FILTER_HEIGHT = 37;

	/**
	 * Component names. tableRowSelected, tableChanged, tableClicked and columnHeaderClicked
	 * compare the table name with the literal tblTable, and keyPressed checks for the literal
	 * quickFilter, so these values and those literals go together.
	 */
	public static final String TABLE_MAIN = "tblTable";
	public static final String TABLE_FILTER = "tblFilterTable";
	public static final String QUICK_FILTER = "quickFilter";

	// table that displays the strings
	/** Tabelle */
	protected DataFieldTable tblTable;
	/**
	 * One-row table shown under the top bar while the column filter is on. createTable(false)
	 * builds it from the same result columns as the main table, so the column positions line up,
	 * which adjustmentValueChanged and updateColumnSize depend on.
	 */
	protected DataFieldTable tblFilterTable;
	/**
	 * Editor shared by every column of the filter table; setColumnFilterEnabled stops it and
	 * clears its components when the column filter is turned off.
	 */
	protected FilterCellEditor filterCellEditor;
	/**
	 * A string data object created once in createFilterRow and never saved; it only supplies the
	 * field structure of the filter row, whose fields are all set to empty text.
	 */
	protected DataObject filterDataObject;

	/**
	 * Top bar holding the info panel, the quick filter panel and the filter table;
	 * initializeTopBar refills it and updateSizeOfTopBar sets its height.
	 */
	private JPanel pnlTopBar;
	private JPanel pnlBottomBar;
	// label that displays the number of entries
	protected JLabel lblInformation;

	private MWFlatButton btnClearFilter;

	/**
	 * Holds either pnlStringTools or pnlDialogueTools, swapped by updateStringToolBar according to
	 * the folder sub type.
	 */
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
	/**
	 * Quick filter column chooser; each item is a ComboValue whose value is the FieldDefinition
	 * read by quickFilterRequestTableRefresh.
	 */
	private JComboBox cboFilterColumn;

	private JCheckBox cbxCaseSensitive;
	private JCheckBox cbxIgonrePunctuations;
	// recursive filter check box
	private JCheckBox cbxRecursiveFilter;

	/**
	 * Delay timer for the quick filter text field. Each key press in that field starts or restarts
	 * it, and when 500 ms pass without a key it sends the refreshtable command; Swing timers
	 * repeat by default, so quickFilterRequestTableRefresh stops it and each burst of typing fires
	 * once.
	 */
	private Timer filterTimer = null;
	private static final int FILTER_REFRESH_TIMER_DELAY = 500;

	protected DateTimeCellRenderer dateTimeCellRenderer;
	protected DefaultColumnDefinitions defaultColumnDefinitions;
	//Datatable handling
	protected Map<String, Boolean> dataObjectInTable = new HashMap<String, Boolean>();
    // selected folder data object
	// The selected folder
	protected DataObject selFolderDataObject = null;
    // list of selected folders
	protected List<DataObject> selectedFolders = new ArrayList<DataObject>();
    // indicates if the selected folder is locked
	//if a folder is locked (no changes of strings)
	protected boolean isSelFolderLocked = false;
    // indicates if the selected folder is not ready for translations
	protected boolean isSelFolderNotReadyForTranslations = false;
	//a dataobject the view will search for after new data has been loaded into the table
	protected DataObject findDataObject = null;
	/**
	 * Set by columnMarginChanged while the info label shows a column width; the next mouse move
	 * over the table brings the entry count back through updateInformationBar and clears it.
	 */
	protected boolean isColumnResizeTextShow = false;

	// search engine that populates the string table
	protected StringSearchEngine stringSearchEngine = new StringSearchEngine();
	/**
	 * Rows and column definitions of the current search. refreshTable and setSortingOnColumn
	 * replace it with the engine's find result, and removeRowFromTableAndSearchResult and the move
	 * methods change it together with tblTable.
	 */
	protected StringSearchResult searchResult = null;

	// a flag that prevents re-entrant calls of setActiveDataObject
	protected boolean isSettingActiveDataObject = false;
	/**
	 * Passed to the next find call so that the engine searches again instead of reusing its
	 * results; refreshTable sets it when forced, and refreshTable and setSortingOnColumn reset it
	 * after the find.
	 */
	protected boolean forceFindOnNextRefresh = false;
	/**
	 * Column whose header was right-clicked; the Set Primary Sorting and Set Secondary Sorting
	 * items of the header popup sort on it.
	 */
	protected DataFieldColumn rightClickedColumn = null;

	protected JPopupMenu popupMenuTable;
	protected JPopupMenu popupMenuColumns;

	/**
	 * Row index set through setEditedRow, -1 when none; setting it also updates the language of
	 * the active content detail view.
	 */
	private int editedRow = -1;

	/**
	 * Column filter texts keyed by column name, the character '¤' and the column id, which is
	 * empty for columns without one. The search engine only receives this map while the column
	 * filter is enabled and the map holds at least one entry.
	 */
	private Map<String, ColumnTextFilter> columnFilterTexts = new HashMap<String, ColumnTextFilter>();
	/**
	 * Quick filter text used for highlighting; quickFilterRequestTableRefresh sets it to null when
	 * the field is empty, and clearQuickFilter sets it to empty text.
	 */
	private String quickFilterText = null;

	/**
	 * Renderer of the key column, replaced by each createTable call.
	 */
	protected DefaultTableCellRenderer iconCellRenderer;

	/**
	 * Becomes true once createAndInitializeTables has built the tables; refresh,
	 * setSettingsToBeSaved, updateInformationBar and columnMarginChanged do nothing before that.
	 */
	private boolean tableInitialized = false;
    // HashMap that stores references to unsaved data objects
    // map: key: data object id, data: DataObject
	/** Karte mit allen noch nicht gespeicherten Datenobjekten */
	protected Map<String, DataObject> unsavedDataObjects = new HashMap<String, DataObject>();
	/**
	 * Changed columns per data id, stored as a string of tokens, each made of field name, '¤', id
	 * and '§'. save passes the map to DataController.updateDataObject, and save and
	 * rollbackChangedData clear it.
	 */
	protected Map<String, String> changeLog = new HashMap<String, String>();

	//PopUp menus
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
	/**
	 * Created on the first popup that offers build generators; FolderNode fills it with generator
	 * items, which updatePopupMenu then moves into mnuBuildGenerators.
	 */
	private ActionMenu.ActionSubMenu buildGeneratorActionSubMenu;
	private JMenu mnuBuildGenerators;
	private JMenuItem mnuNewString;
	private JMenuItem mnuNewStringFolder;
	//flag if a row position in data table has changed
    /** Wenn die ChildReihenfolge geändert wurde z.B. durch verschieben */
	private boolean childOrderChanged = false;

    // View that edits the selected data object
	//editView
	protected EditView editView = null;
	/**
	 * Created only for the translator and loc QA client types and null otherwise, so
	 * updateEditView checks it before each use.
	 */
	private DiffView diffView = null;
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

	/**
	 * When true, the next refresh rebuilds the columns and tables before refreshing; refresh
	 * resets it first, so its nested refresh call does not rebuild again.
	 */
	private boolean initializeOnRefresh = false;

	// attributes
	private boolean quickFilterEnabled = true;
	/**
	 * The top bar shows the quick filter panel while quickFilterEnabled is true and the filter
	 * table while this is true; the clear filter button stays visible while either is on.
	 */
	private boolean columnFilterEnabled = false;

	// When true, updated rows are not moved to their sorted position
	private boolean disableUpdateResort = false;

	// id of the project whose view templates are currently loaded
	private String projectId= null;

	/** UndoManager */
	private StringUndoManager stringUndoManager;

	private FindReplaceTextDialog findReplaceDialog;

	/**
	 * A view state taken by gotoSelected before it clears the filters; createCenterviewState hands
	 * out a copy once and resets this field, and later calls build a fresh state.
	 */
	private StringCenterViewState stringCenterViewState;
	// suppresses reactions to combo box selection changes made programmatically
	private boolean initializing = false;

	/**
	 * Parser for the validation scripts of string types; ValidationFunctions supplies the
	 * functions those scripts may call.
	 */
	private LocScriptParser scriptParser = new LocScriptParser(new ValidationFunctions());
	/**
	 * Variables of the validation script being run; validateStringValues creates them before a
	 * script runs and sets the field back to null after a passing run.
	 */
	private StringTypeScriptVariables stringTypeScriptVariables;
	/**
	 * Invalid cells per string id, filled through invalidateCellValue and cleared per string at
	 * the start of validateStringValues; save refuses to run while the map has entries, and
	 * mouseMoved shows the stored reason as tool tip.
	 */
	private Map<String, InvalidCellValues> invalidStrings = new HashMap<String, InvalidCellValues>();
	/**
	 * Static, so this guard against nested validation is shared by all instances: a
	 * validateStringValues call made while another one runs returns true at once.
	 */
	private static boolean isValidating = false;
	private JPanel pnlInfo;

	/**
	 * The order of steps matters: column definitions and result columns must exist before
	 * initialize builds the tables from them, the filter cell editor before createTable(false)
	 * assigns it, and createBottomBar before initialize, because createAndInitializeTables adds
	 * the bottom bar and loadFilterSettings sets the recursive check box it creates.
	 */
	public StringCenterView(String title)
	{
		super(title, VIEW_NAME);

		// Keeps actionPerformed from reacting to combo box events fired while the widgets are
		// built and filled.
		initializing = true;

		defaultColumnDefinitions = new DefaultColumnDefinitions(this);

		stringUndoManager = new StringUndoManager();
		stringSearchEngine.setCriteriaType(StringSearchEngine.FILTER_SOURCE_LANGUAGE);

		// No folder is selected yet, so currentTemplateHasStaticColumns is false and the user
		// defined columns of folder sub type 0 are tried first, with the template's columns as
		// fallback.
		searchResult = setupInitialResultColumns(stringSearchEngine, (byte) 0, true);

		setSuportedDataTypes(Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_TRANSLATION);
		setParentSupportEnabled(true);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING));
		// Must exist before initialize, because createTable(false) gives this editor to every
		// filter table column.
		filterCellEditor = new FilterCellEditor(this, 1);

		editView = new EditView("Edit", this);
		bottomViewContainer.addView(editView, false);
		commentsView = new CommentsView("Comments", this);
		bottomViewContainer.addView(commentsView, false);
		itemHistoryView = new ItemHistoryView("Item History");
		bottomViewContainer.addView(itemHistoryView, false);
		if (ApplicationEngine.getUserClientType() == Repository.CLIENT_TRANSLATOR || ApplicationEngine.getUserClientType() == Repository.CLIENT_LOC_QA)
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

		contentAttachmentView = new ContentAttachmentView("Attachment", Repository.DATA_TYPE_ID_STRING, this);
		bottomViewContainer.addView(contentAttachmentView, false);

		// The dependencies view exists only when translations are cached; setActiveDataObject
		// tests the same flag before it activates this view.
		if (!ApplicationEngine.isNeverCacheTranslationsEnabled())
		{
			stringDependenciesView = new StringDependenciesView("Dependencies");
			bottomViewContainer.addView(stringDependenciesView, false);
		}
		bottomViewContainer.setViewActive("EditView");

		findReplaceDialog = new FindReplaceTextDialog(this);

		createBottomBar();
		initialize();

		// Sends the refreshtable command to actionPerformed; coalescing merges firings that queue
		// up into one event.
		filterTimer = new Timer(FILTER_REFRESH_TIMER_DELAY, this);
		filterTimer.setCoalesce(true);
		filterTimer.setActionCommand(ACTION_QUICK_FILTER_REFRESH_TABLE);

		// From here on, DataController changes reach the DataListener methods of this view.
		DataController.addListener(this, false);
		initializing = false;
	}

	/**
	 * Rebuilds popup menus, both tables, the tool bars and the filter settings. Unsaved changes
	 * are offered for saving first because the old table and its change tracking are thrown away;
	 * without an active project nothing is built and tblTable keeps its previous value, null on
	 * the first call.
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
		// The table popup menu must exist before createTable, which attaches popupMenuTable to the
		// main table.
		createTablePopupMenu();
		createColumnHeaderPopupMenu();
		createAndInitializeTables();

		// With this listener, popupMenuWillBecomeVisible runs updatePopupMenu each time the menu
		// opens.
		popupMenuTable.addPopupMenuListener(this);
		tblTable.setPopupMenu(popupMenuTable);

		// Filter settings are read last because they write into the text field, check boxes and
		// filter table that the calls above create.
		loadFilterSettings();		
	}

	/**
	 * Reads the filter check box states stored under Projects/Project_<project id> in the user
	 * config and applies them with an empty filter text. Without an active project, or without
	 * that settings element, the current settings stay as they are.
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

		// An empty value counts as enabled, so recursive listing is on until the user has turned
		// it off once.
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
		// The stored DetailedFilter flag decides whether the column filter row starts out shown.
		boolean columnFilter = value.equalsIgnoreCase("true");
		value = userConfig.getSetting(projectElement, "Filter/IgnorePunctuations");
		boolean ignorePunctuations = value.equalsIgnoreCase("true");

		setFilterSettings("", null, caseSensitive, recursiveFilter, columnFilter, ignorePunctuations);

	}

	/**
	 * Pushes each filter setting both into its widget and into the search engine without
	 * refreshing the table. The quick filter text becomes the custom filter of ALL_TEXTS, and a
	 * null combo value leaves the selected filter column unchanged.
	 */
	private void setFilterSettings(String filterText, ComboValue quickFilterComboValue, boolean caseSensitive, boolean recursiveFilter,
		boolean columnFilter, boolean ignorePunctuations)
	{
		// Selecting a combo box item fires an action event; with initializing set, actionPerformed
		// ignores it, so no search starts while the settings are applied.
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

		// refresh is false here, so the filter row and the top bar are rebuilt without running a
		// search.
		setColumnFilterEnabled(columnFilter, false);

		cbxIgonrePunctuations.setSelected(ignorePunctuations);
		stringSearchEngine.setCriteriaIgnorePunctuations(ignorePunctuations);
		initializing = false;
	}

	/**
	 * Removes every child component, drops the column filter texts and builds new main and filter
	 * tables from the current result columns, then lays out top bar, table and bottom bar. The
	 * column filters are cleared because they are keyed by column and the new columns may differ.
	 */
	private void createAndInitializeTables()
	{
		removeAll();

		columnFilterTexts.clear();
		stringSearchEngine.setFilterMap(null);

		// The old table is detached from this view's table and focus listeners, so its events no
		// longer arrive once it is replaced.
		if (tblTable != null)
		{
			tblTable.removeTableListener(this);
			tblTable.getTable().removeFocusListener(this);
		}

		tblTable = createTable(true);
		tblTable.setName(TABLE_MAIN);

		tblFilterTable = createTable(false);
		tblFilterTable.setName(TABLE_FILTER);
		// The filter row needs the filter table just created and the current searchResult for its
		// fields.
		createFilterRow();

		// The string tool bar panel must exist before initializeTopBar puts it into the info panel
		// on its first run.
		initializeStringToolBar();
		initializeTopBar();

		add(pnlTopBar, BorderLayout.NORTH);
		add(tblTable, BorderLayout.CENTER);
		add(pnlBottomBar, BorderLayout.SOUTH);

		tableInitialized = true;
	}

	/**
	 * Swaps the folder row of the top bar between the dialogue tools and the plain folder name
	 * with description, according to the selected folder's sub type, then resizes the top bar for
	 * the chosen height.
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
		if (folderSubType == Repository.SUB_TYPE_DIALOGE_FOLDER)
		{
			lblSceneName.setText("Dialogue - " + selFolderDataObject.getDataName());
			pnlStringToolBar.add(pnlDialogueTools, BorderLayout.CENTER);
		}
		else
		{
			lblFolderName.setText(selFolderDataObject.getDataName());
			String description = selFolderDataObject.getDataValue(Repository.FOLDER_DESCRIPTION);

			// The description line only gets room when there is text. Example: with a description
			// the height is 50 and the tools panel gets 50 - 8 = 42 pixels; without one it is 28
			// and 20 pixels.
			if (description.equals(""))
			{
				STRING_TOOLBAR_HEIGHT = 28;
			}
			else
			{
				STRING_TOOLBAR_HEIGHT = 50;
			}

			pnlStringTools.setPreferredSize(new Dimension(300, STRING_TOOLBAR_HEIGHT - 8));

			lblFolderDescription.setText(description);
			pnlStringToolBar.add(pnlStringTools, BorderLayout.CENTER);
		}

		pnlStringToolBar.revalidate();
		pnlStringToolBar.repaint();

		updateSizeOfTopBar();
	}

	/**
	 * Replaces the filter table's single row with a result row whose fields are all empty. The row
	 * is made from a blank string data object and the current searchResult, so it has one field
	 * for each result column.
	 */
	private void createFilterRow()
	{
		tblFilterTable.clearTable();

		if (filterDataObject == null)
		{
			// Needs an active project the first time; later calls reuse the object.
			filterDataObject = DataController.createNewDataObject(null, Repository.DATA_TYPE_ID_STRING, Repository.DATA_TYPE_ID_UNSPECIFIED,
				ProjectManager.getActiveProject().getProjectId());
		}

		StringResultRow resultRow = new StringResultRow(filterDataObject, searchResult);
		Map<String, MapleDataField> dataFields = resultRow.getDataFields();

		for (String id : dataFields.keySet())
		{
			MapleDataField dataField = dataFields.get(id);
			dataField.setValue("");
		}

		tblFilterTable.addRow(true, false, resultRow.getDataFields());

		// The filter row gets a height of 24; any failure, for example a missing row, is ignored.
		try
		{
			tblFilterTable.setRowHeight(0, 24);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Builds a DataFieldTable with a key column followed by one column per result column that has
	 * a default column definition. The main table gets cell selection, change tracking, editors
	 * from the definitions, sort icons, key, focus and mouse listeners and, with the client right,
	 * drag and drop; the filter table gets no selection, the shared filter editor in every column
	 * and a fixed size of 300 by 42.
	 */
	@SuppressWarnings("unchecked")
	protected DataFieldTable createTable(boolean isMainTable) {
		DataFieldTable table = new DataFieldTable();
		if (isMainTable) {
			table.setCellSelectionEnabled(true);
			table.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		} else {
			table.setCellSelectionEnabled(false);
			table.getTable().setRowSelectionAllowed(false);
			table.getTable().setColumnSelectionAllowed(false);
			Dimension size = new Dimension(300, 42);
			table.setPreferredSize(size);
			table.setMinimumSize(size);
		}
				
		// Only the main table records added, updated and removed rows, which save,
		// rollbackChangedData and refreshDataChangedState read.
		table.setKeepTrackOfChanges(isMainTable);
		table.getTable().setDoubleBuffered(true);
		table.setAssociatedView(this);
		// Column 0 is the key column, so the first result column with a definition lands at table
		// index 1; storeColumnProperties reads widths with this offset of one.
		table.addColumn(Repository.KEY, "", 30, false);
		
		List<ResultColumnDefinition> resultColumns = stringSearchEngine.getResultColumns();
		
		for (int i=0; i<resultColumns.size(); i++) {
			ResultColumnDefinition colDef = resultColumns.get(i);
			
			String columnName = colDef.getColumnName();
			String id = colDef.getId();
			String title = null;
			DefaultColumnDefinitions.DefaultColumnDefinition defaultColDef = defaultColumnDefinitions.getColumnDefinition(columnName, id); 
			// A stored width of 0 falls back to the definition's default width. Example: stored 0
			// with default 120 gives 120, stored 200 gives 200; a width still 0 on a column that
			// is not hidden is raised to 1.
			int colWidth = colDef.getWidth() == 0 && defaultColDef != null ? defaultColDef.getDefaultWidth() : colDef.getWidth();
			if (colWidth == 0 && !colDef.isHidden())
				colWidth = 1;
			
			// Ids longer than four characters are custom field ids and take the custom field name
			// as title; shorter ids are language quick codes, and translation and target language
			// columns are titled with the language name followed by Translation. Other columns
			// fall back to the definition's description, or to no title when the definition hides
			// it.
			if (id != null) {
				Project project = ProjectManager.getActiveProject();
				if (id.length() > 4) { // only custom fields have such long IDs ...
					CustomFieldSnapshot customField = project.getCustomField(id);
					if (customField != null)
						title = customField.getCustomFieldName();
				} else {
					LanguageSnapshot language = project.getProjectLanguage(id);
					if (language != null && defaultColDef != null) {
						if (defaultColDef.getFieldDefinition() == Repository.TRANSLATION_TEXT)
							title = language.getLanguageName() + " Translation";
						else if (defaultColDef.getFieldDefinition() == Repository.TARGET_LANGUAGE_TEXT)
							title = language.getLanguageName() + " Translation";
					}
				}
			}
			
			// A result column without a default definition gets no table column, only a printed
			// error line; the second loop below skips the same columns, so its column counter
			// stays in step.
			if (defaultColDef != null) {
				if (title == null)
					title = defaultColDef.isTitleVisible() ? defaultColDef.getDescription() : "";
				// Every filter table column is editable, so filter text can be typed into any
				// column, even one that is read-only in the main table.
				boolean editable = isMainTable ? defaultColDef.isEditable() : true;
				table.addColumn(colDef.getFieldDefinition(), title, colWidth, editable);
			}
			else
				System.err.println("Column Definition for column '" + columnName + "' doesn't exist!");
		}
		
		if (isMainTable)
			table.setPopupMenu(popupMenuTable);
		else
			table.setPopupMenu(null);
			
		
		if (isMainTable)
			table.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		else
			table.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// cell renderers
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Default renderers come first; the key column's icon renderer and the renderers from the
		// definitions then override them.
		table.setupDefaultCellRenderers();
		iconCellRenderer = new STStringIconCellRenderer(this);
		table.setCellRenderer(0, iconCellRenderer);
		
		// Counts the table columns set up so far; it is increased before use, so the first visible
		// defined column gets index 1, after the key column.
		int colIndex = 0;

		// Sorting
		ResultColumnDefinition primarySortCol = searchResult.getPrimarySortColumn();
		ResultColumnDefinition secondarySortCol = searchResult.getSecondarySortColumn();
		
		for (int i=0; i<resultColumns.size(); i++) {
			ResultColumnDefinition colDef = resultColumns.get(i);
			String columnName = colDef.getColumnName();
			String id = colDef.getId();
			DefaultColumnDefinitions.DefaultColumnDefinition defaultColDef = defaultColumnDefinitions.getColumnDefinition(columnName, id);
			if (defaultColDef == null)
				continue;
			
			if (defaultColDef.isVisible() == false)
				continue;
			colIndex++;
			
			int maxWidth = defaultColDef.getMaxWidth();
			if (maxWidth != 0)
				table.getColumn(colIndex).setMaxWidth(maxWidth);
			
			table.getColumn(colIndex).setMinWidth(defaultColDef.getMinWidth());
			
			if (defaultColDef.getCellRenderer() != null)
				table.setCellRenderer(colIndex, defaultColDef.getCellRenderer());
			
			// Custom field columns get their own editor, initialized with the column's custom
			// field id; every other column shares the editor object held by its definition.
			if (defaultColDef.getCellEditor() != null && isMainTable) {
				if (defaultColDef.getFieldDefinition().equals(Repository.CUSTOM_FIELD)) {
					STCustomFieldCellEditor cellEditor = new STCustomFieldCellEditor(this);
					cellEditor.initializeClickCount(id);
					table.getColumn(colIndex).setCellEditor(cellEditor);
				} else
					table.getColumn(colIndex).setCellEditor(defaultColDef.getCellEditor());
			}
			else if (!isMainTable) {
				table.getColumn(colIndex).setCellEditor(filterCellEditor);
			}
			

			// Sort markers are set only on the main table, by matching column name and id against
			// the search result's primary and secondary sort columns.
			if (primarySortCol != null && isMainTable && primarySortCol.compare(columnName, id))
				table.setPrimarySortingColumn(columnName, id, primarySortCol.getSortOrder());
			if (secondarySortCol != null && isMainTable && secondarySortCol.compare(columnName, id))
				table.setSecondarySortingColumn(columnName, id, secondarySortCol.getSortOrder());
			
			ImageIcon icon = null;
			// Language columns show a flag: the last two characters of the four-character quick
			// code are used as country code to look up the icon.
			if (defaultColDef.isLanguageIconEnabled()) {
				String langQuickCode = id;
				if (langQuickCode != null && !id.equals("")) {
					String cntryCode = langQuickCode.substring(2, 4);
					icon = ResourceManager.getFlagIcon(cntryCode);
				}
			} else
				icon = defaultColDef.getColumnHeaderIcon();
			table.getColumn(colDef.getFieldDefinition())
				.setColumnHeaderIcon(icon, defaultColDef.isSortingIconVisible(), resultColumns.get(i).getSortOrder());
		} // for each column
		
		// Reordering is switched off because column positions must follow the result column order;
		// storeColumnProperties maps result position n to table column n + 1.
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumn(0).setMinWidth(20);
		table.getColumn(0).setMaxWidth(20);
		        
		table.setSelectionBackground(ApplLook.COLOR_LIGHT_GRAY);
		table.setSelectionForeground(Color.BLACK);
	
		table.setGridVisible(true);
		
		table.addTableListener(this);
		table.setEditMode(false);
		
		table.getTable().setSurrendersFocusOnKeystroke(true);

		// Both tables report horizontal scrolling to this view, so adjustmentValueChanged can keep
		// them at the same position.
		table.getHorizontalScrollBar().addAdjustmentListener(this);
		
		if (isMainTable) {
			// Removed rows are only marked, so save can still read them through getRemovedRows;
			// removeRowFromTableAndSearchResult turns this off briefly to drop a row for real.
			table.setOnlyMarkDeletedRowsEnabled(true);
			
			table.addKeyListener(this);
			
			table.getTable().addFocusListener(this); // handle focus
			table.getTable().addMouseMotionListener(this);
		}
		// Drag and drop of strings is offered only on the main table and only with the String Drag
		// And Drop right.
		if (ClientRights.isRightEnabled("String Drag And Drop") && isMainTable) {
			table.setTransferHandler(new STTableTransferHandler(this));
			table.setDragEnabled(true);
			table.getTable().setDropMode(DropMode.USE_SELECTION);
		}
		
		// Column width changes of either table go to columnMarginChanged, which copies them to the
		// other table while the filter row is shown.
		table.addColumnModelListener(this);
		
		return table;
	}

	/**
	 * Creates the tool bar container once; the three create methods below also build their panels
	 * only on the first call, so later calls keep the same components.
	 */
	private void initializeStringToolBar() {
		if (pnlStringToolBar == null) {
			pnlStringToolBar = new JPanel(new BorderLayout());
			pnlStringToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		}
		createFindTools();
		createDialogueTools();
		createStringTools();
	}

	/**
	 * Builds the quick filter panel with absolute positions: the text field, the filter column
	 * combo box 225 pixels to the right of it, then the case sensitive and ignore punctuations
	 * check boxes 130 pixels apart.
	 */
	private void createFindTools() {
		if (pnlFilterTools != null)
			return;
				
		int y = 0;
		int x = 5;
		
		pnlFilterTools = new JPanel(null);
		Dimension size = new Dimension(300, 50);
		pnlFilterTools.setPreferredSize(size);
		pnlFilterTools.setMinimumSize(size);
		
		// Text
		txtQuickFilterText = GuiUtil.newLabeledTextField(x, y, 120, 220, "Filter Text:", "",
				pnlFilterTools, true, GuiUtil.txVERTICAL, null, true);
		// keyPressed recognises this name and only restarts the filter timer for keys typed here.
		txtQuickFilterText.setName("quickFilter");
		txtQuickFilterText.addKeyListener(this);
		x += 225;
		
		// Column
		JLabel lblType = new JLabel("<html><b>Type:</b></html>");
		lblType.setBounds(x, y, 40, 20);
		pnlFilterTools.add(lblType);
		cboFilterColumn = new JComboBox();
		cboFilterColumn.addActionListener(this);
		cboFilterColumn.setEditable(false);
		cboFilterColumn.setBounds(x, 20 + y, 210, 22);
		cboFilterColumn.setActionCommand("filtercolumn");
		cboFilterColumn.addActionListener(this);
		pnlFilterTools.add(cboFilterColumn);
		x += 215;
		

		// other tool
		cbxCaseSensitive = new JCheckBox();
		cbxCaseSensitive = GuiUtil.newCheckBox(x, 20 + y, 130, "Case Sensitive", false, true, pnlFilterTools);
		cbxCaseSensitive.setActionCommand("case_ sensitive");
		cbxCaseSensitive.addActionListener(this);
		x += 130;

		cbxIgonrePunctuations = new JCheckBox();
		cbxIgonrePunctuations = GuiUtil.newCheckBox(x, 20 + y, 190, "Ignore Punctuations", false, true, pnlFilterTools);
		cbxIgonrePunctuations.setActionCommand("ignorePunctuations");
		cbxIgonrePunctuations.addActionListener(this);
	}

	/**
	 * Folder icon and name on the first line and the italic description on the second, at y = 22;
	 * updateStringToolBar fills both labels.
	 */
	private void createStringTools() {
		if (pnlStringTools == null) {
			pnlStringTools = new JPanel(null);
			Dimension size = new Dimension(300, 22);
			pnlStringTools.setPreferredSize(size);
			
			JLabel lblIcon = new JLabel(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING));
			lblIcon.setBounds(3, 3, 20, 20);
			pnlStringTools.add(lblIcon);
			
			lblFolderName = new JLabel("");
			lblFolderName.setBounds(0 + 25, 0, 350, 22);
			lblFolderName.setFont(ApplLook.MEDIUM_FONT);
			pnlStringTools.add(lblFolderName);

			lblFolderDescription = new JLabel("");
			lblFolderDescription.setBounds(3, 22, 1000, 22);
			lblFolderDescription.setFont(ApplLook.BIG_LABEL_FONT_ITALIC);
			lblFolderDescription.setForeground(Color.GRAY);

			pnlStringTools.add(lblFolderDescription);
		}
	}

	/**
	 * Dialogue folders show up and down buttons instead of a description; their string_up and
	 * string_down commands move the selected strings by one row.
	 */
	private void createDialogueTools() {
		if (pnlDialogueTools == null) {
			pnlDialogueTools = new JPanel(null);
			Dimension size = new Dimension(300, 22);
			pnlDialogueTools.setPreferredSize(size);

			btnUp = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
			btnUp.setBounds(0 + 5, 1, 20, 20);
			btnUp.setToolTipText("Move Selected Strings(s) Up");
			btnUp.setActionCommand("string_up");
			btnUp.addActionListener(this);
			pnlDialogueTools.add(btnUp);
			
			btnDown = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
			btnDown.setBounds(0 + 27, 1, 20, 20);
			btnDown.setToolTipText("Move Selected Strings(s) Down");
			btnDown.setActionCommand("string_down");
			btnDown.addActionListener(this);
			pnlDialogueTools.add(btnDown);
			
			JLabel lblIcon = new JLabel(ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_DIALOGUE));
			lblIcon.setBounds(0 + 56, 3, 20, 20);
			pnlDialogueTools.add(lblIcon);
			
			lblSceneName = new JLabel("");
			lblSceneName.setBounds(0 + 78, 0, 350, 22);
			lblSceneName.setFont(ApplLook.MEDIUM_FONT);
			pnlDialogueTools.add(lblSceneName);
		}
	}

	/**
	 * Bottom bar with the entry count label and the recursive listing check box.
	 * createAndInitializeTables adds it again after its removeAll, so this must run before the
	 * first initialize.
	 */
	private void createBottomBar() {
		this.pnlBottomBar = new JPanel(new BorderLayout());

		this.lblInformation = new JLabel();
		this.lblInformation.setBounds(10, 0, 500, 20);
		this.lblInformation.putClientProperty("substancelaf.colorizationFactor", 1.0);
		this.pnlBottomBar.add(lblInformation, BorderLayout.CENTER);
		
		Dimension size = new Dimension(100, 22);
		this.pnlBottomBar.setPreferredSize(size);
		this.pnlBottomBar.setMaximumSize(size);
		
		// Its visibility follows the project's load-all setting in setActiveDataObject, and
		// actionPerformed only turns recursive search on while it is both selected and visible.
		cbxRecursiveFilter = new JCheckBox("List Strings in Sub-Folders");
		cbxRecursiveFilter.setActionCommand("recursive");
		cbxRecursiveFilter.setOpaque(false);
		cbxRecursiveFilter.addActionListener(this);
		size = new Dimension(190, 22);
		cbxRecursiveFilter.setPreferredSize(size);
		cbxRecursiveFilter.setMinimumSize(size);
		
		pnlBottomBar.add(cbxRecursiveFilter, BorderLayout.EAST);
		
		this.add(pnlBottomBar, BorderLayout.SOUTH);
	}

	/**
	 * The first call builds the info panel and the three filter buttons, 26 pixels apart, which
	 * makes the button panel 78 pixels wide; later calls only empty the top bar. Each call places
	 * the info panel north, the quick filter panel in the center when enabled and the filter table
	 * south when the column filter is enabled.
	 */
	private void initializeTopBar() {
		if (pnlTopBar == null) {
			int x = 0;
						
			pnlTopBar = new JPanel(new BorderLayout());
			pnlTopBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

			pnlInfo = new JPanel(new BorderLayout());
			pnlInfo.add(pnlStringToolBar, BorderLayout.CENTER);

			JPanel pnlFilterButtons = new JPanel(null);
			pnlInfo.add(pnlFilterButtons, BorderLayout.EAST);
			
			//
			// Filter Buttons
			//
			this.btnClearFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CLEAR), false);
			this.btnClearFilter.setToolTipText("Clear Filter");
			this.btnClearFilter.setBounds(x + 0, 1, 25, 25);
			this.btnClearFilter.setBorder(null);
			this.btnClearFilter.setActionCommand("filter_clear");
			this.btnClearFilter.addActionListener(this);
			this.btnClearFilter.setVisible(true);
			pnlFilterButtons.add(this.btnClearFilter);
			x += 26;			

			this.btnQuickFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_FILTER), true);
			this.btnQuickFilter.setBounds(x + 0, 1, 25, 25);
			this.btnQuickFilter.setBorder(null);
			this.btnQuickFilter.setToolTipText("Show Quick Filter");
			this.btnQuickFilter.setActionCommand("filterbutton");
			this.btnQuickFilter.addActionListener(this);
			this.btnQuickFilter.setPressed(true);
			pnlFilterButtons.add(this.btnQuickFilter);
			x += 26;
			
			this.btnColumnFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_COLUMN_FILTER), true);
			this.btnColumnFilter.setBounds(x + 0, 1, 25, 25);
			this.btnColumnFilter.setBorder(null);
			this.btnColumnFilter.setToolTipText("Show Column Filter");
			this.btnColumnFilter.setActionCommand("columnfilterbottom");
			this.btnColumnFilter.addActionListener(this);
			this.btnColumnFilter.setPressed(false);
			pnlFilterButtons.add(this.btnColumnFilter);
			x += 26;
			
			Dimension size = new Dimension(x, 26);
			pnlFilterButtons.setPreferredSize(size);
			pnlFilterButtons.setMaximumSize(size);
			pnlFilterButtons.setMinimumSize(size);			
		} else
			pnlTopBar.removeAll();
		
		// The combo box is refilled on every call because the table columns may have changed.
		populateFilterColumnsComboBox();

		pnlTopBar.add(pnlInfo, BorderLayout.NORTH);

		if (quickFilterEnabled)
			pnlTopBar.add(pnlFilterTools, BorderLayout.CENTER);
		if (columnFilterEnabled)
			pnlTopBar.add(this.tblFilterTable, BorderLayout.SOUTH);

		updateSizeOfTopBar();
		repaint();
	}

	/**
	 * Preferred and maximum height are the folder row height plus the heights of the visible
	 * filter parts; the top bar sits in the north of a BorderLayout, which stretches it to the
	 * full width.
	 */
	private void updateSizeOfTopBar() {
		int height = STRING_TOOLBAR_HEIGHT;
		
		if (quickFilterEnabled)
			height += FILTER_TOOLBAR_HEIGHT;
		if (columnFilterEnabled)
			height += COLUMN_FILTER_HEIGHT;
		
		Dimension size = new Dimension(100, height); 
		pnlTopBar.setPreferredSize(size);
		pnlTopBar.setMaximumSize(size);
	}

	/**
	 * Rebuilds the filter column combo box: the any-text entry first, then each main table column
	 * whose field name is in QUICK_FILTER_COLUMNS, titled like its header. The previous selection
	 * is picked again by its display text; when none has that text, the first entry added stays
	 * selected.
	 */
	private void populateFilterColumnsComboBox() {
		this.initializing = true;
		ComboValue selectedValue = null; // truly selected value
		Object o = cboFilterColumn.getSelectedItem();
		if (o instanceof ComboValue)
			selectedValue = (ComboValue)o;
		cboFilterColumn.removeAllItems();
		
		// This entry holds Repository.ALL_TEXTS, which quickFilterRequestTableRefresh treats as a
		// search over all common fields.
		ComboValue allTexts = new ComboValue(Repository.ALL_TEXTS, "<Any Language or Identifier>");
		cboFilterColumn.addItem(allTexts);
		
		TableColumnModel colModel = tblTable.getColumnModel();
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			DataFieldColumn column = tblTable.getDataFieldColumn(i);
			FieldDefinition fieldDefinition = column.getFieldDefinition();
			String columnName = fieldDefinition.getName();
			String columnTitle = column.getColumnHeaderValue().getTitle();
			
			if (columnName != null)
				for (int j = 0; j < QUICK_FILTER_COLUMNS.length; j++) {
					if (QUICK_FILTER_COLUMNS[j].equals(columnName)) {
						// custom fields of type 1 are not offered as filter columns
						String id = fieldDefinition.getId();
						// Only managed custom field objects are inspected; a custom field column
						// whose object is not managed is offered without the type check.
						if (id != null && id.length() > 4 && DataController.isDataObjectManaged(id)) {
							DataObject dataObject = DataController.getDataObject(id);
							CustomFieldSnapshot customField = (CustomFieldSnapshot)dataObject.getSnapshotData();
							if (customField.getCustomFieldType().intValue() == Repository.CUSTOM_FIELDTYPE_CHECKBOX)
								continue;
						}
						ComboValue value = new ComboValue(fieldDefinition, columnTitle);
						cboFilterColumn.addItem(value);
						break;
					}					
				}
		}
		
		setSelectedFilterColumnItem(selectedValue);
		this.initializing = false;
	}

	public DataObject getSelectedFolderDataObject() {
		return selFolderDataObject;
	}

	/*
	 * Saves the column properties to the corresponding configuration Map<> and writes the config back to the storage.
	 */
	public void setSelectedFolderDataObject(DataObject dataObject) {

		// Save selected column properties to data object map
		if (selFolderDataObject != null) {
			// This only runs when a folder was selected before: its column setup is stored under
			// its own project and template before the new folder replaces it.
			if (saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject)) {
				ApplicationEngine.getUserConfig().saveSettings();
			}
		}
		selFolderDataObject = dataObject;

	}

	public DefaultColumnDefinitions getDefaultColumnDefinitions() {
		return defaultColumnDefinitions;
	}

	public StringSearchResult getSearchResult() {
		return searchResult;
	}

	/**
	 * Looks the column filter up with the key setFilterText builds: column name, '¤', id.
	 * setFilterText stores a null id as empty text, so callers pass an empty id for columns
	 * without one; the result is null when the column has no filter.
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

	/**
	 * Replaces or removes one column's filter: a null text only removes the entry, any other text
	 * is stored with exactMatch in a new ColumnTextFilter. Example: a field named N with a null id
	 * is stored under N followed by '¤'.
	 */
	public void setFilterText(FieldDefinition fieldDefinition, String filterText, boolean exactMatch) {
		String columnName = fieldDefinition.getName();
		String id = fieldDefinition.getId();
		if (id == null) {
			id = "";
		}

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

	/**
	 * Stores the highlight text and optionally mirrors it into the text field. It also resets the
	 * engine's general criteria text to empty, so callers set the real criteria afterwards, as
	 * quickFilterRequestTableRefresh does.
	 */
	public void setQuickFilterText(String highlightText, boolean updateTextField) {
		if (updateTextField) {
			if (highlightText != null) {
				txtQuickFilterText.setText(highlightText);
			} else {
				txtQuickFilterText.setText("");
			}
		}
		quickFilterText = highlightText;
		stringSearchEngine.setCriteriaText("");
	}

	/**
	 * Selects the combo box entry whose display text equals the given value's; when several match
	 * the last one wins, and with no match or a null value the selection stays unchanged.
	 */
	private void setSelectedFilterColumnItem(ComboValue value) {
		initializing = true;
		if (value != null) {
			// search in combobox for correct ComboValue
			int selIndex = -1;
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
		// Turning the quick filter off also drops the filter column and text; the clear button is
		// hidden only when the column filter is off as well. The top bar is rebuilt in both cases
		// to show or hide the panel.
		quickFilterEnabled = enabled;
		btnQuickFilter.setPressed(quickFilterEnabled);
		if (enabled) {
			btnClearFilter.setVisible(true);
		} else {
			if (!columnFilterEnabled)
				btnClearFilter.setVisible(false);
			quickFilterColumn = null;
			setQuickFilterText(null, true);
		}

		initializeTopBar();
		if (refresh) {
			refreshTable(true);
		}
	}

	/*
	 * Enables or disables the column filter, updates the filter row and top bar and optionally refreshes the table.
	 */
	private void setColumnFilterEnabled(boolean enabled, boolean refresh) {
		// Turning the column filter on starts from a fresh empty filter row and hands the filter
		// map to the engine; turning it off ends editing, clears the editor and drops all column
		// filter texts. The top bar is rebuilt to show or hide the filter table.
		columnFilterEnabled = enabled;
		btnColumnFilter.setPressed(columnFilterEnabled);
		if (enabled) {
			createFilterRow();
			stringSearchEngine.setFilterMap(columnFilterTexts);
			btnClearFilter.setVisible(true);
		} else {
			filterCellEditor.stopCellEditing();
			filterCellEditor.clearEditorComponents();
			if (!quickFilterEnabled)
				btnClearFilter.setVisible(false);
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
		// A running editor is stopped before the row and the map are reset, so its edit is
		// finished before everything is cleared.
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
		// Clears the field, the highlight text and the engine's general criteria text; with
		// refresh set, the filter is applied again through quickFilterRequestTableRefresh, which
		// also reads the selected filter column again.
		txtQuickFilterText.setText("");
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

	/**
	 * Hands the template's column string to the default column definitions; a null template leaves
	 * them as they are.
	 */
	private void setViewTemplateColumnProperties(DataObject templateObject) {
		if (templateObject != null) {
			defaultColumnDefinitions.setupDynamicColumnProperties(templateObject.getDataValue(Repository.VIEW_TEMPLATE_COLUMNS));
		}
	}

	public void setupInitialResultColumns(byte dataType) {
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
		// Every result column list starts with the string id column, so every row carries the
		// string id that the rest of the view looks up.
		searchEngine.clearResultColumns();
		searchEngine.addResultColumn(Repository.STRING_ID, true, false, null, StringSearchEngine.SORT_ASC, StringSearchEngine.NO_SORTING);
		boolean isColumnSetupDone = false;
		if (loadUserSettings) {
			// With a static-column template the template decides the columns and the user settings
			// only adjust width and sort; otherwise the user's own column list is used. Either
			// returns false when nothing is stored, and the template's columns are then used as
			// they are.
			if (currentTemplateHasStaticColumns()) {
				// Context Dependent Columns
				isColumnSetupDone = setupStaticColumns(dataType);
			} else {
				// User Defined Columns
				isColumnSetupDone = setupUserDefinedColumns(dataType);
			}
		}

		if (isColumnSetupDone == false) {
			setupDefaultColumns(searchEngine, dataType);
		}

		return searchEngine.getSearchResult();
	}

	/**
	 * Builds the table popup; which items are visible, enabled and how they are labelled is
	 * decided each time the menu opens, in updatePopupMenu. keyPressed also handles Ctrl+N for the
	 * New String item.
	 */
	protected void createTablePopupMenu() {
		popupMenuTable = new JPopupMenu();

		mnuNewString = new JMenuItem("New String...");
		mnuNewString.setActionCommand("add_string");
		mnuNewString.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		ImageIcon imageIcon = GuiUtil.createOverlayIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING),
				ResourceManager.RES_ICON_OVERLAY_ADD.intValue());
		mnuNewString.setIcon(imageIcon);
		mnuNewString.addActionListener(this);
		popupMenuTable.add(mnuNewString);

		mnuNewStringFolder = new JMenuItem("New String Folder...");
		// This command is passed on to the folder's node item by performStringFolderAction.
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

	/**
	 * Header popup with primary and secondary sorting for rightClickedColumn. Manage Columns is
	 * offered only when the current template has no static columns, so updateViewTemplate rebuilds
	 * this menu after a template change.
	 */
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
	 * Looks up the template selected for the folder's sub type; without a selected folder or
	 * template the answer is false, and columns and header menu behave as for a template without
	 * static columns.
	 */
	private boolean currentTemplateHasStaticColumns() {
		// TODO: cache?
		if (selFolderDataObject == null) {
			return false;
		}
		DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
		if (templateObject == null) {
			return false;
		}
		return templateObject.getDataValueBool(Repository.VIEW_TEMPLATE_STATIC_COLUMNS);
	}

	/* (non-Javadoc)
	 * @see com.galdevia.client.views.centerViews.CenterView#save()
	 */
	@Override
	public boolean save() {

		// Saving runs in stages: delete removed strings, update changed saved objects, insert new
		// objects, write child orders. Updates and insertions only run while the earlier steps
		// succeeded. On full success all change state is reset and the affected rows are redrawn;
		// otherwise false is returned and the unsaved state stays for another attempt.
		boolean result = true;
		// Pending edits in the edit view and in the open table cell are written first, so the rows
		// collected below contain them; checkUnsavedDataViews then saves changed bottom views.
		editView.apply();
		stopCellEditing();
		checkUnsavedDataViews();

		// Nothing is sent while any cell is marked invalid or any identifier is duplicate or
		// illegal; each check shows a message and returns false.
		if (invalidStrings.size() > 0) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "The are cells with invalid values (marked in the color red). You may not save before all values are valid.");
			return false;
		}

		// also check for duplicate and illegal string identifier names
		String duplicate = hasDuplicateStringIdentifiers();
		if (duplicate != null) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "There's at least one string identifier name that is not unique ('" + duplicate + "'). Please change this name.");
			return false;
		}
		String illegalId = hasIllegalStringIdentifiers();
		if (illegalId != null) {
			ApplicationEngine.getDesktop().outputMessageBox("Information", "There's at least one string identifier name that is illegal ('" + illegalId + "'). Please change this name.");
			return false;
		}

		ApplicationEngine.getDesktop().showWaitMessage("Saving, please wait...");

		String srcLanguageCode = ProjectManager.getActiveProject().getSourceLanguageLanguageCode();
		String srcCountryCode = ProjectManager.getActiveProject().getSourceLanguageCountryCode();

		List<DataObject> dataObjectsToBeDeleted = new ArrayList<DataObject>();
		List<DataFieldRow> rowsMarkedForDeletion = tblTable.getRemovedRows();
		// Removed rows of strings that were never saved only leave the unsaved map; saved strings
		// are collected and deleted on the server in one call.
		for (int i = 0; i < rowsMarkedForDeletion.size(); i++) {
			DataFieldRow dataFieldRow = rowsMarkedForDeletion.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
			if (stringIdDataField != null) {
				String stringId = stringIdDataField.getValue();
				if (isUnsavedDataObject(stringId)) {
					unsavedDataObjects.remove(stringId);
				} else {
					DataObject dataObject = DataController.getDataObject(stringId);
					dataObjectsToBeDeleted.add(dataObject);
				}
			}
		}

		if (dataObjectsToBeDeleted.size() > 0) {
			// The & operator keeps result false once any step failed.
			result = result & DataController.deleteDataObjects(dataObjectsToBeDeleted);
		}

		List<DataObject> dataObjectsToBeUpdated = new ArrayList<DataObject>();
		if (result == true) {
			List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
			for (int i = 0; i < rowsMarkedForUpdate.size(); i++) {
				DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
				MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
				if (stringIdDataField != null) {
					String stringId = stringIdDataField.getValue();
					if (!isUnsavedDataObject(stringId)) {

						Map<String, MapleDataField> columns = dataFieldRow.getDataItems();
						// Each column index of an updated row is resolved to its data object.
						// Several columns can map to the same string, so the object is removed
						// before it is added again and appears in the list once.
						for (int col = 0; col < columns.size(); col++) {
							DataObject dataObject = getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
							if (dataObject != null && !isUnsavedDataObject(dataObject.getDataId()) && dataObject.isDataChanged()) {
								boolean isSrcLangObject = dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION && dataObject.getDataValue(Repository.LANGUAGE_CODE).equals(srcLanguageCode)
										&& dataObject.getDataValue(Repository.COUNTRY_CODE).equals(srcCountryCode);

								dataObjectsToBeUpdated.remove(dataObject);
								if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
									if (!checkStringIdentifierName(dataObject)) {
										ApplicationEngine.getDesktop().hideWaitMessage();
										return false;
									}
								}
								// Source language translations go to the end and all other objects
								// to the front, so the source language objects come last in the
								// update. Example: changes in identifier, source text and a French
								// column, in that column order, give the list French, string,
								// source.
								if (isSrcLangObject) {
									dataObjectsToBeUpdated.add(dataObject);
								} else {
									dataObjectsToBeUpdated.add(0, dataObject);
								}
							}
						}
					}
				}
			}

			if (dataObjectsToBeUpdated.size() > 0) {
				result = result & DataController.updateDataObject(dataObjectsToBeUpdated, null, null, null, true, changeLog);
			}
		}

		List<DataObject> dataObjectsToBeAdded = new ArrayList<DataObject>();
		if (result == true) {
			// New strings and source language translations go to the front; other new translations
			// are only inserted when their text is not empty.
			for (String id : unsavedDataObjects.keySet()) {
				DataObject dataObject = unsavedDataObjects.get(id);
				boolean isSrcLangObject = dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION && dataObject.getDataValue(Repository.LANGUAGE_CODE).equals(srcLanguageCode)
						&& dataObject.getDataValue(Repository.COUNTRY_CODE).equals(srcCountryCode);

				if (isSrcLangObject || dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
					dataObjectsToBeAdded.add(0, dataObject);
				} else {
					String text = dataObject.getDataValue(Repository.TRANSLATION_TEXT);
					if (text.length() > 0) {
						dataObjectsToBeAdded.add(dataObject);
					}
				}
			}

			// A new string keeps as children only the translations inserted with it; an empty
			// one made by an edit that was left (or removed again) would be sent as an update later.
			for (DataObject dataObject : dataObjectsToBeAdded) {
				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING && dataObject.getChildren() != null) {
					for (DataObject child : new ArrayList<DataObject>(dataObject.getChildren().values())) {
						if (!dataObjectsToBeAdded.contains(child)) {
							dataObject.removeChildDataObject(child);
						}
					}
				}
			}

			if (dataObjectsToBeAdded.size() > 0) {

				int numObjects = dataObjectsToBeAdded.size();
				int rowsInTable = tblTable.getRowCount();
				// Child order is the table position of the row with that id; objects without a
				// row, such as translations, get row count plus list position. Example: with 10
				// rows, an object at list index 2 without a row gets order 12.
				for (int i = 0; i < numObjects; i++) {
					DataObject dataObject = dataObjectsToBeAdded.get(i);

					if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
						if (!checkStringIdentifierName(dataObject)) {
							ApplicationEngine.getDesktop().hideWaitMessage();
							return false;
						}
					}

					int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, dataObject.getDataId());
					if (rows.length > 0) {
						dataObject.setChildOrder((short) rows[0]);
					} else {
						dataObject.setChildOrder((short) (rowsInTable + i));
					}
				}

				// The sort settings are static on DataObject, so this sort orders the list by
				// child order ascending before it is inserted.
				DataObject.setSortType(DataObjectUtil.SORT_DATA_TYPE_BY_ORDER);
				DataObject.setSortOrder(DataObjectUtil.SORT_ASCENDING);
				Collections.sort(dataObjectsToBeAdded);

				// While inserting, updates reported by the DataController must not move rows to
				// their sorted position; updateDataObjectInTable checks this flag.
				disableUpdateResort = true;
				result = result & DataController.insertDataObjects(dataObjectsToBeAdded, null, null, null, true);
				disableUpdateResort = false;
			}
		}

		// Child orders are only written for folders that are not plain string folders; the flag
		// stays set when writing fails, so a later save tries again.
		if (childOrderChanged == true) {
			byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
			if (folderSubType != Repository.SUB_TYPE_STRING_FOLDER) {
				result = result & updateDataObjectChildOrders();
				if (result) {
					childOrderChanged = false;
				}
			}
		}

		// everything is saved correctly, let's refresh the views
		if (result) {
			// Everything is saved: unsaved objects, change log and undo history are discarded and
			// the table's change marks reset before the rows are rebuilt from fresh data.
			unsavedDataObjects.clear();
			changeLog.clear();
			stringUndoManager.discardAllEdits();
			tblTable.setDataSaved();
			setDataChanged(false);

			ApplicationEngine.updateSaveState();
			// Waits for the DataController refresh, so the rows below are rebuilt from the saved
			// state.
			DataController.refreshAndWait();

			refreshDataObjectsInTable(dataObjectsToBeDeleted);
			refreshDataObjectsInTable(dataObjectsToBeUpdated);
			refreshDataObjectsInTable(dataObjectsToBeAdded);

			// The identifiers of new strings are registered with their project; the project is
			// looked up once, from the first new string.
			Project project = null;
			for (int i = 0; i < dataObjectsToBeAdded.size(); i++) {
				DataObject dataObject = dataObjectsToBeAdded.get(i);

				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
					String ident = dataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
					if (project == null) {
						project = ProjectManager.getProject(dataObject.getProjectId());
					}
					project.addStringIdentifier(ident, dataObject);
				}
			}

			ApplicationEngine.getDesktop().hideWaitMessage();
			updateEditView(null);
			// Focus goes back to the table after the pending events, once the message and views
			// are updated.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					tblTable.getTable().requestFocus();
				}
			});
			return true;
		} else {
			ApplicationEngine.getDesktop().hideWaitMessage();
			return false;
		}

	}

	/**
	 * Refuses a string whose identifier is still empty, with a message; save calls this for each
	 * updated and inserted string and stops at the first refusal.
	 */
	private boolean checkStringIdentifierName(DataObject stringDataObject) {
		String identifierName = stringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
		if (identifierName.equals("")) {
			ApplicationEngine.getDesktop().outputMessageBox("Missing String Identifier Name", "Before you can save you will need to supply a string identifier name for you string(s).");
			return false;
		}
		return true;
	}

	/**
	 * This method will return true when adding and deleting strings is allowed. In a dialogue the order of the strings may be so important, that it may be not possible to allow the user to add or delete
	 * strings all the time. Especially it should not be allowed to add or delete strings when any sort of filter is used or when a custom sort is selected by the user!
	 * 
	 * @param actionText
	 *          the action text that will be added to the warning message, e.g. 'add a new string' or 'delete a string'
	 * @param showWarningMessage
	 *          true if a warning message should be output if not allowed rather than just return the status
	 * @return true when allowed
	 */
	public boolean isAddAndDeleteAllowed(String actionText, boolean showWarningMessage) {

		// Plain string folders always allow it, and a selected folder is required. Other folders
		// collect every reason that makes the row order ambiguous into one message: recursive
		// listing, quick filter text, column filter texts, or a primary sort that is not ascending
		// on the child order column. Example: quick filter text plus a sort on the identifier
		// column give two reasons and false.
		boolean result = true;
		byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

		// in a normal folder, we don't care
		if (folderSubType == Repository.SUB_TYPE_STRING_FOLDER) {
			return true;
		}

		StringBuffer message = new StringBuffer("<html>Sorry, you may not " + actionText + ". In a dialogue, the order of stings is very<br>important and currently this order is ambiguous because:<br><br>");

		if (stringSearchEngine != null) {

			if (stringSearchEngine.isCriteriaHierarchally()) {
				message.append("+ <b>List strings in Sub-Folders</b> is enabled<br>");
				result = false;
			}

			if (stringSearchEngine.getCriteriaText() != null && !stringSearchEngine.getCriteriaText().equals("")) {
				message.append("+ You are using the <b>Quick Filter</b><br>");
				result = false;
			}

			if (columnFilterTexts.size() > 0) {
				message.append("+ You are using the <b>Column Filter</b><br>");
				result = false;
			}

			// Without a search result the sort check is skipped; a result without a primary sort
			// column counts as not sorted by order.
			if (searchResult != null) {
				ResultColumnDefinition resColDef = searchResult.getPrimarySortColumn();
				if (resColDef == null) {
					message.append("+ The stings are not sorted on the column <b>Order</b><br>");
					result = false;
				} else if (resColDef.getFieldDefinition().equals(Repository.DATA_CHILD_ORDER)) {
					if (resColDef.getSortOrder() != StringSearchEngine.SORT_ASC) {
						message.append("+ The the sort order is <b>Descending</b><br>");
						result = false;
					}
				} else {
					message.append("+ The stings are not sorted on the column <b>Order</b><br>");
					result = false;
				}
			}
		}

		if (!result) {
			if (showWarningMessage) {
				message.append("<br><br></html>");
				ApplicationEngine.getDesktop().outputMessageBox("Information", message.toString());
			}
			return false;
		}
		return true;
	}

	/**
	 * This method should be called after the folder was chosen by the user and the table contains the data from this folder to correctly order the string within the folder.
	 */
	public void reOrderStringFolder() {

		// first update all sort orders in the db
		updateDataObjectChildOrders();

		// now update the table with the new order
		refreshTable(true);
	}

	/**
	 * Set the order of all string in the table as new order
	 * 
	 * @return true when successful otherwise false
	 */
	protected boolean updateDataObjectChildOrders() {

		// get all string object and set the new order
		List<DataObject> listOfDataObjects = new ArrayList<DataObject>();
		// Each table row's string gets its row index as child order, and one UpdateChildOrders
		// task sends all ids and orders through the connection of the active data object. An empty
		// table succeeds without a call; without an active data object no connection is known and
		// false is returned.
		List<DataFieldRow> rows = tblTable.getRows();
		if (rows.size() == 0) {
			return true;
		}
		for (int i = 0; i < rows.size(); i++) {
			DataFieldRow row = rows.get(i);
			String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
			DataObject stringDataObject = null;
			if (isUnsavedDataObject(stringId)) {
				stringDataObject = unsavedDataObjects.get(stringId);
			} else {
				stringDataObject = DataController.getDataObject(stringId);
			}

			if (stringDataObject != null) {
				stringDataObject.setChildOrder((short) i);
				listOfDataObjects.add(stringDataObject);
			}
		}

		// we want to execute a database task, therefore first check if we have an object from the active project
		DataObject dataObject = this.getActiveDataObject();
		if (dataObject == null) {
			// we don't know which connection to use
			return false;
		}

		ConnectionManager connectionManager = dataObject.getConnectionManager();
		ServerConnection connection = connectionManager.getConection();

		// execute the the task in the db
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("UpdateChildOrders");
		statement.setObjectName("DataObject");

		// send also a string with the data ids and a string with the child
		// orders to the server and set it afterwards
		StringBuffer dataIdList = new StringBuffer("");
		StringBuffer childOrderList = new StringBuffer("");
		// Both lists end each entry with ';' and keep the same positions. Example: strings a and b
		// in rows 0 and 1 give the id list a;b; and the order list 0;1;.
		for (int i = 0; i < listOfDataObjects.size(); i++) {
			DataObject sceneDataObject = listOfDataObjects.get(i);
			dataIdList.append(sceneDataObject.getDataId() + ';');
			Short childOrder = sceneDataObject.getChildOrder();
			childOrderList.append(childOrder.toString() + ';');
		}

		statement.createWhereField(Repository.DATA_ID_LIST, dataIdList.toString());
		statement.createWhereField(Repository.CHILD_ORDER_LIST, childOrderList.toString());

		ApplicationEngine.setCursorWait(this);
		if (connection.executeStatement(execution) == false) {
			ApplicationEngine.setCursorNormal(this);
			return false;
		}
		ApplicationEngine.setCursorNormal(this);

		// sort the result if that is not done automatically
		searchResult.sort();

		return true;
	}

	/////////////////////////////////////////////////////////////
	///// General handling for user actions and table refresh ///
	/////////////////////////////////////////////////////////////

	/**
	 * Clear the complete table as fast as possible
	 */
	public void clearTable() {
		if (tblTable != null) {
			tblTable.clearTable();
		}
	}

	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		boolean isNewFolderSelection = false;
		// Null objects and nested calls are ignored; the flag is set here and cleared on each path
		// out of the block. The folder comes from the object: a string folder comes with all
		// string folders selected in the tree, a string or translation keeps the current folder,
		// anything else clears the table.
		if (dataObject != null && !isSettingActiveDataObject)
		{
			isSettingActiveDataObject = true;
			DataObject selFolder = null;
			// An object with string children that is not a folder leaves selFolder null and ends
			// in the empty table branch below.
			if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			{
				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
				{
					// a string folder was selected: collect all selected string folders of the tree
					selFolder = dataObject;
					selectedFolders.clear();
					List<NodeData> treeNodes = ApplicationEngine.getDesktop().getTreeView().getSelectedNodes();
					// selectedFolders was just cleared, so this test holds whenever the tree
					// reports a selected node, or when a different folder was chosen; either case
					// counts as a new selection and ends any running cell edit.
					if (treeNodes.size() != selectedFolders.size() || selFolder != selFolderDataObject)
					{
						isNewFolderSelection = true;
						stopCellEditing();
					}
					for (int i = 0; i < treeNodes.size(); i++)
					{
						String dataId = treeNodes.get(i).getDataId();
						// Only managed folders that hold strings are added; other selected tree
						// nodes are ignored.
						if (DataController.isDataObjectManaged(dataId))
						{
							DataObject selDataObject = DataController.getDataObject(dataId);
							if (selDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER && selDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
							{
								selectedFolders.add(selDataObject);
							}
						}
					}
				}
			}
			else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			{
				selFolder = selFolderDataObject;
			}
			else
			{
				if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_TRANSLATION)
				{
					clearTable();
					isSettingActiveDataObject = false;
					return;
				}
				selFolder = selFolderDataObject;
			}

			// No folder: an empty table and info label, and the engine is told its criteria
			// changed so the next search runs again.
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
				// On a project change the template combo box is filled for the new project, and
				// the recursive check box is shown only for projects that load all strings; a sub
				// type change within the same project only refills the combo box.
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
				// The template chooser is put into the tree tool bar only when the sub type has
				// more than one template.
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
				// A new folder from another project or of another sub type needs other columns:
				// the old folder's column setup is stored under its own project and template
				// first, then the columns are rebuilt, which refreshes the table too, so
				// isNewFolderSelection is cleared to skip the refresh below.
				byte folderType = selFolder.getDataValueByte(Repository.FOLDER_SUB_TYPE);
				DataObject templateObject = ViewTemplateManager.getSelectedViewTemplateObject(folderType);
				if (selFolderDataObject != null)
				{
					saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);
					ApplicationEngine.getUserConfig().saveSettings();
				}
				selFolderDataObject = selFolder;
				isNewFolderSelection = false;
				stringSearchEngine.setTopLevelDataObject(selectedFolders);
				updateColumnsIfNeeded(folderType, templateObject, true);
			}
			// A new folder of the same project and sub type only needs a refresh; a pending
			// findDataObject also forces one so that object gets selected.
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
			bottomViewContainer.setViewEnabled(editView.getViewId(), true);

			// Without edit rights on the object all editing views are disabled, and the
			// dependencies view, when it exists, is made active.
			AccessRights accessRights = dataObject.getAccessRights();
			if (!accessRights.getEditRight())
			{
				bottomViewContainer.setViewEnabled(contentAttachmentView.getViewId(), false);
				bottomViewContainer.setViewEnabled(editView.getViewId(), false);
				bottomViewContainer.setViewEnabled(commentsView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringAudioView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringDependentFileView.getViewId(), false);
				bottomViewContainer.setViewEnabled(stringTextImageView.getViewId(), false);
				if (!ApplicationEngine.isNeverCacheTranslationsEnabled())
				{
					bottomViewContainer.setViewActive(stringDependenciesView.getViewId());
				}
			}

			// content related views need edit rights on the content root folder
			DataObject contentRootFolderObject = ContentManager.getRootFolder();
			// The content views also need edit rights on the content root folder; a missing root
			// folder disables them as well.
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
				// Data views get all selected strings; the edit view is only cleared when nothing
				// is selected, and every other view is given the first selected string.
				View view = bottomViewContainer.getViews().get(i);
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
				// Folder status is a bit set: the locked bit blocks new strings and source text
				// deletion and is passed inverted as the second flag of setButtonStates; the
				// not-ready bit hides the delete translations and copy source language items in
				// updatePopupMenu.
				byte folderStatus = selFolderDataObject.getDataValueByte(Repository.FOLDER_STATUS);
				isSelFolderLocked = (folderStatus & Repository.FOLDER_STRING_SRC_LANGUAGE_LOCKED) != 0;
				isSelFolderNotReadyForTranslations = (folderStatus & Repository.FOLDER_STRING_NOT_READY_FOR_TRANSLATION) != 0;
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
		// Without forceUpdate the columns are only rebuilt when the selected folder holds strings
		// and has the given sub type, so a template change for another sub type leaves this view
		// alone. The rebuild applies the template's column properties, sets up result columns,
		// rebuilds the tables through initialize and refreshes.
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
			if (selFolderDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING)
			{
				return;
			}
		}
		setViewTemplateColumnProperties(templateObject);
		setupInitialResultColumns(dataTypeId);
		initialize();
		refresh();
	}

	@Override
	public void setActive(boolean active)
	{
		// Becoming active from inactive first loads the application's selected object.
		// Deactivating with unsaved changes asks to save; showSaveDataMessage returns false only
		// when the user chose to save and save failed, and the view then stays active.
		if (!isActive())
		{
			setActiveDataObject(ApplicationEngine.getSelelectedDataObject());
		}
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
		// Each cell is rendered once, so STDefaultCellRenderer records the tallest cell of the
		// row, and the row gets that height. Tables with 2000 or more rows keep their heights;
		// refreshTable only calls this when a findDataObject is to be selected.
		TableColumnModel colModel = tblTable.getColumnModel();
		TableModelDataField model = tblTable.getModel();
		if (model == null)
		{
			return;
		}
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
		// Adds result columns from the selected template's column string: columns are separated by
		// '§' and fields by '¤', at positions defined by ViewTemplateManager. Invisible columns
		// and columns without a default definition are skipped, and the special ids expand into
		// one column per language or custom field. colOrder counts every added column; without
		// project or template the result is false.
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
            boolean visible = Boolean.parseBoolean(columns[ViewTemplateManager.IDX_VISIBLE]);
            if (!visible)
            {
                continue;
            }
            // if the column is visible, process it

            // get the column name and the column id from the column data
            String columnName = columns[ViewTemplateManager.IDX_COLUMN_NAME];
            String columnId = columns[ViewTemplateManager.IDX_COLUMN_ID];
            String columnWidth = columns[ViewTemplateManager.IDX_COLUMN_WIDTH];
            int sortType = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_ORDER]);
            int sortOrder = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_TYPE]);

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

            if ("AAAA".equals(columnId) || "AATT".equals(columnId))
            {
                // "AAAA" adds a column for every project language,
                // "AATT" adds a column for every project language except the source language
                boolean includeSrcLanguage = "AAAA".equals(columnId);

                // Translation columns are only added when translations are cached. Example: AATT
                // in a project with three languages, one of them the source language, adds two
                // columns with consecutive orders.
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
						// Custom fields whose data object is not available are skipped.
						String customId = customFields.get(k);
						// get the existing field data object
						DataObject custDataObject = DataController.getDataObject(customId);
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
						// The column id becomes language code followed by country code, the same
						// four-character form that other translation columns use.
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
		// The columns are stored under Projects/Project_<project id>/<view id>/Columns_<template
		// id>. When the view element is missing, empty elements are created and false is returned,
		// so the template's columns are used.
		Project activeProject = ProjectManager.getActiveProject();
		// get the id of the columns template
		String templateId = ViewTemplateManager.getSelectedViewTemplateId(activeProject.
			getProjectId(), dataType);

        // get the user config
        UserConfig userConfig = ApplicationEngine.getUserConfig();
        // get the path to the columns for the active project and template
        String viewPath = "Projects/Project_" + activeProject.getProjectId() + "/" +
            this.getViewId();
        String columnsPath = "Columns_" + templateId;

		// get the element for the columns
		Element viewElement = userConfig.getSettingElement(null, viewPath);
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
			// Column elements are indexed by their Order text and then read back for orders 0, 1,
			// 2 and so on; saveUserColumnProperties writes consecutive orders from 0 through
			// storeColumnProperties.
			Element columnSettings = columnElements.get(i);

			if (columnSettings != null)
			{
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
			int sortType = StringSearchEngine.NO_SORTING; // none = 0, primary = 1, secondary = 2
			int sortOrder = StringSearchEngine.SORT_ASC; // Ascending / Descending

			// Sorting
			if (columnSort.equals("primaryASC"))
			{
				sortType = StringSearchEngine.PRIMARY_SORTING;
				sortOrder = StringSearchEngine.SORT_ASC;
			}
			else if (columnSort.equals("primaryDESC"))
			{
				sortType = StringSearchEngine.PRIMARY_SORTING;
				sortOrder = StringSearchEngine.SORT_DESC;
			}
			else if (columnSort.equals("secondaryASC"))
			{
				sortType = StringSearchEngine.SECONDARY_SORTING;
				sortOrder = StringSearchEngine.SORT_ASC;
			}
			else if (columnSort.equals("secondaryDESC"))
			{
				sortType = StringSearchEngine.SECONDARY_SORTING;
				sortOrder = StringSearchEngine.SORT_DESC;
			}

            // get the column definition for the column name and the column id
            DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.
                getColumnDefinition(columnName, columnId);

            // A column is dropped when it has no default definition, when its custom field is
            // gone, or when it is a four-character translation column and translations are not
            // cached or the language left the project; colIndex only counts added columns, so the
            // orders stay consecutive.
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

	protected boolean setupStaticColumns(byte dataType) {

		// The template decides which columns appear and in which order; the user's stored columns,
		// keyed by name plus id, only replace width and sort for matching columns. Returns false
		// when the user has no stored columns for this template, so the template is then used
		// unchanged; the special ids expand as in setupDefaultColumns.
		Project activeProject = ProjectManager.getActiveProject();

		if (activeProject == null) {
			return false;
		}

		String templateId = ViewTemplateManager.getSelectedViewTemplateId(projectId, dataType);

		// Read the current user's column setup for this template:
		UserConfig userConfig = ApplicationEngine.getUserConfig();

		String viewPath = "Projects/Project_" + activeProject.getProjectId() + "/" + getViewId();

		String columnsPath = "Columns_" + templateId;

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
				// The key is column name followed by id, with an empty id for columns without one;
				// addStaticColumn builds the same key.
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

		// Columns separated by \u00a7, fields separated by \u00a4 (0 name, 1 id, 4 visible, 6 width, 7 sort type: 1 primary/2 secondary, 8 sort order: 0 ascending/1 descending, as the view template window writes them)
		String[] columnArray = columnString.split("\u00a7");

		Integer colOrder = 0;

		for (Integer i = 0; i < columnArray.length; i++) {

			String[] columns = columnArray[i].split("\u00a4");

			boolean visible = Boolean.parseBoolean(columns[ViewTemplateManager.IDX_VISIBLE]);

			if (!visible) {
				continue;
			}

			String columnName = columns[ViewTemplateManager.IDX_COLUMN_NAME];
			String columnId = columns[ViewTemplateManager.IDX_COLUMN_ID];
			String columnWidth = columns[ViewTemplateManager.IDX_COLUMN_WIDTH];

			int sortType = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_ORDER]);
			int sortOrder = Integer.parseInt(columns[ViewTemplateManager.IDX_SORT_TYPE]);

			if (columnId.equals("")) {
				columnId = null;
			}

			int iWidth = StringUtility.stringToInteger(columnWidth);

			DefaultColumnDefinitions.DefaultColumnDefinition colDef = defaultColumnDefinitions.getColumnDefinition(columnName, columnId);

			if (colDef == null) {
				continue;
			}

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

						addStaticColumn(userConfig, colDef, guickCode, colOrder++, sortType, sortOrder, iWidth, columnMap);
					}
				}
				// The language expansion ends this template column whether or not any column was
				// added.
				continue;
			}

			if ("CCCC".equals(columnId)) {
				for (int k = 0; k < customFields.size(); k++) {
					String customId = customFields.get(k);

					DataObject custDataObject = DataController.getDataObject(customId);

					if (custDataObject == null) {
						continue;
					}

					addStaticColumn(userConfig, colDef, customId, colOrder++, sortType, sortOrder, iWidth, columnMap);
				}
				continue;
			}

			if ("TTTT".equals(columnId)) {

				String languageCode = ApplicationEngine.getUserLanguageCode();
				String countryCode = ApplicationEngine.getUserCountryCode();

				LanguageSnapshot snapshot = activeProject.getProjectLanguage(languageCode, countryCode);

				if (snapshot == null) {
					continue;
				}

				columnId = languageCode + countryCode;
			}

			addStaticColumn(userConfig, colDef, columnId, colOrder++, sortType, sortOrder, iWidth, columnMap);

		} // End i

		return true;
	}

	/**
	 * Adds one column with the template's width and sort, unless the user has a stored column with
	 * the same name plus id; then the stored width and sort are used, and a stored sort text
	 * matching none of the four values means no sorting.
	 */
	private void addStaticColumn(UserConfig userConfig, DefaultColumnDefinitions.DefaultColumnDefinition colDef, String columnId, Integer colOrder, int sortType,
			int sortOrder, int width, Map<String, Element> columnMap) {
		FieldDefinition fieldDefinition = colDef.getFieldDefinition();
		String colName = fieldDefinition.getName();
		String colId = colName + (columnId == null ? "" : columnId);

		Element element = columnMap.get(colId);

		if (element != null) {
			width = Integer.parseInt(userConfig.getSetting(element, "Width"));
			String columnSort = userConfig.getSetting(element, "Sort");

			if (columnSort.equals("primaryASC")) {
				sortType = StringSearchEngine.PRIMARY_SORTING;
				sortOrder = StringSearchEngine.SORT_ASC;
			}

			else if (columnSort.equals("primaryDESC")) {
				sortType = StringSearchEngine.PRIMARY_SORTING;
				sortOrder = StringSearchEngine.SORT_DESC;
			}

			else if (columnSort.equals("secondaryASC")) {
				sortType = StringSearchEngine.SECONDARY_SORTING;
				sortOrder = StringSearchEngine.SORT_ASC;
			}

			else if (columnSort.equals("secondaryDESC")) {
				sortType = StringSearchEngine.SECONDARY_SORTING;
				sortOrder = StringSearchEngine.SORT_DESC;
			}

			else {
				sortType = StringSearchEngine.NO_SORTING;
				sortOrder = StringSearchEngine.SORT_ASC;
			}
		}

		stringSearchEngine.addResultColumn(fieldDefinition, false, colDef.isEditable(), columnId, sortOrder, sortType, width, colOrder++);
	}

	/**
	 * Stores the column setup of the selected folder and the filter check boxes; nothing is stored
	 * before the tables exist or without an active project.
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
	 * Writes the case sensitive, recursive and ignore punctuations flags under the project element
	 * that loadFilterSettings reads, then saves the config; without that element nothing is
	 * written.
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

	/**
	 * Stores the column setup of the selected folder; any exception, for example with no folder
	 * selected, is swallowed so the caller is not interrupted.
	 */
	public void saveColumnProperties() {
		try {
			saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);
		}

		catch (Exception e) {
		}
	}

	/**
	 * Copies the current table widths and orders into the result columns, then replaces the Column
	 * children under Columns_<template id> of this view with one element per column that is not
	 * hidden, holding name, id, order, width and sort text, and saves the config. A null folder
	 * uses the template of plain string folders.
	 */
	public boolean saveUserColumnProperties(String projectId, DataObject folderDataObject) {

		if (projectId == null) {
			return false;
		}

		storeColumnProperties();

		// Write the order of columns and the width for each column to the config:
		String viewPath = "Projects/Project_" + projectId + "/" + getViewId();

		// Get the folder sub type:
		byte folderType = Repository.SUB_TYPE_STRING_FOLDER;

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
			// A null id is stored as empty text, which the readers turn back into null.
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

			if (sortType == StringSearchEngine.PRIMARY_SORTING && sortOrder == StringSearchEngine.SORT_ASC) {
				setting.setText("primaryASC");
			}

			else if (sortType == StringSearchEngine.PRIMARY_SORTING && sortOrder == StringSearchEngine.SORT_DESC) {
				setting.setText("primaryDESC");
			}

			else if (sortType == StringSearchEngine.SECONDARY_SORTING && sortOrder == StringSearchEngine.SORT_ASC) {
				setting.setText("secondaryASC");
			}

			else if (sortType == StringSearchEngine.SECONDARY_SORTING && sortOrder == StringSearchEngine.SORT_DESC) {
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
	 * Visible result columns get their position among the visible columns as order, and their
	 * width from the table column one to the right, past the key column. Example: hidden, A, B
	 * give A order 0 read from table column 1 and B order 1 from column 2; a missing table column
	 * keeps the old width.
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
	 * Adds one invalid cell with its reason to the string's entry, creating the entry on first
	 * use; the entry is put back so a newly created one gets stored.
	 */
	public void invalidateCellValue(String stringId, String columnName, String id, String reasonText) {

		InvalidCellValues invalidCellValues = invalidStrings.get(stringId);

		if (invalidCellValues == null) {
			invalidCellValues = new InvalidCellValues();
		}

		invalidCellValues.invalidateCellValue(columnName, id, reasonText);

		invalidStrings.put(stringId, invalidCellValues);
	}

	/**
	 * Returns the invalid cells recorded for the string, or null when none are recorded.
	 */
	public InvalidCellValues isStringValid(String stringId) {
		return invalidStrings.get(stringId);
	}

	public StringTypeScriptVariables getStringTypeScriptVariables() {
		return stringTypeScriptVariables;
	}

	/**
	 * Runs the validation script of the string's type over an unsaved or saved string, after
	 * clearing the string's invalid cells. A script that fails the syntax check is not run and
	 * counts as valid. Returns false only when the script runs and returns false; nested calls,
	 * unknown strings and strings without type return true.
	 */
	public boolean validateStringValues(String stringId) {

		if (isValidating) {
			return true;
		}

		isValidating = true;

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
		// An empty or blank script means there is nothing to check.
		String script = stringTypeSnapshot.getValidationScript().trim();

		if (!script.equals("")) {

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
	 * Fills each external variable from the string: source language text from the source
	 * translation's text, target language and four-character ids from that language's translation,
	 * ids longer than four characters from custom field values, and any other name from the
	 * string's own field of that name.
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

			if (name.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
				DataObject dataObject = stringSnapshot.getSourceLanguageDataObject();

				initilaizeScriptVariable(dataObject, variable, Repository.TRANSLATION_TEXT.getName());

				continue;
			}

			// Target language is mapped to translation text:
			if (name.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
				// Target language variables read the translation text field of the translation
				// chosen by the four-character id below.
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
	 * Looks the field up on the object; when the object has no such field, folder name and folder
	 * path are derived and other names go through getDataObjectValue. A null object, a null value
	 * or an exception leaves the variable unchanged.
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
				// The first occurrence of /Strings/ is removed. Example: a path /Strings/Menu/Main
				// becomes Menu/Main.
				value = DataController.getPathInProject(dataObject, false);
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

	public void setEditedRow(int editedRow) {

		this.editedRow = editedRow;

		updateActiveDetailView();
	}

	public void setInitializeOnRefresh(boolean initializeOnRefresh) {
		this.initializeOnRefresh = initializeOnRefresh;
	}

	/**
	 * Ignores its arguments and clears the constraint bar cells of the selected row, so they are
	 * drawn again.
	 */
	public void updateTextInformation(DataObject stringDataObject, String text) {
		updateRestrictionBarColumns(tblTable.getSelectedRow());
	}

	/**
	 * Writes an empty value into each constraint bar column of the row, using the result column
	 * position as model column index.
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
	 * Links content to a string with the AddContentRelation server task; on failure the server
	 * messages are output and false returned. removeAttachment sends DeleteContentRelation the
	 * same way.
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

	/**
	 * Resolves a cell to its data object, creating a missing translation for translation and
	 * source columns.
	 */
	public DataObject getSelectedDataObject(int row, int col, boolean alwaysTranslationObject) {
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
		return getDataObjectFromRowAndColumn(dataFieldRow, col, alwaysTranslationObject, true);
	}

	/**
	 * String of the selected row, taken from the unsaved objects first; null without selection or
	 * when the row cannot be read.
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

		if (row == -1) {
			return null;
		}

		// Translation or string object selected ?:
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);

		return getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
	}

	/**
	 * Like getDataObjectFromSelectedRowAndColumn, but columns without id resolve to the source
	 * language translation; nothing is created.
	 */
	public DataObject getTranslationDataObjectFromSelectedRowAndColumn()
	{
		int selRow        = tblTable.getSelectedRow();
		int selCol        = tblTable.getSelectedColumn();
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(selRow);		 
		return getDataObjectFromRowAndColumn(dataFieldRow, selCol, true, false);
	}	

	/**
	 * Maps a table cell to the object it edits. Four-character column ids give that language's
	 * translation, created on request and recorded for undo; columns without id give the source
	 * translation when alwaysTranslationObject is set or the column is the source text column;
	 * other columns, such as custom fields, give the string itself. Column -1 is treated as column
	 * 0.
	 */
	public DataObject getDataObjectFromRowAndColumn(DataFieldRow dataFieldRow, int col, boolean alwaysTranslationObject, boolean createIfNotExist)
	{
		if (col == -1)
			col = 0; // in case of a row only view
		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(col);
		if (dataFieldColumn == null)
		   return null;
		
		String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
		
		// get string dataObject
		DataObject stringDataObject = null;
		// A new string without children is returned as is unless a translation is demanded, since
		// it has no translation to look up yet.
		if (isUnsavedDataObject(stringId) == true)
		{
			stringDataObject = unsavedDataObjects.get(stringId);
			
			// we got the new string here
			if ( alwaysTranslationObject == false &&
				 stringDataObject.getChildCount() == 0)
			{
			   return stringDataObject;
			}
		}
		else
		{
			stringDataObject = DataController.getDataObject(stringId);
		}

		if (stringDataObject == null)
		{
			return null;
		}
		
		if (dataFieldColumn.getId() != null)
		{
			if (dataFieldColumn.getId().length() == 4)
			{
				// we got the translation here
				String langQuickCode = dataFieldColumn.getId();
	
	            DataObject translationDataObject     = getTranslationDataObject(stringDataObject, langQuickCode);
	            if (translationDataObject == null && createIfNotExist == true)
				{
					String langaugeCode = langQuickCode.substring(0, 2);
					String countryCode  = langQuickCode.substring(2, 4);
					translationDataObject = createNewTranslation(stringDataObject, langaugeCode, countryCode, false);
					stringUndoManager.addEdit(StringUndoableEdit.createAddUndoEntry(translationDataObject));
				}
				return translationDataObject;
			}
		}
		else
		{
			if (alwaysTranslationObject == true)
			{
				StringSnapshot snapshotString = (StringSnapshot) stringDataObject.getSnapshotData();
				DataObject sourceLanguageDataObject     = snapshotString.getSourceLanguageDataObject();
				// if sourceLanguageDataObject is not there, we have to create one since it's asked for
				if (sourceLanguageDataObject == null && createIfNotExist == true)
				{
					// A missing source translation is created only on request, and no undo entry
					// is added for it.
					String langaugeCode = ProjectManager.getActiveProject().getSourceLanguageLanguageCode();
					String countryCode  = ProjectManager.getActiveProject().getSourceLanguageCountryCode();
					sourceLanguageDataObject = createNewTranslation(stringDataObject, langaugeCode, countryCode, false);
				}
				return sourceLanguageDataObject;
			}
			if (dataFieldColumn.getColumnName().equals(Repository.SOURCE_LANGUAGE_TEXT.getName()))
			{
				StringSnapshot snapshotString = (StringSnapshot) stringDataObject.getSnapshotData();
				return snapshotString.getSourceLanguageDataObject();
			}
		}
		
		// we got the string here
		return stringDataObject;
	}

	/**
	 * Unsaved translations win over cached ones: an unsaved translation whose language and country
	 * code form the quick code and whose parent is the string is returned first, otherwise the
	 * string snapshot's translation, which may be null.
	 */
	public DataObject getTranslationDataObject(DataObject stringDataObject, String quickLanguageCode)
	{
		DataObject translationDataObject = null;
		
		// suche direkt in den unsaved objekten
		for (String dataId : unsavedDataObjects.keySet())
		{
			DataObject dataObject = unsavedDataObjects.get(dataId);
			// only translation objects
			if (dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_TRANSLATION)
				continue;
			
			String langaugeCode = dataObject.getDataValue(Repository.LANGUAGE_CODE);
			String countryCode  = dataObject.getDataValue(Repository.COUNTRY_CODE);
			if (quickLanguageCode.equals(langaugeCode + countryCode) && dataObject.getParentDataId().equals(stringDataObject.getDataId()))
			{
					return dataObject;
			}
		}
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		translationDataObject = stringSnapshot.getTranslationDataObject(quickLanguageCode);
		return translationDataObject;
	}

	/**
	 * Creates an unsaved string in the selected folder with a generated id, optionally its source
	 * language translation and a table row, and records it for undo. Returns null without a
	 * folder, in a locked folder, or when the folder's order rules forbid adding.
	 */
	public DataObject createNewString(boolean editString, boolean createRowInTable, 
			boolean createSourceLanguageTranslation)
	{
		DataObject parentDataObject = selFolderDataObject;
		if (parentDataObject == null)
		{
			return null;
		}
		
		// if locked, get out
		if (isSelFolderLocked == true)
		{
			ApplicationEngine.getDesktop().outputMessageBox("Folder Locked", "New strings may not be added to this folder since it's locked.");
			return null;
		}
		
		if (isAddAndDeleteAllowed("create new strings", true) == false)
		   return null;
		

		stopCellEditing();
		// stringDataObject erzeugen
		DataObject stringDataObject = DataController.createNewDataObject(
				parentDataObject.getDataId(), 
				Repository.DATA_TYPE_ID_STRING, 
				Repository.DATA_TYPE_ID_TRANSLATION, 
				parentDataObject.getProjectId());
		
		String stringId = StringUtility.generateGUID();
		stringDataObject.setDataId(stringId);
		stringDataObject.setDataChanged(true);
		// Im Cache ablegen
		unsavedDataObjects.put(stringId, stringDataObject);

		// The string is already in unsavedDataObjects at this point, so createNewTranslation adds
		// the new translation as its child.
		if (createSourceLanguageTranslation == true)
		{
			Project project = ProjectManager.getProject(parentDataObject.getProjectId());
			// translationDataObject für sourcelanguage erzeugen
			createNewTranslation(
				stringDataObject,
				project.getSourceLanguageLanguageCode(), 
				project.getSourceLanguageCountryCode(), 
				true);
		}
		// The cell edited first: the source text when the identifier comes from a counter pattern,
		// otherwise the identifier.
		FieldDefinition columnToEdit          = Repository.SOURCE_LANGUAGE_TEXT;
		FolderSnapshot folderSnapshot = (FolderSnapshot) parentDataObject.getSnapshotData();
		// bekomme den default wert für den String Name 
		String stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
		
		// folders of sub type 1 without a default name get a generated identifier pattern
		if ("".equals(stringIdentifierName) && parentDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE) == Repository.SUB_TYPE_DIALOGE_FOLDER)
		{
			stringIdentifierName = "<$folderPath$>_<$counterFolder zfill=3$>";
		}

		// Null means the folder has no default, so the identifier starts empty and must be typed.
		// Example: a default containing a counterFolder variable keeps the source text as first
		// edit, any other default makes the identifier the first edit.
		if (stringIdentifierName == null)
		{
			stringIdentifierName = "";
			columnToEdit = Repository.STRING_IDENTIFIER_NAME;
		}
		else if (stringIdentifierName.indexOf("counterProject") == -1 && 
				stringIdentifierName.indexOf("counterFolder") == -1)
		{
			// no counter in the pattern, so the identifier has to be edited
			columnToEdit = Repository.STRING_IDENTIFIER_NAME;
		}
		
		// replace the <$...$> variables of the pattern
		stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName, parentDataObject);

		stringDataObject.setDataName(stringIdentifierName);

		// Folder defaults are applied first and the id and identifier written afterwards, so the
		// defaults cannot replace them.
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		
		// get default values from folder
		stringSnapshot.setDefaultValues();

		// write mandatory fields
		stringDataObject.setDataValue(Repository.STRING_ID, stringId);
		stringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);

		// if string type is not set from the defaultvalues, try to get it from the folder itself
		if (stringDataObject.getDataValue(Repository.STRING_TYPE).equals("") == true)
		{
			// Without a default string type, dialogue folders get the dialogue text type and all
			// other folders the plain text type.
			byte folderSubType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);
			if (folderSubType == Repository.SUB_TYPE_DIALOGE_FOLDER)
			{
				stringDataObject.setDataValueByte(Repository.STRING_TYPE, Repository.STRING_TYPE_2_DIALOGUE_TEXT);
			}
			else
			{
				// default
				stringDataObject.setDataValueByte(Repository.STRING_TYPE, Repository.STRING_TYPE_0_TEXT);
			}
		}
		if (createRowInTable == true)
			createStringRowInTable(stringDataObject, editString, columnToEdit, tblTable.getSelectedRow());
		// A new string changes the row order, so save writes child orders for folders that are not
		// plain string folders.
		childOrderChanged = true;

		// Validation runs at once so invalid default values are marked before the user edits.
		stringUndoManager.addEdit(StringUndoableEdit.createAddUndoEntry(stringDataObject));
		validateStringValues(stringId);
		return stringDataObject;
	}

	@Override
	public void undo()
	{
		// the current edit is reversed by its kind, then the manager steps back
		if (!stringUndoManager.canUndo())
			return;
		// The edit's action type selects the method that reverses it, and the manager then steps
		// back one edit.
		StringUndoableEdit undoableEdit = stringUndoManager.getCurrentUndoableEdit();
		switch (undoableEdit.getUndoActionType())
		{
			case StringUndoableEdit.UNDO_ACTION_ADD: undoAdd(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_CHANGE: undoChange(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_DELETE: undoDelete(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_MOVE: undoMove(undoableEdit); break;
		}
		stringUndoManager.undo();
	}

	/**
	 * Keeps the unsaved string and its row index in the edit so redoAdd can put it back, then
	 * deletes it, which also drops its unsaved translations. Only string additions are handled,
	 * and only while a row with that id exists.
	 */
	protected void undoAdd(StringUndoableEdit undoableEdit)
	{
		// only string objects
		if (undoableEdit.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
			String stringId       = undoableEdit.getDataId();
			int []rows            = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
			if (rows.length > 0)
			{
				int rowIndex = rows[0];
				DataObject stringDataObject       = getUnsavedDataObject(stringId);
				if (stringDataObject != null)
				{
					undoableEdit.setUndoneDataObject(stringDataObject);
					undoableEdit.setUndoneRowIndex(rowIndex);
				}
				deleteString(stringId, rowIndex);
			}
		}
	}

	protected void undoChange(StringUndoableEdit undoableEdit)
	{
	}

	protected void undoDelete(StringUndoableEdit undoableEdit)
	{
	}

	protected void undoMove(StringUndoableEdit undoableEdit)
	{
	}

	@Override
	public void redo()
	{
		// the manager steps forward, then the edit is applied again by its kind
		if (!stringUndoManager.canRedo())
			return;
		stringUndoManager.redo();
		StringUndoableEdit undoableEdit = stringUndoManager.getCurrentUndoableEdit();
		switch (undoableEdit.getUndoActionType())
		{
			case StringUndoableEdit.UNDO_ACTION_ADD: redoAdd(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_CHANGE: redoChange(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_DELETE: redoDelete(undoableEdit); break;
			case StringUndoableEdit.UNDO_ACTION_MOVE: redoMove(undoableEdit); break;
		}
	}

	/**
	 * Puts the kept string back into the unsaved objects and inserts its row at the kept index
	 * without opening an editor.
	 */
	protected void redoAdd(StringUndoableEdit undoableEdit)
	{
		// only string objects
		if (undoableEdit.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
			DataObject stringDataObject = undoableEdit.getUndoneDataObject();
			int rowIndex                = undoableEdit.getUndoneRowIndex();
			if (stringDataObject != null)
			{
				unsavedDataObjects.put(stringDataObject.getDataId(), stringDataObject);
				createStringRowInTable(stringDataObject, false, null, rowIndex);
			}
		}
	}

	protected void redoChange(StringUndoableEdit undoableEdit)
	{
		
	}

	protected void redoDelete(StringUndoableEdit undoableEdit)
	{
		
	}

	protected void redoMove(StringUndoableEdit undoableEdit)
	{
		
	}

	/**
	 * Appends the string's row, moves it to rowIndex, or to the top when rowIndex is -1, selects
	 * and shows it and makes the string the active object so the detail views follow. With
	 * editString set, the identifier or the source text cell is selected and opened for editing.
	 */
	public void createStringRowInTable(DataObject stringDataObject, boolean editString, FieldDefinition columnToEdit, int rowIndex)
	{
		addStringToTable(stringDataObject, false);
		
		// the new row is appended at the end, move it to the right position
		int newRowIndex = tblTable.getRowCount()-1;
		if (rowIndex == -1)
		{
			// if there is no record selected, insert it as the first one
	        rowIndex = 0;
			tblTable.getModel().moveRow(newRowIndex, newRowIndex, 0);
		}
		else
		{
			// move it to the given position
			tblTable.getModel().moveRow(newRowIndex, newRowIndex, rowIndex);
		}

		// wichtig ist auch noch diesen aktiv schalten
		tblTable.setRowSelected(rowIndex);

		// jetzt noch in die sichbare Region scrollen
		tblTable.scrollToVisible(rowIndex , 1);
		setActiveDataObject(stringDataObject);

		if (editString == true)
		{
			// jetzt editierung einschalten, vom STRING_NAME oder sonst vom Quelltext
			DataFieldColumn column = tblTable.getColumn(Repository.STRING_IDENTIFIER_NAME);
			int row = tblTable.getSelectedRow();
			if (column != null &&
				columnToEdit == Repository.STRING_IDENTIFIER_NAME)
			{
				// the cell is selected too, as the Edit tab writes to the selected column
				tblTable.setCellSelected(row, column.getVisualIndex());
				tblTable.editCellAt(row, column.getVisualIndex());
			}
			else
			{
				column = tblTable.getColumn(Repository.SOURCE_LANGUAGE_TEXT);
				if (column != null)
				{
					tblTable.setCellSelected(row, column.getVisualIndex());
					tblTable.editCellAt(row, column.getVisualIndex());
				}
			}
		}
		
		setDataChanged(true);
	}

	/**
	 * Copies a string's settings and translations into a target string. Within one project most
	 * fields are copied and the identifier is made unique; across projects only description and
	 * identifier are taken. A folder default identifier pattern that evaluates to non-empty text
	 * is used in both cases.
	 */
	public void copyString(DataObject sourceStringDataObject, DataObject targetStringDataObject, boolean copyTranslations)
	{
		boolean isSameProject = sourceStringDataObject.getProjectId().equals(targetStringDataObject.getProjectId());
		
		String value = sourceStringDataObject.getDataValue(Repository.STRING_DESCRIPTION);
		targetStringDataObject.setDataValue(Repository.STRING_DESCRIPTION, value);

		if (isSameProject == true)
		{
			value = sourceStringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
			
			// Set the default StringIdentifierName from parent data object if exist
			String stringIdentifierName = null;
			try
			{
				FolderSnapshot folderSnapshot = (FolderSnapshot) targetStringDataObject.getParentDataObject().getSnapshotData();
				stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
				stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName,targetStringDataObject.getParentDataObject());
			}
			catch (Exception e)
			{
				// ignore it
			}
			if (stringIdentifierName == null || "".equals(stringIdentifierName.trim()))
			{
				String originalValue = value;
				// string identifier  with new value already exist so add "-1", "-2", "-3" .....
				int counter = 1;
				// Appends -1, -2 and so on until the identifier is unique. Example: with MENU_OK
				// and MENU_OK-1 taken, the result is MENU_OK-2.
				while (UniqueStringIdentifierChecker.checkUniqueStringIdentifier(value, targetStringDataObject, ProjectManager.getActiveProject(), this) == false)
				{
					value = originalValue + "-" + counter++;
				}
				stringIdentifierName = value;
			}

			targetStringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);
			targetStringDataObject.setDataName(stringIdentifierName);
			value = sourceStringDataObject.getDataValue(Repository.STRING_MAX_PIXEL_WIDTH);
			targetStringDataObject.setDataValue(Repository.STRING_MAX_PIXEL_WIDTH, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_MAX_TEXT_LENGTH);
			targetStringDataObject.setDataValue(Repository.STRING_MAX_TEXT_LENGTH, value);
			value = sourceStringDataObject.getDataValue(Repository.FONT_ID);
			targetStringDataObject.setDataValue(Repository.FONT_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_PRIORITY);
			targetStringDataObject.setDataValue(Repository.STRING_PRIORITY, value);
			value = sourceStringDataObject.getDataValue(Repository.DIALOGUE_CHARACTER_ID);
			targetStringDataObject.setDataValue(Repository.DIALOGUE_CHARACTER_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.AUDIO_EFFECT_CHAIN_ID);
			targetStringDataObject.setDataValue(Repository.AUDIO_EFFECT_CHAIN_ID, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_REQUIRED_CONTENT);
			targetStringDataObject.setDataValue(Repository.STRING_REQUIRED_CONTENT, value);
			value = sourceStringDataObject.getDataValue(Repository.STRING_TOKEN_RULE);
			targetStringDataObject.setDataValue(Repository.STRING_TOKEN_RULE, value);
			value = sourceStringDataObject.getDataValue(Repository.CUSTOM_FIELDS);
			targetStringDataObject.setDataValue(Repository.CUSTOM_FIELDS, value);

		}
		else
		{
			// Set the default StringIdentifierName from parent data object if exist
			String stringIdentifierName = null;
			try
			{
				FolderSnapshot folderSnapshot = (FolderSnapshot) targetStringDataObject.getParentDataObject().getSnapshotData();
				stringIdentifierName = folderSnapshot.getFolderDefaultValue(Repository.STRING_IDENTIFIER_NAME);
				stringIdentifierName = StringSnapshot.evaluateVariables(stringIdentifierName,targetStringDataObject.getParentDataObject());
			}
			catch (Exception e)
			{
				// ignore it
			}
			value = sourceStringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME);
			if (stringIdentifierName == null || "".equals(stringIdentifierName.trim()))
			{
				stringIdentifierName = value;
			}
			targetStringDataObject.setDataValue(Repository.STRING_IDENTIFIER_NAME, stringIdentifierName);
			targetStringDataObject.setDataName(value);
		}
		StringSnapshot targetSnapshotData = (StringSnapshot) targetStringDataObject.getSnapshotData();
		targetSnapshotData.populateCustomFields();

		// Translationen verteilen
		StringSnapshot sourceStringSnapshot = (StringSnapshot) sourceStringDataObject.getSnapshotData();
		Project project = ProjectManager.getProject(targetStringDataObject.getProjectId());
		// With copyTranslations, each source translation whose language the target project has
		// becomes a new unsaved translation, and a source language translation first drops the
		// target's own source text field. Otherwise only the source language text is copied, and
		// nothing when the source string lacks the target project's source language.
		if (copyTranslations == true)
		{
			List<DataObject> translationDataObjects = sourceStringSnapshot.getTranslationDataObjects(true);
			for (int i=0 ; i<translationDataObjects.size() ; ++i)
			{
				DataObject sourceTranslationDataObject = translationDataObjects.get(i);
				String languageCode = sourceTranslationDataObject.getDataValue(Repository.LANGUAGE_CODE);
				String countryCode  = sourceTranslationDataObject.getDataValue(Repository.COUNTRY_CODE);
				
				if (project.isProjectSourceLanguage(languageCode, countryCode) == true)
				{
					// drop the source language text field of the target string
					targetStringDataObject.getSnapshotData().getDataFields().remove(Repository.SOURCE_LANGUAGE_TEXT.getName());
				}				
				if (project.isProjectLanguage(languageCode, countryCode) == true)
				{
					DataObject targetTranslationDataObject = createNewTranslation(targetStringDataObject, languageCode, countryCode, true);
					copyTranslation(sourceTranslationDataObject, targetTranslationDataObject);		
					targetTranslationDataObject.setDataChanged(true);
				}				
			}
		}
		else
		{
			DataObject sourceTranslationDataObject = sourceStringSnapshot.getSourceLanguageDataObject();
			
			if (sourceTranslationDataObject != null)
			{
				String languageCode = sourceTranslationDataObject.getDataValue(Repository.LANGUAGE_CODE);
				String countryCode  = sourceTranslationDataObject.getDataValue(Repository.COUNTRY_CODE);

				// if it's not the source language, we have to figure out which is the source language of the project
				if (project.isProjectSourceLanguage(languageCode, countryCode) == false)
				{
					sourceTranslationDataObject = sourceStringSnapshot.getTranslationDataObject(project.getSourceLanguageQuickCode());
					if (sourceTranslationDataObject == null)
						return;
					languageCode = project.getSourceLanguageLanguageCode();
					countryCode = project.getSourceLanguageCountryCode();
				}
				
				// drop the source language text field of the target string
				targetStringDataObject.getSnapshotData().getDataFields().remove(Repository.SOURCE_LANGUAGE_TEXT.getName());
				DataObject targetTranslationDataObject = createNewTranslation(targetStringDataObject, languageCode, countryCode, true);
				copyTranslation(sourceTranslationDataObject, targetTranslationDataObject);		
				targetTranslationDataObject.setDataChanged(true);				
			}
		}
	}

	/**
	 * The text is always copied; the audio, image and dependent content ids are copied only when
	 * both translations belong to the same project.
	 */
	public void copyTranslation(DataObject sourceTranslationDataObject, DataObject targetTranslationDataObject)
	{
		boolean isSameProject = sourceTranslationDataObject.getProjectId().equals(targetTranslationDataObject.getProjectId());
		
		String value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT);
		targetTranslationDataObject.setDataValue(Repository.TRANSLATION_TEXT, value);
		value = targetTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT);

		if (isSameProject == true)
		{
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID, value);
			value = sourceTranslationDataObject.getDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
			targetTranslationDataObject.setDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID, value);
		}
	}

	/**
	 * Checks new strings by data name and updated rows by their identifier cell against the
	 * project's identifier rules; returns the first identifier that fails, or null.
	 */
	private String hasIllegalStringIdentifiers()
	{
		// jetzt alle unsaved datenobjects durchsuchen
		Project project     = ProjectManager.getActiveProject();
		DataObject projectObject = DataController.getDataObject(project.getProjectId());
		String rules             = projectObject.getDataValue(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE);
		
		for (String key : unsavedDataObjects.keySet())
		{
			DataObject dataObject = unsavedDataObjects.get(key);
			// only string objects
			if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			{
				String identifier = dataObject.getDataName();
				if (IllegalIdentifierChecker.checkIllegalIdentifier(identifier, rules) == false)
				{
					return identifier;
				}
			}
		}

		// jetzt auch in den veränderten Zeilen überprüfen
		List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
		for (int i=0 ; i<rowsMarkedForUpdate.size() ; i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
		    MapleDataField stringIdentDataField = dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
			if (stringIdentDataField != null)
			{
				String identifier = stringIdentDataField.getValue();
				if (IllegalIdentifierChecker.checkIllegalIdentifier(identifier, rules) == false)
				{
					return identifier;
				}
			}
		}

		return null;
	}

	/**
	 * Searches in all unsaved and updated String DataObjects, if there is a duplicate StringIdentifier
	 * <br>If a StringID is invalid the StringID is returned and the table can jump to that row
	 * hint: we do not strore anything in the DB this point, we just check
	 *
	 * @return returns the invalid StringID, or null, if all is valid
	 */
	private String hasDuplicateStringIdentifiers(){
		//we need a project, because unique StringIdentifier is necessary only in a project not in all project trees!
		Project project=ProjectManager.getActiveProject();
		//first check the unsavedDataObjects
		Iterator<String> keyIt=unsavedDataObjects.keySet().iterator();
		// New strings are compared by data name, updated saved rows by their identifier cell; the
		// checker is given this view, whose checkUniqueStringIdentifier covers the unsaved state.
		while(keyIt.hasNext()){
			String key=keyIt.next();
			DataObject dataObject=unsavedDataObjects.get(key);
			if(dataObject.getDataTypeId()==Repository.DATA_TYPE_ID_STRING){
				String strId=dataObject.getDataName();

				if(!UniqueStringIdentifierChecker.checkUniqueStringIdentifier(strId, dataObject, project, this))
					return strId;
			}
		}
		//second check the updated in table
		List<DataFieldRow> rowsMarkedForUpdate=tblTable.getUpdatedRows();
		for(int i=0;i<rowsMarkedForUpdate.size();i++){
			DataFieldRow dataFieldRow=rowsMarkedForUpdate.get(i);
			MapleDataField stringIdDataField=dataFieldRow.getDataField(Repository.STRING_ID.getName());
			if(stringIdDataField!=null){
				String stringId=stringIdDataField.getValue();
				MapleDataField stringIdentDataField=dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
				if(stringIdentDataField!=null){		//string identifier may be not editable/isn't part of this view
					String strId=stringIdentDataField.getValue();
					if(!UniqueStringIdentifierChecker.checkUniqueStringIdentifier(strId, DataController.getDataObject(stringId), project, this))
						return strId;
				}
			}
		}
		return null;
	}

	/**
	 * Saves the data of all bottom data views that have unsaved changes
	 */
	private void checkUnsavedDataViews() {
		//first check all Views if they have unsaved changes
		for(int i=0;i<bottomViewContainer.getViews().size();i++){
			View view=bottomViewContainer.getViews().get(i);
			if(view instanceof DataView){
				DataView dataView=(DataView)view;
				if(dataView.isDataChanged()){
					dataView.saveData();
				}
			}
		}
	}

	/**
	 * A new txt translation may be inserted/updated in data table
	 * Data in database is only saved up on saveButton is pressed, therefore StringTableView must hold an unsaved list for insert/update in database
	 *
	 * @return dataobject created for insert/update action
	 */
	public DataObject createNewTranslation(DataObject stringDataObject, String languageCode, String countryCode, boolean createIfUnsavedString){
		// Builds an unsaved translation below the string: the source language gets status 0 and
		// other languages the translated status; a new GUID serves as both translation id and data
		// id, and the string's connection manager is reused. A null string gives null.
		if(stringDataObject==null)return null;

		String stringId=stringDataObject.getDataId();

		//check whether this language is the projects source language
		Project project=ProjectManager.getProject(stringDataObject.getProjectId());
		boolean isSourceLanguage=project.isProjectSourceLanguage(languageCode, countryCode);

		//automatically set SourceStringTranslationStatus to 0 - there is no need checking this
		int status=isSourceLanguage?0:Repository.TRANS_STATUS_TRANSLATED;

		//Create a new translation
		DataObject translationDataObject=DataController.createNewDataObject(stringId, Repository.DATA_TYPE_ID_TRANSLATION, Repository.DATA_TYPE_ID_UNSPECIFIED, stringDataObject.getProjectId());
		translationDataObject.setDataValue(Repository.STRING_ID, stringDataObject.getDataId());
		translationDataObject.setDataValue(Repository.LANGUAGE_CODE, languageCode);
		translationDataObject.setDataValue(Repository.COUNTRY_CODE, countryCode);
		translationDataObject.setDataValueInt(Repository.TRANSLATION_STATUS, status);

		//Transaltion must hold the connectionmanager
		translationDataObject.setConnectionManager(stringDataObject.getConnectionManager());

		//generate and set translation id
		String transaltionId=StringUtility.generateGUID();
		translationDataObject.setDataValue(Repository.TRANSLATION_ID, transaltionId);
		translationDataObject.setDataId(transaltionId);//translationId = dataid

		//add the translationDataObject into the unsavedDataObjects map
		unsavedDataObjects.remove(transaltionId);
		unsavedDataObjects.put(transaltionId, translationDataObject);

		//add this transaltion dataobject to the list of children of the unsaved string dataobject
		//NOTE: this only works, if the stringDataObject(the parent) is already in unsavedDataObjects map!!!
		if(isUnsavedDataObject(stringId)){
			DataObject unsavedStringDataObject=unsavedDataObjects.get(stringId);
			unsavedStringDataObject.addChildDataObject(translationDataObject);
		}

		//set the parent
		translationDataObject.setParentDataObject(stringDataObject);

		return translationDataObject;
	}

	public DataObject getUnsavedDataObject(String dataId) {
		return unsavedDataObjects.get(dataId);
	}

	public boolean isUnsavedDataObject(String dataId) {
		if(unsavedDataObjects.get(dataId)!=null)return true;
		return false;
	}

	public void removeUnsavedDataObject(String dataId) {
		unsavedDataObjects.remove(dataId);
	}

	/**
	 * Returns the searchEngine
	 * @return
	 */
	public StringSearchEngine getStringSearchEngine() {
		return stringSearchEngine;
	}

	/**
	 * Initializes the table if requested and refreshes its content
	 */
	@Override
	public void refresh() {
		//if initialized is true we need to update column sources and some view metadata, but only one step
		//after calling refresh the second time it will be initialized and all following refresh are skipped
		if(initializeOnRefresh){
			// The flag is reset before the nested refresh, so only one rebuild happens; after the
			// nested call has refreshed the new tables, this call continues and refreshes once
			// more.
			initializeOnRefresh=false;

			//depending on folderType set columns now:
			if(selFolderDataObject!=null)
				setupInitialResultColumns(selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE));
			createAndInitializeTables();

			//recall refresh to get fill dataTable (datatable) & get the right values for search result (searchResult)
			//all the following refresh will not need this, because table is initialized
			refresh();
		}

		//first we need to throw the "do you want to save" dialog, if there are unsaved changes in table etc. in dataTable, in treeSystem view...
		if(!tableInitialized)return;
		if(isDataChanged()){	//if there are still some modified data
			showSaveDataMessage();
		}

		refreshTable(true);
	}

	/**
	 * Does nothing in this view
	 */
	@Override
	public void setEditable(boolean editable) {
	}

	/**
	 * Always allows the view to close
	 * @return true on allow view close
	 */
	public boolean closeView() {
		if(tblTable==null)return true;
		if(!tblTable.isEditMode())return true;
		return true;
	}

	/**
	 * util method to refresh the table from kind of search
	 */
	public void refreshTable(boolean forceRefresh) {
		// Runs the search and refills the table, offering unsaved changes for saving first.
		// Without force the refresh is skipped while a cell is edited; with force the engine
		// searches again instead of reusing results. Afterwards the findDataObject row is selected
		// when set, otherwise the old selection is restored when its row still exists.
		if(tblTable==null)return;
		// first check if the data was changed, and if so ask the user, if they should be saved
		if(isDataChanged()){
			showSaveDataMessage();
		}
		//first remove the current selected cellEditorRow from the cellrenderer
		STDefaultCellRenderer.setCurrentCellRendererRow(-1,tblTable.getTable());

		// Moves made before are no longer written on save, because the rows are rebuilt in search
		// order.
		childOrderChanged=false;
		if(stringSearchEngine==null)return;
		if(!forceRefresh){
			if(this.tblTable.isEditMode())return;
		}else{
			forceFindOnNextRefresh=forceRefresh;
		}

		stringSearchEngine.setTopLevelDataObject(selectedFolders);

		//update tableSettingsToolbar
		updateStringToolBar();

		//update the table settings: source language column title
		updateTableSettings();

		//update the filter
		if(columnFilterEnabled && columnFilterTexts.size()>0)
			stringSearchEngine.setFilterMap(columnFilterTexts);
		else
			stringSearchEngine.setFilterMap(null);

		//find returns a search result with StringResultRow objects
		searchResult=stringSearchEngine.find(forceFindOnNextRefresh);
		forceFindOnNextRefresh=false;

		ApplicationEngine.setCursorWait(tblTable);
		int selectedRow=tblTable.getSelectedRow();
		int selectedCol=tblTable.getSelectedColumn();

		// The scroll position is stored before the table is cleared, so it can be restored with
		// the selection.
		tblTable.storeScrollPosition();

		//now fill the table
		searchResult.sort();
		fillTable();

		//check if there should be an element searched for
		if(findDataObject!=null){
			//dataObject was set by caller to search for!
			//mark it in the table
			calculateRowHeights();
			int[] rows=tblTable.getRowsWithValueInColumn(Repository.STRING_ID, findDataObject.getDataId());
			if(rows!=null && rows.length>0)
				setCellSelected(rows[0], 0);
			//reset the DataObject to search for
			findDataObject=null;
		}else{
			//always update EditView on new table refresh, example filter string value
			editView.editCellValue(null);

			// With no previous selection, -1, this test holds, since 0 never exceeds the row
			// count.
			if(selectedRow+1<=tblTable.getRowCount()){

				//scroll position
				tblTable.restoreScrollPosition();
				//set selection
				tblTable.setCellSelected(selectedRow, selectedCol);

				//show data in editbox
				updateEditView(selectedCol);

			}else{
				editView.editCellValue(null);
			}
		}

		ApplicationEngine.setCursorNormal(tblTable);
	}

	/**
	 * Move selection to cell specified by (row, col) and scroll the cell
	 * to be visible, later on the event dispatch thread.
	 *
	 * @see #scrollToVisible
	 *
	 * @param row	row
	 * @param col	column
	 */
	public void setCellSelected(final int row, final int col) {
		 SwingUtilities.invokeLater(new Runnable() {
			 @Override
			 public void run() {
				 tblTable.setCellSelected(row, col);
				 tblTable.scrollToVisible(row, col);
			 }});
	}

	/**
	 * Scroll to visible position
	 *
	 * @param row	row
	 * @param col	column
	 */
	public void scrollToVisible(final int row, final int col) {
		 SwingUtilities.invokeLater(new Runnable() {
			 @Override
			 public void run() {
				 tblTable.scrollToVisible(row, col);
			 }});
	}

	/**
	 * updates some table columns, because a changed source language will result in an adjusted dataTable
	 */
	protected void updateTableSettings() {
		// Titles the source text column with the source language name followed by (Source
		// Language); a project without a source language object shows a message instead.
		if (selFolderDataObject == null)
			return;

		Project project = ProjectManager.getProject(selFolderDataObject.getProjectId());

		// set language column name to source language name
		DataObject sourceLanguage = DataController.getDataObject(project.getSourceLanguageId());
		if (sourceLanguage != null) {
			DataFieldColumn column = this.tblTable.getColumn(Repository.SOURCE_LANGUAGE_TEXT);
			if (column != null)
				column.setTitle(sourceLanguage.getDataName() + " (Source Language)");
		} else {
			ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"),
					ApplicationEngine.getLocalText("SPECIFY_SOURCE_LANGUAGE"));
		}
	}

	/**
	 * Enable or disable TableChange dependent menuitems
	 */
	protected void updatePopupMenu() {
		// Sets visibility, labels and enabled state of the table popup items just before the popup
		// opens. Full row selection turns copy, paste and delete into whole-string operations; the
		// folder's add and delete rights and its lock state enable them; a selected four-character
		// language column that is not the source language adds its delete, copy and status items.
		DataObject dataObject = getActiveDataObject();
		if (dataObject == null)
			return;

		boolean isFullRowSelection = tblTable.isFullRowSelection();
		boolean createStringAccess = ClientRights.isRightEnabled("Create Strings");
		// Copy, paste and build generators are hidden while the active object is not saved yet,
		// and for full row selections without the Create Strings right.
		boolean visible = !isUnsavedDataObject(dataObject.getDataId());
		visible &= !isFullRowSelection || createStringAccess;

		mnuCut.setVisible(false);
		mnuCopy.setVisible(visible);
		mnuPaste.setVisible(visible);

		mnuBuildGenerators.setVisible(visible);


		if (isFullRowSelection) {
			mnuCopy.setText("Copy String Row(s)");
			mnuPaste.setText("Paste String Row(s)");
			mnuDelete.setText("Delete String Row(s)");

			mnuDelete.setVisible(createStringAccess);		//delete only if right is enabled
		} else {
			mnuCopy.setText("Copy Text");
			mnuPaste.setText("Paste Text");

			mnuDelete.setVisible(false);
		}

		// The build generator submenu is filled again from FolderNode's dynamic menu on each
		// opening and hidden when it ends up without items.
		if(visible && ClientRights.isRightEnabled("Generate Builds")){
			//reinitialize submenus to guarantee that they are up to date
			if(buildGeneratorActionSubMenu==null){
				//creating container, but don't add the new menu into popup menu, because this would result in extra menuitems on open
				ActionMenu actionMenu=new ActionMenu("", 0);
				buildGeneratorActionSubMenu=actionMenu.createSubMenu("", ResourceManager.RES_ICON_BUILD_EXPORTER_FT);
			}
			FolderNode.generateDynamicBuildGeneratorMenus(buildGeneratorActionSubMenu, dataObject, this);
			//remove all items from mnuBuildGenerator, because they were created dynamically!
			mnuBuildGenerators.removeAll();
			//get the menuitems and add them to mnuBuildGenerator
			Component[] menuComponents= buildGeneratorActionSubMenu.getPopMenu().getMenuComponents();
			for(int i=0;i<menuComponents.length;i++){
				mnuBuildGenerators.add(menuComponents[i]);
			}
			//make mnuBuildGenerator visible, if it has any subitems!
			if(mnuBuildGenerators.getItemCount()>0){
				mnuBuildGenerators.putClientProperty("substancelaf.colorizationFactor", 1.0);
				mnuBuildGenerators.setForeground(Color.BLACK);
			}else
				mnuBuildGenerators.setVisible(false);
		}else{
			mnuBuildGenerators.setVisible(false);
		}


		//check right, whether paste is allowed
		if (selFolderDataObject != null) {
			AccessRights accessRights = selFolderDataObject.getAccessRights();
			mnuCopy.setEnabled(accessRights.getAddRight());
			mnuPaste.setEnabled(accessRights.getAddRight());
			mnuDelete.setEnabled(accessRights.getDeleteRight());
			mnuCut.setEnabled(accessRights.getDeleteRight());
			mnuNewString.setVisible(createStringAccess);
			mnuNewStringFolder.setVisible(createStringAccess);
			mnuNewString.setEnabled(accessRights.getAddRight() && !isSelFolderLocked);
			mnuNewStringFolder.setEnabled(accessRights.getAddRight());
			mnuDelete.setEnabled(accessRights.getDeleteRight() && !isSelFolderLocked);


		}

		mnuStaticColumns.setVisible(!currentTemplateHasStaticColumns());

		//show "Delete Translations" for current language
		Project project = ProjectManager.getActiveProject();
		if (project != null) {
			int selCol = tblTable.getSelectedColumn();
			DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(selCol);
			String languageQuickCode = dataFieldColumn != null ? dataFieldColumn.getId() : null;
			if (languageQuickCode != null)
				languageQuickCode = languageQuickCode.length() == 4 ? languageQuickCode : null;

			// The source language column and columns whose id is not four characters long show
			// neither delete translations nor copy source language.
			if (languageQuickCode == null) {
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			} else if (project.getSourceLanguageQuickCode().equals(languageQuickCode)) {
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			} else if(dataFieldColumn.isEditable() && !isSelFolderNotReadyForTranslations){
				mnuDeleteTranslations.setVisible(true);
				mnuCopySourceLanguage.setVisible(true);

				ImageIcon icon = ResourceManager.getFlagIcon(languageQuickCode.substring(2, 4));
				LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
				if (language != null) {
					mnuDeleteTranslations.setText("Delete " + language.getLanguageName() + " Translations (selected)");
					mnuDeleteTranslations.setActionCommand("deleteTranslations" + languageQuickCode);

					icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_DELETE);
					mnuDeleteTranslations.setIcon(icon);
				}
			}else{
				mnuDeleteTranslations.setVisible(false);
				mnuCopySourceLanguage.setVisible(false);
			}


			mnuOpenCharacterWindow.setEnabled(true);

			//set translations out-of-date for all or selected Languages
			if(isFullRowSelection && !ApplicationEngine.isNeverCacheTranslationsEnabled()){
				boolean isEditable=false;
				DataFieldColumn column=tblTable.getModel().getColumn(Repository.SOURCE_LANGUAGE_TEXT);
				if(column!=null) isEditable=column.isEditable();

				mnuSetAllTranslationOutOfDate.setVisible(true);
				mnuSetAllTranslationUpToDate.setVisible(true);
				mnuSetAllTranslationOutOfDate.setEnabled(isEditable);
				mnuSetAllTranslationUpToDate.setEnabled(isEditable);
				mnuSetTranslationOutOfDate.setVisible(false);
				mnuSetTranslationUpToDate.setVisible(false);

				//show set selected translation out-of-date & up-to-date for current language
			}else if(languageQuickCode!=null){
				boolean isEditable=false;
				if(dataFieldColumn!=null) isEditable=dataFieldColumn.isEditable();
				mnuSetTranslationOutOfDate.setVisible(isEditable);
				mnuSetTranslationUpToDate.setVisible(isEditable);
				mnuSetTranslationOutOfDate.setEnabled(isEditable);
				mnuSetTranslationUpToDate.setEnabled(isEditable);
				mnuSetAllTranslationOutOfDate.setVisible(false);
				mnuSetAllTranslationUpToDate.setVisible(false);

				LanguageSnapshot language = project.getProjectLanguage(languageQuickCode);
				if (language != null) {
					mnuSetTranslationOutOfDate.setText("Set " + language.getLanguageName() + " Translation(s) Out-of-date");
					mnuSetTranslationOutOfDate.setActionCommand("outofdate"+languageQuickCode);
					mnuSetTranslationUpToDate.setText("Set " + language.getLanguageName() + " Translation(s) Up-to-date");
					mnuSetTranslationUpToDate.setActionCommand("uptodate"+languageQuickCode);
				}
			}else{
				mnuSetAllTranslationOutOfDate.setVisible(false);
				mnuSetAllTranslationUpToDate.setVisible(false);
				mnuSetTranslationOutOfDate.setVisible(false);
				mnuSetTranslationUpToDate.setVisible(false);
			}
		}
	}

	/**
	 * returns the current StringCenterView's CommentsView
	 * @return
	 */
	public CommentsView getCommentsView() {
		return commentsView;
	}

	/**
	 * @return the contentAttachmentView
	 */
	public ContentAttachmentView getContentAttachmentView() {
		return contentAttachmentView;
	}

	/**
	 * Fill StringResultRows in Result vector into table
	 */
	protected void fillTable(){
		// Clears the table and dataObjectInTable, then adds one row per search result row with
		// table model listeners switched off, so the bulk add fires no per-row events; the id map
		// is rebuilt along the way.
		ApplicationEngine.setCursorWait(tblTable);
		//clear complete table
		tblTable.clearTable();
		dataObjectInTable.clear();
		//show result columnCount and rows in table
		List<StringResultRow> resultRows=searchResult.getSearchResultList();
		tblTable.setTableModelListenersEnabled(false);
		Integer numRows=resultRows.size();
		for(int i=0;i<numRows;i++){
			Map<String, MapleDataField> fields=resultRows.get(i).getDataFields();
			String stringId=fields.get(Repository.STRING_ID.getName()).getValue();
			dataObjectInTable.put(stringId, true);
			//Always enable the editing of translations
			tblTable.addRow(true, false, resultRows.get(i).getDataFields());
		}
		tblTable.setTableModelListenersEnabled(true);
		updateInformationBar();
		ApplicationEngine.setCursorNormal(tblTable);
	}

	/**
	 * Updates the infoBar text and stylings
	 * Hint: if you create a new information text, please think about doing it here!
	 */
	protected void updateInformationBar(){
		// Shows the row count, in red with a filter hint when the table is empty while the general
		// filter text or any column filter text is set, followed by the number of selected rows.
		// Example: 12 rows with 3 selected give 12 entries (3 selected); one row gives 1 entry.
		if(!tableInitialized)return;
		String info;
		Integer numRows=tblTable.getRowCount();
		if(numRows.intValue()==0 && (!stringSearchEngine.getCriteriaText().equals("") || columnFilterTexts.size()>0)){
			lblInformation.setFont(ApplLook.BIG_LABEL_FONT);
			lblInformation.setForeground(Color.RED);
			info="0 entries. Note: You are using a Filter!";
		}else{
			lblInformation.setFont(ApplLook.SMALL_FONT);
			lblInformation.setForeground(Color.BLACK);
			if(numRows.intValue()!=1){
				info=numRows.toString()+" entries";
			}else{
				info="1 entry";
			}
		}
		Integer selectedRows=tblTable.getSelectedRowCount();
		if(selectedRows.intValue()>0)info+=" ("+selectedRows+" selected)";
		lblInformation.setText(info);

	}

	/**
	 * Sets the DataObject which should be searched for in the table and selected after the next fill.
	 * @param findDataObject the DataObject to search for and select on next fillTable operation
	 */
	public void setFindDataObject(DataObject findDataObject){
		// A string's folder becomes the selected folder, so the next refresh shows its table and
		// can select the string; for other types only the object is stored.
		this.findDataObject=findDataObject;
		//change also the selFolderDataObject, so the dataTable will be refreshed exactly
		if(findDataObject.getDataTypeId()==Repository.DATA_TYPE_ID_STRING)
			this.selFolderDataObject=findDataObject.getParentDataObject();
	}

	public void refreshDataObjectsInTable(List<DataObject> dataObjects)
	{
		// The status-change note and invalidate mask fields are removed from each saved object,
		// then each row is updated through updateDataObjectInTable; null entries and failures
		// while removing are skipped.
		for (int i = 0; i < dataObjects.size(); i++)
		{
			DataObject dataObect = dataObjects.get(i);
			if (dataObect != null)
			{
				try
				{
					dataObect.getDataFields().remove(Repository.TRANSLATION_STATUS_CHANGED.getName());
					dataObect.getDataFields().remove(Repository.STRING_INVALIDATE_BIT_MASK.getName());
				}
				catch (Exception ex)
				{
				}
				updateDataObjectInTable(dataObect, false);
			}
		}
	}

	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
		// A new translation only changes its string's row, so it is handled as an update; a new
		// string is inserted at its sorted position when it belongs to the table.
		if (parentDataObject == null)
			return;

		if (childDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
		{
			dataUpdated(childDataObject);
			return;
		}

		if (isTableAffectedByChange(childDataObject))
		{
			addStringToTable(childDataObject, true);
			tblTable.repaint();
		}

	}

	public void dataMoved(DataObject dataObject)
	{
		// Ignored while a cell is edited. A string shown here has moved away and loses its row;
		// otherwise it is treated as added to its new parent, which inserts it when that folder is
		// shown.
		if (tblTable.isEditMode())
			return;
		if (dataObjectInTable.get(dataObject.getDataId()) != null)
			deleteDataObjectInTable(dataObject);
		else
		{
			DataObject parentDataObject = dataObject.getParentDataObject();
			if (parentDataObject == null)
				return;
			dataChildAdded(parentDataObject, dataObject);
		}
	}

	public void dataDeleted(DataObject dataObject)
	{
		// A deleted translation only changes its string's row; a deleted string that affects the
		// table loses its row.
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
		{
			dataUpdated(dataObject);
			return;
		}

		if (isTableAffectedByChange(dataObject))
		{
			deleteDataObjectInTable(dataObject);
			tblTable.repaint();
		}
	}

	public void dataUpdated(DataObject dataObject)
	{
		if (isTableAffectedByChange(dataObject))
		{
			updateDataObjectInTable(dataObject, false);
			tblTable.repaint();
		}
	}

	private void deleteDataObjectInTable(DataObject dataObject)
	{
		// Removes each row with the string's id from table and search result together, then
		// forgets the id and updates the count.
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
			int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, dataObject.getDataId());
			for (int i = 0; i < rows.length; i++)
				removeRowFromTableAndSearchResult(rows[i]);
			dataObjectInTable.remove(dataObject.getDataId());
			updateInformationBar();
		}

	}

	private void removeRowFromTableAndSearchResult(int row)
	{
		// Drops the row for real instead of only marking it, and removes the same index from the
		// search result so both keep matching positions.
		tblTable.setOnlyMarkDeletedRowsEnabled(false);
		tblTable.removeRow(row, false);
		tblTable.setOnlyMarkDeletedRowsEnabled(true);
		searchResult.removeRow(row);
	}

	public void updateDataObjectInTable(DataObject dataObject, boolean neverSort)
	{
		// Translations update the row of their string. With exactly one row, a string that no
		// longer matches the search criteria loses its row unless the row has unsaved edits;
		// otherwise the row gets fresh values, and a change by another user also moves the row to
		// its sorted position unless a save is inserting.
		DataObject stringDataObject;
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
			stringDataObject = dataObject.getParentDataObject();
		else
			stringDataObject = dataObject;
		if (stringDataObject == null)
			return;
		StringResultRow resultRow = new StringResultRow(stringDataObject, searchResult);
		int[] rows = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringDataObject.getDataId());

		if (rows.length == 1)
		{
			if (stringSearchEngine.checkStringCriteria(stringDataObject) == null)
			{
				DataFieldRow dataFieldRow = tblTable.getDataFieldRow(rows[0]);
				if (dataFieldRow != null)
				{
					if (!dataFieldRow.isUpdated()) // Don't remove if there are
													// unsaved changes
						removeRowFromTableAndSearchResult(rows[0]);
				}
			}
			else
			{
				int rowToUpdate = rows[0];
				// Changes by the logged-in user, and updates with neverSort set, keep the row
				// where it is.
				if (neverSort || ApplicationEngine.getLoggedInUserId().equals(dataObject.getModifiedBy()))
					tblTable.updateRow(rowToUpdate, resultRow.getDataFields(), false);
				else
				{
					// Modified by another user, move the row to its sorted
					// position
					int sortedIndex = searchResult.calculateSortedIndex(resultRow);
					tblTable.updateRow(rowToUpdate, resultRow.getDataFields(), false);
					if (sortedIndex != rowToUpdate && !disableUpdateResort)
					{
						searchResult.moveResultRow(rowToUpdate, rowToUpdate, sortedIndex);
						int selectedRow = -1;
						DataObject selectedStringDataObject = null;
						try
						{
							selectedRow = tblTable.getSelectedRow();
							selectedStringDataObject = getSelectedStringDataObject();
						}
						catch (Exception ex)
						{
						}
						tblTable.getModel().moveRow(rowToUpdate, rowToUpdate, sortedIndex);
						try
						{
							// The selection follows the moved row. Example: selected row 5 with
							// row 2 moved to 7 gives selection 4; row 8 moved to 3 gives selection
							// 6; the moved string itself stays selected at its new index.
							if (selectedStringDataObject != null && selectedStringDataObject.getDataId().equals(stringDataObject.getDataId()))
								tblTable.setRowSelected(sortedIndex);
							else if (sortedIndex < selectedRow && rowToUpdate < selectedRow)
							{
								// Do nothing
							}
							else if (rowToUpdate < selectedRow && sortedIndex >= selectedRow)
								tblTable.setRowSelected(selectedRow - 1);
							else if (sortedIndex <= selectedRow)
								tblTable.setRowSelected(selectedRow + 1);
						}
						catch (Exception ex)
						{

						}
					}
				}
			}
		}
	}

	/**
	 * Handles strings only; a string already shown is updated instead. From the data listener the
	 * row goes to its sorted index in both search result and table; otherwise it is appended to
	 * both, and callers such as createStringRowInTable move the table row themselves.
	 */
	protected void addStringToTable(DataObject dataObject, boolean addedByDataListener)
	{
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
		{
			if (dataObjectInTable.get(dataObject.getDataId()) != null)
			{
				updateDataObjectInTable(dataObject, false);
				return;
			}

			StringResultRow resultRow = new StringResultRow(dataObject, searchResult);

			if (addedByDataListener)
			{
				int sortedIndex = searchResult.calculateSortedIndex(resultRow);
				searchResult.addRow(sortedIndex, resultRow);
				tblTable.addRow(addedByDataListener, false, resultRow.getDataFields());
				int newRowIndex = tblTable.getRowCount() - 1;
				if (sortedIndex <= newRowIndex)
					tblTable.getModel().moveRow(newRowIndex, newRowIndex, sortedIndex);
			}
			else
			{
				searchResult.addRow(resultRow);
				tblTable.addRow(addedByDataListener, false, resultRow.getDataFields());
			}
			dataObjectInTable.put(dataObject.getDataId(), true);
			updateInformationBar();
		}
	}

	@Override
	public void setDataChanged(boolean changed)
	{
		// The view title gets a leading asterisk while changes are pending and the save button is
		// enabled; clearing the flag only restores the title.
		super.setDataChanged(changed);
		String title = changed ? ("* " + getViewTitle()) : getViewTitle();
		ApplicationEngine.getDesktop().getCenterViewContainer().setViewTitle(getViewId(), title);

		ApplicationEngine.updateSaveState();
		if (changed)
			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setSaveButtonEnabled(true);
	}

	public boolean showSaveDataMessage()
	{
		// Yes saves and returns the save result; any other answer discards all pending changes and
		// returns true.
		int result = ApplicationEngine.getDesktop().showYesNoDialog(
				ApplicationEngine.getLocalText("INFORMATION"),
				ApplicationEngine.getLocalText("DATA_CHANGED"), ApplicationEngine.getDesktop());
		switch (result)
		{
		case ClientDesktop.OPTION_YES:
			return save();
		default:
			rollbackChangedData();
			setDataChanged(false);
			ApplicationEngine.updateSaveState();
			editView.clearView();
			return true;
		}
	}

	public void rollbackChangedData()
	{
		// Reverts the edited snapshot data of saved objects in updated and removed rows, registers
		// the identifiers of removed strings with the project again, and drops all unsaved
		// objects, the change log, the invalid marks and the table's change marks. Rows of unsaved
		// strings are skipped, since their objects are dropped with the map.
		stringUndoManager.discardAllEdits();
		Project project = ProjectManager.getActiveProject();
		List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
		for (int i = 0; i < rowsMarkedForUpdate.size(); i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID
					.getName());
			if (stringIdDataField != null)
			{
				String stringId = stringIdDataField.getValue();
				if (isUnsavedDataObject(stringId))
					continue;

				Map<String, MapleDataField> columns = dataFieldRow.getDataItems();
				for (int col = 0; col < columns.size(); col++)
				{
					DataObject dataObject = getDataObjectFromRowAndColumn(dataFieldRow, col, false,
							false);
					if (dataObject != null && dataObject.isDataChanged())
						dataObject.rollbackEditedSnapshotData();
				}
			}
		}
		List<DataFieldRow> rowsMarkedForDeletion = tblTable.getRemovedRows();
		for (int i = 0; i < rowsMarkedForDeletion.size(); i++)
		{
			DataFieldRow dataFieldRow = rowsMarkedForDeletion.get(i);
			MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID
					.getName());
			if (stringIdDataField != null)
			{
				String stringId = stringIdDataField.getValue();
				if (isUnsavedDataObject(stringId))
					continue;

				DataObject dataObject = DataController.getDataObject(stringId);
				dataObject.rollbackEditedSnapshotData();
				// Reset String Identifier
				project.addStringIdentifier(dataObject.getSnapshotData()
						.getDataField(Repository.STRING_IDENTIFIER_NAME.getName()).getValue(),
						dataObject);
			}
		}

		unsavedDataObjects.clear();
		changeLog.clear();
		invalidStrings.clear();
		tblTable.setDataSaved();
		childOrderChanged = false;
	}

	private boolean isTableAffectedByChange(DataObject dataObject)
	{
		// False while a cell is edited. True when the object or its parent is shown; otherwise
		// only when a translation or string lies in a folder shown in the table and matches the
		// current search criteria.
		if (tblTable == null)
			return false;
		if (tblTable.isEditMode())
			return false;

		Boolean objectInTable = dataObjectInTable.get(dataObject.getDataId());
		if (objectInTable == null)
		{
			if (dataObject.getParentDataObject() == null)
				return false;
			objectInTable = dataObjectInTable.get(dataObject.getParentDataObject()
					.getDataId());
		}

		if (objectInTable == null)
		{
			// Check if it possibly should be in the table

			if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_TRANSLATION)
			{
				String foderId = dataObject.getParentDataObject().getParentDataId();

				if (!isFolderInTable(selFolderDataObject, foderId))
					return false;

				TranslationSnapshot translation = (TranslationSnapshot) dataObject.getSnapshotData();
				String quickLangCode = translation.getQuickLanguageCode();
				if (quickLangCode != null)
				{
					DataObject stringDataObject = dataObject.getParentDataObject();
					String textToMatch = stringSearchEngine.getCriteriaText();
					StringResultRow resultRow = stringSearchEngine.checkTranslationCriteria(
							textToMatch, stringDataObject, quickLangCode, false);
					if (resultRow == null)
						return false;
				}
			}
			else if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING)
			{
				String foderId = dataObject.getParentDataId();

				if (!isFolderInTable(selFolderDataObject, foderId))
					return false;

				String textToMatch = stringSearchEngine.getCriteriaText();
				StringResultRow resultRow = stringSearchEngine.checkStringCriteria(textToMatch,
						dataObject, false);
				if (resultRow == null)
					return false;
			}
			else
				return false;
		}

		return true;
	}

	/**
	 * Check if this is a folder or sub-folder of a folder which is in the table
	 */
	private boolean isFolderInTable(DataObject parentDataObject, String dataId)
	{
		// True when the id is the given folder or, with recursive search, any folder below it,
		// searched depth first through the children map.
		if (parentDataObject == null)
			return false;
		if (parentDataObject.getDataId().equals(dataId))
			return true;

		if (stringSearchEngine.isCriteriaHierarchally()) // search hierarchy
		{
			Map<String, DataObject> children = parentDataObject.getChildren();
			if (children != null)
			{
				for (Iterator<String> iterator = children.keySet().iterator(); iterator.hasNext();)
				{
					String id = iterator.next();
					DataObject dataObject = children.get(id);
					if (dataObject != null && dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER)
					{
						if (isFolderInTable(dataObject, dataId))
							return true;
					}
				}
			}
		}
		return false;
	}

	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e)
	{
		// A left click sorts, primary when plain and secondary with Alt; with Ctrl it selects the
		// whole column over all rows instead, added to the selection when several rows are already
		// selected. A right click remembers the column and opens the header popup.
		boolean isControlDown = ApplicationEngine.isControlDown(e);
		tblTable.getTable().requestFocus();
		if (dataFieldTable.getName().equals("tblTable"))
		{
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (searchResult == null)
					return;

				if (isControlDown && tblTable.getRowCount() > 0)
				{
					if (tblTable.getTable().getSelectedRowCount() <= 1)
					{
						tblTable.getTable().setColumnSelectionInterval(column.getVisualIndex(),
								column.getVisualIndex());
					}
					else
					{
						tblTable.getTable().addColumnSelectionInterval(column.getVisualIndex(),
								column.getVisualIndex());
					}
					tblTable.getTable().addRowSelectionInterval(0, tblTable.getRowCount() - 1);
				}
				else
				{
					boolean isPrimary = !e.isAltDown();
					setSortingOnColumn(column, isPrimary);
				}
			}
			else if (e.getButton() == MouseEvent.BUTTON3)
			{
				rightClickedColumn = column;
				popupMenuColumns.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public void setSortingOnColumn(DataFieldColumn column, boolean isPrimary)
	{
		// Save any data that has been changed before refreshing search list
		if (isDataChanged())
		{
			// After saving or discarding, the search must run again instead of reusing cached
			// results.
			showSaveDataMessage();
			forceFindOnNextRefresh = true;
		}

		searchResult = stringSearchEngine.find(forceFindOnNextRefresh);
		forceFindOnNextRefresh = false;

		ApplicationEngine.setCursorWait(tblTable);

		String columnName = column.getFieldDefinition().getName();
		String id = column.getFieldDefinition().getId();

		// Clicking the column that already sorts toggles its order; any other column starts
		// ascending. Example: primary ascending on column A, a click on A gives descending, a
		// click on B gives ascending on B.
		ResultColumnDefinition sortCol;
		if (isPrimary)
			sortCol = searchResult.getPrimarySortColumn();
		else
			sortCol = searchResult.getSecondarySortColumn();

		int order, sortOrder = StringSearchEngine.SORT_ASC;
		if (sortCol != null)
		{
			order = sortCol.getSortOrder();
			if (sortCol.compare(columnName, id))
			{
				// Same column clicked again: toggle the sort order
				if (order == StringSearchEngine.SORT_ASC)
					sortOrder = StringSearchEngine.SORT_DESC;
				else
					sortOrder = StringSearchEngine.SORT_ASC;
			}
		}

		if (isPrimary)
		{
			tblTable.setPrimarySortingColumn(columnName, id, sortOrder);
			searchResult.setColumnSortCriteria(columnName, id, sortOrder, StringSearchEngine.PRIMARY_SORTING);
		}
		else
		{
			tblTable.setSecondarySortingColumn(columnName, id, sortOrder);
			searchResult.setColumnSortCriteria(columnName, id, sortOrder, StringSearchEngine.SECONDARY_SORTING);
		}

		searchResult.sort();

		fillTable();

		ApplicationEngine.setCursorNormal(tblTable);
	}

	public void pasteClipboardToSelection()
	{

		// Pastes clipboard text as tab-separated cells in newline-separated rows. A single
		// selected cell pastes downward from there, stopping at the last table row; a larger
		// selection fills each selected row from the first selected column, cycling through the
		// clipboard rows.
		boolean valueSet = false;

		String text = "";
		byte[] result = null;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		boolean hasTransferableText = (contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if (hasTransferableText)
		{
			try
			{
				// The text goes through UTF-8 and back; a clipboard that cannot be read leaves the
				// text empty, which ends the paste below.
				result = ((String) contents.getTransferData(DataFlavor.stringFlavor)).getBytes("UTF8");
				text = new String(result, "UTF8");
			}
			catch (UnsupportedFlavorException | IOException e)
			{
			}
		}

		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();

		// Nothing happens without a selected cell or without clipboard text.
		if (cols.length == 0 || rows.length == 0 || text.length() == 0)
			return;

		String textRows[] = splitCopyBufferIntoRows(text, '\n', false);

		// At most 600 clipboard rows are accepted at once.
		if (textRows.length > 600)
		{
			ApplicationEngine
					.getDesktop()
					.outputMessageBox(
							"Too many rows",
							"You may not paste more than 600 rows at a time. If you're pasting many rows, then please also remember to save the data before pasting again.");
			return;
		}

		// Auto-apply of the retranslation window is on during the paste and switched off on each
		// exit below.
		ConfirmRetranslationWindow.setAutoApplyEnabled(true);

		String[] textRow;

		if (rows.length == 1 && cols.length == 1)
		{
			int row = rows[0];
			int col = cols[0];

			int maxRow = tblTable.getRowCount() - 1;

			for (int i = 0; i < textRows.length; i++)
			{
				textRow = textRows[i].split("\t");
				valueSet |= pasteTextRow(textRow, row, col);
				if (row == maxRow)
					// Do not overwrite rows outside of the table
					break;

				row++;
			}
		}
		else
		{
			textRow = textRows[0].split("\t");
			int numClipboardCols = textRow.length;
			// A column count that differs from the selection asks first, and No ends the paste.
			if (cols.length != numClipboardCols)
			{
				int res = ApplicationEngine.getDesktop().showYesNoDialog("Information", "The size of the Clipboard text that you're about to paste doesn't match the size of the table-selection. Continue anyway?", ApplicationEngine.getDesktop());
				if (res == ClientDesktop.OPTION_NO)
				{
					ConfirmRetranslationWindow.setAutoApplyEnabled(false);
					return;
				}
			}

			int col = cols[0];

			int textRowCounter = 0;
			// Example: two clipboard rows pasted onto five selected rows use clipboard rows 0, 1,
			// 0, 1, 0.
			for (int i = 0; i < rows.length; i++)
			{
				int row = rows[i];
				textRow = textRows[textRowCounter].split("\t");
				valueSet |= pasteTextRow(textRow, row, col);
				//multi cell selection: set copy to top of selection again after pasting last row
				textRowCounter=(textRowCounter==textRows.length-1)?0:++textRowCounter;
			}
		}

		if (valueSet)
			setDataChanged(true);
		ConfirmRetranslationWindow.setAutoApplyEnabled(false);
	}

	/**
	 * Splits clipboard text into rows at splitChar, but not inside double quotes, where newlines
	 * and tabs are replaced by marker texts so a quoted cell stays one cell. Example: a, tab, a
	 * quoted x newline y, newline, b gives two rows after unquote: a tab x newline y, and b.
	 */
	private String[] splitCopyBufferIntoRows(String text, char splitChar,
			boolean singleCellSelection)
	{
		ArrayList<String> matchList = new ArrayList<String>();
		int i = 0;

		boolean scanningQuoted = false;

		StringBuffer buffer = new StringBuffer("");

		final char SPLIT_CHAR = splitChar;
		while (i < text.length())
		{
			char c = text.charAt(i++);
			if (c == '\"')
			{
				scanningQuoted = !scanningQuoted;
				buffer.append(c);
			}
			else if (scanningQuoted)
			{
				// Mask separators inside quoted cells
				if (c == SPLIT_CHAR)
					buffer.append("½nl½");
				else if (c == '\t')
					buffer.append("½tab½");
				else
					buffer.append(c);
			}
			else
			{
				if ((c == SPLIT_CHAR) && (!singleCellSelection))
				{
					// Found an entire line, remove extra quotes
					String value = unquote(buffer.toString(), splitChar);
					matchList.add(value);
					buffer.setLength(0);
				}
				else
					buffer.append(c);
			}
		}

		if (buffer.length() > 0)
		{
			String value = unquote(buffer.toString(), splitChar);
			matchList.add(value);
		}

		return matchList.toArray(new String[0]);
	}

	/**
	 * Cells holding the newline marker get it back as a newline, doubled quotes collapsed and the
	 * outer quotes stripped; other cells stay as they are, and tab markers are turned back into
	 * tabs later by pasteTextRow.
	 */
	protected String unquote(String value, char splitChar)
	{
		StringBuffer buffer = new StringBuffer("");

		final String[] textRow = value.split("\t");
		for (int j = 0; j < textRow.length; j++)
		{
			value = textRow[j];
			if (value.indexOf("½nl½") != -1)
			{
				value = value.replaceAll("½nl½", "\n");
				value = value.replaceAll("\"\"", "\"");
				value = value.substring(1, value.length() - 1);
			}
			buffer.append(value);
			if (j < textRow.length - 1)
				buffer.append("\t");
		}
		return buffer.toString();
	}

	/**
	 * Writes the cells of one clipboard row left to right from col, stopping at the last table
	 * column; any exception ends the row and the result so far is returned.
	 */
	private boolean pasteTextRow(String[] stringRow, int row, int col) {

		boolean valueSet = false;
		
		try {
		
			int currentCol = col;
			int maxCol = tblTable.getTable().getColumnCount() - 1;
			for (int i = 0; i < stringRow.length; i++) {
			
				String text = stringRow[i].replaceAll("½tab½","\t");

				valueSet |= setCellValue(text, row, currentCol, false, true);
				if (currentCol == maxCol) {
					break;
				}
			
				currentCol++;
			}
				
		} catch (Exception e) {
		}
		
		return valueSet;
		
	}

	/**
	 * Writes text into a cell by running the cell's ST editor with the text and storing the
	 * editor's value in the model. Returns false when the target object lacks edit rights, when
	 * the editor is not one of the ST editors, or when it reports the object as not editable.
	 */
	public boolean setCellValue(String text,int row, int col, boolean selectNextRow, boolean executeValidationScript) {
	
		boolean valueSet = false;
		
		DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);		
		DataObject dataObjectToBeEdited = getDataObjectFromRowAndColumn(dataFieldRow, col, false, false);
		// No object means an empty translation cell, so the translation or source translation is
		// created here; a created object skips the rights check.
		if (dataObjectToBeEdited == null) {
			dataObjectToBeEdited = getDataObjectFromRowAndColumn(dataFieldRow, col, true, true);
		} else {
			if (dataObjectToBeEdited.getAccessRights().getEditRight() == false) {
				return false;
			}
		}
	
		TableCellEditor cellEditor = tblTable.getTable().getCellEditor(row, col);
		if (cellEditor instanceof STCellEditorInterface) {
			STCellEditorInterface stCellEditor = (STCellEditorInterface)cellEditor;
			stCellEditor.setEditedDataObject(dataObjectToBeEdited);
			if (stCellEditor.isEditedDataObjectEditable()) {
				cellEditor.getTableCellEditorComponent(tblTable.getTable(), text, true, row, col);
				Object value = cellEditor.getCellEditorValue();
				tblTable.getModel().setValueAt(value, row, col);
				stCellEditor.stopCellEditing(selectNextRow);
				tblTable.setMostRecentEditedCell(row, col);
				
				// Validation and the change log entry follow each written cell; validation errors
				// are ignored.
				if (executeValidationScript) {
					try {
						String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
						validateStringValues(stringId);
					} catch (Exception e) {
					}				
				}
										
				if (dataObjectToBeEdited != null) {
					DataFieldColumn dfColumn = tblTable.getMostRecentEditedColumn();
					if (dfColumn != null) {
						FieldDefinition fd = dfColumn.getFieldDefinition();
						if (fd != null) {
							updateChangeLog(dataObjectToBeEdited.getDataId(), fd);
						}
					}
				}
				valueSet = true;
			}
		} 
		
		return valueSet;
		
	}

	/**
	 * Writes empty text into each selected cell without validation scripts and marks the view
	 * changed when any cell was written.
	 */
	public void clearSelectedCellValues() {
	
		boolean valueSet = false;
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < cols.length; col++) {
				valueSet |= setCellValue("",rows[row], cols[col], false, false);
			}
		}
		
		if (valueSet == true) {
			setDataChanged(true);
		}
		
	}

	/**
	 * Finds the next cell containing the text and selects it. With several selected rows or
	 * columns only the selected cells are searched, in sorted order, resuming after the last
	 * match; otherwise the search starts in the anchor row at the column after the last match and
	 * runs to the end of the table without wrapping.
	 */
	public void findNext(String findText) {
		
		if (findText.equals("")) {
			return;
		}
		
		boolean nextFound = false;
		
		int row = -1;
		int col = -1;
		int lastMatchingRow = findReplaceDialog.getLastMatchingRow();
		int lastMatchingCol = findReplaceDialog.getLastMatchingCol();
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		boolean multiSelection = rows.length > 1 || cols.length > 1;
		
		if (multiSelection) {
			Arrays.sort(rows);
			Arrays.sort(cols);
			int startRow = 0;
			int startCol = 0;
			
			if (lastMatchingRow != -1 && lastMatchingCol != -1) {
				boolean steppedToNextColumn = false;
				
				// Example: selected columns 2 and 4 with the last match in column 2 resume in
				// column 4 of the same row; a last match in column 4 resumes in column 2 of the
				// next selected row, or of the first one after the last row.
				if (cols.length > 1) {
					startCol = lastMatchingCol+1;
					for (int c = 0; c < cols.length; c++) {
						if (cols[c] == lastMatchingCol) {
							startCol = c+1 < cols.length ? c + 1 : 0;
							steppedToNextColumn = startCol != 0;
							break;
						}
					}
				}
				
				for (int r = 0; r < rows.length; r++) {
					if (rows[r] == lastMatchingRow) {
						if (steppedToNextColumn) {
							startRow = r;
						} else {						
							startRow = r+1 < rows.length ? r + 1 : 0;
						}
						break;
					}
				}
			}
			
			for (int r = startRow; r < rows.length; r++) {
				for (int c = startCol; c < cols.length; c++) {
					row = rows[r];
					col = cols[c];
					Object value = tblTable.getModel().getValueAt(row, col);
					if (value != null) {
						nextFound = findInText(findText, value.toString());
						if (nextFound) {
							break;
						}
					}
				}
				if (nextFound) {
					break;
				}
				startCol = 0;
			}

		} else {
			// Selecting a match moves the anchor to its row, so the next call continues in that
			// row after the matched column.
			int selectedRow = tblTable.getTable().getSelectionModel().getAnchorSelectionIndex();
			if (selectedRow == -1) {
				// If no row selected, search from first row
				selectedRow = 0;
			}
			
			TableColumnModel colModel = tblTable.getColumnModel();
			TableModelDataField rowModel = tblTable.getModel(); 
			int startCol = 0;
			
			if (lastMatchingRow != -1 && lastMatchingCol != -1) {
				// If this not the first call, search from last matching row and column in this session.
				startCol = lastMatchingCol+1;
			}
			
			for (int r = selectedRow; r < rowModel.getRowCount(); r++) {
				for (int c = startCol; c < colModel.getColumnCount(); c++) {
					row = r;
					col = c;
					Object value = tblTable.getModel().getValueAt(row, col);
					if (value != null) {
						nextFound = findInText(findText, value.toString());
						if (nextFound) {
							break;
						}
					}
				}
				if (nextFound) {
					break;
				}
				startCol = 0;
			}
		}
		
		if (nextFound) {
			tblTable.getTable().changeSelection(row, col, multiSelection, multiSelection);
			tblTable.getTable().requestFocus();
			tblTable.scrollToVisible(row, col);
			scrollToVisible(row, col);
			// The dialog keeps the match as the starting point of the next call.
			findReplaceDialog.setLastMatchingCell(row, col);
		}
		
	}

	/**
	 * Replaces in the selected cells when several rows or columns are selected, otherwise in every
	 * table cell, and reports how many cells changed; each change goes through setCellValue with
	 * validation.
	 */
	public void replaceAllTexts(String findText, String replacementText) {
	
		int replaceCount = 0;
		
		ApplicationEngine.setApplicationWaitEnabled(true);
		ConfirmRetranslationWindow.setAutoApplyEnabled(true);
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		boolean multiSelection = rows.length > 1 || cols.length > 1;
		
		if (multiSelection) {
			for (int r = 0; r < rows.length; r++) {
				for (int c = 0; c < cols.length; c++) {
					if (replaceTextInCell(rows[r], cols[c], findText, replacementText) == true) {
						replaceCount++;
					}
				}
			}
		} else {
			TableColumnModel colModel = tblTable.getColumnModel();
			TableModelDataField rowModel = tblTable.getModel(); 
			for (int r = 0; r < rowModel.getRowCount(); r++) {
				for (int c = 0; c < colModel.getColumnCount(); c++) {
					if (replaceTextInCell(r, c, findText, replacementText) == true) {
						replaceCount++;
					}
				}
			}		
		}

		ConfirmRetranslationWindow.setAutoApplyEnabled(false);
		ApplicationEngine.setApplicationWaitEnabled(false);
		ApplicationEngine.getDesktop().outputMessageBox("Replace performed", "Find and replace performed. Text replaced: "+replaceCount);
		
	}

	/**
	 * Only writes when the replacement changed the text; case sensitivity follows the dialog.
	 */
	public boolean replaceTextInCell(int row, int col, String findText, String replacementText) {
		Object value = tblTable.getModel().getValueAt(row, col);
		if (value != null) {
			String cellText = value.toString();
			String newText = StringUtility.replaceAll(cellText, findText, replacementText, findReplaceDialog.isCaseSensitive());
			if (newText.equals(cellText) == false) {
				return setCellValue(newText, row, col, false, true);
			}
		}
		
		return false;
	}

	private boolean findInText(String findText, String cellText) {
	
		// Make findable text and cell text lower case if case sensitive search is disabled.
		String searchString;
		String targetString;
		if (findReplaceDialog.isCaseSensitive()) {
			searchString = findText;
			targetString = cellText;
		} else {
			searchString = findText.toLowerCase();
			targetString = cellText.toLowerCase();
		}
		
		if (targetString.indexOf(searchString) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the selected cells as tab-separated columns in newline-ended rows. Id cells for
	 * character, font, string type and modifier are replaced by their names; values with a newline
	 * are quoted with inner quotes doubled, the form splitCopyBufferIntoRows reads back.
	 */
	public void copySelectedCellValuesToClipboard() {
	
		int[] rows = tblTable.getSelectedRowIndices();
		int[] cols = tblTable.getColumnModel().getSelectedColumns();
		
		StringBuffer copyBuffer = new StringBuffer("");
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < cols.length; col++) {
				
				Object value = tblTable.getModel().getValueAt(rows[row], cols[col]);
				
				if (value != null) {
				
					String strValue = value.toString();

					// Some id cells need to be substituted with cell texts or user names.
					FieldDefinition columnFieldDefintion = tblTable.getModel().getColumn(cols[col]).getFieldDefinition();
					if (Repository.DIALOGUE_CHARACTER_ID.equals(columnFieldDefintion) || Repository.FONT_ID.equals(columnFieldDefintion)) {
						
						DataObject dataObject = DataController.getDataObject(strValue);
						strValue = dataObject != null ? dataObject.getDataName() : strValue;
						
					} else if (Repository.STRING_TYPE.equals(columnFieldDefintion)) {
						StringTypeSnapshot snapshot = STStringTypeCellRenderer.getStringType(StringUtility.stringToByte(strValue));
						
						if (snapshot != null) {
							strValue = snapshot.getStringTypeName();
						}
					} else if (Repository.MODIFIED_BY.equals(columnFieldDefintion)) {
						strValue = ApplicationEngine.getUserNameFromId(strValue);
					}
					
					if (strValue.indexOf('\n') != -1) {
						strValue = strValue.replaceAll("\"", "\"\"");
						copyBuffer.append("\"" + strValue + "\"");
					} else {
						copyBuffer.append(strValue);
					}
				}
				if (col < cols.length - 1) {
					copyBuffer.append("\t");
				}
			}
			copyBuffer.append("\n");
		}
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection contents = new StringSelection(copyBuffer.toString());
		clipboard.setContents(contents, contents);
	}

	/**
	 * The view counts as changed while the table tracks any updated, added or removed row.
	 */
	public void refreshDataChangedState() {
	
		boolean changed = false;
		changed |= tblTable.getUpdatedRows().size() > 0;
		changed |= tblTable.getAddedRows().size() > 0;
		changed |= tblTable.getRemovedRows().size() >0;
		
		setDataChanged(changed);
		
	}

	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
	
	}

	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {
		
		// Clicking the key column switches to full row selection, which makes copy, paste and
		// delete work on whole strings. Rows selected while setActiveDataObject runs are ignored;
		// otherwise the row's string becomes the application's selected data and the edit view and
		// count follow.
		if (dataFieldTable.getName().equals("tblTable")) {
			
			if (row == null) {
				return;
			}
			
			if (isSettingActiveDataObject == true) {
				return;
			}
		
			int col = tblTable.getSelectedColumn();

			if (col == 0) {
				tblTable.setFullRowSelection(true);
			} else {
				tblTable.setFullRowSelection(false);
			}

			String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
			DataObject selDataObject = null;
			if (isUnsavedDataObject(stringId)) {
				selDataObject = unsavedDataObjects.get(stringId);
			} else {
				selDataObject = DataController.getDataObject(stringId);
			}
			
			ApplicationEngine.setSelectedData(selDataObject);
			
			updateEditView(null);

			updateInformationBar();
		
		}
	
	}

	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
	
	}

	public void tableChanged(DataFieldTable dataFieldTable) {
		
		// Handles the most recently edited cell once: validates its string and logs the changed
		// column, against the translation's id for four-character language columns and against the
		// string otherwise.
		if (dataFieldTable.getName().equals("tblTable")) {		
			int editedRow = tblTable.getMostRecentEditedRowIndex();
			int editedCol = tblTable.getMostRecentEditedColumnIndex();

			if (editedRow != -1) {

				if (editedRow <= tblTable.getRowCount()-1) {
					DataFieldRow dataFieldRow = tblTable.getDataFieldRow(editedRow);				
					String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
					
					validateStringValues(stringId);
					
					try {
						DataFieldColumn dfColumn = tblTable.getMostRecentEditedColumn();
						if (dfColumn != null) {
							FieldDefinition fd = dfColumn.getFieldDefinition();
							if (fd != null) {
								String id = fd.getId() != null ? fd.getId() : "";
								String dataId = null;
								if ("".equals(id) || id.length() != 4) {
									dataId = stringId;
								} else {
									DataObject translationDataObject = getDataObjectFromSelectedRowAndColumn(editedRow, editedCol);
									dataId = translationDataObject.getDataId();
								}
								updateChangeLog(dataId, fd);
							}
						}
						
					} catch (Exception e) {
					}
															
					// Reset last edited row to -1 to prevent multiple execution of same change.
					dataFieldTable.setMostRecentEditedCell(-1,-1);
				}
			}
		}
	}

	/**
	 * Adds the field's token (name, '¤', id or empty, '§') to the data id's entry unless it is
	 * already there. Example: editing field N with id deDE twice leaves the single token N¤deDE§.
	 */
	public void updateChangeLog(String dataId, FieldDefinition fd) {
		if (fd != null) {
			String id = fd.getId() != null ? fd.getId() : "";
			String changedColumnName = fd.getName() +'¤'+id+'§';
			
			String changedColumns = changeLog.get(dataId);
			if (changedColumns == null) {
				changedColumns = "";
			}
			if (changedColumns.indexOf(changedColumnName) == -1) {
				changedColumns += changedColumnName;
			}
			changeLog.put(dataId, changedColumns);	
		}
	}

	public void updateChangeLog(List<DataObject> dataObjects, FieldDefinition fd) {
		for (int i = 0; i < dataObjects.size(); i++) {			
			String dataId = dataObjects.get(i).getDataId();
			updateChangeLog(dataId, fd);					
		}
	}

	/**
	 * A double click on a full row selection jumps to the string through gotoSelected, and a Ctrl
	 * double click opens its character window; a Ctrl click on a column after the first data
	 * column narrows the selection to that cell. The active detail view's language is updated
	 * after each click.
	 */
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {
	
		if (dataFieldTable.getName().equals("tblTable")) {
		
			boolean isControlDown = ApplicationEngine.isControlDown(e);
			if ((e.getClickCount() > 1 && tblTable.isFullRowSelection()) || (e.getClickCount() > 1 && isControlDown)) {
				int row = tblTable.getTable().rowAtPoint(e.getPoint());
				if (row > -1 && row < tblTable.getRowCount()) {
					if (e.getClickCount() > 1 && isControlDown) {
						openCharacterWindow(row);
					} else {
						gotoSelected(row);
					}
				}
				
			} else if (isControlDown) {
			
				int selRow = tblTable.getSelectedRow();
				int selCol = tblTable.getSelectedColumn();
				
				if (selCol > 1) {
					tblTable.setSelectionInterval(selRow, selRow, selCol, selCol);
				}
			}
		
			updateActiveDetailView();
		}
	
	}

	/**
	 * Opens the character data window when the row's saved string names a managed character in its
	 * character id field.
	 */
	protected void openCharacterWindow(int row) {
		DataFieldRow dataFeildRow = tblTable.getDataFieldRow(row);
		if (dataFeildRow != null) {
			String stringId =  dataFeildRow.getDataField(Repository.STRING_ID.getName()).getValue();
			DataObject stringDataObject = DataController.getDataObject(stringId);
			MapleDataField fieldCharacterId = stringDataObject.getDataField(Repository.DIALOGUE_CHARACTER_ID);
			if (fieldCharacterId != null) {
				String characterId = fieldCharacterId.getValue();
				DataObject characterDataObject = DataController.getDataObject(characterId);
				if (characterDataObject != null) {
					ApplicationEngine.getDesktop().openChildDataWindow(characterDataObject);
				}
			}
		}
	}

	public void stopCellEditing() {
		if (tblTable != null) {
			TableCellEditor cellEditor = tblTable.getTable().getCellEditor();
			if (cellEditor != null) {
				cellEditor.stopCellEditing();
			}
		}
	}

	/**
	 * The selected column's id is passed as language to whichever of the audio, image and file
	 * views is active; other active views are left alone.
	 */
	protected void updateActiveDetailView() {
		View activeView = bottomViewContainer.getActiveView();
		if (activeView == null) {
			return;
		}
		
		String languageQuickCode = getLanguageFromColumn();
		
		if (activeView instanceof StringAudioView) {
			stringAudioView.setLanguage(languageQuickCode);
		} else if (activeView instanceof StringTextImageView) {
			stringTextImageView.setLanguage(languageQuickCode);
		} else if (activeView instanceof StringDependentFileView) {
			stringDependentFileView.setLanguage(languageQuickCode);
		}

	}

	/**
	 * The given column index, or the selected column when null, picks the result column definition
	 * for the edit and diff views; an index outside the result columns clears them.
	 */
	public void updateEditView(Integer column) {
		if (searchResult == null) {
			return;
		}
		
		List<ResultColumnDefinition> columns = searchResult.getResultColumns();
		int col = column == null ? tblTable.getSelectedColumn() : column.intValue();
		if (col >= 0 && col < columns.size()) {
			// If cell set, update edit view with cell value
			ResultColumnDefinition colDef = columns.get(col);
			editView.editCellValue(colDef);
			if (diffView != null) {
				diffView.setSelectedColumn(colDef);
			}
		} else {
			editView.editCellValue(null);
			if (diffView != null) {
				diffView.setSelectedColumn(null);
			}
		}

	}

	public EditView getEditView() {
		return editView;
	}

	/**
	 * Returns the id of the selected column: a language quick code for translation columns, a
	 * custom field id for custom field columns, and null for columns without id.
	 */
	public String getLanguageFromColumn() {
		int selCol = tblTable.getSelectedColumn();

		DataFieldColumn dataFieldColumn = tblTable.getDataFieldColumn(selCol);
		
		return dataFieldColumn != null ? dataFieldColumn.getId() : null;
	}

	/**
	 * Selects the first row whose string id equals the object's data id.
	 */
	public void setRowSelected(DataObject dataObject) {
		if (dataObject == null) {
			return;
		}
		List<DataFieldRow> rows = tblTable.getRows();
		
		for (int i = 0; i < rows.size(); i++) {
			String stringId = rows.get(i).getDataField(Repository.STRING_ID.getName()).getValue();
			if (stringId.equals(dataObject.getDataId())) {
				tblTable.setRowSelected(i);
				return;
			}
		}
		
	}

    /**
     * Cell selections only clear the selected cells. Full row selections need the folder's order
     * rules and the user's confirmation; rows are then deleted from the highest index down, so
     * indexes still to delete stay valid. Example: rows 2 and 5 are deleted as 5, then 2.
     */
    private boolean deleteSelectedDataObjects() {
        // check if selected items are selected as full rows or independent cells
        if (!tblTable.isFullRowSelection()) {
            clearSelectedCellValues();
            return true;
        } else if (!isAddAndDeleteAllowed("delete strings", true)) {
            return false;
        }

        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        int res = ApplicationEngine.getDesktop().showYesNoDialog(
                ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"),
                "<html>Are you sure you want to delete the selected item(s)?<br><br>" + //NO_LOCALE
                " <b>Note:</b> Nothing will be deleted on the server-side until <br>" + //NO_LOCALE
                "the content of this view is saved.</html>", //NO_LOCALE
                parentWindow);

        switch (res) {
            case ClientDesktop.OPTION_YES:
                int[] selectedIndices = tblTable.getSelectedRowIndices();
                List<DataFieldRow> rowList = tblTable.getRows();
                //we need to delete in backward order or rows with bigger index since it effects the next row's index
                for (int i = selectedIndices.length - 1; i >= 0; i--) {
                  int rowIndex = selectedIndices[i];
                  DataFieldRow row = rowList.get(rowIndex);
                  String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                  deleteString(stringId, rowIndex);
                }
                setDataChanged(true);
                childOrderChanged = true;
                return true;

            case ClientDesktop.OPTION_NO:
                return false;
        }
        return false;
    }

    /**
     * Closes any open child window of the string. An unsaved string is dropped with its unsaved
     * translations and its row removed for real; a saved one is removed through the table with
     * marking on, so save finds it among the removed rows, and its identifier is released in the
     * project until rollbackChangedData registers it again.
     */
    private void deleteString(String stringId, int rowIndex) {
        ApplicationEngine.getDesktop().closeChildDataWindow(stringId, true);
        if (isUnsavedDataObject(stringId)) {
            // it is a not saved data object so lets just remove from the unsaved list
            DataObject unsavedString = unsavedDataObjects.get(stringId);
            Map<String, DataObject> children = unsavedString.getChildren();
            for (String translationId : children.keySet()) {
                unsavedDataObjects.remove(translationId);
            }
            unsavedDataObjects.remove(stringId);
            dataObjectInTable.remove(stringId);
            removeRowFromTableAndSearchResult(rowIndex);
        } else {
            tblTable.removeRow(rowIndex, true);
            Project project = ProjectManager.getActiveProject();
            project.removeStringIdentifier(DataController.getDataObject(stringId));
        }
    }

    /**
     * Full row selections put the strings, unsaved ones included, into the TransferManager copy
     * buffer for pasting as strings; both cases also copy the cell text to the system clipboard.
     */
    private void copySelectedDataObjects(boolean clearSelection) {
        // check if selected items are selected as full rows or independent cells
        if (tblTable.isFullRowSelection()) {
            TransferManager.clearDataObjectCopyBuffer();
            for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
                DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
                String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                DataObject dataObject;
                if (isUnsavedDataObject(stringId)) {
                    dataObject = getUnsavedDataObject(stringId);                    
                } else {
                    dataObject = DataController.getDataObject(stringId);
                }
                TransferManager.addDataObjectToCopyBuffer(dataObject);
            }
            copySelectedCellValuesToClipboard();
        } else {
            copySelectedCellValuesToClipboard();
        }
        
        if (clearSelection) {
            tblTable.clearSelection();
        }
    }

    /**
     * Sets the selected rows' translations to the status given. If the row has
     * any source language specific translation statuses they will not be changed.
     * 
     * @param status the new translation status
     */
    private void setTransaltionStatus(int status) {
        // Applies the status to each project language except the source language, one language at
        // a time; languages without a managed object are skipped.
        Project project = ProjectManager.getActiveProject();
        if (project != null) {
            // lets change the status of all languages... exept the source language
            List<String> languageIds = project.getProjectLanguages();
            String srcLangQuickCode = project.getSourceLanguageQuickCode();
            for (int i = 0; i < languageIds.size(); i++) {
                DataObject dataObject = DataController.getDataObject(languageIds.get(i));
                if (dataObject != null) {
                    LanguageSnapshot language = (LanguageSnapshot) dataObject.getSnapshotData();

                    if (!srcLangQuickCode.equals(language.getQuickCode())) {
                        setTransaltionStatus(language.getQuickCode(), status);
                    }
                }
            }
        }
    }

    private void setTransaltionStatus(String languageQuickCode, int status) {
        // For each selected row's saved string, the translation in that language gets the new
        // status when it differs, plus a status-change note naming old and new state; the row is
        // marked updated and redrawn and the change logged. Rows without that translation are
        // skipped.
        for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
            DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
            String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
            DataObject dataObject = DataController.getDataObject(stringId);
            StringSnapshot stringSnapshot = (StringSnapshot) dataObject.getSnapshotData();
            DataObject translationDataObject = stringSnapshot.getTranslationDataObject(languageQuickCode);
            if (translationDataObject != null) {
                // we should also update the UI and other caches
                translationDataObject.editSnapshotData();
                int oldStatus = translationDataObject.getDataField(Repository.TRANSLATION_STATUS).getValueInt();
                if (oldStatus != status) {
                    translationDataObject.setDataValueInt(Repository.TRANSLATION_STATUS, status);
                    String statusChangedText = new StringBuilder(
                                             "The [").append(languageQuickCode).append("] translation status was manually changed from '").
                                             append(Repository.TRANS_STATES_INFO[oldStatus]).append("' to '").append(Repository.TRANS_STATES_INFO[status]).append("'").toString();
                    MapleDataField field = new MapleDataField(Repository.TRANSLATION_STATUS_CHANGED, statusChangedText);
                    translationDataObject.getDataFields().remove(Repository.TRANSLATION_STATUS_CHANGED.getName());
                    translationDataObject.getDataFields().put(Repository.TRANSLATION_STATUS_CHANGED.getName(), field);
                    row.setUpdated(true);
                    this.setDataChanged(true);
                    dataUpdated(translationDataObject);
                    updateChangeLog(translationDataObject.getDataId(), Repository.TRANSLATION_STATUS_CHANGED);
                }
            }
        }
    }

    private void deleteSelectedTransaltions(String languageQuickCode) {
        // After confirmation, the selected strings' translations in that language get empty text
        // instead of being deleted; their rows are marked updated, so save sends them as updates.
        Component parentWindow = ApplicationEngine.getDesktop().getAnOpenedDataWindow();
        if (parentWindow == null) {
            parentWindow = ApplicationEngine.getDesktop();
        }

        int res = ApplicationEngine.getDesktop().showYesNoDialog(
                ApplicationEngine.getLocalText("DELETE_DATA_OBJECTS"),
                "<html>Are you sure you want to delete the selected translations(s)?<br><br>" + //NO_LOCALE
                " <b>Note:</b> Nothing will be deleted on the server-side until <br>" + //NO_LOCALE
                "the content of this view is saved.</html>", //NO_LOCALE
                parentWindow);

        // only if user accepted
        if (res == ClientDesktop.OPTION_YES) {
            for (int i = 0; i < tblTable.getSelectedDataFieldRows().size(); i++) {
                DataFieldRow row = tblTable.getSelectedDataFieldRows().get(i);
                String stringId = row.getDataField(Repository.STRING_ID.getName()).getValue();
                DataObject dataObject = DataController.getDataObject(stringId);
                StringSnapshot stringSnapshot = (StringSnapshot) dataObject.getSnapshotData();
                DataObject translationDataObject = stringSnapshot.getTranslationDataObject(languageQuickCode);
                if (translationDataObject != null) {
                    // we should also update the UI and other caches
                    translationDataObject.editSnapshotData();
                    translationDataObject.setDataValue(Repository.TRANSLATION_TEXT, "");
                    row.setUpdated(true);
                    this.setDataChanged(true);
                    dataUpdated(translationDataObject);
                }
            }
        }
    }

    /**
     * Forwards the event to the node item for the folder's data type; this view sends the
     * add_string_folder command here.
     */
    private void performStringFolderAction(ActionEvent e) {
        if (selFolderDataObject != null) {

            byte nodeType = selFolderDataObject.getDataTypeId();
            NodeManager.getNodeItem(nodeType).actionPerformed(e);
        }
    }

    /**
     * Marks the rows of the given strings as updated so save includes them, and marks the view
     * changed.
     */
    public void setStringRowsEdited(List<DataObject> stringDataObjects) {
        for (int i = 0; i < stringDataObjects.size(); i++) {
            // update GUI too
            String stringId = stringDataObjects.get(i).getDataId();
            int rows[] = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
            if (rows.length > 0) {
                tblTable.setRowUpdated(rows[0]);
            }
        }
        this.setDataChanged(true);
    }

    @Override
    public void customizeView() {
        // The current widths and order are stored first so the dialog starts from them; unless the
        // dialog is canceled, the tables are rebuilt and refreshed and the local settings saved.
        if (selFolderDataObject == null)
            return;

        storeColumnProperties();
        AddColumnsDialog dialog = new AddColumnsDialog(selFolderDataObject.getProjectId(),
            selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE), this);
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            initialize();
            refresh();
            ApplicationEngine.saveLocalSettings();
        }
    }

    @Override
    public void cut() {
    }

    @Override
    public void copy() {
        // Copying also clears the table selection.
        copySelectedDataObjects(true);
    }

    @Override
    public void paste() {
        // Needs edit and add rights on the folder. Full row selections paste copied strings into
        // the folder after the Create Strings right, lock and order checks; cell selections paste
        // clipboard text.
        if (selFolderDataObject == null) {
            return;
        }
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        if (!accessRights.getEditRight() || !accessRights.getAddRight()) {
            return;
        }
        if (tblTable.isFullRowSelection()) {
            if (!ClientRights.isRightEnabled("Create Strings"))
                return;
            if (isSelFolderLocked) {
                ApplicationEngine.getDesktop().outputMessageBox("Folder Locked"/*NO_LOCALE*/, "This folder is locked!"/*NO_LOCALE*/);
                return;
            }
            if (isAddAndDeleteAllowed("paste", true)) {
                TransferManager.paste(selFolderDataObject);
            }
        } else {
            pasteClipboardToSelection();
        }
    }

    @Override
    public void requestDelete() {
        // In a locked folder, deleting is refused when any selected column is the source text
        // column. After that the folder's delete right and the Create Strings right are required,
        // for clearing cells as well.
        if (selFolderDataObject == null) {
            return;
        }
        if (isSelFolderLocked) {
            // we cannot delete individual strings in locked string folders
            // so lets make sure that we do not delete cells that belongs to the
            // source language strings
            try {
                int cols[] = tblTable.getColumnModel().getSelectedColumns();
                for (int col = 0; col < cols.length; col++) {
                    DataFieldColumn datafieldColumn = tblTable.getDataFieldColumn(cols[col]);
                    if (datafieldColumn.getFieldDefinition().getName().equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
                        ApplicationEngine.getDesktop().outputMessageBox(
                                "Folder Locked"/*NO_LOCALE*/,
                                "The source language text in this folder may not be deleted since it's locked.");
                        return;
                    }
                }
            } catch (Exception e) {}
        }
        // is delete allowed
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        if (!accessRights.getDeleteRight()) {
            return;
        } else if (!ClientRights.isRightEnabled("Create Strings")) {
            return;
        }
        // lets delete
        deleteSelectedDataObjects();
    }

    @Override
    public void requestNew() {
        // New strings need the folder's add right and the Create Strings right; the string is
        // created with a row and a source language translation and opened for editing.
        if (selFolderDataObject == null) {
            return;
        }
        // is new allowed
        AccessRights accessRights = selFolderDataObject.getAccessRights();
        if (!accessRights.getAddRight()) {
            return;
        } else if (!ClientRights.isRightEnabled("Create Strings")) {
            return;
        }
        // lets create a new string
        createNewString(true, true, true);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Meta is swallowed, and keys in the quick filter field only restart the filter timer. In
        // the table, the listed keys run their commands; any other key on an editable cell that is
        // not a navigation or modifier key opens the editor with that key and cleared text, and
        // remaining keys other than arrows and tab are consumed.
        boolean isControlDown = ApplicationEngine.isControlDown(e);
        int keyCode = e.getKeyCode();

        // the meta key is swallowed
        if (keyCode == KeyEvent.VK_META) {
            e.consume();
            return;
        }
        
        String componentName = e.getComponent().getName();
        if ("quickFilter".equals(componentName)) { //NO_LOCALE
            if (filterTimer.isRunning()) {
                filterTimer.restart();
            } else {
                filterTimer.start();
            }
            return;
        }

        int row = tblTable.getSelectedRow();
        int col = tblTable.getSelectedColumn();

        if (keyCode == KeyEvent.VK_ENTER) {
            tblTable.editCellAt(row, col);
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_F2) {
            tblTable.editCellAt(row, col);
            return;
        } else if (keyCode == KeyEvent.VK_F3) {
            findNext(findReplaceDialog.getFindText());
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_F5) {
            ApplicationEngine.getDesktop().refreshAction();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_S) {
            save();
            e.consume();
            return;
        }

        if (isControlDown && keyCode == KeyEvent.VK_N) {
            requestNew();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_Z) {
            undo();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_Y) {
            redo();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_A) {
            // Not consumed, so the table's own select-all binding handles Ctrl+A.
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_E) {
            requestEdit();
            e.consume();
            return;
        } else if (keyCode == KeyEvent.VK_INSERT) {
            requestNew();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_X) {
            cut();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_C) {
            copy();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_V) {
            paste();
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_F) {
            showFindAndReplaceDialog(FindReplaceTextDialog.TAB_FIND);
            e.consume();
            return;
        } else if (isControlDown && keyCode == KeyEvent.VK_R) {
            showFindAndReplaceDialog(FindReplaceTextDialog.TAB_REPLACE);
            e.consume();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            requestDelete();
            e.consume();
            return;
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            findReplaceDialog.setVisible(false);
            e.consume();
            // Escape closes the find dialog and, with unsaved changes, refreshes the view, which
            // asks whether to save.
            if (isDataChanged()) {
                setDataChanged(true);
                refresh();
                return;
            }
        }

        // The editor is told to clear the old text and receive the key, so the typed character
        // replaces the cell content.
        if (tblTable.getModel().isCellEditable(row, col)
                && e.getKeyCode() != KeyEvent.VK_UP
                && e.getKeyCode() != KeyEvent.VK_DOWN
                && e.getKeyCode() != KeyEvent.VK_LEFT
                && e.getKeyCode() != KeyEvent.VK_RIGHT
                && e.getKeyCode() != KeyEvent.VK_ENTER
                && e.getKeyCode() != KeyEvent.VK_PAGE_UP
                && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN
                && e.getKeyCode() != KeyEvent.VK_INSERT
                && e.getKeyCode() != KeyEvent.VK_HOME
                && e.getKeyCode() != KeyEvent.VK_END
                && e.getKeyCode() != KeyEvent.VK_CONTROL
                && e.getKeyCode() != KeyEvent.VK_SHIFT
                && e.getKeyCode() != KeyEvent.VK_WINDOWS
                && e.getKeyCode() != KeyEvent.VK_ALT
                && e.getKeyCode() != KeyEvent.VK_TAB
                && e.getKeyCode() != KeyEvent.VK_CAPS_LOCK
                && e.getKeyCode() != KeyEvent.VK_CONTEXT_MENU
                && e.getKeyCode() != KeyEvent.VK_ESCAPE) {
            if (!tblTable.isEditMode()) {
                TableCellEditor cellEditor = tblTable.getTable().getCellEditor(row, col);
                if (cellEditor instanceof STTextCellEditor) {
                    ((STTextCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STTextCellEditor) cellEditor).setKeyEventOnEdit(e);
                } else if (cellEditor instanceof STCustomFieldCellEditor) {
                    ((STCustomFieldCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STCustomFieldCellEditor) cellEditor).setKeyEventOnEdit(e);
                } else if (cellEditor instanceof STCommonCellEditor) {
                    ((STCommonCellEditor) cellEditor).setClearTextOnEdit(true);
                    ((STCommonCellEditor) cellEditor).setKeyEventOnEdit(e);
                }
                tblTable.editCellAt(row, col);
            }
        } else if (keyCode != KeyEvent.VK_TAB
                && keyCode != KeyEvent.VK_LEFT
                && keyCode != KeyEvent.VK_UP
                && keyCode != KeyEvent.VK_RIGHT
                && keyCode != KeyEvent.VK_DOWN) {
            e.consume();
        }
    }

    public void showFindAndReplaceDialog(int tab) {
        findReplaceDialog.setVisible(true, tab);
    }

    @Override
    public void keyReleased(KeyEvent e) { /* nothing is doing */ }

    @Override
    public void keyTyped(KeyEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { /* nothing is doing */ }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        updatePopupMenu();
    }

    /**
     * Both tables' scroll bars call this; a bar already at the value is not set again, which keeps
     * the two bars from updating each other in a loop.
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // lets sync the table horizontal scroll panes 
        int value = e.getValue();
        if (tblTable.getHorizontalScrollBar().getValue() != value) {
            tblTable.getHorizontalScrollBar().setValue(value);
        }
        if (tblFilterTable != null && tblFilterTable.getHorizontalScrollBar().getValue() != value) {
            tblFilterTable.getHorizontalScrollBar().setValue(value);
        }
    }

    @Override
    public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) { /*nothing to do*/ }

    @Override
    public void requestFocus() {
        super.requestFocus();
        if (tblTable != null) {
            tblTable.getTable().requestFocus();
        }
    }

    /**
     * Strings of the selected rows, unsaved ones taken from the unsaved map; an empty list when no
     * table exists.
     */
    public List<DataObject> getSelectedStringDataObjects() {
        List<DataObject> dataObjects = new ArrayList<>();
        if (tblTable == null) {
            return dataObjects;
        }
        
        List<DataFieldRow> rows = tblTable.getSelectedDataFieldRows();
        for (int i = 0; i < rows.size(); i++) {
            DataFieldRow dataFieldRow = rows.get(i);
            String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();
            DataObject stringDataObject;
            
            if (unsavedDataObjects.get(stringId) != null) {
                stringDataObject = unsavedDataObjects.get(stringId);
            } else {
                stringDataObject = DataController.getDataObject(stringId);
            }
            
            dataObjects.add(stringDataObject);
        }
        return dataObjects;
    }

    public List<String> getSelectedStringIds() {
        List<String> listOfStringIds = new ArrayList<>();
        
        if (tblTable == null) {
            return listOfStringIds;
        }
        
        List<DataFieldRow> rows = tblTable.getSelectedDataFieldRows();
        for (int i = 0; i < rows.size(); i++) {
            DataFieldRow dataFieldRow = rows.get(i);
            String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();            
            listOfStringIds.add(stringId);
        }
        return listOfStringIds;
    }

    /**
     * Checks an identifier against this view's pending state, ignoring case and the string itself:
     * unsaved objects by data name and updated saved rows by identifier cell. When identifiers
     * only need to be unique per folder, only clashes in the same folder count; identifiers with a
     * counter variable always pass.
     */
    @Override
    public boolean checkUniqueStringIdentifier(String identifier, String stringId,
                String folderId, boolean stringIdentifiersUniqueInProject) {
        // if this gets a little slow you can store all the current strings' identifiers in a map
        // and for every new/changed/deleted string we check this local cache for the identifier.
        // this map should only exist for as long as this view is open

        // Variables are not unique so lets not waste cpu
        if (Variables.containsCounterVariable(identifier)) {
            //for counter variables
            return true;
        }
        
        // we have to check this client's unsaved data objects
        for (String key : unsavedDataObjects.keySet()) {
            if (key.equals(stringId)) {
                continue;
            }
            DataObject dataObject = unsavedDataObjects.get(key);
            String strId = dataObject.getDataName();
            if (strId.equalsIgnoreCase(identifier)) {
                if (stringIdentifiersUniqueInProject || dataObject.getParentDataId().equals(folderId)) {
                    return false;
                }
            }
        }

        // we have to check all rows that is currently added and marked to be added or modified
        List<DataFieldRow> rowsMarkedForUpdate = tblTable.getUpdatedRows();
        for (int i = 0; i < rowsMarkedForUpdate.size(); i++) {
            DataFieldRow dataFieldRow = rowsMarkedForUpdate.get(i);
            MapleDataField stringIdDataField = dataFieldRow.getDataField(Repository.STRING_ID.getName());
            if (stringIdDataField != null) {
                String stringId2 = stringIdDataField.getValue();
                if (!stringId.equals(stringId2) && !isUnsavedDataObject(stringId2)) {
                    MapleDataField stringIdentDataField = dataFieldRow.getDataField(Repository.STRING_IDENTIFIER_NAME.getName());
                    if (stringIdentDataField != null) {
                        String strId = stringIdentDataField.getValue();                    
                        if (strId.equalsIgnoreCase(identifier)) {
                            if (stringIdentifiersUniqueInProject) {
                                return false;
                            } else {
                                String parentDataId = DataController.getDataObject(stringId2).getParentDataId();
                                if (folderId.equals(parentDataId)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Run selected build generator
     *
     * @param buildGeneratorId id of the build generator to run
     */
    private void runBuildGenerator(String buildGeneratorId) {
        // Runs the build generator with the selected string ids as the strings to export; an
        // unknown generator id does nothing.
        List<String> stringsToBeExported = new ArrayList<String>();
        DataObject buildGeneratorDataObject = DataController.getDataObject(buildGeneratorId);

        if (buildGeneratorDataObject != null) {

            stringsToBeExported = getSelectedStringIds();

            BuildGeneratorSnapshot buildGeneratorTemplate = (BuildGeneratorSnapshot) buildGeneratorDataObject.getSnapshotData();
            BuildGenerator buildGenerator = new BuildGenerator(buildGeneratorDataObject.getProjectId(),
                    buildGeneratorTemplate, null, stringsToBeExported);
            buildGenerator.generateBuildExport(false);
        }
    }

    private void moveStringsUp() {
        // Moves the block from the first to the last selected row up by one, in search result and
        // table, marks the selected rows updated and the child order changed. Example: rows 3 to 5
        // move to 2 to 4 and stay selected; a selection starting at row 0 does not move.
        if (!isAddAndDeleteAllowed("move strings", true)) {
            return;
        }

        int numSelectedRows = tblTable.getSelectedDataFieldRows().size();
        if (numSelectedRows == 0) {
            return;
        }


        int[] rows = tblTable.getSelectedRowIndices();
        Arrays.sort(rows);

        int firstRow = rows[0];
        int lastRow = rows[rows.length - 1];

        // check that first selected row is not the first row
        if (firstRow == 0) {
            return;
        }

        setSelectedRowsAsUpdated();

        searchResult.moveResultRow(firstRow, lastRow, firstRow - 1);
        tblTable.moveRow(firstRow, lastRow, firstRow - 1);
        tblTable.getTable().setRowSelectionInterval(firstRow - 1, lastRow - 1);
        tblTable.repaint();

        setDataChanged(true);
        childOrderChanged = true;
    }

    private void moveStringsDown() {
        // Mirror of moveStringsUp: the block moves down by one unless it already ends at the last
        // row.
        if (!isAddAndDeleteAllowed("move strings", true)) {
            return;
        }

        int numSelectedRows = tblTable.getSelectedDataFieldRows().size();
        if (numSelectedRows == 0) {
            return;
        }

        int[] rows = tblTable.getSelectedRowIndices();
        Arrays.sort(rows);

        int firstRow = rows[0];
        int lastRow = rows[rows.length - 1];

        // check that last selected row is not the last row
        if (lastRow == tblTable.getRowCount() - 1) {
            return;
        }

        setSelectedRowsAsUpdated();

        searchResult.moveResultRow(firstRow, lastRow, firstRow + 1);
        tblTable.moveRow(firstRow, lastRow, firstRow + 1);
        tblTable.getTable().setRowSelectionInterval(firstRow + 1, lastRow + 1);
        tblTable.repaint();

        setDataChanged(true);
        childOrderChanged = true;
    }

    private void setSelectedRowsAsUpdated() {
        int[] rows = tblTable.getSelectedRowIndices();
        for (int i = 0; i < rows.length; i++) {
            DataFieldRow row = tblTable.getDataFieldRow(rows[i]);
            row.setUpdated(true);
        }
    }

    private void updateViewTemplate() {
        // Switches to the template chosen in the combo box: the current columns are saved under
        // the old template, the filters cleared, the choice stored per project and sub type, the
        // tree and header menu rebuilt, and the columns rebuilt by force.
        if (isDataChanged()) {
            showSaveDataMessage();
        }

        Object value = ViewTemplateManager.getViewTemplatesComboBox().getSelectedItem();
        if (value != null && selFolderDataObject != null && ViewTemplateManager.isViewTemplateComboBoxInitialized()) {

            // save current view template before changing
            saveUserColumnProperties(selFolderDataObject.getProjectId(), selFolderDataObject);

            // the following two lines must be placed before "updateColumnsIfNeeded" below.
            // because the "refreshTable" will be called multiple times on "updateColumnsIfNeeded" and if the filter is not cleared yet such calls will cause freeze since the filter will change after every call!
            // which will trigger search action and cause freeze for sure!
            clearColumnFilter();
            clearQuickFilter(/* refresh = */false);

            ComboValue comboValue = (ComboValue) value;
            byte dataType = selFolderDataObject.getDataValueByte(Repository.FOLDER_SUB_TYPE);

            ViewTemplateManager.saveSelectedViewTemplateId(selFolderDataObject.getProjectId(), dataType,
                    comboValue.getValue().toString());

            updateStringToolBar();
            populateStringFolderTree(dataType);
            createColumnHeaderPopupMenu();

            DataObject templateDataObject = DataController.getDataObject(comboValue.getValue().toString());
            updateColumnsIfNeeded(dataType, templateDataObject, /* forceUpdate = */ true);
        }
    }

    /**
	 * update string folder tree
	 * 
	 * @param folderSubtype
	 */    
    public void populateStringFolderTree(byte folderSubtype) {
		// Reloads the tree below the root string folder of the sub type; a folder excluded by the
		// template is replaced by the root folder as selection, otherwise the folder is selected
		// again.
		if (selFolderDataObject == null) {
			return;
		}

		Project project = ProjectManager.getProject(selFolderDataObject.getProjectId());
		String rootStringFolderId = project.getRootStringFolderId(folderSubtype);
		ApplicationEngine.getDesktop().getTreeView().repopulateTreeNode(rootStringFolderId);

		if (ViewTemplateManager.isFolderExcluded(selFolderDataObject.getDataId())) {
			DataObject rootStringFolderDataObject = DataController.getDataObject(rootStringFolderId);
			ApplicationEngine.setSelectedData(rootStringFolderDataObject);
		} else {
			ApplicationEngine.getDesktop().getTreeView().selectNode(selFolderDataObject.getDataId(), true, false);
		}
	}   

    @Override
    public void focusGained(FocusEvent e) {

		// The undo manager is registered with the tool bar only while the table has focus, so undo
		// and redo act on this view's edits.
		if (e.getSource() instanceof JTable) {

			ApplicationEngine.getDesktop().getMenuAndToolBarManager().setUndoManager(stringUndoManager);
		}
	}

    @Override
	public void focusLost(FocusEvent e) {

		if (e.getSource() instanceof JTable) {

			ApplicationEngine.getDesktop().getMenuAndToolBarManager().unsetUndoManager(stringUndoManager);
		}
	}

    @Override
	public void mouseDragged(MouseEvent e) {
	}

    @Override
	public void mouseMoved(MouseEvent e) {

		// Over the table, a cell recorded as invalid shows its reason as tool tip and other cells
		// clear it; moving after a column resize also brings the entry count back.
		if (e.getComponent().equals(tblTable.getTable())) {

			if (isColumnResizeTextShow) {

				updateInformationBar();

				isColumnResizeTextShow = false;
			}

			// Convert pixels coordinates to column and row indices in table
			Point pt = new Point(e.getX(), e.getY());
			int col = tblTable.getTable().columnAtPoint(pt);
			int row = tblTable.getTable().rowAtPoint(pt);

			// If on invalid column or row, clear tooltip and exit
			if (col < 0 || row < 0) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Get string id for row
			DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
			String stringId = dataFieldRow.getDataField(Repository.STRING_ID.getName()).getValue();

			InvalidCellValues invalidCellValues = invalidStrings.get(stringId);

			// If there are no invalid cells in row, clear tooltip and exit
			if (invalidCellValues == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Get field name for column
			DataFieldColumn dataFieldColumn = getDataFieldColumn(col, tblTable);
			if (dataFieldColumn == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			String columnName = dataFieldColumn.getColumnName();

			// If cell is not invalidated, clear tooltip and exit
			InvalidCellValues.InvalidCellValue invalidCell = invalidCellValues.isCellInvalidated(columnName);
			if (invalidCell == null) {

				// Clear tool tip
				tblTable.getTable().setToolTipText(null);
				return;
			}

			// Set reason text as tooltip for grid
			tblTable.getTable().setToolTipText(invalidCell.getReasonText());
		}
	}

    /**
     * Finds the model column shown at the given visual index; null when none is.
     */
    public DataFieldColumn getDataFieldColumn(int col, DataFieldTable table) {

        DataFieldColumn column = null;

        // Loop columns in model
        List<DataFieldColumn> columns = table.getModel().getColumns();
        for (int i = 0; i < columns.size(); i++) {
            DataFieldColumn c = columns.get(i);
            if (c.getVisualIndex() == col) {
                column = c;
                break;
            }
        }

		return column;
	}

    /**
     * Requests filter to be set in table if there is any change in quick filter panel
     */
    private void quickFilterRequestTableRefresh() {
        // Stopping the repeating timer makes each burst of typing fire once. The text becomes the
        // highlight text, null when empty, and the search runs without force, so it is skipped
        // while a cell is edited; nothing happens without a selected filter column.
        filterTimer.stop();
		String text = txtQuickFilterText.getText();
		ComboValue comboValue = (ComboValue) cboFilterColumn.getSelectedItem();
        if (comboValue == null) { // no filter column selected
			return;
		}

		quickFilterColumn = (FieldDefinition) comboValue.getValue();

		if (text.length() > 0) {
			setQuickFilterText(text, /* updateTextField = */ false);
		} else {
			setQuickFilterText(null, /* updateTextField = */ false);
		}

		// For ALL_TEXTS the text becomes the general criteria text, matched in every column. For
		// any other column the general text is set to blank and the text is set only on that
		// column's custom filter, with the current case setting.
		if (quickFilterColumn.equals(Repository.ALL_TEXTS)) {

			stringSearchEngine.setCriteriaType(StringSearchEngine.FILTER_COMMON_FIELDS);
			stringSearchEngine.setCriteriaText(text);
			stringSearchEngine.setCriteriaIdentifierName(null);

        } else { // single column filter

			// set custom filter for all columns as blank
			stringSearchEngine.setCriteriaType(StringSearchEngine.FILTER_CUSTOM);
			stringSearchEngine.setCriteriaText("");
			stringSearchEngine.setCriteriaIdentifierName(null);

			// now set custom filter on target column
			stringSearchEngine.setCustomFilterText(quickFilterColumn, text, cbxCaseSensitive.isSelected());
		}

        refreshTable(/* forceRefresh = */false);
	}

    /**
     * Goto a selected string
     */
	public void gotoSelected(int rowIndex) {
		// Keeps the current view state, filters included, before clearing both filters, so the
		// next createCenterviewState returns the state from before the jump; the string then
		// becomes the find target and its folder is loaded and selected in the tree.
		stringCenterViewState = (StringCenterViewState) createViewState();

		DataFieldRow dataFeildRow = tblTable.getDataFieldRow(rowIndex);
		String stringId = dataFeildRow.getDataField(Repository.STRING_ID.getName()).getValue();
		DataObject stringDataObject = DataController.getDataObject(stringId);

		clearQuickFilter(/* refresh = */ false);
		clearColumnFilter();

		setFindDataObject(stringDataObject);

		ApplicationEngine.getDesktop().getTreeView().loadNode(stringDataObject.getParentDataId());
		NodeData nodeData = ApplicationEngine.getDesktop().getTreeView()
				.getNodeData(stringDataObject.getParentDataId());
		if (nodeData != null)
			ApplicationEngine.getDesktop().getTreeView().selectNode(nodeData, true, false);

	}

    /**
     * Copy source language text into the selected column of the selected rows
     */
    private void copySourceLanguageToTargetLanguage() {
        // Writes each selected row's source text into the selected column without validation; an
        // exception ends the loop and is ignored.
        try {
            int selCol = tblTable.getSelectedColumn();
            int[] selectedRows = tblTable.getSelectedRowIndices();

            for (int i = 0; i < selectedRows.length; i++) {
                int selRow = selectedRows[i];
                DataFieldRow dataFieldRow = tblTable.getDataFieldRow(selRow);
                MapleDataField dataField = dataFieldRow.getDataField(Repository.SOURCE_LANGUAGE_TEXT.getName());
                String text = dataField.getValue();
                setCellValue(text, selRow, selCol, /* selectNextRow = */ false,
						/* executeValidationScript = */false);
            }

            setDataChanged(true);

        } catch (Exception e) {
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events raised while widgets are set programmatically are ignored. Commands carrying a
        // language code or generator id are matched with indexOf after the exact ones, so
        // alloutofdate and alluptodate must be tested before outofdate and uptodate, which they
        // contain.
        if (initializing) {
            return;
        }

		String actionCommand = e.getActionCommand();

        if (actionCommand.equals("selectall")) {
            tblTable.selectAll();

        } else if (actionCommand.equals("filtercolumn")) {
            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("refreshtable")) {
            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("case_ sensitive")) {
			// Case sensitive and ignore punctuations exclude each other: turning one on turns the
			// other off, in the widgets and in the engine.
			stringSearchEngine.setCriteriaCaseSensitive(cbxCaseSensitive.isSelected());

			// case sensitive and ignore punctuations can not be true at same time
			if (cbxCaseSensitive.isSelected()) {
				cbxIgonrePunctuations.setSelected(false);
				stringSearchEngine.setCriteriaIgnorePunctuations(false);
			}

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("ignorePunctuations")) {
			stringSearchEngine.setCriteriaIgnorePunctuations(cbxIgonrePunctuations.isSelected());

			// case sensitive and ignore punctuations can not be true at same time
			if (cbxIgonrePunctuations.isSelected()) {
				cbxCaseSensitive.setSelected(false);
				stringSearchEngine.setCriteriaCaseSensitive(false);
			}

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("recursive")) {
			// Recursive search needs the box both selected and visible; it is hidden for projects
			// that do not load all strings.
			boolean criteriaRecursive = cbxRecursiveFilter.isSelected() && cbxRecursiveFilter.isVisible();
			stringSearchEngine.setCriteriaHierarchally(criteriaRecursive);

            quickFilterRequestTableRefresh();

        } else if (actionCommand.equals("delete")) {
            requestDelete();

        } else if (actionCommand.equals("cut")) {
            cut();

        } else if (actionCommand.equals("copy")) {
            copy();

        } else if (actionCommand.equals("paste")) {
            paste();

        } else if (actionCommand.equals("add_string")) {
            requestNew();

        } else if (actionCommand.equals("add_string_folder")) {
            performStringFolderAction(e);

        } else if (actionCommand.equals("manage_columns")) {
            customizeView();

        } else if (actionCommand.equals("1sort")) {
            setSortingOnColumn(rightClickedColumn, /** is Primary */true);

        } else if (actionCommand.equals("2sort")) {
            setSortingOnColumn(rightClickedColumn, /** is Primary */false);

        } else if (actionCommand.indexOf("deleteTranslations") >= 0) {
            // The rest of the command is the language quick code that updatePopupMenu appended.
            String languageQuickCode = actionCommand.substring("deleteTranslations".length());
            deleteSelectedTransaltions(languageQuickCode);

        } else if (actionCommand.equals("copySourceLang")) {
            copySourceLanguageToTargetLanguage();

        } else if (actionCommand.indexOf("generate_build") >= 0) {
            // The rest of the command is the build generator id.
            String buildGeneratorId = actionCommand.substring("generate_build".length());
            runBuildGenerator(buildGeneratorId);

        } else if (actionCommand.equals("filterbutton")) {
            setQuickFilterEnabled(!quickFilterEnabled, true);

        } else if (actionCommand.equals("columnfilterbottom")) {
            setColumnFilterEnabled(!columnFilterEnabled, true);

        } else if (actionCommand.equals("string_up")) {
            moveStringsUp();

        } else if (actionCommand.equals("string_down")) {
            moveStringsDown();

        } else if (actionCommand.equals("change_view_template")) {
            updateViewTemplate();

        } else if (actionCommand.equals("filter_clear")) {
            // Both filters are cleared without their own refreshes, then one forced refresh runs
            // the search again.
            clearColumnFilter();
            clearQuickFilter(/* refresh */false);
            refreshTable(/* forceRefresh = */ true);

		}
		// translation status: 2 = out of date, 3 = up to date
		else if (actionCommand.equals("alloutofdate")) {
			setTransaltionStatus(Repository.TRANS_STATUS_RETRANSLATE);
		} else if (actionCommand.equals("alluptodate")) {
			setTransaltionStatus(Repository.TRANS_STATUS_TRANSLATED);
		} else if (actionCommand.indexOf("outofdate") >= 0) {
			String languageQuickCode = actionCommand.substring("outofdate".length());
			setTransaltionStatus(languageQuickCode, Repository.TRANS_STATUS_RETRANSLATE);
		} else if (actionCommand.indexOf("uptodate") >= 0) {
			String languageQuickCode = actionCommand.substring("uptodate".length());
			setTransaltionStatus(languageQuickCode, Repository.TRANS_STATUS_TRANSLATED);

		} else if (actionCommand.equals("openCharacterWindow")) {
			openCharacterWindow(tblTable.getSelectedRow());

		}

	}

    @Override
    public CenterViewState createCenterviewState() {
        // A state kept by gotoSelected is handed out once as a copy; otherwise a fresh state is
        // taken.
        CenterViewState cvs = null;
        if (stringCenterViewState != null) {
			cvs = stringCenterViewState.createCopy();
			stringCenterViewState = null;
        } else {
			cvs = createViewState();
        }
		return cvs;
	}

    private CenterViewState createViewState() {
		// Captures the container views, the selected string and column and each filter setting;
		// the detailed filter flag is stored as false.
		CenterViewState state = super.createCenterviewState();
		String selectedStringId = null;
		FieldDefinition fieldDefinition = null;
		DataObject stringDataObject = getSelectedStringDataObject();
        if (stringDataObject != null) {
			selectedStringId = stringDataObject.getDataId();
			int selectedColumn = tblTable.getSelectedColumn();
            if (selectedColumn < 0) {
				selectedColumn = 0;
			}
			DataFieldColumn dataFieldColumn = tblTable.getModel().getColumn(selectedColumn);
			fieldDefinition = dataFieldColumn.getFieldDefinition();
		}
		ComboValue filterColumn = (ComboValue) cboFilterColumn.getSelectedItem();

		return new StringCenterViewState(state.leftContainerActiveViewName, state.bottomContainerActiveViewName,
				filterColumn, cbxCaseSensitive.isSelected(), cbxRecursiveFilter.isSelected(), /* detailed Filter */ false,
				cbxIgonrePunctuations.isSelected(), txtQuickFilterText.getText(), quickFilterEnabled,
				columnFilterEnabled, columnFilterTexts, selectedStringId, fieldDefinition);
	}

    @Override
    public void restoreCenterviewState(CenterViewState centerViewState) {
		// Applies the stored filter settings, column filter texts and enabled states and runs the
		// quick filter once. It then writes each stored column filter text back into its filter
		// row cell and, on the event thread, selects the stored string.
		super.restoreCenterviewState(centerViewState);
		StringCenterViewState state = (StringCenterViewState) centerViewState;
		setFilterSettings(state.filterText, state.quickFilterColumn, state.caseSensitive, state.recursiveFilter,
				state.detailedFilter, state.ignorePunctuations);

		String stringId = state.getSelectedStringId();
		if (stringId != null) {
			findDataObject = DataController.getDataObject(stringId);
		}

		quickFilterEnabled = state.isQuickFilterEnabled();
		columnFilterEnabled = state.isColumnFilterEnabled();
		columnFilterTexts = state.getFilterTexts();
		setQuickFilterEnabled(quickFilterEnabled, false);
		setColumnFilterEnabled(columnFilterEnabled, false);
		quickFilterRequestTableRefresh();

		// The filter row is blanked, then each stored text is written to the cell whose field key
		// is name plus id.
		if (columnFilterEnabled && tblFilterTable.getRowCount() != 0) {
			DataFieldRow dataRow = tblFilterTable.getDataFieldRow(0);
			for (String id : dataRow.getDataItems().keySet()) {
				dataRow.getDataField(id).setValue("");
			}
			for (String id : columnFilterTexts.keySet()) {
				ColumnTextFilter filter = columnFilterTexts.get(id);
				String fieldName = filter.getFieldDefinition().getName();
				String fieldId = filter.getFieldDefinition().getId();
				String rowId = fieldName + (fieldId != null ? fieldId : "");
				MapleDataField dataField = dataRow.getDataField(rowId);
				if (dataField != null) {
					dataField.setValue(filter.getTextToMatch());
				}
			}

		}

		if (stringId != null) {
			int rows[] = tblTable.getRowsWithValueInColumn(Repository.STRING_ID, stringId);
			if (rows != null && rows.length > 0) {
				FieldDefinition fieldDef = state.getSelectedColumnDefinition();
				int col = 0;
				DataFieldColumn column = tblTable.getModel().getColumn(fieldDef);
				if (column != null) {
					col = column.getVisualIndex();
				}

				setCellSelected(rows[0], col);

			}
		}

	}

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {


    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // While the filter row is shown, the widths of the resized table are copied to the other
        // one by column position; while a header column is being resized its width is shown in the
        // info label until the mouse moves over the table.
        if (tableInitialized == false) {
            return;
        }
        if (e.getSource() != null) {
            TableColumnModel model = (TableColumnModel) e.getSource();
            DataFieldTable table = null;
            if (columnFilterEnabled) {
				table = tblTable.getColumnModel().equals(model) ? tblFilterTable : tblTable;
				TableColumnModel destModel = table.getTable().getColumnModel();
				updateColumnSize(model, destModel);
            } else {
				table = tblTable;
            }

            try {
				TableColumn col = table.getTable().getTableHeader().getResizingColumn();
                if (col != null) {
                    lblInformation.setText(
							new StringBuilder("Column width: ").append(col.getWidth()).append(" pixles").toString());
					isColumnResizeTextShow = true;
                }
            } catch (Exception exp) {

            }
        }
    }

    /**
     * Both models hold the same columns in the same order, since createTable builds both tables
     * from the same result columns.
     */
    private void updateColumnSize(TableColumnModel sourceModel, TableColumnModel destModel) {
        for (int i = 0; i < sourceModel.getColumnCount(); i++) {
            int width = sourceModel.getColumn(i).getWidth();
            destModel.getColumn(i).setPreferredWidth(width);
        }
    }

}
