/*
 * Builds a wizard panel that lists the active project's languages as a checkbox table, so the user
 * can pick which ones get an export template. A language is left out when it is the project's
 * source language, when it has no data object, or when an export template among the folder's
 * children already has the same language code and country code. Every listed row starts ticked.
 * The table reports changes to the listener passed in, and getSelectedLanguages,
 * isAnyLanguageSelected and isLanguageTableEmpty read the ticks back after construction.
 */
package com.galdevia.client.wizard.translationExportTemplateWizard;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.cellRenderers.FlagIconRenderer;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class SelectExportLanguagesPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private final int PANEL_WIDTH;
	
	private DataFieldTable tblLanguages;
	
	private Rescaler rescaler;
	
	private DataFieldTable.DataFieldTableListener listener;

	private DataObject folderObject;

	/**
	 * The table is filled only here, from the project and folder state at construction time.
	 */
	public SelectExportLanguagesPanel(final DataObject folderObject, int panelWidth, DataFieldTable.DataFieldTableListener listener, Rescaler rescaler) {
		
		// With a null layout manager, every child is placed with setBounds, and the preferred size
		// set at the end of createPanel is what enclosing containers use.
		super(null);
		
		this.folderObject		= folderObject;
		this.listener			= listener;
		this.rescaler			= rescaler;
		this.PANEL_WIDTH		= panelWidth;
		
		createPanel();
	}
	
	
	private void createPanel () {
		
		int y 		= 5;
		int TABLE_HEIGHT = 160;
		
		JLabel[] lblSysLang = GuiUtil.newBigLabel(5, y, 250, "Available Languages", this);
		rescaler.addComponent(lblSysLang[0], true, false, false, false);
		y += 30;
		
		Project project 				= ProjectManager.getActiveProject();
		List<String> languages 			= project.getProjectLanguages();
		String sourceLanguageId 		= project.getSourceLanguageId();
		
		tblLanguages 					= new DataFieldTable();
		tblLanguages.setBounds(5, y, 250, TABLE_HEIGHT);	
		tblLanguages.addColumn(Repository.LANGUAGE_ID, "", 0, false);
		tblLanguages.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblLanguages.addColumn(Repository.LANGUAGE_NAME, "", 200, false);
		tblLanguages.addColumn(Repository.IS_SELECTED, "", 20, true);
		
		
		tblLanguages.setupDefaultCellRenderers();
		
		// Column 0 holds the language id. The flag renderer draws it in place of the raw id, and
		// the 30-pixel limits below replace the zero width given in addColumn.
		FlagIconRenderer flagRenderer = new FlagIconRenderer(tblLanguages, ResourceManager.RES_ICON_FIELD_TEXT);
		tblLanguages.setCellRenderer(0, flagRenderer);
		
		tblLanguages.getColumn(0).setMinWidth(30);
		tblLanguages.getColumn(0).setMaxWidth(30);
		tblLanguages.getColumn(2).setMinWidth(20);
		tblLanguages.getColumn(2).setMaxWidth(20);
		tblLanguages.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		//get list of dataObject templates under the selected folder
		List<DataObject> existingTemplates 		= folderObject.getChildrenOfDataType(Repository.DATA_TYPE_ID_EXPORT_TEMPLATE, null, true);
		
		//list every project language except the source language
		for (int i = 0; i < languages.size(); i++) {
			
			String languageId		= languages.get(i);
					
			DataObject langDataObject = DataController.getDataObject(languageId);
			
			// A language id with no data object is skipped, and so is the source language, so only
			// target languages are offered.
			if(langDataObject == null || languageId.equals(sourceLanguageId)) {
				continue;
			}
			
			String langaugeCode = langDataObject.getDataValue(Repository.LANGUAGE_CODE);
			String countryCode	= langDataObject.getDataValue(Repository.COUNTRY_CODE);
			
			//check if the template with new language already exist or not!
			Boolean exists = false;
			// The loop scans the folder's templates one by one. A language counts as covered only
			// when both its language code and its country code equal a template's, so the same
			// language with a different country code is still offered.
			for (int j = 0; j < existingTemplates.size(); j++) {
				
				DataObject templateDataObject = existingTemplates.get(j);
				String l = templateDataObject.getDataValue(Repository.LANGUAGE_CODE);
				String c = templateDataObject.getDataValue(Repository.COUNTRY_CODE);
			
				if (langaugeCode.equals(l) && countryCode.equals(c)) {
					exists = true;
					break;
				}
			}
			
			Map<String, MapleDataField> langDataFields 		= new HashMap<String, MapleDataField> ();
			// The row's LANGUAGE_ID field holds the language object's data id, which
			// getSelectedLanguages returns for ticked rows.
			langDataFields.put(Repository.LANGUAGE_ID.getName(), new MapleDataField(Repository.LANGUAGE_ID, langDataObject.getDataId()));
			langDataFields.put(Repository.LANGUAGE_NAME.getName(), new MapleDataField(Repository.LANGUAGE_NAME, langDataObject.getDataValue(Repository.LANGUAGE_NAME)));
			langDataFields.put(Repository.COUNTRY_CODE.getName(), new MapleDataField(Repository.COUNTRY_CODE, countryCode));
		
			
			if (!exists) {
				// Only languages without a template get a row, and each one starts ticked, so by
				// default all offered languages are selected.
				langDataFields.put(Repository.IS_SELECTED.getName(), new MapleDataField(Repository.IS_SELECTED, "true"));
				tblLanguages.addRow(false, false, langDataFields);	
			}
		}
		// The height works out to 5 start + 30 label + 160 table + 20 margin, giving a preferred
		// height of 215 pixels.
		y += TABLE_HEIGHT + 20;	
		tblLanguages.addTableListener(listener);
		rescaler.addComponent(tblLanguages, true, true, false, false);
		add(tblLanguages);
	
		// set panel size
		Dimension preferredSize = new Dimension(PANEL_WIDTH - 20, y);
		this.setPreferredSize(preferredSize);
	}
	
	/**
	 * Walks every row and collects the LANGUAGE_ID value of each ticked one, in table order.
	 * Returns an empty list when nothing is ticked or the table has no rows.
	 */
	public List<String> getSelectedLanguages() {
		
		List<String> languages			= new ArrayList<String> (); 
		 
		for (int i = 0; i < tblLanguages.getRowCount(); i++) {
			
			DataFieldRow row = tblLanguages.getDataFieldRow(i);
			
			if (row.getDataField(Repository.IS_SELECTED.getName()).getValueBool()) {
				languages.add(row.getDataField(Repository.LANGUAGE_ID.getName()).getValue());
			}
		}
		return languages;
	}
	
	/**
	 * True when every project language was skipped or already had a template, which leaves the
	 * table with no rows.
	 */
	public boolean isLanguageTableEmpty() {
		if (tblLanguages.getRowCount() == 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Stops at the first ticked row. Returns false for an empty table.
	 */
	public boolean isAnyLanguageSelected() {
		
		boolean found = false;
		
		for (int i = 0; i < tblLanguages.getRowCount(); i++) {
			
			DataFieldRow row = tblLanguages.getDataFieldRow(i);
			
			if (row.getDataField(Repository.IS_SELECTED.getName()).getValueBool()) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Compares with equals against this panel's table, so code that receives table events can tell
	 * whether they came from this panel.
	 */
	public boolean isLanguageTable(DataFieldTable table) {
		
		if(tblLanguages.equals(table)) {
			return true;
		}
		return false;
	}
}
