package com.galdevia.client.textCheckers;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.configuration.ClientConfig;
import com.galdevia.client.guiComponents.SpellCheckHighlightPainter;
import com.galdevia.client.hunspell.Hunspell;
import com.galdevia.client.undoManager.TextUndoManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlights misspelled words with a Hunspell dictionary and puts suggestions at the top of the
 * component's popup menu. While no dictionary is loaded, every check returns at once.
 */
public class SpellChecker implements ActionListener, PopupMenuListener, FocusListener, MouseListener, KeyListener {
	
	public static final String DICTIONARY_PATH =
			"dictionaries";
	
	/**
	 * These are the word separators. '-', '\'' and digits are not listed, so "don't" and "e-mail"
	 * are each checked as one word.
	 */
	private static final char[] delimiterChar =
			" \t\n\f\r!\"#$%&()*+,./:;<=>?@[\\]^_`{|}~".toCharArray();
	
	private JTextComponent txtComponent;
	private Hunspell.Dictionary dictionary = null;
	private int misspelledPos = -1;
	private String misspelledWord = "";
	private boolean hasFocus = false;
	private JPopupMenu jpuSuggestions;
	private boolean showingSpellingSuggestions = false;
	private int nbrSpellingItems = 0;
	
	/**
	 * removeHighlights finds this checker's highlights by this painter type.
	 */
	Highlighter.HighlightPainter myHighlightPainter = new SpellCheckHighlightPainter();
	
	// Constructor.
	//
	// Parameters:
	//	txtComp			Text component to spell check
	//	languageCode	Two character language code for the spell checker to use
	//	countryCode		Two character country code for the spell checker to use
	
	// The text component must have a context menu that can display spell check suggestions. It
	// also must have a folder called "dictionaries" to hold Unicode compliant Hunspell
	// dictionaries, one pair of .aff/.dic files each. The .aff/.dic files must be named
	// according to the following naming standard:
	//		languageCode + '_' + countryCode
	// Example:
	//		en_US.aff, en_US.dic
	
	// If the HUNSPELL library has not been installed or the dictionary files are not found,
	// no error is thrown. In that case, the text checks will be disabled.
	
	public SpellChecker(JTextComponent txtComp) {
		initialize(txtComp);
	}
	
	public SpellChecker(JTextComponent txtComp, String languageCode, String countryCode) {
		initialize(txtComp);
		setDictionary(languageCode, countryCode);
	}
	
	private void initialize(JTextComponent txtComp) {
		this.txtComponent = txtComp;
		
		this.txtComponent.addKeyListener(this);
		this.txtComponent.addFocusListener(this);
		this.txtComponent.addMouseListener(this);
		
		// The component must have a popup menu, or this fails on null. The menu is shared, and
		// suggestions go at its top.
		jpuSuggestions = txtComponent.getComponentPopupMenu();
		jpuSuggestions.addPopupMenuListener(this);
	}
	
	// Sets a new dictionary for the spell checker to use.
	//
	// Parameters:
	//	languageCode	Two character language code for the spell checker to use
	//	countryCode		Two character country code for the spell checker to use
	//
	// If the HUNSPELL library has not been installed or the dictionary files are not found,
	// no error is thrown. In that case, the text checks will be disabled.
	
	public void setDictionary(String languageCode, String countryCode) {
		
		try {
			String version = ApplicationEngine.getVersion().getModuleVersion();
			String clientDir = ApplicationEngine.getClientDir(version);
			String libDir = clientDir + File.separator + "lib";
			
			ClientConfig clientConfig = ApplicationEngine.getClientConfig();	// Get client configuration data
			String installDir = clientConfig.getSetting("install_dir");
			// install_dir is joined to "dictionaries" without a separator, so it must end with
			// one: "/opt/app/" gives "/opt/app/dictionaries". Without the setting, the path is
			// relative to the working directory.
			String dictionaryDir = (installDir != null) ? installDir + DICTIONARY_PATH : DICTIONARY_PATH;				

			// The base path has no extension: "de", "DE" gives ".../dictionaries/de_DE", read as
			// de_DE.aff and de_DE.dic. On any failure, dictionary keeps its previous value, which
			// is null on the first load.
			dictionary = Hunspell.getInstance(libDir).getDictionary(
				dictionaryDir + File.separator + languageCode + "_" + countryCode);
			
		} catch (FileNotFoundException e) {
			System.out.println("Error: Failed to load dictionary "
				+ languageCode + "_" + countryCode + ": Could not open .aff/.dic file!");
		
		} catch (UnsupportedEncodingException e) {
			System.out.println("Error: Failed to load dictionary "
				+ languageCode + "_" + countryCode + ": Character encoding not supported!");
		
		} catch (UnsatisfiedLinkError | UnsupportedOperationException e) {
			// If Hunspell has not been installed or if the installation fails, no error is thrown.
			// The text checks are then disabled.
		
		} catch (Exception e) {
			e.printStackTrace();
		
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// Returns the current "showing spelling suggestions" state.
	//
	// Return value:	True if spelling suggestions are currently displayed; otherwise, false.
	
	public boolean isShowingSpellingSuggestions() {
		return showingSpellingSuggestions;
	}
	
	// Check a string for spelling errors.
	//
	// Notes:
	//	- The string is read character by character from 1st to last
	//	- Whenever a misspelled word is found, it gets highlighted
	
	private void checkSpelling() {
		
		if (dictionary == null)
			return;
		
		// Every call clears all spelling highlights and rescans the whole text.
		String text = txtComponent.getText();
		
		// Remove previous misspelling highlights, if any
		
		removeHighlights(txtComponent);
		
		try {
			int start = 0;
			String str = "";
			
			// A word is a maximal run of non-delimiters. "Hello, wrld!" gives "Hello" at 0 with
			// length 5 and "wrld" at 7 with length 4.
			for (int index = 0; index < text.length(); ++index) {
				char c = text.charAt(index);
				
				if (!isDelimiter(c)) {			// Not a delimiter, keep writing...
					if (str.equals(""))			// Set start index for this word
						start = index;
					
					str += c;
					
				} else {					// This is a delimiter; now checks if the word was misspelled
					if (!str.equals("") && dictionary.misspelled(str))
						highlight(txtComponent, start, str.length());
					
					str = "";
				}
			}
			
			// A word that runs to the end of the text has no closing delimiter, so it is checked
			// after the loop.
			if (!str.equals("") && dictionary.misspelled(str))			// Get last word in the text
				highlight(txtComponent, start, str.length());
			
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}
	
	// Returns true if the specified character is considered to be a delimiter.
	
	private boolean isDelimiter(char c) {
		
		for (int i = 0; i < delimiterChar.length; ++i) {
			if (c == delimiterChar[i])
				return true;
		}
		
		return false;
	}
	
	// Finds and displays alternative spelling suggestions for the misspelled word at the current
	// cursor position.
	
	private void showSpellingSuggestions() {
		
		if (dictionary == null)
			return;
		
		// Clear suggestion popup previous content
			
		clearSuggestionPopup();
		
		// Get the word where the cursor is
		
		int pos = txtComponent.getCaretPosition();
		String text = txtComponent.getText();
		int txtLength = text.length();
		
		// The caret may be inside a word or just after it, so the scan starts at pos - 1. With "ab
		// cd" and the caret at 5, the word is "cd" at 3.
		while (pos > 0 && !isDelimiter(text.charAt(pos - 1)))		// Step back to beginning of word
			--pos;
		
		// actionPerformed later replaces exactly this recorded span.
		misspelledPos = pos;
		misspelledWord = "";
		
		while (pos < txtLength && !isDelimiter(text.charAt(pos)))				// Step to end of word
			misspelledWord += text.charAt(pos++);
		
		// If the caret sits between delimiters or the text is empty, no entries are added.
		if (misspelledWord.equals(""))								// The current word is "empty"
			return;
		
		if (!dictionary.misspelled(misspelledWord))
			return;
		
		createSuggestionPopup();
	}
	
	// Clears previous content from the suggestion popup menu.
	
	private void clearSuggestionPopup() {
		
		// Suggestion entries always fill indexes 0 to nbrSpellingItems - 1. Removing index 0 that
		// many times leaves the component's own items alone.
		for (int i = 0; i < nbrSpellingItems; ++i)
			jpuSuggestions.remove(0);
		
		nbrSpellingItems = 0;
	}
	
	// Creates a list of menu items for the suggestion popup menu.
	// The suggestions are retrieved from a Hunspell spell checking dictionary.
	
	private void createSuggestionPopup() {
		
		// Add the misspelled word as the first item of the suggestion popup menu
		
		jpuSuggestions.add(new JMenuItem(misspelledWord + " (not found)"), nbrSpellingItems++);
		// The layout is: the word with "(not found)", a separator, the suggestions or a
		// placeholder, then a separator. Three suggestions give 6 entries. Only suggestion items
		// have an action listener.
		jpuSuggestions.add(new JPopupMenu.Separator(), nbrSpellingItems++);
		
		List<String> suggestions = dictionary.suggest(misspelledWord);
		
		for (int i = 0; i < suggestions.size(); ++i) {
			String suggestion = suggestions.get(i);
			JMenuItem menuItem = new JMenuItem(suggestion);
			
			menuItem.setActionCommand(suggestion);
			menuItem.addActionListener(this);
			
			jpuSuggestions.add(menuItem, nbrSpellingItems++);
		}
		
		if (suggestions.size() == 0)
			jpuSuggestions.add(new JMenuItem("<no spelling suggestions>"), nbrSpellingItems++);
		
		jpuSuggestions.add(new JPopupMenu.Separator(), nbrSpellingItems++);
	}
	
	// Highlights the specified substring in the specified text component.
	//
	// Parameters:
	//	textComp		The text component where the string is displayed
	//	startIndex		Start index of the substring to highlight
	//	strLen			Length of the substring to highlight
	
	private void highlight(JTextComponent textComp, int startIndex, int strLen) {
		
		// Both ends count as inside. For a word at 7 to 11, a caret at 7 or at 11 keeps it
		// unhighlighted while the component has focus.
		int caretPos = txtComponent.getCaretPosition();
		int endIndex = startIndex + strLen;
		
		// As long as the text component has focus, don't highlight
		// the word which is currently being written.
		
		if (hasFocus && caretPos >= startIndex && caretPos <= endIndex)
			return;
		
		try {
			Highlighter hilite = textComp.getHighlighter();
			hilite.addHighlight(startIndex, endIndex, myHighlightPainter);
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	// Removes all "SpellCheck" highlights from the specified text component.
	//
	// Parameters:
	//	textComp		The text component to remove spell check highlights from
	
	private void removeHighlights(JTextComponent textComp) {
		
		Highlighter hilite = textComp.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();
		
		for (int i = 0; i < hilites.length; ++i) {
			if (hilites[i].getPainter() instanceof SpellCheckHighlightPainter)
				hilite.removeHighlight(hilites[i]);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
		String newWord = event.getActionCommand();	// The replacement word
		Document doc = txtComponent.getDocument();
		
		try {
			ActionEvent ae = new ActionEvent(event.getSource(), event.getID(), "paste");
			TextUndoManager.getUndoManager(txtComponent, true).actionPerformed(ae);
			
			// Removes misspelledWord.length() characters at misspelledPos, then inserts the chosen
			// word there. For example, "wrld" at 7 becomes "world".
			doc.remove(misspelledPos, misspelledWord.length());
			doc.insertString(misspelledPos, newWord, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		showingSpellingSuggestions = false;
		// Rechecking after the popup closes brings the highlights back for the current caret
		// position.
		checkSpelling();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		showingSpellingSuggestions = false;
		checkSpelling();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		showingSpellingSuggestions = true;
		showSpellingSuggestions();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// hasFocus changes which word highlight skips, so a recheck follows.
		hasFocus = true;
		checkSpelling();
	}

	@Override
	public void focusLost(FocusEvent e) {
		hasFocus = false;
		checkSpelling();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		// Check the spelling of the focused word when the user clicks in it
		// Ignore double clicks, as this will select the word instead
		
		if (e.getClickCount() == 1) {
			Point p = new Point(e.getX(), e.getY());
			int caretPos = txtComponent.viewToModel(p);
			
			// The caret moves to the click point first, so the check and any following popup use
			// the clicked word.
			txtComponent.setCaretPosition(caretPos);
			checkSpelling();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Each released key triggers a full recheck.
		checkSpelling();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
