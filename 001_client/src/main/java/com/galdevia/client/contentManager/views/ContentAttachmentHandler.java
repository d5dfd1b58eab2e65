package com.galdevia.client.contentManager.views;

import com.galdevia.client.dataController.DataObject;

/**
 * An object implementing this interface can be used in conjunction with the
 * ContentManager to handle additions or removals of binary attachments on data
 * objects.
 */
public interface ContentAttachmentHandler {

    /**
     * Adds an attachment.
     * 
     * @param data
     *            The data object to which the attachment should be added
     * @param fileName
     *            The attachment's file name
     * @return true if the attachment was successfully added
     */
    public boolean addAttachment(DataObject data, String fileName);

    /**
     * Removes an attachment.
     * 
     * @param data
     *            The data object from which the attachment should be removed
     * @param fileName
     *            The attachment's file name
     * @return true if the attachment was successfully removed
     */
    public boolean removeAttachment(DataObject data, String fileName);
}
