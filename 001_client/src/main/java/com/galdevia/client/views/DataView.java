package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.centerViews.CenterView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * This View simplifies the data handling.
 * 
 */
public abstract class DataView extends View implements ActionListener, ComponentListener, KeyListener, FocusListener {

	private static final long serialVersionUID = 1L;

	public static final int DATA_VIEW_PANEL_DEFAULT_SIZE = 600;

	/**
	 * ActionCommand for the apply button (save changed data).
	 */
	protected static final String ACTION_APPLY = "apply";

	/**
	 * ActionCommand for changed data.
	 */
	protected static final String ACTION_DATA_CHANGED = "changed";

	/**
	 * Panel where all subcomponents are bound to.
	 */
	protected JPanel pnlDataViewPanel = new JPanel(null);

	/**
	 * {@link Rescaler} that handles the automatic rescaling.
	 */
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Container with all data bound components.
	 */
	protected List<DataBoundComponent> dataComponents = new ArrayList<DataBoundComponent>();

	/**
	 * True if the View contains changed data.
	 */
	protected boolean dataChanged = false;

	/**
	 * True while data is populated into the components. The componentListeners
	 * won't do anything, while data is set.
	 */
	protected boolean populating = true;

	/**
	 * The class representing the data bound to the object.
	 */
	protected List<DataObject> currentlySelectedDataObjects = null;

	protected ViewContainer viewCointainer;

    protected CenterView centerView;

	public DataView(String viewTitle, String viewId, ViewContainer viewCointainer, CenterView centerView) {
		super(viewTitle, viewId);
		this.centerView = centerView;
		this.viewCointainer = viewCointainer;
	}

    public DataView(String viewTitle, String viewId, ViewContainer viewCointainer, int width, int height, CenterView centerView) {
		super(viewTitle, viewId, width, height);
		this.centerView = centerView;
		this.viewCointainer = viewCointainer;
	}

	protected void initializeView() {
		setLayout(new BorderLayout());
		add(new JScrollPane(pnlDataViewPanel));
		addComponentListener(this);
		// Until this runs, populating stays true from its initializer, so change events before
		// initialization are ignored.
		populating = false;
	}

	/**
	 * Adds a component to the registered components with their respective
	 * listeners.
	 * 
	 * @param component
	 */
	public void registerDataComponent(Component component) {
		// Each call adds a new entry and new listeners, so registering the same component twice
		// gives duplicate entries and duplicate events.
		DataBoundComponent dataBoundComponent = new DataBoundComponent(component);
		dataComponents.add(dataBoundComponent);
		// Every registered component saves on focus loss. Text components report edits through key
		// events; combo boxes and buttons report them through the ACTION_DATA_CHANGED command.
		component.addFocusListener(this);
		if (component instanceof JTextComponent) {
			component.addKeyListener(this);
		} else if (component instanceof JComboBox) {
			JComboBox combobox = (JComboBox) component;
			combobox.addActionListener(this);
			combobox.setActionCommand(ACTION_DATA_CHANGED);
		} else if (component instanceof AbstractButton) {
			AbstractButton abstractButton = (AbstractButton) component;
			abstractButton.setActionCommand(ACTION_DATA_CHANGED);
			abstractButton.addActionListener(this);
		}
	}

	/**
	 * Unregisters all components which have been registered before with
	 * registerDataComponent(Component)
	 */
	public void unregisterComponents() {
		// The focus, key and action listeners added at registration are removed here.
		for (int i = 0; i < dataComponents.size(); i++) {
			DataBoundComponent dataBoundComponent = dataComponents.get(i);
			Component component = dataBoundComponent.getComponent();
			component.removeFocusListener(this);
			if (component instanceof JTextComponent) {
				component.removeKeyListener(this);
			} else if (component instanceof JComboBox) {
				JComboBox combobox = (JComboBox) component;
				combobox.removeActionListener(this);
			} else if (component instanceof AbstractButton) {
				AbstractButton abstractButton = (AbstractButton) component;
				abstractButton.removeActionListener(this);
			}
		}
		dataComponents.clear();
	}

	/**
	 * Searches a {@link DataBoundComponent} for a given component. If it is not
	 * found, null is returned.
	 * 
	 * @param component
	 * @return the matching {@link DataBoundComponent} or null
	 */
	public DataBoundComponent getDataBoundComponent(Component component) {
		DataBoundComponent dataBoundComponent = null;
		// The loop does not stop at the first match, so with duplicate entries the last one is
		// returned.
		for (int i = 0; i < dataComponents.size(); i++) {
			if (dataComponents.get(i).getComponent().equals(component)) {
				dataBoundComponent = dataComponents.get(i);
			}
		}
		return dataBoundComponent;
	}

	/**
	 * Clears the data component, so that the component have no data bound.
	 * 
	 * @see #registerDataComponent(Component)
	 */
	public void clearDataBoundComponents() {
		// Setting values programmatically can fire action events, for example a combo box's
		// setSelectedIndex(-1); the populating flag keeps these from being counted as user edits.
		populating = true;
		for (int i = 0; i < dataComponents.size(); i++) {
			DataBoundComponent dataBoundComponent = dataComponents.get(i);
			Component component = dataBoundComponent.getComponent();
			if (component instanceof JTextComponent) {
				((JTextComponent) component).setText("");
			} else if (component instanceof JComboBox) {
				((JComboBox) component).setSelectedIndex(-1);
			} else if (component instanceof AbstractButton) {
				((AbstractButton) component).setSelected(false);
			}
		}
		populating = false;
	}

	/**
	 * Sets the dataChanged flag of the DataBoundComponent representing the
	 * component to the given value.
	 * 
	 * @param component
	 * @param changed
	 */
	public void setDataBoundComponentChanged(Component component, boolean changed) {
		DataBoundComponent dataBoundComponent = getDataBoundComponent(component);
		if (dataBoundComponent == null) {
			return;
		}
		dataBoundComponent.setDataChanged(changed);
	}

	/**
	 * This method is called before the View is shown by MainView. Overwrite
	 * this method and populate all Components with data BEFORE you call the
	 * super.populateDataComponents();
	 * 
	 * @param dataObjects
	 */
	public void populateDataComponents(List<DataObject> dataObjects) {
		// Pending edits are saved against the previous objects before the new ones replace them.
		if (dataChanged) {
			saveData();
		}
		setDataChanged(false);
		currentlySelectedDataObjects = dataObjects;
	}

	public abstract boolean saveData();

	public void setDataComponentsEnabled(boolean enabled) {
		for (int i = 0; i < dataComponents.size(); i++) {
			dataComponents.get(i).setEnabled(enabled);
		}
	}

	@Override
	public void refresh() {
		return;
	}

	public void setEditable(boolean b) {

	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	/**
	 * Passing true only sets the flag once populating is false, and it also tells the center view;
	 * the center view is never reset from here. Passing false, or true while populating, clears
	 * the flag; only false also resets every component's highlight.
	 */
	public void setDataChanged(boolean changed) {
		if (changed && !populating) {
			dataChanged = true;
			centerView.setDataChanged(true);
		} else {
			dataChanged = false;
		}
		if (!changed) {
			for (int i = 0; i < dataComponents.size(); i++) {
				dataComponents.get(i).setDataChanged(false);
			}
			return;
		}
	}

	/**
	 * Checks for valid data in all fields. Return true if all fields are valid.
	 * 
	 * @return True if all fields are valid.
	 */
	public boolean isDataValid() {
		return true;
	}

	protected void applyData() {
		saveData();
	}

	protected void cancelData() {
		// Reloads the last objects passed to populateDataComponents into the components.
		populateDataComponents(currentlySelectedDataObjects);
		dataChanged = false;
	}

	public void componentHidden(ComponentEvent e) {
		return;
	}

	public void componentMoved(ComponentEvent e) {
		return;
	}

	public void componentShown(ComponentEvent e) {
		return;
	}

	public void componentResized(ComponentEvent e) {
		// Rescales the registered components to the view's current size on every resize.
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	public void keyPressed(KeyEvent e) {
		// Ctrl or Alt with Enter in a text area inserts a line break and returns before the apply
		// below. Ctrl or Alt with Tab inserts a tab but still goes on.
		if (e.getComponent() instanceof JTextArea) {
			JTextArea textArea = (JTextArea) e.getSource();
			boolean isControlDown = ApplicationEngine.isControlDown(e);
			/* Insert new line on alt/ctrl-enter */
			if ((isControlDown || e.isAltDown()) && e.getKeyCode() == KeyEvent.VK_ENTER) {
				e.consume();
				textArea.insert("\n", textArea.getCaretPosition());
				return;
			}
			/* Insert a TAB space on ctrl/alt tab */
			if ((isControlDown || e.isAltDown()) && e.getKeyCode() == KeyEvent.VK_TAB) {
				textArea.insert("\t", textArea.getCaretPosition());
			}
		}
		// Plain Enter in any registered text component, text areas included, is consumed and
		// applies the data.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			e.consume();
			applyData();
			return;
		}
	}

	public void keyReleased(KeyEvent e) {
		 // Navigation and function keys are ignored. Any other key, including a modifier such as
		 // Shift, marks the view and the component as changed.
		 if (!e.isActionKey()) {
		 setDataChanged(true);
		 DataBoundComponent dbc = getDataBoundComponent(e.getComponent());
			if (dbc != null) {
				dbc.setDataChanged(true);
			}
		 }
	}

	public void keyTyped(KeyEvent e) {
		return;
	}

	public void focusGained(FocusEvent e) {
		return;
	}

	public void focusLost(FocusEvent e) {
		saveData();
	}

	/**
	 * A data change saves at once, so combo box and button edits do not wait for apply or focus
	 * loss.
	 */
	public void actionPerformed(ActionEvent e) {
		if (populating) {
			return;
		}
		String actionCommand = e.getActionCommand();
		Object source = e.getSource();
		if (actionCommand.equals(ACTION_APPLY)) {
			applyData();
		} else if (!populating && actionCommand.equals(ACTION_DATA_CHANGED)) {
			setDataChanged(true);
			if (source != null && source instanceof Component) {
				DataBoundComponent dbc = getDataBoundComponent((Component) source);
				if (dbc != null) {
					dbc.setDataChanged(true);
				}
			}
			saveData();
		}
	}

	/**
	 * Contains the data bound to the {@link Component}.
	 * 
	 */
	protected class DataBoundComponent {

		private boolean changed = false;

		private Component component = null;

		public DataBoundComponent(Component component) {
			this.component = component;
		}

		public boolean isChanged() {
			return changed;
		}

		/**
		 * Changed components are shown in yellow, unchanged ones in white. The disabled text
		 * colour is set to FG_COLOR_TEXT in both cases.
		 */
		public void setDataChanged(boolean changed) {
			this.changed = changed;
			if (changed) {
				if (component instanceof JTextComponent) {
					JTextComponent textcomponent = (JTextComponent) component;
					textcomponent.setBackground(Color.YELLOW);
					textcomponent.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
				} else {
					component.setBackground(Color.YELLOW);
				}
			} else {
				if (component instanceof JTextComponent) {
					JTextComponent textcomponent = (JTextComponent) component;
					textcomponent.setBackground(Color.WHITE);
					textcomponent.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
				} else {
					component.setBackground(Color.WHITE);
				}

			}
		}

		public Component getComponent() {
			return component;
		}

		/**
		 * For text components this sets the background, replacing any change highlight. Other
		 * components only have their enabled state switched.
		 */
		public void setEnabled(boolean enabled) {
			if (component instanceof JTextComponent) {
				JTextComponent textcomponent = (JTextComponent) component;
				if (enabled) {
					textcomponent.setBackground(ApplLook.BG_COLOR_TEXT);
				} else {
					textcomponent.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
				}
				textcomponent.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
			}
			component.setEnabled(enabled);
		}
	}

}
