/*
 * Callbacks for panel grid events: panels added, edited, removed, moved between indices, clicked,
 * and generic grid actions.
 */
package com.galdevia.client.panelGrid.interfaces;

import com.galdevia.client.panelGrid.PanelGridPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

public interface PanelGridListener
{
	public void panelAdded(PanelGridPanel panel);

	public void panelEdited(PanelGridPanel panel);

	public void panelRemoved(PanelGridPanel panel);

	public void panelMoved(PanelGridPanel panel, int oldIndex, int newIndex);

	public void panelClicked(PanelGridPanel panel, MouseEvent e);

	public void panelGridActionPerformed(ActionEvent e);
}
