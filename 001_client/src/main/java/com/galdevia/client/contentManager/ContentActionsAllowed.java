/*
 * Immutable set of access flags, one per content action (check in, check out, revert, toggling
 * revision-history keeping, getting the latest revision, delete and rename). Each flag is fixed
 * once by the constructor and read directly as a public final field.
 */
package com.galdevia.client.contentManager;

/**
 * Access rights for content actions
 */
public class ContentActionsAllowed
{
	public final boolean checkIn;
	public final boolean checkOut;
	public final boolean revert;
	public final boolean toggleKeepRevisionHistory;
	public final boolean getLatestRevision;
	public final boolean delete;
	public final boolean rename;

	public ContentActionsAllowed(boolean checkIn, boolean checkOut, 
			boolean revert, boolean toggleKeepRevisionHistory, 
			boolean getLatestRevision, boolean delete, boolean rename)
	{
		this.checkIn = checkIn;
		this.checkOut = checkOut;
		this.revert = revert;
		this.toggleKeepRevisionHistory = toggleKeepRevisionHistory;
		this.getLatestRevision = getLatestRevision;
		this.delete = delete;
		this.rename = rename;
	}
}
