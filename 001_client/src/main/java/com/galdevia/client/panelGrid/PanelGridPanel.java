package com.galdevia.client.panelGrid;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.panelGrid.components.DefaultPanelGridComponent;
import com.galdevia.client.panelGrid.components.DragHandle;
import com.galdevia.client.panelGrid.interfaces.PanelGridComponent;
import com.galdevia.client.panelGrid.interfaces.PanelGridEditorComponent;
import com.galdevia.client.panelGrid.transferHandler.PanelTransferHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * One row of a PanelGrid: a drag handle on the left, an optional icon, and the row's components,
 * addressed by PanelGrid.COMPONENT_CENTER, _TOP, _BOTTOM, _RIGHT and _LEFT. The centre component
 * is a label that holds the row's text. Font and colours set on the panel apply to its components;
 * a selected panel is drawn in the grid's selection colour.
 * 
 * The panel drives its grid: a click selects it (Ctrl toggles, Shift selects an interval) and is
 * reported as clicked, a double click or F2 edits the centre text in the grid's editor, the
 * cut/copy/paste/new/remove/save keys are reported as grid actions, and a panel dragged by its
 * handle onto another panel moves to that panel's index. Without a grid (null) the panel only
 * shows its text, as in a preview.
 */
public class PanelGridPanel extends JPanel implements Transferable, KeyListener
{
	private static final long serialVersionUID = 1L;

	/** Flavor of a panel dragged inside this program; the data is the panel itself. */
	private static final DataFlavor PANEL_FLAVOR = createPanelFlavor();

	/** BorderLayout places of the components, by PanelGrid.COMPONENT_* index. */
	private static final String[] COMPONENT_PLACES = new String[] { 
		BorderLayout.CENTER, BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST };

	private static final int DRAG_HANDLE_WIDTH = 10;

	private PanelGrid grid;

	private DragHandle dragHandle;
	private JPanel pnlContent;
	private PanelGridComponent[] components;

	/** Whether the panel's components can be edited with the grid's editor. */
	private boolean editable;
	/** Index of the component being edited, null while the panel is not edited. */
	private Integer editedComponent = null;
	private PanelGridEditorComponent editor = null;

	private boolean selected = false;
	/** The background when not selected; the panel's own background shows the selection. */
	private Color backgroundColor;

	private int defaultWidth;
	private int defaultHeight;

	public PanelGridPanel(PanelGrid grid) {
		this(grid, null, true);
	}

	public PanelGridPanel(PanelGrid grid, ImageIcon icon, boolean createDefaultEditComponent) {
		super(new BorderLayout());
		this.grid = grid;
		this.editable = createDefaultEditComponent;
		initialize(icon);
	}

	private void initialize(ImageIcon icon) {
		backgroundColor = getBackground();

		dragHandle = new DragHandle();
		dragHandle.setPreferredSize(new Dimension(DRAG_HANDLE_WIDTH, DRAG_HANDLE_WIDTH));
		add(dragHandle, BorderLayout.WEST);

		JPanel pnlCenter = new JPanel(new BorderLayout());
		pnlCenter.setOpaque(false);
		if (icon != null) {
			JLabel lblIcon = new JLabel(icon);
			lblIcon.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
			pnlCenter.add(lblIcon, BorderLayout.WEST);
		}
		pnlContent = new JPanel(new BorderLayout());
		pnlContent.setOpaque(false);
		pnlCenter.add(pnlContent, BorderLayout.CENTER);
		add(pnlCenter, BorderLayout.CENTER);

		components = new PanelGridComponent[COMPONENT_PLACES.length];
		setComponent(PanelGrid.COMPONENT_CENTER, new DefaultPanelGridComponent());

		// Sizes set from outside (setSize, setBounds) lay the components out again at once.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				revalidate();
			}
		});

		if (grid != null) {
			setFocusable(true);
			addKeyListener(this);
			addMouseListener(new PanelMouseListener());
			initializeDragAndDrop();
		}
	}

	private void setComponent(int index, PanelGridComponent component) {
		components[index] = component;
		component.setFont(getFont());
		component.setForeground(getForeground());
		component.setBackground(backgroundColor);
		pnlContent.add((Component) component, COMPONENT_PLACES[index]);
	}

	private static DataFlavor createPanelFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + PanelGridPanel.class.getName(), 
					"Panel grid panel", PanelGridPanel.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The panel is dragged by its handle, through the PanelTransferHandler, and takes drops of
	 * other panels of the same grid.
	 */
	private void initializeDragAndDrop() {
		setTransferHandler(new PanelTransferHandler());

		MouseAdapter dragListener = new MouseAdapter() {
			private boolean dragStarted = false;

			@Override
			public void mousePressed(MouseEvent e) {
				dragStarted = false;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (!dragStarted && SwingUtilities.isLeftMouseButton(e)) {
					dragStarted = true;
					MouseEvent panelEvent = SwingUtilities.convertMouseEvent(dragHandle, e, PanelGridPanel.this);
					getTransferHandler().exportAsDrag(PanelGridPanel.this, panelEvent, TransferHandler.MOVE);
				}
			}
		};
		dragHandle.addMouseListener(dragListener);
		dragHandle.addMouseMotionListener(dragListener);

		// Replaces the drop target that setTransferHandler installed, as the handler only exports.
		setDropTarget(new DropTarget(this, DnDConstants.ACTION_MOVE, new DropTargetAdapter() {
			@Override
			public void dragOver(DropTargetDragEvent dtde) {
				if (dtde.isDataFlavorSupported(PANEL_FLAVOR)) {
					dtde.acceptDrag(DnDConstants.ACTION_MOVE);
				} else {
					dtde.rejectDrag();
				}
			}

			@Override
			public void drop(DropTargetDropEvent dtde) {
				if (!dtde.isDataFlavorSupported(PANEL_FLAVOR)) {
					dtde.rejectDrop();
					return;
				}
				dtde.acceptDrop(DnDConstants.ACTION_MOVE);
				boolean moved = false;
				try {
					PanelGridPanel droppedPanel = (PanelGridPanel) dtde.getTransferable().getTransferData(PANEL_FLAVOR);
					moved = dropPanel(droppedPanel);
				} catch (UnsupportedFlavorException e) {
				} catch (IOException e) {
				}
				dtde.dropComplete(moved);
			}
		}, true));
	}

	/**
	 * Moves a panel of the same grid to this panel's index. Dropping a panel on itself does
	 * nothing.
	 */
	private boolean dropPanel(PanelGridPanel droppedPanel) {
		if (droppedPanel == this || droppedPanel.grid != grid || grid.getPanelIndex(droppedPanel) == -1) {
			return false;
		}
		grid.movePanelToIndex(grid.getPanelIndex(this), droppedPanel);
		grid.revalidate();
		grid.repaint();
		return true;
	}

	public void setDragHandleVisible(boolean visible) {
		dragHandle.setVisible(visible);
	}

	/**
	 * Text of the centre component.
	 */
	public void setText(String text) {
		components[PanelGrid.COMPONENT_CENTER].setText(text);
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The look and feel sets the font while the JPanel is built, before the components exist.
		if (components == null) {
			return;
		}
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				components[i].setFont(font);
			}
		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (components == null) {
			return;
		}
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				components[i].setForeground(fg);
			}
		}
	}

	/**
	 * Sets the background shown while the panel is not selected.
	 */
	@Override
	public void setBackground(Color bg) {
		if (components == null) {
			super.setBackground(bg);
			return;
		}
		backgroundColor = bg;
		updateBackground();
	}

	/**
	 * The background when not selected, whatever the selection.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		updateBackground();
	}

	private void updateBackground() {
		Color color = backgroundColor;
		if (selected && grid != null && grid.getSelectionBackgroundColor() != null) {
			color = grid.getSelectionBackgroundColor();
		}
		super.setBackground(color);
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				components[i].setBackground(color);
			}
		}
		repaint();
	}

	/**
	 * Sum of the preferred heights of the components: the top, the tallest of left, centre and
	 * right, and the bottom. While a component is edited, the editor counts in its place.
	 */
	public int getTotalPrefferedComponentHights() {
		int middleHeight = Math.max(getPreferredComponentHeight(PanelGrid.COMPONENT_CENTER), 
				Math.max(getPreferredComponentHeight(PanelGrid.COMPONENT_LEFT), 
						getPreferredComponentHeight(PanelGrid.COMPONENT_RIGHT)));
		return getPreferredComponentHeight(PanelGrid.COMPONENT_TOP) + middleHeight 
				+ getPreferredComponentHeight(PanelGrid.COMPONENT_BOTTOM);
	}

	private int getPreferredComponentHeight(int index) {
		if (editedComponent != null && editedComponent.intValue() == index) {
			return editor.getPreferredSize().height;
		}
		if (components[index] == null) {
			return 0;
		}
		return components[index].getPreferredSize().height;
	}

	/**
	 * Sets the preferred height to fit the components, but not below the default height. Before
	 * the default height is known the preferred size is left as set.
	 */
	public void requestResize() {
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				components[i].requestResize();
			}
		}
		if (defaultHeight <= 0) {
			return;
		}
		int height = Math.max(defaultHeight, getTotalPrefferedComponentHights());
		setPreferredSize(new Dimension(getPreferredSize().width, height));
	}

	/**
	 * Edits a component in the grid's editor, which takes the component's place until
	 * stopEditComponent. The editor starts with the component's text, or with defaultContent if
	 * that is a String. A panel being edited elsewhere in the grid is committed first. A null
	 * component means the centre.
	 */
	public void editComponent(Integer component, Object defaultContent) {
		if (grid == null || !editable) {
			return;
		}
		int index = (component != null) ? component.intValue() : PanelGrid.COMPONENT_CENTER;
		if (index < 0 || index >= components.length || components[index] == null) {
			return;
		}

		PanelGridPanel editedPanel = grid.getEditedPanel();
		if (editedPanel == this && editedComponent != null) {
			return;
		}
		if (editedPanel != null) {
			editedPanel.stopEditComponent(false);
			if (editedPanel.editedComponent != null) {
				return;
			}
		}

		PanelGridEditorComponent editorComponent = grid.getDefaultEditorComponent();
		if (editorComponent == null || !editorComponent.isEditable() || !(editorComponent instanceof Component)) {
			return;
		}

		// The editor takes the font and background of the panel the grid reports as edited.
		grid.setEditedPanel(this);
		editor = editorComponent;
		editedComponent = Integer.valueOf(index);

		Component shownComponent = (Component) components[index];
		pnlContent.remove(shownComponent);
		pnlContent.add((Component) editor, COMPONENT_PLACES[index]);

		editor.setEditorValue(components[index].getText());
		editor.startEditing(defaultContent);

		revalidate();
		repaint();
		editor.requestFocus();
	}

	/**
	 * Ends editing: unless cancelled, the editor's value becomes the component's text and the
	 * grid reports the panel as edited. An editor that refuses to stop keeps editing.
	 */
	public void stopEditComponent(boolean cancel) {
		if (editedComponent == null) {
			return;
		}
		int index = editedComponent.intValue();

		if (cancel) {
			editor.cancelEditing();
		} else {
			if (!editor.stopEditing()) {
				return;
			}
			Object value = editor.getEditorValue();
			components[index].setText(value != null ? value.toString() : "");
		}

		pnlContent.remove((Component) editor);
		pnlContent.add((Component) components[index], COMPONENT_PLACES[index]);
		editedComponent = null;
		editor = null;
		if (grid.getEditedPanel() == this) {
			grid.setEditedPanel(null);
		}

		// The editor may have grown the panel; the grid is sized to the panels again.
		grid.recalculatePreferredSize();
		grid.revalidate();
		revalidate();
		repaint();
		requestFocus();

		if (!cancel) {
			grid.firePanelEditedEvent(this);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { PANEL_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return PANEL_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}

	/**
	 * Ctrl+X, Ctrl+C, Ctrl+V, Ctrl+N, Delete and Ctrl+S are reported to the grid's listeners as
	 * cut, copy, paste, new, remove and save; F2 edits the centre component.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean isControlDown = ApplicationEngine.isControlDown(e);
		String action = null;

		if (isControlDown) {
			switch (keyCode) {
			case KeyEvent.VK_X:
				action = PanelGrid.ACTION_CUT_REQUESTED;
				break;
			case KeyEvent.VK_C:
				action = PanelGrid.ACTION_COPY_REQUESTED;
				break;
			case KeyEvent.VK_V:
				action = PanelGrid.ACTION_PASTE_REQUESTED;
				break;
			case KeyEvent.VK_N:
				action = PanelGrid.ACTION_NEW_REQUESTED;
				break;
			case KeyEvent.VK_S:
				action = PanelGrid.ACTION_SAVE_REQUESTED;
				break;
			}
		} else if (keyCode == KeyEvent.VK_DELETE) {
			action = PanelGrid.ACTION_REMOVE_REQUESTED;
		} else if (keyCode == KeyEvent.VK_F2) {
			editComponent(PanelGrid.COMPONENT_CENTER, null);
			return;
		}

		if (action != null) {
			e.consume();
			grid.firePanelGridActionPerformed(action, this);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Selects the panel on a press and reports the click; a double click edits the centre.
	 */
	private class PanelMouseListener extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent e) {
			int index = grid.getPanelIndex(PanelGridPanel.this);
			if (index == -1) {
				return;
			}
			if (ApplicationEngine.isControlDown(e)) {
				grid.setPanelSelected(!selected, index, PanelGrid.MULTIPLE_INTERVAL_SELECTION);
			} else if (e.isShiftDown()) {
				grid.setPanelSelected(true, index, PanelGrid.SINGLE_INTERVAL_SELECTION);
			} else {
				grid.setPanelSelected(true, index, PanelGrid.SINGLE_SELECTION);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			grid.firePanelClickedEvent(PanelGridPanel.this, e);
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
				editComponent(PanelGrid.COMPONENT_CENTER, null);
			}
		}
	}
}
