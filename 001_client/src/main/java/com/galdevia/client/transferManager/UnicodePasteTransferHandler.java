/*
 * Swing transfer handler for text components. Dropped string data is inserted at the caret or over
 * the selection, and exporting puts the selected text on the system clipboard, removing it first
 * on a move. After either kind of edit, the active window is marked as changed if it is a
 * ChildWindow or ChildDataWindow. getClipboardContents reads the clipboard string through a UTF-8
 * byte round trip and returns empty text when no string is available.
 */
package com.galdevia.client.transferManager;

import com.galdevia.client.windowsChildDataWindows.ChildDataWindow;
import com.galdevia.client.windowsChildWindows.ChildWindow;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** 
 *  Transfer handler for text components that exports the selected text
 *  to the system clipboard and imports the clipboard text as UTF-8.
 */
public class UnicodePasteTransferHandler extends TransferHandler
{

	private static final long serialVersionUID = 1L;

	public boolean canImport (TransferHandler.TransferSupport info) {
		// only drops are supported (not clipboard paste)
		if (!info.isDrop()) {
			return false;
		}
		// we only import Strings
		if (!info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return false;
		}
		return true;
	}

	/**
	 * Both copy and move are offered; a move removes the text in exportToClipboard.
	 */
	public int getSourceActions(JComponent c)
	{
		return TransferHandler.COPY_OR_MOVE;
	}

	/**
	 * The component is cast to a text component. If the string cannot be read, it returns false
	 * and the text is left unchanged.
	 */
	public boolean importData(JComponent comp, Transferable t) {

		JTextComponent textComponent = (JTextComponent)comp;
		String text;
		try {
			text = (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		insertTextInComponent(text, textComponent);
		return true;
	}

	public void insertTextInComponent(String text, JTextComponent textComponent)
	{
		int pos = textComponent.getCaretPosition( );
		
		int selStart = textComponent.getSelectionStart();
		int selEnd = textComponent.getSelectionEnd();
		
		// With a selection, the selection is replaced and the caret placed after the new text. For
		// example, replacing 2..5 with "abc" leaves the caret at 5. Without a selection, the text
		// goes in at the caret.
		if (selStart != selEnd)
		{
			Document doc = textComponent.getDocument( );
			if ( doc != null ) 
			{
				try  {
					doc.remove(selStart, selEnd - selStart);
					doc.insertString(selStart, text, null);
					textComponent.setCaretPosition(selStart + text.length());
				} catch ( BadLocationException e )  {
				}
			}
		}
		else
		{
			Document doc = textComponent.getDocument( );
			if ( doc != null ) 
			{
				try  {
					doc.insertString(pos, text, null);
				} catch ( BadLocationException e )  {
				}
			}
		}
		
		// Runs even when the insert failed with a BadLocationException that was swallowed above.
		setDataChanged();
	}
	

	public String getClipboardContents() {
		String text = "";
		byte[] result = null;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		if ( hasTransferableText )
		{
			try
			{
				// Encodes the string to UTF-8 bytes and decodes it back before returning it.
				result = ((String) contents.getTransferData(DataFlavor.stringFlavor)).getBytes("UTF8");
				try {
		            text = new String(result, "UTF8");
		        } catch (UnsupportedEncodingException e) {
		                e.printStackTrace();
		        }
			}
			catch (UnsupportedFlavorException ex)
			{
				//highly unlikely since we are using a standard DataFlavor
				System.out.println(ex);
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				System.out.println(ex);
				ex.printStackTrace();
			}
		}
		return text;
	}
	
	private void setDataChanged()
	{
		// Only ChildWindow and ChildDataWindow get the changed flag; other windows are left alone.
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (window == null)
			return;
		
		if (window instanceof ChildWindow)
		{
			((ChildWindow)window).setDataChanged(true);
		}
		else if (window instanceof ChildDataWindow)
		{
			((ChildDataWindow)window).setDataChanged(true);
		}
	}
	
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		  JTextComponent textComponent = (JTextComponent)comp;
		  // The selected text is read before a move deletes it, so the removed text still reaches
		  // the clipboard. With no selection, the clipboard is left as it was.
		  String srcData = textComponent.getSelectedText();
		  if (action == TransferHandler.MOVE) {
		    textComponent.replaceSelection("");
		    setDataChanged();
		  }
		  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		  if (srcData != null)
		  {
			  StringSelection contents = new StringSelection(srcData);
			  clipboard.setContents(contents, contents);
		  }
	}
	
}
