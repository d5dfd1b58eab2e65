/*
 * Shows a string-type name in place of the numeric type code stored in the cell. The code is
 * parsed to a byte, and getStringType searches the active project's string types for that byte;
 * when the value is null or empty, or no type matches, the cell stays blank.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

public class STStringTypeCellRenderer extends STDefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	public STStringTypeCellRenderer(boolean editable)
	{
		super(editable);	
	}
	
		
		// writes the name of the string type into the cell 
		// if there is no reference, nothing is written
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column )
		{
			// The superclass renders with empty text, so the cell is blank unless a name is found.
			Component component = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column );			
			if (value==null) return component;
			if (((String)value).equals("")) return component;
			Byte id = StringUtility.stringToByte((String)value);
			
			StringTypeSnapshot stringType = getStringType(id);
			if(stringType!=null)
			{
				if(component instanceof JLabel)
				{
					((JLabel)component).setText(stringType.getStringTypeName());	
				}	
			}
			return component;
		}
	
		/**
		 * Scans the active project's string-type ids in order, loading each snapshot from
		 * DataController, and returns the first whose type byte equals id; for example, id 3
		 * matches the snapshot whose getStringType is 3. Returns null when there is no active
		 * project or no match.
		 */
		public static StringTypeSnapshot getStringType(Byte id)
		{

			StringTypeSnapshot stringTypeSnapshot= null;
			Project project =  ProjectManager.getActiveProject();
			if(project==null)return null;
			List<String> elementIds = project.getStringTypes();
			
			for(int i=0;i<elementIds.size();i++)
			  {
			   DataObject elementDataObject = DataController.getDataObject(elementIds.get(i));
			   stringTypeSnapshot = (StringTypeSnapshot)elementDataObject.getSnapshotData();
			   if(stringTypeSnapshot.getStringType()== id.byteValue())
			   {
				   return stringTypeSnapshot;
			   }
			  }
			 return null;
			}

}
