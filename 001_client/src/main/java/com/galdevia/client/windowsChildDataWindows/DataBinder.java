/*
 * Binds fields of a data window to Swing-style components, moving values between each component
 * and a MapleDataField and reporting user edits back to the owning ChildDataWindow. A window first
 * registers components with addComponent, then supplies the current data map through bindData;
 * after that readData fills components, validateData checks them and writeData copies their values
 * back. Components are reached by reflection, so any object exposing the expected setter and
 * getter works. Each DataBoundField also listens to its component and, on any edit, marks the
 * window as changed and asks it to revalidate.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class DataBinder {
	
	public enum ComponentTypes {
		TEXT_FIELD(1, "TextField"),
		BOOLEAN_FIELD(2, "BooleanField"),
		CAPTION_FIELD(3, "CaptionField"),
		DATATYPE(4, "DataType");
		private final int id;
		private final String name;
		
		private ComponentTypes (int enumId, String enumName) {
			id = enumId;
			name = enumName;
		}
		
		public int getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Matches after trimming and ignoring case; returns null when no constant's name matches,
		 * and throws if typeName is null.
		 */
		public static ComponentTypes getComponentTypeFromName(String typeName) {
			ComponentTypes type = null;
			String name = typeName.trim();
			for (ComponentTypes t: ComponentTypes.values()) {
				if (name.equalsIgnoreCase(t.getName())) {
					type = t;
					break;
				}
			}
			return type;
		}
		
	};
	
	protected ChildDataWindow dataWindow;
	
	/**
	 * Keyed by field-definition name; a HashMap gives no stable iteration order, so every loop
	 * below visits fields in an arbitrary order.
	 */
	protected Map<String, DataBoundField> dataBoundFields = new HashMap<String, DataBoundField>();
	
	public DataBinder(ChildDataWindow dataWindow) {
		this.dataWindow = dataWindow;
	}
	
	/**
	 * Registering a second component under the same field name replaces the first binding, though
	 * the old one still listens to its component.
	 */
	public void addComponent(FieldDefinition fieldDefinition, Object dataComponent, ComponentTypes componentType) {
		DataBoundField dataBoundField = new DataBoundField(dataComponent, componentType);
		dataBoundFields.put(fieldDefinition.getName(), dataBoundField);
	}
	
	/**
	 * A bound name missing from dataFields is bound to null, which makes that field's read, write
	 * and validate calls no-ops.
	 */
	public void bindData(Map<String, MapleDataField> dataFields) {
		for (String fieldName: dataBoundFields.keySet()) {
			MapleDataField field = dataFields.get(fieldName);
			dataBoundFields.get(fieldName).bindDataField(field);
		}
	}
	
	/**
	 * Stops at the first invalid field; an empty binder is valid.
	 */
	public boolean validateData() {
		boolean valid = true;
		for (String fieldName: dataBoundFields.keySet()) {
			if (!dataBoundFields.get(fieldName).validateData()) {
				valid = false;
				break;
			}
		}
		return valid;
	}
	
	public void readData() {
		for (String fieldName: dataBoundFields.keySet()) {
			dataBoundFields.get(fieldName).readData();
		}
	}
	
	public void writeData() {
		for (String fieldName: dataBoundFields.keySet()) {
			dataBoundFields.get(fieldName).writeData();
		}
	}
	
	public void setComponentsEnabled(boolean enabled) {
		for (String fieldName: dataBoundFields.keySet()) {
			dataBoundFields.get(fieldName).setEnabled(enabled);
		}
	}
	
	/**
	 * Returns null for an unknown name; throws ClassCastException if the registered object is not
	 * a Component.
	 */
	public Component getComponent(String name) {
		Component component = null;
		DataBoundField field = dataBoundFields.get(name);
		if (field != null) {
			component = (Component) field.dataComponent;
		}
		return component;
	}
	
	public List<Component> getComponents() {
		List<Component> listOfComponents = new ArrayList<Component>();
		for (String name: dataBoundFields.keySet()) {
			listOfComponents.add(getComponent(name));
		}
		return listOfComponents;
	}
	
	/**
	 * Holds one component-to-field pairing and doubles as the listener that reports user edits on
	 * that component.
	 */
	protected class DataBoundField implements KeyListener, ActionListener, DocumentListener {
		
		private MapleDataField dataField = null;
		private Object dataComponent = null;
		
		private ComponentTypes componentType = null;
		
		/**
		 * Set by keyTyped and cleared by keyReleased, so a change is reported only for a release
		 * that follows a typed character.
		 */
		private boolean keyTyped = false;
		
		public DataBoundField(Object dataComponent, ComponentTypes componentType) {
			this.dataComponent = dataComponent;
			this.componentType = componentType;
			// Text components are watched through their document, which reports every insertion
			// and removal; other text-type objects fall back to key events looked up by
			// reflection. Caption and data-type components get no listener.
			if (componentType == ComponentTypes.TEXT_FIELD) {
				try {
					if (dataComponent instanceof JTextComponent) {
						JTextComponent txtText = (JTextComponent) dataComponent;
						txtText.getDocument().addDocumentListener(this);
					} else {
						Method addKeyListener = dataComponent.getClass().getMethod("addKeyListener", KeyListener.class);
						addKeyListener.invoke(dataComponent, this);						
					}
				} catch (Exception ex) {
					System.out.println("DataBinder: Could not set the Key Listner!");
				}
			} else if (componentType == ComponentTypes.BOOLEAN_FIELD) {
				try {
					Method addActionListener = dataComponent.getClass().getMethod("addActionListener", ActionListener.class);
					addActionListener.invoke(dataComponent, this);
				} catch (Exception ex) {
					System.out.println("DataBinder: Could not set the Action Listner!");
				}
			}
		}
		
		public void bindDataField(MapleDataField dataField) {
			this.dataField = dataField;
		}
		
		public ComponentTypes getComponentType() {
			return componentType;
		}

		public Object getDataComponent() {
			return dataComponent;
		}
		
		public MapleDataField getDataField() {
			return dataField;
		}
		
		/**
		 * Does nothing until a non-null field is bound; reflection failures are logged and the
		 * component is left as it was.
		 */
		public void readData() {
			if (dataField == null)
				return;
			try {
				if (componentType == ComponentTypes.TEXT_FIELD) {
					Method setText = dataComponent.getClass().getMethod("setText", String.class);
					setText.invoke(dataComponent, dataField.getValue());
				} else if (componentType == ComponentTypes.BOOLEAN_FIELD) {
					// Only "true" or "false", in any case, change the selection; any other value
					// leaves it as is, and a null value throws inside the try and is logged.
					String value = dataField.getValue();
					Boolean boolValue = null;
					if (value.equalsIgnoreCase("true"))
						boolValue = true;
					else if (value.equalsIgnoreCase("false"))
						boolValue = false;
					if (boolValue != null) {
						Method setSelected = dataComponent.getClass().getMethod("setSelected", Boolean.TYPE);
						setSelected.invoke(dataComponent, boolValue);						
					}
				} else if (componentType == ComponentTypes.CAPTION_FIELD) {
					Method setCaption = dataComponent.getClass().getMethod("setCaption", String.class);
					setCaption.invoke(dataComponent, dataField.getValue());
				} else if (componentType == ComponentTypes.DATATYPE) {
					
				}
			} catch (Exception ex) {
				System.out.println("DataBinder: Could not set the component value of the field name: " + dataField.getFieldName());
			}
		}
		
		/**
		 * Inverse of readData: booleans are stored through toString, giving "true" or "false",
		 * which readData parses back.
		 */
		public void writeData() {
			if (dataField == null)
				return;
			try {
				if (componentType == ComponentTypes.TEXT_FIELD) {
					Method getText = dataComponent.getClass().getMethod("getText");
					String value = (String) getText.invoke(dataComponent);
					dataField.setValue(value);
				} else if (componentType == ComponentTypes.BOOLEAN_FIELD) {
					Method isSelected = dataComponent.getClass().getMethod("isSelected");
					Boolean selected = (Boolean) isSelected.invoke(dataComponent);
					dataField.setValue(selected.toString());
				} else if (componentType == ComponentTypes.CAPTION_FIELD) {
					Method getCaption = dataComponent.getClass().getMethod("getCaption");
					String value = (String) getCaption.invoke(dataComponent);
					dataField.setValue(value);
				} else if (componentType == ComponentTypes.DATATYPE) {
					
				}
			} catch (Exception ex) {
				System.out.println("DataBinder: Could not set the component value of the field name: " + dataField.getFieldName());
			}
		}
		
		/**
		 * Only a text field can fail, and only when its definition requires a value and the text
		 * is empty, e.g. notEmpty() true with "" gives false. Reflection failures count as valid.
		 */
		public boolean validateData() {
			if (dataField == null)
				return true;
			try {
				if (componentType == ComponentTypes.TEXT_FIELD) {
					Method getText = dataComponent.getClass().getMethod("getText");
					String value = (String) getText.invoke(dataComponent);
					if (dataField.notEmpty() && (value.length() == 0)) {
						return false;
					} else {
						return true;
					}
				} else if (componentType == ComponentTypes.BOOLEAN_FIELD) {
					return true;
				} else if (componentType == ComponentTypes.CAPTION_FIELD) {
					return true;
				} else if (componentType == ComponentTypes.DATATYPE) {
					return true;
				}
			} catch (Exception ex) {
				System.out.println("DataBinder: Could not set the component value of the field name: " + dataField.getFieldName());
				return true;
			}
			return true;
		}
		
		/**
		 * Colours are applied for text types only; any reflection failure is silently ignored, and
		 * caption and data-type components are never touched.
		 */
		public void setEnabled(boolean enabled) {
			try {
				if (componentType == ComponentTypes.TEXT_FIELD) {
					Method setEnabled = dataComponent.getClass().getMethod("setEnabled", Boolean.TYPE);
					setEnabled.invoke(dataComponent, enabled);
					Method setBackground = dataComponent.getClass().getMethod("setBackground", Color.class);
					if (enabled) {
						setBackground.invoke(dataComponent, ApplLook.BG_COLOR_TEXT);
					} else {
						setBackground.invoke(dataComponent, ApplLook.BG_COLOR_TEXT_DISABLED);
					}
					// Setting the disabled text colour to the normal foreground keeps text in
					// disabled fields drawn like enabled text.
					Method setDisabledTextColor = dataComponent.getClass().getMethod("setDisabledTextColor", Color.class);
					setDisabledTextColor.invoke(dataComponent, ApplLook.FG_COLOR_TEXT);
				} else if (componentType == ComponentTypes.BOOLEAN_FIELD) {
					Method setEnabled = dataComponent.getClass().getMethod("setEnabled", Boolean.TYPE);
					setEnabled.invoke(dataComponent, enabled);
				}
			} catch (Exception ex) {
				
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// Keys that ApplicationEngine.isActionKey accepts do not count as edits.
			if (!ApplicationEngine.isActionKey(e)) {
				keyTyped = true;
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Marks the window changed before validating, so validation sees the edit state.
			if (keyTyped) {
				dataWindow.setDataChanged(true);
				dataWindow.validateData();
			}
			keyTyped = false;
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			dataWindow.setDataChanged(true);
			dataWindow.validateData();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			dataWindow.setDataChanged(true);
			dataWindow.validateData();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			dataWindow.setDataChanged(true);
			dataWindow.validateData();
		}
		
	}
	
}
