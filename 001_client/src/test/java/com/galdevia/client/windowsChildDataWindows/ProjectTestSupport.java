package com.galdevia.client.windowsChildDataWindows;

import static com.galdevia.client.ClientSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.text.JTextComponent;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.server.common.maple.FieldDefinition;

/** Helpers of the project area's tests: data windows and their fields. */
final class ProjectTestSupport {

	private ProjectTestSupport() {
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

	/** Selects the rows whose field has one of the values. */
	static void selectRows(DataFieldTable table, FieldDefinition field, String... values) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < table.getRows().size(); i++)
				for (String value : values)
					if (value.equals(table.getRows().get(i).getDataField(field.getName()).getValue()))
						table.addRowSelectionInterval(i, i);
		});
	}
}
