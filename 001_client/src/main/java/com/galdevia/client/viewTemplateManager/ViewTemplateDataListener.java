/*
 * Clears the view template cache whenever a view template object is added, deleted, moved or
 * updated, and ignores changes to any other data type.
 */
package com.galdevia.client.viewTemplateManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataListener;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.server.common.Repository;

public class ViewTemplateDataListener implements DataListener 
{

	@Override
	public void dataChildAdded(DataObject parentDataObject, DataObject childDataObject)
	{
        if(childDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
        {
            return;
        }
        ViewTemplateManager.clearViewTemplateCache();
	}

	@Override
	public void dataDeleted(DataObject dataObject)
	{
        if(dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
        {
            return;
        }
        ViewTemplateManager.clearViewTemplateCache();
	}

	@Override
	public void dataMoved(DataObject dataObject)
	{
        if(dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
        {
            return;
        }
        ViewTemplateManager.clearViewTemplateCache();
	}

	@Override
	public void dataUpdated(DataObject dataObject)
    {
        if(dataObject.getDataTypeId() != Repository.DATA_TYPE_ID_VIEW_TEMPLATE)
        {
            return;
        }
        
        // The template's own DATA_TYPE_ID value picks the data type whose selected template is
        // compared and whose columns and folder tree are rebuilt.
        byte dataTypeId = dataObject.getDataValueByte(Repository.DATA_TYPE_ID);

        // Only an update to the currently selected template for that type touches the open
        // StringCenterView, and only when that view reports no changed data, so the column and
        // folder tree rebuild does not run over it.
        if(dataObject.equals(ViewTemplateManager.getSelectedViewTemplateObject(dataTypeId)))
        {
            StringCenterView view = (StringCenterView) ApplicationEngine.getDesktop().getCenterView("StringCenterView");
            if((view != null) && (!view.isDataChanged()))
            {
                view.updateColumnsIfNeeded(dataTypeId, dataObject, false);
                
                view.populateStringFolderTree(dataTypeId);
            }
        }
        
        // The cache is cleared for every template update, whether or not it was the selected one.
        ViewTemplateManager.clearViewTemplateCache();
	}

}
