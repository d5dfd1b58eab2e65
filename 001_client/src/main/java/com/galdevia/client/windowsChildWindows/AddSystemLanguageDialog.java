/*
 * Shows a modal dialog in which the user picks a language and a country from the LanguageConstants
 * tables and types a display name for a new system language. The constructor builds the panel and
 * calls setVisible(true), which blocks for an application-modal dialog until the dialog is hidden,
 * so a caller reads isCanceled and the three getters after the constructor returns. Ok stays
 * disabled until both lists have a non-blank choice and the name is not empty. setOkState
 * re-checks this after each list change and each key release in the name field.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.localization.LanguageConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddSystemLanguageDialog extends JDialog implements ActionListener, KeyListener, WindowListener
{
	private static final long serialVersionUID = 1L;
	
	private static final int DIALOG_WIDTH  = 370;
	private static final int DIALOG_HEIGHT = 200;

	protected static final int ROW_HIGHT = 20;
	
	/**
	 * These three values are set only when Ok is pressed; they stay null if the dialog is
	 * cancelled or closed.
	 */
	private String languageCode   = null;
	private String countryCode    = null;
	private String languageName   = null;

	private JPanel         pnlMain        = null;
	private JComboBox      cboLanguages   = null;
	private JComboBox      cboCountries   = null;
	private JTextField     txtLanguageName = null;
	
	private JButton btnOk     = null;
	private JButton btnCancel = null;

	
	/**
	 * Starts true, so closing the window without pressing a button leaves the dialog reported as
	 * cancelled.
	 */
	private boolean cancel = true;
	
	
	public AddSystemLanguageDialog(Component parent)
	{
		// The owner is the application desktop; the parent argument is used only to place the
		// dialog on screen.
		super(ApplicationEngine.getDesktop(), Dialog.ModalityType.APPLICATION_MODAL);
		this.setAlwaysOnTop(true);
		
		this.createMainPanel();

		this.getContentPane().add(pnlMain, BorderLayout.CENTER);
		this.setTitle("Add System Language");
		
		this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		this.setLocationRelativeTo(parent);
		
		this.addWindowListener(this);
		this.setVisible(true);
	}
	
	/*****************************************************
	 * Creates the panel containing GUI components for
	 * this dialog.
	 ****************************************************/
	private void createMainPanel()
	{
		int y = 5;
		
		pnlMain = new JPanel(null);
	
		// Setting up so the Ok button calls actionPerformed(...).
		btnOk = new JButton();
		btnOk.setBounds(270, 10, 80, 20);
		btnOk.setText("Ok");
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(this);
		btnOk.setEnabled(false);
		pnlMain.add(btnOk);

		// Ok is the root pane's default button, so Enter can trigger it once it is enabled.
		this.getRootPane().setDefaultButton(btnOk);
		
		// Setting up so the Cancel button calls actionPerformed(...).
		btnCancel = new JButton();
		btnCancel.setBounds(270, 35, 80, 20);
		btnCancel.setText("Cancel");
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(this);
		pnlMain.add(btnCancel);
		
	    JLabel lblLanguage = new JLabel("<html><b>Language (ISO-639)</b></html>");
	    lblLanguage.setBounds(5, y, 150, ROW_HIGHT);
	    pnlMain.add(lblLanguage);
	    
	    y += ROW_HIGHT;

		cboLanguages = new JComboBox<String>();
		// Index 0 of each list is a blank entry, so list index i shows column 1 of row i - 1 of
		// the constants table.
		cboLanguages.addItem("");
		for (int i = 0; i < LanguageConstants.languages.length; i++)
		{
			cboLanguages.addItem(LanguageConstants.languages[i][1]);
		}
		cboLanguages.setActionCommand("languagechanged");
		cboLanguages.addActionListener(this);
		cboLanguages.setBounds(5, y, 150, 22);

		pnlMain.add(cboLanguages);
		
		y += 22;
		
	    JLabel lblCountries = new JLabel("<html><b>Country (ISO-3166)</b></html>");
	    lblCountries.setBounds(5, y, 250, ROW_HIGHT);
	    pnlMain.add(lblCountries);
	    
	    y += ROW_HIGHT;
		
		cboCountries = new JComboBox<String>();
		cboCountries.addItem("");
		for (int i = 0; i < LanguageConstants.countries.length; i++)
		{
			cboCountries.addItem(LanguageConstants.countries[i][1]);
		}
		cboCountries.setActionCommand("countrychanged");
		cboCountries.addActionListener(this);
		cboCountries.setBounds(5, y, 250, 22);

		pnlMain.add(cboCountries);
		
		y += 22;
		
	    txtLanguageName = GuiUtil.newLabeledTextField(5, y, 250, 250, "Custom Language Name:", "", pnlMain, true, GuiUtil.txVERTICAL);	    
	    txtLanguageName.addKeyListener(this);
		
		y += 40;
		
	}
	
	
	/***************************************************************
	 * Enables or disables the OK button depending on if we have
	 * collected required data or not.                  
	 **************************************************************/
	private void setOkState()
	{
		int languageIndex = this.cboLanguages.getSelectedIndex();
		int countryIndex  = this.cboCountries.getSelectedIndex();
		
		// Because index 0 is the blank entry, both lists need a real choice before the name is
		// checked at all.
		if (languageIndex > 0 && countryIndex > 0)
		{
			// Full language data has been collected, make it possible to press Ok. 
			if (!this.txtLanguageName.getText().equals(""))
			{
				// We also have presented a name for the language.
				btnOk.setEnabled(true);	
			}
			else
			{
				// We do not have a name for the language.
				btnOk.setEnabled(false);	
			}
		}	
		else
		{
			// Data to create a new language has not been collected.
			btnOk.setEnabled(false);	
		}
	}
	
	
	/*******************************************
	 * Returns the selected language code.
	 *******************************************/
	public String getLanguageCode()
	{
		return this.languageCode;
	}

	/*******************************************
	 * Returns the selected country code.
	 *******************************************/
	public String getCountryCode()
	{
		return this.countryCode;
	}

	/*******************************************
	 * Returns the clear text name of the
	 * language.
	 *******************************************/
	public String getLanguageName()
	{
		return this.languageName;
	}
	
	
	public boolean isCanceled()
	{
		return this.cancel;
	}
	
	
	@Override
	public void windowActivated(WindowEvent e)
	{
		// Always-on-top is switched on when the dialog gains focus and off in windowDeactivated,
		// so the dialog stays above other windows only while it is active.
		if (AddSystemLanguageDialog.this.isFocused())
		{
           this.setAlwaysOnTop(true);
		}		
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
		this.setAlwaysOnTop(false);
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}


	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		this.setOkState();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
	
		if (actionCommand.equals("ok"))
		{
			// Subtracting 1 skips the blank first entry: choosing list index 3 returns column 0 of
			// row 2 of the table, while the list showed column 1 of that row.
			this.languageCode  = LanguageConstants.languages[cboLanguages.getSelectedIndex() - 1][0];
			this.countryCode   = LanguageConstants.countries[cboCountries.getSelectedIndex() - 1][0];
			this.languageName  = this.txtLanguageName.getText();

			this.cancel = false;
			
			setVisible(false);
		}
		else if (actionCommand == "cancel")
		{
			this.cancel = true;
			
			setVisible(false);
		}
		else if (actionCommand.equals("languagechanged"))
		{
			// Update with the name of the language.
			int selIndex = this.cboLanguages.getSelectedIndex();
			
			// Choosing the blank entry leaves the typed name as it is; a real choice overwrites it
			// with the list's display text before the Ok state is re-checked.
			if (selIndex > 0)
			{
				this.txtLanguageName.setText(LanguageConstants.languages[selIndex - 1][1]);
			}
				
			this.setOkState();
		}
		else if (actionCommand.equals("countrychanged"))
		{
			this.setOkState();
		}
	}	
}
