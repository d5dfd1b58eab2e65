/*
 * Base class for each settings tab: it keeps an optional data object and a dirty flag, and
 * requires subclasses to provide loadSettings and saveSettings, which SettingsWindow calls on OK.
 */
package com.galdevia.client.windowsChildWindows.SettingsWindows;

import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.views.View;

public abstract class SettingsView extends View {

	private static final long serialVersionUID = 1L;
	protected DataObject dataObject;

	/**
	 * Starts false in initialize; subclasses set it from their change listeners and check it in
	 * saveSettings to skip needless writes.
	 */
	protected boolean settingsChanged;

	public SettingsView(String viewTitle, String viewId, DataObject dataObject) {
		super(viewTitle, viewId);
		initialize(dataObject);
	}

	public SettingsView(String viewTitle, String viewId) {
		super(viewTitle, viewId);
		initialize(null);
	}

	private void initialize(DataObject dataObject) {
		this.dataObject = dataObject;
		this.settingsChanged = false;
	}

	public abstract void loadSettings();
	public abstract void saveSettings();

}
