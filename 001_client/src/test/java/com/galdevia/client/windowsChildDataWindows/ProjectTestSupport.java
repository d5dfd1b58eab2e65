package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

/** Helpers of the project area's tests (J37-J55): tree node actions, data windows, strings. */
final class ProjectTestSupport {

	private ProjectTestSupport() {
	}

	/** A project as the wizard saves it (English source, German), loaded by the client. */
	static DataObject newProject(String name) throws Exception {
		DataObject project = createProject(name, "English\u00a4en\u00a4US\u00a4true", "German\u00a4de\u00a4DE\u00a4false");
		waitFor(() -> ProjectManager.isProjectLoaded(project.getDataId())
				&& ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(project.getDataId()), 20000);
		return project;
	}

	/** Selects the node in the system tree and runs the node item's action (later: it may open modal dialogs). */
	static void nodeAction(DataObject dataObject, Byte nodeType, String action) throws Exception {
		waitFor(() -> ApplicationEngine.getDesktop().getTreeView().getTreeNodes().containsKey(dataObject.getDataId()), 10000);
		// selected as the user selects it; a load that finishes meanwhile may select another node
		waitFor(() -> {
			try {
				return onEdt(() -> {
					ApplicationEngine.getDesktop().getTreeView().selectNode(dataObject.getDataId(), true, false);
					List<com.galdevia.client.systemTree.NodeData> selected = ApplicationEngine.getSelectedTreeNodes();
					return selected.size() == 1 && dataObject.getDataId().equals(selected.get(0).getDataId());
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 10000);
		later(() -> {
			ApplicationEngine.getDesktop().getTreeView().selectNode(dataObject.getDataId(), true, false);
			((ActionListener) com.galdevia.client.systemTree.NodeManager.getNodeItem(nodeType)).actionPerformed(new ActionEvent(dataObject, 0, action));
		});
	}

	/** Waits for a showing data window of the type whose object is new (dataId null) or has the id. */
	@SuppressWarnings("unchecked")
	static <T extends ChildDataWindow> T dataWindow(Class<T> type, String dataId) throws Exception {
		Predicate<Window> match = w -> type.isInstance(w) && (dataId == null ? ((ChildDataWindow) w).isNewData()
				: dataId.equals(((ChildDataWindow) w).getDataObject().getDataId()));
		T window = (T) waitForWindow(match, 10000);
		waitFor(() -> window.initialized, 10000);
		return window;
	}

	/** Types the value into the component the window binds to the field. */
	static void setField(ChildDataWindow window, FieldDefinition field, String value) throws Exception {
		onEdt(() -> ((JTextComponent) window.dataBinder.getComponent(field.getName())).setText(value));
	}

	/** Clicks OK and waits until the window has saved and closed. */
	static void ok(ChildDataWindow window) throws Exception {
		click(window, "OK");
		waitFor(() -> !window.isShowing(), 10000);
	}

	/** Closes the message box that shows the text. */
	static void closeMessage(String text) throws Exception {
		click(waitForDialog(text, 10000), "OK");
	}

	/** The object of the project with the type and name, once the client has it. */
	static DataObject object(DataObject project, byte dataTypeId, String name) throws Exception {
		waitFor(() -> findObject(project.getDataId(), dataTypeId, name) != null, 10000);
		return findObject(project.getDataId(), dataTypeId, name);
	}

	/** Reloads the object from the server and gives the field's value. */
	static String serverValue(DataObject dataObject, FieldDefinition field) throws Exception {
		assertTrue(onEdt(() -> DataController.reloadDataObject(dataObject)));
		return onEdt(() -> dataObject.getDataValue(field));
	}

	static DataObject rootStringFolder(DataObject project) {
		return DataController.getDataObject(ProjectManager.getProject(project.getDataId()).getRootStringFolderId((byte) 0));
	}

	/** A string with its source translation and a German one (null: none), inserted as StringCenterView saves them. */
	static DataObject[] newString(DataObject folder, String identifier, String sourceText, String germanText, int germanStatus) throws Exception {
		List<DataObject> objects = new ArrayList<>();
		DataObject string = DataController.createNewDataObject(folder.getDataId(), (byte) 6, (byte) 15, folder.getProjectId());
		string.setDataId(StringUtility.generateGUID());
		string.setDataName(identifier);
		string.setDataValue(Repository.STRING_ID, string.getDataId());
		string.setDataValue(Repository.STRING_IDENTIFIER_NAME, identifier);
		string.setDataValueByte(Repository.STRING_TYPE, (byte) 0);
		objects.add(string);
		objects.add(translation(string, "en", "US", sourceText, 0));
		if (germanText != null)
			objects.add(translation(string, "de", "DE", germanText, germanStatus));
		assertTrue(onEdt(() -> DataController.insertDataObjects(objects, null, null, null, true)));
		return objects.toArray(new DataObject[0]);
	}

	private static DataObject translation(DataObject string, String lc, String cc, String text, int status) {
		DataObject translation = DataController.createNewDataObject(string.getDataId(), (byte) 15, (byte) 0, string.getProjectId());
		translation.setConnectionManager(string.getConnectionManager());
		translation.setDataId(StringUtility.generateGUID());
		translation.setDataName(cc);
		translation.setDataValue(Repository.TRANSLATION_ID, translation.getDataId());
		translation.setDataValue(Repository.STRING_ID, string.getDataId());
		translation.setDataValue(Repository.LANGUAGE_CODE, lc);
		translation.setDataValue(Repository.COUNTRY_CODE, cc);
		translation.setDataValue(Repository.TRANSLATION_TEXT, text);
		translation.setDataValueInt(Repository.TRANSLATION_STATUS, status);
		return translation;
	}

	/** The data field tables in the container, in component order. */
	static List<DataFieldTable> tables(Container container) throws Exception {
		return onEdt(() -> {
			List<DataFieldTable> list = new ArrayList<>();
			collect(container, list);
			return list;
		});
	}

	private static void collect(Container c, List<DataFieldTable> list) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof DataFieldTable)
				list.add((DataFieldTable) child);
			else if (child instanceof Container)
				collect((Container) child, list);
		}
	}

	/** Selects the rows whose field has one of the values. */
	static void selectRows(DataFieldTable table, FieldDefinition field, String... values) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < table.getRows().size(); i++)
				for (String value : values)
					if (value.equals(table.getRows().get(i).getDataField(field.getName()).getValue()))
						table.addRowSelectionInterval(i, i);
		});
	}

	/** Picks the file (and the filter of that class, if given) in the showing file chooser. */
	static void chooseFile(File file, Class<?> filterType) throws Exception {
		Window dialog = waitForWindow(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class, c -> true) != null, 10000);
		JFileChooser chooser = find((JDialog) dialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			if (filterType != null)
				for (javax.swing.filechooser.FileFilter filter : chooser.getChoosableFileFilters())
					if (filterType.isInstance(filter))
						chooser.setFileFilter(filter);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
