// Stand-in for the Aspose.Cells library, written over Apache POI: the comments of a worksheet.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class CommentCollection {

	final List<Comment> comments = new ArrayList<Comment>();

	CommentCollection() {
	}

	/** The comment of the given cell, or null when it has none. */
	public Comment get(int row, int column) {
		for (Comment comment : comments) {
			if (comment.row == row && comment.column == column) {
				return comment;
			}
		}
		return null;
	}

	public Comment get(int index) {
		return comments.get(index);
	}

	/** Adds an empty comment to the given cell and returns its index. */
	public int add(int row, int column) {
		Cells.checkIndex(row, column);
		comments.add(new Comment(row, column));
		return comments.size() - 1;
	}
}
