/*
 * Edits a font data object in a two-tab dialog. The first tab binds name, default width, spacing,
 * height and description fields through the data binder. The second tab lists per-character widths
 * in a table. getData builds a FontSnapshot from the data object and, for existing data, loads the
 * stored definitions into it and fills the table. The Add, Remove and Import actions change the
 * snapshot and the table together, and Sort rebuilds the table from the snapshot. saveData writes
 * the snapshot back as JSON before the parent save, and Export writes its sorted characters to a
 * file.
 */
package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.server.common.Repository.*;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.fileFilters.FileFilterCSV;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.FontSnapshot;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.server.common.utilities.CSVParser;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;
import com.galdevia.server.common.fontDefinitions.StringFont;
import org.json.JSONException;
import org.json.JSONObject;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * This is the font properties dialog class.
 */
public class FontWindow extends ChildDataWindow implements DataFieldTable.DataFieldTableListener {

	private static final long serialVersionUID = 1L;

	/**
	 * The window size also drives the layout: the Font tab is 450 wide (480-30), and the
	 * Characters tab places its buttons at x=380 (480-100) with a 370-wide table (480-110).
	 */
	private static final int WINDOW_WIDTH = 480;
	private static final int WINDOW_HEIGHT = 490;
	
	private JPanel pnlMain;
	private JTextField txtFontName;
	private JTextField txtDefaultCharWidth;
	private JTextField txtCharHeight;
	private JTextField txtCharSpacingWidth;
	private JTextField txtDescription;

	private JPanel pnlCharacters;
	private JTextField txtCharacter;
	private JTextField txtCharWidth;
	private DataFieldTable tblCharacters;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnSort;
	private JButton btnImport;
	private JButton btnExport;

	/**
	 * Raw binary definition read from the data object; it is only handed to the snapshot together
	 * with the JSON character definitions.
	 */
	private byte[] fontDefinition;

	/**
	 * In-memory model of the character widths that the table mirrors. It stays null until getData
	 * succeeds, and import and export return early while it is null.
	 */
	private FontSnapshot projectFont;

	/**
	 * setObjectNameComponent is given txtFontName here, so the field must already exist when the
	 * super constructor returns. If getData fails, the window is flagged for disposal and
	 * setInitialized is never reached.
	 */
	public FontWindow(DataObject selectedDataObject) {
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtFontName);
		if (!getData()) {
			disposeWindow = true;
			return;
		}
		super.setInitialized();
	}

	@Override
	protected void dataBindComponents() {
		// Each FONT_* declaration is paired with the text field that shows it, so the data binder
		// moves these five values between the data object and the Font tab.
		dataBinder.addComponent(FONT_NAME, txtFontName, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(FONT_DEFAULT_CHAR_WIDTH, txtDefaultCharWidth, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(FONT_CHAR_SPACING_WIDTH, txtCharSpacingWidth, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(FONT_CHAR_HEIGHT, txtCharHeight, DataBinder.ComponentTypes.TEXT_FIELD);
		dataBinder.addComponent(FONT_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
	}

	@Override
	protected void initializeWindow() {
		// Both tabs must be created before the tabbed pane is placed in the content pane, with the
		// parent's bottom panel below it.
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FONT));
		createMainTab();
		createCharactersTab();
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	private void createMainTab() {
		// Uses absolute positioning, with y advancing by fixed steps per row. The final y becomes
		// the preferred height so the scroll pane can scroll: 5+20+40+40+40+45+20+45 = 255, giving
		// 450x255.
		int y = 5;
		int width = WINDOW_WIDTH-30;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Font Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 20;
		txtFontName = GuiUtil.newLabeledTextField(5, y, 230, 230, "Font Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// JTextFieldLimit caps typed input at the length declared for the field, and each text
		// field below is capped the same way.
		txtFontName.setDocument(new JTextFieldLimit(FONT_NAME.getLength()));
		rescaler.addComponent(txtFontName, true, false, false, false);
		y += 40;
		txtDefaultCharWidth = GuiUtil.newLabeledTextField(5, y, 200, 30, "Default Character Width (in pixels):", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtDefaultCharWidth.setDocument(new JTextFieldLimit(FONT_DEFAULT_CHAR_WIDTH.getLength()));
		y += 40;
		txtCharSpacingWidth = GuiUtil.newLabeledTextField(5, y, 200, 30, "Character Spacing (in pixels):", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtCharSpacingWidth.setDocument(new JTextFieldLimit(FONT_CHAR_SPACING_WIDTH.getLength()));
		y += 40;
		txtCharHeight = GuiUtil.newLabeledTextField(5, y, 200, 30, "Character Height (in pixels):", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtCharHeight.setDocument(new JTextFieldLimit(FONT_CHAR_HEIGHT.getLength()));
		y += 45;
		JLabel[] lblInformation = GuiUtil.newBigLabel(5, y, width, "Font Information", pnlMain);
		rescaler.addComponent(lblInformation[0], true, false, false, false);
		y += 20;
		txtDescription = GuiUtil.newLabeledTextField(5, y, width, width, "Description:", "", pnlMain, true, GuiUtil.txVERTICAL);
		txtDescription.setDocument(new JTextFieldLimit(FONT_DESCRIPTION.getLength()));
		rescaler.addComponent(txtDescription, true, false, false, false);
		y += 45;
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Font", spnMain);
	}
	
	private void createCharactersTab() {
		int y = 5;
		int width = WINDOW_WIDTH;
		pnlCharacters = new JPanel(null);
		pnlCharacters.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Font Character Definitions", pnlCharacters);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		y += 20;
		// Rows start at y=25. After the 44-pixel step, the table and the first button share y=69,
		// and the buttons stack down the right edge at 69, 94, 129, 154 and 189.
		txtCharacter = GuiUtil.newLabeledTextField(5, y, 90, 30, "Character:", "", pnlCharacters, true, GuiUtil.txVERTICAL);
		txtCharacter.setDocument(new JTextFieldLimit(FONT_CHAR.getLength()));
		txtCharacter.setName(FONT_CHAR.getName());
		// The window is registered as key listener on the character field, so key events there
		// reach the window's own handler.
		txtCharacter.addKeyListener(this);
		txtCharWidth = GuiUtil.newLabeledTextField(135, y, 90, 40, "Width (pixels):", "", pnlCharacters, true, GuiUtil.txVERTICAL);
		txtCharWidth.setDocument(new JTextFieldLimit(FONT_CHAR_WIDTH.getLength()));
		y += 44;
		int y2 = y;
		btnAdd = new JButton();
		btnAdd.setBounds(width-100, y2, 80, 20);
		btnAdd.setText("Add");
		btnAdd.setActionCommand("add");
		btnAdd.addActionListener(this);
		rescaler.addComponent(btnAdd, false, false, true, false);
		pnlCharacters.add(btnAdd);
		y2 += 25;
		btnRemove = new JButton();
		btnRemove.setBounds(width-100, y2, 80, 20);
		btnRemove.setText("Remove");
		btnRemove.setActionCommand("remove");
		btnRemove.addActionListener(this);
		rescaler.addComponent(btnRemove, false, false, true, false);
		pnlCharacters.add(btnRemove);
		y2 += 35;
		btnExport = new JButton();
		btnExport.setBounds(width-100, y2, 80, 20);
		btnExport.setText("Export...");
		btnExport.setActionCommand("export");
		btnExport.addActionListener(this);
		rescaler.addComponent(btnExport, false, false, true, false);
		pnlCharacters.add(btnExport);
		y2 += 25;
		btnImport = new JButton();
		btnImport.setBounds(width-100, y2, 80, 20);
		btnImport.setText("Import...");
		btnImport.setActionCommand("import");
		btnImport.addActionListener(this);
		rescaler.addComponent(btnImport, false, false, true, false);
		pnlCharacters.add(btnImport);
		y2 += 35;
		btnSort = new JButton();
		btnSort.setBounds(width-100, y2, 80, 20);
		btnSort.setText("Sort");
		btnSort.setActionCommand("sort");
		btnSort.addActionListener(this);
		rescaler.addComponent(btnSort, false, false, true, false);
		pnlCharacters.add(btnSort);
		tblCharacters = new DataFieldTable();
		tblCharacters.setBounds(5,y, width-110, 200);
		// The table gets no popup menu, so rows are changed only through the buttons beside it.
		tblCharacters.setPopupMenu(null);
		tblCharacters.addColumn(FONT_CHAR, "Char", 50, false);
		tblCharacters.addColumn(FONT_CHAR_WIDTH, "Width (Pixels)", 150, false);
		tblCharacters.setupDefaultCellRenderers();
		// Registering the window as table listener routes table edits to tableChanged, which marks
		// the window dirty.
		tblCharacters.addTableListener(this);
		rescaler.addComponent(tblCharacters, true, true, false, false);
		pnlCharacters.add(tblCharacters);
		// The information label sits below the table at 69+190 = 259, which is also the preferred
		// panel height.
		y += 190;
		String information = "<html>Above specific character widths (in pixels) can be entered for each character in the font. If a character doesn\u2019t exist in the list below, the <i>Default Character Width</i> (in the Font tab) will be used.";
		JLabel lblInformation = new JLabel(information);
		lblInformation.setBounds(5,y, width-20, 100);
		pnlCharacters.add(lblInformation);
		rescaler.addComponent(lblInformation, true, false, false, true);
		Dimension preferredSize = new Dimension(width, y);
		pnlCharacters.setPreferredSize(preferredSize);
		addTab("Characters", pnlCharacters);
	}

	@Override
	public boolean getData() {
		// The parent load runs first, and the snapshot is built only if it succeeded. New data has
		// no stored definition to read, so its character table starts empty.
		boolean result = super.getData();
		if (result) {
			projectFont = new FontSnapshot(getDataObject());
			if (!isNewData()) getFontDefinitionData();
		}
		return result;
	}
	
	private void getFontDefinitionData() {
		// Both the binary definition and the JSON character-definition text are passed to the
		// snapshot, which combines them. The table is then rebuilt from the result.
		fontDefinition = getDataObject().getDataField(FONT_DEFINITION.getName()).getValueBinary();
		String characterDefinitions = getDataObject().getDataField(FONT_CHARACTER_DEFINITIONS.getName()).getValue();
		projectFont.setFontDefinition(fontDefinition, characterDefinitions);
		reloadCharacterTable();
	}

	private void reloadCharacterTable() {
		// Rebuilds the table from scratch in the key order returned by projectFont.sort(). Each
		// row is a detached DataObjectDeclaration holding the character and its width as text. The
		// Sort button calls this to reorder rows that Add appended at the end.
		tblCharacters.clearTable();
		String[] keys = projectFont.sort();
		for (int i = 0; i < keys.length; i++ ) {
			StringFont.FontChar fontChar = projectFont.getFontCharacters().get(keys[i]);
			String character = "" + fontChar.getCharacter();
			String width = fontChar.getWidth().toString();
			DataObjectDeclaration row = new DataObjectDeclaration(null);
			row.declareDataField(FONT_CHAR, character);
			row.declareDataField(FONT_CHAR_WIDTH, width);
			tblCharacters.addRow(true, false, row.getDataFields());
		}
	}
	
	@Override
	public boolean saveData() {
		try {
			// The snapshot is serialized as JSON indented by 2 spaces, and the binary definition
			// is then set to an empty string, so after a save the widths are held only in the JSON
			// field. If serialization throws a JSONException, both fields are left as they were
			// and the parent save still runs.
			JSONObject jsonCharacterDefinitions = projectFont.getFontDefinition();
			getDataObject().getDataField(FONT_CHARACTER_DEFINITIONS.getName()).setValue(
					jsonCharacterDefinitions.toString(2));
			getDataObject().getDataField(FONT_DEFINITION.getName()).setValue("");
		} catch (JSONException e) {}
		boolean result = super.saveData();
		// After a successful save, the saved object's node is selected in the desktop tree view.
		if (result) ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		return result;
	}

	@Override
	public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes) {}
	
	@Override
	public void tableChanged(DataFieldTable dataFieldTable) {
		// Any table change marks the window as changed and re-runs validation.
		setDataChanged(true);
		validateData();
	}

	@Override
	public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows) {}

	@Override
	public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent e) {}

	@Override
	public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row) {}

	@Override
	public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row) {}

	@Override
	protected void setWindowEditable(boolean editable) {
		// Extends the parent's editable state to the Characters tab controls. Export is also
		// disabled when the window is read-only.
		super.setWindowEditable(editable);
		txtCharacter.setEnabled(editable);
		txtCharWidth.setEnabled(editable);
		tblCharacters.setEnabled(editable);
		btnAdd.setEnabled(editable);
		btnRemove.setEnabled(editable);
		btnSort.setEnabled(editable);
		btnImport.setEnabled(editable);
		btnExport.setEnabled(editable);
	}

	@Override
	public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e) {}
	
	private void exportFontDefinition() {
		if (projectFont == null) return;
		String fileName = null;
		JFileChooser fc = new JFileChooser();
		FileFilterCSV fileFilterCSV = new FileFilterCSV();
		fc.addChoosableFileFilter(fileFilterCSV);
		fc.setFileFilter(fileFilterCSV);
		// The start folder comes from the stored default for font exports. If none is stored (an
		// empty string), the process's current directory is used.
		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/FontExporter");
		if (!startDir.equals("")) {
			fc.setCurrentDirectory(new File(startDir));
		}
		else {
			fc.setCurrentDirectory(new File("."));
		}
		fc.setDialogTitle("Export font definition");
    	int returnVal = fc.showSaveDialog(ApplicationEngine.getDesktop());
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		fileName = fc.getSelectedFile().getPath();
    	}
    	// A cancelled dialog leaves fileName null, and the method returns without writing
    	// anything.
    	if (fileName == null) return;
    	File file = fc.getSelectedFile();
    	// For a new file name, the chosen file may not exist yet, so a File is rebuilt from its
    	// path before it is opened for writing.
    	if (!file.exists()) file = new File(fileName);
		file.setWritable(true);
		String path = file.getAbsolutePath();
		// Keeps the folder part including the trailing separator, e.g. "/data/fonts/a.csv" becomes
		// "/data/fonts/". That folder is remembered as the next start directory.
		path = path.substring(0, path.lastIndexOf(File.separatorChar)+1);
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/FontExporter", path);
		// Each line holds the hex form of the character, a tab, the width and a CRLF, in sorted
		// key order. The writer uses the platform default charset. Any IOException is shown in a
		// message box and printed.
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
			String[] keys = projectFont.sort();
			for (int i = 0; i < keys.length; i++ ) {
				StringFont.FontChar fontChar = projectFont.getFontCharacters().get(keys[i]);
				String hexCharacter = StringUtility.charToHexString(fontChar.getCharacter());
				writer.write(hexCharacter + "\t" + fontChar.getWidth().toString() + "\r\n");
			}
			writer.close();
			ApplicationEngine.getDesktop().outputMessageBox("Export done", "The font definition has successfully been exported.");
		} catch (IOException e) {
			ApplicationEngine.getDesktop().outputMessageBox("Failed to export", "The export failed due to a file error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void importFontDefinition() {
		if (projectFont == null) return;
		String fileName = null;
		JFileChooser fc = new JFileChooser();
		FileFilterCSV fileFilterCSV = new FileFilterCSV();
		fc.addChoosableFileFilter(fileFilterCSV);
		fc.setFileFilter(fileFilterCSV);
		String startDir = ApplicationEngine.getDefaultDirectory("DefaultDirectories/FontImporter");
		if (!startDir.equals("")) {
			fc.setCurrentDirectory(new File(startDir));
		}
		else {
			fc.setCurrentDirectory(new File("."));
		}
		fc.setDialogTitle("Import font definition");
    	int returnVal = fc.showOpenDialog(ApplicationEngine.getDesktop());
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		fileName = fc.getSelectedFile().getPath();
    	}
    	if (fileName == null) return;
    	File file = fc.getSelectedFile();
    	// Unlike export, import stops silently if the chosen file does not exist.
    	if (!file.exists()) return;
		String path = file.getAbsolutePath();
		path = path.substring(0, path.lastIndexOf(File.separatorChar)+1);
		ApplicationEngine.setDefaultDirectory("DefaultDirectories/FontImporter", path);
		// importFont returns the imported and failed counts as a two-element array, in that order.
		int[] result = importFont(fileName);
		int count = result[0];
		int failed = result[1];
		// The table is reloaded even when nothing was imported, because importFont clears the
		// snapshot's characters once the file is read. For example, 3 imported and 1 failed yields
		// "3 characters successfully imported. Failed to import 1 characters."
		reloadCharacterTable();
		String outputText = "" + count + " characters successfully imported. ";
		if (failed > 0) outputText += "Failed to import " + failed + " characters.";
		ApplicationEngine.getDesktop().outputMessageBox("Import done", outputText);
		// The window is marked changed and revalidated only when at least one character was
		// imported.
		if (count > 0) {
			setDataChanged(true);
			validateData();
		}
	}
	
	/**
	 * Reads the file as UTF8 through CSVParser, one record per line, and returns {imported,
	 * failed}. A record with one field is parsed by addFontCharacter. In a record with two fields,
	 * the first character of field one is taken literally and field two is the width. Any other
	 * field count is counted as failed.
	 */
	protected int[] importFont(String fileName) {
		int[] result = new int[2];
		int count = 0;
		int failed = 0;
		CSVParser csvParser = new CSVParser();
		// Import replaces the whole character set: existing widths are cleared once the file has
		// been read, so even a file that yields no valid lines leaves the font with no specific
		// characters.
		try {
			File file = new File(fileName);
			// If opening or reading throws, clearCharacters is never reached, so the existing
			// widths are kept. The error is shown in a message box, and whatever counts were
			// reached are still returned.
			csvParser.openFile(file, "UTF8");
			List<String[]> lines = csvParser.readAll();
			projectFont.clearCharacters();
			if (lines.size() > 0) {
				for (int i = 0; i < lines.size(); i++ ) {
					String[] line = lines.get(i);
					if (line.length == 1) {
						if (addFontCharacter(line[0])) count++;
						else failed++;
					}
					else if (line.length == 2) {
						try {
							// A record whose first field is empty throws here, as does a width
							// that stringToShort rejects; either case counts as one failure and
							// the loop goes on.
							char c = line[0].charAt(0);
							Short width = StringUtility.stringToShort(line[1]);
							projectFont.setCharWidth(c, width);
							count++;
						} catch (Exception e) {
							failed++;
						}
					}
					else {
						failed++;
					}
				}
			}
		} catch (Exception e) {
			ApplicationEngine.getDesktop().outputMessageBox("Failed to import", "The import failed due to a file error: " + e.getMessage());
		}
		finally {
			// Closing is always attempted, and errors from it are ignored so they cannot mask the
			// counts.
			try { csvParser.closeFile(); } catch (Exception e) {}
		}
		result[0] = count;
		result[1] = failed;
		return result;
	}
	
	/**
	 * Expects four hex digits, one separator character, then the width: "0041 7" gives
	 * hexStringToChar("0041") and width "7". A line shorter than five characters makes substring
	 * throw, which returns false and is counted as failed.
	 */
	private boolean addFontCharacter(String strLine) {
		try {
			char c = StringUtility.hexStringToChar(strLine.substring(0,4));
			Short width = StringUtility.stringToShort(strLine.substring(5));
			projectFont.setCharWidth(c, width);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("add")) {
			String character = txtCharacter.getText();
			String width = txtCharWidth.getText();
			// An empty width falls back to the text of the Default Character Width field. An empty
			// character makes Add do nothing.
			if (width.equals("")) width = txtDefaultCharWidth.getText();
			if (!character.equals("")) {
				// Rows already holding this character are removed first, so each character appears
				// once in the table. The new row is appended at the end until Sort is used.
				int[] rows = tblCharacters.getRowsWithValueInColumn(FONT_CHAR, character);
				if (rows.length > 0) tblCharacters.removeRows(rows, true);
				DataObjectDeclaration row = new DataObjectDeclaration(null);
				row.declareDataField(FONT_CHAR, character);
				row.declareDataField(FONT_CHAR_WIDTH, width);
				tblCharacters.addRow(false, false, row.getDataFields());
				// Only the first character of the text is used as the key, and the width text is
				// converted with stringToShort.
				projectFont.setCharWidth(character.charAt(0), StringUtility.stringToShort(width));
				setDataChanged(true);
			}
		}
		else if (actionCommand.equals("remove")) {
			// The keys are read from the selected rows before removeSelectedRows runs, because the
			// selection is gone afterwards. Each row's FONT_CHAR value is the key removed from the
			// snapshot's character map.
			List<DataFieldRow> selRows = tblCharacters.getSelectedDataFieldRows();
			for (int i=0; i < selRows.size(); i++ ) {
				String key = selRows.get(i).getDataField(FONT_CHAR.getName()).getValue();
				projectFont.getFontCharacters().remove(key);
			}
			tblCharacters.removeSelectedRows();
		}
		else if (actionCommand.equals("sort")) {
			reloadCharacterTable();
		}
		else if (actionCommand.equals("import")) {
			importFontDefinition();
		}
		else if (actionCommand.equals("export")) {
			exportFontDefinition();
		}
		// Every command, handled or not, is also passed to the parent handler, so commands from
		// the parent's own controls are still processed.
		super.actionPerformed(e);
	}

}
