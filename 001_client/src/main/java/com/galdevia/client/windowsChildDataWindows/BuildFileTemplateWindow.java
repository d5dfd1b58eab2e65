package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.locScript.GaldeViaFunctions;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.BuildGeneratorSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.LocScriptEditorUtil;
import com.galdevia.client.views.AccessRightsView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.buildGenerator.BuildGeneratorVariables;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.general.Context;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;
import com.galdevia.server.common.locScript.scriptOutputter.DefaultScriptOutputter;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Listens to three kinds of event: table callbacks from the folder, variable and command tables,
 * mouse motion over the script editors for error tooltips, and divider moves of the split pane for
 * rescaling.
 */
public class BuildFileTemplateWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener, MouseMotionListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 920;
	private static final int WINDOW_HEIGHT = 820;
	
	/**
	 * Action command of the one-file-per-language checkbox. actionPerformed rebuilds the variable
	 * tables when it arrives.
	 */
	public static final String ACTION_FILE_PER_LANGUAGE_CHANGED = "fpl";
	
	/**
	 * Action command of the "Remove Folder" popup item. The item's listener is the folder table
	 * itself, so this window never handles this command.
	 */
	public static final String ACTION_REMOVE_FOLDER = "remove";
	
	/**
	 * Each entry is {label shown in the command table, snippet inserted into the editor}. These
	 * snippets are offered in every command table, whatever the parent's output type.
	 */
	private static String[][] FUNCTIONS_COMMON = {
		{"Script Code Segment ( <? ?> )", "<?\n\n\t // TODO: Add script code\n\n?>"},
		{"if", "if( 1 == 1 /* TODO: Set condition */ ) {\n\t// TODO: Add Code for true condition\n}\n"},
		{"if - else", "if( 1 == 1 /* TODO: Set condition */ ) {\n\n\t// TODO: Add Code for true condition\n\n} else {\n\n\t// TODO: Add Code for false condition\n}\n"},
		{"if - else if - else", "if( 1 == 1 /* TODO: Set 1:st condition */ ) {\n\n\t// TODO: Add Code for true condition\n\n} else if( 2 == 2 /* TODO: Set 2:nd condition */ ) {\n\n\t// TODO: Add Code for true condition\n\n} else {\n\n\t// TODO: Add Code for false condition\n}\n"},
		{"while", "while( 1<1 /* TODO: Set condition */ ) {\n\t// TODO: Add code here\n}\n"},
		{"removeReservedTokens(<string>)", "String stringText = removeReservedTokens( <string> );"},
		{"str_replace", "<string sStr> = str_replace( <string>, <find string>, <replace with string>);"},
		{"str_indexOf", "<int index> = str_indexOf( <string>, <find string> );"},
		{"str_indexOf (with begin index)", "<int index> = str_indexOf( <string>, <find string>, <beginIndex> );"},
		{"str_match(<regExp>, <text>)", "<boolean result> = str_match( <regExp>, <text> );"},
		{"str_sizeOf", "<int size> = str_sizeOf( <string> );"},
		{"str_subString", "<String sStr> = str_subString( <string>, <beginIndex>, <endIndex> );"},
		{"str_to_int", "int intVal = str_to_int( <string> );"},
		{"getAudioEffects(<AudioEffectChainId>, <Effect Separator>)", "String str = getAudioEffects(<$audioEffectChainId$>, <Effect Separator>);"},
		{"getAudioEffectsWithData(<AudioEffectChainId>, <Effect Value Separator>, <Effect Separator>)", "String str = getAudioEffectsWithData(<$auioEffectChainId$>, <Effect Value Separator>, <Effect Separator>);"},
		{"getContentFileName (returns the local path + file name to the specified content)", "String fileName = getContentFileName( <contentId> );"},
		{"getCRCValue(<text>, <charset>)", "String crc = getCRCValue(<text>, \"UTF8\");"},
		{"getDataFieldValue(<field name>, <data id>)", "String str = getDataFieldValue(<field name>, <data id>);"},
		{"getEnvVariable (<case sensitive environment variable name>)", "String value = getEnvVariable( <string> );"}
	};
	
	/**
	 * Snippets offered only when the parent is not a build generator whose output file type is
	 * Excel.
	 */
	private static String[][] FUNCTIONS_TEXT_OUTPUT = {
		{"Script Code Segment ( <? ?> )", "<?\n\n\t // TODO: Add script code\n\n?>"},
		{"print (simple)", "print(\"test\");"},
		{"println (simple)", "println(\"test\");"},
		{"print (with arguments)", "print(\"test %s %.2f\", \"a string\", 10.0);"},
		{"printUniqueUNICODE(<string>, <format>)", "printUniqueUNICODE(<$targetLanguageText$>, \"0x%u\\n\");"},
		{"str_xmlValue (convert a string to an xml-safe value)", "<String sStr> = str_xmlValue( <string> );"},
		{"str_csvValue (convert a string to an csv-safe value)", "<String sStr> = str_csvValue( <string> );"}
	};
	
	/**
	 * Snippets offered only when the parent is not a build generator whose output file type is
	 * text.
	 */
	private static String[][] FUNCTIONS_EXCEL_OUTPUT = {
		{"activateExcelSheet(<name>)", "activateExcelSheet(\"<name>\");"},
		{"createExcelSheet(<name>)", "createExcelSheet(\"<name>\");"},
		{"setExcelBackgroundColor(<column>, <row>, <color name>)", "setExcelBackgroundColor(<column>, <row>, <\"color name\">);"},
		{"setExcelCellBorder(<column>, <row>, <border>, <style> )", "setExcelCellBorder(<column>, <row>, \"<border>\", \"<style>\" );"},
		{"setExcelCellFont(<column>, <row>, <FontName>, <style>, <size> )", "setExcelCellFont(<column>, <row>, \"<FontName>\", \"<style>\", <size> );"},
		{"setExcelCellValue(<col>, <row>, <value>)", "setExcelCellValue(<col>, <row>, \"<value>\");"},
		{"setExcelColumnWidth(<col>, <width>)", "setExcelColumnWidth(<col>, <width>);"},
		{"setExcelRowHeight( <row>, <height> )", "setExcelRowHeight( <row>, <height> );"},
		{"setExcelTextColor(<column>, <row>, <color name>)", "setExcelTextColor(<column>, <row>, \"<color name>\");"},
	};
	
	/**
	 * Component names of the two kinds of drag-source table. The same name is given to every table
	 * of that kind, so it identifies the kind of table but not the table itself.
	 */
	private static final String VARIABLE_TABLE = "variableTable";
	private static final String COMMAND_TABLE = "commandTable";
	private static final String FOLDERS_TO_EXPORT_TABLE = "folderTable";
	private static final String FOLDERS_TO_ALWAYS_EXPORT_TABLE = "folderToAlwaysTable";
	

	/**
	 * Names given to the script editor panes. The file header, file footer and file name editors
	 * all share FILE_EDITOR, and both folder editors share FOLDER_EDITOR.
	 */
	private static final String STRING_EDITOR = "stringEditor";
	private static final String FOLDER_EDITOR = "folderEditor";
	private static final String FILE_EDITOR   = "fileEditor";
	
	/**
	 * Reused for every rescale, holding the window width and the split divider location as the
	 * height of the tabbed area.
	 */
	private Dimension resizeDimension;
	private JSplitPane splitPane;
	
	private JPanel pnlMain;
	private JTextField txtName;
	private JCheckBox cbxOneFilePerLanaguage;
	private JTextPane txtFileNameTemplate;
	private DataFieldTable tblFoldersToExport;
	private DataFieldTable tblFoldersToAlwaysExport;
	
	// String Output
	private JPanel pnlStringOutput;
	private JTextPane txtStringText;
	
	private DataFieldTable tblStringVariables;
	private DataFieldTableSorter tblStringVariablesSorter;
	
	// Folder Header and Footer
	private JPanel pnlFolderHeaderFooter;
	
	private JTextPane txtFolderSectionHeader;
	private JTextPane txtFolderSectionFooter;
	
	private DataFieldTable tblFolderVariables;
	private DataFieldTableSorter tblFolderVariablesSorter;
	
	// File Header and Footer
	private JPanel pnlFileHeaderFooter;
	
	private JTextPane txtFileHeader;
	private JTextPane txtFileFooter;
	
	private DataFieldTable tblFileVariables;
	private DataFieldTableSorter tblFileVariablesSorter;
	
	// Output Panel and Preview of Syntax Errors
	private JScrollPane spnOutput;
	private JPanel pnlOutput;
	private JTextPane txtPreviewOutput;
	private JPanel pnlAccessRights;
	private AccessRightsView viewAccessRights;	
	
	/**
	 * Grey bold style for external variables and black style for normal text, built once in
	 * initializeTextAttributes.
	 */
	private MutableAttributeSet attrExternalVariable;
	private MutableAttributeSet attrNormalText;
	
	/**
	 * Holds the variables available to the scripts together with their test values. It is rebuilt
	 * by populateVariableTables, and tableChanged writes user-edited test values into it.
	 */
	private BuildGeneratorVariables validVariables;
	/**
	 * Shared by syntaxCheckScripts and executeScripts. After each call they read getContext and
	 * getScriptInformation from it, so those results belong only to the script checked most
	 * recently.
	 */
	private LocScriptParser scriptParser;
	
	// The scriptInformation for the different text areas
	Map<JTextPane, ScriptInformation> scriptInfos = new HashMap<JTextPane, ScriptInformation>();
	
	// Indicates the name of the currently dragged table, null when no dragged is in progress
	private String draggedTable = null;
	
	/**
	 * txtName is assigned only in createMainTab, which runs from initializeWindow, so
	 * setObjectNameComponent receives a field that initializeWindow has already filled.
	 */
	public BuildFileTemplateWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtName);
		
		// The two text styles are created after the super constructor returns.
		initializeTextAttributes();
		
		// A new template gets fresh variable tables and the project's root string and dialogue
		// folders as default export folders. An existing template gets these in getData.
		if ( isNewData() ) {
			populateVariableTables();
			populateFolderTable( tblFoldersToExport );
			
			if ( viewAccessRights != null ) {
				viewAccessRights.getData();
			}
		}
		
		// If loading fails, the window is flagged for disposal and the constructor returns early,
		// so it is never centred or marked initialized.
		if ( ! getData() ) {
			disposeWindow = true;
        	return;
		}
		
		// setInitialized comes last; actionPerformed ignores checkbox events until it has run, so
		// setting up the controls does not rebuild the variable tables.
		GuiUtil.centerContainerRelativeTo(this, ApplicationEngine.getDesktop());
        super.setInitialized();		
	}
	
	@Override
	protected void dataBindComponents() {
		// Binds the name, flag, file name template and the five script editors to their repository
		// fields. The folder tables and access rights are loaded and saved by hand in getData and
		// saveData.
		dataBinder.addComponent(Repository.BUILD_FILE_NAME, txtName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.BUILD_FILE_PER_LANGUAGE, cbxOneFilePerLanaguage, DataBinder.ComponentTypes.BOOLEAN_FIELD);
		dataBinder.addComponent(Repository.BUILD_FILE_NAME_TEMPLATE, txtFileNameTemplate, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.BUILD_FILE_STRING_TEXT, txtStringText, DataBinder.ComponentTypes.TEXT_FIELD);
		
		dataBinder.addComponent(Repository.BUILD_FILE_FOLDER_SECTION_HEADER_TEXT, txtFolderSectionHeader, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.BUILD_FILE_FOLDER_SECTION_FOOTER_TEXT, txtFolderSectionFooter, DataBinder.ComponentTypes.TEXT_FIELD);
		
		dataBinder.addComponent(Repository.BUILD_FILE_HEADER_TEXT, txtFileHeader, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(Repository.BUILD_FILE_FOOTER_TEXT, txtFileFooter, DataBinder.ComponentTypes.TEXT_FIELD);
	}

	@Override
	protected void initializeWindow() {
		
		// The parser must exist before any script is checked, and every check, run, drop and key
		// release uses this one instance.
		scriptParser = new LocScriptParser(new GaldeViaFunctions());
		
		rescaler = new Rescaler();
		resizeDimension = new Dimension();
		
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT));
		
		// Tabs are added in call order: main settings, file header/footer, folder header/footer,
		// string output, then access rights. The output panel is not a tab; it is built here so
		// splitPane can take spnOutput as its lower half.
		createMainTab();
		createFileHeaderPanel();
		createFolderHeaderPanel();
		createStringOutput();
		createOutputPanel();
		setupAccessRightsTab();
		// The tabbed pane forms the upper half of a vertical split, and the output preview forms
		// the lower half.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getTabbedPane(), spnOutput);
		splitPane.setOneTouchExpandable(false);
		splitPane.setDividerLocation(540);
		// The height given to the rescaler is the divider position, so the tab contents are laid
		// out for the space above the divider (first 540) rather than for the whole window.
		resizeDimension.setSize(getWidth(), splitPane.getDividerLocation() );
	    rescaler.rescaleComponents( resizeDimension );	
	    // Moving the divider calls propertyChange, which rescales the tabs to the new height.
	    splitPane.addPropertyChangeListener("dividerLocation", this);
	    
		rescaler.addComponent(btnOk, false, false, true, false, false);
		rescaler.addComponent(btnCancel, false, false, true, false, false);
		
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);	
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The listener is registered only for "dividerLocation", and the name check keeps this
		// method limited to that property.
		if ( e.getPropertyName().equals("dividerLocation") ) {
			resizeDimension.setSize(getWidth(), splitPane.getDividerLocation() );
		    rescaler.rescaleComponents( resizeDimension );	
		    repaint();
		}
    }
	
	@Override
    public void componentResized(final ComponentEvent e) {
		// Same rescale as on a divider move, so resizing the window and moving the divider lay out
		// the tabs the same way.
		resizeDimension.setSize(getWidth(), splitPane.getDividerLocation() );
	    rescaler.rescaleComponents( resizeDimension );	
	    repaint();
    }
	
	// ================================================================================================	
	// Create build generator settings tab
	// ================================================================================================
	private void createMainTab() {
		int y = 5;
		// Every tab uses WINDOW_WIDTH - 50 = 870 as its full content width. Components are placed
		// by absolute y offsets that grow as the tab is laid out from top to bottom.
		int width = WINDOW_WIDTH - 50;
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		
		// --- Settings header -----------------------------------------------------------------
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Build File Template Properties", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		
		y += 25;
		txtName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Template Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// Limits the typed name to the length of the repository field.
		txtName.setDocument( new JTextFieldLimit( Repository.BUILD_FILE_NAME.getLength() ) );
		rescaler.addComponent(txtName, true, false, false, false);
		
		// --- One file per language -----------------------------------------------------------
		y += 40;
		cbxOneFilePerLanaguage = new JCheckBox("This is a Language File Template (one file per language will be created)");
		cbxOneFilePerLanaguage.setBounds(5, y, width, 20);
		// New templates start as language file templates. In populateVariableTables the checked
		// state excludes language variables.
		cbxOneFilePerLanaguage.setSelected(true);
		cbxOneFilePerLanaguage.addActionListener(this);
		cbxOneFilePerLanaguage.setActionCommand(ACTION_FILE_PER_LANGUAGE_CHANGED);
		pnlMain.add(cbxOneFilePerLanaguage);
		
		// --- Output File Name -----------------------------------------------------------------
		y += 40;
		JLabel[] lblOutputFileName = GuiUtil.newBigLabel(5, y, width, "Output File Name", pnlMain);
		rescaler.addComponent(lblOutputFileName[0], true, false, false, false);
		
		y += 25;
		JLabel lblLabel = GuiUtil.newLabel(5, y, width, "<html><b>Output File Name</b> Script Language and System Enviromnent Variables can be used, eg. <code>&lt;$languageCode$&gt;</code> and <code>%WINDIR%</code></html>", pnlMain);
		pnlMain.add(lblLabel);
		
		txtFileNameTemplate = createEditorTextPane( FILE_EDITOR );
		txtFileNameTemplate.setFont(ApplLook.SMALL_FONT);
		txtFileNameTemplate.setMargin( new Insets(1, 1, 1, 1) );
		JScrollPane spnText = new JScrollPane(txtFileNameTemplate);
    	spnText.setBounds(5, y+20, width, 80);
		rescaler.addComponent(spnText, true, false, false, false);
    	pnlMain.add(spnText);	    	
					    	
		// --- String folders ------------------------------------------------------------------
		y += 120;
		JLabel[] lblFoldersToExport = GuiUtil.newBigLabel(5, y, width, "(Default) String Folders to export if no specific folder is selected in the tree" , pnlMain);
		rescaler.addComponent(lblFoldersToExport[0], true, false, false, false);
		
		y += 25;
		tblFoldersToExport = new DataFieldTable( Repository.DATA_TYPE_ID_FOLDER );
    	pnlMain.add(tblFoldersToExport);
    	tblFoldersToExport.setBounds(5, y, width, 80);
    	// The data id column has width 0 and no header; addFolderToTable and getFoldersAsString
    	// read it to find duplicates and to build the stored id list.
    	tblFoldersToExport.addColumn(Repository.DATA_ID, null, 0, false);
    	tblFoldersToExport.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
    	tblFoldersToExport.addColumn(Repository.FOLDER_NAME, "Folder Name", 200, true);
    	tblFoldersToExport.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400, true);
    	tblFoldersToExport.setupDefaultCellRenderers();
    	tblFoldersToExport.setCellRenderer(0, new DataTypeIconRenderer() );
    	tblFoldersToExport.getColumn(0).setMinWidth(30);
    	tblFoldersToExport.getColumn(0).setMaxWidth(30);
    	tblFoldersToExport.setName(FOLDERS_TO_EXPORT_TABLE);
    	tblFoldersToExport.addTableListener(this);
    	// Each folder table gets its own popup whose "Remove Folder" item sends
    	// ACTION_REMOVE_FOLDER to that table.
    	tblFoldersToExport.setPopupMenu( createFolderTablePopupMenu( tblFoldersToExport ) );
	
		rescaler.addComponent(tblFoldersToExport, true, true, false, false);
		
		// --- String folders to always export -------------------------------------------------
		y += 85;
		JLabel[] lblFoldersToAlwaysExport = GuiUtil.newBigLabel(5, y, width, "String Folders to always export together with the folder selected in the tree" , pnlMain);
		rescaler.addComponent(lblFoldersToAlwaysExport[0], true, false, false, false);
		
		y += 25;
		tblFoldersToAlwaysExport = new DataFieldTable( Repository.DATA_TYPE_ID_FOLDER );
    	pnlMain.add(tblFoldersToAlwaysExport);
    	tblFoldersToAlwaysExport.setBounds(5, y, width, 80);
    	tblFoldersToAlwaysExport.addColumn(Repository.DATA_ID, null, 0, false);
    	tblFoldersToAlwaysExport.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
    	tblFoldersToAlwaysExport.addColumn(Repository.FOLDER_NAME, "Folder Name", 200, true);
    	tblFoldersToAlwaysExport.addColumn(Repository.DATA_OBJECT_PATH, "Path", 400, true);
    	tblFoldersToAlwaysExport.setupDefaultCellRenderers();
    	tblFoldersToAlwaysExport.setCellRenderer(0, new DataTypeIconRenderer() );
    	tblFoldersToAlwaysExport.getColumn(0).setMinWidth(30);
    	tblFoldersToAlwaysExport.getColumn(0).setMaxWidth(30);
    	tblFoldersToAlwaysExport.setName(FOLDERS_TO_ALWAYS_EXPORT_TABLE);
    	tblFoldersToAlwaysExport.addTableListener(this);
    	tblFoldersToAlwaysExport.setPopupMenu( createFolderTablePopupMenu( tblFoldersToAlwaysExport ) ); 	
	
		rescaler.addComponent(tblFoldersToAlwaysExport, true, true, false, false);
		
		// --- Note ----------------------------------------------------------------------------
		y += 65;
		String information = "<html><b>Note:</b> To add new folders drag them from the system tree into the table. " +
				             "To remove a folder, right-click the folder and select 'Remove'. Folders will be exported recursively, " +
				             "so child folders will automatically be exported.";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5, y, width, 60);
		pnlMain.add( lblInformation );
		rescaler.addComponent(lblInformation, true, false, false, true);
		y += 60;
		
		// The final y, after the note label, becomes the preferred height, so the scroll pane
		// scrolls once the tab is shorter than its content.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		
		// Create scroll pane
		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Build Generator", spnMain);
	}
	
	/**
	 * Builds a one-item popup. The table handles the removal action itself, and this window learns
	 * of it through tableRowDeleted.
	 */
	private JPopupMenu createFolderTablePopupMenu(DataFieldTable tblTable) {
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem menuItem = new JMenuItem("Remove Folder");
		menuItem.setActionCommand(ACTION_REMOVE_FOLDER);
		// The table, not this window, is the action listener.
		menuItem.addActionListener( tblTable );
		menuItem.setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL) );
		popupMenu.add( menuItem );
		return popupMenu;
	}
	
	// ================================================================================================	
	// Create string output panel
	// ================================================================================================
	private void createStringOutput() {
		int y = 5;
		int width = WINDOW_WIDTH - 50;
		// The editor takes the left 540 px (870 - 330); the variable and command tables sit in a
		// 330 px column starting at x = 560.
		int margin = width - 330;
		
		// --- Start text- output --------------------------------------------------------------
		pnlStringOutput = new JPanel(null);
		pnlStringOutput.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		
		JLabel[] lblBigLabel = GuiUtil.newBigLabel(5, y, width, "String Output" , pnlStringOutput);
		rescaler.addComponent(lblBigLabel[0], true, false, false, false);
		
		y += 25;
		JLabel lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Text to be generated in build file (for each String entry):</b></html>", pnlStringOutput);
		pnlStringOutput.add(lblLabel);
		
		// The per-string text is checked and run inside the folder section context, so it can use
		// string, folder and file variables.
		txtStringText = createEditorTextPane( STRING_EDITOR );
		JScrollPane spnText = new JScrollPane(txtStringText);
    	spnText.setBounds(5, y+20, margin, 360);
		rescaler.addComponent(spnText, true, true, false, false);
    	pnlStringOutput.add(spnText);	    	

		// Variables
        lblLabel = GuiUtil.newLabel(margin+20, y, 330, "<html><b>Variables (can be dragged into text editor):</b></html>", pnlStringOutput);
		rescaler.addComponent(lblLabel, false, false, true, false);
		pnlStringOutput.add(lblLabel);
				    	        
		y += 20;
        // Created with VARIABLE_TABLE, so it gets the country code and editable test value
        // columns. Its rows come from populateVariableTables, not from here.
        tblStringVariables = createTable( VARIABLE_TABLE );
    	tblStringVariables.setBounds(margin+20, y, 330, 160);
    	rescaler.addComponent(tblStringVariables, false, true, true, false);
    	pnlStringOutput.add(tblStringVariables);
    	
    	// Sort on the description column
    	tblStringVariablesSorter = new DataFieldTableSorter(tblStringVariables);
    	tblStringVariablesSorter.setSortingColumn( tblStringVariables.getDataFieldColumn(1) );
    
    	y += 160;	
    
		// Commands
        lblLabel = GuiUtil.newLabel(margin+20, y, 330, "<html><b>Commands (can be dragged into text editor):</b></html>", pnlStringOutput);
		rescaler.addComponent(lblLabel, false, false, true, true);
		pnlStringOutput.add(lblLabel);
		
		y += 20;	
        // Each command tab gets its own local command table, filled once here and never rebuilt.
        // The variable tables, by contrast, are refilled when the language flag changes.
        DataFieldTable tblCommands = createTable( COMMAND_TABLE );
    	tblCommands.setBounds(margin+20, y, 330, 180);
    	rescaler.addComponent(tblCommands, false, false, true, true);
    	pnlStringOutput.add(tblCommands);
    	// Depends on getDataObject() already having a parent; without one, the table stays empty.
    	populateCommandsTable( tblCommands );
    	
    	y += 180;
		Dimension preferredSize = new Dimension(width, y);
		pnlStringOutput.setPreferredSize(preferredSize);
		
		// Create scroll pane
		JScrollPane scrollPane = new JScrollPane(pnlStringOutput);
		addTab("String Output",  ResourceManager.getResource(ResourceManager.RES_ICON_STRING), scrollPane);
	}
	
	// ================================================================================================	
	// Create output preview panel
	// ================================================================================================
	private void createOutputPanel() {
		int y = 0;
		int width = WINDOW_WIDTH - 50;
		
		// --- Output preview ------------------------------------------------------------------
		pnlOutput = new JPanel( new BorderLayout() );
		pnlOutput.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		
		JPanel pnlLabel = new JPanel(null);
		JLabel[] lblLabel = GuiUtil.newBigLabel(5, y, width, "Output Preview / Warnings", pnlLabel);
		rescaler.addComponent(lblLabel[0], true, false, false, false);
		
		// Caps the header strip at 22 px high so that it does not grow with the panel.
		Dimension size = new Dimension(1000, 22);
		pnlLabel.setMaximumSize(size);
		pnlLabel.setPreferredSize(size);
		pnlOutput.add(pnlLabel, BorderLayout.NORTH);
		
		txtPreviewOutput = createPreviewTextPane();
		JScrollPane spnPreview = new JScrollPane(txtPreviewOutput);
		spnPreview.setBounds(5, y+20, width, 100);
    	rescaler.addComponent(spnPreview, true, true, false, false);
    	pnlOutput.add(spnPreview, BorderLayout.CENTER);			// Add it to the Panel
		
    	y += 120;
		Dimension preferredSize = new Dimension(width, y);
		pnlOutput.setPreferredSize(preferredSize);
		
		// Create scroll pane
		spnOutput = new JScrollPane(pnlOutput);
	}
	
	// ================================================================================================	
	// Create folder header / footer panel
	// ================================================================================================
	private void createFolderHeaderPanel() {
		int y = 5;
		int width = WINDOW_WIDTH - 50;
		// This tab's right column is 300 px wide: the editors take 570 px, and the tables start at
		// x = 590 with width 280.
		int margin = width - 300;
		
		// --- Folder header and footer --------------------------------------------------------
		pnlFolderHeaderFooter = new JPanel( null );
		pnlFolderHeaderFooter.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		
		JLabel[] lblBigLabel = GuiUtil.newBigLabel(5, y, width, "Folder Header and Footer" , pnlFolderHeaderFooter);
		rescaler.addComponent(lblBigLabel[0], true, false, false, false);
		
		y += 25;
		JLabel lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Header to be generated for each Folder entry:</b></html>", pnlFolderHeaderFooter);
		pnlFolderHeaderFooter.add(lblLabel);
		
		txtFolderSectionHeader = createEditorTextPane( FOLDER_EDITOR );
		JScrollPane spnText = new JScrollPane(txtFolderSectionHeader);
    	spnText.setBounds(5, y+20, margin, 180);
		rescaler.addComponent(spnText, true, true, false, false);
    	pnlFolderHeaderFooter.add(spnText);	    	
			    	
    	y += 200;
    	lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Footer to be generated for each Folder entry:</b></html>", pnlFolderHeaderFooter);
		rescaler.addComponent(lblLabel, true, false, false, true);
		pnlFolderHeaderFooter.add(lblLabel);
		
		txtFolderSectionFooter = createEditorTextPane( FOLDER_EDITOR );
		spnText = new JScrollPane(txtFolderSectionFooter);
    	spnText.setBounds(5, y+20, margin, 160);
		rescaler.addComponent(spnText, true, false, false, true);
    	pnlFolderHeaderFooter.add(spnText);	    	
    	
    	// Variables
    	y = 30;
        lblLabel = GuiUtil.newLabel(margin+20, y, 300, "<html><b>Variables (can be dragged into text editor):</b></html>", pnlFolderHeaderFooter);
		rescaler.addComponent(lblLabel, false, false, true, false);
		pnlFolderHeaderFooter.add(lblLabel);
				    	        
		y += 20;
        tblFolderVariables = createTable( VARIABLE_TABLE );
    	tblFolderVariables.setBounds(margin+20, y, 280, 180);
    	rescaler.addComponent(tblFolderVariables, false, true, true, false);
    	pnlFolderHeaderFooter.add(tblFolderVariables);
    	
    	// Sort on the description column
    	tblFolderVariablesSorter = new DataFieldTableSorter(tblFolderVariables);
    	tblFolderVariablesSorter.setSortingColumn( tblFolderVariables.getDataFieldColumn(1) );
    
    	y += 180;	
    
		// Commands
        lblLabel = GuiUtil.newLabel(margin+20, y, 300, "<html><b>Commands (can be dragged into text editor):</b></html>", pnlFolderHeaderFooter);
		rescaler.addComponent(lblLabel, false, false, true, true);
		pnlFolderHeaderFooter.add(lblLabel);
		
		y += 20;	
        DataFieldTable tblCommands = createTable( COMMAND_TABLE );
    	tblCommands.setBounds(margin+20, y, 280, 160);
    	rescaler.addComponent(tblCommands, false, false, true, true);
    	pnlFolderHeaderFooter.add(tblCommands);
    	populateCommandsTable( tblCommands );
    	
    	y += 160;
		Dimension preferredSize = new Dimension(width, y);
		pnlFolderHeaderFooter.setPreferredSize(preferredSize);
		
		// Create scroll pane
		JScrollPane scrollPane = new JScrollPane(pnlFolderHeaderFooter);
		addTab("Folder Header & Footer",  ResourceManager.getResource(ResourceManager.RES_ICON_FOLDER_STRING), scrollPane);
	}
	
	// ================================================================================================	
	// Create file header / footer panel
	// ================================================================================================
	private void createFileHeaderPanel() {
		int y = 5;
		int width = WINDOW_WIDTH - 50;
		int margin = width - 300;
		
		// --- File header and footer ----------------------------------------------------------
		pnlFileHeaderFooter = new JPanel( null );
		pnlFileHeaderFooter.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
		
		JLabel[] lblBigLabel = GuiUtil.newBigLabel(5, y, width, "File Header and Footer" , pnlFileHeaderFooter);
		rescaler.addComponent(lblBigLabel[0], true, false, false, false);
		
		y += 25;
		JLabel lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Header to be created at the begining of the file:</b></html>", pnlFileHeaderFooter);
		pnlFileHeaderFooter.add(lblLabel);
		
		txtFileHeader = createEditorTextPane( FILE_EDITOR );
		JScrollPane spnText = new JScrollPane(txtFileHeader);
    	spnText.setBounds(5, y+20, margin, 180);
		rescaler.addComponent(spnText, true, true, false, false);
    	pnlFileHeaderFooter.add(spnText);	    	
			    	
    	y += 200;
    	lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Footer to be created at the end of the file:</b></html>", pnlFileHeaderFooter);
		rescaler.addComponent(lblLabel, true, false, false, true);
		pnlFileHeaderFooter.add(lblLabel);
		
		txtFileFooter = createEditorTextPane( FILE_EDITOR );
		spnText = new JScrollPane(txtFileFooter);
    	spnText.setBounds(5, y+20, margin, 160);
		rescaler.addComponent(spnText, true, false, false, true);
    	pnlFileHeaderFooter.add(spnText);	    	
    	
    	// Variables
    	y = 30;
        lblLabel = GuiUtil.newLabel(margin+20, y, 300, "<html><b>Variables (can be dragged into text editor):</b></html>", pnlFileHeaderFooter);
		rescaler.addComponent(lblLabel, false, false, true, false);
		pnlFileHeaderFooter.add(lblLabel);
				    	        
		y += 20;
        tblFileVariables = createTable( VARIABLE_TABLE );
    	tblFileVariables.setBounds(margin+20, y, 280, 180);
    	rescaler.addComponent(tblFileVariables, false, true, true, false);
    	pnlFileHeaderFooter.add(tblFileVariables);
    	
    	// Sort on the description column
    	tblFileVariablesSorter = new DataFieldTableSorter(tblFileVariables);
    	tblFileVariablesSorter.setSortingColumn( tblFileVariables.getDataFieldColumn(1) );
    
    	y += 180;	
    
		// Commands
        lblLabel = GuiUtil.newLabel(margin+20, y, 300, "<html><b>Commands (can be dragged into text editor):</b></html>", pnlFileHeaderFooter);
		rescaler.addComponent(lblLabel, false, false, true, true);
		pnlFileHeaderFooter.add(lblLabel);
		
		y += 20;	
        DataFieldTable tblCommands = createTable( COMMAND_TABLE );
    	tblCommands.setBounds(margin+20, y, 280, 160);
    	rescaler.addComponent(tblCommands, false, false, true, true);
    	pnlFileHeaderFooter.add(tblCommands);
    	populateCommandsTable( tblCommands );
    	
    	y += 160;
		Dimension preferredSize = new Dimension(width, y);
		pnlFileHeaderFooter.setPreferredSize(preferredSize);
		
		// Create scroll pane
		JScrollPane scrollPane = new JScrollPane(pnlFileHeaderFooter);
		addTab("File Header & Footer",  ResourceManager.getResource(ResourceManager.RES_ICON_BUILD_EXPORTER_FT), scrollPane);
	}
	
	// ================================================================================================
	// Create the text panes used for the script editors
	// ================================================================================================
	private JTextPane createEditorTextPane(String editorType) {
		// Every script editor gets the same wiring: key releases re-run the scripts, mouse moves
		// show error tooltips, and drops go through EditorTextTransferHandler.
		JTextPane txtTextPane = new JTextPane();
		
		// The listener is the window, whose keyReleased re-checks and re-runs all scripts after
		// every key except the arrow keys.
		txtTextPane.addKeyListener(this);
		txtTextPane.addMouseMotionListener(this);
		txtTextPane.setCaretPosition(0);
		txtTextPane.setFont( ApplLook.CODE_FONT );
		txtTextPane.setMargin(new Insets(5, 5, 5, 5));
		txtTextPane.setName(editorType);
		// With USE_SELECTION, a drag over the pane moves the caret, so the caret position is the
		// drop point when importData reads it.
		txtTextPane.setDropMode( DropMode.USE_SELECTION );
		
		GuiUtil.setTabStops(txtTextPane, 3);
		txtTextPane.setComponentPopupMenu( TransferManager.createCopyPastePopupMenu() );
		
		// Replaces the default text transfer handler, so both pastes and drops into the editor go
		// through importData.
		TransferHandler transferHandeler = new EditorTextTransferHandler();
		txtTextPane.setTransferHandler( transferHandeler );
		
		GuiUtil.extendCutCopyPasteFeature(txtTextPane);	
		
		return txtTextPane;
	}
	
	private JTextPane createPreviewTextPane() {
		
		JTextPane txtTextPane = new JTextPane();
		txtTextPane.setCaretPosition(0);
		txtTextPane.setFont( ApplLook.CODE_FONT );
		txtTextPane.setMargin(new Insets(5, 5, 5, 5));
		txtTextPane.setEditable(false);
		txtTextPane.setBackground( ApplLook.BG_COLOR_TEXT_DISABLED );
		GuiUtil.setTabStops(txtTextPane, 3);
		
		return txtTextPane;
	}
	
	/**
	 * Inserts dropped or pasted text into a script editor. Text dragged from a command table is
	 * wrapped in script tags when it lands outside script code.
	 */
	public class EditorTextTransferHandler extends UnicodePasteTransferHandler {
		private static final long serialVersionUID = 1L;

		/**
		 * Returns false only when the transfer has no string flavour or cannot be read; in every
		 * other case it returns true.
		 */
		public boolean importData(JComponent comp, Transferable t) {
			JTextComponent textComponent = (JTextComponent) comp;
	       
			// The text to be inserted in the window
			String text;
			try {
				text = (String) t.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			
			// draggedTable is set only by CommandTransferHandeler.createTransferable, so a
			// non-null value means the text was dragged from one of this window's variable or
			// command tables.
			if ( draggedTable != null ) {
				// Re-parses first so that scriptInfos holds up-to-date context ranges before the
				// drop position is tested.
				syntaxCheckScripts();
				
				try {
					// If inside script context				
					Integer pos = textComponent.getCaretPosition();
					// scriptInfos is keyed by editor pane, and every editor is filled by
					// syntaxCheckScripts. If no entry is found, nothing is inserted on this path.
					ScriptInformation scriptInfo = scriptInfos.get(textComponent);
					// Example: a command snippet such as print("test"); dropped into plain
					// template text becomes <?print("test");?>, while a variable name is inserted
					// as it is.
					if ( scriptInfo != null ) {
						if ( ! scriptInfo.isContextAtIndex( pos ) ) {
							
							// The text to paste depends on the type of table the drag is originating from
							if ( draggedTable.equals( VARIABLE_TABLE ) )
								insertTextInComponent( text  , textComponent );
							else
								insertTextInComponent( "<?" + text + "?>" , textComponent );
						} 
						else
							insertTextInComponent( text  , textComponent );
					}
				} catch (Exception e) {}
				
				// Cleared here as well as in exportDone, so a later keyboard paste is not treated
				// as a table drag.
				draggedTable = null;
			} else {
				// An ordinary paste, or a drag from outside this window's tables, is inserted with
				// no context check.
				insertTextInComponent( text  , textComponent );
			}
				
			// Parse the script and update context
			if ( comp instanceof JTextPane ) {
				// Runs only after a clean check, so the preview shows either syntax errors or the
				// generated output, never both from the same pass.
				if ( syntaxCheckScripts() ) {
					executeScripts();
				}
			}
	        
	        return true;
	    }
	}
	
	// ================================================================================================
	// Create the tables used for the variables 
	// ================================================================================================
	private DataFieldTable createTable(String tableType) {
		
		// Builds a variable or command table. The hidden TEXT column holds the string that gets
		// dragged, and DESCRIPTION holds the label the user sees.
		DataFieldTable tblTable = new DataFieldTable();
		
		// Text
		tblTable.addColumn(Repository.TEXT, "", 0, false);
		
		// Only variable tables have the hidden country code column, filled from the variable's
		// external id in populateVariableTable.
		if ( tableType.equals(VARIABLE_TABLE) ) {
			// Country code
			tblTable.addColumn(Repository.COUNTRY_CODE, "", 0, false);
		}
		
		// Icon column
		tblTable.addColumn(Repository.KEY, "", 25, false);

		// Description or Text
		tblTable.addColumn(Repository.DESCRIPTION, "Variable Name", 120, false);
		
		// Test value
		if ( tableType.equals(VARIABLE_TABLE) ) {
			// The only editable column. Edits reach tableChanged, which stores the value as the
			// variable's test value.
			tblTable.addColumn(Repository.VALUE, "Test Value", 100, true);
		}		
		
		tblTable.setupDefaultCellRenderers();
		
		// Icon 
		FlagIconRenderer iconRenderer;
		// Variable tables use a bullet icon and command tables a function icon, so the two kinds
		// can be told apart by their icon.
		if ( tableType.equals(VARIABLE_TABLE) )
			iconRenderer = new FlagIconRenderer( tblTable, ResourceManager.RES_ICON_BULLET_POINT_TINY );
		else
			iconRenderer = new FlagIconRenderer( tblTable, ResourceManager.RES_ICON_FUNCTION );
		
		tblTable.setCellRenderer(0, iconRenderer );
		tblTable.getColumn(0).setMinWidth(25);
		tblTable.getColumn(0).setMaxWidth(25);
		tblTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	tblTable.addTableListener(this);
    	
    	// Command tables show no headers and have no sorter, so their rows stay in the order
    	// populateCommandsTable adds them.
    	if ( tableType.equals( COMMAND_TABLE ) ) {
    		tblTable.hideColumnHeaders();
    	}
    	
		// Set the transfer handlers
    	tblTable.setTransferHandler( new CommandTransferHandeler(tblTable) );
    	tblTable.setDragEnabled(true);
    	tblTable.getTable().setDropMode( DropMode.USE_SELECTION );
    	
    	tblTable.setName( tableType );
    	
    	return tblTable;
	}

	/**
	 * Cell renderer that chooses the icon from the table type on each paint: a bullet for variable
	 * tables and a function icon for anything else.
	 */
	public class IconRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private String tableType;
		
		public IconRenderer(String tableType) {
			this.tableType = tableType;
		}
		
		@Override
	    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
		    if ( tableType.equals(VARIABLE_TABLE) )
		    	setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_BULLET_POINT_TINY) );
		    else
		    	setIcon( ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION) );
		    
		    return this;
		}
	}
	
	/**
	 * Drag source for variable and command tables. It only copies, and it also puts the dragged
	 * text on the system clipboard.
	 */
	public class CommandTransferHandeler extends TransferHandler {
		private static final long serialVersionUID = 1L;
		
		private DataFieldTable tblTable;
		
		public CommandTransferHandeler(DataFieldTable tblTable) {
			this.tblTable = tblTable;
		}
		
		/**
		 * COPY only, so a drag never removes the row from the table.
		 */
		public int getSourceActions(JComponent c){
	        return COPY;
	    }

	    /**
	     * Reads the selected row, so the drag needs a selection; the table is single-selection,
	     * set in createTable.
	     */
	    protected Transferable createTransferable(JComponent c) {
	        super.createTransferable(c);
	        
	        // The selected row's TEXT field is used: a variable name, or a command snippet rather
	        // than its label.
	        int selRow = tblTable.getSelectedRow();
	        DataFieldRow dataFieldRow = tblTable.getDataFieldRow(selRow);
	        MapleDataField dataField = dataFieldRow.getDataField( Repository.TEXT.getName() );
			
			// Place the selection in the system clipboard (enable paste using ctrl + v or 
			// middle button paste without dragging)
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The same text goes to the system clipboard as well as the drag, so it can also be
			// pasted with Ctrl+V without dragging.
			StringSelection contents = new StringSelection( dataField.getValue() );
			clipboard.setContents(contents, contents);
			
	        StringSelection text = new StringSelection( dataField.getValue() );
	        // Records the kind of the source table; importData uses it to decide whether to wrap
	        // the text in script tags.
	        draggedTable = tblTable.getName();
	        
	        return text;
	    }
	    
	    /**
	     * Called when the drag ends, whether or not the drop succeeded, so a cancelled drag does
	     * not leave draggedTable set.
	     */
	    @Override
	    protected void exportDone(JComponent source, Transferable data, int action) {
	        draggedTable = null;
	    }
	}
	
	// ================================================================================================
	// Populate a commands table
	// ================================================================================================	
	private void populateCommandsTable( DataFieldTable tblTable ) {
		
		// The set of snippets depends on the parent object, so without a parent no rows are added
		// at all.
		DataObject parentDataObject =  getDataObject().getParentDataObject();
		if ( parentDataObject == null )
			return;
		
		// Both sets stay enabled unless the parent is a build generator with text or Excel output.
		// Any other parent, or an unknown output type, gets both sets.
		boolean includeTextFunctions = true;
		boolean includeExcelFunctions = true;
		// 17 is the build generator data type
		if ( parentDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_BUILD_GENERATOR ) {
			BuildGeneratorSnapshot buildGenerator = (BuildGeneratorSnapshot)parentDataObject.getSnapshotData();
			if ( buildGenerator.getOutputFileType()  == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT ) {
				includeTextFunctions = true;
				includeExcelFunctions = false;
			} else if ( buildGenerator.getOutputFileType() == Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_EXCEL ) { 
				includeTextFunctions = false;
				includeExcelFunctions = true;
			}
		}
		
		// Rows are added as the text set, then the Excel set, then the common set. For an Excel
		// generator that is 9 Excel rows followed by 19 common ones.
		if ( includeTextFunctions ) {
			for (int i = 0; i < FUNCTIONS_TEXT_OUTPUT.length; i++) {
				String[] function = FUNCTIONS_TEXT_OUTPUT[i];
				addCommandRow(tblTable, function[0], function[1] );
			}
		}
		
		if ( includeExcelFunctions ) {
			for (int i = 0; i < FUNCTIONS_EXCEL_OUTPUT.length; i++) {
				String[] function = FUNCTIONS_EXCEL_OUTPUT[i];
				addCommandRow(tblTable, function[0], function[1] );
			}
		}
		
		// Added for every parent that reaches this point.
		for (int i = 0; i < FUNCTIONS_COMMON.length; i++) {
			String[] function = FUNCTIONS_COMMON[i];
			addCommandRow(tblTable, function[0], function[1] );
		}
	}
	
	// ================================================================================================
	// Populate variabletables
	// ================================================================================================
	
	private void populateVariableTables() {
		// Get all languages
		boolean includeLanguages = ( ! cbxOneFilePerLanaguage.isSelected() );
		// When the template makes one file per language, language variables are left out
		// (includeLanguages is false), presumably because a per-language file has a single
		// language.
		String projectId = ProjectManager.getActiveProject().getProjectId();
		Project project = ProjectManager.getProject(projectId);
		
		// Language ids that no longer resolve to a data object are skipped silently. The same
		// applies to custom field ids below.
		List<DataObjectDeclaration> languages = new ArrayList<DataObjectDeclaration>();
		List<String> languageIds = project.getProjectLanguages();
		for (int i = 0; i < languageIds.size(); i++) {
			DataObject projectDataObject = DataController.getDataObject( languageIds.get(i) );
			if ( projectDataObject != null ) {
				DataObjectDeclaration data = projectDataObject.getSnapshotData().getDataObjectDeclaration();
				languages.add(data);
			}
		}
		
		// Get all custom fields
		List<DataObjectDeclaration> customFields = new ArrayList<DataObjectDeclaration>();
		List<String> customIds = project.getCustomFields();
		for (int i = 0; i < customIds.size(); i++) {
			DataObject customDataObject = DataController.getDataObject( customIds.get(i) );
			if ( customDataObject != null ) {
				DataObjectDeclaration data = customDataObject.getSnapshotData().getDataObjectDeclaration();
				customFields.add(data);
			}
		}
		
		// Replaces validVariables, so any test values typed in before are lost whenever the
		// variable tables are rebuilt.
		this.validVariables = new BuildGeneratorVariables(projectId, languages, customFields, includeLanguages);
		
		// Clears all three tables first, because the rows below are appended and would otherwise
		// appear twice on each rebuild.
		tblFileVariables.clearTable();
		tblFolderVariables.clearTable();
		tblStringVariables.clearTable();
		
		// The tables follow the context nesting. The file table lists file variables, the folder
		// table adds file variables, and the string table lists string, folder and file variables,
		// because the string script runs inside the folder context, which runs inside the file
		// context.
		populateVariableTable(tblFileVariables, this.validVariables.getFileVariables() );
		populateVariableTable(tblFolderVariables, this.validVariables.getFolderVariables() );
		populateVariableTable(tblFolderVariables, this.validVariables.getFileVariables() );
		populateVariableTable(tblStringVariables, this.validVariables.getStringVariables() );
		populateVariableTable(tblStringVariables, this.validVariables.getFolderVariables() );
		populateVariableTable(tblStringVariables, this.validVariables.getFileVariables() );
		
		// Each sorter sorts its table by the column set when it was created, after all rows are
		// in.
		tblFileVariablesSorter.sortTable();
		tblFolderVariablesSorter.sortTable();
		tblStringVariablesSorter.sortTable();
	}
	
	/**
	 * Adds one row per variable, using the variable name both as the dragged text and as the
	 * visible label.
	 */
	private void populateVariableTable(DataFieldTable tblTable, List<Variable> variables) {
		for (int i = 0; i < variables.size(); i++) {
			Variable variable = variables.get(i);
		
			String variableName = variable.getVariableName();
			String countryCode = ""; 
			String id = variable.getExternalVariableId();
			// Only an external id exactly 4 characters long gives a country code, taken from
			// characters 2 and 3; for example "ab12" gives "12". Any other id leaves the code
			// empty.
			if ( id != null && id.length() == 4 ) {
				countryCode = id.substring(2, 4);
			}
			
			// The variable name fills both TEXT (what is dragged and what tableChanged looks up)
			// and DESCRIPTION (what the user sees).
			addVariableRow(tblTable, variableName, countryCode, variable.getVariableName(), variable.getValueAsString());
		}
	}
	
	/**
	 * Command rows have no country code or value: TEXT holds the snippet and DESCRIPTION the
	 * label.
	 */
	private void addCommandRow(DataFieldTable table, String command, String text) {
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.TEXT, text);
		row.declareDataField(Repository.DESCRIPTION, command);
		
		table.addRow(true, false, row.getDataFields() );
	}
	
	/**
	 * The four fields match the columns createTable declares for a variable table.
	 */
	private void addVariableRow(DataFieldTable table, String variableName, String countryCode, String text, String value) {
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.TEXT, text);
		row.declareDataField(Repository.COUNTRY_CODE, countryCode);
		row.declareDataField(Repository.DESCRIPTION, variableName);
		row.declareDataField(Repository.VALUE, value);
		
		table.addRow(true, false, row.getDataFields() );
	}
	
	// ================================================================================================
	// Set up the access rights tab
	// ================================================================================================
	private void setupAccessRightsTab() {
		// The panel is built only while pnlAccessRights is null, but a tab is added on every call,
		// so a second call would add a second tab showing the same panel.
		if ( pnlAccessRights == null ) {
			int y = 5;
			int width = WINDOW_WIDTH - 50;
			pnlAccessRights = new JPanel(null);
			pnlAccessRights.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) );
			JLabel[] lblAccessRights = GuiUtil.newBigLabel(5, y, width, ApplicationEngine.getLocalText("ACCESS_RIGHTS"), pnlAccessRights);
			rescaler.addComponent( lblAccessRights[0], true, false, false, false);
			
			y += 25;
			viewAccessRights = new AccessRightsView("", this);
			viewAccessRights.setBounds(5, y, width, 200);
			rescaler.addComponent( viewAccessRights, true, true, false, false);
			pnlAccessRights.add(viewAccessRights);
			
			y += 210;
			String information = ApplicationEngine.getLocalText("ACCESS_RIGHTS_INFO");
			JLabel lblInformation = new JLabel(information);
			lblInformation.setBounds(5, y, width, 60);
			pnlAccessRights.add( lblInformation );
			rescaler.addComponent(lblInformation, true, false, false, true);
			y += 60;
	
			Dimension preferredSize = new Dimension(width, y);
			pnlAccessRights.setPreferredSize(preferredSize);
		}
		// Tab title and info text come from the localized text table, unlike the fixed English
		// labels of the other tabs.
		addTab(ApplicationEngine.getLocalText("ACCESS_RIGHTS"), ResourceManager.getResource(ResourceManager.RES_ICON_SECURITY), new JScrollPane(pnlAccessRights));
	}
	
	/**
	 * Builds the grey bold style for external variables and the black style for normal text.
	 */
	private void initializeTextAttributes() {
		attrExternalVariable = new SimpleAttributeSet();
		StyleConstants.setForeground(attrExternalVariable, new Color(100, 100, 100) );		
		StyleConstants.setBold(attrExternalVariable, true);
		
		attrNormalText = new SimpleAttributeSet();
		StyleConstants.setForeground(attrNormalText, Color.BLACK );		
	}
	
	// ================================================================================================
	// Parsing of the Text Editors
	// ================================================================================================
	private boolean syntaxCheckScripts() {
		
		// Checks all six scripts in context order, highlights each editor and prints errors to the
		// preview. The file name template is checked and highlighted too, but its result is not
		// added to noError, so errors in the file name do not stop executeScripts from running.
		boolean noError = true;
		
		// The preview is cleared first because printSyntaxErrors appends to whatever text is
		// already there.
		txtPreviewOutput.setText("");
		
		// Rebuilt from nothing, so entries for editors from a previous check never linger.
		scriptInfos.clear();
		
		// File header
		noError &= scriptParser.syntaxCheckScript(txtFileHeader.getText(), this.validVariables.getFileVariables(), true);		
		// Taken straight after the file header check, before the next check overwrites the
		// parser's context.
		Context topLevelContext = scriptParser.getContext();
		scriptInfos.put(txtFileHeader, scriptParser.getScriptInformation() );
		highlightEditor(txtFileHeader, "[File Header]");
		
		// Folder section header
		noError &= scriptParser.syntaxCheckScript(txtFolderSectionHeader.getText(), topLevelContext, this.validVariables.getFolderVariables(), true);
		// The folder header's context, built on the top-level context. The string text runs inside
		// it, and the folder footer is checked inside it.
		Context sectionContext = scriptParser.getContext();
		scriptInfos.put(txtFolderSectionHeader, scriptParser.getScriptInformation() ); 
		highlightEditor(txtFolderSectionHeader, "[Folder Section Header]");
		
		// String text
		noError &= scriptParser.syntaxCheckScript(txtStringText.getText(), sectionContext, this.validVariables.getStringVariables(), true);
		scriptInfos.put(txtStringText, scriptParser.getScriptInformation() ); 
		highlightEditor(txtStringText, "[String]");
		
		// Folder section footer
		noError &= scriptParser.syntaxCheckScriptInExistingContext(txtFolderSectionFooter.getText(), sectionContext, true);
		// The folder footer was checked in the existing section context, so it can see variables
		// that the folder header declared.
		scriptInfos.put(txtFolderSectionFooter, scriptParser.getScriptInformation() ); 
		highlightEditor(txtFolderSectionFooter, "[Folder Section Footer]");
		
		// File footer
		noError &= scriptParser.syntaxCheckScriptInExistingContext(txtFileFooter.getText(), topLevelContext, true);
		// The file footer and the file name were checked in the top-level context, so they see the
		// file header's declarations but not the folder header's.
		scriptInfos.put(txtFileFooter, scriptParser.getScriptInformation() ); 
		highlightEditor(txtFileFooter, "[File Footer]");
		
		// Populate the File name
		scriptParser.syntaxCheckScriptInExistingContext(txtFileNameTemplate.getText(), topLevelContext, true);
		scriptInfos.put(txtFileNameTemplate, scriptParser.getScriptInformation() ); 
		highlightEditor(txtFileNameTemplate, "[File Name]");
		
		// Update the undo informaion after syntax highlihting
		for (JTextPane key : scriptInfos.keySet() ) {
			TextUndoManager.getUndoManager(key);
		}
		
		return noError;
	}
	
	/**
	 * The preview text is built up across calls. For example, if two scripts have errors, the
	 * second call reads the first block back out of the preview and appends its own, and
	 * printOutput then writes all of it.
	 */
	private void printSyntaxErrors(String headerText, JTextPane textPane) {
		// Read back from the pane, so this relies on syntaxCheckScripts having cleared the preview
		// first.
		StringBuffer text = new StringBuffer( txtPreviewOutput.getText() );
	
		text.append( headerText + "\n" );
		
		ScriptInformation scriptInfo = scriptInfos.get(textPane);
		
		for (int i = 0; i < scriptInfo.getSyntaxErrors().size(); i++) {
			SyntaxError error = scriptInfo.getSyntaxErrors().get(i);
			text.append( error.getDescription() + "\n" );
		}
		
		text.append("\n");
		
		// The whole preview, earlier error blocks included, is redrawn in red.
		printOutput(text.toString(), Color.RED);
	}
	
	/**
	 * Runs the five template scripts in the same context order as the check, collecting their
	 * output in the parser's outputter. The file name template is not run.
	 */
	private void executeScripts() {
		
		// Cleared so the preview shows only this run's output.
		scriptParser.getScriptOutputter().clearOutput();
		
		// A failing step ends the run quietly, with no message, and the preview keeps its previous
		// content, which may be output from an earlier run.
		if ( ! scriptParser.executeScript(txtFileHeader.getText(), this.validVariables.getFileVariables(), true) )
			return;		
		Context topLevelContext = scriptParser.getContext();
		
		if ( ! scriptParser.executeScript(txtFolderSectionHeader.getText(), topLevelContext, this.validVariables.getFolderVariables(), true) )
			return;
		Context sectionContext = scriptParser.getContext();		
		
		if ( ! scriptParser.executeScript(txtStringText.getText(), sectionContext, this.validVariables.getStringVariables(), true) )
			return;
		
		if ( ! scriptParser.executeScriptInExistingContext(txtFolderSectionFooter.getText(), sectionContext, true) )
			return;
		
		if ( ! scriptParser.executeScriptInExistingContext(txtFileFooter.getText(), topLevelContext, true) )
			return;
		
		// The outputter is cast to DefaultScriptOutputter to read the accumulated text; this
		// assumes the parser was built with that outputter.
		DefaultScriptOutputter outputter = (DefaultScriptOutputter)scriptParser.getScriptOutputter();
		printOutput(outputter.getOutputString(), Color.BLACK );
	}
	
	/**
	 * Needs the editor's entry already in scriptInfos, which is why syntaxCheckScripts stores each
	 * result before calling this.
	 */
	private void highlightEditor(JTextPane textPane, String scriptName) {
		ScriptInformation scriptInfo = scriptInfos.get(textPane);
		LocScriptEditorUtil.highlightScriptCode(textPane, scriptInfo);
		
		// Only editors with at least one syntax error add a block to the preview.
		if ( scriptInfo.getSyntaxErrors().size() > 0 ) {
			printSyntaxErrors("Errors in the " + scriptName + " script:", textPane);
		}
	}
	
	/**
	 * Replaces the preview text and colours all of it in one style, bold in the given colour: red
	 * for errors, black for generated output.
	 */
	private void printOutput(String text, Color color) {
		StyledDocument doc = txtPreviewOutput.getStyledDocument();
		MutableAttributeSet attributes = new SimpleAttributeSet();
		
		StyleConstants.setForeground(attributes, color );		
		StyleConstants.setBold(attributes, true);
		
		// setText replaces the content, so the styling below covers exactly the new text, from
		// offset 0 up to text.length().
		txtPreviewOutput.setText(text);
		txtPreviewOutput.setCaretPosition(0);
		// The final true replaces any existing attributes instead of merging with them.
		doc.setCharacterAttributes(0, text.length(), attributes, true);
	}

	@Override
	public boolean getData() {
		
		// Get the general values
		boolean result = super.getData();
		
		// Folder lists, access rights and variables are loaded only for an existing template that
		// loaded successfully. The constructor handles a new template.
		if ( result && ! isNewData() ) {
			// Set the folder tables
			String folders = getDataObject().getDataField( Repository.BUILD_FILE_FOLDERS_TO_EXPORT ).getValue();
			getFoldersFromString(folders, tblFoldersToExport);

			// Set the folder to always tables
			folders = getDataObject().getDataField( Repository.BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT ).getValue();
			getFoldersFromString(folders, tblFoldersToAlwaysExport);
			
			// Set up access rights
			viewAccessRights.getData();
			
			// validVariables must exist before the scripts are checked, because every check reads
			// it.
			populateVariableTables();
		
			// Execute scripts later on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Deferred to the event thread, so the scripts are checked after the bound
					// editor texts are set and getData has returned.
					if ( syntaxCheckScripts() ) {
						executeScripts();
					}
					// Returns every editor to the top after loading, because the preceding syntax
					// check and highlighting run over the editors' full text.
					txtFileHeader.setCaretPosition(0);
					txtFolderSectionHeader.setCaretPosition(0);
					txtStringText.setCaretPosition(0);
					txtFolderSectionFooter.setCaretPosition(0);
					txtFileFooter.setCaretPosition(0);
					txtFileNameTemplate.setCaretPosition(0);
				}
			});
		}
		
		return result;
	}
	
	@Override
	public boolean saveData() {
		
		// Set folders to export
		String folders = getFoldersAsString( tblFoldersToExport );
		// The folder lists are written to the data object before super.saveData, so the base save
		// includes them.
		getDataObject().setDataValue( Repository.BUILD_FILE_FOLDERS_TO_EXPORT, folders );
		
		// Set folders to always export
		folders = getFoldersAsString( tblFoldersToAlwaysExport );
		getDataObject().setDataValue( Repository.BUILD_FILE_FOLDERS_TO_ALWAYS_EXPORT, folders );
		
		//  Save base information
		boolean result = super.saveData();
		
		// Save access rights
		if ( result && viewAccessRights != null ) {
			// Access rights are saved only after the base save succeeds.
			viewAccessRights.saveData();
		}
			
		// Only the base save result is returned; the access rights save does not change it.
		return result;
	}
	
	// ================================================================================================
	// Handle string folder management
	// ================================================================================================
	private void addFolderToTable( DataObject folderDataObject, DataFieldTable tblTable ) {
		
		// Make sure it is a string folder
		if ( folderDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING ) {
			// Adds a folder to a folder table. A folder whose children are not strings is ignored
			// without any message; a folder from another project, or one that overlaps a folder
			// already in the table, is refused with a warning.
			return;
		}
		
		// Make sure the folder is a folder within this project
		if ( ! folderDataObject.getProjectId().equals( getDataObject().getProjectId() ) ) {
			ApplicationEngine.getDesktop().outputMessageBox("Warning", "You may not add string folders from another project!");
			return;
		}
		
		// Return if the parent or child folder is in the table
		if ( isParentInTable(folderDataObject, tblTable) ) { 
			// A folder is refused when one of its ancestors is already listed, because exports are
			// recursive and the ancestor already covers it.
			ApplicationEngine.getDesktop().outputMessageBox("Parent exists", "A parent folder of this folder is already in the table. No need to add this child folder, since exports are always done recursively." );
			return;
		} else {
			// Also refuses a folder that is an ancestor of a listed row. For each row, the walk
			// goes up from the row's parent and stops after the first parent whose children are
			// not strings.
			int r = 0;
			while( r < tblTable.getRowCount() ) {
				// Each listed id must still resolve to a data object with a parent, because the
				// walk up calls getParentDataObject on the result.
				String childDataId = tblTable.getRow(r, Repository.DATA_ID.getName()).getValue();
				DataObject parentDataObject = DataController.getDataObject( childDataId );
				parentDataObject = parentDataObject.getParentDataObject();
				
				// Example: for a row C under B under A, the walk compares B, then A, then A's
				// parent, and then stops. Adding A or B is therefore refused.
				while( true ) {
					if ( parentDataObject.getDataId().equals( folderDataObject.getDataId() ) ) {
						ApplicationEngine.getDesktop().outputMessageBox("Child exists", "<html>This is a parent of one of the folders that alredy is added to the table. Exports are always done recursively,<br> therfore either remove the child from the list or select another folder.</html>" );
						return;
					}
					if ( parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING )
						break;
					parentDataObject = parentDataObject.getParentDataObject();
				}
				r++;
			}
		}
		
		// Add the datafield row
		if ( ! tblTable.isValueInColumn( Repository.DATA_ID, folderDataObject.getDataId() ) ) {
			// Exact duplicates are skipped without a message.
			Byte dataTypeId = folderDataObject.getDataTypeId();
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(Repository.DATA_ID, false, false, folderDataObject.getDataId());
			row.declareDataField(Repository.DATA_TYPE_ID, false, false, dataTypeId.toString());
			row.declareDataField(Repository.FOLDER_NAME, false, false, folderDataObject.getDataName());
			row.declareDataField(Repository.DATA_OBJECT_PATH, false, false, DataController.getPathInProject(folderDataObject) );
			
			// Each row stores the id (used for saving and overlap checks), the type for the icon,
			// the name and the project path.
			tblTable.addRow(false, false, row.getDataFields() );
		}
	}
	
	/**
	 * Walks up the parents recursively and returns true as soon as one of them is listed in the
	 * table. The walk stops with false at the first parent whose children are not strings.
	 */
	private boolean isParentInTable(DataObject dataObject, DataFieldTable tblTable) {
		DataObject parentDataObject = dataObject.getParentDataObject();
		// This stops the recursion at the top of the string folder tree.
		if ( parentDataObject.getChildrenDataTypeId() != Repository.DATA_TYPE_ID_STRING ) {
			return false;
		}
		
		// Checks the direct parent first, then recurses to its own parent.
		if ( ! tblTable.isValueInColumn( Repository.DATA_ID, parentDataObject.getDataId() ) ) {
			return isParentInTable(parentDataObject, tblTable );
		} else {
			return true;
		}
	}
	
	/**
	 * Serialises a folder table as its ids, each followed by the separator character, so two rows
	 * give "id1¤id2¤" and an empty table gives "".
	 */
	private String getFoldersAsString( DataFieldTable tblTable ) {
		String dataIds = "";
		for (int i = 0; i < tblTable.getRowCount(); i++) {
			// The separator follows every id, including the last one, so the stored string always
			// ends with it unless the table is empty.
			dataIds += tblTable.getRow(i, Repository.DATA_ID.getName()).getValue() + '\u00a4';
		}
		return dataIds;
	}
	
	/**
	 * Rebuilds a folder table from a stored id list. Every id goes through addFolderToTable, so
	 * the same project and overlap rules apply when loading.
	 */
	private void getFoldersFromString(String folders, DataFieldTable tblTable ) {
		// The separator is the same character getFoldersAsString writes.
		List<String> listOfValues = StringUtility.getSeparatedStringList(folders, '\u00a4');
		
		for (int i = 0; i < listOfValues.size(); i++) {
			DataObject dataObject = DataController.getDataObject( listOfValues.get(i) );
			// Ids that no longer resolve to a data object are dropped, so deleted folders
			// disappear from the table when it is loaded.
			if ( dataObject != null ) {
				addFolderToTable(dataObject, tblTable);
			}
		}
	}
	
	// Populate the tables default folder(s) from project
	private void populateFolderTable( DataFieldTable tblTable ) {
		// Uses the template's own project, not the active one used in populateVariableTables.
		String projectId = this.getDataObject().getProjectId();
		Project project = ProjectManager.getProject(projectId);
		// The default is the project's root string folder plus its root dialogue folder, built in
		// the stored id format so getFoldersFromString can read it.
		String stringFolder = project.getRootStringFolderId(Repository.SUB_TYPE_STRING_FOLDER) + '\u00a4' +
		project.getRootStringFolderId(Repository.SUB_TYPE_DIALOGE_FOLDER) + '\u00a4';
		
		getFoldersFromString(stringFolder, tblTable);
	}
	
	// ================================================================================================
	// Enable or disable editing
	// ================================================================================================
	protected void setWindowEditable(boolean editable) {
		// The access rights view is switched together with the bound fields. This assumes
		// setupAccessRightsTab has already created viewAccessRights.
		super.setWindowEditable(editable);
		viewAccessRights.setEditable(editable);
	}
	
	// ================================================================================================
	// Updates on changes in the editors:
	// ================================================================================================
	public void keyPressed(KeyEvent e) {}
	
	/**
	 * Runs the full check and execute after every key release in any script editor.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		super.keyReleased(e);
		
		// Arrow keys only move the caret and cannot change the text, so they skip the re-parse.
		switch(e.getKeyCode()) {
			case KeyEvent.VK_LEFT: return;
			case KeyEvent.VK_UP: return;
			case KeyEvent.VK_RIGHT: return;
			case KeyEvent.VK_DOWN: return;
			default:
				// Output is produced only when every template script passes the check. Otherwise
				// the preview shows the errors.
				if ( syntaxCheckScripts() ) {
					executeScripts();
				}
		}
	}
	
	/**
	 * Shows the error at the hovered character as a tooltip. This works only after a check has
	 * filled scriptInfos for that pane.
	 */
	public void mouseMoved(MouseEvent e) {
		if ( e.getComponent() instanceof JTextPane ) {
			JTextPane textPane = (JTextPane)e.getSource();
			ScriptInformation scriptInfo = scriptInfos.get(textPane);
			if ( scriptInfo != null ) {
			
				try {
					Point pt = new Point(e.getX(), e.getY());
					// Converts the mouse point to a document offset, which getSyntaxErrorAtIndex
					// looks up in this editor's script information.
					Integer pos = textPane.viewToModel(pt);
				
					String description = null;
					SyntaxError syntaxError = scriptInfo.getSyntaxErrorAtIndex( pos );
					if ( syntaxError != null ) {
						description = syntaxError.getDescription();
					}
					// A null description removes the tooltip when the mouse leaves an error.
					textPane.setToolTipText(description);
				} catch (Exception e2) {}
			}
		}
	}
	
	/**
	 * Required by MouseMotionListener. The editors react only to plain mouse moves.
	 */
	public void mouseDragged(MouseEvent e) {
		// Not used
	}
	
	// ================================================================================================
	// accepts table callback events (DataFieldTableListener interface)
	// ================================================================================================
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt) {}

	/**
	 * These table callbacks are required by DataFieldTableListener and have no effect in this
	 * window.
	 */
	public void tableRequestOpen(DataFieldTable dataFieldTable, java.util.List<DataFieldRow> rows) {}

	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}

	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}

	/**
	 * After a folder is removed, the data validity follows the row count of whichever table lost
	 * the row, so emptying either folder table marks the data invalid.
	 */
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {
		if ( dataFieldTable.getName().equals( FOLDERS_TO_EXPORT_TABLE ) ) {
			if ( tblFoldersToExport.getRowCount() > 0 ) {
				setDataValid( true );
			} else {
				setDataValid( false );
			}
			setDataChanged( true );
		} else if ( dataFieldTable.getName().equals( FOLDERS_TO_ALWAYS_EXPORT_TABLE ) ) {	
			if ( tblFoldersToAlwaysExport.getRowCount() > 0 ) {
				setDataValid( true );
			} else {
				setDataValid( false );
			}
			setDataChanged( true );
		}
	}

	/**
	 * Folders dropped from the system tree go through addFolderToTable one at a time. The data is
	 * marked changed even if every folder was refused.
	 */
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {
		
		if ( dataFieldTable.getName().equals( FOLDERS_TO_EXPORT_TABLE ) ) {
			for (int i = 0; i < droppedNodes.size(); i++) {
				NodeData nodeData = droppedNodes.get(i);
				DataObject dataObject = DataController.getDataObject( nodeData.getDataId() );
				addFolderToTable( dataObject, tblFoldersToExport );
			}
			setDataChanged( true );
		} else if ( dataFieldTable.getName().equals( FOLDERS_TO_ALWAYS_EXPORT_TABLE ) ) {	
			for (int i = 0; i < droppedNodes.size(); i++) {
				NodeData nodeData = droppedNodes.get(i);
				DataObject dataObject = DataController.getDataObject( nodeData.getDataId() );
				addFolderToTable( dataObject, tblFoldersToAlwaysExport );
			}
			setDataChanged( true );
		}
	}

	/**
	 * All three variable tables share the VARIABLE_TABLE name, so a test value edit in any of them
	 * is handled here.
	 */
	public void tableChanged(DataFieldTable dataFieldTable) {
		if ( dataFieldTable.getName().equals( VARIABLE_TABLE ) ) {
			boolean valueChanged = false;
			List<DataFieldRow> updatedRows = dataFieldTable.getUpdatedRows();
			for (int i = 0; i < updatedRows.size(); i++) {
				DataFieldRow row = updatedRows.get(i);
				
				// TEXT holds the variable name, so it is the key used to update validVariables.
				String variableName = row.getDataField( Repository.TEXT.getName() ).getValue();
				String value = row.getDataField( Repository.VALUE.getName() ).getValue();
				
				// The new value only changes the preview run; test values are not among the
				// template's bound fields.
				this.validVariables.setVariableValue( variableName, value);
				
				valueChanged = true;
			}
			
			// Runs again with the new values but without a fresh syntax check, because a value
			// edit does not change the script text.
			if ( valueChanged ) {
				executeScripts();
			}
			
			// Marks the table's edits as saved after they have been applied, so setDataChanged is
			// never called for a test value edit.
			dataFieldTable.setDataSaved();
		} else if ( dataFieldTable.getName().equals( FOLDERS_TO_EXPORT_TABLE ) ) {
			setDataChanged( true );
		} else if ( dataFieldTable.getName().equals( FOLDERS_TO_ALWAYS_EXPORT_TABLE ) ) {
			setDataChanged( true );
		}
	}
	
	/**
	 * The base class handles its own actions first, then the checkbox change is handled here.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		// Ignored until the constructor has finished, so setting up and data-binding the checkbox
		// does not trigger a rebuild.
		if ( initialized ) {
			String actionCommand = e.getActionCommand();
			if ( actionCommand.equals(ACTION_FILE_PER_LANGUAGE_CHANGED) ) {
				// A change to the one-file-per-language flag changes which language variables are
				// valid, so the tables are rebuilt and the scripts checked again. Only the check
				// runs here; the output is not regenerated.
				populateVariableTables();
				syntaxCheckScripts();
			}
		}
	}
}
