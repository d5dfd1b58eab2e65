/*
 * A text pane that edits a panel grid panel's text in place. startEditing copies in the text and
 * the edited panel's font and background. Enter commits and selects the next panel, Escape
 * cancels, and Ctrl/Alt+Enter inserts a line break. Each typed key grows the edited panel to fit.
 * Every panel lookup goes through panelGrid.getEditedPanel(), so these steps do nothing while no
 * panel is being edited.
 */
package com.galdevia.client.panelGrid.components;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.panelGrid.PanelGrid;
import com.galdevia.client.panelGrid.PanelGridPanel;
import com.galdevia.client.panelGrid.interfaces.PanelGridEditorComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DefaultPanelGridEditorComponent extends JTextPane implements PanelGridEditorComponent, KeyListener
{
	private static final long serialVersionUID = 1L;

	protected PanelGrid panelGrid;

	/**
	 * One Dimension is reused for every resize instead of being allocated on each keystroke.
	 */
	protected Dimension size;

	public DefaultPanelGridEditorComponent(PanelGrid panelGrid) {
		super();
		this.panelGrid = panelGrid;
		size = new Dimension();
		initialize();
		addKeyListener(this);
	}

	protected void initialize() {
		setText("");
		setCaretPosition(0);
		setMargin(new Insets(0, 0, 0, 0));
		changeTabBehaviour();
	}

	/**
	 * Tab and Shift+Tab become the only focus traversal keys, so Tab moves focus out of the editor
	 * instead of inserting a tab character.
	 */
	public void changeTabBehaviour() {
		Set<KeyStroke> forwardSet = new HashSet<KeyStroke>();
		forwardSet.add(KeyStroke.getKeyStroke("TAB"));
		setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardSet);
		Set<KeyStroke> backwardSet = new HashSet<KeyStroke>();
		backwardSet.add(KeyStroke.getKeyStroke("shift TAB"));
		setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardSet);
	}

	@Override
	public Object getEditorValue() {
		return getText();
	}

	@Override
	public void setEditorValue(Object value) {
		// Values that are not Strings, null included, are ignored and leave the text and size
		// unchanged.
		if (value instanceof String) {
			setText((String) value);
			resizeComponent();
		}
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void startEditing(Object defaultContent) {
		// A default that is not a String keeps whatever text the pane already holds.
		if (defaultContent != null && defaultContent instanceof String) {
			setText((String) defaultContent);
		}

		PanelGridPanel panel = panelGrid.getEditedPanel();
		if (panel != null) {
			Font font = panel.getFont();
			if (font != null) {
				setFont(font);
			}
			Color bgColor = panel.getBackgroundColor();
			if (bgColor != null) {
				setBackground(bgColor);
			}
		}
	}

	@Override
	public boolean stopEditing() {
		return true;
	}

	@Override
	public void cancelEditing() {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean isControlDown = ApplicationEngine.isControlDown(e);

		// Ctrl/Alt + Enter inserts a line break instead of finishing the edit
		if ((isControlDown || e.isAltDown()) && e.getKeyCode() == KeyEvent.VK_ENTER) {
			try {
				int pos = getCaretPosition();
				Document doc = getDocument();
				if (doc != null) {
					doc.insertString(pos, "\n", null);
				}
			} catch (BadLocationException ex) {
			}
			// Returning here stops the Enter check below from also committing the edit, so this
			// modifier test must stay first.
			return;
		}

		if (keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_ENTER) {
			boolean cancel = (keyCode == KeyEvent.VK_ESCAPE);
			PanelGridPanel editedPanel = panelGrid.getEditedPanel();

			if (editedPanel != null) {
				editedPanel.stopEditComponent(cancel);

				if (!cancel) {
					// After a commit, only the panel at the following index is selected, which
					// moves editing down the grid.
					panelGrid.setPanelSelected(true, panelGrid.getPanelIndex(editedPanel) + 1, PanelGrid.SINGLE_SELECTION);
				}
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		resizeComponent();
	}

	private void resizeComponent() {
		PanelGridPanel editedPanel = panelGrid.getEditedPanel();
		if (editedPanel != null) {
			int preferredSize = editedPanel.getTotalPrefferedComponentHights();
			size.width = editedPanel.getPreferredSize().width;
			// The height is the larger of the components' total preferred height and the panel's
			// default height, plus 10. For example, 45 against 30 gives 55, and 20 against 30
			// gives 40.
			size.height = preferredSize > editedPanel.getDefaultHeight() ? preferredSize : editedPanel.getDefaultHeight();
			size.height += 10;
			editedPanel.setPreferredSize(size);
		}
	}
}
