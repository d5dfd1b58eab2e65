/*
 * Shows a read-only, scrollable view of one DataObject in a modeless dialog: its fixed properties,
 * the fields of its snapshot data and a list of its children. The constructor builds the fixed
 * property rows once, at the top of a null-layout main panel, and records their height. Each
 * setActiveDataObject call fills those rows and rebuilds the lower panel of snapshot fields and
 * children. The lower panel is placed below the recorded height, and the main panel is resized so
 * the scroll pane can reach all of it. Double-clicking a child asks the desktop to open the
 * information view for that child.
 */
package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.maple.FieldDataTypes;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DataObjectInformationWindow extends JDialog implements WindowListener 
{
	private static final int WINDOW_WIDTH = 440;
	private static final int WINDOW_HEIGHT = 500;
	
	private static final int LBL_NAME_WIDTH = 120;
	private static final int LBL_VALUE_WIDTH = 270;
	private static final int PANEL_WIDTH = 410;

	private static final long	serialVersionUID	= 1L;

	/**
	 * The object currently shown. It stays null until setActiveDataObject receives a non-null
	 * object.
	 */
	private DataObject activeDataObject = null;

	private JScrollPane scrPane;
	private JPanel pnlMain;
	private JPanel pnlDataObjectFields;
	private JTextField txtDataId;
	private JTextField txtParentDataId;
	private JTextField txtDataTypeId;
	private JTextField txtProjectId;
	private JTextField txtDataName;
	private JTextField txtChildrenDataTypeId;
	private JTextField txtStatus;
	private JTextField txtChildOrder;
	private JTextField txtDataUpdatedTime;
	private JTextField txtLastModified;
	private JTextField txtModifiedBy;
	
	//layout state of the panels
	private int dataObjectPanelHeight = 0;
	/**
	 * Lower panel rebuilt for each object shown. It is kept so the previous one can be removed
	 * before the next is added.
	 */
	private JPanel pnlSnapshotData = null;	
	/**
	 * Children list of the current lower panel. The double-click listener reads the list through
	 * this field.
	 */
	private JList lstChildren = null;
	
	public DataObjectInformationWindow() 
	{
		// MODELESS lets the user keep working in the desktop while one or more of these windows
		// stay open.
		super(ApplicationEngine.getDesktop(), "Data Object Information", Dialog.ModalityType.MODELESS);
		this.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		// The size is set before centring, so centring works with the dialog's final dimensions.
		GuiUtil.centerContainerRelativeTo(this, ApplicationEngine.getDesktop());
		Initialize();
	}

	private void Initialize() 
	{
		this.setResizable(true);

		//create scroll panel
		pnlMain = new JPanel(null);
		// Initial preferred size only; createSnapshotDataPanel replaces it once an object is
		// shown.
		pnlMain.setPreferredSize(new Dimension(WINDOW_WIDTH-50, WINDOW_HEIGHT));
		// This must run before any setActiveDataObject call. It creates the text fields that
		// setDataObjectValues writes, and it sets dataObjectPanelHeight, which places the lower
		// panel.
		createDataObjectFieldsPanel();
		// The scroll pane sizes its content from pnlMain's preferred size, which is why every
		// rebuild updates that size.
		scrPane = new JScrollPane(pnlMain);
		scrPane.setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
		this.getContentPane().add(scrPane, BorderLayout.CENTER);
		
		this.addWindowListener(this);
	}
	
	@Override
	public void windowActivated(WindowEvent e) 
	{
	}

	@Override
	public void windowClosed(WindowEvent e) 
	{
	}

	@Override
	public void windowClosing(WindowEvent e) 
	{
		// The window is disposed on close rather than just hidden.
		dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent e) 
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e) 
	{
	}

	@Override
	public void windowIconified(WindowEvent e) 
	{
	}

	@Override
	public void windowOpened(WindowEvent e) 
	{
	}
	
	public void setActiveDataObject(DataObject dataObject)
	{
		// A null argument is ignored, and the previous object stays on screen.
		if(dataObject == null)
		{
			return;
		}
		this.activeDataObject = dataObject;
		// The title becomes the object's name, replacing the initial "Data Object Information".
		this.setTitle(this.activeDataObject.getDataName());
		this.setDataObjectValues();
		// The fixed rows are filled first, then the lower section is rebuilt from the same object.
		this.createSnapshotDataPanel();
	}
	
	private void setDataObjectValues()
	{
		this.txtDataId.setText(this.activeDataObject == null ? "" : this.activeDataObject.getDataId());
		this.txtParentDataId.setText(this.activeDataObject == null ? "" : this.activeDataObject.getParentDataId());
		// Properties that are not strings are turned into text by concatenating them with an empty
		// string; the null branches blank every row.
		this.txtDataTypeId.setText(this.activeDataObject == null ? "" : "" + this.activeDataObject.getDataTypeId());
		this.txtProjectId.setText(this.activeDataObject == null ? "" : this.activeDataObject.getProjectId());
		this.txtDataName.setText(this.activeDataObject == null ? "" : this.activeDataObject.getDataName());
		this.txtChildrenDataTypeId.setText(this.activeDataObject == null ? "" : "" + this.activeDataObject.getChildrenDataTypeId());
		this.txtStatus.setText(this.activeDataObject == null ? "" : "" + this.activeDataObject.getStatus());
		this.txtChildOrder.setText(this.activeDataObject == null ? "" : "" + this.activeDataObject.getChildOrder());
		this.txtDataUpdatedTime.setText(this.activeDataObject == null ? "" :  this.activeDataObject.getDataUpdatedTime());
		this.txtLastModified.setText(this.activeDataObject == null ? "" : this.activeDataObject.getLastModified());
		this.txtModifiedBy.setText(this.activeDataObject == null ? "" : this.activeDataObject.getModifiedBy());
	}
	
	private void createSnapshotDataPanel()
	{
		// Removing the old panel first means repeated calls replace the lower section instead of
		// stacking panels on top of each other.
		if(this.pnlSnapshotData != null)
		{
			this.pnlMain.remove(pnlSnapshotData);
		}		
		if(this.activeDataObject == null)
		{
			this.pnlSnapshotData = null;
			return;
		}
		this.pnlSnapshotData = new JPanel(null);
		
		int y = 5;
		GuiUtil.newBigLabel(5, y, PANEL_WIDTH, "Data fields", this.pnlSnapshotData);
		y += 30;
		
		//now we create a label/value field pair for each data field in the snapshot
		Map<String, MapleDataField> dataFields = this.activeDataObject.getSnapshotData().getDataFields();
		if(dataFields != null)
		{
			for(String key : dataFields.keySet())
			{
				MapleDataField field = dataFields.get(key);
				String value = field.getValue();
				FieldDataTypes dataType = field.getDataType();
				// Only STRING, TEXT and BINARY values pass through
				// StringUtility.uniformStringTextFormatUTF8 and are rebuilt as a String; values of
				// other types are shown as getValue returns them.
				if((dataType == FieldDataTypes.STRING) || (dataType == FieldDataTypes.TEXT) || (dataType == FieldDataTypes.BINARY))
				{
					value = new String(StringUtility.uniformStringTextFormatUTF8(value));
				}

				JLabel label = new JLabel(key);
				label.setBounds(5, y, LBL_NAME_WIDTH, 20);
				this.pnlSnapshotData.add(label);
				
				final JTextField txtField = new JTextField();
				txtField.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
				txtField.setEditable(false);
				txtField.setText(value);
				this.pnlSnapshotData.add(txtField);
				
				// Rows are 25 pixels apart: 20 for the control plus a 5-pixel gap, the same as the
				// fixed property rows.
				y += 25;
			}
			// Extra 15-pixel gap before the Children heading. It is skipped when the object has no
			// field map.
			y += 15;
		}		
		
		GuiUtil.newBigLabel(5, y, PANEL_WIDTH, "Children", this.pnlSnapshotData);
		y += 30;
		
		Map<String, DataObject> children = this.activeDataObject.getChildren();
		if(children != null)
		{
			//create list of childobjects
			DataObject[] childObjects = children.values().toArray(new DataObject[0]);
			
			//height of list
			int listHeight = 20 * childObjects.length;
			this.lstChildren = new JList(childObjects);
			this.lstChildren.setBounds(5, y, PANEL_WIDTH-20, listHeight);
			//add mouse listener to list, otherwise we would need one for each dataobject
			MouseListener mouseListener = new MouseAdapter() 
			{
			     public void mouseClicked(MouseEvent e) 
			     {
			        if (e.getClickCount() == 2) 
			        {
			           // locationToIndex maps the click point to a row index and returns -1 when
			           // the list is empty, which skips the lookup.
			           int index = lstChildren.locationToIndex(e.getPoint());
			           if(index != -1)
			           {
			               DataObject selectedChild = (DataObject) lstChildren.getModel().getElementAt(index);
			               ApplicationEngine.getDesktop().openDataObjectInfoWindow(selectedChild, true);
			           }
			        }
			     }
			};
			this.lstChildren.addMouseListener(mouseListener);
			this.pnlSnapshotData.add(this.lstChildren);
			
			y+= listHeight;
		}
		
		// Example: 3 snapshot fields and 4 children put the Children heading at 35 + 75 + 15 = 125
		// and the list at 155, giving a panel height of 155 + 80 = 235.
		int snapshotPanelHeight = y;
		// The fixed rows end at 310 (5 + 30 + 11 rows of 25), so the lower panel starts at y 320.
		this.pnlSnapshotData.setBounds(0, this.dataObjectPanelHeight+10, PANEL_WIDTH, snapshotPanelHeight);
		this.pnlSnapshotData.setPreferredSize(new Dimension(PANEL_WIDTH, snapshotPanelHeight));
		this.pnlMain.add(this.pnlSnapshotData);

		// Continuing the example, the main panel asks for 310 + 10 + 235 = 555 pixels, more than
		// the 500-pixel window, so the scroll pane lets the user scroll to the end.
		this.pnlMain.setPreferredSize(new Dimension(PANEL_WIDTH,  this.dataObjectPanelHeight+10+snapshotPanelHeight));
		// Components are added after the dialog may already be visible, so validate and repaint
		// are needed to show them.
		this.validate();
		this.repaint();
	}
	
	private void createDataObjectFieldsPanel()
	{
		this.pnlDataObjectFields = new JPanel(null);

		int y = 5;
		GuiUtil.newBigLabel(5, y, PANEL_WIDTH, "DataObject fields", this.pnlDataObjectFields);
		y += 30;
		
		JLabel label = new JLabel("dataId");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);
		
		this.txtDataId = new JTextField();
		this.txtDataId.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtDataId.setEditable(false);
		this.pnlDataObjectFields.add(this.txtDataId);
		y += 25;

		label = new JLabel("parentDataId");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtParentDataId = new JTextField();
		this.txtParentDataId.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtParentDataId.setEditable(false);
		this.pnlDataObjectFields.add(this.txtParentDataId);
		y += 25;

		label = new JLabel("dataTypeId");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtDataTypeId = new JTextField();
		this.txtDataTypeId.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtDataTypeId.setEditable(false);
		this.pnlDataObjectFields.add(this.txtDataTypeId);
		y += 25;

		label = new JLabel("projectId");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtProjectId = new JTextField();
		this.txtProjectId.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtProjectId.setEditable(false);
		this.pnlDataObjectFields.add(this.txtProjectId);
		y += 25;

		label = new JLabel("dataName");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtDataName = new JTextField();
		this.txtDataName.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtDataName.setEditable(false);
		this.pnlDataObjectFields.add(this.txtDataName);
		y += 25;

		label = new JLabel("childrenDataTypeId");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtChildrenDataTypeId = new JTextField();
		this.txtChildrenDataTypeId.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtChildrenDataTypeId.setEditable(false);
		this.pnlDataObjectFields.add(this.txtChildrenDataTypeId);
		y += 25;

		label = new JLabel("status");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtStatus = new JTextField();
		this.txtStatus.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtStatus.setEditable(false);
		this.pnlDataObjectFields.add(this.txtStatus);
		y += 25;

		label = new JLabel("childOrder");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtChildOrder = new JTextField();
		this.txtChildOrder.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtChildOrder.setEditable(false);
		this.pnlDataObjectFields.add(this.txtChildOrder);
		y += 25;

		label = new JLabel("dataUpdatedTime");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtDataUpdatedTime = new JTextField();
		this.txtDataUpdatedTime.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtDataUpdatedTime.setEditable(false);
		this.pnlDataObjectFields.add(this.txtDataUpdatedTime);
		y += 25;

		label = new JLabel("lastModified");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtLastModified = new JTextField();
		this.txtLastModified.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtLastModified.setEditable(false);
		this.pnlDataObjectFields.add(this.txtLastModified);
		y += 25;

		label = new JLabel("modifiedBy");
		label.setBounds(5, y, LBL_NAME_WIDTH, 20);
		this.pnlDataObjectFields.add(label);

		this.txtModifiedBy = new JTextField();
		this.txtModifiedBy.setBounds(5+LBL_NAME_WIDTH, y, LBL_VALUE_WIDTH, 20);
		this.txtModifiedBy.setEditable(false);
		this.pnlDataObjectFields.add(this.txtModifiedBy);
		y += 25;
		
		// 5, plus 30 for the heading, plus 11 rows of 25, gives 310.
		this.dataObjectPanelHeight = y;

		this.pnlDataObjectFields.setPreferredSize(new Dimension(PANEL_WIDTH, this.dataObjectPanelHeight));
		// Bounds are needed as well as the preferred size, because pnlMain has a null layout and
		// places its children only by setBounds.
		this.pnlDataObjectFields.setBounds(0, 0, PANEL_WIDTH, this.dataObjectPanelHeight);
		this.pnlMain.add(this.pnlDataObjectFields);

	}	
}
