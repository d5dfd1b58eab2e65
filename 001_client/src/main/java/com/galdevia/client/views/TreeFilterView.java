/*
 * Provides a name search over the objects in the tree. Each key press in the name field restarts a
 * 500 ms Swing timer. When the timer fires, populateTable walks the tree view's node map, looks up
 * each id in DataController, and lists every viewable object whose lowercased name contains the
 * lowercased filter text, then sorts the rows by the Name column. Activating the view runs the
 * same search again. A double click or the Goto item selects the row's object in the application
 * and switches to the system tree view. The Edit item hands the object to the NodeItem registered
 * for its data type.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataFieldTable.DataFieldColumn;
import com.galdevia.client.dataFieldTable.DataFieldRow;
import com.galdevia.client.dataFieldTable.DataFieldTable;
import com.galdevia.client.dataFieldTable.DataFieldTableSorter;
import com.galdevia.client.dataFieldTable.cellRenderers.DataTypeIconRenderer;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.systemTree.NodeData;
import com.galdevia.client.systemTree.NodeManager;
import com.galdevia.client.systemTree.nodeItems.NodeItem;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.DataObjectDeclaration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

public class TreeFilterView extends View implements ComponentListener, ActionListener, KeyListener, DataFieldTable.DataFieldTableListener
   {
   private static final long serialVersionUID = 1L;

   /**
    * Passed to View as the view id.
    */
   public static final String VIEW_NAME = "TreeFilterView";
   // Action Commands
   private static final String ACTION_GOTO = "goto";
   /**
    * The popup items, the clear button and the filter timer all report to actionPerformed, which
    * dispatches on these command strings.
    */
   private static final String ACTION_EDIT_DATA_OBJECT = "edit";
   private static final String ACTION_CLEAR_FILTER = "filter_clear";
   private static final String ACTION_FILTER_REFRESH = "filter_refresh";

   /**
    * Design size of the panel: it becomes pnlMain's preferred size, which is the first size handed
    * to the rescaler.
    */
   public static final int VIEW_WIDTH = 240;
   public static final int VIEW_HEIGHT = 320;

   /**
    * The clear button is placed 20 pixels below the top of the panel.
    */
   public static final int ROW = 20;

   /**
    * Holds every component that must follow size changes, each registered with its own four flags,
    * and resizes them in rescaleComponents.
    */
   protected Rescaler rescaler = new Rescaler();
   private JPanel pnlMain;
   private JTextField txtFilterText;
   private DataFieldTable tblTable;

   private JPopupMenu popupMenu;
   private DataFieldTableSorter tableSorter;
   /**
    * Delays the search until typing pauses, so a burst of key presses leads to one table rebuild
    * instead of one per key.
    */
   private Timer filterTimer = null;
   /**
    * Delay in milliseconds between the last key press and the search.
    */
   private final static int FILTER_REFRESH_TIMER_DELAY = 500;

   public TreeFilterView(String viewTitle)
      {
      super(viewTitle, VIEW_NAME);

      setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_SEARCH));

      // Must run before initialize, which attaches popupMenu to the table; with the order
      // reversed, the table would get a null menu.
      createPopupMenu();

      initialize();

      // A Swing Timer repeats by default, so actionPerformed stops it on the first fire to make it
      // act once; the action command routes that fire to the filter branch.
      filterTimer = new Timer(FILTER_REFRESH_TIMER_DELAY, this);
      filterTimer.setCoalesce(true);
      filterTimer.setActionCommand(ACTION_FILTER_REFRESH);

      addComponentListener(this);

      // Lays out the components for the 240 x 320 preferred size set in initialize; later resizes
      // come from componentResized.
      rescaler.rescaleComponents(pnlMain.getPreferredSize());
      }

   private void initialize()
      {
      int x;
      int y = 0;

      // JPanel pnlMain
      x = 5;
      // The null layout means every child is placed by setBounds and later resized only by the
      // rescaler.
      pnlMain = new JPanel(null);

      // Filter line
      // TXT: Name filter
      txtFilterText = GuiUtil.newLabeledTextField(x, y, VIEW_WIDTH - 30, VIEW_WIDTH - 30, "Name:", "", pnlMain, true, GuiUtil.txVERTICAL, "Enter a name to filter", false);
      txtFilterText.addKeyListener(this);
      rescaler.addComponent(txtFilterText, true, false, false, false);

      // BTN: clear filter
      MWFlatButton btnClearFilter = new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_CLEAR), false);
      btnClearFilter.setToolTipText("Clear Filter");
      // x = 240 - 24 = 216, so the 25 pixel button ends one pixel past the design width.
      btnClearFilter.setBounds(VIEW_WIDTH - 24, ROW + y, 25, 25);
      btnClearFilter.setBorder(null);
      btnClearFilter.setActionCommand(ACTION_CLEAR_FILTER);
      btnClearFilter.addActionListener(this);
      btnClearFilter.setVisible(true);
      pnlMain.add(btnClearFilter);
      rescaler.addComponent(btnClearFilter, false, false, true, false);

      // DataTable
      x = 5;
      // With y = 50, the table spans 240 x 270 pixels below the filter line, filling the rest of
      // the 320 pixel height.
      y += 50;
      tblTable = new DataFieldTable(Repository.DATA_TYPE_ID_USER);
      tblTable.setBounds(x, y, VIEW_WIDTH, VIEW_HEIGHT - (y));
      pnlMain.add(tblTable);
      rescaler.addComponent(tblTable, true, true, false, false);

      // The id column has zero width; getSelectedDataObject reads the id back from this column to
      // find the object.
      tblTable.addColumn(Repository.DATA_ID, "", 0, false);
      tblTable.addColumn(Repository.DATA_TYPE_ID, "", 30, false);
      DataFieldColumn sortColumn = tblTable.addColumn(Repository.DATA_NAME, "Name", 150, false);
      tblTable.addColumn(Repository.PATH, "Path", 350, false);

      tblTable.setupDefaultCellRenderers();
      tblTable.setPopupMenu(null);
      tblTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tblTable.setGridVisible(false);
      // Index 0 gets the type icon renderer and is pinned to exactly 25 pixels.
      tblTable.setCellRenderer(0, new DataTypeIconRenderer());
      tblTable.getColumn(0).setMinWidth(25);
      tblTable.getColumn(0).setMaxWidth(25);
      // Columns keep their set widths instead of being squeezed into the view width.
      tblTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      tblTable.addTableListener(this);

      // Keeps rows ordered by Name; populateTable calls sortTable once after adding all matches.
      tableSorter = new DataFieldTableSorter(tblTable);
      tableSorter.setSortingColumn(sortColumn);

      tblTable.setPopupMenu(popupMenu);

      // initialize preferred size
      Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
      pnlMain.setPreferredSize(preferredSize);

      // With BorderLayout, add without a constraint puts pnlMain in the center, so it takes the
      // whole view.
      setLayout(new BorderLayout());
      add(pnlMain);
      }

   private void createPopupMenu()
      {
      JMenuItem item;

      // Layout Popup-Menu
      popupMenu = new JPopupMenu();

      item = new JMenuItem("Goto in Tree...");
      item.setActionCommand(ACTION_GOTO);
      item.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DEPENDENCIES));
      item.addActionListener(this);
      popupMenu.add(item);

      popupMenu.addSeparator();

      item = new JMenuItem("Edit...");
      item.setActionCommand(ACTION_EDIT_DATA_OBJECT);
      item.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EDIT));
      item.addActionListener(this);
      popupMenu.add(item);
      }

   /**
    * Matching is a case-insensitive substring test. For example, filter "Pump" becomes "pump" and
    * matches "Main pump 2", because "main pump 2".indexOf("pump") is 5. An empty filter leaves the
    * table cleared, so an empty field shows no rows rather than all of them.
    */
   public void populateTable(String filterName)
      {
      filterName = filterName.toLowerCase();

      tblTable.clearTable();
      if (filterName.equals(""))
         {
         return;
         }

      Map<String, NodeData> treeNodes = ApplicationEngine.getDesktop().getTreeView().getTreeNodes();
      Set<String> keys = treeNodes.keySet();
      Iterator<String> iter = keys.iterator();
      while (iter.hasNext())
         {
         // Keys of the tree node map are data ids. Deleting a folder drops its other children from
         // the cache while their ids stay in the map, so those are passed over.
         String dataId = iter.next();
         DataObject dataObject = DataController.getDataObject(dataId);
         // Objects the user lacks the view right for are never listed.
         if (dataObject != null && dataObject.getAccessRights().getViewRight())
            {
            String dataName = dataObject.getDataName().toLowerCase();

            // filter by name
            if (!dataName.equals("") && dataName.indexOf(filterName) > -1)
               {
               DataObjectDeclaration rowData = createDataRow(dataObject);
               tblTable.addRow(false, false, rowData.getDataFields());
               }
            }
         }
      // Sorted once after all rows are in, rather than once for each added row.
      tableSorter.sortTable();
      }

   /**
    * Builds one table row whose four fields match the columns added in initialize. The type id is
    * stored as its decimal string, and the path comes from DataController.getFullPath.
    */
   public DataObjectDeclaration createDataRow(DataObject dataObject)
      {
      Byte dataTypeId = dataObject.getDataTypeId();

      DataObjectDeclaration row = new DataObjectDeclaration(null);

      row.declareDataField(Repository.DATA_ID, dataObject.getDataId());
      row.declareDataField(Repository.DATA_TYPE_ID, dataTypeId.toString());
      row.declareDataField(Repository.DATA_NAME, dataObject.getDataName());
      row.declareDataField(Repository.PATH, DataController.getFullPath(dataObject));

      return row;
      }

   public void setActive(boolean active)
      {
      super.setActive(active);
      if (active)
         {
         // Reruns the search with the current field text, so the results reflect the tree and
         // cache as they are when the view becomes active.
         populateTable(txtFilterText.getText());
         }
      }

   /**
    * Left empty; the list is rebuilt only by the timer, the clear button and activation.
    */
   public void refresh()
      {
      }

   public void setEditable(boolean editable)
      {
      }

   public void componentHidden(ComponentEvent event)
      {
      }

   public void componentMoved(ComponentEvent event)
      {
      }

   public void componentShown(ComponentEvent event)
      {
      }

   /**
    * Scales to the tree view container's size from the desktop, not to this component's own
    * reported size.
    */
   public void componentResized(ComponentEvent event)
      {
      // update size of components
      Dimension size = ApplicationEngine.getDesktop().getTreeViewContinerSize();
      rescaler.rescaleComponents(size);
      // redraw view
      repaint();
      }

   //--------------------------------------------------------------------
   // Selection
   //--------------------------------------------------------------------
   public DataObject getSelectedDataObject()
      {
      // getSelectedRow returns -1 when nothing is selected, which leads to the null result below.
      int row = tblTable.getSelectedRow();
      if (row > -1)
         {
         DataFieldRow dataFieldRow = tblTable.getDataFieldRow(row);
         String dataId = dataFieldRow.getDataField(Repository.DATA_ID.getName()).getValue();
         // Fetches the object again by id, so the result can be null when the id is no longer
         // cached.
         return DataController.getDataObject(dataId);
         }
      return null;
      }

   //--------------------------------------------------------------------
   // DataFieldTableListener implementation
   //--------------------------------------------------------------------
   public void tableClicked(DataFieldTable dataFieldTable, MouseEvent e)
      {
      // Only a double click, or more, jumps to the object; a single click just selects the row.
      if (e.getClickCount() > 1)
         {
         gotoDataObject();
         }
      }

   public void tableRowSelected(DataFieldTable dataFieldTable, DataFieldRow row)
      {
      }

   public void columnHeaderClicked(DataFieldTable dataFieldTable, DataFieldColumn column, MouseEvent evt)
      {
      }

   public void nodesDropped(DataFieldTable dataFieldTable, List<NodeData> droppedNodes)
      {
      }

   public void tableChanged(DataFieldTable dataFieldTable)
      {
      }

   public void tableRequestOpen(DataFieldTable dataFieldTable, List<DataFieldRow> rows)
      {
      }

   public void tableRowDeleted(DataFieldTable dataFieldTable, DataFieldRow row)
      {
      }

   //--------------------------------------------------------------------
   // KeyListener implementation
   //--------------------------------------------------------------------
   public void keyReleased(KeyEvent e)
      {
      }

   public void keyTyped(KeyEvent e)
      {
      }

   /**
    * Restarting on every key means the search runs 500 ms after the last key press. The text is
    * read when the timer fires, not here, so it already includes the character of this key.
    */
   public void keyPressed(KeyEvent e)
      {
      if (filterTimer.isRunning())
         {
         filterTimer.restart();
         }
      else
         {
         filterTimer.start();
         }
      }

   private void gotoDataObject()
      {
      DataObject dataObject = getSelectedDataObject();
      if (dataObject != null)
         {
         // The object is made the application's selection before the tree view named
         // "SystemTreeView" is brought to front.
         ApplicationEngine.setSelectedData(dataObject);
         ApplicationEngine.getDesktop().setActiveTreeView("SystemTreeView");
         }
      }

   private void editDataObject()
      {
      DataObject dataObject = getSelectedDataObject();
      if (dataObject != null)
         {
         // Wraps the single object in a list of NodeData, as editData takes a list, and picks the
         // editor by the object's data type.
         List<NodeData> nodeData = new ArrayList<NodeData>();
         nodeData.add(new NodeData(dataObject.getDataTypeId(), dataObject.getDataId()));
         NodeItem nodeItem = NodeManager.getNodeItem(dataObject.getDataTypeId());
         nodeItem.editData(nodeData);
         }
      }

   //--------------------------------------------------------------------
   // ActionListener implementation for filter, 'Edit' and 'Goto' events
   //--------------------------------------------------------------------
   public void actionPerformed(ActionEvent e)
      {
      String actionCommand = e.getActionCommand();
      if (actionCommand.equals(ACTION_FILTER_REFRESH))
         {
         // Stopping first turns the repeating timer into a single shot; without it, the table
         // would be rebuilt every 500 ms.
         filterTimer.stop();
         populateTable(txtFilterText.getText());
         }
      else if (actionCommand.equals(ACTION_CLEAR_FILTER))
         {
         txtFilterText.setText("");
         // With an empty filter, populateTable only clears the table.
         populateTable("");
         // Focus returns to the field so the user can type a new filter at once.
         txtFilterText.requestFocus();
         }
      else if (actionCommand.equals(ACTION_EDIT_DATA_OBJECT))
         {
         editDataObject();
         }
      else if (actionCommand.equals(ACTION_GOTO))
         {
         gotoDataObject();
         }
      }
   }
