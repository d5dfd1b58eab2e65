package com.galdevia.client.guiComponents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds at most limit characters. Text that would make it longer is cut to the
 * room that is left. A limit of 0 or less means no limit.
 */
public class JTextFieldLimit extends PlainDocument
{
	private static final long serialVersionUID = 1L;

	private int limit;

	public JTextFieldLimit(int limit) {
		super();
		this.limit = limit;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}

		if (limit > 0) {
			int room = limit - getLength();
			if (room <= 0) {
				return;
			}
			if (str.length() > room) {
				str = str.substring(0, room);
			}
		}

		super.insertString(offset, str, attr);
	}
}
