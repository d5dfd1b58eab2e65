/*
 * Swing panel that lists the export templates of one project in a table with a selection checkbox
 * column. During construction it keeps only templates that resolve to a data object and whose
 * parent folder matches the given sub type and grants view rights. Every row starts checked, and
 * the constructor throws when no row is left. The caller's listener and rescaler are attached to
 * the table, and the getters read the IS_SELECTED column back to report which templates are
 * chosen.
 */
package com.galdevia.client.wizard.translationExportWizard;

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
import java.util.NoSuchElementException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class SelectExportTemplatesPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final int PANEL_WIDTH;
	private DataFieldTable tblTemplates;

	private Rescaler rescaler;
	private DataFieldTable.DataFieldTableListener listener;
	private byte subType;
	private String projectId;

	public SelectExportTemplatesPanel(int width, byte subType, String projectId, DataFieldTable.DataFieldTableListener listener, Rescaler rescaler)
	{
		super(null);

		this.listener = listener;
		this.rescaler = rescaler;
		this.subType = subType;
		this.projectId = projectId;
		// All fields must be assigned before createPanel, which reads each of them.
		PANEL_WIDTH = width;
		createPanel();
	}

	private void createPanel()
	{
		int y = 5;
		int TABLE_HEIGHT = 290; // default in px

		JLabel[] lblSysLang = GuiUtil.newBigLabel(5, y, 450, "Available Export Templates", this);
		rescaler.addComponent(lblSysLang[0], true, false, false, false);

		y += 30;
		Project project = ProjectManager.getProject(projectId);
		// Template ids come from the project; the project looked up for projectId is assumed to
		// exist.
		List<String> templates = project.getProjectExportTemplates();
		tblTemplates = new DataFieldTable();
		tblTemplates.setBounds(5, y, 450, TABLE_HEIGHT);
		tblTemplates.addColumn(Repository.EXPORT_TEMPLATE_ID, "", 0, false);
		tblTemplates.addColumn(Repository.COUNTRY_CODE, "", 30, false);
		tblTemplates.addColumn(Repository.EXPORT_TEMPLATE_NAME, "Template name", 200, false);
		tblTemplates.addColumn(Repository.IS_SELECTED, "", 20, true);
		tblTemplates.setupDefaultCellRenderers();
		FlagIconRenderer flagRenderer = new FlagIconRenderer(tblTemplates, ResourceManager.RES_ICON_FIELD_TEXT);
		tblTemplates.setCellRenderer(0, flagRenderer);
		// Fixed widths for the flag and selection columns
		tblTemplates.getColumn(0).setMinWidth(30);
		tblTemplates.getColumn(0).setMaxWidth(30);
		tblTemplates.getColumn(2).setMinWidth(20);
		tblTemplates.getColumn(2).setMaxWidth(20);

		tblTemplates.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		for(int i=0; i<templates.size(); i++)
		{
			String templateId = templates.get(i);
			DataObject templateDataObject = DataController.getDataObject(templateId);

			// Ids with no data object in DataController are skipped without notice.
			if(null != templateDataObject)
			{
				// The parent folder is assumed to resolve, since its sub type is read without a
				// null check.
				DataObject parent = DataController.getDataObject(templateDataObject.getParentDataId());
				// A template is dropped if its folder's sub type differs from the panel's or the
				// user lacks view rights on that folder.
				if(parent.getDataValueByte(Repository.FOLDER_SUB_TYPE) != subType || !parent.getAccessRights().getViewRight())
				{
					continue;
				}
				// Keys are the repository field names, which is also how the getters look the
				// values up later.
				Map<String, MapleDataField> templateDataFields = new HashMap<String, MapleDataField>();
				templateDataFields.put(Repository.EXPORT_TEMPLATE_ID.getName(),
					new MapleDataField(Repository.EXPORT_TEMPLATE_ID, templateDataObject.getDataId()));
				templateDataFields.put(Repository.COUNTRY_CODE.getName(),
					new MapleDataField(Repository.COUNTRY_CODE, templateDataObject.getDataValue(Repository.COUNTRY_CODE)));
				templateDataFields.put(Repository.EXPORT_TEMPLATE_NAME.getName(),
					new MapleDataField(Repository.EXPORT_TEMPLATE_NAME, templateDataObject.getDataValue(Repository.EXPORT_TEMPLATE_NAME)));
				templateDataFields.put(Repository.IS_SELECTED.getName(),
					new MapleDataField(Repository.IS_SELECTED, "true"));
				tblTemplates.addRow(false, false, templateDataFields);
			}
		}
		
		// Thrown from the constructor, so a caller creating this panel must handle it; a panel
		// never exists with an empty table.
		if(tblTemplates.getRowCount() == 0)
		{
			throw new NoSuchElementException("You don't have access to any Export Templates in this project.");
		}

		// Height so far: 5 + 30 + 290 + 20 = 345 px.
		y += TABLE_HEIGHT + 20;

		// listeners
		tblTemplates.addTableListener(listener);
		rescaler.addComponent(tblTemplates, true, true, false, false);

		// add table to panel
		add(tblTemplates);

		// Width follows the caller's value, for example 500 gives 480 px.
		Dimension preferredSize = new Dimension(PANEL_WIDTH - 20, y);
		setPreferredSize(preferredSize);
	}

	/**
	 * Returns the checked templates in table order, looking each id up in DataController again at
	 * call time.
	 */
	public List<DataObject> getSelectedTemplates()
	{
		List<DataObject> templates = new ArrayList<DataObject>();
		for(int i=0; i<tblTemplates.getRowCount(); i++)
		{
			DataFieldRow row = tblTemplates.getDataFieldRow(i);
			if(row.getDataField(Repository.IS_SELECTED.getName()).getValueBool())
			{
				String dataId = row.getDataField(Repository.EXPORT_TEMPLATE_ID.getName()).getValue();
				templates.add(DataController.getDataObject(dataId));
			}
		}
		return templates;
	}

	/**
	 * Stops at the first checked row and returns false when none is checked.
	 */
	public boolean isAnyTemplateSelected()
	{
		for(int i=0; i<tblTemplates.getRowCount(); i++)
		{
			DataFieldRow row = tblTemplates.getDataFieldRow(i);
			if(row.getDataField(Repository.IS_SELECTED.getName()).getValueBool())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets code holding the shared table listener tell whether a table event came from this
	 * panel's table.
	 */
	public boolean isTemplateTable(DataFieldTable table)
	{
		return tblTemplates.equals(table);
	}
}
