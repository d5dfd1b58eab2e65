package com.galdevia.client.configuration;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Holds one XML settings document backed by one file. Setting names are paths such as
 * "Host/Server", resolved one child element per segment from the root or from a given parent. The
 * first child with a matching name is always taken.
 */
public class ConfigurationManager {

	private boolean isNewConfigCreated = false;
	private boolean isLoaded = false;

	private Document settingsDocument;

	private File path = null;
	private File file = null;

	// Constructor
	public ConfigurationManager() {
		// Nothing to do here!
	}

	/**
	 * this.file must be set before createNewFile, which creates and writes that file. The document
	 * is read before this.file is switched to reCreateFileName. createNewFile(true) then writes
	 * the loaded content to the new location, and every later save goes there.
	 */
	protected boolean loadSettings(File file, File path, String reCreateFileName) {

		boolean result = true;

		this.file = file;
		this.path = path;

		// Is the file not existing?
		if (!file.exists()) {

			// Yes, then create a new file in the config folder.
			isNewConfigCreated = createNewFile(false);
		}

		// Load the settings
		if (result) {

			// Load the config file from the hard disk.
			loadSettings();

			if (reCreateFileName != null) {

				this.file = new File(reCreateFileName);

				// Create the new config file.
				this.createNewFile(true);
			}
		}

		return result;
	}

	// Refreshes the settings.
	// For this method to work, the settings must be loaded already!
	public boolean reloadSettings() {

		// Check if a file is set.
		if (file == null) {

			return false;
		}

		// Reload the settings.
		return this.loadSettings();
	}

	// Reads the settings from the setting file.
	private boolean loadSettings() {

		// Cleared first so that a failed reload reports not loaded. On failure the previously
		// parsed document stays, because build throws before the assignment.
		isLoaded = false;

		SAXBuilder builder = new SAXBuilder();

		// Do not resolve external entities.
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

		 try {
			settingsDocument = builder.build(file);
			isLoaded = true;
		} catch (JDOMException e) {
			ApplicationEngine.printException("ConfigurationManager", e);
			return false;
		} catch (IOException e) {
			ApplicationEngine.printException("ConfigurationManager", e);
			return false;
		}

		builder = null;

		return true;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Refuses to write when no file is set or the file does not exist, which is why createNewFile
	 * creates the empty file first. A write failure is logged and shown to the user, but true is
	 * still returned.
	 */
	protected boolean saveSettings() {

		if (file == null) {

			return false;
		}

		if (!file.exists()) {

			return false;
		}

		try {

			Format format = Format.getPrettyFormat();

			XMLOutputter outputter = new XMLOutputter(format);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				outputter.output(settingsDocument, fos);
			}
			outputter = null;

		} catch (Exception e) {

			ApplicationEngine.printException("ConfigurationManager", e);
			ApplicationEngine.outputMessageBox(
					"Warning",
					"The GaldeVia configuration file could not be saved! Please make sure that you have write access-rights to the folder /GaldeVia/cfg.\n\nDetailed error message:\n" + e.getLocalizedMessage());
		}

		return true;
	}

	private boolean createNewFile(boolean keepLoadedSettings) {

		try {

			if (!path.exists()) {
				path.mkdirs();
			}
			// saveSettings rejects a file that does not exist, so the file must be created before
			// saving.
			file.createNewFile();

		} catch (java.io.IOException e) {

			ApplicationEngine.printError("ConfigurationManager.createNewFile", "Failed to create a new file");
			return false;
		}

		// Only a fresh file gets an empty document with a "Settings" root. When relocating, the
		// loaded document is kept and written out.
		if (!keepLoadedSettings) {
			Element rootElement = new Element("Settings");
			settingsDocument = new Document(rootElement);
		}

		return saveSettings();
	}

	// Getters

	public boolean isNewConfigCreated() {
		return isNewConfigCreated;
	}

	// Gets the value of a given setting.
	public String getSetting(String settingName) {

		// A missing setting yields "" rather than null.
		Element settingElement = this.getSettingElement(null, settingName);

		// Did we find the element?
		String value = "";
		if (settingElement != null) {

			value = settingElement.getText();
		}

		return value;
	}

	// Gets the value of a given setting. The element to start is given as parameter.
	public String getSetting(Element parentElement, String settingName) {

		Element settingElement = this.getSettingElement(parentElement, settingName);

		// Did we find the element?
		String value = "";
		if (settingElement != null) {

			value = settingElement.getText();
		}

		return value;
	}

	/**
	 * Returns the first child named after the last segment of settingName whose attribute matches
	 * attributeValue ignoring case, or null. An empty parentSettingName means the root element.
	 */
	public Element getSettingWithAttributeValue(String parentSettingName, String settingName, String attributeName, String attributeValue) {

		Element settingsElement = null;

		List<Element> elements = this.getSettingsList(parentSettingName, settingName);

		for (int i = 0; i < elements.size(); i++) {

			settingsElement = elements.get(i);

			Attribute attribute = settingsElement.getAttribute(attributeName);

			if (attribute == null) {

				settingsElement = null;
			} else {

				if (attribute.getValue().equalsIgnoreCase(attributeValue)) {

					break;
				} else {

					settingsElement = null;
				}
			}
		}

		return settingsElement;
	}

	// Gets the child elements with the given setting name below the given parent setting.
	public List<Element> getSettingsList(String parentSettingName, String settingName) {

		List<Element> elements = new ArrayList<>();

		Element parentElement;

		// parentSettingName must not be null; "" selects the root.
		if (parentSettingName.equals("")) {

			parentElement = settingsDocument.getRootElement();
		} else {

			parentElement = this.getSettingElement(null, parentSettingName);
		}

		// Only the last segment is used as the child name, e.g. "Desktop/Skin" gives "Skin". A
		// slash at position 0 is left in place.
		int pos = settingName.lastIndexOf('/');

		if (pos > 0) {

			settingName = settingName.substring(pos + 1);
		}

		// An unresolved parent yields an empty list, never null.
		if (parentElement != null) {

			List<?> children = parentElement.getChildren(settingName);

			for (int i = 0; i < children.size(); i++) {

				elements.add((Element) children.get(i));
			}
		}

		return elements;
	}

	// Gets the attribute value of a given setting.
	public String getSettingAttribute(String settingName, String attributeName) {

		Element settingElement = this.getSettingElement(null, settingName);

		// Did we find the element?
		String attribValue = "";
		if (settingElement != null) {

			Attribute attribute = settingElement.getAttribute(attributeName);

			if (attribute != null) {

				attribValue = attribute.getValue();
			}
		}

		return attribValue;
	}

	// Gets the attribute value of a given setting.
	public String getSettingAttribute(Element settingElement, String attributeName) {

		// Did we find the element?
		String attribValue = "";
		if (settingElement == null) {

			return attribValue;
		}

		Attribute attribute = settingElement.getAttribute(attributeName);

		if (attribute != null) {

			attribValue = attribute.getValue();
		}

		return attribValue;
	}

	// Gets the DOM Element of a given setting.
	public Element getSettingElement(Element parentElement, String settingName) {

		// Split the path of the setting.
		List<String> pathList = StringUtility.getSeparatedStringList(settingName, '/');

		Element settingElement = null;

		Element rootElement = settingsDocument.getRootElement();

		if (parentElement == null) {

			parentElement = rootElement;
		}

		// Search for the setting.
		for (int i = 0; i < pathList.size(); i++) {

			// Any missing segment ends the search with null. A name that yields no segments also
			// returns null.
			settingElement = parentElement.getChild(pathList.get(i));

			parentElement = settingElement;

			if (parentElement == null) {

				// Not found!
				return null;
			}
		}

		// Return the setting element.
		return settingElement;
	}

	// Setters

	// Sets the value of a setting.
	public Element setSetting(String settingName, String value) {

		// Get the setting
		Element settingElement = this.getOrCreateSettingElement(null, settingName);
		if (settingElement != null) {

			settingElement.setText(value);
		}

		return settingElement;
	}

	// Sets the value of a setting.
	public Element setSetting(Element parentElement, String settingName, String value) {

		// Get the setting
		Element settingElement = this.getOrCreateSettingElement(parentElement, settingName);
		if (settingElement != null) {

			settingElement.setText(value);
		}

		return settingElement;
	}

	// Sets the attribute value of a setting.
	public Element setSettingAttribute(String settingName, String attributeName, String value) {

		// Get the setting
		Element settingElement = this.getOrCreateSettingElement(null, settingName, attributeName, value);
		if (settingElement != null) {

			Attribute attribute = settingElement.getAttribute(attributeName);

			if (attribute == null) {

				attribute = new Attribute(attributeName, value);

				settingElement.setAttribute(attribute);
			} else {

				attribute.setValue(value);
			}
		}

		return settingElement;
	}

	// Returns the DOM Element of a given setting. The setting will be created, if not existing.
	public Element getOrCreateSettingElement(Element parentElement, String settingName) {

		// Split the parts of the setting.
		List<String> pathList = StringUtility.getSeparatedStringList(settingName, '/');

		Element settingElement = null;

		Element rootElement = settingsDocument.getRootElement();

		if (parentElement == null) {

			parentElement = rootElement;
		}

		// Search for the setting.
		for (int i = 0; i < pathList.size(); i++) {

			// Missing segments are created and appended at the end of their parent. The result is
			// null only when the name yields no segments.
			settingElement = parentElement.getChild(pathList.get(i));

			if (settingElement == null) {

				// Create a new Element.
				settingElement = new Element(pathList.get(i));
				parentElement.addContent(settingElement);
			}

			// Update the current parent element.
			parentElement = settingElement;
		}

		// Return the setting element.
		return settingElement;
	}

	// Returns the DOM Element of a given setting. The setting will be created, if not existing.
	private Element getOrCreateSettingElement(Element parentElement, String settingName, String attributeName, String value) {

		// This first lookup checks only direct children of the root that are named after the last
		// segment, and it compares the value ignoring case.
		Element settingElement = this.getSettingWithAttributeValue("", settingName, attributeName, value);

		if (settingElement != null) {

			return settingElement;
		}

		// Split the parts of the setting.
		List<String> pathList = StringUtility.getSeparatedStringList(settingName, '/');

		boolean newElementCreated = false;

		Element rootElement = settingsDocument.getRootElement();

		if (parentElement == null) {

			parentElement = rootElement;
		}

		// Search for the setting.
		for (int i = 0; i < pathList.size(); i++) {

			settingElement = parentElement.getChild(pathList.get(i));

			if (settingElement == null) {

				// Create a new Element.
				settingElement = new Element(pathList.get(i));
				parentElement.addContent(settingElement);
				// When anything was created, the new leaf is returned without the attribute;
				// setSettingAttribute adds it.
				newElementCreated = true;
			}

			// Update the current parent element.
			parentElement = settingElement;
		}

		// If no new element was created, look for a sibling with the attribute value
		if (!newElementCreated) {

			Attribute attribute;

			// Update the parent element.
			parentElement = parentElement.getParentElement();

			for (int i = 0; i < parentElement.getChildren(pathList.get(pathList.size() - 1)).size(); i++) {

				settingElement = (Element) parentElement.getChildren(pathList.get(pathList.size() - 1)).get(i);
				attribute = settingElement.getAttribute(attributeName);
				if (attribute != null) {

					if (attribute.getValue().equals(value)) {

						// The element does already exist.
						return settingElement;
					}
				}
			}

			// No matching element was found, so create a new one.
			if (!newElementCreated) {

				// Create a new element with its attributes.
				settingElement = new Element(pathList.get(pathList.size() - 1));
				parentElement.addContent(settingElement);
				attribute = new Attribute(attributeName, value);
				settingElement.setAttribute(attribute);
			}
		}

		// Return the setting element.
		return settingElement;
	}
}
