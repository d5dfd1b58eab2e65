package com.galdevia.client.textCheckers;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights the whole text when it matches the project's illegal identifier rules. It rechecks on
 * every document change, but only after initialize has run.
 */
public class IllegalIdentifierChecker implements DocumentListener {

	private JTextComponent txtComponent;
	private DataObject projectObject;
	private FieldDefinition rulesField;
	
	private static final Highlighter.HighlightPainter highlightPainter =
			new IllegalIdentifierPainter(Color.red);
	
	// Constructor.
	//
	// Parameters:
	//	txtComp			Text component to check
	
	public IllegalIdentifierChecker(JTextComponent txtComp) {
		
		this.txtComponent = txtComp;
		this.txtComponent.getDocument().addDocumentListener(this);
	}
	
	// Initializes the checker.
	//
	// Parameters:
	//	projectId		Project ID data object
	//	fieldDef		Illegal identifier rules field

	public void initialize(String projectId, FieldDefinition fieldDef) {
		
		this.projectObject = DataController.getDataObject(projectId);
		this.rulesField = fieldDef;
	}
	
	// Checks if an identifier is illegal.
	//
	// Parameters:
	//	identifier		Identifier to check
	//	rules			Illegal identifier rules
	//
	// Return value: True if the identifier is legal; false if it is illegal.

	public static boolean checkIllegalIdentifier(String identifier, String rules) {
		
		// Empty rules make every identifier legal, and no regex is built.
		if (rules.equals(""))
			return true;								// Any identifier is legal
		
		// Remove string tokens from the check
		
		identifier = identifier.replaceAll("(<\\$).+?(\\$>)", "");
		
		// Text from "<$" to "$>" is removed first. The match is reluctant, so "a<$x$>b<$y$>c" becomes
		// "abc". rules is used as raw regex, so "foo|bar" makes "my_foo" illegal. "." does not
		// match line breaks.
		return !identifier.matches(".*(" + rules + ")" + ".*");
	}
	
	// Checks if the identifier is illegal and highlight it in the text component if it is.
	
	private void checkIllegalIdentifier() {
		
		// Document events before initialize are ignored.
		if (projectObject == null)
			return;
		
		String identifier = txtComponent.getText();
		String rules = projectObject.getDataValue(rulesField);
		
		if (!checkIllegalIdentifier(identifier, rules))
			highlight(txtComponent);
		else
			removeHighlights(txtComponent);
	}
	
	// Highlights the full identifier string in the specified text component.
	//
	// Parameters:
	//	textComp		The text component where the identifier is displayed
	
	public static void highlight(JTextComponent textComp) {
		
		try {
			Highlighter hilite = textComp.getHighlighter();
			// The highlight covers the whole text, not just the matching part.
			hilite.addHighlight(0, textComp.getText().length(), highlightPainter);
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	// Removes all "IllegalIdentifier" highlights from the specified text component.
	//
	// Parameters:
	//	textComp		The text component to remove identifier highlights from
	
	public static void removeHighlights(JTextComponent textComp) {
		
		Highlighter hilite = textComp.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
		
		for (int i = 0; i < hilites.length; ++i) {
			// Only this painter type is removed, so other highlights on the component stay.
			if (hilites[i].getPainter() instanceof IllegalIdentifierPainter)
				hilite.removeHighlight(hilites[i]);
		}
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		checkIllegalIdentifier();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		checkIllegalIdentifier();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		checkIllegalIdentifier();
	}
}
