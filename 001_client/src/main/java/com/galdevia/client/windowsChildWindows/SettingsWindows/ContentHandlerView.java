package com.galdevia.client.windowsChildWindows.SettingsWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.contentManager.ContentViewerInfo;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.ContentTypeCellRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

public class ContentHandlerView extends SettingsView implements ComponentListener, DataFieldTable.DataFieldTableListener, ActionListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "ContentHandlerView";
	
	public static final String STD_FILE_VIEWER = "LD Standard Viewer";

	public static final String INPUT_ARG_TOKEN = "%s";
	
	protected static final int ROW = 20;

	protected static final int VIEW_WIDTH = 800;

	protected static final int VIEW_HEIGHT = 600;
	
	private static final int SELECT_VIEWER_COLUMN = 4;

	private static final String EXTENSION_PREFIX = "EXT_";
	
	private static final String STD_INPUT_ARGS_STYLE = INPUT_ARG_TOKEN;
	
	private JPanel pnlHeader;

	private JPanel pnlButtons;

	private JTextField txtNewExtension;

	private JComboBox jcbNewExtensionType;

	private JButton btnAddFileExtension;
	
	private JButton btnRemoveFileExtension;
	
	private JButton btnsetDefaultViewer;
	
	private JButton btnUseViewerAsStandard;

	private static final String ACTION_ADD_FILE_EXTENSION = "add_file_extension";

	private static final String ACTION_REMOVE_FILE_EXTENSION = "remove_file_extension";
	
	private static final String ACTION_USE_VIEWER_AS_STANDARD = "use_viewer_as_standard";
	
	private static final String ACTION_SET_DEFAULT_VIEWER = "set_default_viewer";
	
	private DataFieldTable tblExtensions;
	
	private Map<String, Integer> mapExtensions;

	protected Rescaler rescaler = new Rescaler();

	private Integer selectedRow = null;
	
	/**
	 * The constructor.
	 * 
	 */
	public ContentHandlerView() {
		super("Content Handler View", VIEW_NAME);
		mapExtensions = new HashMap<String, Integer>();
		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));
		this.initialize();
		setEnabled(false);
		// Must run after initialize, because it fills tblExtensions.
		loadSettings();
		addComponentListener(this);
	}

	/**
	 * This method initializes this.
	 */
	private void initialize() {
		// The table is created before the button panel. updateButtonStates, called at the end of
		// createButtonPanel, reads the table only when a row is selected.
		createHeaderPanel();
		createExtensionTable();
		createButtonPanel();
		
		// this panel
		this.setLayout(new BorderLayout());
		add(tblExtensions, BorderLayout.CENTER);
		add(pnlHeader, BorderLayout.NORTH);
		add(pnlButtons, BorderLayout.EAST);

		// Only the header panel is registered, so resizing rescales only the header.
		rescaler.addComponent(pnlHeader, true, false, false, false);
	}

	private void createHeaderPanel() {
		// Header panel with Caption
		pnlHeader = new JPanel(null);
		Dimension size = new Dimension(VIEW_WIDTH, ROW + 2);
		pnlHeader.setMinimumSize(size);
		pnlHeader.setMaximumSize(size);
		pnlHeader.setPreferredSize(size);

		GuiUtil.newBigLabel(0, 0, VIEW_WIDTH, "Content Handler Programs", pnlHeader);
	}
	
	private void createButtonPanel() {
		final int pnlWidth = 200;
		final int pnlHeight = 270;
		// 200 - 40 = 160 pixels, leaving room inside the 180-pixel-wide bordered subpanel.
		final int itemWidth = pnlWidth - 40;
		
		int y = 5;
		
		// button Panel
		pnlButtons = new JPanel(null);
		Dimension size = new Dimension(pnlWidth, pnlHeight);
		pnlButtons.setMinimumSize(size);
		pnlButtons.setMaximumSize(size);
		pnlButtons.setPreferredSize(size);

		// create subpanel for new extension
		JPanel pnlAddExtension = new JPanel(null);
		// Items inside stack from y 5 in steps of 25, 25 and 25, then 40, so the add button sits
		// at y 120 within this 160-high subpanel.
		pnlAddExtension.setBounds(10, 5, pnlWidth - 20, 160);
		pnlAddExtension.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// label file extension
		JLabel lblNewExtension = new JLabel("File extension");
		lblNewExtension.setBounds(10, y, itemWidth, 20);
		y += 25;

		// Text field for new extension
		txtNewExtension = new JTextField();
		txtNewExtension.setBounds(10, y, itemWidth, 20);
		y += 25;

		// label file extension type
		JLabel lblNewType = new JLabel("File type");
		lblNewType.setBounds(10, y, itemWidth, 20);
		y += 25;
		
		// Combo Box for new extension type
		jcbNewExtensionType = new JComboBox(Repository.CONTENT_TYPE_NAMES);
		jcbNewExtensionType.setBounds(10, y, itemWidth, 20);
		y += 40;

		// Add file extension button
		btnAddFileExtension = new JButton("Add file extension");
		btnAddFileExtension.setActionCommand(ACTION_ADD_FILE_EXTENSION);
		btnAddFileExtension.addActionListener(this);
		btnAddFileExtension.setBounds(10, y, itemWidth, 20);
		btnAddFileExtension.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		pnlAddExtension.add(lblNewExtension);
		pnlAddExtension.add(txtNewExtension);
		pnlAddExtension.add(lblNewType);
		pnlAddExtension.add(jcbNewExtensionType);
		pnlAddExtension.add(btnAddFileExtension);
		

		// Remove file extension button
		btnRemoveFileExtension = new JButton("Remove file extension");
		btnRemoveFileExtension.setActionCommand(ACTION_REMOVE_FILE_EXTENSION);
		btnRemoveFileExtension.addActionListener(this);
		// y 180 places this button below the subpanel, which ends at 5 + 160 = 165.
		btnRemoveFileExtension.setBounds(20, 180, itemWidth, 20);
		btnRemoveFileExtension.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));

		// Use viewer as standard viewer for all files of the same type
		btnUseViewerAsStandard = new JButton("Use viewer as standard");
		btnUseViewerAsStandard.setActionCommand(ACTION_USE_VIEWER_AS_STANDARD);
		btnUseViewerAsStandard.addActionListener(this);
		btnUseViewerAsStandard.setBounds(20, 210, itemWidth, 20);
		btnUseViewerAsStandard.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));

		// Set default viewer
		btnsetDefaultViewer = new JButton("Set default viewer");
		btnsetDefaultViewer.setActionCommand(ACTION_SET_DEFAULT_VIEWER);
		btnsetDefaultViewer.addActionListener(this);
		btnsetDefaultViewer.setBounds(20, 235, itemWidth, 20);
		btnsetDefaultViewer.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_COPY));
		
		pnlButtons.add(pnlAddExtension);
		pnlButtons.add(btnRemoveFileExtension);
		pnlButtons.add(btnUseViewerAsStandard);
		pnlButtons.add(btnsetDefaultViewer);
		
		updateButtonStates();
	}

	private void updateButtonStates() {
		boolean isRowSelected = selectedRow != null;
		boolean activateRemoveButton = isRowSelected &&
				tblExtensions.getRow(selectedRow, Repository.FILE_STANDARD_TYPE.getName()).getValue().equals("false");
		btnRemoveFileExtension.setEnabled(activateRemoveButton); // activate only if no standard extension selected
		btnUseViewerAsStandard.setEnabled(isRowSelected);
		btnsetDefaultViewer.setEnabled(isRowSelected);
	}

	private void createExtensionTable() {
		tblExtensions = new DataFieldTable();
		tblExtensions.addColumn(Repository.FILE_EXTENSION, "Extension", 70, false);
		tblExtensions.addColumn(Repository.FILE_TYPE, "File Type", 80, false);
		tblExtensions.addColumn(Repository.FILE_VIEWER, "Viewer", 150, true);
		tblExtensions.addColumn(Repository.FILE_INPUT_ARG_STYLE, "Input Arg Style", 50, true);
		tblExtensions.addColumn(Repository.FILE_SELECT_VIEWER, "", 30, true);
		// Zero-width column that only carries the standard flag for updateButtonStates.
		tblExtensions.addColumn(Repository.FILE_STANDARD_TYPE, "", 0, false);
		tblExtensions.setDropEnabled(true);
		tblExtensions.setPopupMenu(null);
		tblExtensions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblExtensions.setGridVisible(true);
		tblExtensions.setupDefaultCellRenderers();
		
		// set Button renderer for 'select viewer' column
	   ButtonRenderer brSelectViewer = new ButtonRenderer("...");
	   // SELECT_VIEWER_COLUMN (4) must match the position of FILE_SELECT_VIEWER in the addColumn
	   // order above.
	   tblExtensions.setCellRenderer(SELECT_VIEWER_COLUMN, brSelectViewer);
		
		// set Button editor for 'select viewer' column
		ButtonEditor beSelectViewer = new ButtonEditor("...");
		tblExtensions.setCellEditor(SELECT_VIEWER_COLUMN, beSelectViewer);
		
		// set the file type renderer for file type column
		ContentTypeCellRenderer ctRenderer = new ContentTypeCellRenderer(
				tblExtensions, Repository.FILE_TYPE.getName());
		// Index 1 is the FILE_TYPE column in the addColumn order above.
		tblExtensions.setCellRenderer(1, ctRenderer);
		
		// set Autoresize mode
		tblExtensions.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// add this as table listener
		tblExtensions.addTableListener(this);
	}
	
	public void setActiveDataObject(DataObject activeChannel) {
		// ignore
	}

	public void setEnabled(boolean enabled) {
		// ignore
	}

	@Override
	public void refresh() {
		// ignore
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
	}

	public void setEditable(boolean editable) {
		// ignore
	}

	/*
	 * some component listener methods
	 */
	public void componentHidden(ComponentEvent arg0) {
	}

	public void componentMoved(ComponentEvent arg0) {
	}

	public void componentShown(ComponentEvent arg0) {
	}

	/**
	 * Rescale the components if they are being resized
	 */
	public void componentResized(ComponentEvent arg0) {
		rescaler.rescaleComponents(getSize());
		repaint();
	}

	/**
	 * Builds a new table (if client settings do not contain entries for the
	 * content handler feature)
	 */
	private void buildNewTable() {
		// CONTENT_TYPE_EXTENSIONS is indexed in parallel with CONTENT_TYPE_NAMES. The index i
		// becomes the stored file type, and every row built here is standard.
		for (int i = 0; i < Repository.CONTENT_TYPE_NAMES.length; i++) {
			String[] extensions = Repository.CONTENT_TYPE_EXTENSIONS[i];
			for (int k = 0; k < extensions.length; k++) {
				addRowToTable(extensions[k], i, STD_FILE_VIEWER, STD_INPUT_ARGS_STYLE, true);
			}
		}
	}

	/**
	 * Builds the extension table according to the settings elements put in.
	 * 
	 * @param fileViewerElement the parent element containing the 
	 *                          extension elements
	 */
	@SuppressWarnings("unchecked")
	private void buildTableFromSettings(Element fileViewerElement) {
		List<Element> children = fileViewerElement.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element e = children.get(i);
			if (e != null) {
				// Element names are EXTENSION_PREFIX plus the extension, so "EXT_pdf" yields
				// "pdf".
				String extension = e.getName().substring(EXTENSION_PREFIX.length());
				// Extensions that ContentManager knows (non-zero type) are marked standard, and
				// updateButtonStates keeps Remove disabled for them.
				boolean standardType = ContentManager.getContentFileType(extension) != Repository.CONTENT_TYPE_BINARY;
				String text = e.getText();
				// Each stored entry has the form viewer¤type¤argStyle, e.g. "LD Standard
				// Viewer¤2¤%s" gives viewer "LD Standard Viewer", type 2 and arg style "%s". The
				// first two fields must be present, and the type must parse as an int.
				String[] values = text.split("¤");
				String viewer = values[0];
				int fileType = Integer.parseInt(values[1]);
				// input args style specification is optional
				String argStyle = (values.length > 2) ? values[2] : STD_INPUT_ARGS_STYLE;
				addRowToTable(extension, fileType, viewer, argStyle, standardType);
			}
		}
	}

	/**
	 * Add a row to the extension table if an entry for this extension is
	 * not already present in the table. If the extension is already present
	 * in the table do not add a second entry and return <code>false</code>.
	 * 
	 * @param extension     the file extension
	 * @param fileType      the associated file type
	 * @param viewer        the file viewer
	 * @param isStandardType indicator that this is a standard type that can not be 
	 *                       deleted.
	 * @return <code>true</code> if the row has been added, <code>false</code> if 
	 *         the extension is already present in the table.
	 */
	private boolean addRowToTable(String extension, int fileType, String viewer, 
																String argStyle, boolean isStandardType) {
		// Duplicates are detected by a case-insensitive match on the extension, and an existing entry is
		// never overwritten.
		for (String existing : mapExtensions.keySet()) {
			if (existing.equalsIgnoreCase(extension)) {
				// extension is already present -> do nothing
				return false;
			}
		}
		DataObjectDeclaration row = new DataObjectDeclaration(null);
		row.declareDataField(Repository.FILE_EXTENSION, extension);
		row.declareDataField(Repository.FILE_TYPE, ""
				+ fileType);
		row.declareDataField(Repository.FILE_VIEWER, viewer);
		row.declareDataField(Repository.FILE_INPUT_ARG_STYLE, argStyle);
		row.declareDataField(Repository.FILE_SELECT_VIEWER, "true");
		row.declareDataField(Repository.FILE_STANDARD_TYPE, "" + isStandardType);
		tblExtensions.addRow(true, false, row.getDataFields());
		// The map is the source of the file type written by saveSettings, so it must stay in step
		// with the table rows.
		mapExtensions.put(extension, fileType);
		
		return true;
	}

	/**
	 * Deletes the currently selected row and
	 * removes it from the extension map.
	 */
	private void deleteRowFromTable() {
		// The extension is read from the row before the row is removed, since the index is no
		// longer valid afterwards.
		mapExtensions.remove(tblExtensions.getRow(selectedRow, 
				Repository.FILE_EXTENSION.getName()).getValue());
		tblExtensions.removeRow(selectedRow);
		// Cleared because the stored index may now point to a different row or past the end.
		selectedRow = null;
		settingsChanged = true;
	}
	
	/**
	 * Static method that tries to find a specific viewer settings for 
	 * the given file extension in the global client settings. If it 
	 * can't be found, returns default info.
	 * 
	 * @param extension the file extension
	 * @return the corresponding {@link ContentViewerInfo}.
	 */
	@SuppressWarnings("unchecked")
	public static ContentViewerInfo getViewer(String extension) {
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
      /*
       * Handle file viewer settings
       */
		Element fileViewerElement = clientConfig.getSettingElement(null, "FileViewers");
		if (fileViewerElement == null) {
			// Without any FileViewers settings, every extension gets the standard viewer and the
			// type ContentManager reports.
			return new ContentViewerInfo(STD_FILE_VIEWER, ContentManager.getContentFileType(extension), STD_INPUT_ARGS_STYLE);
		}
		List<Element> children = fileViewerElement.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Element e = children.get(i);
			if (e != null) {
				String ext = e.getName().substring(EXTENSION_PREFIX.length());
				// Lookup here ignores case, while mapExtensions in the view is keyed
				// case-sensitively.
				if (extension.equalsIgnoreCase(ext)) {
					String text = e.getText();
					// Same viewer¤type¤argStyle format as in buildTableFromSettings. Both parsers
					// must change together with saveSettings.
					String[] values = text.split("¤");
					String viewer = values[0];
					int fileType = Integer.parseInt(values[1]);
					// input args style specification is optional
					String argStyle = (values.length > 2) ? values[2] : STD_INPUT_ARGS_STYLE;
					return new ContentViewerInfo(viewer, fileType, argStyle);
				}
			}
		}
		return new ContentViewerInfo(STD_FILE_VIEWER, ContentManager.getContentFileType(extension), STD_INPUT_ARGS_STYLE);
	}
	
	
	@Override
	public void loadSettings() {
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
		/*
       * Handle file viewer settings
       */
		Element fileViewerElement = clientConfig.getSettingElement(null, "FileViewers");
		if (fileViewerElement != null) { // build table according to settings
			buildTableFromSettings(fileViewerElement);
		} else {
			// no settings -> use default file viewer for all known file types
			buildNewTable();
		}
	}

	@Override
	public void saveSettings() {
		// Nothing is written unless an edit or an action set settingsChanged.
		if (!settingsChanged) return;
		
		ClientConfig clientConfig = ApplicationEngine.getClientConfig();
      /*
       * Save file viewer settings
       */
		Element fileViewerElement = clientConfig.getOrCreateSettingElement(null, "FileViewers");
		
		// remove old settings parent element
	   fileViewerElement.removeContent();
		
		// add elements to parent, according to table
		for (int i = 0; i < tblExtensions.getRowCount(); i++) {
			DataFieldRow row = tblExtensions.getDataFieldRow(i);
			String extension = row.getDataField(Repository.FILE_EXTENSION.getName()).getValue();
			// The type is taken from mapExtensions, not from the table cell. Example: viewer "LD
			// Standard Viewer", type 0, style "%s" is stored as "LD Standard Viewer¤0¤%s".
			String viewerAndType = row.getDataField(Repository.FILE_VIEWER.getName()).getValue() + "¤" 
			  + mapExtensions.get(extension) + "¤" + row.getDataField(Repository.FILE_INPUT_ARG_STYLE.getName()).getValue();
			Element elExtension = clientConfig.getOrCreateSettingElement(fileViewerElement, 
					EXTENSION_PREFIX + extension);
			elExtension.setText(viewerAndType);
		}

		clientConfig.saveSettings();
	}

	/**
	 * Copies the viewer and arg style of the given row to every other row with the same numeric
	 * file type.
	 */
	private void setStandardViewer(int selectedRowIndex) {
		// get selected row info
		DataFieldRow selectedRow = tblExtensions.getDataFieldRow(selectedRowIndex);
		String selViewer = selectedRow.getDataField(Repository.FILE_VIEWER.getName()).getValue();
		String selArgStyle = selectedRow.getDataField(Repository.FILE_INPUT_ARG_STYLE.getName()).getValue();
		int selDataType = Integer.parseInt(selectedRow.getDataField(Repository.FILE_TYPE.getName()).getValue());

		// set the viewer of this row as standard viewer for all the lines of the same file type
		for (int i = 0; i < tblExtensions.getRowCount(); i++) {
			// The selected row already holds these values.
			if (i == selectedRowIndex) {
				continue; // do not have to change the viewer of the selected row
			}
			DataFieldRow row = tblExtensions.getDataFieldRow(i);
			int dataType = Integer.parseInt(row.getDataField(Repository.FILE_TYPE.getName()).getValue());
			if (selDataType == dataType) {
				tblExtensions.setValue(Repository.FILE_VIEWER, i, selViewer);
				tblExtensions.setValue(Repository.FILE_INPUT_ARG_STYLE, i, selArgStyle);
			}
		}
	}

	public void columnHeaderClicked(DataFieldTable treeTable,
			DataFieldColumn column, MouseEvent evt) {
		// ignore
	}

	public void nodesDropped(DataFieldTable treeTable, List<NodeData> nodesDropped) {
	   // ignore
	}

	public void tableRequestOpen(DataFieldTable treeTable,
													 List<DataFieldRow> selectedDataRows) {
		// ignore
	}

	public void tableRowDeleted(DataFieldTable treeTable, DataFieldRow treeNode) {
	   // ignore
	}
	
	public void tableClicked(DataFieldTable treeTable, MouseEvent e) {
	}

	public void tableChanged(DataFieldTable dataFieldTable) {
		this.settingsChanged = true;
	}

	public void tableRowSelected(DataFieldTable treeTable,
			DataFieldRow treeNode) {
		// Although multiple interval selection is allowed, only the single index returned here is
		// kept, and all actions apply to that row.
		selectedRow = tblExtensions.getSelectedRow();
		updateButtonStates();
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_ADD_FILE_EXTENSION)) { // Create new file extension definition
			// The combo index is used as the file type, matching the index used in buildNewTable.
			if (addRowToTable(txtNewExtension.getText(), jcbNewExtensionType.getSelectedIndex(), 
					STD_FILE_VIEWER, STD_INPUT_ARGS_STYLE, false)) {
				settingsChanged = true;
			}
		} else if (actionCommand.equals(ACTION_REMOVE_FILE_EXTENSION)) { // Remove file extension definition
			deleteRowFromTable();
		} else if (actionCommand.equals(ACTION_USE_VIEWER_AS_STANDARD)) { // Set current viewer as standard viewer for all files of the same content type
			// selectedRow is unboxed here. The button is enabled only while a row is selected.
			setStandardViewer(selectedRow);
			settingsChanged = true;
		} else if (actionCommand.equals(ACTION_SET_DEFAULT_VIEWER)) { // Replace current viewer with default viewer
			// Only the viewer is reset; the row's input arg style is kept.
			tblExtensions.setValue(Repository.FILE_VIEWER, selectedRow, STD_FILE_VIEWER);
			settingsChanged = true;
		}
		
		updateButtonStates();
	}

	/**
	 * Button renderer to display a button in this view
	 *
	 */
	public class ButtonRenderer extends JButton implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private String text;
	   
		public ButtonRenderer(String text) {
			this.text = text;
		}

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// One button instance is returned for every cell, always with the same label.
			setText(text);
			return this;
		}
	}

	/**
	 * Button editor to open a file explorer and select the
	 * proper file viewer for that given file
	 *
	 */
	public class ButtonEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		private JButton button;
		
		public ButtonEditor(String text) {
			// DefaultCellEditor needs an editor component, so a check box is passed. The cell
			// actually shows the button returned below.
			super(new JCheckBox());

			this.button = new JButton(text);			
		}
		
		public Component getTableCellEditorComponent(
				JTable table, Object value, boolean isSelected,
				int row, int column) {
			// The file chooser opens as soon as editing of the cell starts. On cancel, the row's
			// viewer and settingsChanged stay unchanged.
			if (column == SELECT_VIEWER_COLUMN) {
				// Open dialog
				JFileChooser jfcProgram = new JFileChooser();
				int returnVal = jfcProgram.showOpenDialog(ApplicationEngine.getDesktop());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = jfcProgram.getSelectedFile();
					String path = file.getAbsolutePath();
					// The absolute path of the chosen program replaces the viewer of the edited
					// row.
					tblExtensions.setValue(Repository.FILE_VIEWER, row, path);
					settingsChanged = true;
				}
			}
			return button;
		}
	}
}
