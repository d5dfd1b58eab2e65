package com.galdevia.client.dataFieldTable.cellRenderers;

import com.galdevia.client.resources.ResourceManager;

/**
 * Every cell shows the icon of the given resource id and no text, whatever the cell value.
 */
public class ResIconRenderer extends IconCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public ResIconRenderer(Integer resourceId) {
		super(ResourceManager.getResource(resourceId));
	}
}
