/*
 * Contract for an in-place panel editor: value access, the start/stop/cancel editing lifecycle,
 * focus, and preferred size.
 */
package com.galdevia.client.panelGrid.interfaces;

import java.awt.Dimension;

public interface PanelGridEditorComponent
{
	public Object getEditorValue();

	public void setEditorValue(Object value);

	public boolean isEditable();

	public void startEditing(Object defaultContent);

	public boolean stopEditing();

	public void cancelEditing();

	public void requestFocus();

	public Dimension getPreferredSize();
}
