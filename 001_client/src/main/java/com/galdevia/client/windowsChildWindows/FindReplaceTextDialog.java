/*
 * Runs a modeless Find and Replace dialog that drives searching and replacing text in a
 * StringCenterView's table. Each of the two tabs has its own find field. Switching tabs copies the
 * text across and shows or hides the replace buttons, and getFindText reads the field of the
 * selected tab. Find Next, Replace and Replace All call into the view. The state shared with the
 * view is the last matching cell: it is stored here through setLastMatchingCell, starts at -1,-1,
 * and is reset on every find-text edit, on each show and before Replace All. Close and Escape only
 * hide the dialog, so one instance can be shown again with setVisible(boolean, int).
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindReplaceTextDialog extends JDialog implements ActionListener, ComponentListener, ChangeListener, DocumentListener {
	private static final long serialVersionUID = 1L;
	
	private static final int WINDOW_WIDTH = 400;
	private static final int WINDOW_HEIGHT = 250;
	private static final int ROW = 20;
	
	/**
	 * Tab indices follow the order in which the tabs are added: Find first, Replace second.
	 */
	public static final int TAB_FIND = 0;
	public static final int TAB_REPLACE = 1;
	
	private static final String ACTION_FIND = "find";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_REPLACE = "replace";
	private static final String ACTION_REPLACE_ALL = "replace_all";
	
	private JTabbedPane tab; // holds the Find and Replace tabs

	private JPanel pnlFind; // contains the find text field
	protected JTextField txtFind;
	
	private JPanel pnlFindReplace; // contains 2 text boxes: Find and Replace	
	protected JTextField txtFindInReplace;
	protected JTextField txtReplace;
		
	private JPanel pnlOptions;
	private JCheckBox cbxCaseSensitive;
	
	private JPanel pnlBottom;
	
	private JButton btnFind = null;
	private JButton btnCancel = null;	
	private JButton btnReplace = null;
	private JButton btnReplaceAll = null;
	
	/**
	 * Find Next sets this false and Close sets it true; Replace, Replace All and Escape leave it
	 * unchanged.
	 */
	private boolean canceled = true;
		
	// rescales the components when dialog is resized
	private Rescaler rescaler = new Rescaler();
	
	public FindReplaceTextDialog(StringCenterView stringCenterView) {
		// MODELESS so the user can keep working in the table while the dialog stays open.
		super(ApplicationEngine.getDesktop(), "Find and Replace", Dialog.ModalityType.MODELESS);
		this.stringCenterView = stringCenterView;
		this.setLocationRelativeTo(ApplicationEngine.getDesktop());		
		
		Initialize();
	}
	
	/**
	 * Shows the dialog and picks a tab; any value other than TAB_FIND selects the Replace tab.
	 * Selecting a tab fires stateChanged, which copies the find text into that tab's field before
	 * it takes focus.
	 */
	public void setVisible(boolean visible, int defaultFindTab) {
		super.setVisible(visible);
		
		if (defaultFindTab == TAB_FIND) {
			tab.setSelectedIndex(TAB_FIND);
			txtFind.requestFocus();
		} else {
			tab.setSelectedIndex(TAB_REPLACE);
			txtFindInReplace.requestFocus();			
		}
			
		// we update the text changed events to set the matching cell coordinates to -1 in order 
		// for the find command to set the selected row to the row on which to start the search 
		// of occurences. this way if selected cell changes while dialog is open we will search from it. 
		this.lastMatchingRow = -1;
		this.lastMatchingCol = -1;
	}
	
	/**
	 * Initializes the Dialog
	 */
	private void Initialize() {		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		
		// The change listener is attached before any tab exists, so adding the first tab already
		// fires stateChanged while the buttons are still null.
		tab = new JTabbedPane();		
		tab.addChangeListener(this);
		
		createFindPanel();
		createFindReplacePanel();
		createOptionsPanel();
		// The bottom panel is built last, after both tabs; this is why stateChanged must tolerate
		// a null btnFind.
		createBottomPanel();
		
		JPanel centerPanel = new JPanel(new BorderLayout());		
		centerPanel.add(tab, BorderLayout.CENTER);
		centerPanel.add(pnlOptions, BorderLayout.SOUTH);
		
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);				
		
		addComponentListener(this);
	}

	private void createBottomPanel() {
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, 30));

		// Replace All
		btnReplaceAll = new JButton();
		// Replace All and Replace start hidden and disabled. The Replace tab makes them visible,
		// and a non-empty find text enables them; Find Next starts enabled.
		btnReplaceAll.setBounds(10, 5, 80, 20);
		btnReplaceAll.setText("Replace All");
		btnReplaceAll.setMnemonic(KeyEvent.VK_A);
		btnReplaceAll.setActionCommand(ACTION_REPLACE_ALL);
		btnReplaceAll.addActionListener(this);
		btnReplaceAll.setVisible(false);
		btnReplaceAll.setEnabled(false);
		rescaler.addComponent(btnReplaceAll, false, false, true, false, false);
		pnlBottom.add(btnReplaceAll);
		
		// Replace
		btnReplace = new JButton();
		btnReplace.setBounds(95, 5, 80, 20);
		btnReplace.setText("Replace");
		btnReplace.setMnemonic(KeyEvent.VK_R);
		btnReplace.setActionCommand(ACTION_REPLACE);
		btnReplace.addActionListener(this);
		btnReplace.setVisible(false);
		btnReplace.setEnabled(false);
		rescaler.addComponent(btnReplace, false, false, true, false, false);
		pnlBottom.add(btnReplace);
		
		// Find		
		btnFind = new JButton();
		btnFind.setBounds(195, 5, 90, 20);
		btnFind.setText("Find Next");
		btnFind.setActionCommand(ACTION_FIND);
		btnFind.addActionListener(this);
		btnFind.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		rescaler.addComponent(btnFind, false, false, true, false, false);
		pnlBottom.add(btnFind);
		getRootPane().setDefaultButton(btnFind);

		// Cancel
		btnCancel = new JButton();
		btnCancel.setBounds(290, 5, 90, 20);
		btnCancel.setText("Close");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	private void createFindPanel() {
		int y = 15;
		pnlFind = new JPanel(null);
		pnlFind.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		txtFind = GuiUtil.newLabeledTextField(5, y, 80, 250, "Find Text:", "", pnlFind, true, GuiUtil.txHORIZONTAL);		
		// Each edit of this field, or of the other find field, resets the last matching cell and
		// updates the buttons through the DocumentListener methods.
		txtFind.getDocument().addDocumentListener(this);
		rescaler.addComponent(txtFind, true, false, false, false, false);
		y += 30;		
				
		tab.addTab("Find", pnlFind);
	}	
	
	private void createFindReplacePanel() {
		int y = 15;
		pnlFindReplace = new JPanel(null);
		pnlFindReplace.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		txtFindInReplace = GuiUtil.newLabeledTextField(5, y, 80, 250, "Find Text:", "", pnlFindReplace, true, GuiUtil.txHORIZONTAL);		
		txtFindInReplace.getDocument().addDocumentListener(this);
		rescaler.addComponent(txtFindInReplace, true, false, false, false, false);
		y += 30;	
		
		// No document listener on this field: editing the replacement keeps the last matching
		// cell, so Replace still targets the cell that was found.
		txtReplace = GuiUtil.newLabeledTextField(5, y, 80, 250, "Replace with:", "", pnlFindReplace, true, GuiUtil.txHORIZONTAL);
		rescaler.addComponent(txtReplace, true, false, false, false, false);
		y += ROW;

		tab.addTab("Replace", pnlFindReplace);
	}

	private void createOptionsPanel() {
		int y = 0;
		pnlOptions = new JPanel(null);
		
		cbxCaseSensitive = new JCheckBox("Case Sensitive");
		cbxCaseSensitive.setBounds(2, y, 200, ROW);
		pnlOptions.add(cbxCaseSensitive);		
		y += ROW + 2;
		
		// Height comes from the rows laid out, one 20 px row plus 2, giving 22 px; the width is
		// the dialog's initial width.
		Dimension size = new Dimension(WINDOW_WIDTH, y);
		pnlOptions.setMaximumSize(size);
		pnlOptions.setPreferredSize(size);
	}
	
	public int getLastMatchingRow() {
		return lastMatchingRow;
	}

	public int getLastMatchingCol() {
		return lastMatchingCol;
	}

	
	/**
	 * Stores the cell of the last match; -1 for both means there is none, and Replace then falls
	 * back to the table's selected cell.
	 */
	public void setLastMatchingCell(int row, int column) {
		this.lastMatchingRow = row;
		this.lastMatchingCol = column;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public String getReplaceText() {
		return txtReplace.getText();
	}
	
	/**
	 * Reads the field on the visible tab; because tab switches copy the text across, the two
	 * fields usually hold the same text.
	 */
	public String getFindText() {
		if (tab.getSelectedIndex() == TAB_FIND)
			return txtFind.getText();
		else 
			return txtFindInReplace.getText();
	}
	
	public boolean isCaseSensitive() {
		return cbxCaseSensitive.isSelected();
	}	

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Any change to a find field invalidates the previous match, so the next action starts
		// again from the table's current selection.
		setLastMatchingCell(-1, -1);
		updateButtonStates();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		setLastMatchingCell(-1, -1);
		updateButtonStates();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		setLastMatchingCell(-1, -1);
		updateButtonStates();
	}
	
	private void updateButtonStates() {
		// This flag also drives Find Next: an empty find text disables all three buttons, so
		// deleting the last character turns them off.
		boolean replaceEnabled = !getFindText().equals("");
		btnFind.setEnabled(replaceEnabled);
		btnReplace.setEnabled(replaceEnabled);
		btnReplaceAll.setEnabled(replaceEnabled);
	}
	
	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
		
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		
	}

	/**
	 * Called when it's Componentsize is changed
	 */
	public void componentResized(ComponentEvent e) {		
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Covers the tab-change events fired while Initialize is still adding tabs, before the
		// buttons exist.
		if (btnFind == null)
			return;
		if (tab.getSelectedIndex() == TAB_FIND) {
			btnReplace.setVisible(false);
			btnReplaceAll.setVisible(false);
			// setText fires the target field's document listener, so switching tabs also resets
			// the last matching cell and re-evaluates the button states.
			txtFind.setText(txtFindInReplace.getText());
		} else if (tab.getSelectedIndex() == TAB_REPLACE) {
			btnReplace.setVisible(true);
			btnReplaceAll.setVisible(true);
			txtFindInReplace.setText(txtFind.getText());
		}
	}
	
	/**
     * Creates a root pane that hides the dialog when ESCAPE is pressed.
     */
    @Override
	protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        InputMap inputMap = rootPane.getInputMap
            (JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke strokeEscape = KeyStroke.getKeyStroke("ESCAPE");
        Action actionListenerEscape = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Only hides the dialog; canceled is left as it was.
				setVisible(false);				
            }
        };
        inputMap.put(strokeEscape, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE",actionListenerEscape);
        return rootPane;
    }

    private StringCenterView stringCenterView;
    /**
     * Field initializers run before the constructor body despite where they are declared, so both
     * values are -1 from the start.
     */
    private int lastMatchingRow = -1;
    private int lastMatchingCol = -1;
    
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_FIND)) {
			// Searches with the text of the active tab; where the search starts and how matches
			// are recorded is up to the view.
			stringCenterView.findNext(getFindText());
			canceled = false;
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			canceled = true;
			setVisible(false);
		} else if (actionCommand.equals(ACTION_REPLACE)) {
			// replace the last matching cell in list
			int row = lastMatchingRow != -1 ? lastMatchingRow : stringCenterView.getTable().getSelectedRow();
			int col = lastMatchingCol != -1 ? lastMatchingCol : stringCenterView.getTable().getSelectedColumn();
			stringCenterView.replaceTextInCell(row, col, getFindText(), getReplaceText());
			stringCenterView.findNext(getFindText());
		} else if (actionCommand.equals(ACTION_REPLACE_ALL)) {
			// Cleared first so that a later Replace does not target a cell recorded before the
			// bulk replace.
			setLastMatchingCell(-1, -1);
			// The wait cursor stays on for the bulk replacement and is reset once replaceAllTexts
			// returns.
			ApplicationEngine.setCursorWait(this);
			stringCenterView.replaceAllTexts(getFindText(), getReplaceText());
			ApplicationEngine.setCursorNormal(this);			
		} 			
	}

	
}
