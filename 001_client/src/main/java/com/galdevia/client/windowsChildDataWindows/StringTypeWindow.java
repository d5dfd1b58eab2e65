package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.locScript.editor.LocScriptEditor;
import com.galdevia.client.panelGrid.PanelGridPanel;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.CellRendererFunctions;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRendererScript.StringTypeScriptVariables;
import com.galdevia.client.views.centerViews.stringsAndTranslations.validationScript.ValidationFunctions;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicColorChooserUI;

public class StringTypeWindow extends ChildDataWindow
{
	private static final long serialVersionUID = 1L;
	private static final int  WINDOW_WIDTH  = 800;
	private static final int  WINDOW_HEIGHT = 600;

	public static final String ACTION_BG_EVEN_COLOR = "bgevencolor";
	public static final String ACTION_BG_ODD_COLOR  = "bgoddcolor";
	public static final String ACTION_FONT_COLOR    = "fontcolor";
	
	public static final String[] FONT_SIZES = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
	
	private JPanel pnlMain;
	// String Type tab.
	private JTextField    txtStringTypeName;
	private JTextField    txtUniqueNumber;
    private JTextField    txtHeight;
    private JTextField    txtBgColorEven;
    private JTextField    txtBgColorOdd;
    private JPanel        pnlBgColorEven;
    private JPanel        pnlBgColorOdd;
    private JComboBox     cboFont;
    private JTextField    txtFont;
    private JTextField    txtFontColor;
    private JLabel        lblFontColor;
    private JPanel        pnlFontColorContainter;
    private JTextField    txtFontSize;
    private JComboBox     cboFontSize;
    private JTextField    txtFontStyle;
    private JComboBox     cboFontStyle;
    private JCheckBox     cbxShouldBeTranslated;
    private JCheckBox     cbxIsHTML;
    private PanelGridPanel previewRow1;
    private PanelGridPanel previewRow2;
    private PanelGridPanel previewRow3;
    private PanelGridPanel previewRow4;
    private JPanel        pnlCellRendererScript;
    private LocScriptEditor lseRendererScriptEditor;
    private JPanel        pnlValidationScript;
    private LocScriptEditor lseValidationScriptEditor;
    // Attributes.
    private byte currentStringType = -1;
	
	
	/**
	 * Creates and initializes a new StringTypeWindow and GUI, and binds the data to the window.
	 * @param selectedDataObject Data object to bind to window.
	 */
	public StringTypeWindow(DataObject selectedDataObject)
	{
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		
		// txtStringTypeName is assigned only in createMainTab, so this line relies on the tabs
		// having been built by the time the superclass constructor returns.
		setObjectNameComponent(txtStringTypeName);
		
		if (!getData())
		{
			// Failed to get data, so dispose this window.
			disposeWindow = true;
			
			return;
		}
		
		if (isNewData() == true)
		{
			// Disable tabs.
			setTabsEnabled(false);
			
			// New StringType.
			txtHeight.setText("30");
			
			// Calculate the unique number for this string type.
			DataObject parentDataObject = selectedDataObject.getParentDataObject();
			// The default unique number is the parent's child count; with three children the field
			// shows "3". It is still checked for clashes by isStringTypeUnique when saving.
			Integer childCount = parentDataObject.getChildCount();
			txtUniqueNumber.setText(childCount.toString());
		}
		else
		{
			GuiUtil.setTextFieldEnabled(txtUniqueNumber, true);
		}
		
		updateStringTypePreview();
		
		String projectId = selectedDataObject.getProjectId();
		// Each editor gets its own parser and variables instance. The two editors differ in the
		// functions their parser accepts and the function list offered in the editor.
		LocScriptParser scriptParser = new LocScriptParser(new CellRendererFunctions());
		StringTypeScriptVariables variables = new StringTypeScriptVariables(projectId);
		CellRendererFunctions functions = new CellRendererFunctions();
		lseRendererScriptEditor.initializeEditor(projectId, scriptParser, variables.getVariables(), functions.getFunctions());
		
		scriptParser = new LocScriptParser(new ValidationFunctions());
		variables = new StringTypeScriptVariables(projectId);
		ValidationFunctions validationFunctions = new ValidationFunctions();
		lseValidationScriptEditor.initializeEditor(projectId, scriptParser, variables.getVariables(), validationFunctions.getFunctions());
		
		// Finished initializing.
		super.setInitialized();
	}
	
	
	/**
	 * Data binds the GUI components to the data bound to the window.
	 */
	@Override
    protected void dataBindComponents()
	{
		// The colour, font, size and style fields bound here are hidden text fields that are never
		// added to a panel. bindFontValues copies the visible choices into them.
		dataBinder.addComponent(Repository.STRING_TYPE_NAME, txtStringTypeName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE, txtUniqueNumber, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED, cbxShouldBeTranslated, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_HEIGHT, txtHeight, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_BG_EVEN_ROW_COLOR, txtBgColorEven, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_BG_ODD_ROW_COLOR, txtBgColorOdd, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_FONT, txtFont, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_FONT_COLOR, txtFontColor, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_FONT_SIZE, txtFontSize, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_FONT_STYLE, txtFontStyle, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_CELL_RENDERER_SCRIPT, lseRendererScriptEditor.getEditorTextComponent(), DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_VALIDATION_SCRIPT, lseValidationScriptEditor.getEditorTextComponent(), DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.STRING_TYPE_IS_HTML, cbxIsHTML, DataBinder.ComponentTypes.BOOLEAN_FIELD);
	}
	

	/**
	 * Initializes the window by setting the icons and creating all tabs.
	 */
	@Override
    protected void initializeWindow()
	{
		// Set frame icon.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING_TYPE));
		
		// Create tabs.
		createMainTab();
		// Both script tabs create their editor here, so they must be built before the constructor
		// initializes the editors.
		createCellRendererScriptTab();
		createValidationScriptTab();
		
		// Add the tabbed pane after all tabs have been set up.
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}


	/**
	 * Creates the Main tab for the string type window.
	 */
	private void createMainTab()
	{
		// y is the running top edge for the next row. Controls start at x = 10 + margin, to the
		// right of the label column.
		int y = 5;
		final int width  = 450;
		final int margin = 130;
		Border simpleBorder = BorderFactory.createLineBorder(Color.DARK_GRAY, 1);
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// These fields only carry values for the DataBinder, so they are created but not placed on
		// the panel.
		txtBgColorEven = new JTextField();
		txtBgColorOdd = new JTextField();
		txtFont = new JTextField();
		txtFontColor = new JTextField();
		txtFontSize = new JTextField();
		txtFontStyle = new JTextField();
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "String Type Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 22;
		
		// Add string name text field.
		txtStringTypeName = GuiUtil.newLabeledTextField(10, y, margin, 250, "String Type Name:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
		// The input length is capped at the repository length of the name field.
		txtStringTypeName.setDocument(new JTextFieldLimit(Repository.STRING_TYPE_NAME.getLength().intValue()));
		rescaler.addComponent(txtStringTypeName, true, false, false, false);
		y += 22;
		
		// Add string type number text field.
		txtUniqueNumber = GuiUtil.newLabeledTextField(10, y, margin, 30, "Unique Number:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
		rescaler.addComponent(txtUniqueNumber, true, false, false, false);
		y += 22;
		
		cbxShouldBeTranslated = new JCheckBox("Strings of this type should be translated");
		cbxShouldBeTranslated.setBounds(5, y, 400, 20);
		pnlMain.add(cbxShouldBeTranslated);
		y += 20;
		
    	cbxIsHTML = new JCheckBox("Text is HTML formatted");
    	cbxIsHTML.setBounds(5, y, 400, 20);
    	pnlMain.add(cbxIsHTML);
		y += 25;
		
		JLabel[] lblStyle = GuiUtil.newBigLabel(5, y, width, "Style", pnlMain);
		rescaler.addComponent(lblStyle[0], true, false, false, false);
		y += 22;
		
		// Add height text field.
		txtHeight = GuiUtil.newLabeledTextField(10, y, margin, 30, "Minimum Height:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
		// The name is what keyReleased uses to recognise this field. The key listener refreshes
		// the preview as the height is typed.
		txtHeight.setDocument(new JTextFieldLimit(Repository.STRING_TYPE_HEIGHT.getLength().intValue()));
		txtHeight.setName(Repository.STRING_TYPE_HEIGHT.getName());
		txtHeight.addKeyListener(this);
		y += 22;
		
		// Add even row color button.
		JLabel lblBgColorLabel = new JLabel("<html><b>Background Even Row:</b></html>");
        lblBgColorLabel.setBounds(10, y, margin, 20);
		pnlMain.add(lblBgColorLabel);
		
		JPanel pnlBgColorContainter = new JPanel(null);
		pnlBgColorContainter.setBorder(simpleBorder);
		// The 22 by 22 frame holds a 14 by 14 swatch at offset 4, leaving 4 pixels on each side (4
		// + 14 + 4). The frame ends at x 162, and the button starts at margin + 36 = 166.
		pnlBgColorContainter.setBounds(10 + margin, y, 22, 22);
		pnlMain.add(pnlBgColorContainter);
		
		pnlBgColorEven = new JPanel(null);
		pnlBgColorEven.setBorder(simpleBorder);
		pnlBgColorEven.setBounds(4, 4, 14, 14);
		pnlBgColorEven.setOpaque(true);
		pnlBgColorEven.setBackground(Color.WHITE);
		// With a colorization factor of 1.0, the Substance look and feel paints the swatch in its
		// full background colour.
		pnlBgColorEven.putClientProperty("substancelaf.colorizationFactor", Double.valueOf(1.0));
		pnlBgColorContainter.add(pnlBgColorEven);
		
		JButton btnBgColor = new JButton("...");
		btnBgColor.setBounds(margin + 36, y + 1, 30, 20);
		btnBgColor.setActionCommand(ACTION_BG_EVEN_COLOR);
		btnBgColor.addActionListener(this);
		pnlMain.add(btnBgColor);
		y += 26;
		
		// Add odd row color button.
		lblBgColorLabel = new JLabel("<html><b>Background Odd Row:</b></html>");
        lblBgColorLabel.setBounds(10, y, margin, 20);
		pnlMain.add(lblBgColorLabel);
		
		JPanel pnlBgOddColorContainter = new JPanel(null);
		pnlBgOddColorContainter.setBorder(simpleBorder);
		pnlBgOddColorContainter.setBounds(10 + margin, y, 22, 22);
		pnlMain.add(pnlBgOddColorContainter);
		
		pnlBgColorOdd = new JPanel(null);
		pnlBgColorOdd.setBorder(simpleBorder);
		pnlBgColorOdd.setBounds(4, 4, 14, 14);
		pnlBgColorOdd.setOpaque(true);
		pnlBgColorOdd.setBackground(Color.WHITE);
		pnlBgColorOdd.putClientProperty("substancelaf.colorizationFactor", Double.valueOf(1.0));
		pnlBgOddColorContainter.add(pnlBgColorOdd);
		
		JButton btnBgOddColor = new JButton("...");
		btnBgOddColor.setBounds(margin + 36, y + 1, 30, 20);
		btnBgOddColor.setActionCommand(ACTION_BG_ODD_COLOR);
		btnBgOddColor.addActionListener(this);
		pnlMain.add(btnBgOddColor);
		y += 26;
		
		// Add font settings section.
		JLabel[] lblFontSettings = GuiUtil.newBigLabel(5, y, width, "Font Settings", pnlMain);
		rescaler.addComponent(lblFontSettings[0], true, false, false, false);
		y += 22;
		
		// Add font.
		JLabel lblFont = new JLabel("<html><b>Font:</b></html>");
        lblFont.setBounds(10, y, margin, 20);
		pnlMain.add(lblFont);
		cboFont = new JComboBox(Repository.FONT_NAMES);
		cboFont.setActionCommand("changed");
		cboFont.addActionListener(this);
		cboFont.setBounds(10 + margin, y, 130, 22);
		pnlMain.add(cboFont);
		y += 24;
		
		// Add font color.
		JLabel lblFontColorLabel = new JLabel("<html><b>Text Color:</b></html>");
		lblFontColorLabel.setBounds(10, y, margin, 20);
		pnlMain.add(lblFontColorLabel);
		
		pnlFontColorContainter = new JPanel(new BorderLayout());
		pnlFontColorContainter.setBorder(simpleBorder);
		pnlFontColorContainter.setBounds(10 + margin, y, 22, 22);
		// The initial value copies the even swatch; getData and the even colour action keep the
		// two in sync.
		pnlFontColorContainter.setBackground(pnlBgColorEven.getBackground());
		pnlFontColorContainter.putClientProperty("substancelaf.colorizationFactor", Double.valueOf(1.0));
		pnlMain.add(pnlFontColorContainter);
		
		lblFontColor = new JLabel("<html><b>&nbsp;&nbsp;A</b></html>");
		lblFontColor.setOpaque(false);
		lblFontColor.setForeground(Color.black);
		pnlFontColorContainter.add(lblFontColor, BorderLayout.CENTER);
		lblFontColor.putClientProperty("substancelaf.colorizationFactor", Double.valueOf(1.0));
		
		JButton btnFontColor = new JButton("...");
		btnFontColor.setBounds(margin + 36, y + 1, 30, 20);
		btnFontColor.setActionCommand(ACTION_FONT_COLOR);
		btnFontColor.addActionListener(this);
		pnlMain.add(btnFontColor);
		y += 26;
		
		// Add font size.
		cboFontSize = new JComboBox(FONT_SIZES);
		// Index 5 is "14". It is set before the listener is added, so it fires no action.
		cboFontSize.setSelectedIndex(5);
		cboFontSize.setActionCommand("changed");
		cboFontSize.addActionListener(this);
		cboFontSize.setBounds(10 + margin, y, 40, 22);
		pnlMain.add(cboFontSize);
		y += 24;
		
		// Add font style.
		JLabel lblFontStyle = new JLabel("<html><b>Font Style:</b></html>");
		lblFontStyle.setBounds(10, y, margin, 20);
		pnlMain.add(lblFontStyle);
		cboFontStyle = new JComboBox(Repository.FONT_STYLES);
		cboFontStyle.setActionCommand("changed");
		cboFontStyle.addActionListener(this);
		cboFontStyle.setBounds(10 + margin, y, 90, 22);
		pnlMain.add(cboFontStyle);
		y += 25;
		
		// Add preview section.
		JLabel[] lblPreview = GuiUtil.newBigLabel(5, y, width, "String Table Preview", pnlMain);
		rescaler.addComponent(lblPreview[0], true, false, false, false);
		y += 26;
		
		previewRow1 = new PanelGridPanel(null);
		previewRow2 = new PanelGridPanel(null);
		previewRow3 = new PanelGridPanel(null);
		previewRow4 = new PanelGridPanel(null);
		// The rows start 30 pixels apart, and updateStringTypePreview moves them to match the
		// entered height.
		previewRow1.setBounds(10, y, width, 30);
		previewRow2.setBounds(10, 30 + y, width, 30);
		previewRow3.setBounds(10, 60 + y, width, 30);
		previewRow4.setBounds(10, 90 + y, width, 30);
		previewRow1.setDragHandleVisible(false);
		previewRow2.setDragHandleVisible(false);
		previewRow3.setDragHandleVisible(false);
		previewRow4.setDragHandleVisible(false);
		pnlMain.add(previewRow1);
		pnlMain.add(previewRow2);
		pnlMain.add(previewRow3);
		pnlMain.add(previewRow4);
		y += 66;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		
		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("String Type", spnMain);
	}
	

	private void createCellRendererScriptTab()
	{
		int y = 5;
		final int width  = 450;

		pnlCellRendererScript = new JPanel(null);
		pnlCellRendererScript.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, 740, "Cell Renderer Script", pnlCellRendererScript);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 22;
		
		lseRendererScriptEditor = new LocScriptEditor();
		JScrollPane spnText = new JScrollPane(lseRendererScriptEditor);
		spnText.setBounds(5, y + 20, 740, 360);
		rescaler.addComponent(spnText, true, true, false, false);
		pnlCellRendererScript.add(spnText);
		// 380 covers the 20 pixel offset plus the 360 pixel editor height.
		y += 380;
		
		String informationText =	
			"<html>" +
			"You can create a Cell Renderer script to change the appearance of specific cells in the String Table (based on values in the table). " +
			"Right-click the Editor area to get a popup-menu with functions and variables that can be used in the CellRenderer-script. " +
			"If there's an error in the script code, then hover over the error with the mouse pointer to get a description of the error." +
			"<html>";
		JLabel lblInformation = new JLabel(informationText);
		lblInformation.setBounds(5, y, 740, 60);
		rescaler.addComponent(lblInformation, true, false, false, true);
		pnlCellRendererScript.add(lblInformation);
		y += 40;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlCellRendererScript.setPreferredSize(preferredSize);
		
		JScrollPane spnCellRendererScript = new JScrollPane(pnlCellRendererScript);
		addTab("Cell Renderer Script", spnCellRendererScript);
	}

	
	private void createValidationScriptTab()
	{
		int y = 5;
		final int width  = 450;

		pnlValidationScript = new JPanel(null);
		pnlValidationScript.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, 740, "Validation Script", pnlValidationScript);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 22;
		
		lseValidationScriptEditor = new LocScriptEditor();
		JScrollPane spnText = new JScrollPane(lseValidationScriptEditor);
		spnText.setBounds(5, y + 20, 740, 360);
		rescaler.addComponent(spnText, true, true, false, false);
		pnlValidationScript.add(spnText);
		// 380 covers the 20 pixel offset plus the 360 pixel editor height.
		y += 380;
		
		String informationText =	
			"<html>" +
			"You can create a Validation script to verify that the values of specific cells in the String Table is valid. " +
			"Right-click the Editor area to get a popup-menu with functions and variables that can be used in the CellRenderer-script. " +
			"If there's an error in the script code, then hover over the error with the mouse pointer to get a description of the error." +
			"<html>";
		JLabel lblInformation = new JLabel(informationText);
		lblInformation.setBounds(5, y, 740, 60);
		rescaler.addComponent(lblInformation, true, false, false, true);
		pnlValidationScript.add(lblInformation);
		y += 40;
		
		Dimension preferredSize = new Dimension(width, y);
		pnlValidationScript.setPreferredSize(preferredSize);
		
		JScrollPane spnValidationScript = new JScrollPane(pnlValidationScript);
		addTab("Validation Script", spnValidationScript);
	}
	
	
	/**
	 * Gets all properties for a given StringType from the repository, and sets them in the associated GUI-components.
	 * If it's a new StringType, then all original values will remain as they are. 
	 * @return True if data was successfully retrieved, otherwise false.
	 */
	@Override
    public boolean getData()
	{
		boolean result = super.getData();
		
		if (result && (!isNewData()))
		{
			// Save the current string type number.
			currentStringType = getDataObject().getDataField(Repository.STRING_TYPE.getName()).getValueByte();
			
			// Set the colors of the panels and labels.
			Integer intRGB = getDataObject().getDataField(Repository.STRING_TYPE_BG_EVEN_ROW_COLOR.getName()).getValueInt();
			Color color = new Color(intRGB.intValue());
			pnlBgColorEven.setBackground(color);
			pnlFontColorContainter.setBackground(color);
			
			intRGB = getDataObject().getDataField(Repository.STRING_TYPE_BG_ODD_ROW_COLOR.getName()).getValueInt();
			color = new Color(intRGB.intValue());
			pnlBgColorOdd.setBackground(color);
			
			// Set the selected font index based on the font name.
			String fontName = getDataObject().getDataField(Repository.STRING_TYPE_FONT.getName()).getValue();
			cboFont.setSelectedItem(fontName);
			
			// Set the color of the label.
			intRGB = getDataObject().getDataField(Repository.STRING_TYPE_FONT_COLOR.getName()).getValueInt();
			color = new Color(intRGB.intValue());
			lblFontColor.setForeground(color);
			
			// Set the font style.
			Integer iFontStyle = getDataObject().getDataField(Repository.STRING_TYPE_FONT_STYLE.getName()).getValueInt();
			// The stored value must be a valid index into Repository.FONT_STYLES. Any other value
			// makes setSelectedIndex throw IllegalArgumentException.
			cboFontStyle.setSelectedIndex(iFontStyle.intValue());
			
			// Set the font size.
			Integer iFontSize = getDataObject().getDataField(Repository.STRING_TYPE_FONT_SIZE.getName()).getValueInt();
			// The size is stored as an int and matched as text against FONT_SIZES. A size that is
			// not in the list leaves the current selection unchanged, because the combo box is not
			// editable. The same applies to a font name at line 483.
			cboFontSize.setSelectedItem(iFontSize.toString());
			
			// The syntax check and caret reset are queued on the event thread, so they run after
			// getData returns. Caret 0 shows each script from its first line.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					// Syntax-check scripts.
					lseRendererScriptEditor.syntaxCheckScripts();
					lseRendererScriptEditor.setCaretPosition(0);
					lseValidationScriptEditor.syntaxCheckScripts();
					lseValidationScriptEditor.setCaretPosition(0);
				}
			});
		}
		
		return result;
	}
	
	
	/**
	 * Validates that all GUI-components have valid values.
	 */
	@Override
	public void validateData()
	{
		super.validateData();
		
		// Syntax-check scripts.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				lseRendererScriptEditor.syntaxCheckScripts();
				lseValidationScriptEditor.syntaxCheckScripts();
			}
		});		
	}
	
	
	/**
	 * Saves the data for this window to the repository and refreshes the tree view.
	 * @return True if data was successfully saved, otherwise false.
	 */
	@Override
    public boolean saveData()
	{
		// This is read before super.saveData, so the refresh below depends on whether the object
		// was new before the save.
		boolean isNewData = isNewData();
		
		if (!isStringTypeUnique())
		{
			return false;
		}
		
		// Make sure that the font values hidden behind the GUI components are set before saving.
		bindFontValues();
		
		boolean result = super.saveData();
		
		if (result)
		{
			// A newly created object is looked up after the refresh, before the tree node is
			// selected.
			if (isNewData)
			{
				// Refresh the data to get the newly created data object.
				DataController.refreshAndWait();
			}
			
			// Select the node in the tree view after a save.
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		}
		
		return result;
	}

	
	/**
	 * Checks if the entered string type number is unique. The method checks all string types
	 * of the project for any object which has the same string type number as the number entered.
	 * @return True if the string type number entered is unique, otherwise false.
	 */
	private boolean isStringTypeUnique()
	{
		// Get the string type that has been entered.
		byte stringType = StringUtility.stringToByte(txtUniqueNumber.getText());
		
		// If the number is unchanged, the loop would find this object's own stored number, so it
		// must be skipped. When the number has changed, this object still holds the old number and
		// cannot match itself.
		if (stringType == currentStringType)
		{
			// The string type number has not been changed. Return true here to avoid checking.
			return true;
		}
		
		// Get the current project.
		Project project = ProjectManager.getProject(getDataObject().getProjectId());
		
		// Without a project there is nothing to compare with, so the number is accepted.
		if (project != null)
		{
			// Get the data ids of all string types for the project.
			List<String> stringTypeDataIds = project.getStringTypes();
			
			// Iterate through all string types and check if it matches the current string type number.
			for (int i = 0; i < stringTypeDataIds.size(); ++i)
			{
				// Get the data object.
				DataObject stringTypeDataObject = DataController.getDataObject(stringTypeDataIds.get(i));
				
				// String types whose data object cannot be loaded are skipped, not treated as
				// clashes.
				if (stringTypeDataObject != null)
				{
					// Validate that it's not the same string type as already exists in an object.
					if (stringType == stringTypeDataObject.getDataValueByte(Repository.STRING_TYPE))
					{
						// The string type number is not unique.
						ApplicationEngine.getDesktop().outputMessageBox("Information", "<html>Please specify another <b>unique number</b> as the one you specified is already in use.</html>");
						
						return false;
					}
				}
			}
			
			return true;
		}
		
		return true;
	}
	
	
	/**
	 * Sets the values behind the visual Font components on the Main tab. These values won't be
	 * updated automatically by the DataBinder because the visual components do not have them behind.
	 */
	private void bindFontValues()
	{
		// Mark the window as not initialized while the hidden text fields are being filled.
		initialized = false;
		
		// Set the text field values based on the colors set by the user.
		Color color = pnlBgColorEven.getBackground();
		// getRGB includes the alpha byte, so an opaque colour gives a negative number: white
		// (0xFFFFFFFF) is stored as "-1". getData rebuilds it with new Color(int), which ignores
		// alpha, so the round trip gives the same colour.
		Integer intRGB = color.getRGB();
		txtBgColorEven.setText(intRGB.toString());
		
		color = pnlBgColorOdd.getBackground();
		intRGB = color.getRGB();
		txtBgColorOdd.setText(intRGB.toString());
		
		// The combo box was built from Repository.FONT_NAMES, so its selected index points at the
		// same name in that array. If nothing is selected, the index is -1 and this line throws.
		String fontName = Repository.FONT_NAMES[cboFont.getSelectedIndex()];
		txtFont.setText(fontName);
		
		color = lblFontColor.getForeground();
		intRGB = color.getRGB();
		txtFontColor.setText(intRGB.toString());
		
		// The same index pairing applies to FONT_SIZES. The default index 5 set in createMainTab
		// is "14".
		String fontSize = FONT_SIZES[cboFontSize.getSelectedIndex()];
		txtFontSize.setText(fontSize);
		
		// The font style is stored as a combo index, not as Font constants.
		// updateStringTypePreview turns it into 0 plain, 1 italic, 2 bold and 3 bold plus italic.
		Integer fontStyle = cboFontStyle.getSelectedIndex();
		txtFontStyle.setText(fontStyle.toString());
		
		// The hidden text fields are filled, so mark the window as initialized again.
		initialized = true;
	}
	
	
	/**
	 *  Opens the Color Chooser-dialog and returns the selected color.
	 * @param initialColor	Initial color with which to populate the Color Chooser-dialog.
	 * @return The selected color, or null if the Color Chooser-dialog was cancelled.
	 */
	private Color selectColor(Color initialColor)
	{
		// Ensure the basic UI is used.
		UIManager.put("ColorChooserUI", BasicColorChooserUI.class.getName());
		
		// The dialog is modal; it returns null when cancelled, and callers then keep the old
		// colour.
		return JColorChooser.showDialog(this, "Please Select a Color", initialColor);
	}
	
	
	/**
	 * Updates the StringType preview based on the attributes specified.
	 */
	private void updateStringTypePreview()
	{
		// This fills txtFont and txtFontSize, which are read below.
		bindFontValues();
		
		// Get the colors.
		Color colorEvenBG = pnlBgColorEven.getBackground();
		Color colorOddBG  = pnlBgColorOdd.getBackground();
		
		// Get height.
		int height = StringUtility.stringToInteger(txtHeight.getText());
		
		// Get font name.
		String fontName = txtFont.getText();
		
		// Get font color.
		Color colorFG = lblFontColor.getForeground();
		
		// Get font style.
		int fontStyle = cboFontStyle.getSelectedIndex();
		
		// Get font size.
		int fontSize = StringUtility.stringToInteger(txtFontSize.getText());

		// Recalculate the font style.
		int style = Font.PLAIN;
		
		// Font.BOLD is 1 and Font.ITALIC is 2, so case 3 gives style 3. Index 0, and any other
		// value, falls through to plain.
		switch (fontStyle)
		{
			case Repository.FONT_STYLE_ITALIC:
				style = Font.ITALIC;
				break;
				
			case Repository.FONT_STYLE_BOLD:
				style = Font.BOLD;
				break;
				
			case Repository.FONT_STYLE_BOLD_ITALIC:
				style = Font.BOLD + Font.ITALIC;
		}
		
		// Create the font.
		Font font = new Font(fontName, style, fontSize);
		
		// Assign properties for the rows in the preview table.
		previewRow1.setBackground(colorEvenBG);
		previewRow2.setBackground(colorOddBG);
		previewRow3.setBackground(colorEvenBG);
		previewRow4.setBackground(colorOddBG);
		
		// All four rows take the entered height and are stacked from row 1. With height 30, the
		// rows start at y, y+30, y+60 and y+90.
		previewRow1.setSize(previewRow1.getWidth(), height);
		previewRow2.setSize(previewRow2.getWidth(), height);
		previewRow3.setSize(previewRow3.getWidth(), height);
		previewRow4.setSize(previewRow4.getWidth(), height);
		
		int y = previewRow1.getLocation().y;
		previewRow2.setLocation(previewRow2.getLocation().x, y + height);
		previewRow3.setLocation(previewRow3.getLocation().x, y + (height * 2));
		previewRow4.setLocation(previewRow4.getLocation().x, y + (height * 3));
		
		previewRow1.setFont(font);
		previewRow2.setFont(font);
		previewRow3.setFont(font);
		previewRow4.setFont(font);
		
		previewRow1.setText("Preview Row 1");
		previewRow2.setText("Preview Row 2");
		previewRow3.setText("Preview Row 3");
		previewRow4.setText("Preview Row 4");
		
		previewRow1.setForeground(colorFG);
		previewRow2.setForeground(colorFG);
		previewRow3.setForeground(colorFG);
		previewRow4.setForeground(colorFG);
	}
	
	
	@Override
	public void keyReleased(KeyEvent e)
	{
		super.keyReleased(e);
		
		// txtHeight is the only component given this name, in createMainTab.
		if (e.getComponent().getName().equals(Repository.STRING_TYPE_HEIGHT.getName()))
		{
			int height = StringUtility.stringToInteger(txtHeight.getText());
			
			// If more than 0.
			if (height > 0)
			{
				// Update the preview panel.
				updateStringTypePreview();
			}
		}
	}

	
	/**
	 * Invoked when an action occurs.
	 * @param e Event object.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		
		// Programmatic selection changes, such as setSelectedItem in getData, fire action events.
		// This guard keeps them from opening dialogs or refreshing the preview before the window
		// is initialized.
		if (initialized == false)
		{
			return;
		}
		
		String actionCommand = e.getActionCommand();
		// Check the command.
		
		if (actionCommand.equals(ACTION_BG_EVEN_COLOR))
		{
			Color color = selectColor(pnlBgColorEven.getBackground());
			
			if (color != null)
			{
				// Set the color of the even BG color panel and font color panel.
				pnlBgColorEven.setBackground(color);
				// The text colour swatch uses the even row background, so the "A" previews the
				// text colour as it will look on an even row.
				pnlFontColorContainter.setBackground(color);
				// Colours live only in the swatch panels, not in bound fields, so the change has
				// to be flagged by hand.
				setDataChanged(true);
			}
		}
		else if (actionCommand.equals(ACTION_BG_ODD_COLOR))
		{
			Color color = selectColor(pnlBgColorOdd.getBackground());
			
			if (color != null)
			{
				// Set the color of the odd BG color panel.
				pnlBgColorOdd.setBackground(color);
				setDataChanged(true);
			}
		}
		else if (actionCommand.equals(ACTION_FONT_COLOR))
		{
			Color color = selectColor(lblFontColor.getForeground());
			
			if (color != null)
			{
				// Set the color of the font color panel.
				lblFontColor.setForeground(color);
				setDataChanged(true);
			}
		}
		
		// Update the StringType preview.
		updateStringTypePreview();
	}
}
