/*
 * Shows a per-project list of bookmarked tree nodes in a left-side panel. Each entry remembers a
 * center view and its serialized state, so a double-click returns to the same view and position.
 * refresh drives the cycle: it writes the current list to the user config under the old project
 * id, switches activeProjectId, and reloads the list from the new project's config entry. Entries
 * come from the add button, from dropping one dragged tree node, or from addFavorite. Removing and
 * reordering change only the list model, and this file writes that model to the config only
 * through setSettingsToBeSaved.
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
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.client.views.centerViews.CenterViewState;
import com.galdevia.client.windowsChildWindows.TextInputWindow;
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
 * Registers itself as listener for its own resize events and for every button and menu action,
 * telling them apart by action command.
 */
public class FavoritesView extends View implements ComponentListener, ActionListener {
	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "FavoritesView";

	public static final int VIEW_WIDTH = 200;
	public static final int VIEW_HEIGHT = 200;

	private static final String ACTION_ADD_FAVORITE = "add_favorite";
	private static final String ACTION_REMOVE_FAVORITE = "remove_favorite";
	private static final String ACTION_MOVE_UP = "up";
	private static final String ACTION_MOVE_DOWN = "down";

	public static final int ROW = 20;
	/**
	 * Created lazily by loadFavorites; it must exist before initialize wraps it in the scroll
	 * pane.
	 */
	private JList lstFavorites = null;
	/**
	 * Stays null until a project's favorites have been loaded; setEditable reattaches or detaches
	 * it.
	 */
	private ListTransferHandler transferHandeler = null;
	private JPopupMenu popupMenu;
	private MWFlatButton btnAddFavorite;
	private MWFlatButton btnRemove;
	protected Rescaler rescaler = new Rescaler();
	private JPanel pnlMain;
	/**
	 * Id of the project whose favorites the model holds; it selects the config entry
	 * "Projects/Project_" plus id, and null means an empty list and no saving.
	 */
	private String activeProjectId = null;

	public FavoritesView(String viewTitle) {
		super(viewTitle, VIEW_NAME);
		setViewIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_FAVORITES));
		// loadFavorites must run before initialize, which puts lstFavorites into the scroll pane;
		// activeProjectId is still null here, so the list is created empty.
		if (lstFavorites == null) {
			loadFavorites();
		}
		initialize();
		addComponentListener(this);
		lstFavorites.setCellRenderer(new FavoriteListCellRenderer());
		// The 200x200 preferred size serves as the rescaler's baseline for later resizes.
		rescaler.rescaleComponents(pnlMain.getPreferredSize());
	}

	private void initialize() {
		int y = 0;
		int x = 5;
		// Null layout, so every child is placed with absolute bounds and resized only through the
		// rescaler.
		pnlMain = new JPanel(null);

		ImageIcon iconAdd = GuiUtil.createOverlayIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_FAVORITES),
				ResourceManager.getResource(ResourceManager.RES_ICON_OVERLAY_ADD));
		btnAddFavorite = new MWFlatButton(iconAdd);
		btnAddFavorite
				.setToolTipText("Add selected tree entry to the list of favorites below.");
		btnAddFavorite.setBounds(x, y, 25, 25);
		btnAddFavorite.setBorder(null);
		btnAddFavorite.setActionCommand(ACTION_ADD_FAVORITE);
		btnAddFavorite.addActionListener(this);
		pnlMain.add(btnAddFavorite);
		x = x + 25;

		btnRemove = new MWFlatButton(
				ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnRemove.setToolTipText("Remove favorite from list below.");
		btnRemove.setBounds(x, y, 25, 25);
		btnRemove.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		btnRemove.setActionCommand(ACTION_REMOVE_FAVORITE);
		btnRemove.addActionListener(this);
		pnlMain.add(btnRemove);
		x = x + 25;

		JButton btnUp = new JButton();
		// Up and down buttons sit at fixed spots near the right edge of the 200-wide panel and are
		// registered with the rescaler, unlike add and remove.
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
		JScrollPane scrPane = new JScrollPane(lstFavorites);
		// The list fills the area below the 25-pixel button row: 200 - 25 = 175 pixels high, 190
		// wide.
		scrPane.setBounds(5, y, 190, VIEW_HEIGHT - y);
		rescaler.addComponent(scrPane, true, true, false, false);
		pnlMain.add(scrPane);

		// The popup item reuses the remove command, which acts on the selected row; right-click
		// selects that row before showing it.
		popupMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Remove Favorite");
		item.setActionCommand(ACTION_REMOVE_FAVORITE);
		item.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_CANCEL));
		item.addActionListener(this);
		popupMenu.add(item);

		Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
		pnlMain.setPreferredSize(preferredSize);

		setLayout(new BorderLayout());
		add(pnlMain);
	}

	/**
	 * Fill controls with data from config every time a project is activated or
	 * deactivated.
	 */
	@SuppressWarnings("unchecked")
	private void loadFavorites() {

		// The list and its mouse listener are built only on the first call; later calls just
		// reload the model.
		if (lstFavorites == null) {
			lstFavorites = new JList<Favorite>();
			lstFavorites.setModel(new DefaultListModel<Favorite>());

			MouseListener mouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						// locationToIndex gives -1 when the list is empty, so clicks then do
						// nothing.
						int index = lstFavorites.locationToIndex(e.getPoint());
						if (index != -1) {
							Favorite fav = (Favorite) lstFavorites.getModel()
									.getElementAt(index);
							gotoFavorite(fav);
						}
					}

					else if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
						int index = lstFavorites.locationToIndex(e.getPoint());
						if (index != -1) {
							lstFavorites.setSelectedIndex(index);
							popupMenu.show(lstFavorites, e.getX(), e.getY());
						}
					}
				}
			};
			lstFavorites.addMouseListener(mouseListener);
		}

		DefaultListModel model = (DefaultListModel) lstFavorites.getModel();
		// Clearing first means that an inactive project, an unloaded config or a missing project
		// element all leave an empty list.
		model.removeAllElements();

		// These early returns also skip installing the transfer handler below, so dropping is not
		// possible until a project's entry has loaded.
		if (activeProjectId == null) {
			return;
		}

		UserConfig userConfig = ApplicationEngine.getUserConfig();
		if (!userConfig.isLoaded()) {
			return;
		}
		Element projectElement = userConfig.getSettingElement(null,
				"Projects/Project_" + activeProjectId);
		if (projectElement == null) {
			return;
		}
		String projectFavs = userConfig.getSetting(projectElement,
				"Favorites");

		String[] favorites = projectFavs.split("\u00a7");
		for (int i = 0; i < favorites.length; i++) {
			String[] fav = favorites[i].split("\u00a4");
			// A record that does not split into exactly five fields is skipped.
			if (fav.length == 5) {
				Favorite favorite = new Favorite(fav[0], fav[1], fav[2],
						fav[3], fav[4]);
				boolean outOfDate = false;
				// A state that no longer decodes to an object marks the favorite as out of date,
				// and it is dropped; an empty state is kept.
				if (favorite.centerViewState.length() > 0) {
					Object object = StringUtility.base64StringToObject(favorite.centerViewState);
					outOfDate = (object == null );
				}
				if (!outOfDate) {
					model.addElement(favorite);
				}
			}

		}

		// No type restriction: every node type may be dropped.
		transferHandeler = new ListTransferHandler((byte[]) null);
		lstFavorites.setTransferHandler(transferHandeler);
		lstFavorites.setDropMode(DropMode.USE_SELECTION);

	}

	/**
	 * Goto favorite method
	 * 
	 * @param fav
	 */
	private void gotoFavorite(Favorite fav) {
		try {
			// Does nothing for an id that DataController no longer manages.
			if (DataController.isDataObjectManaged(fav.dataId)) {
				DataObject dO = DataController.getDataObject(fav.dataId);
				// Store currently selected node.
				ApplicationEngine.storeCenterViewState(dO.getDataId());
				// Visited-node storing stays off while the view is activated and its state
				// restored, and is switched back on before a single visit is stored for the final
				// view.
				ApplicationEngine.setStoreVisitedNodeEnabled(false);
				CenterView centerView = ApplicationEngine.getDesktop()
						.activateCenterViewWithDataObject(fav.centerViewId, dO);

				// select entry in system tree and navigate
				ApplicationEngine.setSelectedData(dO);
				// A state that cannot be decoded leaves the view opened without restoring it.
				Object object = StringUtility.base64StringToObject(fav.centerViewState);
				if (object != null) {
					CenterViewState centerViewState = (CenterViewState) object;
					centerView.restoreCenterviewState(centerViewState);
				}
				ApplicationEngine.setStoreVisitedNodeEnabled(true);
				// store node selection
				ApplicationEngine.storeVisitedNode(dO.getDataId(),
						ApplicationEngine.getDesktop()
								.getActiveCenterView().getViewId());
			}
		} catch (Exception e) {
			// Switches storing back on so a failure part-way does not leave it disabled.
			ApplicationEngine.setStoreVisitedNodeEnabled(true);
		}

	}

	/**
	 * Store fields to config.
	 */
	@Override
	public void setSettingsToBeSaved() {
		// Without an active project there is no config entry to write to, so nothing is stored.
		if (lstFavorites == null || activeProjectId == null) {
			return;
		}
		UserConfig userConfig = ApplicationEngine.getUserConfig();
		if (!userConfig.isLoaded()) {
			return;
		}

		Element projectElement = userConfig.getSettingElement(null,
				"Projects/Project_" + activeProjectId);
		if (projectElement == null) {
			return;
		}

		// Rebuilds the whole string from the model in display order, so reordering is persisted
		// too.
		StringBuffer favs = new StringBuffer("");
		DefaultListModel model;
		model = (DefaultListModel) lstFavorites.getModel();

		for (int i = 0; i < model.getSize(); i++) {
			Favorite fav = (Favorite) model.getElementAt(i);
			favs.append(fav.dataId + '\u00a4'
					+ fav.name + '\u00a4'
					+ fav.path + '\u00a4'
					+ fav.centerViewId + '\u00a4'
					+ fav.centerViewState + '\u00a7');

		}
		// Overwrites the previous value; an empty model writes an empty string, clearing the
		// stored favorites.
		userConfig.setSetting(projectElement,
				"Favorites", favs.toString());
	}

	@Override
	public void refresh() {
		DataObject selectedDataObject = ApplicationEngine
				.getSelelectedDataObject();
		if (selectedDataObject != null && selectedDataObject.getProjectId() != null
				&& !selectedDataObject.getProjectId().equals("")) {
			// Saving must come before activeProjectId changes, or the old project's list would be
			// written under the new project's id.
			setSettingsToBeSaved();
			activeProjectId = selectedDataObject.getProjectId();
			setEditable(true);
		} else {
			// Leaving the project: save its list too before the model is cleared.
			setSettingsToBeSaved();
			activeProjectId = null;
			setEditable(false);
		}
		// Reloads for the new id; with no project the model is only cleared.
		loadFavorites();

	}

	@Override
	public void setEditable(boolean editable) {
		btnAddFavorite.setEnabled(editable);
		btnRemove.setEnabled(editable);
		lstFavorites.setEnabled(editable);
		if (editable) {
			// The handler may still be null on the first activation; loadFavorites, which runs
			// next, sets it directly.
			lstFavorites.setTransferHandler(transferHandeler);
		} else {
			lstFavorites.setTransferHandler(null);
		}

		// Keeps the toolbar's favorites button in step with this view's editability.
		ApplicationEngine.getDesktop().getMenuAndToolBarManager().setFavoritesButtonState(editable);
	}

	@Override
	public void setActiveDataObject(DataObject dataObject) {
		// Adding is only allowed for a data object that belongs to a non-empty project.
		if (dataObject == null || dataObject.getProjectId() == null
				|| dataObject.getProjectId().equals("")) {
			btnAddFavorite.setEnabled(false);
		} else {
			btnAddFavorite.setEnabled(true);
		}

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Rescales to the size of the left view container rather than this component's own size.
		Dimension size = ApplicationEngine.getDesktop()
				.getLeftViewContinerSize();
		rescaler.rescaleComponents(size);
		repaint();
	}

	/**
	 * Immutable entry whose fields match the five parts of a stored record.
	 */
	class Favorite {
		final String name;
		final String dataId;
		final String path;
		final String centerViewId;
		final String centerViewState;

		/**
		 * Constructor
		 * 
		 * @param dataId
		 *            dataId of node.
		 * @param name
		 *            name.
		 * @param path
		 *            path of node in project.
		 * @param centerViewId
		 *            centerview id.
		 * @param centerViewState
		 *            base64 encoded centerview state.
		 */
		public Favorite(String dataId, String name, String path,
				String centerViewId, String centerViewState) {
			super();
			this.name = name;
			this.dataId = dataId;
			this.path = path;
			this.centerViewId = centerViewId;
			this.centerViewState = centerViewState;
		}

	}

	/**
	 * Shows a managed node with its type icon, its name in bold and its current path, and an
	 * unmanaged one with the path stored when it was added.
	 */
	class FavoriteListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 */
		public FavoriteListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			Favorite fav = (Favorite) value;
			if (DataController.isDataObjectManaged(fav.dataId)) {
				DataObject dO = DataController.getDataObject(fav.dataId);
				setIcon(NodeManager.getNodeItem(dO.getDataTypeId())
						.getImageIcon(null));
				setText("<html><b>" + fav.name + "</b> ("
						+ DataController.getFullPathInProject(dO, true) + ")</html>");
			} else {
				// Fallback for ids no longer managed, which keeps such entries readable.
				setText(fav.name + " (" + fav.path + ")");
			}
			return this;
		}

	}

	/**
	 * Add data object as favorite to this list.
	 * 
	 * @param treeDataObject treeDataObject.
	 */
	public void addFavorite(DataObject treeDataObject) {
		if (treeDataObject == null) {
			return;
		}

		// The input window is prefilled with the node's name, which becomes the default label.
		TextInputWindow window = new TextInputWindow(ApplicationEngine.getDesktop(), "Add as Favorite",
				treeDataObject.getDataName());
		window.setVisible(true);
		// The result is read right after setVisible returns; a cancel adds nothing.
		if (!window.isCanceled()) {
			DefaultListModel model = (DefaultListModel) lstFavorites.getModel();
			CenterView centerView = ApplicationEngine.getDesktop().getActiveCenterView();
			String viewId = centerView.getViewId();
			// Captures the active center view's id and current state, encoded as a base64 string,
			// so gotoFavorite can restore them later.
			CenterViewState centerViewState = centerView.createCenterviewState();
			String base64String = StringUtility.objectToBase64String(centerViewState);

			Favorite favorite = new Favorite(treeDataObject.getDataId(),
					window.getText(), DataController.getFullPathInProject(treeDataObject, true), viewId, base64String);
			model.addElement(favorite);

		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_ADD_FAVORITE)) {
			DataObject treeDataObject = ApplicationEngine
					.getSelelectedTreeDataObject();
			addFavorite(treeDataObject);
		}

		else if (actionCommand.equals(ACTION_REMOVE_FAVORITE)) {
			// After removal the same index is reselected, or the one before it at the end:
			// removing index 2 of 3 selects 1, and removing the only entry selects nothing.
			int selectedIndex = lstFavorites.getSelectedIndex();
			if (selectedIndex >= 0) {
				DefaultListModel model = (DefaultListModel) lstFavorites
						.getModel();
				model.remove(selectedIndex);
				// set selection on same position again hopefully on the
				// following item.
				if (selectedIndex < model.getSize()) {
					lstFavorites.setSelectedIndex(selectedIndex);
				}

				else if (selectedIndex > 0) {
					lstFavorites.setSelectedIndex(selectedIndex - 1);
				}
			}

		} else if (actionCommand.equals(ACTION_MOVE_UP)) {
			int selectedIndex = lstFavorites.getSelectedIndex();
			// Covers both no selection (-1) and the top entry, which cannot move up.
			if (selectedIndex <= 0) {
				return;
			}
			DefaultListModel model = (DefaultListModel) lstFavorites.getModel();
			Favorite favorite = (Favorite) model.remove(selectedIndex);
			model.insertElementAt(favorite, selectedIndex - 1);
			lstFavorites.setSelectedIndex(selectedIndex - 1);
		}

		else if (actionCommand.equals(ACTION_MOVE_DOWN)) {
			DefaultListModel model = (DefaultListModel) lstFavorites.getModel();
			int selectedIndex = lstFavorites.getSelectedIndex();
			// No selection or the last entry ends here; for example, index 1 of 3 is removed and
			// reinserted at 2.
			if (selectedIndex == model.getSize() - 1 || selectedIndex == -1) {
				return;
			}
			Favorite favorite = (Favorite) model.remove(selectedIndex);
			model.insertElementAt(favorite, selectedIndex + 1);
			lstFavorites.setSelectedIndex(selectedIndex + 1);
		}
	}

	/**
	 * Accepts drops of dragged tree nodes, optionally restricted to the given node types, and
	 * turns a single dropped node into a favorite.
	 */
	public class ListTransferHandler extends TransferHandler {
		
		private static final long serialVersionUID = 1L;
		private byte[] supportedDataTypeIds;

		public ListTransferHandler(byte... dataTypeId) {
			this.supportedDataTypeIds = dataTypeId;
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Declares MOVE as the only action for drags that start from the list.
			return MOVE;
		}

		@Override
		public boolean canImport(TransferSupport info) {

			if (!info.isDrop())
				return false;

			if (!info.isDataFlavorSupported(NodeData.NODE_DATA_FLAVOR))
				return false;

			if (ApplicationEngine.getDraggedNodes() == null)
				return false;

			// Only the first dragged node's type is checked against the supported types.
			NodeData nodeDataToBeDropped = ApplicationEngine.getDraggedNodes().get(0);

			boolean supported = false;
			// A null type array accepts every node type; otherwise the first node's type must
			// match one entry.
			if (supportedDataTypeIds != null) {
				for (int i = 0; i < supportedDataTypeIds.length; i++) {
					if (nodeDataToBeDropped.getNodeType() == supportedDataTypeIds[i]) {
						supported = true;
					}
				}
				return supported;
			} else {
				return true;
			}

		}

		@Override
		public boolean importData(TransferSupport info) {
			if (!canImport(info)) {
				return false;
			}

			// The dragged nodes are consumed even when several were dropped; then nothing is
			// added, but the drop still reports success.
			List<NodeData> draggedNodes = ApplicationEngine.getDraggedNodes();
			ApplicationEngine.setDraggedNodes(null);
			if (draggedNodes.size() == 1) {
				DataObject treeDataObject = DataController.getDataObject(draggedNodes.get(0).getDataId());
				addFavorite(treeDataObject);
			}
			return true;
		}
	}

}
