/*
 * Shows a string's identifier in the superclass's text-area cell and highlights the cell when the
 * identifier fails either of two checks: uniqueness within the string's project, or the project's
 * identifier naming rule. The string object comes from DataController when it is managed and from
 * the center view's unsaved objects otherwise, so both kinds are checked. Without a string object
 * or a project, the cell stays as the superclass drew it.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.textCheckers.IllegalIdentifierChecker;
import com.galdevia.client.textCheckers.UniqueStringIdentifierChecker;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;

import java.awt.Component;

import javax.swing.JTable;

public class STStringIdentifierCellRenderer extends STTextAreaCellRenderer {

	private static final long serialVersionUID = 1L;
	
	public STStringIdentifierCellRenderer(StringCenterView centerView, boolean editable) {
		super(centerView, editable);
	}
	
// Renders the identifier and checks it
// highlights the cell if the identifier is not unique or breaks the project's naming rules
		
	
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column )
		{
			//Renders textarea
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );			
			//get identifier row for row
			DataFieldTable tblTable = ((DataFieldTable.WrappedTable)table).getDataFieldTable();
			DataFieldRow dataRow=tblTable.getDataFieldRow(row);
			
			// get stringId and identifier
			String stringId =dataRow.getDataField(Repository.STRING_ID.getName()).getValue();
			// The cell value is the identifier text; a value that is not a String would fail this
			// cast.
			String identifier = (String)value;
			
			DataObject stringDataObject = null;
			if(DataController.isDataObjectManaged(stringId))
		 		{
				stringDataObject=DataController.getDataObject(stringId);
		 		}
			else
			{
				stringDataObject=this.centerView.getUnsavedDataObject(stringId);
			}
			
			
			// check if rule is right
			if(stringDataObject!=null)
			{
				Project project =  ProjectManager.getProject(stringDataObject.getProjectId());
				if(project!=null)
				{
					// The uniqueness check gets the identifier, the string object, its project and
					// the center view.
					if(!UniqueStringIdentifierChecker.checkUniqueStringIdentifier(identifier, stringDataObject, project, this.centerView))
					{
						UniqueStringIdentifierChecker.highlight(this);
					}
					// The naming rule is stored on the project's own data object, which is looked
					// up by project id.
					DataObject projectObject = DataController.getDataObject(project.getProjectId());
					String rules=projectObject.getDataValue(Repository.PROJECT_STRING_IDENTIFIER_NAME_RULE);
					if(!IllegalIdentifierChecker.checkIllegalIdentifier(identifier, rules))
					{
						// Both failures call the same highlight, so a duplicate identifier and a
						// rule break look alike in the cell.
						UniqueStringIdentifierChecker.highlight(this);
					}
				}
				
			}
			
			
			
			
			return component;
		}
	
	
	
}
