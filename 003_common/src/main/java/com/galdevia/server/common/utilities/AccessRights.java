package com.galdevia.server.common.utilities;

/**
 * Four independent permission flags; none implies another, and each starts false, so the
 * no-argument constructor grants nothing.
 */
public class AccessRights {

	private boolean view = false;
	private boolean edit = false;
	private boolean add = false;
	private boolean delete = false;

	public AccessRights() {

	}

	public AccessRights(boolean view, boolean edit, boolean add, boolean delete) {
		this.view = view;
		this.edit = edit;
		this.add = add;
		this.delete = delete;
	}

	/**
	 * @return the view
	 */
	public Boolean getViewRight() {
		return view;
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setViewRight(boolean view) {
		this.view = view;
	}

	/**
	 * @return the edit
	 */
	public Boolean getEditRight() {
		return edit;
	}

	/**
	 * @param edit
	 *            the edit to set
	 */
	public void setEditRight(boolean edit) {
		this.edit = edit;
	}

	/**
	 * @return the add
	 */
	public Boolean getAddRight() {
		return add;
	}

	/**
	 * @param add
	 *            the add to set
	 */
	public void setAddRight(boolean add) {
		this.add = add;
	}

	/**
	 * @return the delete
	 */
	public Boolean getDeleteRight() {
		return delete;
	}

	/**
	 * @param delete
	 *            the delete to set
	 */
	public void setDeleteRight(boolean delete) {
		this.delete = delete;
	}

}
