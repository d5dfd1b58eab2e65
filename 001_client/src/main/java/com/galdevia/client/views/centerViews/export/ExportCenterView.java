/*
 * Shows a preview of the strings that the active export template would export, with an information
 * bar for the counts below it, and places an ExportDetailsView in the bottom container. The
 * template's column string is parsed by StringExporter into column definitions, which become the
 * preview table's columns, each with a width and a title. showPreviewData rebuilds those columns
 * and then runs the ExportStringsForTranslation task in preview mode for a date range. The first
 * returned dataset carries the total row count, and each later dataset becomes one preview row.
 * setActiveDataObject rebuilds the columns when a different template is chosen.
 */
package com.galdevia.client.views.centerViews.export;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.exporters.ExportColumnDefinition;
import com.galdevia.client.exporters.StringExporter;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.snapshotDataClasses.LanguageSnapshot;
import com.galdevia.client.views.centerViews.CenterView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class ExportCenterView extends CenterView {

	private static final long serialVersionUID = 1L;
	
	public static final String VIEW_NAME = "ExportCenterView";
	
	private DataFieldTable tblExportPreview;
	
	private JLabel lblInformation;
	
	/**
	 * The export total reported by the server; updateInformationBar lowers it to the preview row
	 * count when fewer rows arrive.
	 */
	private Integer totalNumberOfRows = 0;
	
	private ExportDetailsView exportDetailsView = null;
	
	/**
	 * This is the default constructor
	 */
	public ExportCenterView(String text) {
		
		super(text, VIEW_NAME);
		
		setSuportedDataTypes(Repository.DATA_TYPE_ID_EXPORT_TEMPLATE);
		
		setParentSupportEnabled(false);
		
		this.setViewIcon(ResourceManager.getResource(
				ResourceManager.RES_ICON_EXPORT));
		
        exportDetailsView = new ExportDetailsView("Export Details");
        
        bottomViewContainer.addView(exportDetailsView, false);
		
        initialize();		
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		tblExportPreview = new DataFieldTable();
		tblExportPreview.setDropEnabled(false);
		tblExportPreview.setPopupMenu(null);
		tblExportPreview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblExportPreview.setGridVisible(true);
		tblExportPreview.setupDefaultCellRenderers();
		tblExportPreview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
        JPanel pnlInfoBar = new JPanel(null);
        pnlInfoBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        pnlInfoBar.setPreferredSize(new Dimension(2000, 22));

        lblInformation =  new JLabel();
        lblInformation.setBounds(10, 0, 600, 20);
        pnlInfoBar.add(lblInformation);
		
		this.setLayout(new BorderLayout());
		this.add(tblExportPreview, BorderLayout.CENTER);
		this.add(pnlInfoBar, BorderLayout.SOUTH);
	}

	private void setupPreviewTableColumns() {
		
		tblExportPreview.removeAllColumns();
		
		// With no active template, the table is left without columns after the removal above.
		if (getActiveDataObject() != null) {
			String columns = getActiveDataObject().getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
			addColumnsFromString(columns);
		}
		
		tblExportPreview.setupDefaultCellRenderers();
		tblExportPreview.refresh();
		revalidate();
		repaint();
	}
	
	/**
	 * Add columns from the format export column string
	 * 
	 * @param columns the format export column string
	 */
	private void addColumnsFromString(String columns) {
		List<ExportColumnDefinition> listOfColumns = StringExporter.createListOfColumnDefinitions(columns);
		Project project = ProjectManager.getProject(getActiveDataObject().getProjectId()); 
		for (int i=0; i<listOfColumns.size();i++){
			ExportColumnDefinition colDef = listOfColumns.get(i);
			String dataName = colDef.getColumnName();
			String languageCode = colDef.getLangaugeCode();
			String countryCode = colDef.getCountryCode();
			FieldDefinition field = Repository.STRING_EXPORT_COLUMNS.get(dataName);
			if (field != null) {
				String description = field.getDescription();
				// A target-language column gets the project language's name added to its title in
				// parentheses, so several target languages can be told apart.
				if (dataName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
					LanguageSnapshot language = project.getProjectLanguage(languageCode, countryCode);
					if (language != null) {
						description += " (" + language.getLanguageName() + ")";  
					}
				}
				// The width is the field length times 8 pixels, and a length of 0 counts as 300:
				// length 50 gives 400 pixels, and length 0 gives 2400.
				int lenght = field.getLength().intValue() == 0 ? 300 : field.getLength().intValue();
				tblExportPreview.addColumn(field, description, lenght * 8, false);
			} else {
				if (colDef.getColumnName().equals(Repository.CUSTOM_FIELD.getName())){
					// For custom-field columns, the slot that otherwise holds the language code
					// holds the custom field's id.
					String customId = colDef.getLangaugeCode();
					CustomFieldSnapshot customField = project.getCustomField(customId);
					if (customField != null) {
						tblExportPreview.addColumn(Repository.CUSTOM_FIELD_NAME, customField.getCustomFieldName(), 50, false);
					}
				} else {
					// Any other name is looked up as a project language and titled with the
					// language name followed by the column name; if no language or custom field
					// matches, no column is added.
					LanguageSnapshot projLang = project.getProjectLanguage(languageCode, countryCode);
					if (projLang != null){
						tblExportPreview.addColumn(Repository.LANGUAGE_NAME, projLang.getLanguageName() + " " + dataName, 300, false);
					} 
				}
			}
		}
	}
	
	@Override
	public void refresh() {

	}
	
	@Override
	public boolean viewWillClose() {
		return true;
	}
	
	@Override
	public void setActiveDataObject(DataObject activeObject) {

		DataObject previousDataObject = getActiveDataObject();
		super.setActiveDataObject(activeObject);
		
		// Clearing the template stops here and leaves the current columns in place.
		if (activeObject == null)
			return;
		
		// When no template was active before, the columns are not built here; showPreviewData
		// builds them.
		if (previousDataObject != null) {
			if (activeObject == previousDataObject) {
				String columnsNew = activeObject.getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
				String columnsOld = activeObject.getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
				if (!columnsNew.equals(columnsOld)){
					setupPreviewTableColumns();
				}
			} else {
				setupPreviewTableColumns();
			}
		}
		
	}
	
	@Override
	public void setEditable(boolean enabled) {
	}

	private void updateInformationBar() {
		Integer numRows = tblExportPreview.getRowCount();
        
		// Example: the server reports 40 rows to export and 40 rows arrive, so the total stays 40;
		// if only 30 arrived, the total would drop to 30.
		if (numRows < totalNumberOfRows) {
			totalNumberOfRows = numRows;
		}

		String info;
		if (numRows != 1) {
			info = numRows.toString() + " strings";
		} else {
			info = "1 string";
		}
		// Below 100 preview rows the bar also states the total, such as "Preview of first 40
		// strings. The total number strings to be exported will be 40 strings."; at 100 or more it
		// names only the preview count.
		if (numRows<100){
        	lblInformation.setText("Preview of first " + info + ". The total number strings to be exported will be " + totalNumberOfRows.toString() + " strings.");
		} else {
	        lblInformation.setText("Preview of first " + info + " to be exported.");
		}
	}
	
	/**
	 * Display and update the preview window. 
	 * 
	 * @param startDate the start date to filter the exported strings
	 * @param endDate the end date to filter the exported strings
	 */
	public void showPreviewData(String startDate, String endDate) {

		// Old rows are removed and the columns are rebuilt from the template's current column
		// string, so they match the template even if it was edited since it was selected.
		tblExportPreview.clearTable();

		setupPreviewTableColumns();
		
		// Without a template there is no id to query, so the method returns before the cursor or
		// wait message change.
		if (getActiveDataObject() == null)
			return;
		
		ApplicationEngine.setCursorWait(this);
		
		ServerConnection connection = getActiveDataObject().getConnectionManager().getConection();
		MapleExecution exe = connection.createExecution();
		MapleStatement statement = exe.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ExportStringsForTranslation");
		statement.setObjectName("ExportTemplate");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.EXPORT_TEMPLATE_ID, getActiveDataObject().getDataId());
		statement.createWhereField(Repository.START_DATE, startDate);
		statement.createWhereField(Repository.END_DATE, endDate);
		// The preview flag and the date range are sent as WHERE fields of one TASK statement on
		// the template.
		statement.createWhereField(Repository.EXPORT_PREVIEW, "true");
		
		ApplicationEngine.getDesktop().showWaitMessage("Refreshing preview data. Please wait...");
		if (connection.executeStatement(exe)) {
			MapleResultset resultset = exe.firstResultset();
			List<MapleDataset> datasets = null;
			if (resultset != null) {
				datasets = resultset.getDatasets();
				// An empty result hides the wait message and restores the cursor, then returns
				// without showing result messages or updating the information bar.
				if (datasets.size()==0) {
					ApplicationEngine.getDesktop().hideWaitMessage();
					ApplicationEngine.setCursorNormal(this);
					return;
				}
				MapleDataset dataset = datasets.get(0);
				// Dataset 0 holds only the ROWS total; the strings start at index 1.
				totalNumberOfRows = dataset.getDataField(Repository.ROWS.getName()).getValueInt(); // get the total number of rows to be exported
			}
			String columns = getActiveDataObject().getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
			List<ExportColumnDefinition> listOfColumns = StringExporter.createListOfColumnDefinitions(columns);
			if (datasets != null && datasets.size() > 1) {
				for (int i = 1; i<datasets.size(); i++) {
					MapleDataset dataset = datasets.get(i); 
					Map<String, MapleDataField> dataFields = dataset.getDataFieldCollection().getDataFields();
					// Each row array has one entry per column definition, in the same order, and a
					// column with no matching field is shown as an empty string.
					Object[] rowObjects = new Object[listOfColumns.size()];
					for (int j=0; j<listOfColumns.size(); j++) {
						ExportColumnDefinition colDef = listOfColumns.get(j);
						MapleDataField dataField = StringExporter.getFieldFromExportColumnDefinition(colDef, dataFields);
						rowObjects[j] = dataField == null ? "" : dataField.getValue();
					}
					tblExportPreview.addRow(rowObjects);
				}
			}
			
		}

		// This runs on success and on a failed execution, so the wait message and cursor are
		// always restored on this path.
		ApplicationEngine.getDesktop().hideWaitMessage();
		
		ApplicationEngine.setCursorNormal(this);
		
		ApplicationEngine.getOutputter().outputResultMessages(exe);
		
		updateInformationBar();

	}
	
}
