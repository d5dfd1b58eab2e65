/*
 * Shows a modal dialog that asks which dependent content to mark out-of-date when a string that is
 * already translated is re-translated. The choice is handed back through static state. The
 * constructor nulls the shared mask and builds one checkbox for each kind of content the
 * StringSnapshot reports. The buttons then either compute the mask from the checked boxes or leave
 * it null. Callers show the dialog and read getInvalidateBitMask() after it closes. The static
 * autoApply and appliedOnce flags let a batch of strings reuse one answer: autoApply adds an Apply
 * to All button, and appliedOnce stops later clicks from recomputing the mask.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ConfirmRetranslationWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final String ACTION_APPLY = "apply";
	private static final String ACTION_APPLY_ALL = "apply_all";
	private static final String ACTION_CANCEL = "cancel";

	private static final int WINDOW_WIDTH = 400;
	private static final int WINDOW_HEIGHT = 230;

	private static final int ROW = 20;

	private JPanel pnlMain;
	private JPanel pnlBottom;
	private JCheckBox cbxInvalidateTranslations;
	private JCheckBox cbxInvalidateAudio = null;
	private JCheckBox cbxInvalidateTextImage = null;
	private JCheckBox cbxInvalidateDependentFile = null;
	private JButton btnApplyAll = null;
	private JButton btnApply = null;
	private JButton btnCancel = null;

	/**
	 * Shared by every instance, so only the result of the most recently closed dialog can be read,
	 * and each new dialog resets it in its constructor.
	 */
	private static Integer invalidateBitMask;
	private StringSnapshot stringSnapshot;
	
	/**
	 * Read only when the bottom panel is built, so it must be set before the dialog is constructed
	 * for the Apply to All button to appear.
	 */
	private static boolean autoApply;
	/**
	 * Set by the first Apply to All click and cleared only by setAutoApplyEnabled(false), which
	 * starts a fresh batch.
	 */
	private static boolean appliedOnce;
	

	public ConfirmRetranslationWindow(Window owner, StringSnapshot stringSnapshot) {
		super(owner, "Confirm Re-translation", ModalityType.APPLICATION_MODAL);
		this.stringSnapshot = stringSnapshot;
		// Stays null, as Cancel sets it, when the window is closed without Apply.
		invalidateBitMask = null;
		Initialize();

		setLocationRelativeTo(owner);
	}
	
	public static boolean isAppliedOnce() {
		return appliedOnce;
	}

	public static void setAutoApplyEnabled(boolean autoApply) {
		ConfirmRetranslationWindow.autoApply = autoApply;
		if(autoApply == false) {
			appliedOnce = false;
		}
	}

	public static boolean isAutoApplyEnabled() {
		return autoApply;
	}

	private void Initialize() {
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setResizable(false);

		createMainPanel();
		createBottomPanel();

		getContentPane().add(pnlMain, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}

	private void createMainPanel() {
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		int y = 5;

		JLabel lblBeginToken = new JLabel(generateLabelText());
		// The label is three rows (60 px) tall and wraps because its text starts with <html>; y
		// then grows by 70, so the first checkbox sits at y = 75 just below it.
		lblBeginToken.setBounds(5, y, WINDOW_WIDTH - 30, ROW * 3);
		pnlMain.add(lblBeginToken);
		y += ROW + 50;

		// Each checkbox is created only when the snapshot has that content, and it starts checked;
		// absent boxes stay null, which generateInvalidateBitMask relies on. With all four
		// present, the last one ends at y = 155, inside the 230 px window and above the bottom
		// panel.
		if (stringSnapshot.hasTranslatedTranslations()) {
			cbxInvalidateTranslations = new JCheckBox("Re-translate string. If unchecked existing translation will be kept.");
			cbxInvalidateTranslations.setBounds(5, y, WINDOW_WIDTH - 60, ROW);
			cbxInvalidateTranslations.setSelected(true);
			pnlMain.add(cbxInvalidateTranslations);
			y += ROW;
		}

		if (stringSnapshot.hasDependentAudio(true)) {
			cbxInvalidateAudio = new JCheckBox("Set Audio Files out-of-date.");
			cbxInvalidateAudio.setBounds(5, y, WINDOW_WIDTH - 60, ROW);
			cbxInvalidateAudio.setSelected(true);
			pnlMain.add(cbxInvalidateAudio);
			y += ROW;
		}	
		
		if (stringSnapshot.hasDependentTextImage(true)) {
			cbxInvalidateTextImage = new JCheckBox("Set Text Image Files out-of-date.");
			cbxInvalidateTextImage.setBounds(5, y, WINDOW_WIDTH - 60, ROW);
			cbxInvalidateTextImage.setSelected(true);
			pnlMain.add(cbxInvalidateTextImage);
			y += ROW;
		}
		
		if (stringSnapshot.hasDependentFile(true)) {
			cbxInvalidateDependentFile = new JCheckBox("Set Dependent Files out-of-date.");
			cbxInvalidateDependentFile.setBounds(5, y, WINDOW_WIDTH - 60, ROW);
			cbxInvalidateDependentFile.setSelected(true);
			pnlMain.add(cbxInvalidateDependentFile);
			y += ROW;
		}

	}

	/**
	 * Puts one lead-in sentence before the first dependent kind and joins the later kinds with
	 * "and". For example, placeholder audio plus dependent files gives "...content:
	 * <b><i>Placeholder</i> Audio File(s)</b> and <b>Dependent File(s)</b>." followed by the
	 * prompt. With no dependent content, no period is added before the prompt.
	 */
	private String generateLabelText() {
		StringBuffer text = new StringBuffer("<html>This String has already been translated. ");
		
		String aditionalText = "The string also have the following dependent content: ";

		boolean aditionalTextAdded = false;

		if(stringSnapshot.hasDependentAudio(true)) {
			if(stringSnapshot.hasOriginalAudio()) {
				text.append(aditionalText + "<b>Audio File(s)</b>");				
			} else {
				text.append(aditionalText + "<b><i>Placeholder</i> Audio File(s)</b>");
			}
			aditionalTextAdded = true;
		}
		
		if(stringSnapshot.hasDependentTextImage(true)) {
			if(aditionalTextAdded == false) {
				text.append(aditionalText + "<b>Text Image File(s)</b>");	
				aditionalTextAdded = true;
			} else {
				text.append(" and <b>Text Image File(s)</b>");
			}
		}
		
		if(stringSnapshot.hasDependentFile(true)) {
			if(aditionalTextAdded == false) {
				text.append(aditionalText + "<b>Dependent File(s)</b>");	
				aditionalTextAdded = true;
			} else {
				text.append(" and <b>Dependent File(s)</b>");
			}
		}
		
		if (aditionalTextAdded) {
			text.append(".");
		}
		
		text.append(" Please select what you wish to do:");

		return text.toString();
	}

	protected void createBottomPanel() {
		pnlBottom = new JPanel(null);
		pnlBottom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		pnlBottom.setPreferredSize(new Dimension(100, ROW + 15));

		// Buttons are placed from x = 195: Apply spans 195 to 285 and Cancel 290 to 380, with
		// Apply to All, when present, at 65 to 185 on the left.
		int x = 195;
		
		if(autoApply == true) {
			btnApplyAll = new JButton();
			btnApplyAll.setBounds(x - 130, 5, 120, (ROW));
			btnApplyAll.setText("Apply to All");
			btnApplyAll.setActionCommand(ACTION_APPLY_ALL);
			btnApplyAll.addActionListener(this);
			btnApplyAll.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
			pnlBottom.add(btnApplyAll);
		}

		btnApply = new JButton();
		btnApply.setBounds(x, 5, 90, (ROW));
		btnApply.setText("Apply");
		btnApply.setActionCommand(ACTION_APPLY);
		btnApply.addActionListener(this);
		btnApply.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlBottom.add(btnApply);
		// Pressing Enter in the dialog triggers Apply.
		getRootPane().setDefaultButton(btnApply);

		btnCancel = new JButton();
		btnCancel.setBounds(x + 95, 5, 90, (ROW));
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener(this);
		btnCancel.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		pnlBottom.add(btnCancel);
	}

	/**
	 * Retrieve the bitmask indicating action to take.
	 * 
	 * @return bitwise combination of 1 (translations), 2 (audio), 4 (text image)
	 *         and 8 (dependent files); null if cancelled.
	 */
	public static Integer getInvalidateBitMask() {
		return invalidateBitMask;
	}

	private void generateInvalidateBitMask() {
		// Starts from 0 rather than null, so Apply with no boxes shown, or with all of them
		// unchecked, yields 0, which is distinct from the null left by Cancel. For example, with
		// translations and audio checked the result is INVALIDATE_TRANSLATIONS |
		// INVALIDATE_DEPENDENT_AUDIO.
		invalidateBitMask = 0;
		if (cbxInvalidateTranslations != null && cbxInvalidateTranslations.isSelected()) {
			invalidateBitMask |= Repository.INVALIDATE_TRANSLATIONS;
		}

		if (cbxInvalidateAudio != null && cbxInvalidateAudio.isSelected()) {
			invalidateBitMask |= Repository.INVALIDATE_DEPENDENT_AUDIO;
		}

		if (cbxInvalidateTextImage != null && cbxInvalidateTextImage.isSelected()) {
			invalidateBitMask |= Repository.INVALIDATE_DEPENDENT_TEXT_IMAGES;
		}
		
		if (cbxInvalidateDependentFile != null && cbxInvalidateDependentFile.isSelected()) {
			invalidateBitMask |= Repository.INVALIDATE_DEPENDENT_FILES;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_APPLY)) {
			generateInvalidateBitMask();
			dispose();
		} else if (actionCommand.equals(ACTION_APPLY_ALL)) {
			// Only the first Apply to All of a batch computes the mask; later clicks close the
			// dialog without touching the static mask.
			if(appliedOnce == false) {
				generateInvalidateBitMask();
				appliedOnce = true;
			}
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			invalidateBitMask = null;
			dispose();
		}
	}
}
