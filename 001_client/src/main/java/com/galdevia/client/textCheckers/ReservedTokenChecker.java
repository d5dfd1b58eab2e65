package com.galdevia.client.textCheckers;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.reservedToken.ReservedToken;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights reserved tokens as the text changes and adds an "Insert reserved token" submenu to
 * the component's popup menu. It also compares token use with the source-language text. Nothing
 * happens until initialize has filled tokenList.
 */
public class ReservedTokenChecker implements MouseListener, DocumentListener, ActionListener, MenuListener {

	private JTextComponent txtComponent;
	private String projectId;
	private int ruleType;
	private DataObject sourceLanguageDataObject;
	private List<ReservedToken> tokenList;
	private JMenu tokenMenu = null;
	private boolean showingMenu = false;
	
	private static final Highlighter.HighlightPainter tokenHighlightPainter =
			new DefaultHighlighter.DefaultHighlightPainter(Color.green);
	private static final Highlighter.HighlightPainter errorHighlightPainter =
			new DefaultHighlighter.DefaultHighlightPainter(Color.red);
	
	// Constructor.
	//
	// Parameters:
	//	txtComp		Text component to check
	
	public ReservedTokenChecker(JTextComponent txtComp) {
		
		this.txtComponent = txtComp;
		this.txtComponent.addMouseListener(this);
		this.txtComponent.getDocument().addDocumentListener(this);
	}
	
	// Initialize the checker.
	//
	// Parameters:
	//	stringDataObject		Data object to use in the check; this data object is expected to be
	//							a string data object
	
	public void initialize(DataObject stringDataObject) {
		
		if (stringDataObject == null)
			return;
		
		if (stringDataObject.getDataTypeId() != Repository.DATA_TYPE_ID_STRING)		// Not a string data object
			return;
		
		// projectId must be set before getDefinedTokens, which looks up the project by it.
		this.projectId = stringDataObject.getProjectId();
		this.sourceLanguageDataObject = getSourceLanguageData(stringDataObject);
		this.ruleType = stringDataObject.getDataValueByte(Repository.STRING_TOKEN_RULE);
		this.tokenList = new ArrayList<ReservedToken>();
		
		getDefinedTokens();
		findReservedTokenMenu();
	}
	
	// Returns the current "showing popup menu" state.
	//
	// Return value:	True if the menu which lists reserved tokens is displayed; otherwise, false.
	
	public boolean isShowingMenu() {
		
		return showingMenu;
	}
	
	// Returns a data object for the translation text of the source language version of this string.
	//
	// Parameters:
	//	stringDataObject		Snapshot data object to use
	
	private DataObject getSourceLanguageData(DataObject stringDataObject) {
		
		StringSnapshot snapshot = (StringSnapshot) stringDataObject.getSnapshotData();

		return snapshot.getSourceLanguageDataObject();
	}
	
	// Gets a reference to the reserved token menu.
	
	private void findReservedTokenMenu() {
		
		// This guard keeps repeated initialize calls from adding a second separator and submenu.
		if (tokenMenu != null)
			return;
		
		// The component must already have a popup menu; addSeparator fails on null.
		JPopupMenu popupMenuTxt = txtComponent.getComponentPopupMenu();
		
		tokenMenu = new JMenu("Insert reserved token");
		tokenMenu.addMenuListener(this);
		
		popupMenuTxt.addSeparator();
		popupMenuTxt.add(tokenMenu);
	}
	
	// Adds menu items for all defined tokens to the "Insert reserved token" popup menu.

	private void addTokensToPopupMenu() {
		
		// The submenu is rebuilt on every menuSelected, so it matches the current tokenList.
		tokenMenu.removeAll();
		
		for (int i = 0; i < tokenList.size(); ++i) {
			ReservedToken token = tokenList.get(i);
			
			// The label and action command are the begin marker, plus a space and the end marker
			// when there is one. Begin "[" and end "]" give "[ ]"; a begin-only "%" gives "%".
			// Choosing the item inserts exactly this text.
			String tokenString = token.getBeginToken() +
								 (token.getEndToken().length() > 0 ? " " + token.getEndToken() : "");
			
			JMenuItem menuItem = new JMenuItem(tokenString);
			menuItem.setActionCommand(tokenString);
			menuItem.addActionListener(this);
			tokenMenu.add(menuItem);
		}
	}
	
	// Retrieves all tokens defined in the project for which this string is defined.
	
	private void getDefinedTokens() {
		
		tokenList = ProjectManager.getProject(projectId).getReservedTokens();			
	}

	// Checks for tokens and highlights them in the specified text component.

	public void highlightTokens() {
		
		// tokenList stays null until initialize has run, so earlier document events do nothing.
		if (tokenList == null)
			return;
		
		// Find possible tokens in the text
		
		List<int[]> tokens = parseText(txtComponent.getText());
		
		// Highlight them
		
		highlightTokens(tokens);
	}
	
	// Highlight all specified tokens.
	//
	// Parameters:
	//	tokens			A list containing an int[3] instance for each token to highlight
	
	private void highlightTokens(List<int[]> tokens) {
		
		// Remove previous token highlights, if any
		
		removeHighlights(txtComponent);
		
		// And highlight all identified tokens
		
		for (int i = 0; i < tokens.size(); ++i) {
			// Each entry is {token index, start, end}; see highlight for the -1 end case.
			int[] indexes = tokens.get(i);
			highlight(txtComponent, indexes);
		}
	}
	
	// Checks that the string tokens are used properly.
	//
	// The check is performed according to the current token rule, defined as:
	//	0		Each token type occurs as many times in the translation as in the
	//			source language
	//	1		The translation has the same tokens as the source language, in the
	//			same order and the same number
	//	2		The translation can have a smaller number of each token type than the
	//			source language, but not more
	
	public void checkTokensForTranslation() {
		
		// The results are only printed to standard output; nothing is highlighted or returned.
		if (sourceLanguageDataObject == null)
			return;
		
		List<int[]> translationTokens =	parseText(txtComponent.getText());
		String srcLangText = sourceLanguageDataObject.getDataValue(Repository.TRANSLATION_TEXT);
		
		if (srcLangText == null)			// No source text for this string
			return;
		
		List<int[]> sourceTokens = parseText(srcLangText);
		List<String> errorMessages = new ArrayList<String>();		// List of error messages found
		
		// Rule 1 compares tokens pair by pair up to the shorter list, then reports a count
		// difference once. Source types [0,1,2] against translation [0,2] give a mismatch at
		// position 1 and a "3 vs 2" amount error.
		if (ruleType == Repository.RESERVED_TOKEN_RULE_REQUIRED_MATCH_ORDER) {
			int nbrSourceTokens = sourceTokens.size();
			int nbrTranslationTokens = translationTokens.size();
			int length = Math.min(nbrSourceTokens, nbrTranslationTokens);
			
			for (int i = 0; i < length; ++i) {
				int[] sourceToken = sourceTokens.get(i);
				int[] translToken = translationTokens.get(i);
				
				if (sourceToken[0] != translToken[0]) {		// Different token types at the same location
					// token[0] indexes tokenList, since parseText is given the same list.
					ReservedToken sourceResToken = tokenList.get(sourceToken[0]);
					ReservedToken translResToken = tokenList.get(translToken[0]);
					
					errorMessages.add("Token mismatch at position " + i + ": " +
								"source token: " + sourceResToken.getBeginToken() + sourceResToken.getEndToken() +
								"translation token: " + translResToken.getBeginToken() + translResToken.getEndToken());
				}
			}
			
			if (nbrSourceTokens != nbrTranslationTokens)		// Different number of tokens
				errorMessages.add("Token amount mismatch: Source language text has " + nbrSourceTokens + " tokens, " +
								  "and translation text has " + nbrTranslationTokens + " tokens");
		} else {
			// Rules 0 and 2 count occurrences per token type, and order is ignored. Any other
			// ruleType counts but reports nothing.
			int nbrTokenTypes = tokenList.size();
			int[] sourceTokenAmount = new int[nbrTokenTypes];
			int[] translTokenAmount = new int[nbrTokenTypes];
			
			for (int i = 0; i < nbrTokenTypes; ++i) {
				sourceTokenAmount[i] = 0;
				translTokenAmount[i] = 0;
			}
			
			int nbrSourceTokens = sourceTokens.size();
			int nbrTranslationTokens = translationTokens.size();
			
			for (int i = 0; i < nbrSourceTokens; ++i) {
				int[] token = sourceTokens.get(i);
				int tokenType = token[0];
				++sourceTokenAmount[tokenType];
			}
			
			for (int i = 0; i < nbrTranslationTokens; ++i) {
				int[] token = translationTokens.get(i);
				int tokenType = token[0];
				++translTokenAmount[tokenType];
			}
			
			for (int i = 0; i < nbrTokenTypes; ++i) {
				
				if (ruleType == Repository.RESERVED_TOKEN_RULE_REQUIRED) {
					if (sourceTokenAmount[i] != translTokenAmount[i]) {
						ReservedToken resToken = tokenList.get(i);
						
						errorMessages.add("Token amount mismatch: token " + resToken.getBeginToken() + resToken.getEndToken() +
										  " occurs " + sourceTokenAmount[i] + " times in source text and " +
										  translTokenAmount[i] + " times in translation text");
					}
					
				} else if (ruleType == Repository.RESERVED_TOKEN_RULE_NOT_REQUIRED) {
					// Only a surplus is flagged. Source 2 with translation 1 passes; source 1 with
					// translation 2 fails.
					if (sourceTokenAmount[i] < translTokenAmount[i]) {
						ReservedToken resToken = tokenList.get(i);
						
						errorMessages.add("Token amount mismatch: token " + resToken.getBeginToken() + resToken.getEndToken() +
								  " occurs " + sourceTokenAmount[i] + " times in source text and " +
								  translTokenAmount[i] + " times in translation text");
					}
				}
			}
		}
		
		// Error checking done
		
		for (int i = 0; i < errorMessages.size(); ++i)
			System.out.println(errorMessages.get(i));
	}
	
	// Parses the specified text string and returns a list of token indexes found in the string.

	private List<int[]> parseText(String text) {
		
		// Both texts are parsed against the same tokenList, so their type indexes refer to the
		// same tokens.
		return ReservedToken.parseText(text, tokenList);
	}
	
	// Highlights the token in the specified text component.
	//
	// Parameters:
	//	textComp		The text component where the string is displayed
	//	indexes			Array containing the token index, the start index and the end index
	//					of the token in the text document; an end index of -1 marks an error
	
	private void highlight(JTextComponent textComp, int[] indexes) {
		
		try {
			Highlighter hilite = textComp.getHighlighter();
			
			// An end index of -1 gets the red painter. The span starts at the start index and is
			// as long as that token's begin marker.
			if (indexes[2] != -1)
				hilite.addHighlight(indexes[1], indexes[2], tokenHighlightPainter);
			else {
				int endIndex = indexes[1] + tokenList.get(indexes[0]).getBeginToken().length();
				hilite.addHighlight(indexes[1], endIndex, errorHighlightPainter);
			}
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	// Removes all "ReservedToken" highlights from the specified text component.
	//
	// Parameters:
	//	textComp		The text component to remove token highlights from
	
	private void removeHighlights(JTextComponent textComp) {
		
		Highlighter hilite = textComp.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
		
		for (int i = 0; i < hilites.length; ++i) {
			// instanceof also matches subclasses, so IllegalIdentifierPainter highlights on the
			// same component are removed too.
			if (hilites[i].getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter)
				hilite.removeHighlight(hilites[i]);
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}
	
	@Override
	public void mouseEntered(MouseEvent event) {
	}
	
	@Override
	public void mouseExited(MouseEvent event) {
	}
	
	@Override
	public void mousePressed(MouseEvent event) {
	}
	
	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		highlightTokens();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		highlightTokens();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		highlightTokens();
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		String token = event.getActionCommand();
		Document doc = txtComponent.getDocument();
		
		try {
			// The insertion fires insertUpdate, which re-highlights all tokens.
			doc.insertString(txtComponent.getCaretPosition(), token, null);
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void menuCanceled(MenuEvent e) {
		showingMenu = false;
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		showingMenu = false;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		showingMenu = true;
		addTokensToPopupMenu();
	}
}
