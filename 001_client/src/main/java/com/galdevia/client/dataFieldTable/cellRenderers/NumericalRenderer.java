package com.galdevia.client.dataFieldTable.cellRenderers;

/**
 * Renderer of the numerical columns of a DataFieldTable. The values arrive as text and are shown
 * right aligned.
 */
public class NumericalRenderer extends TextRenderer {
	private static final long serialVersionUID = 1L;

	public NumericalRenderer() {
		setHorizontalAlignment(RIGHT);
	}
}
