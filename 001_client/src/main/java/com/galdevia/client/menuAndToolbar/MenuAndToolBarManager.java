/*
 * Builds and owns the client desktop's Swing menu bar and its two-row toolbar, and keeps the
 * enabled and selected states of those controls in step with the selected data object, the
 * connection, the undo state and the text size. The menu items and the toolbars are wired to the
 * desktop returned by ApplicationEngine.getDesktop(), so most clicks are handled there. This class
 * listens only to the path combo box and to undo-state events. The user's rights at construction
 * decide which items exist, so several button fields stay null and the state setters check for
 * that. The path combo keeps a most-recent-first history of visited paths, loaded from the user
 * config and exportable as a semicolon-joined string. Entering or picking a path there calls
 * ApplicationEngine.goToDataPath.
 */
package com.galdevia.client.menuAndToolbar;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientDesktop;
import com.galdevia.client.clientRights.ClientRights;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.undoManager.UndoEvent;
import com.galdevia.client.undoManager.UndoListener;
import com.galdevia.client.undoManager.UndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.views.leftViews.BuildView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.AccessRights;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Serves as the ActionListener only for the path combo box and its editor, and as the UndoListener
 * only for the currently attached UndoManager; every other control reports to the desktop instead.
 */
public class MenuAndToolBarManager implements ActionListener, UndoListener {
    /**
     * Menu bar and tool buttons for this Desktop.
     * The menu bar consists of the basic Menus File, Edit, View, Help, etc.	The
     * Main menu consists of MenuItems for all possible actions.
     *
     * The Toolbar consists of two panels: The first panel consists of
     * Buttons for Save, Find, Help,	etc. The second Panel shows a "Path"
     * or "Pseudofilename" of the node which is currently selected in
     * the TreeView, including a "Back", "Forward" and "Favorites" button.
     */
    private JMenuBar menuBar;
    /**
     * Outer toolbar container: the constructor puts the button row in its north slot and the path
     * row in its center.
     */
    private JPanel pnlToolBar;
    /**
     * pathToolBar holds back, forward and home. favoritesToolBar is created for the favorites
     * button, but createPathPanel then places that button directly into the path panel.
     */
    private MWToolBar buttonsToolBar, pathToolBar, favoritesToolBar;

    /**
     * These strings reach the desktop listener as action commands. The text size items append a
     * level to ACTION_TEXT_SIZE, which gives commands such as textsize-1 and textsize3.
     */
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_DISCONNECT = "disconnect";
    public static final String ACTION_SAVE = "save";
    public static final String ACTION_REFRESH = "refresh";
    public static final String ACTION_FIND = "find";
    public static final String ACTION_REPLACE = "replace";
    public static final String ACTION_API_TEST_CONSOLE = "api_test_console";
    public static final String ACTION_DATAOBJECT_INFO_WINDOW = "dataobject_info_window";
    public static final String ACTION_SETTINGS = "settings";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_NEW_STRING = "newstr";
    public static final String ACTION_NEW_STRING_FOLDER = "newstrfolder";
    public static final String ACTION_RE_ORDER_STRING_FOLDER = "reorder_string_folder";
    public static final String ACTION_DELETE_STRING = "delete_string";
    public static final String ACTION_DELETE_STRING_FOLDER = "delete_string_folder";
    public static final String ACTION_BUILD_STRINGS = "build";
    public static final String ACTION_SKIN_SELECTED = "skinSelected";
    public static final String ACTION_WELCOME = "welcome";
    public static final String ACTION_HELP = "help";
    public static final String ACTION_ABOUT = "about";
    public static final String ACTION_FORCE_CHECK_IN = "forcecheckin";
    public static final String ACTION_CHANGE_PASSWORD = "changepassword";
    public static final String ACTION_AUTO_LOGIN = "autologin";
    public static final String ACTION_FORWARD = "forward";
    public static final String ACTION_BACK = "back";
    public static final String ACTION_HOME = "home";
    public static final String ACTION_UNDO = "undo";
    public static final String ACTION_REDO = "redo";
    public static final String ACTION_FAVORITES = "favorites";
    public static final String ACTION_TEXT_SIZE = "textsize";

    /**
     * Commands for at most five build favorite buttons. addBuildGeneratorButton hands out build1
     * to build5 in the order the favorites are added, and getBuildFavorite maps the same number
     * back to its favorite.
     */
    public static final String ACTION_BUILD_1 = "build1";
    public static final String ACTION_BUILD_2 = "build2";
    public static final String ACTION_BUILD_3 = "build3";
    public static final String ACTION_BUILD_4 = "build4";
    public static final String ACTION_BUILD_5 = "build5";

    /**
     * Upper limit for the visited-path history in cmbPath. goToSelectedPath drops the last, oldest
     * entry once a new path pushes the count above this.
     */
    private static final int MAX_NUMBER_PATHS_STORED = 20;

    // Menues
    private JMenu menuFile;
    private JMenuItem miSettings, miChangePassword, miExit;
    /**
     * Its initial state comes from the User/AutoLogin setting, and isAutologinEnabled reads it
     * back.
     */
    private JCheckBoxMenuItem micbxAutoLogin;
    private JMenu menuEdit;
    private JMenuItem miCopy, miPaste, miFind, miReplace;
    private JMenu menuView;
    /**
     * These five radio items are not in a ButtonGroup. updateSelectedTextSize sets the selection
     * of each one explicitly.
     */
    private JRadioButtonMenuItem miTextSizeSmallest, miTextSizeSmall, miTextSizeNormal, miTextSizeBig,
            miTextSizeBiggest;
    /**
     * Stays null for users who are neither root administrator nor of the administrator client
     * type; setActionMenu checks for that before adding it.
     */
    private JMenu menuAdministration;
    /**
     * miForceCheckin stays null unless the Force CheckIn right is enabled as well.
     */
    private JMenuItem miApiTestConsole, miDataObjectInfoWindow, miForceCheckin;
    private JMenu menuHelp;
    private JMenuItem miWelcome, miHelp, miAbout;

    // Toolbar Buttons
    protected MWFlatButton btnCopy, btnPaste, btnUndo, btnRedo, btnSave, btnRefresh,
            btnSearch = null,
            btnReplace = null,
            btnHelp,
            btnBuildStrings = null,
            btnNewString = null,
            btnNewStringFolder = null,
            btnReorderStringFolder = null,
            btnDeleteString = null,
            btnDeleteStringFolder = null,
            btnForward = null,
            btnBack = null,
            btnHome = null,
            btnFavorites = null;

    // Path Panel
    private JPanel pnlPathPanel;
    /**
     * Editable history of visited paths, newest first. Its editor shows the current selection's
     * path wrapped in SelectedPathObject, and text typed by the user or an entry picked from the
     * list triggers navigation.
     */
    private JComboBox cmbPath;
    /**
     * Manager whose canUndo and canRedo drive btnUndo and btnRedo, and which undo and redo use
     * when a text component has focus; null when none is attached.
     */
    private UndoManager undoManager;
    /**
     * Re-entry guard for goToSelectedPath. The remove and select calls it makes on cmbPath can
     * fire action events back into actionPerformed, which would otherwise navigate a second time
     * mid-update.
     */
    private boolean selectingPath = false;

    /**
     * Favorites shown as build buttons, in button order. The list size is the number of the most
     * recently added button and never exceeds five.
     */
    private List<BuildView.Favorite> buildFavorites = new ArrayList<>();

    /**
     * The order matters: createToolBar and createPathPanel create buttonsToolBar and pnlPathPanel,
     * so both must run before those are added to pnlToolBar.
     */
    public MenuAndToolBarManager() {
        pnlToolBar = new JPanel(new BorderLayout());
        createMenuBar();
        createToolBar();
        createPathPanel();
        pnlToolBar.add(buttonsToolBar, BorderLayout.NORTH);
        pnlToolBar.add(pnlPathPanel, BorderLayout.CENTER);
    }

    /**
     * Every item gets the desktop as its ActionListener. Which menus exist is decided here once,
     * from the user's client type and rights; setActionMenu later only re-adds the menus built
     * here.
     */
    private void createMenuBar() {
        menuBar = new JMenuBar();

        menuFile = new JMenu("File");
        menuFile.setMnemonic('F');
        menuBar.add(menuFile);

        miChangePassword = new JMenuItem("Change Password...");
        miChangePassword.setActionCommand(ACTION_CHANGE_PASSWORD);
        miChangePassword.addActionListener(ApplicationEngine.getDesktop());
        miChangePassword.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_USER));
        menuFile.add(miChangePassword);

        menuFile.addSeparator();

        micbxAutoLogin = new JCheckBoxMenuItem("Login Automatically");
        micbxAutoLogin.setActionCommand(ACTION_AUTO_LOGIN);
        micbxAutoLogin.addActionListener(ApplicationEngine.getDesktop());
        // Only the exact string true checks the box; any other stored value leaves it unchecked.
        boolean autoLoginEnabled = ApplicationEngine.getUserConfig().getSetting("User/AutoLogin").equals(
                "true");
        micbxAutoLogin.setState(autoLoginEnabled);
        menuFile.add(micbxAutoLogin);

        menuFile.addSeparator();

        miExit = new JMenuItem("Exit");
        miExit.setMnemonic('X');
        miExit.setActionCommand(ACTION_EXIT);
        miExit.addActionListener(ApplicationEngine.getDesktop());
        miExit.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
        menuFile.add(miExit);

        menuEdit = new JMenu("Edit");
        menuEdit.setMnemonic('E');
        menuBar.add(menuEdit);

        miCopy = new JMenuItem("Copy");
        // getMenuShortcutKeyMask supplies the platform's menu modifier, Ctrl on most systems and
        // Command on macOS.
        miCopy.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Uses the same literal command string as btnCopy, so the menu item and the button take
        // the same path in the desktop listener.
        miCopy.setActionCommand("copy");
        miCopy.addActionListener(ApplicationEngine.getDesktop());
        miCopy.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
        menuEdit.add(miCopy);

        miPaste = new JMenuItem("Paste");
        miPaste.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        miPaste.setActionCommand("paste");
        miPaste.addActionListener(ApplicationEngine.getDesktop());
        miPaste.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_PASTE));
        menuEdit.add(miPaste);

        menuEdit.addSeparator();

        miFind = new JMenuItem("Find...");
        miFind.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        miFind.setActionCommand(ACTION_FIND);
        miFind.addActionListener(ApplicationEngine.getDesktop());
        miFind.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SEARCH));
        menuEdit.add(miFind);

        miReplace = new JMenuItem("Replace...");
        miReplace.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        miReplace.setActionCommand(ACTION_REPLACE);
        miReplace.addActionListener(ApplicationEngine.getDesktop());
        menuEdit.add(miReplace);

        menuEdit.addSeparator();

        miSettings = new JMenuItem("Settings...");
        miSettings.setActionCommand(ACTION_SETTINGS);
        miSettings.addActionListener(ApplicationEngine.getDesktop());
        menuEdit.add(miSettings);

        menuView = new JMenu("View");
        menuView.setMnemonic('V');
        menuBar.add(menuView);

        miTextSizeSmallest = new JRadioButtonMenuItem("Smallest Text Size");
        // The five items produce textsize-1 through textsize3, matching the -1 to 3 levels listed
        // on updateSelectedTextSize.
        miTextSizeSmallest.setActionCommand(ACTION_TEXT_SIZE + "-1");
        miTextSizeSmallest.addActionListener(ApplicationEngine.getDesktop());

        menuView.add(miTextSizeSmallest);
        miTextSizeSmall = new JRadioButtonMenuItem("Small Text Size");
        miTextSizeSmall.setActionCommand(ACTION_TEXT_SIZE + "0");
        miTextSizeSmall.addActionListener(ApplicationEngine.getDesktop());
        menuView.add(miTextSizeSmall);

        miTextSizeNormal = new JRadioButtonMenuItem("Normal Text Size");
        miTextSizeNormal.setActionCommand(ACTION_TEXT_SIZE + "1");
        miTextSizeNormal.addActionListener(ApplicationEngine.getDesktop());
        menuView.add(miTextSizeNormal);

        miTextSizeBig = new JRadioButtonMenuItem("Big Text Size");
        miTextSizeBig.setActionCommand(ACTION_TEXT_SIZE + "2");
        miTextSizeBig.addActionListener(ApplicationEngine.getDesktop());
        menuView.add(miTextSizeBig);

        miTextSizeBiggest = new JRadioButtonMenuItem("Biggest Text Size");
        miTextSizeBiggest.setActionCommand(ACTION_TEXT_SIZE + "3");
        miTextSizeBiggest.addActionListener(ApplicationEngine.getDesktop());
        menuView.add(miTextSizeBiggest);

        // Root administrators and administrator-type clients get the Administration menu; for
        // everyone else menuAdministration stays null.
        if (ApplicationEngine.isRootAdministrator() || ApplicationEngine.getUserClientType() == Repository.CLIENT_ADMINISTRATOR) {
            menuAdministration = new JMenu("Administration");
            menuAdministration.setMnemonic('A');
            menuBar.add(menuAdministration);

            // add API Test Console, Data Object Info Window
            menuAdministration.addSeparator();
            miApiTestConsole = new JMenuItem("API Test Console...");
            miApiTestConsole.setActionCommand(ACTION_API_TEST_CONSOLE);
            miApiTestConsole.addActionListener(ApplicationEngine.getDesktop());
            menuAdministration.add(miApiTestConsole);

            menuAdministration.addSeparator();
            miDataObjectInfoWindow = new JMenuItem("Open DataObject Info Window...");
            miDataObjectInfoWindow.setActionCommand(ACTION_DATAOBJECT_INFO_WINDOW);
            miDataObjectInfoWindow.addActionListener(ApplicationEngine.getDesktop());
            menuAdministration.add(miDataObjectInfoWindow);

            //add ForceCheckIn if the Client has the right
            if (ClientRights.isRightEnabled("Force CheckIn")) {
                menuAdministration.addSeparator();
                miForceCheckin = new JMenuItem("Force Check-In of Selected Item...");
                miForceCheckin.setActionCommand(ACTION_FORCE_CHECK_IN);
                miForceCheckin.addActionListener(ApplicationEngine.getDesktop());
                miForceCheckin.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
                menuAdministration.add(miForceCheckin);
            }
        }

        menuHelp = new JMenu("Help");
        menuHelp.setMnemonic('W');
        menuBar.add(menuHelp);

        miWelcome = new JMenuItem("Welcome...");
        miWelcome.setActionCommand(ACTION_WELCOME);
        miWelcome.addActionListener(ApplicationEngine.getDesktop());
        menuHelp.add(miWelcome);

        miHelp = new JMenuItem("Help Contents...");
        // F1 needs no modifier key, so it opens help directly while the menu bar is showing.
        miHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        miHelp.setActionCommand(ACTION_HELP);
        miHelp.addActionListener(ApplicationEngine.getDesktop());
        miHelp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_HELP_SMALL));
        menuHelp.add(miHelp);

        menuHelp.addSeparator();

        miAbout = new JMenuItem("About Polyglot Studio...");
        miAbout.setActionCommand(ACTION_ABOUT);
        miAbout.addActionListener(ApplicationEngine.getDesktop());
        menuHelp.add(miAbout);
    }

    /**
     * Buttons appear left to right in call order. Save, undo and redo start disabled until
     * setSaveButtonEnabled and the undo manager enable them. The developer block exists only with
     * the Developer Toolbar Buttons right.
     */
    private void createToolBar() {
        buttonsToolBar = new MWToolBar();
        buttonsToolBar.addActionListener(ApplicationEngine.getDesktop());
        // Setting the same 700 by 30 size as minimum, preferred and maximum keeps layout managers
        // from stretching or shrinking the button row.
        Dimension size = new Dimension(700, 30);
        buttonsToolBar.setMaximumSize(size);
        buttonsToolBar.setPreferredSize(size);
        buttonsToolBar.setMinimumSize(size);
        buttonsToolBar.addSeparator();

        ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_SAVE);
        btnSave = buttonsToolBar.addButton(icon, ACTION_SAVE, "Save the data in the currently active central view");
        btnSave.setEnabled(false);

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_REFRESH);
        btnRefresh = buttonsToolBar.addButton(icon, MenuAndToolBarManager.ACTION_REFRESH,
                "Refresh the Data of the Application");
        buttonsToolBar.addSeparator();

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_COPY);
        btnCopy = buttonsToolBar.addButton(icon, "copy", "Copy");
        btnCopy.setEnabled(true);

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_PASTE);
        btnPaste = buttonsToolBar.addButton(icon, "paste", "Paste");
        btnPaste.setEnabled(true);
        buttonsToolBar.addSeparator();

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_UNDO);
        btnUndo = buttonsToolBar.addButton(icon, ACTION_UNDO, "Undo");
        btnUndo.setEnabled(false);

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_REDO);
        btnRedo = buttonsToolBar.addButton(icon, ACTION_REDO, "Redo");
        btnRedo.setEnabled(false);
        buttonsToolBar.addSeparator();

        // Without this right, btnBuildStrings, btnSearch and the string and folder buttons remain
        // null, which is why setConnected, setSearchEnabled and setButtonStates check each one.
        if (ClientRights.isRightEnabled("Developer Toolbar Buttons")) {
            icon = ResourceManager.getResource(ResourceManager.RES_ICON_RUN);
            btnBuildStrings = buttonsToolBar
                    .addButton(icon, ACTION_BUILD_STRINGS, "Run Build Generator (Active)");
            btnBuildStrings.setEnabled(false);
            buttonsToolBar.addSeparator();

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_SEARCH);
            btnSearch = buttonsToolBar.addButton(icon, ACTION_FIND, "Opens the find (and replace) window.");
            buttonsToolBar.addSeparator();

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER);
            // Combines the plain folder or string icon with an add or delete marker, so each pair
            // of buttons differs only by its overlay.
            icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_ADD);
            btnNewStringFolder = buttonsToolBar.addButton(icon, ACTION_NEW_STRING_FOLDER,
                    "Add a new string folder under the selected item");
            btnNewStringFolder.setEnabled(false);

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_STRING);
            icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_ADD);
            btnNewString = buttonsToolBar.addButton(icon, ACTION_NEW_STRING,
                    "Add a new string to the selected string-folder");
            btnNewString.setEnabled(false);

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_RE_ORDER);
            btnReorderStringFolder = buttonsToolBar.addButton(icon, ACTION_RE_ORDER_STRING_FOLDER,
                    "Re-order the order-column of the selected string folder.");
            btnReorderStringFolder.setEnabled(false);
            buttonsToolBar.addSeparator();

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER);
            icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_DELETE);
            btnDeleteStringFolder = buttonsToolBar.addButton(icon, ACTION_DELETE_STRING_FOLDER,
                    "Deletes the selected string folder");
            btnDeleteStringFolder.setEnabled(false);

            icon = ResourceManager.getResource(ResourceManager.RES_ICON_STRING);
            icon = GuiUtil.createOverlayIcon(icon, ResourceManager.RES_ICON_OVERLAY_DELETE);
            btnDeleteString = buttonsToolBar.addButton(icon, ACTION_DELETE_STRING,
                    "Deletes selected string rows or clears the value of the selected cell.");
            btnDeleteString.setEnabled(false);
            buttonsToolBar.addSeparator();
        }

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_HELP_SMALL);
        btnHelp = buttonsToolBar.addButton(icon, ACTION_HELP, "Open the Help Contents");
    }

    /**
     * number is one-based, so 1 returns the first favorite added. A number outside 1 to the
     * current count makes the list throw IndexOutOfBoundsException.
     */
    public BuildView.Favorite getBuildFavorite(int number) {
        return buildFavorites.get(number - 1);
    }

    /**
     * Adds the favorite and its button only while fewer than five exist; a sixth call is silently
     * ignored. The button number is the list size after the add: with two favorites present, the
     * third gets RES_ICON_BUILD_3 and build3.
     */
    public void addBuildGeneratorButton(BuildView.Favorite favorite) {
        if (buildFavorites.size() < 5) {
            buildFavorites.add(favorite);
            int number = buildFavorites.size();

            Integer resIcon;
            String action;
            switch (number) {
                case 1:
                    resIcon = ResourceManager.RES_ICON_BUILD_1;
                    action = ACTION_BUILD_1;
                    break;
                case 2:
                    resIcon = ResourceManager.RES_ICON_BUILD_2;
                    action = ACTION_BUILD_2;
                    break;
                case 3:
                    resIcon = ResourceManager.RES_ICON_BUILD_3;
                    action = ACTION_BUILD_3;
                    break;
                case 4:
                    resIcon = ResourceManager.RES_ICON_BUILD_4;
                    action = ACTION_BUILD_4;
                    break;
                case 5:
                // Shares the branch with case 5. The size check above keeps number within 1 to 5,
                // so this branch is reached only for the fifth favorite.
                default:
                    resIcon = ResourceManager.RES_ICON_BUILD_5;
                    action = ACTION_BUILD_5;
                    break;
            }

            ImageIcon icon = ResourceManager.getResource(resIcon);
            // The button is stored on the favorite so that removeBuildGeneratorButtons can find
            // and remove it later.
            favorite.button = buttonsToolBar.addButton(icon, action, favorite.name);

            // Lays out the toolbar again so that a button added after it was shown becomes
            // visible.
            buttonsToolBar.validate();
        }
    }

    /**
     * Removes each favorite's button, then clears the list, so the next favorite added is number 1
     * again and gets build1. revalidate and repaint refresh the row after the removals.
     */
    public void removeBuildGeneratorButtons() {
        for (int i = 0; i < buildFavorites.size(); i++) {
            BuildView.Favorite favorite = buildFavorites.get(i);
            removeButton(favorite.button);
        }
        buildFavorites.clear();

        buttonsToolBar.revalidate();
        buttonsToolBar.repaint();
    }

    private void removeButton(MWFlatButton button) {
        buttonsToolBar.removeButton(button);
    }

    /**
     * Layout result: back, forward and home on the west, the path combo in the center between thin
     * spacers, and the favorites button on the east.
     */
    private void createPathPanel() {
        final int width = 700;

        pnlPathPanel = new JPanel(new BorderLayout());
        Dimension size = new Dimension(width, 30);
        pnlPathPanel.setMaximumSize(size);
        pnlPathPanel.setPreferredSize(size);
        pnlPathPanel.setMinimumSize(size);

        pathToolBar = new MWToolBar();
        pathToolBar.addActionListener(ApplicationEngine.getDesktop());
        size = new Dimension(150, 30);
        pathToolBar.setMaximumSize(size);
        pathToolBar.setPreferredSize(size);
        pathToolBar.setMinimumSize(size);
        pathToolBar.addSeparator();
        ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_LEFT);
        btnBack = pathToolBar.addButton(icon, ACTION_BACK, "Back");
        btnBack.setEnabled(false);

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_MOVE_RIGHT);
        btnForward = pathToolBar.addButton(icon, ACTION_FORWARD, "Forward");
        btnForward.setEnabled(false);

        icon = ResourceManager.getResource(ResourceManager.RES_ICON_HOME);
        btnHome = pathToolBar.addButton(icon, ACTION_HOME, "Go to Project Home Node");
        btnHome.setEnabled(true);

        pathToolBar.addSeparator(); // so that the buttons has some space to the textfield

        JPanel pnlPanel = new JPanel(new BorderLayout());
        // The inner panel copies the path panel's size limits so the combo column is not sized
        // independently of its row.
        pnlPanel.setMaximumSize(pnlPathPanel.getMaximumSize());
        pnlPanel.setPreferredSize(pnlPathPanel.getPreferredSize());

        JPanel pnlNorth = new JPanel();
        JPanel pnlSouth = new JPanel();
        JPanel pnlCenter = new JPanel(new BorderLayout());

        // 4-pixel spacers above and below the combo keep it from taking the full 30-pixel row
        // height.
        size = new Dimension(width, 4);
        pnlNorth.setMaximumSize(size);
        pnlNorth.setPreferredSize(size);
        pnlSouth.setMaximumSize(size);
        pnlSouth.setPreferredSize(size);

        cmbPath = new JComboBox();
        cmbPath.setEditable(true);
        // Stays disabled until setPathSelectorEnabled(true) is called.
        cmbPath.setEnabled(false);
        // The history is loaded before the listeners are attached. Adding the first item to an
        // empty JComboBox selects it and fires an action event, which would otherwise start
        // navigation during construction.
        loadSelectedPaths();

        // Enter in the editor and a pick from the list both report to this class, and both end in
        // goToSelectedPath.
        cmbPath.getEditor().addActionListener(this);
        cmbPath.addActionListener(this);

        favoritesToolBar = new MWToolBar();
        favoritesToolBar.addActionListener(ApplicationEngine.getDesktop());
        icon = ResourceManager.getResource(ResourceManager.RES_ICON_FAVORITES);
        btnFavorites = favoritesToolBar.addButton(icon, ACTION_FAVORITES, "Favorites");
        btnFavorites.setEnabled(true);

        // Swing allows one parent per component, so the later add calls win: cmbPath ends up in
        // pnlPanel, and btnFavorites ends up directly in the path panel's east slot.
        pnlCenter.add(cmbPath, BorderLayout.CENTER);
        pnlCenter.add(favoritesToolBar, BorderLayout.EAST);
        pnlPanel.add(pnlNorth, BorderLayout.NORTH);
        pnlPanel.add(cmbPath, BorderLayout.CENTER);
        pnlPanel.add(pnlSouth, BorderLayout.SOUTH);
        pnlPathPanel.add(pathToolBar, BorderLayout.WEST);
        pnlPathPanel.add(pnlPanel, BorderLayout.CENTER);
        pnlPathPanel.add(btnFavorites, BorderLayout.EAST);
    }

    public void setPathSelectorEnabled(boolean enabled) {
        cmbPath.setEnabled(enabled);
    }

    public void setForwardButtonState(boolean enabled) {
        btnForward.setEnabled(enabled);
    }

    public void setFavoritesButtonState(boolean enabled) {
        btnFavorites.setEnabled(enabled);
    }

    public void setBackButtonState(boolean enabled) {
        btnBack.setEnabled(enabled);
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public JPanel getToolBar() {
        return pnlToolBar;
    }

    public boolean isAutologinEnabled() {
        return micbxAutoLogin.getState();
    }

    /**
     * Rebuilds the bar in a fixed order: File, Edit, View, the given action menu, Administration
     * if it exists, then Help. Passing null drops any action menu set earlier. The File menu's
     * background is copied so the new menu blends in, and revalidate and repaint update a bar that
     * is already showing.
     */
    public void setActionMenu(JMenu actionMenu) {
        if (actionMenu != null) {
            actionMenu.setBackground(menuFile.getBackground());
        }

        menuBar.removeAll();
        menuBar.add(menuFile);
        menuBar.add(menuEdit);
        menuBar.add(menuView);
        if (actionMenu != null) {
            menuBar.add(actionMenu);
        }
        if (menuAdministration != null) {
            menuBar.add(menuAdministration);
        }
        menuBar.add(menuHelp);

        menuBar.revalidate();
        menuBar.repaint();
    }

    /**
     * Refresh follows the connection state. Search is disabled in both branches and is turned on
     * only later, by setSearchEnabled or setButtonStates.
     */
    public void setConnected(boolean connected) {
        if (connected) {
            btnRefresh.setEnabled(true);
            if (btnSearch != null) {
                btnSearch.setEnabled(false);
            }
        } else {
            btnRefresh.setEnabled(false);
            if (btnSearch != null) {
                btnSearch.setEnabled(false);
            }
        }
    }

    /**
     * Toggles find and replace in both the toolbar and the Edit menu. The toolbar buttons may be
     * null when the developer right is missing.
     */
    public void setSearchEnabled(boolean enabled) {
        if (btnSearch != null) {
            btnSearch.setEnabled(enabled);
        }
        if (btnReplace != null) {
            btnReplace.setEnabled(enabled);
        }

        if (miFind != null) {
            miFind.setEnabled(enabled);
        }
        if (miReplace != null) {
            miReplace.setEnabled(enabled);
        }
    }

    /**
     * Sets the button states from the selected node and then shows its path. Null turns everything
     * off. A string, or a folder whose children are strings, enables build, search and home, and
     * sets add and delete by the add right. Any other node inside a project enables only build and
     * home. A node outside any project turns everything off.
     */
    public void setSelectedData(DataObject dataObject) {
        if (dataObject == null) {
            setButtonStates(false, false, false, false, false);
            return;
        }

        // An empty project id marks a node outside any project. Such a node also gets an empty
        // path text below.
        boolean nodeIsWithinProject = !dataObject.getProjectId().equals("");

        if ((dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER && dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
                || dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_STRING) {
            AccessRights accessRights = dataObject.getAccessRights();
            // Through setButtonStates, this single right controls both the add and delete buttons.
            // Example: a string folder without add right gets build and home only, with the
            // string, folder, reorder and find controls off.
            boolean addRight = accessRights.getAddRight();
            setButtonStates(true, addRight, addRight, true, true);
        } else if (nodeIsWithinProject) {
            setButtonStates(true, false, false, false, true);
        } else {
            setButtonStates(false, false, false, false, false);
        }

        // The path is wrapped in SelectedPathObject so that goToSelectedPath recognises it as text
        // set by code and does not navigate to it.
        if (nodeIsWithinProject) {
            // Node types that the tree view hides are left out of the displayed path.
            boolean includeDataObjectInPath =
                    !ApplicationEngine.getDesktop().getTreeView().isHiddenNodeType(dataObject.getDataTypeId());
            cmbPath.getEditor()
                    .setItem(new SelectedPathObject(DataController.getFullPathInProject(dataObject, includeDataObjectInPath)));
        } else {
            cmbPath.getEditor().setItem(new SelectedPathObject(""));
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        btnSave.setEnabled(enabled);
    }

    /**
     * The change is queued on the Swing event thread, so it takes effect only after the current
     * event and anything queued earlier have run.
     */
    public void setBuildGeneratorButtonSelected(final boolean selected) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (btnBuildStrings != null) {
                    btnBuildStrings.setSelected(selected);
                }
            }
        });
    }

    /**
     * Reads the button immediately, so right after setBuildGeneratorButtonSelected it can still
     * return the old value until the queued change runs.
     */
    public boolean isBuildGeneratorButtonSelected() {
        if (btnBuildStrings == null) {
            return false;
        }

        return btnBuildStrings.isSelected();
    }

    /**
     * newStringEnabled drives the new-string and delete-string buttons. newFolderEnabled drives
     * new-folder, reorder, delete-folder and every find and replace control in the toolbar and the
     * menu. buildEnabled and homeEnabled each drive one button. Null checks cover buttons not
     * created without the developer right.
     */
    public void setButtonStates(
            boolean buildEnabled,
            boolean newStringEnabled,
            boolean newFolderEnabled,
            boolean searchEnabled,
            boolean homeEnabled) {
        if (btnBuildStrings != null) {
            btnBuildStrings.setEnabled(buildEnabled);
        }
        if (btnNewString != null) {
            btnNewString.setEnabled(newStringEnabled);
        }
        if (btnNewStringFolder != null) {
            btnNewStringFolder.setEnabled(newFolderEnabled);
        }
        if (btnReorderStringFolder != null) {
            btnReorderStringFolder.setEnabled(newFolderEnabled);
        }
        if (btnDeleteString != null) {
            btnDeleteString.setEnabled(newStringEnabled);
        }
        if (btnDeleteStringFolder != null) {
            btnDeleteStringFolder.setEnabled(newFolderEnabled);
        }
        if (btnSearch != null) {
            btnSearch.setEnabled(newFolderEnabled);
        }
        if (btnReplace != null) {
            btnReplace.setEnabled(newFolderEnabled);
        }
        if (btnHome != null) {
            btnHome.setEnabled(homeEnabled);
        }
        if (miFind != null) {
            miFind.setEnabled(newFolderEnabled);
        }
        if (miReplace != null) {
            miReplace.setEnabled(newFolderEnabled);
        }

    }

    /**
     * Moves the chosen path to the top of the history and navigates to it. Example: with history
     * [A, B, C], entering B removes B, giving [A, C], then inserts it first, giving [B, A, C].
     */
    private void goToSelectedPath() {
        if (selectingPath) {
            return;
        }

        Object pathObject = cmbPath.getEditor().getItem();
        // The editor still holds the wrapper set by setSelectedData, so no user input has happened
        // and nothing is done.
        if (pathObject instanceof SelectedPathObject) {
            return;
        }

        selectingPath = true;

        String newPath = pathObject.toString();
        // Reordering is skipped for an empty path or one already at the top, but navigation below
        // still happens in both cases.
        if (!newPath.equals("")
                && (cmbPath.getItemCount() == 0 || !cmbPath.getItemAt(0).equals(newPath))) {
            // The loop runs backwards so that removing an entry does not shift the indices still
            // to be checked.
            for (int i = cmbPath.getItemCount() - 1; i >= 0; i--) {
                if (newPath.equals(cmbPath.getItemAt(i).toString())) {
                    cmbPath.removeItemAt(i);
                }
            }
            cmbPath.insertItemAt(newPath, 0);
            cmbPath.setSelectedIndex(0);
            // Only one entry is added per call, so removing one entry is enough: 20 entries plus a
            // new path gives 21, and the last is dropped to return to 20.
            if (cmbPath.getItemCount() > MAX_NUMBER_PATHS_STORED) {
                cmbPath.removeItemAt(cmbPath.getItemCount() - 1);
            }
        }
        // Runs once the guards are passed, even when the history was left unchanged.
        ApplicationEngine.goToDataPath(newPath);
        selectingPath = false;
    }

    /**
     * Joins every history entry with a trailing semicolon each, e.g. [A, B] becomes A;B; — the
     * format loadSelectedPaths splits.
     */
    public String getSelectedPathsAsString() {
        StringBuffer paths = new StringBuffer("");

        for (int i = 0; i < cmbPath.getItemCount(); i++) {
            paths.append(cmbPath.getItemAt(i).toString() + ";");
        }
        return paths.toString();
    }

    /**
     * An empty DataObjectsVisited setting leaves the combo empty. String.split drops trailing
     * empty strings, so A;B; yields exactly A and B with no blank entry.
     */
    private void loadSelectedPaths() {
        UserConfig userConfig = ApplicationEngine.getUserConfig();
        String paths = userConfig.getSetting("DataObjectsVisited");

        if (paths.equals("")) {
            return;
        }

        String[] pathList = paths.split(";");
        for (int i = 0; i < pathList.length; i++) {
            cmbPath.addItem(pathList[i]);
        }
    }

    /**
     * Detaches this listener from the previous manager so its events stop arriving, then syncs
     * undo and redo with the new manager's current state.
     */
    public void setUndoManager(UndoManager undoManager) {
        if (this.undoManager != null) {
            this.undoManager.setUndoListener(null);
        }

        this.undoManager = undoManager;
        undoManager.setUndoListener(this);

        btnUndo.setEnabled(undoManager.canUndo());
        btnRedo.setEnabled(undoManager.canRedo());
    }

    /**
     * Clears only when given the attached manager, so releasing an older manager cannot detach the
     * current one.
     */
    public void unsetUndoManager(UndoManager manager) {
        if (undoManager == manager) {
            manager.setUndoListener(null);
            btnUndo.setEnabled(false);
            btnRedo.setEnabled(false);
            undoManager = null;
        }
    }

    /**
     * Routes by keyboard focus: a text component uses the attached manager, and a focused data
     * table uses its view's own undo. Any other focus owner, or none, does nothing.
     */
    public void undo() {
        Component focusedComponent = getFocusedComponent();
        if (focusedComponent != null) {
            if (focusedComponent instanceof JTextComponent) {
                if (undoManager != null) {
                    undoManager.undo();
                }
            } else if (focusedComponent instanceof DataFieldTable.WrappedTable) {
                View view = ((DataFieldTable.WrappedTable) focusedComponent).getAssociatedView();
                if (view != null) {
                    view.undo();
                }
            }
        }
    }

    /**
     * Same focus routing as undo, calling redo on the attached manager or on the table's view.
     */
    public void redo() {
        Component focusedComponent = getFocusedComponent();
        if (focusedComponent != null) {
            if (focusedComponent instanceof JTextComponent) {
                if (undoManager != null) {
                    undoManager.redo();
                }
            } else if (focusedComponent instanceof DataFieldTable.WrappedTable) {
                View view = ((DataFieldTable.WrappedTable) focusedComponent).getAssociatedView();
                if (view != null) {
                    view.redo();
                }
            }
        }
    }

    /**
     * Both the combo and its editor deliver here; goToSelectedPath filters out code-set text and
     * re-entrant calls.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        goToSelectedPath();
    }

    /**
     * Events from a manager other than the attached one are ignored, so a stale manager cannot
     * change the buttons.
     */
    @Override
    public void stateUpdated(UndoEvent event) {
        if (undoManager == event.getUndoManager()) {
            btnUndo.setEnabled(undoManager.canUndo());
            btnRedo.setEnabled(undoManager.canRedo());
        }
    }

    /**
     * text size value for the ClientSetting
     * - -1 equals smallest
     * - 0 equals small
     * - 1 equals normal
     * - 2 equals big
     * - 3 equals biggest
     */
    public void updateSelectedTextSize(int size) {
        // Each item is selected only when size equals its constant, so a value matching none of
        // the five leaves all of them unselected.
        miTextSizeSmallest.setSelected(size == ApplicationEngine.TEXT_SIZE_SMALLEST);
        miTextSizeSmall.setSelected(size == ApplicationEngine.TEXT_SIZE_SMALL);
        miTextSizeNormal.setSelected(size == ApplicationEngine.TEXT_SIZE_NORMAL);
        miTextSizeBig.setSelected(size == ApplicationEngine.TEXT_SIZE_BIG);
        miTextSizeBiggest.setSelected(size == ApplicationEngine.TEXT_SIZE_BIGGEST);
    }

    /**
     * Marks path text written by code. goToSelectedPath treats an editor item of this type as not
     * entered by the user, and the path string itself comes back through toString.
     */
    class SelectedPathObject {
        private String str;

        public SelectedPathObject(String str) {
            this.str = str;
        }

        @Override
        public String toString() {
            return str;
        }
    }

    /**
     * Returns null when the focus manager reports no active window. For the main desktop it asks
     * the focus manager for the focus owner; for any other window, such as a dialog, it asks that
     * window for its own focus owner.
     */
    private Component getFocusedComponent() {
        Component focusOwner = null;
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window == null) {
            return null;
        }

        if (window instanceof ClientDesktop) {
            focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        } else {
            focusOwner = window.getFocusOwner();
        }

        return focusOwner;
    }
}
