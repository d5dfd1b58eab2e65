/*
 * Builds a wizard panel with two tables: one holds custom field values that strings must match to
 * be included, the other holds values that exclude them. The constructor lays out both tables top
 * to bottom at fixed positions. It fills each table with one row per custom field of the active
 * project, so a project must be active when the panel is created. Callers read a table's typed
 * values back with getMatchFields, passing either public table, and get them as one delimited
 * string.
 */
package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.CustomFieldSnapshot;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildDataWindows.MatchTableCellRenderer;

import java.awt.Dimension;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SelectCustomMatchPanel extends JPanel{

	private static final long serialVersionUID = 1L;
	
	private static final int ROW = 20;
	/**
	 * Set once from the constructor; it drives the label width and the preferred panel width.
	 */
	private final int PANEL_WIDTH;
	
	public JTable tblMatchInclude;
	public JTable tblMatchExclude;
	
	private Rescaler rescaler;
	
	public SelectCustomMatchPanel(int width, Rescaler rescaler) {
		// Null layout, so every child is placed with explicit bounds below.
		super(null);

		this.rescaler = rescaler;
		PANEL_WIDTH = width;		
		createPanel();
	}
	
	private void createPanel(){
		
		// Running vertical offset; it ends at 225, which gives a preferred height of 375.
		int y = 5;
		int width = PANEL_WIDTH - 50;
		
		JLabel[] lblMatch = GuiUtil.newBigLabel(5, y, width, "INCLUDE only strings where custom field value match", this);
		rescaler.addComponent(lblMatch[0], true, false, false, false);
		
		y += 25;
		
		String[] columnNames = {
				"customId",	"Field Name",	"Match Value" 
				};

		Object[][] data = new Object[0][];
		
		DefaultTableModel modelMatch = new DefaultTableModel(data, columnNames);
		tblMatchInclude = new JTable(modelMatch);
		tblMatchInclude.setFillsViewportHeight(true);
		tblMatchInclude.setCellSelectionEnabled(false);
		
		// Hides the id column from the view only; the model keeps it, so view column 0 becomes
		// Field Name and view column 1 becomes Match Value.
		tblMatchInclude.removeColumn(tblMatchInclude.getColumnModel().getColumn(0));
		tblMatchInclude.getColumnModel().getColumn(0).setPreferredWidth(200);
		tblMatchInclude.getColumnModel().getColumn(1).setPreferredWidth(100);
		// Renderer for the Match Value column.
		tblMatchInclude.getColumnModel().getColumn(1).setCellRenderer(new MatchTableCellRenderer());
		
		JScrollPane scrollPane = new JScrollPane(tblMatchInclude);
		scrollPane.setBounds(5, y, 300, 150);
		rescaler.addComponent(scrollPane, true, false, false, false);
	    
		add(scrollPane);
		
		populateCustomMatchTable(tblMatchInclude);
	    
	    y += 170;	    
	    lblMatch = GuiUtil.newBigLabel(5, y, width, "EXCLUDE strings where custom field value match", this);
	    rescaler.addComponent(lblMatch[0], true, false, false, false);
	    
	    y += 25;	 
	    // Both models start from the same empty data array and use the same column names.
	    DefaultTableModel modelDontMatch = new DefaultTableModel(data, columnNames);
		tblMatchExclude = new JTable(modelDontMatch);
		tblMatchExclude.setFillsViewportHeight(true);
		tblMatchExclude.setCellSelectionEnabled(false);
		
		tblMatchExclude.removeColumn(tblMatchExclude.getColumnModel().getColumn(0));
		tblMatchExclude.getColumnModel().getColumn(0).setPreferredWidth(200);
		tblMatchExclude.getColumnModel().getColumn(1).setPreferredWidth(100);
		tblMatchExclude.getColumnModel().getColumn(1).setCellRenderer(new MatchTableCellRenderer());
		
		scrollPane = new JScrollPane(tblMatchExclude);
		scrollPane.setBounds(5, y, 300, 150);
		rescaler.addComponent(scrollPane, true, false, false, false);
	    
		add(scrollPane);
		
		populateCustomMatchTable(tblMatchExclude);
		
		Dimension preferredSize = new Dimension(PANEL_WIDTH - 20 , y + 150 );     
		
		setPreferredSize( preferredSize);		
	}
	
	/**
	 * Adds a row of id, field name and empty match value for each custom field whose data object
	 * exists; ids with no data object are skipped without notice.
	 */
	private void populateCustomMatchTable(JTable table) {
	    
		Project project = ProjectManager.getActiveProject();
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
	    List<String> customFields = project.getCustomFields();
	    for (int i=0; i<customFields.size(); i++) {
	    	// Retrieve the name of the custom field.
	    	String customId = customFields.get(i);
			DataObject custDataObject = DataController.getDataObject(customId);
			if (custDataObject != null) {
				CustomFieldSnapshot customField = (CustomFieldSnapshot)custDataObject.getSnapshotData();
				String customFieldName = customField.getCustomFieldName();
				model.addRow(new Object[] {customId, customFieldName, ""});
			}
	    }
	}
	
	
	/**
	 * Stops any edit in progress so the last typed value reaches the model before it is read.
	 */
	public String getMatchFields(JTable table) {
		StringBuffer matchFields = new StringBuffer("");
	    CellEditor cellEditor = table.getCellEditor();
	    if (cellEditor != null) {
	        cellEditor.stopCellEditing();
	    }
	    try {
	    	DefaultTableModel model = (DefaultTableModel)table.getModel();
	        for (int row = 0; row < model.getRowCount(); row++) {
	        	// Reads model columns 0 and 2, which the hidden view column does not shift.
	        	String customId = (String)model.getValueAt(row, 0);
	        	String value = (String)model.getValueAt(row, 2);
	        	// Only rows with a non-empty value are written, each as id, separator, value,
	        	// terminator; rows (c1,"A") and (c2,"") give c1, separator, A, terminator.
	        	if (!("".equals(value))) {
	        		matchFields.append(customId + ((char)0xA4) + value + ((char)0xA7));
	    		}
	        }
	    } catch (Exception ex) {
	    	// Do nothing.
	    }
	    return matchFields.toString();
	}

}
