package com.galdevia.client.wizard.translationImportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.client.wizard.translationImportWizard.translationImporter.TranslationImporter;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The warnings pane of the translation import wizard. The importer adds one row per warning the
 * server returned; the translations of these rows have not been imported. Right-click lets the
 * user choose, per row, to overwrite the current translation with the imported one or to skip
 * it, as far as Repository.IMPORT_WARNING_ACTIONS allows for the warning type. Finish re-submits
 * the rows chosen for overwrite with warnings ignored and commits the import. A preview import
 * only lists the warnings and writes nothing.
 */
public class ImportWarningsPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	private static final int ROW = 20;
	
	private static final String ACTION_OVERWRITE = "overwrite";
	private static final String ACTION_SKIP = "skip";
	
	/**
	 * Indexes into Repository.IMPORT_WARNING_ACTIONS[warningType]. The third flag is not used
	 * here.
	 */
	private static final int FLAG_SKIP = 0;
	private static final int FLAG_OVERWRITE = 1;
	
	/**
	 * The choice made for a row; the values index DECISION_NAMES.
	 */
	private static final int DECISION_NONE = 0;
	private static final int DECISION_SKIP = 1;
	private static final int DECISION_OVERWRITE = 2;
	private static final String[] DECISION_NAMES = { "", "Skip", "Overwrite" };
	
	private static final int COL_ICON = 0;
	private static final int COL_ACTION = 6;
	private static final String[] COLUMN_NAMES = { "", "Warning", "String Identifier", "Source Text", "Current Translation", "Imported Translation", "Action" };
	private static final int[] COLUMN_WIDTHS = { 22, 170, 130, 130, 130, 130, 70 };
	
	private TranslationImportWizard wizard;
	private DataObject translationExportDataObject;
	private boolean isPreviewImport;
	private TranslationImporter importer = null;
	private boolean wizardPaneActivated = false;
	
	private JLabel lblFileName;
	private JLabel lblNumberOfWarnings;
	private JTable tblWarnings;
	private DefaultTableModel model;
	private JPopupMenu popupMenu;
	private JMenuItem mnuOverwrite;
	private JMenuItem mnuSkip;
	
	/**
	 * One entry per table row, in row order: the warning type, the dataset that was sent for the
	 * row and the choice made for it.
	 */
	private List<Integer> warningTypes = new ArrayList<Integer>();
	private List<MapleDataset> importedDatasets = new ArrayList<MapleDataset>();
	private List<Integer> decisions = new ArrayList<Integer>();
	
	public ImportWarningsPanel(TranslationImportWizard wizard, DataObject translationExportDataObject, Rescaler rescaler, boolean isPreviewImport) {
		super(null);
		this.wizard = wizard;
		this.translationExportDataObject = translationExportDataObject;
		this.isPreviewImport = isPreviewImport;
		
		int y = 15;
		// Same table width as the wizard's preview pane. TranslationImportWizard hides Wizard's
		// WINDOW_WIDTH with a private constant of the same value, hence the cast.
		int width = ((Wizard) wizard).WINDOW_WIDTH - 20 - 100;
		
		String mainLabel;
		if (!isPreviewImport)
			mainLabel = "Import Warnings";
		else
			mainLabel = "Import Warnings (Preview Import)";
		
		JLabel[] lblMain = GuiUtil.newBigLabel(5, y, width, mainLabel, this);
		rescaler.addComponent(lblMain[0], true, false, false, false);
		
		y += ROW * 1.5;
		
		lblFileName = GuiUtil.newLabel(5, y, width, "", this);
		
		y += ROW;
		
		lblNumberOfWarnings = GuiUtil.newLabel(5, y, width, "", this);
		
		y += ROW * 1.5;
		
		model = new DefaultTableModel(COLUMN_NAMES, 0) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
			@Override
			public Class<?> getColumnClass(int column) {
				// The icon column is drawn by JTable's default icon renderer.
				if (column == COL_ICON)
					return ImageIcon.class;
				return String.class;
			}
		};
		
		tblWarnings = new JTable(model);
		tblWarnings.setFillsViewportHeight(true);
		tblWarnings.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tblWarnings.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i = 0; i < COLUMN_WIDTHS.length; i++)
			tblWarnings.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
		
		createPopupMenu();
		tblWarnings.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopupMenu(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupMenu(e);
			}
		});
		
		JScrollPane scrollPane = new JScrollPane(tblWarnings);
		scrollPane.setBounds(5, y, width, 400);
		rescaler.addComponent(scrollPane, true, true, false, false);
		add(scrollPane);
		
		y += 400 + ROW;
		
		Dimension preferredSize = new Dimension(width + 20, y);
		setPreferredSize(preferredSize);
		
		updateInformation();
	}
	
	private void createPopupMenu() {
		popupMenu = new JPopupMenu();
		
		mnuOverwrite = new JMenuItem("Overwrite with imported translation");
		mnuOverwrite.setActionCommand(ACTION_OVERWRITE);
		mnuOverwrite.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		mnuOverwrite.addActionListener(this);
		popupMenu.add(mnuOverwrite);
		
		mnuSkip = new JMenuItem("Skip import of translation");
		mnuSkip.setActionCommand(ACTION_SKIP);
		mnuSkip.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		mnuSkip.addActionListener(this);
		popupMenu.add(mnuSkip);
	}
	
	/**
	 * A right-click on a row outside the selection selects that row first. Each item is enabled
	 * when at least one selected row allows it; a preview import allows neither.
	 */
	private void showPopupMenu(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		
		int row = tblWarnings.rowAtPoint(e.getPoint());
		if (row == -1)
			return;
		if (!tblWarnings.isRowSelected(row))
			tblWarnings.setRowSelectionInterval(row, row);
		
		boolean canOverwrite = false;
		boolean canSkip = false;
		if (!isPreviewImport) {
			int[] rows = tblWarnings.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				canOverwrite |= isActionAllowed(rows[i], FLAG_OVERWRITE);
				canSkip |= isActionAllowed(rows[i], FLAG_SKIP);
			}
		}
		mnuOverwrite.setEnabled(canOverwrite);
		mnuSkip.setEnabled(canSkip);
		
		popupMenu.show(tblWarnings, e.getX(), e.getY());
	}
	
	private boolean isActionAllowed(int row, int flag) {
		return Repository.IMPORT_WARNING_ACTIONS[warningTypes.get(row)][flag];
	}
	
	/**
	 * Sets the choice on every selected row that allows it.
	 */
	private void setDecision(int decision, int flag) {
		int[] rows = tblWarnings.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			if (isActionAllowed(rows[i], flag)) {
				decisions.set(rows[i], decision);
				model.setValueAt(DECISION_NAMES[decision], rows[i], COL_ACTION);
			}
		}
		updateInformation();
		updateFinishButton();
	}
	
	/**
	 * A row is resolved when a choice was made for it, or when its warning type allows no choice.
	 */
	private boolean isAllResolved() {
		for (int i = 0; i < decisions.size(); i++) {
			if (decisions.get(i) == DECISION_NONE &&
					(isActionAllowed(i, FLAG_OVERWRITE) || isActionAllowed(i, FLAG_SKIP)))
				return false;
		}
		return true;
	}
	
	/**
	 * The wizard disables Finish when the pane is entered. It is enabled once every row is
	 * resolved, and at once for a preview import.
	 */
	private void updateFinishButton() {
		if (!wizardPaneActivated)
			return;
		wizard.setButtonState(Wizard.ButtonNames.FINISH, isPreviewImport || isAllResolved(), true);
	}
	
	private void updateInformation() {
		int numOverwrite = 0;
		int numSkip = 0;
		for (int i = 0; i < decisions.size(); i++) {
			if (decisions.get(i) == DECISION_OVERWRITE)
				numOverwrite++;
			else if (decisions.get(i) == DECISION_SKIP)
				numSkip++;
		}
		lblNumberOfWarnings.setText("<html><b>Warnings:</b> " + decisions.size() +
				" &nbsp; <b>Overwrite:</b> " + numOverwrite + " &nbsp; <b>Skip:</b> " + numSkip + "</html>");
	}
	
	private static ImageIcon getWarningIcon(int warningType) {
		switch (warningType) {
		case Repository.IMPORT_ERROR_IMPORT_FAILED:
		case Repository.IMPORT_ERROR_FAILED_TO_UPDATE_TRANSLATION:
			return ResourceManager.getResource(ResourceManager.RES_ICON_ERROR);
		case Repository.IMPORT_ERROR_STRING_MISSING:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_STRING_MISSING);
		case Repository.IMPORT_WARNING_TOO_MANY_CHARACTERS:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_CHARACTERS);
		case Repository.IMPORT_WARNING_TOO_MANY_PIXELS:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_PIXELS);
		case Repository.IMPORT_WARNING_OUT_OF_DATE:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD);
		case Repository.IMPORT_WARNING_OUT_OF_DATE_OLD_TRANSLATION_EXISTS:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD_OLDER_EXIST);
		case Repository.IMPORT_WARNING_OUT_OF_DATE_NEWER_TRANSLATION_EXISTS:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_OOD_NEWER_EXIST);
		case Repository.IMPORT_WARNING_NEWER_TRANSLATION_EXISTS:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_NEWER_EXIST);
		case Repository.IMPORT_WARNING_STATUS_MANUALLY_CHANGED_RETRANSLATE:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_STATUS_MANUAL_YELLOW);
		case Repository.IMPORT_WARNING_STATUS_MANUALLY_CHANGED_TRANSLATED:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARN_STATUS_MANUAL_GREEN);
		default:
			return ResourceManager.getResource(ResourceManager.RES_ICON_WARNING);
		}
	}
	
	/**
	 * The field's text, or "" when the dataset or the field is missing.
	 */
	private static String getValue(MapleDataset dataset, FieldDefinition fieldDefinition) {
		if (dataset == null)
			return "";
		MapleDataField dataField = dataset.getDataField(fieldDefinition);
		if (dataField == null || dataField.getValue() == null)
			return "";
		return dataField.getValue();
	}
	
	public void setImporter(TranslationImporter importer) {
		this.importer = importer;
		lblFileName.setText("<html><b>Import file:</b> " + importer.getFileName() +
				" &nbsp; <b>Translation export:</b> " + importer.getTranslationExportDataObject().getDataName() + "</html>");
	}
	
	public void clearWarningTable() {
		model.setRowCount(0);
		warningTypes.clear();
		importedDatasets.clear();
		decisions.clear();
		updateInformation();
	}
	
	/**
	 * Adds one row. warning is the dataset the server returned (type, current texts), and
	 * importedDataset the row sent from the import file with the same string id.
	 */
	public void addImportWarning(MapleDataset warning, MapleDataset importedDataset) {
		int warningType = warning.getDataField(Repository.IMPORT_WARNING_TYPE).getValueInt();
		
		String identifier = getValue(importedDataset, Repository.STRING_IDENTIFIER_NAME);
		if (identifier.equals(""))
			identifier = getValue(warning, Repository.STRING_IDENTIFIER_NAME);
		
		warningTypes.add(warningType);
		importedDatasets.add(importedDataset);
		decisions.add(DECISION_NONE);
		
		model.addRow(new Object[] {
				getWarningIcon(warningType),
				Repository.IMPORT_WARINGS[warningType],
				identifier,
				getValue(warning, Repository.CURRENT_STRING_TEXT),
				getValue(warning, Repository.CURRENT_TRANSLATION_TEXT),
				getValue(importedDataset, Repository.TARGET_LANGUAGE_TEXT),
				DECISION_NAMES[DECISION_NONE] });
		
		updateInformation();
	}
	
	public void refreshTableSize() {
		tblWarnings.revalidate();
		tblWarnings.repaint();
		updateInformation();
	}
	
	public void setWizardPaneActivated(boolean activated) {
		this.wizardPaneActivated = activated;
		updateFinishButton();
	}
	
	/**
	 * Re-submits the rows chosen for overwrite with warnings ignored, then commits the import.
	 */
	public void finishImport() {
		// Nothing is written in a preview import.
		if (isPreviewImport)
			return;
		
		List<MapleDataset> datasets = new ArrayList<MapleDataset>();
		for (int i = 0; i < decisions.size(); i++) {
			if (decisions.get(i) == DECISION_OVERWRITE)
				datasets.add(importedDatasets.get(i));
		}
		
		if (!datasets.isEmpty() && importer != null) {
			ApplicationEngine.getDesktop().showWaitMessage("Importing translations, please wait...");
			importer.executeImportBatch(datasets, isPreviewImport, true);
			ApplicationEngine.getDesktop().hideWaitMessage();
		}
		
		commitImport();
	}
	
	/**
	 * Tells the server that the import of this translation export is complete, then refreshes the
	 * data. A preview import has written nothing, so nothing is committed.
	 */
	public void commitImport() {
		if (isPreviewImport)
			return;
		
		ServerConnection connection = translationExportDataObject.getConnectionManager().getConection();
		
		MapleExecution execution = connection.createExecution();
		
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName(Tasks.COMMIT_TRANSLATION_IMPORT);
		statement.setObjectName("TranslationExport");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.PROJECT_ID, translationExportDataObject.getProjectId());
		statement.createWhereField(Repository.TRANSLATION_EXPORT_ID, translationExportDataObject.getDataId());
		
		if (!connection.executeStatement(execution))
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		
		DataController.refreshAndWait();
	}
	
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals(ACTION_OVERWRITE))
			setDecision(DECISION_OVERWRITE, FLAG_OVERWRITE);
		else if (actionCommand.equals(ACTION_SKIP))
			setDecision(DECISION_SKIP, FLAG_SKIP);
	}
}
