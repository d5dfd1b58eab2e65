/*
 * Shows two wrapped text areas, new text above and old text below, in a modeless always-on-top
 * dialog, and marks their differences. Callers set the contents with setTexts, optionally call
 * setEditable, then call diffTexts. diffTexts computes a character diff of the old text against
 * the new one and highlights deletions pink in the old area and insertions green in the new area.
 * The two painters are shared static instances, and clearAll removes only highlights drawn with
 * them. Resizing rescales the components, and Escape disposes the dialog.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.diff_match_patch.diff_match_patch;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.utils.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Registers itself as its own component listener so the Rescaler follows window resizes.
 */
public class TextDiffWindow extends JDialog implements ComponentListener {

	private static final long serialVersionUID = 1L;
	private static final int ROW = 20;
	private static final int WINDOW_WIDTH = 700;
	private static final int WINDOW_HEIGHT = 480;

	private JPanel pnlMain;
	protected JTextArea txtText;
	protected JTextArea txtOldText;
	
	/**
	 * Static and final, so one differ and one pair of painters serve every instance.
	 * clearHighlights compares painters by identity, so highlights have to be made with exactly
	 * these objects.
	 */
	private static final diff_match_patch differ = new diff_match_patch();
	private static final Highlighter.HighlightPainter addedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.green);
	private static final Highlighter.HighlightPainter removedHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.pink);
	
	private Rescaler rescaler = new Rescaler();
	
	public TextDiffWindow(Window owner){
		//owner is not used here
		super(ApplicationEngine.getDesktop(), "", Dialog.ModalityType.MODELESS);
		Initialize();
	}
	
	private void Initialize(){
		
		//set title
        setTitle("Text Diff");
		
		//set size and position
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		setAlwaysOnTop(true);
		setLocationRelativeTo(ApplicationEngine.getDesktop());
		
		createMainPanel();
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		
		addComponentListener(this);
		// The first rescale uses the initial size; later rescales come from componentResized.
		rescaler.rescaleComponents(getSize());
	}
	
	private void createMainPanel(){
		
		// 20 pixels narrower than the window, so both panes are 680 wide at x 5.
		int width = WINDOW_WIDTH - 20;
		int y = 5;
		
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		JLabel[] lblLabel;
		JScrollPane spnText;
		JScrollPane spnOldText;
		
		lblLabel = GuiUtil.newBigLabel(5, y, width, "Text", pnlMain);
		rescaler.addComponent(lblLabel[0], true, false, false, false, false);
		y = y + ROW;
		
		txtText = new JTextArea();
		txtText.setLineWrap(true);
		spnText = new JScrollPane(txtText);
		spnText.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		spnText.setBounds(5, y, width, 200);
		rescaler.addComponent(spnText, true, false, false, false, false);
		pnlMain.add(spnText);
		y = y + 200;
		
		lblLabel = GuiUtil.newBigLabel(5, y, width, "Old Text", pnlMain);
		rescaler.addComponent(lblLabel[0], true, false, false, false, false);
		y = y + ROW;
		
		txtOldText = new JTextArea();
		txtOldText.setLineWrap(true);
		spnOldText = new JScrollPane(txtOldText);
		spnOldText.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		spnOldText.setBounds(5, y, width, 200);
		rescaler.addComponent(spnOldText, true, true, false, false, false);
		pnlMain.add(spnOldText);
		y = y + 200;
	}
	
	public void setTexts(String oldText, String text){
		
		//replace the new line characters by an arrow entering a new line
		try{
			//replace all
			oldText = oldText.replaceAll(Pattern.quote("\n"), Matcher.quoteReplacement("\u21B5\n"));
			text = text.replaceAll(Pattern.quote("\n"), Matcher.quoteReplacement("\u21B5\n"));
		}catch(Exception e){
			//ignored, the texts are set as they are
		}
		
		txtOldText.setText(oldText);
		txtText.setText(text);
	}
	
	public void setEditable(boolean oldTextEdit, boolean textEdit){
		txtOldText.setEditable(oldTextEdit);
		txtText.setEditable(textEdit);
	}
	
	public void diffTexts(){
		
		//clear old highlights
		clearAll();
		
		// Compute the diff between the text and the old text
		List<diff_match_patch.Diff> diffs;
		// Reads the text areas rather than the strings given to setTexts, so edits made in
		// editable areas are diffed too.
		diffs = differ.diff_main(txtOldText.getText(), txtText.getText());
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < diffs.size(); i++) {
			sb.append(diffs.get(i).text);
		}
		
		//get the texts
		String oldText = txtOldText.getText();
		String text = txtText.getText();
		
		//make highlights according to the diff list
		int oldTextCounter = 0;
		int textCounter = 0;
		for (int i = 0; i < diffs.size(); i++) {
			diff_match_patch.Diff diff = diffs.get(i);
			
			if(diff.operation.equals(diff_match_patch.Operation.DELETE)){
				try {
					// indexOf from the counter locates this piece. Take old "cat" and new "cut"
					// with the pieces EQUAL c, DELETE a, INSERT u, EQUAL t. The first EQUAL moves
					// both counters to 1. Then "a" is highlighted at 1..2 in the old text and "u"
					// at 1..2 in the new text. The final EQUAL ends both counters at 3.
					oldTextCounter = oldText.indexOf(diff.text, oldTextCounter);
					txtOldText.getHighlighter().addHighlight(oldTextCounter, oldTextCounter + diff.text.length(), removedHighlightPainter);
					oldTextCounter = oldTextCounter + diff.text.length();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}//if(...
			else if(diff.operation.equals(diff_match_patch.Operation.INSERT)){
				try {
					textCounter = text.indexOf(diff.text, textCounter);
					txtText.getHighlighter().addHighlight(textCounter, textCounter + diff.text.length(), addedHighlightPainter);
					textCounter = textCounter + diff.text.length();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}//else if(...
			else if(diff.operation.equals(diff_match_patch.Operation.EQUAL)){
				// Equal pieces get no highlight; they are only stepped over in both texts.
				oldTextCounter = oldText.indexOf(diff.text, oldTextCounter) + diff.text.length();
				textCounter = text.indexOf(diff.text, textCounter) + diff.text.length();
			}//else if(...
			
		}//for(...

	}//diffTexts()
	
	/**
	 * Clears both areas so highlights from an earlier diff do not pile up.
	 */
	public void clearAll(){
		clearHighlights(txtOldText);
		clearHighlights(txtText);
	}
	
	private void clearHighlights(JTextArea textComp) {
        // First get all the highlights
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();

        // Remove only our highlights
        for (int i=0; i < hilites.length; i++) {
            // Filters by painter instance, so only highlights drawn with the two painters above
            // are removed.
            if (hilites[i].getPainter() == addedHighlightPainter || hilites[i].getPainter() == removedHighlightPainter) {
                hilite.removeHighlight(hilites[i]);
            }
        }
    }
	
	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {

	}

	@Override
	public void componentShown(ComponentEvent arg0) {

	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		// Keeps the component layout in step with the new window size.
		rescaler.rescaleComponents(getSize());
	}
	
	/**
	 * JDialog builds its root pane through this method during construction, so every instance gets
	 * the Escape binding. WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has focus.
	 */
	protected JRootPane createRootPane(){
		//add the escape keys to dispose the dialogs
		ActionListener actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				TextDiffWindow.this.dispose();
			}
		};
		JRootPane rootPane = new JRootPane();
		KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(actionListener, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
