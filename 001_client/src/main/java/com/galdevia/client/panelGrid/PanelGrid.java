package com.galdevia.client.panelGrid;

import com.galdevia.client.panelGrid.components.DefaultPanelGridEditorComponent;
import com.galdevia.client.panelGrid.interfaces.PanelGridEditorComponent;
import com.galdevia.client.panelGrid.interfaces.PanelGridListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Main grid for index based components
 * 
 */
public class PanelGrid extends JPanel implements ComponentListener {

	public final static String ACTION_CUT_REQUESTED = "cut";
	public final static String ACTION_COPY_REQUESTED = "copy";
	public final static String ACTION_PASTE_REQUESTED = "paste";
	public final static String ACTION_NEW_REQUESTED = "new";
	public final static String ACTION_REMOVE_REQUESTED = "remove";
	public final static String ACTION_SAVE_REQUESTED = "save";
	
	public final static int COMPONENT_CENTER = 0;
	public final static int COMPONENT_TOP = 1;
	public final static int COMPONENT_BOTTOM = 2;
	public final static int COMPONENT_RIGHT = 3;
	public final static int COMPONENT_LEFT = 4;

	public final static String FONT_DIALOG = "Dialog";
	public final static String FONT_MONOSPACED = "Monospaced";
	public final static String FONT_TAHOMA = "Tahoma";
	public final static String FONT_SERIF = "Serif";

	private static final long serialVersionUID = 1L;

	private int defaultWidth;



	/** Reference to all panels **/
	private List<PanelGridPanel> panels = new ArrayList<PanelGridPanel>();

	/** Reference to all panels and their corespondive id) **/
	private Map<String, PanelGridPanel> panelIds = new HashMap<String, PanelGridPanel>();



	/** Selection types **/
	public static final int SINGLE_SELECTION = 0;
	public static final int SINGLE_INTERVAL_SELECTION = 1;
	public static final int MULTIPLE_INTERVAL_SELECTION = 2;
	/** Indexed panel that is currently selected in the view **/
	private int selectedIndex = 0;
	/** Background of selected panels **/
	private Color selectionBackgroundColor = null;

	/** Notify all listeners of this event **/
	private List<PanelGridListener> eventListeners = new ArrayList<PanelGridListener>();

	private PanelGridEditorComponent defaultEditorComponent = null;

	/** Edited panel **/
	private PanelGridPanel editedPanel = null;

	// client side storage for added, edited and removed panels
	private List<PanelGridPanel> addedPanels = new ArrayList<PanelGridPanel>();
	private List<PanelGridPanel> editedPanels = new ArrayList<PanelGridPanel>();
	private List<PanelGridPanel> removedPanels = new ArrayList<PanelGridPanel>();

	private JViewport viewPort;

	public PanelGrid(int defaultWidth) {
		this.defaultWidth = defaultWidth;
		// The grid listens to itself so that the panel widths follow its own resizing.
		addComponentListener(this);
		initialize();
	}

	/**
	 * Initialize component
	 */
	private void initialize() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(0);
		// The horizontal gap is far wider than any panel, so FlowLayout wraps after every panel
		// and the panels stack in one column. Two panels would share a row only if the grid were
		// wider than 1000 pixels plus both panel widths.
		flowLayout.setHgap(1000);
		setLayout(flowLayout);

		defaultEditorComponent = new DefaultPanelGridEditorComponent(this);

		// gray as default selection color
		selectionBackgroundColor = Color.GRAY;
	}

	/**
	 * Listen to changes of this panel
	 * 
	 * @param listener
	 */
	public void addPanelGridListener(PanelGridListener listener) {
		// The same listener may be added more than once, and it then receives each event once per
		// registration.
		eventListeners.add(listener);
	}

	public void removePanelGridListener(PanelGridListener listener) {
		// The loop runs backwards so that removing an entry does not skip the next one. Every
		// registration of the listener is removed.
		for (int i = eventListeners.size() - 1; i >= 0; i--) {
			if (eventListeners.get(i).equals(listener)) {
				eventListeners.remove(i);
			}
		}
	}

	/**
	 * Notify listeners about a panel being added to the grid
	 * 
	 * @param addedPanel
	 */
	public void firePanelAddedEvent(PanelGridPanel addedPanel) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelAdded(addedPanel);
		}
	}

	/**
	 * Notify listener about a panel being edited
	 * 
	 * @param editedPanel
	 */
	public void firePanelEditedEvent(PanelGridPanel editedPanel) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelEdited(editedPanel);
		}
	}

	/**
	 * Notify listeners about a panel being removed from the grid
	 * 
	 * @param removedPanel
	 */
	public void firePanelRemovedEvent(PanelGridPanel removedPanel) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelRemoved(removedPanel);
		}
	}

	/**
	 * Notify listeners about a panel being clicked
	 * 
	 * @param panel
	 */
	public void firePanelClickedEvent(PanelGridPanel panel, MouseEvent e) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelClicked(panel, e);
		}
	}

	/**
	 * Notify listeners about a panel being moved
	 * 
	 * @param panel
	 */
	public void firePanelMovedEvent(PanelGridPanel panel, int newIndex,
			int oldIndex) {
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelMoved(panel, newIndex, oldIndex);
		}
	}

	/**
	 * Notify listeners about a cut/copy/new/paste event/etc.
	 * 
	 * @param panel
	 */
	public void firePanelGridActionPerformed(String actionCommand,
			PanelGridPanel panel) {
		// The panel becomes the event source, and an event source must not be null.
		ActionEvent e = new ActionEvent(panel, ActionEvent.ACTION_PERFORMED,
				actionCommand);
		for (int i = 0; i < eventListeners.size(); i++) {
			eventListeners.get(i).panelGridActionPerformed(e);
		}
	}

	public PanelGridEditorComponent getDefaultEditorComponent() {
		return defaultEditorComponent;
	}

	public void setDefaultEditorComponent(
			PanelGridEditorComponent defaultEditorComponent) {
		this.defaultEditorComponent = defaultEditorComponent;
	}

	public Color getSelectionBackgroundColor() {
		return selectionBackgroundColor;
	}

	public void setSelectionBackgroundColor(Color color) {
		selectionBackgroundColor = color;
	}

	/**
	 * Add a new panel to the grid
	 * 
	 * @param defaultHeight
	 * @return
	 */
	public PanelGridPanel addPanel(int width, int defaultHeight) {
		return addPanel(width, defaultHeight, null, "", null, true);
	}

	/**
	 * Add a new panel to the grid
	 * 
	 * @param imageIcon
	 * @return
	 */
	public PanelGridPanel addPanel(int width, int defaultHeight,
			ImageIcon imageIcon) {
		return addPanel(width, defaultHeight, imageIcon, "", null, true);
	}

	/**
	 * Add a new panel to the grid
	 * 
	 * @param imageIcon
	 * @return
	 */
	public PanelGridPanel addPanel(int width, int defaultHeight,
			ImageIcon imageIcon, String text) {
		return addPanel(width, defaultHeight, imageIcon, text, null, true);
	}

	/**
	 * Add a new panel to the grid
	 * 
	 * @param imageIcon
	 * @param text
	 * @param createDefaultEditComponent
	 * @return
	 */
	public PanelGridPanel addPanel(int width, int defaultHeight,
			ImageIcon imageIcon, String text,
			boolean createDefaultEditComponent) {
		return addPanel(width, defaultHeight, imageIcon, text, null,
				createDefaultEditComponent);
	}

	/**
	 * Add a new panel to the grid
	 * 
	 * @param imageIcon
	 * @param text
	 * @param index
	 * @param createDefaultEditComponent
	 * @return
	 */
	public PanelGridPanel addPanel(int width, int defaultHeight,
			ImageIcon imageIcon, String text, Integer index,
			boolean createDefaultEditComponent) {

		// An index equal to the size also counts as out of range. Both results append: null means
		// add at the end, and 0 on an empty grid is the end as well.
		if (index != null && (index < 0 || index >= panels.size())) {
			// out of range: append at the end
			index = (panels.size() == 0 ? 0 : null);
		}

		// The viewport is looked up on the first add because the grid has no parent while it is
		// being constructed. It is found only when the grid is the direct view of a JViewport, and
		// once found it is kept.
		if (viewPort == null) {
			Container container = getParent();
			if (container instanceof JViewport) {
				viewPort = (JViewport) container;
			}
		}
		PanelGridPanel panel = (imageIcon == null ? new PanelGridPanel(this)
				: new PanelGridPanel(this, imageIcon,
						createDefaultEditComponent));
		Dimension defaultSize = new Dimension(width, defaultHeight);
		panel.setPreferredSize(defaultSize);
		panel.setSize(defaultSize);

		// resize panel width
		resizeWidthOfPanel(panel);

		// get size of the panel after resize
		defaultSize = panel.getPreferredSize();

		// store the default dimensions
		panel.setDefaultWidth(defaultSize.width);
		panel.setDefaultHeight(defaultSize.height);

		// The container order and the panels list must match, because indexes from one are used on
		// the other.
		if (index != null) {
			add(panel, index.intValue());
		} else {
			add(panel);
		}

		// set description
		panel.setText(text);

		if (index != null) {
			panels.add(index.intValue(), panel);
		} else {
			panels.add(panel);
		}
		addedPanels.add(panel);

		firePanelAddedEvent(panel);

		// resize grid to fit on screen
		recalculatePreferredSize();

		revalidate();
		repaint();

		return panel;
	}

	/**
	 * Get amount of panels currently added
	 * 
	 * @return
	 */
	public int getPanelCount() {
		return panels.size();
	}

	/**
	 * Clear view
	 */
	public void clear() {
		panels.clear();
		panelIds.clear();
		removeAll();
		// The added, edited and removed lists are left untouched, so changes still waiting to be
		// stored survive a clear.
		selectedIndex = 0;
		recalculatePreferredSize();
		revalidate();
		repaint();
	}

	/**
	 * Remove panel with corresponding position
	 * 
	 * @param index
	 */
	public void removePanel(int index) {
		if (index > -1 && index < panels.size()) {

			// get panes that are being removed
			PanelGridPanel removedPanel = panels.remove(index);

			// delete from panel id hash map, so that id can be added again
			Iterator<String> i = panelIds.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				PanelGridPanel panel = panelIds.get(key);
				if (panel == removedPanel) {
					panelIds.remove(key);
					break;
				}
			}

			// remove from the container
			remove(removedPanel);

			// keep track of removed panels for storage handling
			removedPanels.add(removedPanel);

			// remove the panel from lists that are used to
			// populate the database or other storage medium
			editedPanels.remove(removedPanel);
			addedPanels.remove(removedPanel);

			firePanelRemovedEvent(removedPanel);

			// The selection anchor returns to the first panel after any removal.
			selectedIndex = 0;

			// resize grid to fit on screen
			recalculatePreferredSize();

			revalidate();
			repaint();
		}
	}

	/**
	 * Get panel by index
	 * 
	 * @param index
	 * @return
	 */
	public PanelGridPanel getPanel(int index) {
		if (index > -1 && index < panels.size()) {
			return panels.get(index);
		}
		return null;
	}

	/**
	 * Remove a panel
	 * 
	 * @param panel
	 */
	public void removePanel(PanelGridPanel panel) {
		removePanel(getPanelIndex(panel));
	}

	/**
	 * Remove all panels that are mark as selected
	 */
	public void removeSelectedPanels() {
		List<PanelGridPanel> selectedPanels = getSelectedPanels();
		// The loop runs over a snapshot and removes panels by reference, so index shifts in the
		// grid do not affect it.
		for (int i = 0; i < selectedPanels.size(); i++) {
			removePanel(selectedPanels.get(i));
		}
	}

	/**
	 * Get the map of panel ids to panels
	 * 
	 * @return
	 */
	public Map<String, PanelGridPanel> getPanelIdHashMap() {
		// This returns the live map, so changes made by the caller affect the grid directly.
		return panelIds;
	}

	/**
	 * Get all panel in a list
	 * 
	 * @return
	 */
	public List<PanelGridPanel> getPanelList() {
		// This returns the live list, which must stay in step with the container order.
		return panels;
	}

	/**
	 * Get index of panel
	 * 
	 * @param panel
	 * @return
	 */
	public Integer getPanelIndex(PanelGridPanel panel) {
		// Returns -1 when the panel is not in the grid, and removePanel then ignores it.
		return panels.indexOf(panel);
	}

	/**
	 * Get panel by its id
	 * 
	 * @param panelId
	 * @return
	 */
	public PanelGridPanel getPanelById(String panelId) {
		return panelIds.get(panelId);
	}

	/**
	 * Let user edit a panel
	 * 
	 * @param index
	 * @param component
	 * @param defaultContent
	 */
	public void editPanel(int index, Integer component, boolean defaultContent) {
		if (index > -1 && index < panels.size()) {
			editPanel(panels.get(index), component, defaultContent);
		}
	}

	/**
	 * Let user edit a panel
	 * 
	 * @param panel
	 * @param component
	 * @param defaultContent
	 */
	public void editPanel(PanelGridPanel panel, Integer component,
			Object defaultContent) {
		if (panel == null) {
			return;
		}
		panel.editComponent(component, defaultContent);
	}

	/**
	 * Currently edited panel
	 * 
	 * @return
	 */
	public PanelGridPanel getEditedPanel() {
		return editedPanel;
	}

	/**
	 * Current edited panel
	 * 
	 * @param editedPanel
	 */
	public void setEditedPanel(PanelGridPanel editedPanel) {
		this.editedPanel = editedPanel;
		if (editedPanel != null) {
			// Panels still waiting in addedPanels are not tracked as edited, since they will be
			// stored as new. Removing before adding keeps each panel in the list only once.
			if (addedPanels.indexOf(editedPanel) == -1) {
				editedPanels.remove(editedPanel);
				editedPanels.add(editedPanel);
			}
		}
	}

	public final List<PanelGridPanel> getAddedPanels() {
		return addedPanels;
	}

	public final List<PanelGridPanel> getEditedPanels() {
		return editedPanels;
	}

	public final List<PanelGridPanel> getRemovedPanels() {
		return removedPanels;
	}

	/**
	 * Call this after the added, edited and removed lists have been stored, so they start empty
	 * again.
	 */
	public void setDataSaved() {
		addedPanels.clear();
		editedPanels.clear();
		removedPanels.clear();
	}

	/**
	 * Get all panels that are currently marked as selected
	 */
	public List<PanelGridPanel> getSelectedPanels() {
		List<PanelGridPanel> selectedPanels = new ArrayList<PanelGridPanel>();
		for (int i = 0; i < panels.size(); i++) {
			PanelGridPanel panel = panels.get(i);
			if (panel.isSelected()) {
				selectedPanels.add(panel);
			}
		}
		return selectedPanels;
	}

	/**
	 * Which index is currenlty selected
	 */
	public int getSelectedIndex() {
		// Returns -1 when nothing is selected, even though the anchor index is kept.
		if (getSelectedPanels().size() == 0) {
			return -1;
		}
		return selectedIndex;
	}

	/**
	 * Move a panel to another position
	 * 
	 * @param index
	 * @param panel
	 */
	public void movePanelToIndex(int index, PanelGridPanel panel) {

		int oldIndex = getPanelIndex(panel);

		if (index > -1 && index < panels.size()) {
			// move components to index position
			add(panel, index);

			panels.remove(panel);
			panels.add(index, panel);

			// a UI refresh is needed
			validate();
		}

		// The moved event fires even when the index is out of range and nothing moved. If the
		// panel is not in the grid, the old index is -1.
		firePanelMovedEvent(panel, index, oldIndex);
	}

	/**
	 * Recalculate preferred size of panel
	 */
	public void recalculatePreferredSize() {
		// The height is a base of 80 plus each panel's height plus 12. For example, two panels of
		// 100 give 80 + 112 + 112 = 304.
		int preferredHeight = 80;
		for (int i = 0; i < panels.size(); i++) {
			PanelGridPanel panel = panels.get(i);

			// recalculate the preferred size of the component (as it might be
			// different from its specified size
			panel.requestResize();

			preferredHeight += (panel.getTotalPrefferedComponentHights() + 12);
		}
		// The preferred width is always the width given to the constructor. Only the height
		// follows the panels.
		setPreferredSize(new Dimension(defaultWidth, preferredHeight));

		// resize the width of each panel to fit the grid
		resizeWidthOfPanels();
	}

	/**
	 * Select a panel with a specific selection type
	 * 
	 * @param selected
	 * @param index
	 * @param selectionType
	 */
	@SuppressWarnings("incomplete-switch")
	public void setPanelSelected(boolean selected, int index, int selectionType) {

		if (index >= 0 && index < panels.size()) {

			int startIndex;
			int endIndex;

			// requested selected component
			PanelGridPanel selectedPanel = panels.get(index);

			switch (selectionType) {
			case SINGLE_SELECTION:
				for (int i = 0; i < panels.size(); i++) {
					PanelGridPanel pnl = panels.get(i);
					if (pnl == selectedPanel) {
						pnl.setSelected(true);
					} else {
						pnl.setSelected(false);
					}
				}
				break;
			case SINGLE_INTERVAL_SELECTION:

				// The interval runs from the previous anchor to the clicked index, inclusive. For
				// example, with an anchor of 2 and a click on 5, panels 2 to 5 are selected and
				// all others are cleared.
				startIndex = (index >= selectedIndex ? selectedIndex : index);
				endIndex = (index >= selectedIndex ? index : selectedIndex);

				for (int i = 0; i < panels.size(); i++) {
					PanelGridPanel pnl = panels.get(i);
					if (i >= startIndex && i <= endIndex) {
						pnl.setSelected(true);
					} else {
						pnl.setSelected(false);
					}
				}
				break;
			case MULTIPLE_INTERVAL_SELECTION:
				// Only this selection type uses the selected flag, toggling just the clicked
				// panel.
				selectedPanel.setSelected(selected);
				break;
			}

			// Every selection type, including an unknown one, moves the anchor here. The next
			// interval selection then starts from this index.
			selectedIndex = index;

			selectedPanel.requestFocus();

			scrollToVisible(selectedPanel);
		}
	}

	/**
	 * Scroll the view port so that the given panel is visible
	 * 
	 * @param panelGridPanel
	 */
	private void scrollToVisible(PanelGridPanel panelGridPanel) {
		if (viewPort == null) {
			return;
		}
		int viewHeight = viewPort.getVisibleRect().height;
		int viewTop = viewPort.getViewPosition().y;

		int panelY = panelGridPanel.getLocation().y;
		Point updateViewPosition = null;

		// If the panel starts above or below the view, it is scrolled to the top of the view. If
		// it is only cut off at the bottom, the view scrolls by the overflow: a view of 0–400 and
		// a panel at 350 with height 100 scrolls to 50.
		if (panelY < viewTop) {
			updateViewPosition = panelGridPanel.getLocation();
		} else if (panelY > (viewTop + viewHeight)) {
			updateViewPosition = panelGridPanel.getLocation();
		} else {
			if (panelY + panelGridPanel.getHeight() > (viewTop + viewHeight)) {
				int diff = (panelY + panelGridPanel.getHeight())
						- (viewTop + viewHeight);
				updateViewPosition = new Point(0, viewTop + diff);
			}
		}

		if (updateViewPosition != null) {
			viewPort.setViewPosition(updateViewPosition);
		}
	}

	public void resizeWidthOfPanels() {

		// The grid keeps a 120 pixel margin. The panels are left alone while the grid has no
		// usable width, as before its first layout.
		int width = getWidth() - 120;
		if (width > 0) {
			for (int i = 0; i < panels.size(); i++) {
				resizeWidthOfPanel(panels.get(i));
			}
		}
	}

	/**
	 * Resizes panels based on the width of the current layout
	 */
	public void resizeWidthOfPanel(PanelGridPanel panel) {

		// recalculate the preferred size before adjusting the width
		panel.requestResize();

		int width = getWidth() - 120;
		Dimension size = panel.getPreferredSize();
		size.width = (width > 0 ? width : size.width);
		panel.setPreferredSize(size);
	}

	/**
	 * The view of this panel changed
	 */
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * The view of this panel changed
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * The view of this panel changed
	 */
	public void componentShown(ComponentEvent e) {

	}

	/**
	 * The view of this panel changed
	 */
	public void componentResized(ComponentEvent e) {

		// resize the width of the panels when the panel itself is resized
		resizeWidthOfPanels();
	}
}
