/*
 * Computes status bitmasks for three kinds of content a translation can carry: audio, a text image
 * and a dependent file. Each method reads the required-content flags of the parent string data
 * object, plus the translation's own content ids and status byte. It then returns one of three
 * results: the missing-but-required bit alone, the attached bit plus any status bits, or 0. The
 * three mask families share the values for attached, out of date, final and missing, so a test
 * such as mask & 0x40 reads the same for all of them. Audio adds pending, placeholder and
 * processed bits.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.TranslationData;

public class TranslationSnapshot extends SnapshotData {

	/**
	 * Each mask is a distinct power of two, so several can be ORed into one int; 0x02, 0x08 and
	 * 0x20 appear only in the audio family.
	 */
	public static final int MASK_AUDIO_ATTACHED = 0x01;
	public static final int MASK_AUDIO_PENDING = 0x02;
	public static final int MASK_AUDIO_OUT_OF_DATE = 0x04;
	public static final int MASK_AUDIO_IS_PLACEHOLDER = 0x08;
	public static final int MASK_AUDIO_IS_FINAL = 0x10;
	public static final int MASK_AUDIO_IS_PROCESSED = 0x20;
	public static final int MASK_AUDIO_IS_MISSING_BUT_REQUIRED = 0x40;

	public static final int MASK_TEXT_IMAGE_ATTACHED = 0x01;
	public static final int MASK_TEXT_IMAGE_OUT_OF_DATE = 0x04;
	public static final int MASK_TEXT_IMAGE_IS_FINAL = 0x10;
	public static final int MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED = 0x40;

	public static final int MASK_DEP_FILE_ATTACHED = 0x01;
	public static final int MASK_DEP_FILE_OUT_OF_DATE = 0x04;
	public static final int MASK_DEP_FILE_IS_FINAL = 0x10;
	public static final int MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED = 0x40;


	public TranslationSnapshot(DataObject dataObject) {
		super(dataObject, new TranslationData());
	}

	/**
	 * Joins the two codes with no separator, so language "de" and country "AT" give "deAT".
	 */
	public String getQuickLanguageCode() {
		return dataFields.getValue(Repository.LANGUAGE_CODE.getName()) + dataFields.getValue(Repository.COUNTRY_CODE.getName());
	}


	/**
	 * The translation's data object must have a parent, because whether audio is required is read
	 * from the owning string. An empty content id counts as no content.
	 */
	public int getAudioStatusMask() {
		Integer statusMask = 0;

		DataObject stringDataObject = dataObject.getParentDataObject();
		byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
		boolean audioRequired = (requiredContent & Repository.REQUIRED_CONTENT_AUDIO) > 0;

		String dryAudioContentId = dataObject.getDataValue(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID);
		String processedAudioContentId = dataObject.getDataValue(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID);
		boolean isPlaceholder = dataObject.getDataValueBool(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER);
		byte audioContentStatus = dataObject.getDataValueByte(Repository.TRANSLATION_AUDIO_CONTENT_STATUS);
		boolean isFinal = (audioContentStatus & Repository.AUDIO_STATUS_FINAL_SAMPEL) > 0;
		boolean isPending = (audioContentStatus & Repository.AUDIO_STATUS_PENDING_ORIGINAL_SAMPLE) > 0;
		boolean isOutOfDate = (audioContentStatus & Repository.AUDIO_STATUS_SAMPLE_OUT_OF_DATE) > 0;

		// Missing-but-required needs both ids empty, the audio flag set and a status byte of 0; a
		// nonzero status on its own already counts as attached. Example: a dry id set, an empty
		// processed id and a status with only the pending bit give 0x01 | 0x02 = 0x03. When
		// nothing is attached and audio is not required, the result stays 0.
		if (dryAudioContentId.equals("") && processedAudioContentId.equals("") && audioRequired && audioContentStatus == 0) {
			statusMask = MASK_AUDIO_IS_MISSING_BUT_REQUIRED;
		} else if (!dryAudioContentId.equals("") || !processedAudioContentId.equals("") || audioContentStatus > 0) {
			statusMask = statusMask | MASK_AUDIO_ATTACHED;
			if (!processedAudioContentId.equals("")) {
				statusMask = statusMask | MASK_AUDIO_IS_PROCESSED;
			}
			if (isPending) {
				statusMask = statusMask | MASK_AUDIO_PENDING;
			}
			if (isOutOfDate) {
				statusMask = statusMask | MASK_AUDIO_OUT_OF_DATE;
			}
			if (isFinal) {
				statusMask = statusMask | MASK_AUDIO_IS_FINAL;
			}
			if (isPlaceholder) {
				statusMask = statusMask | MASK_AUDIO_IS_PLACEHOLDER;
			}
		}

		return statusMask;
	}

	/**
	 * Follows the audio pattern with a single content id and only the out-of-date and final bits;
	 * an attached, final image gives 0x01 | 0x10 = 0x11.
	 */
	public int getTextImageStatusMask() {
		Integer statusMask = 0;

		DataObject stringDataObject = dataObject.getParentDataObject();
		byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
		boolean required = (requiredContent & Repository.REQUIRED_CONTENT_TEXT_IMAGE) > 0;

		String textImageContentId = dataObject.getDataValue(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID);
		byte textImageContentStatus = dataObject.getDataValueByte(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS);
		boolean isFinal = (textImageContentStatus & Repository.TEXT_IMAGE_STATUS_FINAL) > 0;
		boolean isOutOfDate = (textImageContentStatus & Repository.TEXT_IMAGE_STATUS_OUT_OF_DATE) > 0;

		if (textImageContentId.equals("") && required && textImageContentStatus == 0) {
			statusMask = MASK_TEXT_IMAGE_IS_MISSING_BUT_REQUIRED;
		} else if (!textImageContentId.equals("") || textImageContentStatus > 0) {
			statusMask = statusMask | MASK_TEXT_IMAGE_ATTACHED;
			if (isOutOfDate) {
				statusMask = statusMask | MASK_TEXT_IMAGE_OUT_OF_DATE;
			}
			if (isFinal) {
				statusMask = statusMask | MASK_TEXT_IMAGE_IS_FINAL;
			}
		}

		return statusMask;
	}

	/**
	 * Follows the same pattern using the dependent-file required flag. A required file with an
	 * empty id and status 0 gives 0x40 alone, with no attached bit.
	 */
	public int getDependentFileStatusMask() {
		Integer statusMask = 0;

		DataObject stringDataObject = dataObject.getParentDataObject();
		byte requiredContent = stringDataObject.getDataValueByte(Repository.STRING_REQUIRED_CONTENT);
		boolean required = (requiredContent & Repository.REQUIRED_CONTENT_DEPENDENT_FILE) > 0;

		String dependentFileContentId = dataObject.getDataValue(Repository.TRANSLATION_DEPENDENT_CONTENT_ID);
		byte dependentFileContentStatus = dataObject.getDataValueByte(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS);
		boolean isFinal = (dependentFileContentStatus & Repository.DEPENDENT_FILE_STATUS_FINAL) > 0;
		boolean isOutOfDate = (dependentFileContentStatus & Repository.DEPENDENT_FILE_STATUS_OUT_OF_DATE) > 0;

		if (dependentFileContentId.equals("") && required && dependentFileContentStatus == 0) {
			statusMask = MASK_DEP_FILE_IS_MISSING_BUT_REQUIRED;
		} else if (!dependentFileContentId.equals("") || dependentFileContentStatus > 0) {
			statusMask = statusMask | MASK_DEP_FILE_ATTACHED;
			if (isOutOfDate) {
				statusMask = statusMask | MASK_DEP_FILE_OUT_OF_DATE;
			}
			if (isFinal) {
				statusMask = statusMask | MASK_DEP_FILE_IS_FINAL;
			}
		}

		return statusMask;
	}

}
