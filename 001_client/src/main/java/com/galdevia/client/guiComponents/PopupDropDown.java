/*
 * Combines a centre editor with a small drop-down button on the east; the editor is a text field
 * when editable and a toggle button otherwise. An action from either button flips isPopupVisible
 * and, when the flag turns true, shows a JPopupMenu under the component. The popup holds
 * pnlDropDownComponent, which wraps the caller's popup component above a strip with a drag icon.
 * Dragging that icon resizes the popup component and re-shows the popup. The flag
 * isMouseInDropDownButton is set by hover events on the buttons and during a drag. It decides
 * whether the popup's closing also clears isPopupVisible, so a click on the button while the popup
 * is open closes it instead of reopening it.
 */
package com.galdevia.client.guiComponents;

import com.galdevia.client.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupDropDown extends JComponent implements ActionListener, MouseListener,
		MouseMotionListener, PopupMenuListener, FocusListener {
	private static final long serialVersionUID = 1L;
	public static final String ACTION_DROPDOWN_CLICKED = "clicked";

	/**
	 * Shared by all instances; being public and non-final, they can be replaced for every
	 * drop-down at once.
	 */
	public static Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
	public static Cursor SIZE_CURSOR = new Cursor(Cursor.SE_RESIZE_CURSOR);

	// Custom components for DropDownComboBox
	protected JButton btnDropDown;
	protected JTextField txtTextField;
	protected JToggleButton btnTextField;

	protected JPanel pnlDropDownComponent;
	protected Component popupComponent = null;
	protected JPopupMenu popup;

	private JPanel pnlBottomDragPanel;
	private JLabel lblDragIcon;

	/**
	 * (-1, -1) marks that no resize drag is in progress; mouseDragged records the anchor on the
	 * first event and mouseReleased restores the marker.
	 */
	private Point previousMousePoint = new Point(-1, -1);

	protected String text;

	protected boolean isEditable;
	protected boolean isPopupVisible = false;
	protected boolean isMouseInDropDownButton = false;

	/**
	 * Fields are assigned before initialize because setTextFieldEditable reads text and
	 * isEditable, and createBottomComponent reads the popup component's width; the popup menu is
	 * created only afterwards, so initialize must not use it.
	 */
	public PopupDropDown(String text, Component popupComponent, boolean isEditable) {
		this.text = text;
		this.popupComponent = popupComponent;
		this.isEditable = isEditable;

		setLayout(new BorderLayout());

		initialize();

		popup = new JPopupMenu();
		popup.addPopupMenuListener(this);

		addFocusListener(this);
	}

	private void initialize() {
		// drop down panel
		pnlDropDownComponent = new JPanel(new BorderLayout());

		createTextAndButtonComponent();

		createBottomComponent();
	}

	private void createTextAndButtonComponent() {
		// Component for the textfield / label and button

		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setTextFieldEditable(isEditable);

		btnDropDown = new JButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		btnDropDown.addActionListener(this);
		btnDropDown.setActionCommand(ACTION_DROPDOWN_CLICKED);
		btnDropDown.addMouseListener(this);
		btnDropDown.setFocusable(false);

		// A fixed 16 by 20 pixel size keeps the button narrow beside the editor under
		// BorderLayout.
		Dimension size = new Dimension(16, 20);
		btnDropDown.setPreferredSize(size);

		add(btnDropDown, BorderLayout.EAST);
	}

	private void createBottomComponent() {
		pnlBottomDragPanel = new JPanel(new BorderLayout());
		pnlBottomDragPanel.setBorder(null);

		ImageIcon icon = ResourceManager.getResource(ResourceManager.RES_ICON_DRAG_RIGHT_BOTTOM);
		lblDragIcon = new JLabel(icon);
		lblDragIcon.setBorder(null);
		lblDragIcon.setPreferredSize(new Dimension(icon.getIconWidth(),
				icon.getIconHeight()));
		lblDragIcon.addMouseListener(this);
		lblDragIcon.addMouseMotionListener(this);

		// The strip width follows the popup component's current width, or 100 pixels when none was
		// given.
		int width = popupComponent != null ? popupComponent.getWidth() : 100;
		pnlBottomDragPanel.setPreferredSize(new Dimension(width, icon.getIconHeight()));
		pnlBottomDragPanel.add(lblDragIcon, BorderLayout.EAST);
		pnlDropDownComponent.add(pnlBottomDragPanel, BorderLayout.SOUTH);
	}

	public JComponent getEditorComponent() {
		// Dispatch here and in the other editor methods follows the isEditable field set in the
		// constructor, which setTextFieldEditable does not change; only the editor of that mode is
		// certain to exist.
		return isEditable ? txtTextField : btnTextField;
	}

	public String getText() {
		return isEditable ? txtTextField.getText() : btnTextField.getText();
	}

	public void setText(String text) {
		this.text = text;
		if (isEditable) {
			txtTextField.setText(text);
		} else {
			btnTextField.setText(text);
		}
	}

	public void setForeground(Color c) {
		if (isEditable) {
			txtTextField.setForeground(c);
		} else {
			btnTextField.setForeground(c);
		}
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Each editor is built on first use and reused afterwards, then placed in the centre slot.
	 */
	public void setTextFieldEditable(boolean enabled) {
		if (enabled) {
			if (txtTextField == null) {
				txtTextField = new JTextField(text);
				txtTextField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			}
			add(txtTextField, BorderLayout.CENTER);

		} else {
			if (btnTextField == null) {
				btnTextField = new JToggleButton(text);
				btnTextField.setBorderPainted(false);
				btnTextField.setFocusPainted(false);
				btnTextField.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
				btnTextField.setHorizontalAlignment(SwingConstants.LEFT);
				// The toggle button shares the drop-down button's action command and mouse
				// listener, so clicking the text also toggles the popup and counts for hover
				// tracking.
				btnTextField.addFocusListener(this);
				btnTextField.addMouseListener(this);
				btnTextField.setActionCommand(ACTION_DROPDOWN_CLICKED);
				btnTextField.addActionListener(this);
			}
			add(btnTextField, BorderLayout.CENTER);
		}
		repaint();
	}

	public void requestFocus() {
		if (isEditable) {
			txtTextField.requestFocus();
		} else {
			btnTextField.requestFocus();
		}
	}

	public Component getPopupComponent() {
		return popupComponent;
	}

	public void setPopupComponent(Component popupComponent) {
		this.popupComponent = popupComponent;
	}

	/**
	 * Precondition: a popup component must be set, because it is added to the panel on every call;
	 * the popup appears just below this component's bottom edge.
	 */
	public void showPopup() {
		pnlDropDownComponent.add(popupComponent, BorderLayout.CENTER);
		popup.add(pnlDropDownComponent);
		// Exceptions from show, such as when this component is not on screen, are ignored, and
		// focus still returns to the editor.
		try {
			popup.show(this, 0, getHeight());
		} catch (Exception e) {
			// Nothing
		}
		getEditorComponent().requestFocus();
	}

	/**
	 * Button action performed event.
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (ACTION_DROPDOWN_CLICKED.equals(command)) {
			toggelPopupVisible();
		}
	}

	/**
	 * Only opening happens here; when the flag turns false nothing is called, since the click that
	 * reached the button has already dismissed the popup.
	 */
	protected void toggelPopupVisible() {
		isPopupVisible = !isPopupVisible;
		if (isPopupVisible) {
			showPopup();
		}
	}

	/**
	 * Mouse clicked event.
	 *
	 * @param e MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Mouse entered event.
	 *
	 * @param e MouseEvent
	 */
	public void mouseEntered(MouseEvent e) {
		if (e.getComponent() == null) {
			return;
		}

		// Hovering the drag icon shows the south-east resize cursor; hovering either button marks
		// the mouse as inside, so a closing popup keeps its flag.
		if (e.getComponent() == lblDragIcon) {
			lblDragIcon.setCursor(SIZE_CURSOR);
		} else if (e.getComponent() == btnDropDown || e.getComponent() == btnTextField) {
			isMouseInDropDownButton = true;
		}
	}

	/**
	 * Mouse exited event.
	 *
	 * @param e MouseEvent
	 */
	public void mouseExited(MouseEvent e) {
		if (e.getComponent() == null) {
			return;
		}

		if (e.getComponent() == lblDragIcon) {
			lblDragIcon.setCursor(NORMAL_CURSOR);
		} else if (e.getComponent() == btnDropDown || e.getComponent() == btnTextField) {
			isMouseInDropDownButton = false;
		}
	}

	/**
	 * Mouse pressed event.
	 *
	 * @param e MouseEvent
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Mouse released event.
	 *
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getComponent() == null) {
			return;
		}

		// Releasing ends the resize drag, so the next drag starts from a fresh anchor.
		if (e.getComponent() == lblDragIcon) {
			previousMousePoint.x = -1;
			previousMousePoint.y = -1;
		}
	}

	/**
	 * Mouse dragged event, when user resizing the popuup dialog.
	 *
	 * @param e MouseEvent
	 */
	public void mouseDragged(MouseEvent e) {
		// The first drag event only records the anchor in the drag icon's coordinates; no resizing
		// happens yet.
		if (previousMousePoint.x == -1 && previousMousePoint.y == -1) {
			previousMousePoint.x = e.getX();
			previousMousePoint.y = e.getY();
			return;
		}

		// user is resizing the dialog, so still mouse is in popup menu
		isMouseInDropDownButton = true;

		// Offsets are measured from the fixed anchor. Example: anchor (5, 5), event (8, 10) and a
		// 200 × 150 popup component give a new size of 203 × 155.
		int diffX = e.getX() - previousMousePoint.x;
		int diffY = e.getY() - previousMousePoint.y;

		Dimension size = getPopupComponent().getSize();
		Dimension newSize = new Dimension((int) size.getWidth() + diffX, (int) size.getHeight() + diffY);

		// A size with zero or negative width or height is ignored, leaving the popup as it was.
		if (newSize.getWidth() > 0 && newSize.getHeight() > 0) {
			// Preferred, minimum and maximum are all set to the same size, so the layout cannot
			// choose another.
			getPopupComponent().setPreferredSize(newSize);
			getPopupComponent().setMinimumSize(newSize);
			getPopupComponent().setMaximumSize(newSize);

			popup.setSize((int) newSize.getWidth(), (int) newSize.getHeight());
			// Hiding and then showing again below this component makes the popup window take the
			// new size; a failure to show is ignored.
			popup.setVisible(false);
			try {
				popup.show(this, 0, getHeight());
			} catch (Exception e1) {
				// Nothing
			}
			popup.revalidate();
		}

		isMouseInDropDownButton = false;
	}

	/**
	 * Mouse moved event.
	 *
	 * @param e MouseEvent
	 */
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Popup menu will be invisible. Resets the internal flag <code>isPopupVisible</code>
	 * unless the mouse is in the drop down button.
	 *
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// When the drop-down button is clicked while the popup is open, the popup first closes
		// with the flag kept true. actionPerformed then flips the flag to false, so the popup is
		// not reopened.
		if (!isMouseInDropDownButton) {
			isPopupVisible = false;
		}
	}

	/**
	 * Popup menu will be canceled.
	 *
	 * @param e PopupMenuEvent
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Popup menu will be visible.
	 *
	 * @param e PopupMenuEvent
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * Focus gained event.
	 *
	 * @param e FocusEvent
	 */
	public void focusGained(FocusEvent e) {
		// Focus arriving at this component or at the toggle button is passed to the editor; in
		// non-editable mode the toggle shows as selected while focused, and focusLost clears it.
		requestFocus();
		if (!isEditable) {
			btnTextField.setSelected(true);
		}
	}

	/**
	 * Focus lost event.
	 *
	 * @param e FocusEvent
	 */
	public void focusLost(FocusEvent e) {
		if (!isEditable) {
			btnTextField.setSelected(false);
		}
	}
}
