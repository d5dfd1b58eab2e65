/*
 * Declares the "Subtitle" data object, whose declareFields registers no fields at all.
 */
package com.galdevia.server.common.dataObjectDeclarations;

public class SubtitleData extends DataObjectDeclaration {

	public SubtitleData() {
		super("Subtitle");
	}

	@Override
	protected void declareFields() {
	}

}
