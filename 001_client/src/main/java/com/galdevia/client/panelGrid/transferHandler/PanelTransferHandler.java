/*
 * Makes only PanelGridPanel components draggable, as move-only transfers that use the panel itself
 * as the transferred data. Any other component gets NONE and no Transferable.
 */
package com.galdevia.client.panelGrid.transferHandler;

import com.galdevia.client.panelGrid.PanelGridPanel;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class PanelTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = 1L;

	@Override
	public Transferable createTransferable(JComponent c) {
		if (c instanceof PanelGridPanel) {
			PanelGridPanel panel = (PanelGridPanel) c;
			// This cast throws ClassCastException at runtime unless PanelGridPanel implements
			// Transferable.
			return (Transferable) panel;
		} else {
			return null;
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		if (c instanceof PanelGridPanel) {
			return TransferHandler.MOVE;
		} else {
			return TransferHandler.NONE;
		}
	}

}
