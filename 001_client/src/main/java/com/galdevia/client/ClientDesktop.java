/*
 * Builds and runs the client's main window. `main` sets up logging and arguments and may hand off
 * to a bootstrap launcher, then schedules `createAndShowGUI` on the event thread; the constructor
 * logs in through `ApplicationEngine`, lays out split panes and views in `initialize`, and starts
 * project loading. Center views are kept in two lists: the primary view sits in the first tab and
 * the always-visible views follow it, and `setActiveCenterView`/`setPrimaryCenterView` keep the
 * tabs in that shape. Open data windows are tracked in a map keyed by data id, which
 * `createChildDataWindow` fills and `dataWindowClosed` empties. Dialog helpers run their dialogs
 * on the event thread, and in silent mode they fall back to defaults or standard output.
 */
package com.galdevia.client;

import com.galdevia.client.apiTestConsole.ApiTestConsole;
import com.galdevia.client.bootstrapManager.BootstrapManager;
import com.galdevia.client.bootstrapManager.BootstrapVersion;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.cmdLineArgManager.CmdLineArgManager;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exceptionHandler.ExceptionHandler;
import com.galdevia.client.exporters.BuildGenerator;
import com.galdevia.client.exporters.dataObjectExporter.DataObjectExportWindow;
import com.galdevia.client.menuAndToolbar.MenuAndToolBarManager;
import com.galdevia.client.outputter.OutputListener;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.client.progressManager.ProgressManager;
import com.galdevia.client.progressManager.StatusBar;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.SystemTreeView;
import com.galdevia.client.systemTree.nodeItems.BuildGeneratorNode;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.TreeFilterView;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.content.ContentCenterView;
import com.galdevia.client.views.centerViews.find.FindCenterView;
import com.galdevia.client.views.centerViews.folderOverview.FolderOverviewCenterView;
import com.galdevia.client.views.centerViews.general.GeneralCenterView;
import com.galdevia.client.views.centerViews.history.HistoryCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.leftViews.BuildView;
import com.galdevia.client.views.leftViews.FavoritesView;
import com.galdevia.client.windowsChildDataWindows.AudioEffectChainWindow;
import com.galdevia.client.windowsChildDataWindows.AudioEffectWindow;
import com.galdevia.client.windowsChildDataWindows.BuildFileTemplateWindow;
import com.galdevia.client.windowsChildDataWindows.BuildGeneratorWindow;
import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.client.windowsChildDataWindows.CustomFieldWindow;
import com.galdevia.client.windowsChildDataWindows.DialogueCharacterWindow;
import com.galdevia.client.windowsChildDataWindows.DomainWindow;
import com.galdevia.client.windowsChildDataWindows.ExportTemplateWindow;
import com.galdevia.client.windowsChildDataWindows.FolderWindow;
import com.galdevia.client.windowsChildDataWindows.FontWindow;
import com.galdevia.client.windowsChildDataWindows.GroupWindow;
import com.galdevia.client.windowsChildDataWindows.LanguageWindow;
import com.galdevia.client.windowsChildDataWindows.ProjectWindow;
import com.galdevia.client.windowsChildDataWindows.ServerWindow;
import com.galdevia.client.windowsChildDataWindows.StringTypeWindow;
import com.galdevia.client.windowsChildDataWindows.TranslationWindow;
import com.galdevia.client.windowsChildDataWindows.UserWindow;
import com.galdevia.client.windowsChildDataWindows.ViewTemplateWindow;
import com.galdevia.client.windowsChildWindows.ChangePasswordWindow;
import com.galdevia.client.windowsChildWindows.ChildWindow;
import com.galdevia.client.windowsChildWindows.DataObjectInformationWindow;
import com.galdevia.client.windowsChildWindows.FindReplaceTextDialog;
import com.galdevia.client.windowsChildWindows.OptionDialog;
import com.galdevia.client.windowsChildWindows.SettingsWindows.ContentHandlerView;
import com.galdevia.client.windowsChildWindows.SettingsWindows.GeneralSettingsView;
import com.galdevia.client.windowsChildWindows.SettingsWindows.SettingsView;
import com.galdevia.client.windowsChildWindows.SettingsWindows.SettingsWindow;
import com.galdevia.client.windowsChildWindows.WaitDialog;
import com.galdevia.client.wizard.projectCreationWizard.ProjectCreationWizard;
import com.galdevia.maple.connection.interfaces.MapleVersion;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.FontUIResource;

/**
 * Main frame and central controller. As `OutputListener` it turns output messages into message
 * boxes. As `ActionListener` it dispatches menu and toolbar commands by their action-command
 * string. As `PropertyChangeListener` it follows drags of the bottom split divider.
 */
public class ClientDesktop extends JFrame implements OutputListener, ActionListener, PropertyChangeListener {
	
	private static final long        serialVersionUID         = 1L;
	
	/**
	 * Minimum frame size: `setupDesktopSizeAndPosition` raises a stored width or height below
	 * these values (a missing value too, once parsed) to them and writes the raised value back.
	 * Debug mode uses exactly this size.
	 */
	public static final Integer DESKTOP_WIDTH               = 1000;
	public static final Integer DESKTOP_HEIGT               = 750;
	/**
	 * Measured up from the frame's bottom edge, not down from the top: `initialize` places the
	 * bottom divider at the frame height minus this value, so a 750-pixel frame puts it at 450.
	 */
	public static final Integer DEFAULT_BOTTOM_DIVIDER_LOCATION    = 300;
	/**
	 * Fallbacks used by `initialize` when the stored divider setting parses to 0, or always in
	 * debug mode.
	 */
	public static final Integer DEFAULT_LEFT_DIVIDER_LOCATION      = 260;
	public static final Integer DEFAULT_NAVIGATOR_DIVIDER_LOCATION = 360;
	
	public static final String ARG_DEBUG   = "-debug";
	public static final String ARG_LOG     = "-log";
	public static final String ARG_CLEANUP = "-cleanup";
	public static final String ARG_LICENSE = "-license";
	
	/**
	 * Result codes compared against `showYesNoDialog`. In silent mode that method returns
	 * `OPTION_NO` without showing anything.
	 */
	public static final int OPTION_YES     = 0;
	public static final int OPTION_NO      = 1;
	public static final int OPTION_CANCEL  = 2;
	/**
	 * Handled in `actionPerformed` by calling `ApplicationEngine.setApplicationInactive`.
	 */
	public static final String ACTION_CLIENT_INACTIVE = "clientInactive";
	
	/**
	 * Layout: `splitPaneLeftView` splits horizontally into `splitNavigator` (tree container above
	 * the left view container) and `splitPaneBottomView` (center container above an optional
	 * bottom view container).
	 */
	private JSplitPane        splitPaneLeftView      = null;    // Left vertical split
	private JSplitPane        splitPaneBottomView    = null;    // Bottom horizontal split
	private JSplitPane        splitNavigator         = null;    // System tree & recents
	
	/**
	 * The folder overview, find, history and content views stay null unless their client right is
	 * enabled in `initialize`. The string view is always created but only appears in the tabs when
	 * swapped in as the primary view.
	 */
	private GeneralCenterView       generalCenterView       = null;    //  Holds general center views
	private StringCenterView        stringCenterView        = null;
	private ContentCenterView       contentCenterView       = null;
	private FolderOverviewCenterView folderOverviewCenterView = null; 
	private HistoryCenterView       historyCenterView       = null;
	private FindCenterView          findCenterView          = null;
	
	/**
	 * The tree container holds the system tree and the tree filter; the left container holds the
	 * primary left view followed by the additional left views.
	 */
	private ViewContainer     treeViewContainer      = null;
	private ViewContainer     leftViewContainer      = null;
	private ViewContainer     centerViewContainer    = null;
	
	/**
	 * `favoritesView` and `buildView` stay null when their rights are disabled.
	 * `setSettingsToBeSaved` and the refresh methods check for this.
	 */
	private SystemTreeView    treeView               = null;
	private TreeFilterView    filterTreeView         = null;
	private FavoritesView     favoritesView          = null;
	private BuildView         buildView              = null;
	
	/**
	 * Created on the first `showWaitMessage` and reused afterwards, with only its text replaced.
	 */
	private WaitDialog        waitDialog             = null;
	
	private MenuAndToolBarManager menuAndToolBarManager;
	/**
	 * Created lazily by `getProgressManager` and bound to the status bar.
	 */
	private ProgressManager   progressManager        = null;
	
	private final StatusBar        statusBar         = new StatusBar();
	
	public  ImageIcon         desktopIcon            = null;
	/**
	 * True until the constructor ends. While it is true, `setSettingsToBeSaved` skips writing
	 * divider locations.
	 */
	private boolean           initializing           = true;
	
	private Outputter         outputter;
	
	/**
	 * Keyed by data id. Only windows whose data object has a non-null id are entered, a later
	 * window for the same id replaces the earlier entry, and `dataWindowClosed` removes entries.
	 */
	private Map<String, ChildDataWindow> openedWindows = new HashMap<String, ChildDataWindow>();
	
	/**
	 * Set by `updateBottomDividerLocation` so that `propertyChange` skips the next divider event.
	 * This keeps a programmatic divider move from being saved back as the active view's height.
	 */
	private boolean      dividerLocationUpdated      = false;
	/**
	 * The shared information window reused by `openDataObjectInfoWindow` unless a new window is
	 * requested. It is recreated once disposed.
	 */
	private DataObjectInformationWindow dataObjectInformationWindow = null;
	
	/**
	 * Primary views take turns in tab 0. Always-visible views are re-added after the primary each
	 * time `setPrimaryCenterView` rebuilds the container. Additional left views follow the primary
	 * left view in the same way.
	 */
	private List<CenterView> primaryCenterViews     = new ArrayList<CenterView>();
	private List<CenterView> alwaysVisibleCenterViews = new ArrayList<CenterView>();
	private List<View>       additionalVisibleLeftViews = new ArrayList<View>();
	
	/**
	 * The order matters. Exception handlers and the font come first, before any component exists.
	 * The engine is initialized and logged in before `initialize` reads the user config and client
	 * rights. `initialize` must run before `checkAndPrepareLoadingOfLastVisitedProject`, which
	 * uses the general center view for its wait page.
	 */
	public ClientDesktop() {
		
		// Intercept standard error with an exception handler (stderr only receives unknown errors)
		System.setProperty( "sun.awt.exception.handler", ExceptionHandler.class.getName() );
		// The system property routes exceptions thrown on the AWT event thread to
		// `ExceptionHandler`. The default uncaught handler covers every other thread.
		Thread.setDefaultUncaughtExceptionHandler( new ExceptionHandler() );
		
		// Set the font for all GUI elements
		FontUIResource font = new FontUIResource( "Dialog", Font.PLAIN, 11 );
		// Applied before any Swing component is built, so every component created afterwards picks
		// up the 11-point font.
		GuiUtil.setUIFont( font );
		
		outputter = new Outputter();
		// Registers this frame so that messages sent through the outputter reach
		// `outputMessageBox`.
		outputter.addListener( this );
		
		// Init ApplicationEngine
		desktopIcon = ResourceManager.getResource( ResourceManager.RES_APPLICATION_ICON );
		setIconImage( desktopIcon.getImage() );
		ApplicationEngine.initialize( this, outputter );
		ApplicationEngine.login();
		
		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );
		initialize();
		
		// Load list of own projects
		if( ApplicationEngine.getUserClientType() == Repository.CLIENT_BUILDER && 
			ApplicationEngine.getAutoLoadProjectName() == null ) {
			// A builder-type client with no project named for auto-load loads every member
			// project. The list is fetched again from the engine on each pass of the loop.
			for( int i=0; i < ApplicationEngine.getMemberProjects().size(); i++ ) {
				ProjectManager.loadProject( ApplicationEngine.getMemberProjects().get( i ), true );
			}
		}
		
		// May set the auto-load project name and auto-select id from the last session. That is why
		// the name is read again only after this call.
		checkAndPrepareLoadingOfLastVisitedProject();
		
		// Start refresh, this will update the whole tree
		DataController.requestRefresh();
		
		// Application window stays hidden in mode 1
		if( ApplicationEngine.getApplicationMode() != ApplicationEngine.APP_MODE_SILENT  ) {
			// In silent mode the frame is never shown; this call and the one in `createAndShowGUI`
			// are both skipped.
			setVisible( true );
		}
		
		// Resolves the auto-load name case-insensitively to a project id. An unknown name gives
		// null, and the path selector is then enabled instead of loading a project.
		final String autoLoadProjectId = getProjectIdFromName( ApplicationEngine.getAutoLoadProjectName() );
		final String autoSelectDataId = ApplicationEngine.getAutoSelectDataObjectId();
		final boolean autoRunBuildGenerator = ApplicationEngine.getAutoRunBuildGeneratorName() != null;
		
		// Loading is queued with `invokeLater`, so it runs on the event thread after the
		// constructor returns and the frame has been shown.
		if( autoLoadProjectId != null ) {
			Runnable runnable = new Runnable() {
			    public void run() {
			    	// When a build generator is to be auto-run, the project is loaded minimally
			    	// and the call waits until loading ends. The generator then runs against
			    	// loaded data, after which the application exits.
			    	boolean waitUntilLoaded = autoRunBuildGenerator;
			    	boolean forceMinimalLoad = autoRunBuildGenerator; 
			    	
			    	// General...
					ProjectManager.loadProject( autoLoadProjectId, waitUntilLoaded, forceMinimalLoad, autoSelectDataId );
					
					// Auto-run of a buildfile generator pre-exports
			    	if( autoRunBuildGenerator ) {
			    		runBuildGeneratorAndExit( autoLoadProjectId, ApplicationEngine.getAutoRunBuildGeneratorName() );
			    	}
			    }
			};
			SwingUtilities.invokeLater( runnable );
		} else {
			menuAndToolBarManager.setPathSelectorEnabled( true );
		}
		
		// Load the users to be able to show them when using the owner column
		ApplicationEngine.getAllUsers( ApplicationEngine.getServerConnection( "00000000-0000-0000-0000-000000000001" ) );
		
		// From here on `setSettingsToBeSaved` also stores the divider locations.
		initializing = false;
	}

	/**
	 * Headless export path. It finds the generator by name in the project, runs its export, and
	 * exits with code 1 only if `generateBuildExport` returns false. If the generator is not found
	 * or not managed, no export runs and the exit code stays 0.
	 */
	private void runBuildGeneratorAndExit( String projectId, String buildGeneratorName ) {
		
		int returnCode = 0;
		
		String buildGeneratorId = getBuindGeneratorIdFromName( projectId, buildGeneratorName );
		if( buildGeneratorId != null && DataController.isDataObjectManaged( buildGeneratorId ) ) {
			DataObject bgDataObject = DataController.getDataObject( buildGeneratorId );
			BuildGeneratorSnapshot buildGeneratorSnapshot = (BuildGeneratorSnapshot) bgDataObject.getSnapshotData();
			BuildGenerator buildGenerator = new BuildGenerator( projectId, buildGeneratorSnapshot );
			if( !buildGenerator.generateBuildExport( true, true ) ) {
				returnCode = 1;
			}
		}
		
		ApplicationEngine.exitApplication( true, false, returnCode );
	}

	/**
	 * With no auto-load name given, it restores the last session. If the stored project id is
	 * non-empty and managed, its name becomes the auto-load name and the stored module becomes the
	 * auto-select id; the constructor reads both afterwards. Whichever project id is resolved, a
	 * managed project puts a "loading project" wait page on the general center view.
	 */
	private void checkAndPrepareLoadingOfLastVisitedProject() {
		
		String autoLoadProjectId = null;
		
		if( ApplicationEngine.getAutoLoadProjectName() == null ) {
			// Project and module from last session
			UserConfig userConfig = ApplicationEngine.getUserConfig();
			String lastProjectId  = userConfig.getSetting( "User/LastVisitedProject" );
			String lastModuleId   = userConfig.getSetting( "User/LastVisitedModule" );
			
			// An empty setting means no project was remembered, so nothing is auto-loaded.
			// `setSettingsToBeSaved` writes these two keys from `getLastVisitedProjectModule`.
			if( !lastProjectId.equals( "" ) && DataController.isDataObjectManaged( lastProjectId ) ) {
				String projectName = DataController.getDataObject( lastProjectId ).getDataName();
				ApplicationEngine.setAutoLoadProjectName( projectName );
				autoLoadProjectId = lastProjectId;
				
				if( !lastModuleId.equals( "" ) ) {
					ApplicationEngine.setAutoSelectDataObjectId( lastModuleId );
				}
			}
		} else {
			autoLoadProjectId = getProjectIdFromName( ApplicationEngine.getAutoLoadProjectName() );
		}
		
		if( autoLoadProjectId != null && DataController.isDataObjectManaged( autoLoadProjectId ) ) {
			DataObject projectDataObject = DataController.getDataObject( autoLoadProjectId );
			String projectName = projectDataObject.getDataName(); 
			generalCenterView.activateWaitPage( "Please wait, loading project "+projectName+"..." );
		}
	}

	/**
	 * Returns the id of the first project whose name matches ignoring case ("demo" matches
	 * "Demo"), or null for a null name or no match.
	 */
	private String getProjectIdFromName( String projectName ) {
		
		if( projectName == null ) return null;
		
		String projectId = null;
		
		// Data type 3: projects
		List<DataObject> listOfProjects = DataController.getDataObjectsOfType( null, Repository.DATA_TYPE_ID_PROJECT );
		
		for( int i=0; i < listOfProjects.size(); i++ ) {
			if( projectName.equalsIgnoreCase( listOfProjects.get(i).getDataName() ) ) {
				projectId = listOfProjects.get( i ).getDataId();
				break;
			}
		}
		return projectId;
	}
	
	private String getBuindGeneratorIdFromName( String projectId, String buildGeneratorName ) {
		String buildGeneratorId = null;
		
		// Data type 17: build generators
		final List<DataObject> list = DataController.getDataObjectsOfType( projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR );
		// Returns the first generator in the project whose name matches ignoring case, or null.
		// `buildGeneratorName` must not be null; the only caller passes the auto-run name after
		// checking it.
		for( int i=0; i < list.size(); i++ ) {
			
			if( buildGeneratorName.equalsIgnoreCase( list.get( i ).getDataName() ) ) {
				buildGeneratorId = list.get( i ).getDataId();
				break;
			}
		}
		return buildGeneratorId;
	}
	
	private void initialize() {
		
		menuAndToolBarManager = new MenuAndToolBarManager();
		setJMenuBar( menuAndToolBarManager.getMenuBar() );
		// Marked as connected because `ApplicationEngine.login` has already run in the
		// constructor.
		menuAndToolBarManager.setConnected( true );
		
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		
		int size;
		// A non-empty stored text size wins. Otherwise the engine's current size is applied again.
		String textSize = userConfig.getSetting( "Desktop/TextSize" );
		if( textSize.length() > 0 ) {
			size = StringUtility.stringToInteger( textSize );
		} else {
			size = ApplicationEngine.getApplicationTextSize();
		}
		ApplicationEngine.setApplicationTextSize( size, true );
		
		// Outside debug mode the stored size, position and maximized state are restored. Debug
		// mode always uses the default size, centered on screen.
		if( !Debug.isDebugMode() ) {
			setupDesktopSizeAndPosition();
		} else {
			// In debug mode
			this.setBounds( 0, 0, DESKTOP_WIDTH, DESKTOP_HEIGT );
			setLocationRelativeTo( null );
		}
		
		// Create views
		leftViewContainer   = new ViewContainer( JTabbedPane.TOP );
		// Uses a container subclass that records visited views when tabs change.
		centerViewContainer = createCenterViewContainer();
		
		// The general view is created unconditionally and goes into the first tab.
		// `activateCenterViewSupportingDataType` falls back to it.
		generalCenterView = new GeneralCenterView( "General" );
		generalCenterView.setBounds( 0,0,700,200 );
		centerViewContainer.addView( generalCenterView, false );
		primaryCenterViews.add( generalCenterView );
		
		// Always-visible views are added to the container at once and also kept in their list, so
		// `setPrimaryCenterView` re-adds them after any primary view.
		if( ClientRights.isRightEnabled( "Enable Folder Overview CenterView" ) ) {
			folderOverviewCenterView = new FolderOverviewCenterView( "Overview" );
			folderOverviewCenterView.setBounds( 0,0,700,200 );
			centerViewContainer.addView( folderOverviewCenterView, false );
			alwaysVisibleCenterViews.add( folderOverviewCenterView );
		}
		
		// Primary, but not added to the container here. It only appears when `setActiveCenterView`
		// swaps it into tab 0.
		stringCenterView = new StringCenterView( "Strings" );
		stringCenterView.setBounds( 0,0,700,200 );
		primaryCenterViews.add( stringCenterView );
		ViewTemplateManager.createViewTemplatesComboBox( stringCenterView );
		
		if( ClientRights.isRightEnabled( "Enable Find CenterView" ) ) {
			findCenterView = new FindCenterView( "Find Strings" );
			findCenterView.setBounds( 0,0,700,200 );
			centerViewContainer.addView( findCenterView, false );
			alwaysVisibleCenterViews.add( findCenterView );
		}
		
		if( ClientRights.isRightEnabled( "Enable History CenterView" ) ) {
			historyCenterView = new HistoryCenterView( "History" );
			historyCenterView.setBounds( 0,0,700,200 );
			centerViewContainer.addView( historyCenterView, false );
			alwaysVisibleCenterViews.add( historyCenterView );
		}
	   
		if( ClientRights.isRightEnabled( "Enable Content CenterView" ) ) {
			contentCenterView = new ContentCenterView( "Content" );
			contentCenterView.setBounds( 0,0,700,200 );
			primaryCenterViews.add( contentCenterView );
		}
		
		// Left views are added only when their right is enabled and are remembered so
		// `setPrimaryLeftView` can re-add them after its primary view.
		if( ClientRights.isRightEnabled( "Enable Favorites View" ) ) {
			favoritesView = new FavoritesView( "Favorites" );
			leftViewContainer.addView( favoritesView, false );
			additionalVisibleLeftViews.add( favoritesView );
		}
		
		if( ClientRights.isRightEnabled( "Enable Build Favorites View" ) ) {
			buildView = new BuildView( "Build" );
			leftViewContainer.addView( buildView, false );
			additionalVisibleLeftViews.add( buildView );
		}
		
		// Navigator tree
		treeView = new SystemTreeView( "Tree Explorer" );
		// Strings and translations are kept out of the navigator tree. The tree is initialized
		// before it is populated.
		treeView.hideNodeType( NodeManager.NODE_TYPE_STRING );
		treeView.hideNodeType( NodeManager.NODE_TYPE_TRANSLATION );
		treeView.initializeView();
		treeView.populateTree();
		
		filterTreeView = new TreeFilterView( "Find in Tree" );
		
		// Nodes view (upper left)
		treeViewContainer = new ViewContainer( JTabbedPane.TOP );
		treeViewContainer.addView( treeView, false );
		treeViewContainer.addView( filterTreeView, false );
		
		// The navigator puts the tree and filter tabs above the left views. Its divider falls back
		// to 360 when the stored value parses to 0 or in debug mode.
		splitNavigator = new JSplitPane( JSplitPane.VERTICAL_SPLIT, treeViewContainer, leftViewContainer );
		splitNavigator.setOneTouchExpandable( false );
		
		String strDividerLocation = ApplicationEngine.getUserConfig().getSetting( "Desktop/Dividers/NavigatorDivLocation" );
		int divLocation = StringUtility.stringToInteger( strDividerLocation );
		if( divLocation == 0 || Debug.isDebugMode() ) {
			divLocation = DEFAULT_NAVIGATOR_DIVIDER_LOCATION;
		} 
		splitNavigator.setDividerLocation( divLocation );
		
		// Split: Tree view / other views
		splitPaneLeftView = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, splitNavigator, null );
		splitPaneLeftView.setOneTouchExpandable( false );
		
		//  Leftview divider location
		strDividerLocation = ApplicationEngine.getUserConfig().getSetting( "Desktop/Dividers/LeftDivLocation" );
		divLocation = StringUtility.stringToInteger( strDividerLocation );
		if( divLocation == 0 || Debug.isDebugMode() ) {
			divLocation = DEFAULT_LEFT_DIVIDER_LOCATION; 
		}
		splitPaneLeftView.setDividerLocation( divLocation );
		
		// ToolBar
		add( menuAndToolBarManager.getToolBar(), BorderLayout.NORTH );
		
		// Main center panel
		add( splitPaneLeftView, BorderLayout.CENTER );
		
		// Add status bar
		add( statusBar, BorderLayout.SOUTH );
		
		// Bottom right split
		splitPaneBottomView = new JSplitPane( JSplitPane.VERTICAL_SPLIT, centerViewContainer, null );
		// Lets `propertyChange` save divider drags as the active bottom view's height. The name
		// set next is how `propertyChange` recognizes this pane.
		splitPaneBottomView.addPropertyChangeListener( "dividerLocation", this );
		splitPaneBottomView.setName( "splitPaneBottomView" );
		splitPaneBottomView.setOneTouchExpandable( false );
		
		int divLocationFromBottom = DEFAULT_BOTTOM_DIVIDER_LOCATION;
		// `getHeight` already reflects the bounds set above. For example, a 750-pixel frame puts
		// the divider at 450.
		splitPaneBottomView.setDividerLocation( getHeight() - divLocationFromBottom );
		
		// Main center panel
		splitPaneLeftView.setBottomComponent( splitPaneBottomView );
		
		generalCenterView.setActive( true );
		
		// Mouse control
		ApplicationGlassPane glassPane = new ApplicationGlassPane( this );
		// The glass pane is shown, but it paints nothing and its `contains` lets clicks through.
		// Registering it with the toolkit sends it every mouse and mouse-motion event in the
		// application, and it uses them to mark the client active.
		this.setGlassPane( glassPane );
		glassPane.setVisible(true);
		
		// Add global mouse listener that always sends events to our glass pane
	    AWTEventListener al = (AWTEventListener) glassPane;
		Toolkit.getDefaultToolkit().addAWTEventListener( al, 
	        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );		
		
	} // initialize
	
	/**
	 * Builds the center container as an anonymous subclass. Its `stateChanged` records which
	 * center view the user was on for the current data object before activating the newly selected
	 * tab.
	 */
	private ViewContainer createCenterViewContainer() {
		
		ViewContainer viewContainer = new ViewContainer( JTabbedPane.TOP ) {
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void stateChanged( ChangeEvent e ) {
				
				// Tab changes are ignored entirely while the inherited `isRemoving` flag is set.
				if( isRemoving ) return;
				
				// Store the visited node (before the newly selected node have been set)
				String viewId = getSelectedView();
				
				// A data object locked in the selected center view overrides the tree selection,
				// so the visit is recorded against the object the view actually shows.
				DataObject selDataObject = ApplicationEngine.getSelelectedDataObject();
				
				// A dataobject locked in the selected centerview takes precedence over the selection in the tree
				if( viewId != null ) {
					CenterView centerView = (CenterView) getView( viewId );
					if( centerView.getActiveDataObject() != null ) {
						selDataObject = centerView.getActiveDataObject();
					}
				}
				
				// Remeber the currently visited centerView for this node to be able to reselect it when the user later opens the node again
				// (The state changed event also occurs when the node selection in the tree has occurred)
				if( selDataObject != null && viewId != null ) {
					ApplicationEngine.storeVisitedNode( selDataObject.getDataId(), viewId );
				}
				
				// Activate the selected view without storing it as a visited node
				boolean state = ApplicationEngine.isStoreVisitedNodeEnabled();
				// Visit storing is switched off while the view is activated, so the activation
				// does not record a second visit. The previous flag value is restored afterwards,
				// even when it was already false.
				ApplicationEngine.setStoreVisitedNodeEnabled( false );
				super.setSelectedViewActive();
				ApplicationEngine.setStoreVisitedNodeEnabled( state );
			}

			// Returns the id of the view at the selected tab index, or null when no tab is
			// selected (index -1) or the index is beyond the view list.
			private String getSelectedView() {
				int index = tabViews.getSelectedIndex();
				for( int i=0; i < views.size(); i++ ) {
					if( i == index ) {
						return views.get( i ).getViewId();
					}
				}
				return null;
			}
		};
		return viewContainer;
	}

	/**
	 * Does nothing while the version is unknown. Otherwise the title is module status, version, an
	 * optional debug marker and the user name, followed by the Java version, JVM bit width and
	 * heap limit, ending for example in "(Java …, 64 bit, MaxMem=1024m)".
	 */
	public void updateDesktopTitle() {
		MapleVersion version = ApplicationEngine.getVersion();
		if( version == null ) {
			return;
		}
		
		String title;
		if( !Debug.isDebugMode() ) {
			title = "LocDirect Client "+version.getModuleStatus()+" "+version.getModuleVersion()+" [" + ApplicationEngine.getLoggedInUserName() + "]";
		} else {
			title = "LocDirect Client "+version.getModuleStatus()+" "+version.getModuleVersion()+" [DEBUG MODE] [" + ApplicationEngine.getLoggedInUserName() + "]";
		}
		
		String maxMem = "MaxMem=" + ApplicationEngine.getMaxMem();
		String javaArc = "Java " + System.getProperty( "java.version" ) + ", " + System.getProperty( "sun.arch.data.model" ) + " bit";
		setTitle( title + " (" + javaArc + ", " + maxMem + "m)" );
	} // updateDesktopTitle
	
	/**
	 * Missing or too-small values are replaced by defaults and written back, and the config is
	 * saved before the bounds are applied. When not maximized, the frame is afterwards centered on
	 * screen with `setLocationRelativeTo(null)`, so in that case the stored size is kept but not
	 * the stored position.
	 */
	private void setupDesktopSizeAndPosition() {
		
		String width;
		String height;
		String posX;
		String posY;
		String maximized;
		
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		width = userConfig.getSetting( "Desktop/Width" );
		int iWidth = StringUtility.stringToInteger( width );
		if( iWidth < DESKTOP_WIDTH  ) {
			userConfig.setSetting( "Desktop/Width", DESKTOP_WIDTH.toString() );
			iWidth = DESKTOP_WIDTH;
		}
		
		height = userConfig.getSetting( "Desktop/Height" );
		int iHeight = StringUtility.stringToInteger( height );
		if( iHeight < DESKTOP_HEIGT ) {
			userConfig.setSetting( "Desktop/Height", DESKTOP_HEIGT.toString() );
			iHeight = DESKTOP_HEIGT;
		}
		
		maximized = userConfig.getSetting( "Desktop/Maximized" );
		if( maximized.equals( "" ) ) {
			userConfig.setSetting( "Desktop/Maximized", "false" );
			maximized = "false";
		}
		
		posX = userConfig.getSetting( "Desktop/PosX" );
		if( posX.equals( "" ) ) {
			userConfig.setSetting( "Desktop/PosX", "0" );
			posX = "0";
		}
		
		// The Y position lives under the key "Desktop/Y"; `setSettingsToBeSaved` writes the same
		// key.
		posY = userConfig.getSetting( "Desktop/Y" );
		if( posY.equals( "" ) ) {
			userConfig.setSetting( "Desktop/Y", "0" );
			posY = "0";
		}
		userConfig.saveSettings();
		
		int iPosX = StringUtility.stringToInteger( posX );
		int iPosY = StringUtility.stringToInteger( posY );
		
		setBounds( iPosX, iPosY, iWidth, iHeight );
		if( maximized.equalsIgnoreCase( "true" ) ) {
			setExtendedState( getExtendedState() | JFrame.MAXIMIZED_BOTH );
		} else {
			setLocationRelativeTo( null );
		}
	} // setupDesktopSizeAndPosition
	
	/**
	 * Sizes the bottom area to the active bottom view's initial height. With an 800-pixel frame
	 * and a height of 250, the divider goes to 550. With no active view the divider goes to the
	 * frame height, collapsing the area. The flag is set first so the resulting property change is
	 * not saved back as a user drag.
	 */
	public void updateBottomDividerLocation() {
		dividerLocationUpdated = true;
		
		if( splitPaneBottomView == null ) {
			return;
		}
		
		Component component = splitPaneBottomView.getBottomComponent();
		if( component instanceof ViewContainer ) {
			ViewContainer viewContainer = (ViewContainer) component;
			View activeView = viewContainer.getActiveView();
			if( activeView != null ) {
				Integer initialHeight = activeView.getInitialHeight();
				splitPaneBottomView.setDividerLocation( getHeight() - initialHeight );
					
			} else {
				splitPaneBottomView.setDividerLocation( getHeight() );
			}
		}
		
	}
	
	private static void createAndShowGUI() {
		
		// Make sure we have nice window decorations
		JFrame.setDefaultLookAndFeelDecorated( true );
		// Decorations are switched on before the first frame or dialog is created, because the
		// setting only affects windows made afterwards.
		JDialog.setDefaultLookAndFeelDecorated( true );
		
		// Create and set up the window
		String skinName = (ApplicationEngine.isSkinEnabled() ? "org.jvnet.substance.skin.SubstanceNebulaLookAndFeel" : "system");
		// The skin is set before the frame is constructed, so the frame's components are created
		// under it.
		ApplicationEngine.setSkin( skinName );
		ClientDesktop frame = new ClientDesktop();
		// `processWindowEvent` handles `WINDOW_CLOSING` itself and returns without calling super,
		// so the exit happens through `exitSafe` rather than this default close operation.
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		
		// Display the window (it stays hidden in mode 1)
		if( ApplicationEngine.getApplicationMode() != ApplicationEngine.APP_MODE_SILENT ) {
			frame.setVisible( true );
		}
	} // createAndShowGUI

	public ChildDataWindow getOpenedChildDataWindow( String dataId ) {
		return openedWindows.get( dataId );
	}

	public ChildDataWindow getAnOpenedDataWindow() {
		
		// Returns whichever entry the hash map iterates first, which is no particular window.
		// Returns null when none is open.
		Iterator iterator = openedWindows.keySet().iterator();
		if( iterator.hasNext() ) {
			String key = (String) iterator.next();
			return openedWindows.get( key );
		} else {
			return null;
		}
	}

	/**
	 * @return true if all was closed, or false if the user chose to cancel the operation to cancel data changes
	 */
	public boolean closeAllOpenDataWindows() {
		
		ChildDataWindow window;
		String key;
		
		// Each window gets a chance to veto. The first window that refuses stops the loop and
		// leaves the remaining windows open. After all windows close, the active center view must
		// also confirm or save its unsaved changes.
		Iterator iterator = openedWindows.keySet().iterator();
		while( iterator.hasNext() ) {
			key = (String) iterator.next();
			window = openedWindows.get( key );
			boolean done = window.closeWindow( true );
			if( !done ) {
				return false;
			}
		}
		
		// Make sure the current open CenterView has applied it's changes for the selected dataobject
		CenterView activeCenterView = getActiveCenterView();
		if( activeCenterView != null && activeCenterView.isDataChanged() ) {
			if( !activeCenterView.showSaveDataMessage() ) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Removing the entry lets `isChildDataWindowOpened` report false, so the next open request
	 * creates a new window. A null id is ignored.
	 */
	public void dataWindowClosed( String dataId ) {
		if( dataId != null ) {
			openedWindows.remove( dataId );
		}
	}
	
	public boolean isChildDataWindowOpened( String dataId ) {
		ChildDataWindow window = getOpenedChildDataWindow( dataId );
		if( window == null ) {
			return false;
		} else {
			return true;
		}
	}
	
	public void closeChildDataWindow( String dataId, boolean forceClose ) {
		
		ChildDataWindow window = getOpenedChildDataWindow( dataId );
		if( window == null ) {
			return;
		}
		// Clearing the changed flag before `dispose` makes the window close as if its data were
		// unchanged.
		if( forceClose ) {
			window.setDataChanged( false );
		}
		window.dispose();
	}
	
	public void setFocusOnChildDataWindow( String dataId ) {
		
		ChildDataWindow window = getOpenedChildDataWindow( dataId );
		if( window == null ) {
			return;
		}
		// Hiding and re-showing the window brings it to the front.
		window.setVisible( false );
		window.setVisible( true );
	}

	public void refreshViews() {
		centerViewContainer.refreshAllActiveViews();
	}
	
	public void createAdminConsoleWindow() {
		ApiTestConsole frame = new ApiTestConsole();
		frame.setVisible( true );
	}
	
	public void openDataWindow( ChildWindow dataWindow ) {
		dataWindow.setVisible( true );
	}
	
	public void openChildDataWindow( DataObject dataObject ) {
		// Requires a non-null data object, since its id is read before any check.
		if( !isChildDataWindowOpened( dataObject.getDataId() ) ) {
			createChildDataWindow( dataObject );
		} else {
			setFocusOnChildDataWindow( dataObject.getDataId() );
		}
	}

	/**
	 * Opens a window for each provided dataobject, or brings it to front if it is already open.
	 */
	public void openChildDataWindow( List<DataObject> selectedDataObjects ) {
		
		// The wait cursor covers the whole batch. Null entries are skipped, and objects already
		// open are only brought to the front.
		ApplicationEngine.setCursorWait( null );
		
		for( int i=0; i < selectedDataObjects.size(); i++ ) {
			DataObject dataObject = selectedDataObjects.get( i );
			if( dataObject == null ) {
				// Skip missing dataobjects
				continue;
			}
			if( !isChildDataWindowOpened( dataObject.getDataId() ) ) {
				createChildDataWindow( dataObject );
			} else {
				setFocusOnChildDataWindow( dataObject.getDataId() );
			}
		}
		
		ApplicationEngine.setCursorNormal( null );
	}
	
	private void createChildDataWindow( DataObject dataObject ) {
		
		if( dataObject == null ) return;
		
		ChildDataWindow dataWindow = null;
		
		ApplicationEngine.setCursorWait( this );
		
		// Picks the window class from the data type. Types not listed produce no window, and a
		// missing right also leaves the window null, so nothing is shown or tracked in that case.
		Byte dataTypeId = dataObject.getDataTypeId();
		String dataId = dataObject.getDataId();
		
		// Open Window for provided dataobject
		if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_TRANSLATION ) {
			dataWindow = new TranslationWindow( dataObject );
		
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_USER ) {
			dataWindow = new UserWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_GROUP ) {
			dataWindow = new GroupWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_DOMAIN ) {
			dataWindow = new DomainWindow( dataObject );

		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_SERVER ) {
			dataWindow = new ServerWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_FOLDER ) {
			
			// Folders: the required right depends on the type of the children
			Byte childrenTypeId = dataObject.getChildrenDataTypeId();
			// For folders, the right checked depends on the type of their children. For example, a
			// folder of strings needs "Edit String Folders". Any children type not listed falls
			// under "Edit Project Folders".
			if( childrenTypeId.byteValue() == Repository.DATA_TYPE_ID_CONTENT ) {
				if( ClientRights.isRightEnabled( "Edit Content Folders" ) ) {
					dataWindow = new FolderWindow( dataObject );
				}
			} else if( childrenTypeId.byteValue() == Repository.DATA_TYPE_ID_STRING ) {
				if( ClientRights.isRightEnabled( "Edit String Folders" ) ) {
					dataWindow = new FolderWindow( dataObject );
				}
			} else if( childrenTypeId.byteValue() == Repository.DATA_TYPE_ID_BUILD_GENERATOR ) {
				if( ClientRights.isRightEnabled( "Edit Build Generator Folders" ) ) {
					dataWindow = new FolderWindow( dataObject );
				}
			} else {
				if( ClientRights.isRightEnabled( "Edit Project Folders" ) ) {
					dataWindow = new FolderWindow( dataObject );
				}
			}
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_PROJECT ) {
			
			if( ClientRights.isRightEnabled( "Edit Project" ) ) {
				// A project with a null or empty id is new, so it opens the creation wizard. The
				// wizard is not entered in the open-window map.
				boolean newData = dataId == null || dataId.equals( "" );
				if( newData ) {
					new ProjectCreationWizard( dataObject ).setVisible( true );
				} else {
					dataWindow = new ProjectWindow( dataObject );
				}
			}
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_LANGUAGE ) {
			
			dataWindow = new LanguageWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_FONT ) {
			
			dataWindow = new FontWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_VIEW_TEMPLATE ) {
		
			dataWindow = new ViewTemplateWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_CUSTOM ) {
			
			dataWindow = new CustomFieldWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_EXPORT_TEMPLATE ) {
		
			dataWindow = new ExportTemplateWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_BUILD_GENERATOR ) {
			
			dataWindow = new BuildGeneratorWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE ) {
			
			dataWindow = new BuildFileTemplateWindow( dataObject );
		
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_DIALOGUE_CHARACTER ) {
			
			dataWindow = new DialogueCharacterWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_STRING_TYPE ) {
			
			dataWindow = new StringTypeWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_AUDIO_EFFECT ) {
			
			dataWindow = new AudioEffectWindow( dataObject );
			
		} else if( dataTypeId.byteValue() == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN ) {
			
			dataWindow = new AudioEffectChainWindow( dataObject );
		
		}
		
		if( dataWindow != null ) {
			dataWindow.setVisible( true );
			
			// Windows for objects without an id are shown but not tracked, so a second open
			// request for such an object creates another window.
			if( dataId != null ) {
				// Add the new window to the map of opened windows
				openedWindows.remove( dataId );
				openedWindows.put( dataId, dataWindow );
			}
		}
		ApplicationEngine.setCursorNormal( this );
	}
	
	public String showInputDialog( String title, String messageText, String defaultValue, Component parentComponent ) {
		if( ApplicationEngine.getApplicationMode() == ApplicationEngine.APP_MODE_SILENT ) {
			return defaultValue;
		} else {
			// In silent mode the default is returned without asking. Otherwise `JOptionPane`
			// returns null when the user cancels.
			return (String) JOptionPane.showInputDialog( parentComponent,
				messageText, title, JOptionPane.PLAIN_MESSAGE, null, null, defaultValue );
		}
	}
	
	/**
	 * In silent mode the answer is always `OPTION_NO`. Otherwise the dialog runs on the event
	 * thread, and callers on other threads block in `invokeAndWait` until `showDialog` returns.
	 * `hideWaitMessage` is called inside that event-thread code because it acts only there, so a
	 * wait dialog cannot stay on top of the question.
	 */
	public int showYesNoDialog( String captionText, String messageText, Component parentComponent ) {
		
		if( ApplicationEngine.getApplicationMode() == ApplicationEngine.APP_MODE_SILENT ) {
			return OPTION_NO;
		} else {
			if( parentComponent == null ) {
				parentComponent = this;
			}
			Object[] options = { "Yes", "No" };
			final OptionDialog yesNo = new OptionDialog( captionText, messageText,
				parentComponent, options );
			if( SwingUtilities.isEventDispatchThread() ) {
				hideWaitMessage();
				yesNo.showDialog();
			} else {
				try {
					SwingUtilities.invokeAndWait( new Runnable() {
						@Override
						public void run() {
							hideWaitMessage();
							yesNo.showDialog();
						}
					} );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				} catch( InvocationTargetException e ) {
					e.printStackTrace();
				}
			}
			// Read after `invokeAndWait` even when it threw, in which case the result is whatever
			// `OptionDialog` holds at that point.
			return yesNo.getResult();
		}
	} 
	
	/**
	 * Same threading as `showYesNoDialog`, but with no silent-mode branch, and the result can also
	 * be `OPTION_CANCEL`.
	 */
	public int showYesNoCancelDialog( String captionText, String messageText, Component parentComponent ) {
		if( parentComponent == null ) {
			parentComponent = this;
		}
		Object[] options = { "Yes", "No", "Cancel" };
		final OptionDialog optionDialog = new OptionDialog( captionText, messageText,
			parentComponent, options );
		if( SwingUtilities.isEventDispatchThread() ) {
			hideWaitMessage();
			optionDialog.showDialog();
		} else {
			try {
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run() {
						hideWaitMessage();
						optionDialog.showDialog();
					}
				} );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			} catch( InvocationTargetException e ) {
				e.printStackTrace();
			}
		}
		return optionDialog.getResult();
	} 
	
	/**
	 * In silent mode the message goes to standard output as "title: text". Otherwise the message
	 * box is built on the event thread, and callers on other threads wait in `invokeAndWait` until
	 * it is closed. The text is then also sent to debug output.
	 */
	@Override
	public void outputMessageBox( final String title, final String text ) {
		if( ApplicationEngine.getApplicationMode() == ApplicationEngine.APP_MODE_SILENT ) {
			System.out.println( title+": "+text );
		} else {
			if( SwingUtilities.isEventDispatchThread() ) {
				createMessageBox( text, title );
			} else {
				try {
					SwingUtilities.invokeAndWait( new Runnable() {
						@Override
						public void run() {
							createMessageBox( text, title );
						}
					} );
				} catch( InterruptedException e ) {
					e.printStackTrace();
				} catch( InvocationTargetException e ) {
					e.printStackTrace();
				}
			}
			Debug.output( "outputMessageBox", text );
		}
	} 
	
	/**
	 * The parameters come as text first, then title. A text containing "<html>" anywhere
	 * (case-sensitive) is rendered as HTML in a read-only, copyable editor pane sized 600×200. If
	 * building that pane throws, the plain text is used as the message instead.
	 */
	private void createMessageBox( final String text, String title ) {
		final ClientDesktop desk = this;
		hideWaitMessage();
		
		JOptionPane op = new JOptionPane();
		try {
			final JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable( false );
			if( text.indexOf( "<html>" ) != -1 ) {
				// Assume text is HTML
				editorPane.setContentType( "text/html" );
			} 
			editorPane.setText( text );
			// `JOptionPane` dialogs are not resizable. Once the editor pane is placed in its
			// dialog, this listener makes the dialog resizable so long texts can be enlarged.
			editorPane.addHierarchyListener( new HierarchyListener() {
			
				@Override
				public void hierarchyChanged( HierarchyEvent e ) {
					Window window = SwingUtilities.getWindowAncestor( editorPane );
				    if( window instanceof Dialog ) {
				        Dialog dialog = (Dialog) window;
				        if( !dialog.isResizable() ) {
				            dialog.setResizable( true );
				        }
				    }
				}
			});
			
			// Add popup menu with key bindings to component
			editorPane.setComponentPopupMenu( TransferManager.createCopyPopupMenu() );
			GuiUtil.extendCutCopyPasteFeature( editorPane );
			
			JScrollPane pane = new JScrollPane( editorPane );
			pane.setPreferredSize( new Dimension( 600, 200 ) );
			op.setMessage( pane );
		} catch( Exception e ) {
			op.setMessage( text );
		}
		// `createDialog` returns a modal dialog, so `setVisible` blocks until the user closes the
		// box.
		final JDialog messageBox = op.createDialog( desk, title );
		messageBox.setLocationRelativeTo( desk );
		messageBox.setVisible( true );
	}
	
	@Override
	public void outputDebug( String text ) {}
	
	@Override
	public void outputResult( String type, String source, String text ) {}
	
	/**
	 * Null when the center container has no active view.
	 */
	public CenterView getActiveCenterView() {
		return (CenterView) centerViewContainer.getActiveView();
	}
	
	/**
	 * Leaving a view with unsaved changes requires confirmation; cancelling returns with nothing
	 * changed. Example: moving from an unchanged general view to "StringCenterView" finds it among
	 * the primary views and rebuilds the tabs as string view, then the enabled always-visible
	 * views, before activating it. An always-visible view id matches no primary, so only the final
	 * activation runs for it.
	 */
	public void setActiveCenterView( String viewId ) {

		boolean isSame = false;
		
		// Whenever changing the active CenterView, first make sure the current center view has safely 
		// closed.
		CenterView activeCenterView = getActiveCenterView();
		
		if( activeCenterView != null ) {
			if( !activeCenterView.getViewId().equals( viewId ) ) {
				// Activate the selected view
				if( activeCenterView.isDataChanged() ) {
					if( !activeCenterView.showSaveDataMessage() ) {
						// Cancel operation
						return;
					}
				} else if( StringCenterView.class.getSimpleName().equals( activeCenterView.getViewId() ) ) {
					// Column settings are saved only when the string view has no pending data
					// changes. Changed data goes through the save prompt above instead.
					StringCenterView stringCenterView = (StringCenterView) activeCenterView;
					stringCenterView.saveColumnProperties();
				}
			} else {
				isSame = true;
			}
		}
		
		if( !isSame ) {
			// Swap in the requested primary center view
			for( int i=0; i < primaryCenterViews.size(); i++ ) {
				CenterView centerView = primaryCenterViews.get( i );
				if( centerView.getViewId().equals( viewId ) ) {
					setPrimaryCenterView( centerView );
					break;
				}
			}
		}
		
		centerViewContainer.setViewActive( viewId );
	}
	
	public void setActiveTreeView( String viewId ) {
		treeViewContainer.setViewActive( viewId );
	}
	
	/**
	 * Primary views are searched before always-visible ones. Returns null when no id matches.
	 */
	public CenterView getCenterView( String viewName ) {
		
		for( int i=0; i < primaryCenterViews.size(); i++ ) {
			CenterView centerView = primaryCenterViews.get( i );
			if( centerView.getViewId().equals( viewName ) ) {
				return centerView;
			}
		}
		
		for( int i=0; i < alwaysVisibleCenterViews.size(); i++ ) {
			CenterView centerView = alwaysVisibleCenterViews.get( i );
			if( centerView.getViewId().equals( viewName ) ) {
				return centerView;
			}
		}
		return null;
	}
	
	/**
	 * Always-visible views are preferred, then the first matching primary view, then the general
	 * view. Because `generalCenterView` is set in `initialize`, a view is always found and the
	 * method returns true once the desktop is built.
	 */
	public boolean activateCenterViewSupportingDataType( final DataObject dataObject ) {
		
		// Always visible centerViews
		CenterView centerView = getCenterViewSupportingDataType( alwaysVisibleCenterViews, dataObject );
		
		// Primary centerViews (select the first matching)
		if( centerView == null ) {
			centerView = getCenterViewSupportingDataType( primaryCenterViews, dataObject );
		}
		
		// Default if no was found: GeneralCenterView
		if( centerView == null ) {
			centerView = generalCenterView;
		}
		// The data object is locked in the view before activation, so the view already holds it
		// when `setActiveCenterView` makes it active.
		if( centerView != null ) {

			// Lock the DataObject in the centerView
			centerView.setActiveDataObject( dataObject );
			
			// Activate the located centerView
			setActiveCenterView( centerView.getViewId() );
		}
		
		if( centerView != null ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Tries to activate the specified centerView with the specified dataobject locked
	 * @return activated CenterView is returned, or null if not located
	 */
	public CenterView activateCenterViewWithDataObject( String viewId, DataObject dataObject ) {
		
		// Returns the activated view, or null without changing anything when the id matches no
		// view. Primary views are checked first.
		for( int i=0; i < primaryCenterViews.size(); i++ ) {
			CenterView c = primaryCenterViews.get( i );
			if( c.getViewId().equals( viewId ) ) {
				c.setActiveDataObject( dataObject );
				setActiveCenterView( viewId );
				return c;
			}
		}
		
		for( int i=0; i < alwaysVisibleCenterViews.size(); i++ ) {
			CenterView c = alwaysVisibleCenterViews.get( i );
			if( c.getViewId().equals( viewId ) ) {
				c.setActiveDataObject( dataObject );
				setActiveCenterView( viewId );
				return c;
			}
		}
		return null;
	}
	
	/**
	 * @param listOfCenterViews can be either the primary or always visible views.
	 */
	public CenterView getCenterViewSupportingDataType( List<CenterView> listOfCenterViews, DataObject dataObject ) {
	
		// Returns the first view in list order that supports the object's own type. A view with
		// parent support enabled also matches on the children type; for example, a folder of
		// strings can match a view that supports strings.
		for( int i=0; i < listOfCenterViews.size(); i++ ) {
			CenterView c = listOfCenterViews.get( i );
			
			// First, we check if the dataobject is supported...
			if( c.isDataTypeSupported( dataObject.getDataTypeId(), true ) ) {
				return c;
			}
			// Then we check if the children is supported - this applies when using the centerview for folders
			else if( c.isParentSupportEnabled() ) {
				if( c.isDataTypeSupported( dataObject.getChildrenDataTypeId(), true ) ) {
					return c;
				}
			}
		}
		return null;
	}
	
	public void setPrimaryCenterView( CenterView centerView ) {
		// Rebuilds the tabs with the given view at index 0 and the always-visible views after it
		// in list order, then selects and activates tab 0.
		centerViewContainer.removeAllViews();
		centerViewContainer.addView( centerView, false );
		for( int i=0; i < alwaysVisibleCenterViews.size(); i++ ) {
			centerViewContainer.addView( alwaysVisibleCenterViews.get( i ), false );
		}
		centerViewContainer.getTabbedPane().setSelectedIndex( 0 );
		centerView.setActive( true );
	}
	
	/**
	 * Is independent of what is active as it is always placed in the first view slot
	 */
	public void setPrimaryLeftView( View view ) {
		
		// A null view is ignored. The primary left view always sits in tab 0 and is activated
		// before the additional views are re-added behind it.
		if( view == null ) return;
		
		leftViewContainer.removeAllViews();
		leftViewContainer.addView( view, false );
		view.setActive( true );
		for( int i=0; i < additionalVisibleLeftViews.size(); i++ ) {
			leftViewContainer.addView( additionalVisibleLeftViews.get( i ), false );
		}
		
		leftViewContainer.getTabbedPane().setSelectedIndex( 0 );
	}
	
	public Dimension getTreeViewContinerSize() {
		Dimension size = treeViewContainer.getSize();
		// Subtracts a fixed 15 from the width and 35 from the height; for example, 260×400 becomes
		// 245×365.
		return new Dimension( size.width-15, size.height-35 );
	}
	
	public Dimension getLeftViewContinerSize() {
		Dimension size = leftViewContainer.getSize();
		return new Dimension( size.width-15, size.height-35 );
	}
	
	/**
	 * Installs the container below the center views, activates its selected view, then places the
	 * divider from that view's initial height.
	 */
	public void setBottomViewContainer( ViewContainer viewContainer ) {
		splitPaneBottomView.setBottomComponent( viewContainer );
		viewContainer.setSelectedViewActive();
		updateBottomDividerLocation();
	}
	
	public ViewContainer getCenterViewContainer() {
		return centerViewContainer;
	}
	
	public void removeCenterView( String viewId ) {
		centerViewContainer.removeView( viewId );
	}
	
	public MenuAndToolBarManager getMenuAndToolBarManager() {
		return menuAndToolBarManager;
	}
	
	public SystemTreeView getTreeView() {
		return treeView;
	}
	
	public Point getCenterLocation() {
		// `getLocationOnScreen` throws `IllegalComponentStateException` if the container is not
		// showing.
		return centerViewContainer.getLocationOnScreen();
	}
	
	public void setCenterViewTabEnabled( String viewName, boolean enabled ) {
		centerViewContainer.setViewEnabled( viewName, enabled );
	}
	
	public void removeCenterViewTab( String viewName ) {
		centerViewContainer.removeView( viewName );
	}
	
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	public void showWaitMessage( String text ) {
		// Acts only on the event thread and outside silent mode; calls from other threads are
		// ignored. The dialog is created once and later calls just replace its text.
		if( SwingUtilities.isEventDispatchThread() && ApplicationEngine.getApplicationMode() != ApplicationEngine.APP_MODE_SILENT ) {
			if( waitDialog == null ) {
				waitDialog = new WaitDialog( text, this );
			} else {
				waitDialog.setText( text );
			}
			waitDialog.setVisible( true );
			ApplicationEngine.setCursorWait( waitDialog );
		}
	}
	
	public void hideWaitMessage() {
		if( SwingUtilities.isEventDispatchThread() && ApplicationEngine.getApplicationMode() != ApplicationEngine.APP_MODE_SILENT ) {
			if( waitDialog == null ) return;
			waitDialog.setVisible( false );
			ApplicationEngine.setCursorNormal( waitDialog );
		}
	}
	
	public ProgressManager getProgressManager() {
		if( progressManager == null ) {
			progressManager = new ProgressManager( statusBar );
		}
		return progressManager;
	}
	
	public void setSettingsToBeSaved() {
		
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		// Nothing is recorded until the user config has been loaded. Values are put into the
		// config only here; writing them to disk happens elsewhere.
		if( !userConfig.isLoaded() ) {
			return;
		}
		Integer width  = getWidth();
		Integer height = getHeight();
		Integer posX   = getX();
		Integer posY   = getY();
		Boolean maximized = false;
		
		// Counts as maximized only when the state is exactly `MAXIMIZED_BOTH`. Size and position
		// are stored only when not maximized, so the last normal geometry survives a maximized
		// session.
		int extendedState = getExtendedState();
		if( extendedState == ( JFrame.MAXIMIZED_BOTH ) ) {
			maximized = true;
		}
		
		if( !maximized ) {
			userConfig.setSetting( "Desktop/Width", width.toString() );
			userConfig.setSetting( "Desktop/Height", height.toString() );
			userConfig.setSetting( "Desktop/PosX", posX.toString() );
			userConfig.setSetting( "Desktop/Y", posY.toString() );
		}
		userConfig.setSetting( "Desktop/Maximized", maximized.toString() );
		
		if( menuAndToolBarManager != null ) {
			userConfig.setSetting( "User/AutoLogin", "" + menuAndToolBarManager.isAutologinEnabled() );
			userConfig.setSetting( "DataObjectsVisited", menuAndToolBarManager.getSelectedPathsAsString() );
		}
		
		if( favoritesView != null ) {
			favoritesView.setSettingsToBeSaved();
		}
		
		if( buildView != null ) {
			buildView.setSettingsToBeSaved();
		}
		
		// Remember the project we are working in
		
		String[] lastVisitedProjectModule = ApplicationEngine.getLastVisitedProjectModule();
		// Index 0 is the project and index 1 the module.
		// `checkAndPrepareLoadingOfLastVisitedProject` reads both back on the next start.
		userConfig.setSetting( "User/LastVisitedProject", lastVisitedProjectModule[0] );
		userConfig.setSetting( "User/LastVisitedModule", lastVisitedProjectModule[1] );
		
		if( !initializing ) {
			// Divider location - treeview, left views
			Integer divLocation;
		
			divLocation = splitNavigator.getDividerLocation();
			userConfig.setSetting( "Desktop/Dividers/NavigatorDivLocation", divLocation.toString() );
		
			divLocation = splitPaneLeftView.getDividerLocation();
			userConfig.setSetting( "Desktop/Dividers/LeftDivLocation", divLocation.toString() );
		
			// Bottom
			divLocation = getHeight() - splitPaneBottomView.getDividerLocation();
			// Stored as a distance from the frame bottom. For example, a 900-pixel frame with the
			// divider at 600 stores 300.
			userConfig.setSetting( "Desktop/Dividers/BottomDivLocation", divLocation.toString() );
		}
		
		// Store settings for all views
		if( centerViewContainer != null ) {
			// Only the views currently placed in the center container store their settings.
			List<View> views = centerViewContainer.getViews();
			for( int i=0; i < views.size(); i++ ) {
				views.get( i ).setSettingsToBeSaved();
			}
		}
	}

	@Override
	public void processComponentEvent( ComponentEvent e ) {
		// On every resize the bottom divider is placed again, so the bottom area keeps the active
		// view's height. For example, growing from 750 to 900 pixels with a height of 250 moves
		// the divider from 500 to 650.
		switch( e.getID() ) {
			case ComponentEvent.COMPONENT_RESIZED:
				updateBottomDividerLocation();
				break;
		}
		super.processComponentEvent( e );
	}
	
	public void exitSafe() {
		
		// Close any remaining open windows
		boolean done = closeAllOpenDataWindows();
		// Exits only if every data window closed and the string view agreed to close. Any refusal
		// returns and leaves the application running. The string view is asked even when it is not
		// currently in the tabs.
		if( !done ) {
			return;
		}
		if( stringCenterView != null ) {
			done = stringCenterView.closeView();
			if( !done ) {
				return;
			}
		}
		ApplicationEngine.exitApplication( true );
	}
	
	@Override
	public void processWindowEvent( WindowEvent e ) {
		
		switch( e.getID() ) {
			
			// Closing is consumed here and routed to `exitSafe`, which may cancel the exit.
			case WindowEvent.WINDOW_CLOSING:
				exitSafe();
				return;
		}
		super.processWindowEvent( e );
	}

	// Create our own RootPane in order to add key bindings
	@Override
    protected JRootPane createRootPane() {
		// `JFrame` builds its root pane during construction, before the constructor body runs. The
		// bindings use `WHEN_IN_FOCUSED_WINDOW`, so F1 (help page), F5 (`refreshAction`) and
		// Ctrl+S (save view data) work wherever focus is in this window.
		JRootPane rootPane = new JRootPane();
		
	    // Add F1 button
	    InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
	    KeyStroke strokeF1 = KeyStroke.getKeyStroke( "F1" );
	    Action actionListenerF1 = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed( ActionEvent actionEvent ) {
				ApplicationEngine.showHelpPage( "http://help.vendor.example/113/jv12-56/" );
	    	}
	    };
	    inputMap.put( strokeF1, "F1"  );
	    rootPane.getActionMap().put( "F1", actionListenerF1 );
	    
	    // Add F5 button
	    KeyStroke strokeF5 = KeyStroke.getKeyStroke( "F5" );
	    Action actionListenerF5 = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed( ActionEvent actionEvent ) {
				refreshAction();
	    	}
	    };
	    inputMap.put( strokeF5, "F5"  );
	    rootPane.getActionMap().put( "F5", actionListenerF5 );
	    
	    // Add ctrl + S
	    KeyStroke sctrlS = KeyStroke.getKeyStroke( "ctrl S" );
	    Action actionListenerCtrlS = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed( ActionEvent actionEvent ) {
				
				ApplicationEngine.saveViewData();
	    	}
	    };
	    inputMap.put( sctrlS, "ctrl S"  );
	    rootPane.getActionMap().put( "ctrl S", actionListenerCtrlS );
	    
	    return rootPane;
	}
	
	/**
	 * Skips exactly one divider event after a programmatic move. For a user drag on the bottom
	 * split, the space below the divider becomes the active view's initial height, with its width
	 * unchanged. For example, a 900-pixel frame and a new location of 620 store 280.
	 */
	@Override
	public void propertyChange( PropertyChangeEvent e ) {

		if( e.getPropertyName().equals( "dividerLocation" ) ) {
			
			if( dividerLocationUpdated ) {
				dividerLocationUpdated = false;
				return;
			}
		
			JSplitPane splitPane = (JSplitPane) e.getSource();
			Number value = (Number) e.getNewValue();
			if( splitPane.getName().equals( "splitPaneBottomView" ) ) {
		
				Component component = splitPaneBottomView.getBottomComponent();
				if( component instanceof ViewContainer ) {
					ViewContainer viewContainer = (ViewContainer) component;
					View activeView = viewContainer.getActiveView();
					if( activeView != null ) {
						Integer iVal = getHeight() - value.intValue();
						activeView.setInitialSize( activeView.getInitialWidth(), iVal );
					}
				}
			}
		}
	}
	
	protected class ApplicationGlassPane extends JPanel implements AWTEventListener {    
		private static final long serialVersionUID = 1L;
		
		protected JFrame frame;
	    /**
	     * Last mouse position in glass-pane coordinates, or null after the mouse leaves the frame.
	     */
	    protected Point point = new Point();
	    
	    public ApplicationGlassPane( JFrame frame ) {
			super(null);
			
			this.frame = frame;
			setOpaque(false);
	    }
	    
	    @Override
	    protected void paintComponent( Graphics g ) {}
	    
	    /**
	     * For mouse events inside the frame, tracks the mouse position relative to the glass pane
	     * and marks the application as active.
	     */
		@Override
	    public void eventDispatched(AWTEvent event) {
	        if( event instanceof MouseEvent ) {

	            MouseEvent mouseEvent = (MouseEvent) event;
	            // The toolkit listener sees events from every window, so events from components
	            // outside this frame are dropped.
	            if( !SwingUtilities.isDescendingFrom(mouseEvent.getComponent(), frame ) ) {
	                return;
	            }

	            if( mouseEvent.getID() == MouseEvent.MOUSE_EXITED && mouseEvent.getComponent() == frame  ) {
	                point = null;          	// Out of the frame
	            } else {
	                // Any other mouse event inside the frame is converted to glass-pane
	                // coordinates before its point is kept. Every accepted event marks the
	                // application active.
	                mouseEvent = SwingUtilities.convertMouseEvent( mouseEvent.getComponent(), mouseEvent, frame.getGlassPane() );
	                point = mouseEvent.getPoint();
	            }
	            
		     	ApplicationEngine.setApplicationActive();
	        } 
	    }
		
		@Override
		public boolean contains(int x, int y) {
	        // Let events pass through unless mouse listeners have been added to the glass pane
	        return getMouseListeners().length != 0
	            || getMouseMotionListeners().length != 0
	            || getMouseWheelListeners().length != 0 ? super.contains(x, y) : false;
	    }
	} 
	
	/**
	 * Unsaved center-view changes must be confirmed first. After a full refresh, a selected string
	 * folder, or the folder that contains a selected string, is unloaded and reloaded through its
	 * project. Selections of other types, or folders whose project is not loaded, get only the
	 * refresh.
	 */
	public void refreshAction() {
		
		// Make sure the active open CenterView has applied it's changes for the selected dataobject
		CenterView activeCenterView = getActiveCenterView();
		if( activeCenterView != null && activeCenterView.isDataChanged() ) {
			if( !activeCenterView.showSaveDataMessage() ) {
				// Cancel operation
				return;
			}
		}
		ApplicationEngine.setApplicationWaitEnabled( true );
		DataController.refreshAndWait();
		
		// Reload the string folder of the selection (type 9 = folder, type 6 = string)
		DataObject selDataObject = ApplicationEngine.getSelelectedDataObject();
		if( selDataObject != null && 
			((selDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER && selDataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING) ||
			(selDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) ) ) {
			DataObject stringFolderDataObject = null;
			// For a string, its parent is taken as the folder. A string with no parent skips the
			// reload.
			if( selDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING ) {
				stringFolderDataObject = selDataObject.getParentDataObject();
			} else {
				stringFolderDataObject = selDataObject; 
			}
			if( stringFolderDataObject != null ) {
				Project project = ProjectManager.getProject( stringFolderDataObject.getProjectId() );
				if( project != null ) {
					DataController.unloadFolder( stringFolderDataObject );
					project.loadFolder( stringFolderDataObject.getDataId(), true, true );
				}
			}
		}
		ApplicationEngine.setApplicationWaitEnabled( false );
	}
	
	public void actionPerformed( ActionEvent e ) {
		
		String actionCommand = e.getActionCommand();
		
		// Commands are matched by exact string, except text size. Unknown commands fall through
		// with no effect.
		if( actionCommand.equals( "exit" ) ) {
			
			exitSafe();
			
		} else if( actionCommand.equals( "about" ) ) {
			
			// The message starts with "<html>", so `createMessageBox` renders it as HTML with the
			// current frame title.
			outputMessageBox( "About", "<html>" +
				getTitle() + "<br><br>" +
				"(c) Copyright Example Vendor.  All rights reserved." );
			
		} else if( actionCommand.equals( "changepassword" ) ) {
			
			ChangePasswordWindow window = new ChangePasswordWindow( ApplicationEngine.getDesktop() );
			window.setVisible( true );
			
		} else if( actionCommand.equals( "refresh" ) ) {
			
			refreshAction();
		
		} else if( actionCommand.equals( "expand_all" ) || actionCommand.equals( "collapse_all" ) ) {
			
			// Ignored here
			
		} else if( actionCommand.equals( "export_dataobject" ) ) {
			
			DataObjectExportWindow.openWindow( this, ApplicationEngine.getSelelectedDataObject() );
		
		} else if( actionCommand.equals( "connect" ) ) {
			
			ApplicationEngine.login();
			menuAndToolBarManager.setConnected( true );
			
		} else if( actionCommand.equals( "disconnect" ) ) {
			
			ApplicationEngine.disconnectFromServer( true );
			menuAndToolBarManager.setConnected( false );
			
		} else if( actionCommand.equals( "api_test_console" ) ) {
		
			this.createAdminConsoleWindow();
			
		} else if( actionCommand.equals( "dataobject_info_window" ) ) {
		
			openDataObjectInfoWindow( ApplicationEngine.getSelelectedDataObject(), false );
			
		} else if( actionCommand.equals( "find" ) ) {
			
			// The string view is activated before its find or replace tab opens, so the dialog
			// works against the view now on screen.
			setActiveCenterView( "StringCenterView" );
			stringCenterView.showFindAndReplaceDialog( FindReplaceTextDialog.TAB_FIND );
			
		} else if( actionCommand.equals( "replace" ) ) {
			
			setActiveCenterView( "StringCenterView" );
			stringCenterView.showFindAndReplaceDialog( FindReplaceTextDialog.TAB_REPLACE );
			
		} else if( actionCommand.equals( "newstr" ) ) {
			
			ApplicationEngine.addNewString();
			
		} else if( actionCommand.equals( "newstrfolder" ) ) {
			
			ApplicationEngine.addNewStringFolder();
			
		} else if( actionCommand.equals( "reorder_string_folder" ) ) {
		
			// The string folder is re-ordered only on an explicit Yes. Silent mode answers No.
			int res = showYesNoDialog( "Re-order?", "Are you sure you wish to re-order the childOrder-column to match the current sort order?", this );
			if( res == ClientDesktop.OPTION_YES ) {
				stringCenterView.reOrderStringFolder();
			}
			
		} else if( actionCommand.equals( "delete_string" ) ) {
			
			ApplicationEngine.deleteString();
			
		} else if( actionCommand.equals( "delete_string_folder" ) ) {

			ApplicationEngine.deleteStringFolder();
			
		} else if( actionCommand.equals( "build" ) ) {
			
			// A selected build generator runs immediately. Any other selection builds its whole
			// project, which assumes the project is loaded. With nothing selected, nothing
			// happens.
			DataObject dataObject = ApplicationEngine.getSelelectedDataObject();
			if( dataObject == null ) {
				return;
			}
			
			// Data type 17: build generator
			if( dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_BUILD_GENERATOR ) {
				BuildGeneratorNode.runBuildGeneratorNow( dataObject );
			} else {
				ProjectManager.getProject( dataObject.getProjectId() ).generateBuildData();
			}
			
		} else if( actionCommand.equals( "build1" ) ) {
			
			// Runs build favorite 1 to 5 from the toolbar through the build view, which therefore
			// has to exist.
			buildView.runBuildGenerator( menuAndToolBarManager.getBuildFavorite( 1 ) );
			
		} else if( actionCommand.equals( "build2" ) ) {
			
			buildView.runBuildGenerator( menuAndToolBarManager.getBuildFavorite( 2 ) );
			
		} else if( actionCommand.equals( "build3" ) ) {
			
			buildView.runBuildGenerator( menuAndToolBarManager.getBuildFavorite( 3 ) );
			
		} else if( actionCommand.equals( "build4" ) ) {
			
			buildView.runBuildGenerator( menuAndToolBarManager.getBuildFavorite( 4 ) );
			
		} else if( actionCommand.equals( "build5" ) ) {
			
			buildView.runBuildGenerator( menuAndToolBarManager.getBuildFavorite( 5 ) );
		
		} else if( actionCommand.equals( "skinSelected" ) ) {
			
			// The skin to apply is taken from the source menu item's name.
			JMenuItem menuItem = (JMenuItem) e.getSource();
			ApplicationEngine.setSkin( menuItem.getName() );
			
		} else if( actionCommand.equals( "welcome" ) ) {
			
			ApplicationEngine.showHelpPage( "http://help.vendor.example/113/jv12-56/" );
			
		} else if( actionCommand.equals( "help" ) ) {
		
			ApplicationEngine.showHelpPage( "http://help.vendor.example/113/jv12-56/" );
			
		} else if( actionCommand.equals( "about" ) ) {
		
		} else if( actionCommand.equals( "forcecheckin" ) ) {
		
			ApplicationEngine.forceCheckInOfSelectedDataObject();
			
		} else if( actionCommand.equals( "cut" ) ) {
			
			TransferManager.cut();
			
		} else if( actionCommand.equals( "copy" ) ) {
			
			TransferManager.copy();
			
		} else if( actionCommand.equals( "paste" ) ) {
			
			TransferManager.paste();
		
		} else if( actionCommand.equals( "settings" ) ) {
			
			ClientDesktop.openSettingsWindow();
			
		} else if( actionCommand.equals( "save" ) ) {
		
			ApplicationEngine.saveViewData();
			
		} else if( actionCommand.equals( "forward" ) ) {
			
			ApplicationEngine.goToNextNode();
		
		} else if( actionCommand.equals( "back" ) ) {
			
			ApplicationEngine.goToPreviousNode();
			
		} else if( actionCommand.equals( "home" ) ) {
			
			ApplicationEngine.goToHomePath();
			
		} else if( actionCommand.equals( "favorites" ) ) {
			
			// Adds the tree selection, not the center selection, and relies on the favorites view
			// existing.
			DataObject treeDataObject = ApplicationEngine.getSelelectedTreeDataObject();
			favoritesView.addFavorite( treeDataObject );
			
		} else if( actionCommand.equals( "undo" ) ) {
			
			menuAndToolBarManager.undo();
			
		} else if( actionCommand.equals( "redo" ) ) {
			
			menuAndToolBarManager.redo();
			
		} else if( actionCommand.equals( ACTION_CLIENT_INACTIVE ) ) {
			
			ApplicationEngine.setApplicationInactive();
		
		} else if( actionCommand.indexOf( "textsize" ) != -1 ) {
			
			// Any command containing "textsize" is taken as that prefix followed by a number;
			// "textsize14" applies size 14.
			String size = actionCommand.substring( "textsize".length() );
			ApplicationEngine.setApplicationTextSize( StringUtility.stringToInteger( size ), false );
			
		}
	} // actionPerformed

	public void openDataObjectInfoWindow( DataObject dataObject, boolean openNewWindow ) {
		
		DataObjectInformationWindow window = null;
		
		// A new window is created on request and is not tracked. Otherwise the shared window is
		// reused, and created again if it was never made or has been disposed (then it is no
		// longer displayable). The window is shown before the data object is set.
		if( openNewWindow ) {
			window = new DataObjectInformationWindow();
		} else {
			if( dataObjectInformationWindow == null || !dataObjectInformationWindow.isDisplayable() ) {
				dataObjectInformationWindow = new DataObjectInformationWindow();
			}
			window = dataObjectInformationWindow;
		}
		window.setVisible( true );
		window.setActiveDataObject( dataObject );
	}
	
	/**
	 * Updates the information window, if it is open, with the specified dataobject
	 */
	public void updateDataObjectInfoWindow( DataObject dataObject ) {
		// Only the shared window is updated. Untracked windows made with `openNewWindow` keep
		// their data.
		if( dataObjectInformationWindow == null || !dataObjectInformationWindow.isDisplayable() ) {
			return;
		}
		dataObjectInformationWindow.setVisible( true );
		dataObjectInformationWindow.setActiveDataObject( dataObject );
	}
	
	public void refreshFavoritesView() {
		if( favoritesView == null ) return;
		favoritesView.refresh();
	}
	
	public void refreshBuildView() {
		if( buildView == null ) return;
		buildView.refresh();
	}
	
	public BuildView getBuildView() {
		return buildView;
	}
	
	private static void openSettingsWindow() {
		// The settings window shows the general view first, then the content handler view.
		SettingsView[] views = new SettingsView[] {
    		new GeneralSettingsView(),
    		new ContentHandlerView(),
    	};
    	SettingsWindow window = new SettingsWindow( ApplicationEngine.getDesktop(), "Client Settings", views );
    	window.setVisible( true );
	}

	public static void main( String args[] ) {
		
		// Set working directory
		ApplicationEngine.setWorkingDirectory( true );
		
		// Start logging before doing anything else
		ApplicationEngine.setLogEnabled( true );
		// Logging starts before argument parsing, so runtime details, the raw arguments and the
		// working directory are logged even if startup fails later.
		ApplicationEngine.printToLog( ApplicationEngine.getRuntimeInformation(), false );
		
		StringBuffer argsUsed = new StringBuffer();
		for( int i=0; i < args.length; i++ ) {
			argsUsed.append( " " + args[i] );
		}
		ApplicationEngine.printToLog( "Program arguments: " + argsUsed.toString(), false );
		ApplicationEngine.printToLog( "Working directory: " + ApplicationEngine.getWorkingDirectory() + "\r\n", false );
		
		// Arguments are parsed before the configuration managers and memory limit are initialized,
		// in this order.
		CmdLineArgManager.parseArgList( args );
		
		// Initialize File Configuration Managers
		ApplicationEngine.initializeFileConfigurationManagers();
		
		// Initialize max mem
		ApplicationEngine.initializeMaxMem();
		
		// Mac OS X and Linux run bootstrapped
		String OS = (System.getProperty("os.name")).toUpperCase(Locale.ROOT);
		
		// Windows runs directly. Operating system names containing "MAC" or "NUX" mark the run as
		// bootstrapped.
		if( OS.contains("WIN") ) {
			// Nothing
		
		} else if( OS.contains("MAC") ) {
			// MAC OS X
			ApplicationEngine.setBootstrapped( true );
			
		} else if( OS.contains("NUX") ) {
			// Linux
			ApplicationEngine.setBootstrapped( true );
		}
		
		if( ApplicationEngine.isBootstrapped() ) { 
			ApplicationEngine.printToLog( "Bootstrapping the Application", true );
			boolean bootstrap = false;
			String bootstrapType = null;
			
			// Scans every argument. "--bootstrap" requests a hand-off, and when several type flags
			// are given, the last one wins.
			for( int i=0; i < args.length; i++ ) {
				if( args[i].equals( "--bootstrap" ) ) {
					bootstrap = true;
				} else if( args[i].equals( "--bootstrap-startup" ) ) {
					bootstrapType = "bootstrap-startup";
				} else if( args[i].equals( "--bootstrap-version" ) ) {
					bootstrapType = "bootstrap-version";
				}
			}
			if( bootstrapType != null ) {
				ApplicationEngine.printToLog( "Bootstrap mode: " + bootstrapType, true );
			}
			
			// A bootstrap request is handled entirely by `BootstrapManager`, and no GUI is created
			// in this process.
			if( bootstrap ) {
				BootstrapManager.bootstrapApplication( args, bootstrapType );
				return;
			}
			// Append trailing separator to installDir
			String installDir = ApplicationEngine.getWorkingDirectory();
			// Ensures a trailing separator, so "/opt/app" is stored as "/opt/app/". It is stored
			// only when no bootstrap mode is set.
			if( installDir.charAt( installDir.length()-1 ) != File.separatorChar ) {
				installDir += File.separatorChar;
			}
			
			if( ApplicationEngine.getBootstrapMode() == null ) {
				ClientConfig clientConfig = ApplicationEngine.getClientConfig();
				clientConfig.setSetting( "install_dir", installDir );
				clientConfig.saveSettings();
			}
			
			// Outside development and with no bootstrap mode set, every branch below starts a
			// bootstrapped client and returns, so no GUI is created in this process. A newer
			// published version is started if one exists; otherwise this version is made available
			// in the home directory and started.
			if( !ApplicationEngine.isDevelopmentEnvironment() && ApplicationEngine.getBootstrapMode() == null ) {
				
				String thisVersion = ApplicationEngine.getVersion().getModuleVersion();
				String latestVersion = BootstrapManager.findLatestVersion();
				if( latestVersion != null ) {
					BootstrapVersion bvThisVersion   = new BootstrapVersion( thisVersion );
					BootstrapVersion bvLatestVersion = new BootstrapVersion( latestVersion );
					// A positive result means the latest version is newer than this one.
					int result = bvLatestVersion.compareTo( bvThisVersion );
					
					if( result > 0 ) {
						String mode = "bootstrap-startup";
						BootstrapManager.bootstrapClient( latestVersion, mode );
						return;
					} else {
						// This version was the latest or greater
						if( !BootstrapManager.isVersionInstalled( thisVersion ) ) {
							// Copies this version only if it is not already installed.
							BootstrapManager.copyThisVersionToHomeDirectory();
						}
						String mode = "bootstrap-startup";
						BootstrapManager.bootstrapClient( thisVersion, mode );
						return;
					}
				} else {
					// No latest version found: start this version bootstrapped
					BootstrapManager.copyThisVersionToHomeDirectory();
					String mode = "bootstrap-startup";
					BootstrapManager.bootstrapClient( thisVersion, mode );
					return;
				}
			}
		}
		
		// Schedule a job for the event-dispatching thread: creating and showing this application's GUI.
		javax.swing.SwingUtilities.invokeLater( new Runnable() {
			// Reached on Windows, or on bootstrapped systems in development or when a bootstrap
			// mode is set. The frame is then created and shown on the event thread.
			@Override
			public void run() {
				ClientDesktop.createAndShowGUI();
			}
		} );
	}
	
}
