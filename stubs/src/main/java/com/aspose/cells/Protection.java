// Stand-in for the Aspose.Cells library, written over Apache POI: sheet protection, applied with
// Sheet.protectSheet when the workbook is saved. Which cells stay editable is decided by the
// locked flag of their styles.
package com.aspose.cells;

public class Protection {

	boolean allowEditingContent = true;
	boolean allowEditingObject = true;
	boolean allowEditingScenario = true;
	String password;

	Protection() {
	}

	public void setAllowEditingContent(boolean allow) {
		allowEditingContent = allow;
	}

	public void setAllowEditingObject(boolean allow) {
		allowEditingObject = allow;
	}

	public void setAllowEditingScenario(boolean allow) {
		allowEditingScenario = allow;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	boolean isProtected() {
		return !allowEditingContent || !allowEditingObject || !allowEditingScenario;
	}
}
