package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.Utils;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.AccessRights;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

/**
 * A ChildDataWindow reflects the class of dialog windows used to view the
 * properties of a data item .
 * 
 */
public abstract class ChildDataWindow extends JDialog implements
		WindowListener, KeyListener, ActionListener, ComponentListener,
		DataListener {
	private int defaultWidth, defaultHeight;
	protected static final long serialVersionUID = 1L; // Resolve warning
	protected static int openFrameCount = 0;
	protected static final int xOffset = 10, yOffset = 10;
	protected static final int ROW = 20;
	/** Action command for OK button */
	public static final String ACTION_OK = "ok";
	/** Action command for cancel button */
	public static final String ACTION_CANCEL = "cancel";
	protected static final String ACTION_DATA_CHANGED = "changed";
	private String windowId = null;
	protected boolean dataChanged = false; // Indicates if the data window has
											// been changed.
	protected boolean disposeWindow = false; // Indicates if the window should
												// be disposed.
	protected boolean initialized = false; // Displays if the window is
											// initialized.
	protected boolean dataEditable = false; // This variable indicates if the
											// data in this window is editable
											// (depends on the access rights
											// and the user)
	protected boolean newButtonDisabled = false; // hide the "new" button.
	protected JTabbedPane tabbedPane; // In this Pane, the components in this
										// dialog are inserted
	protected Rescaler rescaler = new Rescaler();
	protected JPanel pnlBottom; // The bottom panel
	protected JButton btnOk = null, btnCancel = null; // OK and cancel buttons
	private JTextComponent txtObjectName = null;
	protected DataBinder dataBinder; // binds data bidirectional to the
										// components
	protected DataObject activeDataObject = null; // The current data object
													// (the one to be shown in
													// the window)
	protected boolean rollback = false; // Indicates if a rollback of the data
										// is necessary
	protected boolean isClosing = false; // Indicates if the window is currently
											// being closed
	protected boolean typed = false;

	// Constructors

	/**
	 * Constructor called from inherited objects
	 * 
	 * @param selectedDataObject
	 *            The data object that should be shown in this window
	 * @param defaultWidth
	 *            The default width of the window
	 * @param defaultHeight
	 *            The default height of the window
	 */
	public ChildDataWindow(DataObject selectedDataObject, int defaultWidth,
			int defaultHeight) {
		// Call the superclass constructor
		super(ApplicationEngine.getDesktop(), "", Dialog.ModalityType.MODELESS);
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		activeDataObject = selectedDataObject;
		windowId = selectedDataObject.getDataId();
		// Set dialog size
		setSize(this.defaultWidth, this.defaultHeight);
		// Layout the frame
		openFrameCount++;
		// Each open window is shifted 10 pixels further right and down. With two windows already
		// open, a third one is placed at the desktop centre plus (30, 30).
		Point location = ApplicationEngine.getDesktop().getCenterLocation();
		setLocation(location.x + (xOffset * openFrameCount), location.y
				+ (yOffset * openFrameCount));
		// Set the default close operation for a frame
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Add this instance as a window listener to execute the window
		// methods.
		addWindowListener(this);
		// Register this component as listener for component events (e.g.
		// resizing)
		addComponentListener(this);
		// Create the tabbed main pane
		createTabbedPane();
		// Create the bottom panel
		createBottomPanel();
		// Rescale components
		rescaler.rescaleComponents(getSize());
		// Subclasses build their tabs and components here, before any DataBinder exists. Setting
		// disposeWindow inside initializeWindow stops the constructor at the next line, so
		// dataBinder stays null and no DataController listener is registered. windowActivated then
		// closes such a window.
		initializeWindow();
		if (disposeWindow)
			// Stop the initialisation here
			return;
		dataBinder = new DataBinder(this);
		dataBindComponents();
		bindDataObject();
		// Set the window editable
		setWindowEditable(true);
		setAccessRightsForComponents();
		// Initialisation complete:
		setTitle(activeDataObject.getDataName());
		DataController.addListener(this, false);
	}

	/**
	 * Set the window class to initialized.
	 */
	protected void setInitialized() {
		// initialized stays false until a subclass calls this, so setDataChanged and
		// actionPerformed ignore every event until then.
		if (txtObjectName == null)
			Utils.messageBox(
					"Developer Error: There's no component set to hold the object name! Please set it with the method setObjectNameComponent(<JTextField>)!",
					"Developer Error", this);
		this.initialized = true;
	}

	/**
	 * Set the icon for this window to the specified image.
	 * 
	 * @param icon
	 *            The ImageIcon to be used
	 */
	public void setFrameIcon(ImageIcon icon) {
		this.setIconImage(icon.getImage());
	}

	// Abstract Methods
	/**
	 * Link Java Swing classes with data fields.
	 */
	protected abstract void dataBindComponents();

	/**
	 * Initialize the dialog, create the tabs and tab-components. This method is
	 * called just after the creation of the main tabbed pane and the bottom
	 * panel, but before looking for data, that means that all components also
	 * classes have to be created in this method!
	 */
	protected abstract void initializeWindow();

	// Methods
	/**
	 * Create the tabbed main pane.
	 * 
	 */
	private void createTabbedPane() {
		// Create the tabbed pane
		tabbedPane = new JTabbedPane();
	}

	/**
	 * Create the bottom panel and its components.
	 * 
	 */
	protected void createBottomPanel() {
		// Create the panel
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 35));
		// Create the OK button
		btnOk = new JButton();
		// The buttons use absolute bounds in a panel with a null layout, measured from
		// defaultWidth. With a width of 500, OK sits at x=295 and Cancel at x=390. Both are 90
		// wide, with a 5-pixel gap between them and 20 pixels to the right edge.
		btnOk.setBounds(defaultWidth - 205, 5, 90, 20);
		btnOk.setText(ApplicationEngine.getLocalText("BTN_OK"));
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		rescaler.addComponent(btnOk, false, false, true, false, false);
		pnlBottom.add(btnOk);
		// OK starts disabled. validateData enables it only when the binder reports valid data and
		// the window is editable.
		btnOk.setEnabled(false);
		// As the default button, OK is triggered by Enter in ordinary fields. Text areas and panes
		// handle Enter in keyPressed instead.
		getRootPane().setDefaultButton(btnOk);
		// Create the Cancel button
		btnCancel = new JButton();
		btnCancel.setBounds(defaultWidth - 110, 5, 90, 20);
		btnCancel.setText(ApplicationEngine.getLocalText("BTN_CANCEL"));
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager
				.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
	}

	private void bindDataObject() {
		dataBinder.bindData(activeDataObject.getDataFields());
	}

	/**
	 * Release the data if edited and this manager has locked it.
	 */
	private void commitIfEdited() {
		String secId = activeDataObject.getConnectionManager()
				.getSecurityManager().getSecId();
		// Status 1: the data object is being edited
		if (activeDataObject.getStatus() == Repository.DATA_STATE_EDITED) {
			// Only a lock held by the current user's security id is released. Answering No in the
			// close dialog sets rollback, which discards the edits instead of committing them.
			if (activeDataObject.getModifiedBy().equals(secId)) {
				if (rollback)
					DataController.rollbackDataObject(activeDataObject
							.getDataId());
				else
					DataController.commitDataObject(activeDataObject
							.getDataId());
			}
		}
	}

	public boolean isNewData() {
		boolean newData;
		// Both a null id and an empty id count as data that has not been inserted yet.
		if (activeDataObject.getDataId() == null)
			newData = true;
		else if (activeDataObject.getDataId().equals(""))
			newData = true;
		else
			newData = false;
		return newData;
	}

	/**
	 * This method has to be called by the inheriting classes to specify which
	 * component contains the name of the object. This component will then be
	 * added to the window title... If it's not called, setInitialized() shows
	 * a developer error.
	 * 
	 * @param component
	 *            The component that contains the name of the edited object.
	 */
	protected void setObjectNameComponent(JTextComponent component) {
		this.txtObjectName = component;
	}

	/**
	 * Returns the resizer of the dialog frame
	 * 
	 * @return the resizer of the frame
	 */
	public Rescaler getRescaler() {
		return rescaler;
	}

	/**
	 * Takes control of the edit operation. Returns TRUE if the process was
	 * successful, returns false if the data could not be locked for editing.
	 * 
	 * @return true if the data was taken control without problems.
	 */
	protected boolean editData() {
		// Status 1: the data object is being edited
		if (activeDataObject.getStatus() == Repository.DATA_STATE_EDITED) {
			// Status 1 means someone holds the edit lock. If it is the current user, this returns
			// true without asking DataController again. Any other status tries to take the lock
			// now.
			String userId = activeDataObject.getConnectionManager().getSecId();
			if (!activeDataObject.getModifiedBy().equals(userId)) {
				String mondifiedByName = ApplicationEngine
						.getUserNameFromId(activeDataObject.getModifiedBy());
				ApplicationEngine
						.getDesktop()
						.outputMessageBox(
								"Information",
								"<html>This item is currently being edited by \""
										+ mondifiedByName
										+ "\".<br>Caution: You will not be able to save changes of this item!</html>");
				return false;
			}
		} else {
			ApplicationEngine.setCursorWait(this);
			boolean result = DataController.openDataObjectForEdit(activeDataObject.getDataId());
			ApplicationEngine.setCursorNormal(this);
			return result;
		}
		return true;
	}

	/**
	 * Write the dialog contents into the active data object and save it.
	 * 
	 * @return true if the data was saved
	 */
	public boolean saveData() {
		return saveData(null);
	}

	/**
	 * Write the dialog contents into the active data object and save it.
	 * 
	 * @param whereFields
	 * 
	 * @return true if the data was saved
	 */
	public boolean saveData(Map<String, MapleDataField> whereFields) {
		ApplicationEngine.setCursorWait(this);
		if (txtObjectName != null) {
			String objectName = txtObjectName.getText();
			// Backslashes in the object name become underscores before the fields are rebound and
			// written back.
			objectName = objectName.replace('\\', '_');
			txtObjectName.setText(objectName);
		}
		// The fields are rebound before writeData so the binder writes into the current field map
		// of the data object.
		bindDataObject();
		dataBinder.writeData();
		if (isDataChanged()) {
			DataObject dataObject = this.getDataObject();
			// Requires the name component to have been set with setObjectNameComponent.
			dataObject.setDataName(txtObjectName.getText());
			setAccessRightsForComponents();
			if (isNewData()) {
				if (!DataController.insertDataObject(dataObject, whereFields)) {
					Utils.messageBox(ApplicationEngine
							.getLocalText("DATA_NOT_SAVED"), ApplicationEngine
							.getLocalText("INFORMATION"), ApplicationEngine
							.getDesktop());
					ApplicationEngine.setCursorNormal(this);
					bindDataObject();
					return false;
				}
				// Tabs after the first were disabled by setWindowAsNew. They become usable only
				// once the new object has been inserted.
				setTabsEnabled(true);
			} else {
				if (!DataController.updateAndCommitDataObject(dataObject.getDataId(), whereFields)) {
					Utils.messageBox(ApplicationEngine
							.getLocalText("DATA_NOT_SAVED"), ApplicationEngine
							.getLocalText("INFORMATION"), ApplicationEngine
							.getDesktop());
					ApplicationEngine.setCursorNormal(this);
					bindDataObject();
					return false;
				}
			}
			bindDataObject();
		}
		// This also disables OK and removes the "* " from the title, even when nothing was saved.
		setDataChanged(false);
		ApplicationEngine.setCursorNormal(this);
		return true;
	}

	/**
	 * Read the data from the active data object.
	 * 
	 * @return boolean
	 */
	public boolean getData() {
		if (dataChanged)
			// if data has been changed
			switch (showDataChangedDialog()) {
			case JOptionPane.YES_OPTION:
				// if the data should be saved
				saveData();
				break;
			case JOptionPane.NO_OPTION:
				// if the data doesn't have to be saved
				break;
			case JOptionPane.CANCEL_OPTION:
			case JOptionPane.CLOSED_OPTION:
				// Cancel keeps the unsaved edits and skips the reload.
				return true;
			}
		if (!isNewData())
			// if this is not a new data item
			dataBinder.readData();
		setAccessRightsForComponents();
		setDataChanged(false);
		return true;
	}

	/**
	 * Clear all fields and data objects. Disable all tabs after the first and
	 * enable editing of data window.
	 * 
	 */
	protected void setWindowAsNew() {
		clearWindow();
		dataBinder.readData();
		setTabsEnabled(false);
		if (btnOk != null)
			btnOk.setVisible(true);
		setWindowEditable(true);
	}

	/**
	 * This method should empty all components on the window. It is called
	 * before the creation of a new object (setWindowAsNew()) is fulfilled.
	 */
	protected void clearWindow() {
		return;
	}

	/**
	 * Set the variable dataEditable depending on the edit right of the current
	 * data object.
	 */
	protected void setAccessRightsForComponents() {
		AccessRights accessRights = this.getDataObject().getAccessRights();
		// The flag is reset first, so it follows the object's current edit right every time this
		// is called.
		dataEditable = false;
		if (accessRights.getEditRight())
			dataEditable = true;
	}

	/**
	 * Sets whether the window can be changed or not. 
	 * @param editable Whether the window can be changed or not.
	 */
	protected void setWindowEditable(boolean editable) {
		dataBinder.setComponentsEnabled(editable);
	}

	/**
	 * This method will return the active data object.
	 * 
	 * @return DataObject
	 */
	public DataObject getDataObject() {
		return activeDataObject;
	}

	/**
	 * Returns the dataChanged.
	 * 
	 * @return boolean
	 */
	public boolean isDataChanged() {
		return dataChanged;
	}

	/**
	 * This method will set the <code>dataChanged</code>-flag of this window. If
	 * it has changed, it must be edited by the current user. Otherwise, it is
	 * possible to enable/disable the saved data action.
	 * 
	 * @param state
	 *            true, if the data has changed.
	 */
	public void setDataChanged(boolean state) {
		if (!initialized)
			return;
		// New data is marked as changed without a lock. Existing data first needs the edit lock
		// from editData. If the lock fails, dataEditable becomes false, which also stops
		// setDataValid from ever enabling OK for this window.
		if (state == true && dataEditable) {
			if (isNewData()) {
				setStatusChanged();
				return;
			} else if (editData()) {
				setStatusChanged();
				return;
			} else {
				dataEditable = false;
			}
		}
		dataChanged = false;
		if (btnOk != null)
			btnOk.setEnabled(false);
		// Requires the name component to have been set with setObjectNameComponent. The title
		// loses its "* " prefix here.
		setTitle(txtObjectName.getText());
	}

	/**
	 * Set the data status to be edited. Initialise the save data actions.
	 * 
	 */
	private void setStatusChanged() {
		setTitle("* " + txtObjectName.getText());
		dataChanged = true;
	}

	/**
	 * Add a new tab to the tabbedpane of this window.
	 * 
	 * @param title
	 *            The title of the tab
	 * @param component
	 *            The component that should be added to this tab
	 */
	protected void addTab(String title, Component component) {
		tabbedPane.addTab(title, component);
	}

	/**
	 * Add a new tab with an icon to the tabbedpane of this window.
	 * 
	 * @param title
	 *            The title of the tab
	 * @param imageIcon
	 *            The icon of the tab
	 * @param component
	 *            The component that should be added to this tab
	 */
	protected void addTab(String title, ImageIcon imageIcon,
			Component component) {
		tabbedPane.addTab(title, imageIcon, component);
	}

	/**
	 * Returns the tabbedPane
	 * 
	 * @return JTabbedPane
	 */
	protected JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Enable/disable all tabs except the first tab.
	 * 
	 * @param enabled
	 *            Specifies if the tab(s) should be enabled.
	 */
	protected void setTabsEnabled(boolean enabled) {
		int count = tabbedPane.getTabCount();
		if (count <= 1)
			return;
		// The first tab, index 0, is never disabled.
		for (int i = 1; i < count; i++)
			tabbedPane.setEnabledAt(i, enabled);
	}

	/**
	 * Returns the given string with "/" and "\" replaced by "_" and with the
	 * characters &lt; &gt; " ' removed, so this method should not be used for
	 * strings with a file path.
	 * 
	 * @param name
	 * @return String
	 */
	protected String replaceInvalidCharactersInName(String name) {
		if (name == null)
			return "";
		// For example, "a/b<c>" becomes "a_bc", and null becomes an empty string.
		String validName = name.replace('/', '_');
		validName = validName.replace('\\', '_');
		validName = validName.replaceAll("<", "");
		validName = validName.replaceAll(">", "");
		validName = validName.replaceAll("\"", "");
		validName = validName.replaceAll("\'", "");
		return validName;
	}

	// Listener methods

	/**
	 * Checks action keys.
	 */
	public void keyPressed(KeyEvent e) {
		// Any non-action key sets typed. keyTyped then consumes the flag and marks the data as
		// changed.
		if (!ApplicationEngine.isActionKey(e))
			typed = true;
		if (e.getComponent() instanceof JTextArea) {
			JTextArea textArea = (JTextArea) e.getSource();
			boolean isControlDown = ApplicationEngine.isControlDown(e);
			if ((isControlDown || e.isAltDown())
					&& e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Ctrl or Alt with Enter appends the newline at the end of the text, not at the
				// caret. The event is consumed so the plain-Enter save below does not run.
				textArea.insert("\n", textArea.getText().length());
				e.consume();
				return;
			}
			if ((isControlDown || e.isAltDown())
					&& e.getKeyCode() == KeyEvent.VK_TAB) {
				// Ctrl or Alt with Tab inserts the tab at the caret. The event is not consumed.
				textArea.insert("\t", textArea.getCaretPosition());
				return;
			}
		}
		if (e.getComponent() instanceof JTextArea
				|| e.getComponent() instanceof JTextPane)
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (btnOk != null && btnOk.isEnabled()) {
					if (saveData())
						closeWindow(false);
				}
				e.consume();
			}
	}

	public void keyReleased(KeyEvent e) {
		// The data is revalidated after every key, so OK follows the input immediately.
		validateData();
	}

	public void keyTyped(KeyEvent e) {
		if (typed)
			setDataChanged(true);
		typed = false;
	}

	public void windowActivated(WindowEvent e) {
		if (disposeWindow)
			closeWindow(false);
		// The dialog stays on top only while it has focus. windowDeactivated clears this again.
		if (isFocused())
			this.setAlwaysOnTop(true);
		if (this.txtObjectName != null)
			txtObjectName.requestFocusInWindow();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
		this.setAlwaysOnTop(false);
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		closeWindow(true);
	}

	// ComponentListener

	/**
	 * Invoked when the component's visibility changes from true to false.
	 */
	public void componentHidden(ComponentEvent arg0) {
	}

	/**
	 * Invoked when the component's location changes.
	 */
	public void componentMoved(ComponentEvent arg0) {
	}

	/**
	 * Invoked when the component has been made visible.
	 */
	public void componentShown(ComponentEvent arg0) {
	}

	/**
	 * Invoked when the component's size changes.
	 */
	public void componentResized(ComponentEvent arg0) {
		rescaler.rescaleComponents(getSize());
		// Redraw whole panel
		this.repaint();
		return;
	}

	/**
	 * Executed from OK and Cancel buttons to close the window.
	 * 
	 * @param warn
	 *            Specifies if data changes should be signaled.
	 * @return boolean <code>false</code> if closing was cancelled by the user,
	 *         else <code>true</code>
	 */
	public boolean closeWindow(boolean warn) {
		isClosing = true;
		// A disabled OK means there is nothing valid to save, so the user is not asked.
		if (btnOk != null && !btnOk.isEnabled())
			warn = false;
		if (warn)
			if (dataChanged)
				// if data has been changed
				switch (showDataChangedDialog()) {
				case JOptionPane.YES_OPTION:
					// if the data should be saved
					saveData();
					// The window closes even if saveData returned false.
					closeWindow();
					break;
				case JOptionPane.NO_OPTION:
					// if the data doesn't have to be saved
					rollback = true;
					closeWindow();
					break;
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					// Only a cancelled close resets isClosing. After any other path the window is
					// disposed.
					isClosing = false;
					return false;
				}
			else
				closeWindow();
		else
			closeWindow();
		return true;
	}

	private int showDataChangedDialog() {
		Object[] options = { "Yes", "No", "Cancel" };
		int result = JOptionPane.showOptionDialog(this,
				"The data in this window has been changed. Do you want to save the changes?",
				"Save Data", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, // don't use a custom Icon
				options, // the titles of buttons
				options[2]); // default button title
		return result;
	}

	/**
	 * Closes the window (to be used from inheriting classes).
	 */
	protected void closeWindow() {
		// openFrameCount is static and shared by all subclasses. It is decremented here, so the
		// cascade offset of the next window shrinks again.
		openFrameCount--;
		DataController.removeListener(this);
		commitIfEdited();
		ApplicationEngine.getDesktop().dataWindowClosed(windowId);
		this.dispose();
	}

	/**
	 * Start validation of dialog contents. Enables the ok button if the data is
	 * valid.
	 * 
	 */
	public void validateData() {
		boolean valid = dataBinder.validateData();
		setDataValid(valid);
	}

	/**
	 * Enables the ok button if the valid is true.
	 * 
	 * @param valid
	 *            True if all data is filled in correctly resp. matches the
	 *            requirements.
	 */
	public void setDataValid(boolean valid) {
		// A read-only window never enables OK, whatever the validation result.
		if (!dataEditable)
			return;
		if (btnOk != null)
			btnOk.setEnabled(valid);
	}

	@Override
	protected JRootPane createRootPane() {
		// JDialog calls this during its own construction, before the fields of this class are
		// assigned. The actions therefore only look up closeWindow and the other calls when a key
		// is pressed.
		JRootPane rootPane = new JRootPane();
		InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// create a key for closing the window with ESCAPE
		KeyStroke strokeEscape = KeyStroke.getKeyStroke("ESCAPE");
		Action actionListenerEscape = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				// Escape behaves like Cancel and asks about unsaved changes.
				closeWindow(true);
			}
		};
		inputMap.put(strokeEscape, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListenerEscape);
		// create a key for showing the help page
		KeyStroke strokeF1 = KeyStroke.getKeyStroke("F1");
		Action actionListenerF1 = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				ApplicationEngine.showHelpPage("http://help.example/113/jv12-56/");
			}
		};
		inputMap.put(strokeF1, "F1");
		rootPane.getActionMap().put("F1", actionListenerF1);
		// create a key for refreshing the data with F5
		KeyStroke strokeF5 = KeyStroke.getKeyStroke("F5");
		Action actionListenerF5 = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				ApplicationEngine.refreshData();
			}
		};
		inputMap.put(strokeF5, "F5");
		rootPane.getActionMap().put("F5", actionListenerF5);
		return rootPane;
	}

	/**
	 * Do nothing
	 */
	public void dataChildAdded(DataObject parentDataObject,
			DataObject childDataObject) {
	}

	/**
	 * Do nothing
	 */
	public void dataDeleted(DataObject dataObject) {
	}

	/**
	 * Do nothing
	 */
	public void dataMoved(DataObject dataObject) {
	}

	/**
	 * Update data from the specified object
	 */
	public void dataUpdated(DataObject dataObject) {
		if (this.getDataObject() == null)
			return;
		if (activeDataObject.getDataId() == null)
			return;
		// Only updates to this same object made by another user are handled. New data, with a null
		// id, is never refreshed.
		if (activeDataObject.getDataId().equals(dataObject.getDataId())) {
			String userId = dataObject.getConnectionManager().getSecId();
			if (!dataObject.getModifiedBy().equals(userId)) { // If data has
																// been edited
																// by another
																// user.
				dataBinder.bindData(activeDataObject.getDataFields());
				// getData asks about local unsaved changes before the fields are reloaded.
				this.getData();
			}
		}
	}

	/**
	 * Save data and close. Do nothing if the window has not been initialized.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!initialized)
			return;
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_OK)) {
			if (btnOk.isEnabled())
				if (saveData()) {
					closeWindow();
					ApplicationEngine.setSelectedData(activeDataObject);
				}
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			closeWindow(true);
		} else if (actionCommand.equals(ACTION_DATA_CHANGED)) {
			setDataChanged(true);
			validateData();
		}
	}
}
