/*
 * A modal, multi-step dialog: a white header strip shows the current step's title, description and
 * icon, a center area shows one registered pane at a time, and a bottom bar holds Back, Next,
 * Finish and Cancel buttons. Subclasses register panes with addPane or addInformationPane, then
 * call setActivePane to show one. Until then selectedIndex stays -1 and the center is empty.
 * Button clicks go through actionPerformed, either to next or back, which move the index by one,
 * or to the abstract finishWizard and cancelWizard hooks before the dialog is disposed. Each
 * resize passes the dialog size to the shared Rescaler, which holds every button.
 */
package com.galdevia.client.wizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.views.centerViews.general.BGPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public abstract class Wizard extends JDialog implements ActionListener, ComponentListener {
	
	private static final long serialVersionUID = 1L;
	
	public static enum ButtonNames {BACK, NEXT, CANCEL, FINISH};
	
	public static final String ACTION_BACK = "back";
	public static final String ACTION_NEXT = "next";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_FINISH = "finish";
	
	public final int WINDOW_WIDTH;
	public final int WINDOW_HEIGHT;
	
	private JPanel pnlBottom;
	private JPanel pnlCenter;
	private JPanel pnlTop;
	
	private JButton btnBack;
	private JButton btnNext;
	private JButton btnCancel;
	private JButton btnFinish;
	
	private JLabel lblHeader;
	private JLabel lblDescription;
	private JLabel lblIcon;
	
	/**
	 * Panes are kept in step order; a position in this list is the step index used by
	 * setActivePane, next and back.
	 */
	protected List<WizardPaneInfo> panelInfos;
	protected Rescaler rescaler = new Rescaler();
	/**
	 * -1 means no pane has been shown yet.
	 */
	protected int selectedIndex = -1;
	
	protected static final ImageIcon defaultHeaderIcon = ResourceManager.getResource(ResourceManager.RES_ICON_EARTH_BIG);	
	private String title;	
	
	public Wizard(Window parent, String title, int width, int height) {
		super(parent, title);
		this.title = title;
		
		// These must be set before createTopPanel and createBottomPanel run, since both read them
		// for sizes and button positions; read any earlier, the blank finals would still be 0.
		WINDOW_WIDTH = width;
		WINDOW_HEIGHT = height;
		
		// The title-bar close button does nothing, so Finish and Cancel in actionPerformed are the
		// only ways this code closes the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		pnlCenter = new JPanel(new BorderLayout());
		createTopPanel();
		createBottomPanel();
		
		panelInfos = new ArrayList<Wizard.WizardPaneInfo>();
		
		setLayout(new BorderLayout());
		getContentPane().add(pnlTop, BorderLayout.NORTH);
		getContentPane().add(pnlCenter, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
		
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setModalityType(DEFAULT_MODALITY_TYPE);
		setLocationRelativeTo(parent);
		
		rescaler.rescaleComponents(getSize());
		
		addComponentListener(this);
	}			
	
	private void createTopPanel() {
		pnlTop = new JPanel(new BorderLayout());
		pnlTop.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlTop.setPreferredSize(new Dimension(WINDOW_WIDTH, 80));
		pnlTop.setBackground(Color.WHITE);
		
		// This local shadows the pnlCenter field; it only holds the header and description labels
		// inside the top strip.
		JPanel pnlCenter = new JPanel(new BorderLayout());
		pnlCenter.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
		pnlCenter.setBackground(Color.WHITE);
		
		Font descFont = new Font ("Dialog", Font.PLAIN, 12);
		
		lblHeader = new JLabel();
		lblHeader.setFont(ApplLook.BIG_LABEL_FONT);
		pnlCenter.add(lblHeader, BorderLayout.NORTH);
		
		lblDescription = new JLabel();
		lblDescription.setFont(descFont);
		pnlCenter.add(lblDescription, BorderLayout.CENTER);
		
		lblIcon = new JLabel();
		
		pnlTop.add(pnlCenter, BorderLayout.CENTER);
		pnlTop.add(lblIcon, BorderLayout.EAST);
	}
	
	private void createBottomPanel() {
		// The null layout means the buttons sit at absolute bounds measured from the right edge.
		// For a width of 600: Back is at x=295, Next and Finish are both at 390, and Cancel is at
		// 490, each 90 wide.
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(WINDOW_WIDTH, 40));
		
		btnBack = new JButton();
		btnBack.setBounds(WINDOW_WIDTH - 305, 5, 90, 20);
		btnBack.setText("<Back");
		btnBack.setActionCommand(ACTION_BACK);
		btnBack.addActionListener(this);
		// Back starts disabled because the first step has nothing before it.
		btnBack.setEnabled(false);
		rescaler.addComponent(btnBack, false, false, true, false, false);
		pnlBottom.add(btnBack);
		
		btnNext = new JButton();
		btnNext.setBounds(WINDOW_WIDTH - 210, 5, 90, 20);
		btnNext.setText("Next>");
		btnNext.setActionCommand(ACTION_NEXT);
		btnNext.addActionListener(this);

		rescaler.addComponent(btnNext, false, false, true, false, false);
		pnlBottom.add(btnNext);			
		
		btnFinish = new JButton();
		// Finish shares Next's bounds; updateButtonStates makes exactly one of the two visible.
		btnFinish.setBounds(WINDOW_WIDTH - 210, 5, 90, 20);
		btnFinish.setText("Finish");
		btnFinish.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		btnFinish.setActionCommand(ACTION_FINISH);
		btnFinish.setVisible(false);
		btnFinish.addActionListener(this);
		rescaler.addComponent(btnFinish, false, false, true, false, false);
		pnlBottom.add(btnFinish);
		
		// Enter triggers Next; updateButtonStates never moves the default to Finish.
		getRootPane().setDefaultButton(btnNext);
		
		btnCancel = new JButton();
		btnCancel.setBounds(WINDOW_WIDTH - 110, 5, 90, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		btnCancel.addActionListener(this);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
		pnlBottom.add(btnCancel);
	}
	
	public void addInformationPane(String infoText, String headerText,
						String description, ImageIcon sideImageIcon, ImageIcon headerIcon) {
		int y = 5;
		int width = WINDOW_WIDTH - 20;
		// For a 600x500 dialog the content area is 580x340, leaving room for the header and button
		// strips.
		int height = WINDOW_HEIGHT - 160;
		int textIndent = 5;
		
		BGPanel pnlInformation = new BGPanel(null);
		pnlInformation.setOpaque(false);
		pnlInformation.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		if(sideImageIcon != null) {
			JLabel lblSideImage = new JLabel(sideImageIcon);
			lblSideImage.setBounds(5, y, 88, height);
			pnlInformation.add(lblSideImage);
			
			// A side image takes x=5..93, so the text starts at 100 instead of 5; the text width
			// stays width - 95 either way.
			textIndent = 100;
		}

		JLabel lblInformation = new JLabel(infoText);
		lblInformation.setVerticalAlignment(JLabel.TOP);
		lblInformation.setHorizontalAlignment(JLabel.LEFT);
		lblInformation.setBounds(textIndent, y, width - 95, height);
		lblInformation.setFont(new Font("Calibri", Font.PLAIN, 14));
		pnlInformation.add(lblInformation);
		
		Dimension preferredSize = new Dimension(width, height);
		pnlInformation.setPreferredSize(preferredSize);
		
		// Always inserted at index 0, so an information pane becomes the first step and every
		// earlier pane moves one step later.
		addPane(pnlInformation, headerText, description, headerIcon, 0);		
	}
	
	public void addPane(JComponent pane, String headerText, String description, ImageIcon icon, int index) {
		// List.add throws IndexOutOfBoundsException when the index is negative or greater than the
		// pane count. Inserting or removing panes does not adjust selectedIndex.
		panelInfos.add(index, new WizardPaneInfo(pane, headerText, description, icon));
	}
	
	public void addPane(JComponent pane, String headerText, String description, ImageIcon icon) {
		panelInfos.add(new WizardPaneInfo(pane, headerText, description, icon));
	}
	
	public void removePane(int index) {
		panelInfos.remove(index);
	}
	
	public void setActivePane(int index) {
		// An index at or past the end is ignored, and the current pane stays shown.
		if(index < panelInfos.size()) {
			WizardPaneInfo info = panelInfos.get(index);
			
			lblHeader.setText(info.headerText);
			lblDescription.setText(info.description);
			lblIcon.setIcon(info.icon);
			// For example, index 1 of 4 panes gives "<title> - step 2/4".
			setTitle(title + " - step " + (index + 1) + "/" + getPaneCount());
			
			selectedIndex = index;
			
			pnlCenter.removeAll();
			
			// The pane takes the center area's current size so it fills it. Before the first
			// layout both values are 0, so the pane keeps its own preferred size.
			Dimension size = new Dimension(pnlCenter.getWidth(), pnlCenter.getHeight());
			if(size.height != 0 || size.width != 0)
				info.component.setPreferredSize(size);
			pnlCenter.add(info.component, BorderLayout.CENTER);
			
			// This must come after selectedIndex is updated, because the button states are
			// computed from it.
			updateButtonStates();			
			
			// The center's children changed, so the layout must be redone before the new pane
			// appears.
			validate();
			repaint();
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public int getPaneCount() {
		return panelInfos.size();
	}
	
	public JComponent getPaneAt(int index) {
		return panelInfos.get(index).component;
	}
	
	public JPanel getBottomPanel() {
		return pnlBottom;
	}
	
	public void setButtonState(ButtonNames button, boolean enabled, boolean visible) {
		JButton btnButton;
		
		if(button.equals(ButtonNames.BACK)) {
			btnButton = btnBack;
		} else if(button.equals(ButtonNames.FINISH)) {
			btnButton = btnFinish;
		} else if(button.equals(ButtonNames.NEXT)) {
			btnButton = btnNext;
		} else if(button.equals(ButtonNames.CANCEL)) {
			btnButton = btnCancel;
		} else {
			return;
		}
		
		btnButton.setEnabled(enabled);
		btnButton.setVisible(visible);
	}
	
	protected void updateButtonStates() {
		int currIndex = getSelectedIndex();
		int lastIndex = getPaneCount() - 1;
		
		// With 3 panes, index 0 shows Next, disabled Back and no Finish, and index 2 hides Next
		// and shows Finish. With a single pane, index 0 is both first and last, so Back is
		// disabled and only Finish shows.
		setButtonState(ButtonNames.NEXT, true, currIndex < lastIndex);
		setButtonState(ButtonNames.BACK, currIndex > 0, true);
		setButtonState(ButtonNames.FINISH, true, currIndex == lastIndex);
		setButtonState(ButtonNames.CANCEL, true, true);				
	}
	
	protected void next() {
		setActivePane(getSelectedIndex() + 1);		
	}
	
	protected void back() {
		setActivePane(getSelectedIndex() - 1);
	}
	
	/**
	 * Returning true lets actionPerformed dispose the dialog; returning false keeps it open on the
	 * current step.
	 */
	public abstract boolean finishWizard();
	
	/**
	 * This is called only after the user confirms the Yes/No prompt, and the dialog is disposed
	 * right after.
	 */
	public abstract void cancelWizard();
	
	/*
	 * Holds a wizard pane together with its header text, description and icon.
	 */
	private class WizardPaneInfo {
		public final String headerText;
		public final String description;
		public final ImageIcon icon;
		public final JComponent component;
		
		public WizardPaneInfo(JComponent component, String headerText, String description,
						ImageIcon icon) {
			this.headerText = headerText;
			this.description = description;
			this.icon = icon;
			this.component = component;
		}
	}
	
	/*
	 * ===================== EVENT HANDLERS ==========================
	 */

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		
		// The commands are the strings set on each button in createBottomPanel.
		if(actionCommand.equals(ACTION_BACK))
			back();
		else if(actionCommand.equals(ACTION_NEXT))
			next();
		else if(actionCommand.equals(ACTION_FINISH)) {
			if(finishWizard())
				dispose();
		}
		else if(actionCommand.equals(ACTION_CANCEL)) {
			// Any answer other than Yes, including closing the prompt, leaves the wizard open and
			// untouched.
			if(ApplicationEngine.getDesktop().showYesNoDialog("Cancel",
						"Are you sure you wish to cancel?",
						this) == JOptionPane.YES_OPTION) {
				cancelWizard();
				dispose();
			}
		}
	}

	public void componentHidden(ComponentEvent e) {
		//do nothing
	}

	public void componentMoved(ComponentEvent e) {
		//do nothing
	}

	/**
	 * Rescaling again on each resize keeps the buttons placed relative to the new size, as done
	 * once in the constructor.
	 */
	public void componentResized(ComponentEvent e) {
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	public void componentShown(ComponentEvent e) {
		//do nothing
	}
}
