/*
 * Marks a text component's whole text in red when it holds a string identifier that the project
 * already gives to a different data object under the same parent, or that an optional external
 * checker rejects. The constructor registers the checker on the component's document, so every
 * insert, remove or attribute change reruns the check. Until initialize receives a string-type
 * data object, the check does nothing. The static check and highlight helpers can also be called
 * without an instance.
 */
package com.galdevia.client.textCheckers;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class UniqueStringIdentifierChecker implements DocumentListener
{
	private JTextComponent txtComponent;
	
	private Project project;
	private DataObject stringDataObject;
	private ExternalUniqueStringIdentifierChecker externalUniqueStringIdentifierChecker;
	
	/**
	 * One painter is shared by all instances. removeHighlights finds highlights by this painter's
	 * class, so highlights made by other painters are kept.
	 */
	private static final Highlighter.HighlightPainter highlightPainter =
			new UniqueIdentifierPainter(Color.red);
	
	public UniqueStringIdentifierChecker(JTextComponent txtComp, ExternalUniqueStringIdentifierChecker externalUniqueStrIdChecker)
	{
		externalUniqueStringIdentifierChecker = externalUniqueStrIdChecker;
		
		txtComponent = txtComp;
		txtComponent.getDocument().addDocumentListener(this);
	}
	
	/**
	 * A data object of any other type leaves project and stringDataObject as they were. A checker
	 * never given a string object therefore stays inactive.
	 */
	public void initialize(DataObject stringDataObject)
	{
		// Only string data objects are checked
		if (stringDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_STRING)
			return;
		
		project = ProjectManager.getProject(stringDataObject.getProjectId());
		this.stringDataObject = stringDataObject;
	}
	
	/**
	 * Accepts the identifier whenever the project or object is missing or the object belongs to
	 * another project. Rejects it only when a conflict is found.
	 */
	public static boolean checkUniqueStringIdentifier(String identifier, DataObject dataObject,
			Project project, ExternalUniqueStringIdentifierChecker externalChecker)
	{
		if (project == null)
			return true;
		
		if (dataObject == null)
			return true;
		
		if (!project.getProjectId().equals(dataObject.getProjectId()))
			return true;
		
		String stringId = dataObject.getDataId();
		
		String strId = project.getIdForStringIdentifier(identifier, dataObject.getParentDataId());
		
		// A lookup that returns the object's own id is not a conflict. For example, retyping an
		// object's current identifier stays unhighlighted.
		if ((strId != null) && (!stringId.equals(strId)))
			//Identifier already exists!
			return false;
		
		// The external checker is asked only after the project lookup passes. It also receives the
		// project's uniqueness setting.
		if ((externalChecker != null) && !externalChecker.checkUniqueStringIdentifier(identifier, stringId,
				dataObject.getParentDataId(), project.stringIdentifiersMustBeUnique()))
			return false;
		
		return true;
	}
	
	private void checkUniqueStringIdentifier()
	{
		if (stringDataObject == null)
			//Nothing to check
			return;
		
		String identifier = txtComponent.getText();
		if (!checkUniqueStringIdentifier(identifier, stringDataObject, project, externalUniqueStringIdentifierChecker))
			highlight(txtComponent);
		else
			removeHighlights(txtComponent);
	}
	
	public static void highlight(JTextComponent textComp)
	{
		try
		{
			// Get the highlighter
			Highlighter hilite = textComp.getHighlighter();
			
			// The highlight spans offset 0 to the text length, so the whole field turns red.
			hilite.addHighlight(0, textComp.getText().length(), highlightPainter);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static void removeHighlights(JTextComponent textComp)
	{
		Highlighter hilite = textComp.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
	
		for (int i = 0; i < hilites.length; i++)
		{
			// Only highlights drawn by UniqueIdentifierPainter are removed.
			if (hilites[i].getPainter() instanceof UniqueIdentifierPainter)
				hilite.removeHighlight(hilites[i]);
		}
	}
	
	
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		checkUniqueStringIdentifier();
	}
	
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		checkUniqueStringIdentifier();
	}
	
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		checkUniqueStringIdentifier();
	}
	
}
