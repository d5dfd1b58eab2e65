/*
 * Shows the build generator favourites of the active project in a list with run, add, remove,
 * reorder and properties controls, and mirrors each favourite as a toolbar button. The list and
 * popup menu are static, so every BuildView shares one list model. refresh follows the project of
 * the selected data object and saves the old project's list before loading the new one. Favourites
 * live in the user config under Projects/Project_<id> as one BuildFavorites string, written by
 * setSettingsToBeSaved and parsed by loadFavorites. Each change goes through saveAndRefresh, which
 * writes, persists and reloads, so the model, toolbar and config stay in step.
 */
package com.galdevia.client.views.leftViews;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.UserConfig;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.BuildGeneratorNode;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.windowsChildWindows.BuildFavoritePropertiesWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

import org.jdom.Element;

/**
 * Listens to its own resize events and to all of its buttons and popup items; actionPerformed
 * dispatches on the action command strings below.
 */
public class BuildView extends View implements ComponentListener, ActionListener
{
	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "BuildView";

	public static final int VIEW_WIDTH = 200;
	public static final int VIEW_HEIGHT = 200;

	/**
	 * Action commands shared by the buttons and the popup items, so the Run button and the Run
	 * menu item, for example, take the same branch in actionPerformed.
	 */
	private static final String ACTION_ADD_BUILD = "add_build";
	private static final String ACTION_RUN_BUILD = "run_build";
	private static final String ACTION_REMOVE_BUILD = "remove_build";
	private static final String ACTION_PROPERTIES = "properties";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";

	public static final int ROW = 20;

	/**
	 * Static, so it is created once by the first BuildView and then shared; the constructor loads
	 * only while it is still null, and loadFavorites refills its model in place.
	 */
	private static JList lstBuilds = null;
	/**
	 * Also static but rebuilt by each initialize call; the list's mouse listener shows whichever
	 * menu was built last.
	 */
	private static JPopupMenu popupMenu;

	private MWFlatButton btnAdd;
	private MWFlatButton btnRun;
	private MWFlatButton btnRemove;

	/**
	 * Holds the components registered in initialize and resizes them from a reference size, in the
	 * constructor and again in componentResized.
	 */
	protected Rescaler rescaler = new Rescaler();

	private JPanel pnlMain;
	/**
	 * Project whose favourites are shown; while it is null, loadFavorites leaves the list empty
	 * and setSettingsToBeSaved writes nothing.
	 */
	private String activeProjectId = null;

	public BuildView(String viewTitle)
	{
		super(viewTitle, VIEW_NAME);
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER));
		// The list must exist before initialize wraps it in the scroll pane and before the
		// renderer is set below. On a new view activeProjectId is null, so this call only builds
		// the list and its mouse listener.
		if (lstBuilds == null)
		{
			loadFavorites();
		}
		initialize();
		addComponentListener(this);
		lstBuilds.setCellRenderer(new FavoriteListCellRenderer());
		// Fits the registered components to the 200 x 200 preferred size set at the end of
		// initialize.
		rescaler.rescaleComponents(pnlMain.getPreferredSize());
	}

	/**
	 * Lays out with absolute bounds on a null-layout panel; x advances by 25 per button, so Run,
	 * Add and Remove sit at x = 5, 30 and 55.
	 */
	private void initialize()
	{
		int x = 5;
		int y = 0;
		pnlMain = new JPanel(null);

		int btnSize = 25;

		btnRun = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_RUN));
		btnRun.setToolTipText("Run build generator (on selected string folders in tree)");
		btnRun.setBounds(x, y, btnSize, btnSize);
		btnRun.setBorder(null);
		btnRun.setActionCommand(ACTION_RUN_BUILD);
		btnRun.addActionListener(this);
		pnlMain.add(btnRun);
		x += btnSize;

		ImageIcon iconAdd = GuiUtil.createOverlayIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER), ResourceManager.getResource(ResourceManager.RES_ICON_OVERLAY_ADD));
		btnAdd = new MWFlatButton(iconAdd);
		btnAdd.setToolTipText("Add selected Build Generator (in tree) to the list of favorites below.");
		btnAdd.setBounds(x, y, btnSize, btnSize);
		btnAdd.setBorder(null);
		btnAdd.setActionCommand(ACTION_ADD_BUILD);
		btnAdd.addActionListener(this);
		pnlMain.add(btnAdd);
		x += btnSize;

		btnRemove = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnRemove.setToolTipText("Remove Build Generator from favorite list below.");
		btnRemove.setBounds(x, y, btnSize, btnSize);
		btnRemove.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		btnRemove.setActionCommand(ACTION_REMOVE_BUILD);
		btnRemove.addActionListener(this);
		pnlMain.add(btnRemove);
		x += btnSize;

		JButton btnUp = new JButton();
		// Fixed positions near the right edge of the 200-wide panel; the rescaler moves them when
		// the view resizes.
		btnUp.setBounds(149, 1, 20, 20);
		btnUp.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_ASC_TINY));
		btnUp.setActionCommand(ACTION_MOVE_UP);
		btnUp.addActionListener(this);
		rescaler.addComponent(btnUp, false, false, true, false);
		pnlMain.add(btnUp);
		JButton btnDown = new JButton();
		btnDown.setBounds(170, 1, 20, 20);
		btnDown.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDown.setActionCommand(ACTION_MOVE_DOWN);
		btnDown.addActionListener(this);
		rescaler.addComponent(btnDown, false, false, true, false);
		pnlMain.add(btnDown);

		y += 25;
		JScrollPane scrPane = new JScrollPane(lstBuilds);
		// Fills the rest of the panel: with y = 25 the list area is 190 x 175.
		scrPane.setBounds(5, y, 190, 200 - y);
		rescaler.addComponent(scrPane, true, true, false, false);
		pnlMain.add(scrPane);

		// CREATE POPUP MENUS

		popupMenu = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem("Run Build Generator");
		item.setActionCommand(ACTION_RUN_BUILD);
		item.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_RUN));
		item.addActionListener(this);
		popupMenu.add(item);
		popupMenu.addSeparator();

		item = new JMenuItem("Remove from List");
		item.setActionCommand(ACTION_REMOVE_BUILD);
		item.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		item.addActionListener(this);
		popupMenu.add(item);
		popupMenu.addSeparator();

		item = new JMenuItem("Properties...");
		item.setActionCommand(ACTION_PROPERTIES);
		item.addActionListener(this);
		popupMenu.add(item);

		Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
		pnlMain.setPreferredSize(preferredSize);
		this.setLayout(new BorderLayout());
		this.add(pnlMain);
	}

	/**
	 * One list entry; dataId links it to a data object, while name and path are the stored texts
	 * shown when that object is not managed.
	 */
	public class Favorite
	{
		
		public String dataId;
		public String name;
		public String path;
		
		/*
		 * 1 runs on the folders selected in the tree,
		 * any other value runs without folders
		 */
		public Integer runType; 
		/**
		 * When false, runBuildGenerator asks for the run type before each run.
		 */
		public boolean rememberRunType;

		public MWFlatButton button;

		public Favorite(String dataId, String name, String path, int runType, boolean rememberRunType)
		{
			this.name = name;
			this.dataId = dataId;
			this.path = path;
			this.runType = runType;
			this.rememberRunType = rememberRunType;
		}
	}

	/**
	 * Creates the shared list on the first call, then always clears the model and refills it from
	 * the active project's BuildFavorites setting; each early return leaves the list empty.
	 */
	private void loadFavorites()
	{
		if (lstBuilds == null)
		{
			lstBuilds = new JList();
			DefaultListModel model = new DefaultListModel();
			lstBuilds.setModel(model);
			MouseListener mouseListener = new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// A double-click runs the selected favourite; a single right-click selects the
					// row nearest the pointer and opens the popup there.
					if (e.getClickCount() == 2)
					{
						int index = lstBuilds.getSelectedIndex();
						if (index != -1)
						{
							Favorite fav = (Favorite) lstBuilds.getModel().getElementAt(index);
							runBuildGenerator(fav);
						}
					}
					else if (e.getClickCount() == 1)
					{
						if (e.getButton() == MouseEvent.BUTTON3)
						{
							int index = lstBuilds.locationToIndex(e.getPoint());
							if (index != -1)
							{
								lstBuilds.setSelectedIndex(index);
								popupMenu.show(lstBuilds, e.getX(), e.getY());
							}
						}
					}
				}
			};
			lstBuilds.addMouseListener(mouseListener);
		}
		DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
		// Cleared before the guards, so a view with no active project shows an empty list.
		model.removeAllElements();
		if (activeProjectId == null)
			return;
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		if (!userConfig.isLoaded())
			return;
		Element projectElement = userConfig.getSettingElement(null, "Projects/Project_" + activeProjectId);
		if (projectElement == null)
			return;
		String projectFavs = userConfig.getSetting(projectElement, "BuildFavorites");

		// Entries end with §, and String.split drops the trailing empty piece, so "a¤b¤c¤1§" gives
		// one entry. An empty setting gives one empty entry that splits into a single field and is
		// skipped below.
		String[] favorites = projectFavs.split("§");
		// Toolbar buttons are rebuilt alongside the model so both show the same favourites.
		ApplicationEngine.getDesktop().getMenuAndToolBarManager().removeBuildGeneratorButtons();
		for (int i = 0; i < favorites.length; i++)
		{
			String[] fav = favorites[i].split("¤");
			Favorite favorite = null;
			if (fav.length == 4)
			{
				// The layout written by setSettingsToBeSaved, "id¤name¤path¤runType§": a non-zero
				// run type is remembered, as the Properties action does.
				int runType = StringUtility.stringToInteger(fav[3]);
				favorite = new Favorite(fav[0], fav[1], fav[2], runType, runType != BuildFavoritePropertiesWindow.OPTION_ASK);
				model.addElement(favorite);
			}
			else if (fav.length == 5)
			{
				// Five fields carry the remember flag explicitly; entries with any other field
				// count are skipped and get no toolbar button.
				favorite = new Favorite(fav[0], fav[1], fav[2], StringUtility.stringToInteger(fav[3]), StringUtility.stringToBoolean(fav[4]));
				model.addElement(favorite);
			}
			if (favorite != null)
			{
				ApplicationEngine.getDesktop().getMenuAndToolBarManager().addBuildGeneratorButton(favorite);
			}
		}
		// Set on each load; it accepts drops of build generator nodes only.
		lstBuilds.setTransferHandler(new ListTransferHandler(NodeManager.NODE_TYPE_BUILD_GENERATOR));
		lstBuilds.setDropMode(DropMode.USE_SELECTION);
	}

	@Override
	public void setSettingsToBeSaved()
	{
		// Writes the list into the active project's element only; persisting the config is left to
		// the caller, as saveAndRefresh does.
		if (lstBuilds == null)
			return;
		if (activeProjectId == null)
			return;
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		if (!userConfig.isLoaded())
			return;
		Element projectElement = userConfig.getSettingElement(null, "Projects/Project_" + activeProjectId);
		if (projectElement == null)
			return;
		StringBuffer favs = new StringBuffer("");
		DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
		// Names and paths must not contain ¤ or §, since loadFavorites splits on them. For
		// example, id 7, name Export, path P/Gen and a remembered run type 1 give
		// "7¤Export¤P/Gen¤1§".
		for (int i = 0; i < model.getSize(); i++)
		{
			Favorite fav = (Favorite) model.getElementAt(i);
			// The left operand is a String, so the ¤ and § chars are appended as text rather than
			// added as numbers. A run type not remembered is written as 0 ("Ask every time").
			favs.append(fav.dataId + '\u00a4' + fav.name + '\u00a4' + fav.path + '\u00a4' + (fav.rememberRunType ? fav.runType : BuildFavoritePropertiesWindow.OPTION_ASK) + '§');
		}
		userConfig.setSetting(projectElement, "BuildFavorites", favs.toString());
	}

	@Override
	public void refresh()
	{
		// For example, moving from project A to B saves the list under A, switches the id to B and
		// loads B's list; staying within A skips the save and only reloads.
		DataObject selectedDataObject = ApplicationEngine.getSelelectedDataObject();
		if (selectedDataObject == null || selectedDataObject.getProjectId() == null || selectedDataObject.getProjectId().equals(""))
		{
			// Leaving the project: its list is saved before the id is cleared.
			setSettingsToBeSaved();
			activeProjectId = null;
		}
		else
		{
			// Favourites are stored under activeProjectId, so the old project's list must be
			// written before the id changes.
			if (!selectedDataObject.getProjectId().equals(activeProjectId))
				setSettingsToBeSaved();
			activeProjectId = selectedDataObject.getProjectId();
		}
		loadFavorites();
	}

	@Override
	public void setEditable(boolean isEditable)
	{
	}

	@Override
	public void setActiveDataObject(DataObject dataObject)
	{
		// The Add button is usable only while the active data object has a non-empty project id.
		if (dataObject == null || dataObject.getProjectId() == null || dataObject.getProjectId().equals(""))
		{
			btnAdd.setEnabled(false);
		}
		else
		{
			btnAdd.setEnabled(true);
		}
	}

	public void runBuildGenerator(Favorite favorite)
	{
		// Favourites whose data object is not managed are ignored without a message.
		if (DataController.isDataObjectManaged(favorite.dataId))
		{
			// The answers are read back after setVisible returns, and a cancel aborts the run. The
			// new choice changes only this in-memory favourite and reaches the config at the next
			// save.
			if (!favorite.rememberRunType)
			{
				BuildFavoritePropertiesWindow window = new BuildFavoritePropertiesWindow(ApplicationEngine.getDesktop(), favorite.name, favorite.runType, true);
				window.setVisible(true);
				if (window.isCanceled())
					return;
				favorite.runType = window.getRunType();
				favorite.rememberRunType = window.getRememberAnswer();
			}
			List<NodeData> folders;
			// Run type 1 needs at least one selected tree node whose data object holds strings;
			// with nothing selected the loop does not run and the message is shown.
			if (favorite.runType == BuildFavoritePropertiesWindow.OPTION_SELECTED_FOLDER)
			{
				folders = ApplicationEngine.getSelectedTreeNodes();
				boolean isStringFolder = false;
				for (int i = 0; i < folders.size(); i++)
				{
					DataObject dataObject = DataController.getDataObject((folders.get(i)).getDataId());
					if (dataObject.getChildrenDataTypeId() == Repository.DATA_TYPE_ID_STRING)
					{
						isStringFolder = true;
						break;
					}
				}
				if (!isStringFolder)
				{
					ApplicationEngine.outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"), "Please select a String folder!");
					return;
				}
			}
			else
			{
				// Other run types pass an empty folder list.
				folders = new ArrayList<NodeData>();
			}
			BuildGeneratorNode.runBuildGenerator(favorite.dataId, folders);
		}
	}

	@Override
	public void componentHidden(ComponentEvent arg0)
	{
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{
	}

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		// Scales to the left view container's size rather than to this component's own size.
		Dimension size = ApplicationEngine.getDesktop().getLeftViewContinerSize();
		rescaler.rescaleComponents(size);
		repaint();
	}

	/**
	 * Managed favourites show their type's icon, a bold name and the live project path; the others
	 * fall back to the stored name and path as plain text.
	 */
	class FavoriteListCellRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Favorite fav = (Favorite) value;
			if (DataController.isDataObjectManaged(fav.dataId))
			{
				DataObject dO = DataController.getDataObject(fav.dataId);
				setIcon(NodeManager.getNodeItem(dO.getDataTypeId()).getImageIcon(null));
				setText("<html><b>" + fav.name + "</b> (" + DataController.getFullPathInProject(dO, true) + ")</html>");
			}
			else
			{
				setText(fav.name + " (" + fav.path + ")");
			}
			return this;
		}
	}

	/**
	 * Prompts for the name and run type, starting in ask mode; the new favourite remembers its run
	 * type only when the answer is other than OPTION_ASK.
	 */
	public void addFavorite(DataObject treeDataObject)
	{
		if (treeDataObject == null)
			return;
		BuildFavoritePropertiesWindow window = new BuildFavoritePropertiesWindow(ApplicationEngine.getDesktop(), treeDataObject.getDataName(), BuildFavoritePropertiesWindow.OPTION_ASK, false);
		window.setVisible(true);
		if (!window.isCanceled())
		{
			DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
			Favorite favorite = new Favorite(treeDataObject.getDataId(), window.getText(), DataController.getFullPathInProject(treeDataObject, true), window.getRunType(), window.getRunType() != BuildFavoritePropertiesWindow.OPTION_ASK);
			model.addElement(favorite);
		}
		// Runs even after a cancel, saving and reloading the unchanged list.
		saveAndRefresh();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		int index;
		if (actionCommand.equals(ACTION_ADD_BUILD))
		{
			// Only a build generator selected in the tree can be added; anything else shows a
			// hint.
			DataObject treeDataObject = ApplicationEngine.getSelelectedTreeDataObject();
			if (treeDataObject == null || (treeDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_BUILD_GENERATOR))
			{
				ApplicationEngine.getDesktop().outputMessageBox("Information", "Please select a build generator in the tree to add as a shortcut.");
				return;
			}
			addFavorite(treeDataObject);
		}
		else if (actionCommand.equals(ACTION_RUN_BUILD))
		{
			index = lstBuilds.getSelectedIndex();
			if (index != -1)
			{
				Favorite fav = (Favorite) lstBuilds.getModel().getElementAt(index);
				runBuildGenerator(fav);
			}
		}
		else if (actionCommand.equals(ACTION_REMOVE_BUILD))
		{
			int selectedIndex = lstBuilds.getSelectedIndex();
			if (selectedIndex >= 0)
			{
				DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
				model.remove(selectedIndex);
				// saveAndRefresh rebuilds the model and so drops the selection, which is restored
				// afterwards. For example, removing row 2 of 3 leaves 2 rows and selects row 1,
				// and removing row 0 of 1 selects nothing.
				saveAndRefresh();
				if (selectedIndex < model.getSize())
				{
					lstBuilds.setSelectedIndex(selectedIndex);
				}
				else if (selectedIndex > 0)
				{
					lstBuilds.setSelectedIndex(selectedIndex - 1);
				}
			}
		}
		else if (actionCommand.equals(ACTION_PROPERTIES))
		{
			index = lstBuilds.getSelectedIndex();
			if (index != -1)
			{
				Favorite fav = (Favorite) lstBuilds.getModel().getElementAt(index);
				BuildFavoritePropertiesWindow window = new BuildFavoritePropertiesWindow(ApplicationEngine.getDesktop(), fav.name, fav.runType, false);
				window.setVisible(true);
				if (!window.isCanceled())
				{
					fav.name = window.getText();
					fav.runType = window.getRunType();
					// Any non-zero run type is marked as remembered, so later runs skip the
					// prompt. The list is then written to the user config and reloaded.
					fav.rememberRunType = fav.runType != BuildFavoritePropertiesWindow.OPTION_ASK;
					saveAndRefresh();
				}
			}
		}
		else if (actionCommand.equals(ACTION_MOVE_UP))
		{
			int selectedIndex = lstBuilds.getSelectedIndex();
			// Row 0 or no selection cannot move up; otherwise the entry is removed, reinserted one
			// place higher and reselected after the reload.
			if (selectedIndex <= 0)
				return;
			DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
			Favorite favorite = (Favorite) model.remove(selectedIndex);
			model.insertElementAt(favorite, selectedIndex - 1);
			saveAndRefresh();
			lstBuilds.setSelectedIndex(selectedIndex - 1);
		}
		else if (actionCommand.equals(ACTION_MOVE_DOWN))
		{
			DefaultListModel model = (DefaultListModel) lstBuilds.getModel();
			int selectedIndex = lstBuilds.getSelectedIndex();
			// The last row or no selection cannot move down; in an empty list both the selection
			// and size - 1 are -1.
			if (selectedIndex == model.getSize() - 1 || selectedIndex == -1)
				return;
			Favorite favorite = (Favorite) model.remove(selectedIndex);
			model.insertElementAt(favorite, selectedIndex + 1);
			saveAndRefresh();
			lstBuilds.setSelectedIndex(selectedIndex + 1);
		}
	}

	protected void saveAndRefresh()
	{
		// The order matters: the list goes into the config element, the config is persisted, then
		// loadFavorites rebuilds the model and toolbar buttons from it.
		setSettingsToBeSaved();
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		userConfig.saveSettings();
		loadFavorites();
	}

	/** * Accepts supported nodes dropped from the tree and adds them to the favorite list */
	public class ListTransferHandler extends TransferHandler
	{
		private static final long serialVersionUID = 1L;
		private byte[] supportedDataTypeIds;

		/**
		 * A null array accepts any node type in canImport, while an empty one rejects every drop.
		 */
		public ListTransferHandler(byte... dataTypeId)
		{
			supportedDataTypeIds = dataTypeId;
		}

		/** * Supported source action is move */
		@Override
		public int getSourceActions(JComponent c)
		{
			return MOVE;
		}

		/** * Test if the dropped item is supported */
		@Override
		public boolean canImport(TransferSupport info)
		{
			// Is it a drop?
			if (!info.isDrop())
				return false;

			// Is the dropped item supported?
			if (!info.isDataFlavorSupported(NodeData.NODE_DATA_FLAVOR))
				return false;

			// Check null
			if (ApplicationEngine.getDraggedNodes() == null)
				return false;

			// Only the first dragged node's type is checked.
			NodeData nodeDataToBeDropped = ApplicationEngine.getDraggedNodes().get(0);
			boolean supported = false;

			// Is the dropped data supported by the target?
			if (supportedDataTypeIds != null)
			{
				for (int i = 0; i < supportedDataTypeIds.length; i++)
				{
					if (nodeDataToBeDropped.getNodeType() == supportedDataTypeIds[i])
						supported = true;
				}
				if (supported == false)
					return false;
			}

			return true;
		}

		@Override
		public boolean importData(TransferSupport info)
		{
			if (!canImport(info))
				return false;

			List<NodeData> draggedNodes = ApplicationEngine.getDraggedNodes();
			// The dragged nodes are cleared once read. A drop of several nodes is accepted and
			// returns true but adds nothing, since only a single node becomes a favourite.
			ApplicationEngine.setDraggedNodes(null);
			if (draggedNodes.size() == 1)
			{
				DataObject treeDataObject = DataController.getDataObject(draggedNodes.get(0).getDataId());
				addFavorite(treeDataObject);
			}
			return true;
		}
	}
}
