package com.galdevia.client.wizard.translationExportWizard;

/**
 * Transfer object that contains translation text and a corresponding warning
 * message. Used as a parameter in methods that create translation export
 * wizard.
 */
public class TranslationWarning {
	private String warningText;
	private String translationText;

	/**
	 * Warning text comes first, then translation text; both are stored exactly as given.
	 */
	public TranslationWarning(String warningText, String translationText) {
		this.warningText = warningText;
		this.translationText = translationText;
	}

	public String getWarningText() {
		return warningText;
	}

	public String getTranslationText() {
		return translationText;
	}
}
