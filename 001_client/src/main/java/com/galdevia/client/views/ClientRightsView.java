/*
 * Shows and edits, per client type, which named rights are switched on, using data fetched from
 * the host server and sending back only the rights the user edited. Construction builds a panel
 * with absolute bounds, fetches every right row in one GET request and turns each client type's
 * rows into its own checkbox tree inside a scroll pane. All trees sit at the same bounds, and the
 * combo box picks which one is visible by hiding the rest. The leaf nodes are shared by the tree,
 * the save routine and nodeMap, so a checkbox's selected state and its changed flag are the only
 * record of user edits. Pressing Save packs the edited rights into one delimited string and runs a
 * server task with it.
 */
package com.galdevia.client.views;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.systemRights.SystemRights;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class ClientRightsView extends View implements ComponentListener, ActionListener
{
    private static final long  serialVersionUID     = 1L;
    private static final int   VIEW_WIDTH           = 500;
    private static final int   VIEW_HEIGHT          = 300;
    
    public static final String VIEW_NAME            = "ClientRightsView";
    
    private static final String ACTION_SAVE = "save";
    private static final String ACTION_CHANGED_CLIENT_TYPE = "changed_client_type";
    
    /**
     * Not read anywhere in this class.
     */
    private static final int FIRST_CLIENT_TYPE_INDEX = 1;
    
    /**
     * Combo entry i and rightsTrees slot i both stand for client type i+1, since the loader maps a
     * type to slot clientType-1.
     */
    private static final String[] CLIENT_RIGHT_NAMES = new String[] {
        Repository.CLIENT_TYPES[Repository.CLIENT_ADMINISTRATOR] + " Rights",
        Repository.CLIENT_TYPES[Repository.CLIENT_DEVELOPER] + " Rights",
        Repository.CLIENT_TYPES[Repository.CLIENT_TRANSLATOR] + " Rights",
        Repository.CLIENT_TYPES[Repository.CLIENT_LOC_MANAGER] + " Rights",
        Repository.CLIENT_TYPES[Repository.CLIENT_LOC_QA] + " Rights",
        Repository.CLIENT_TYPES[Repository.CLIENT_BUILDER] + " Rights"
    };

    private JPanel             pnlMain;
    
    private JButton btnSave = null;
    private JComboBox cmbClientType = null;
    
    /**
     * One scroll pane per entry of CLIENT_RIGHT_NAMES, filled by loadSettingsFromServer; the slots
     * stay null if the server request fails.
     */
    protected JScrollPane[] rightsTrees = new JScrollPane[CLIENT_RIGHT_NAMES.length];
    
    protected Rescaler rescaler = new Rescaler();
    
    /**
     * Every leaf node of every tree, keyed as right name plus "_" plus client type, for example
     * "X_2" for right X of client type 2. It stays null until a GET succeeds, and actionPerformed
     * uses that to tell whether anything was loaded.
     */
    protected Map<String, DefaultMutableTreeNode> nodeMap;
    
    public ClientRightsView(String title)
    {
        super(title, VIEW_NAME);
        
        Initialize();
        
        addComponentListener( this );
        
        // Rescales once at the design size so the rescaler starts from the same 500 by 300 base
        // used for the panel's preferred size.
        rescaler.rescaleComponents( new Dimension(VIEW_WIDTH, VIEW_HEIGHT) );
    }
    
    private void Initialize()
    {
        createMainPanel();
        
        Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
        // pnlMain has no layout manager, so this fixed size is what the outer scroll pane uses to
        // decide when scroll bars are needed.
        pnlMain.setPreferredSize(preferredSize);

        JScrollPane scrollPane = new JScrollPane(pnlMain);

        this.setLayout(new BorderLayout());
        this.add(scrollPane);
    }

    
    private void createMainPanel()
    {            
        // Null layout: every child must get explicit bounds, as each one below does.
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        JLabel[] lblBigLabel = GuiUtil.newBigLabel(10, 10, 490, "Client Rights", pnlMain);
        rescaler.addComponent(lblBigLabel[0], true, false, false, false);
        
        btnSave = new JButton();
        btnSave.setBounds(320, 45, 90, 20);
        btnSave.setText("Save");	             
        btnSave.setActionCommand(ACTION_SAVE);
        btnSave.addActionListener(this); 
        btnSave.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
        rescaler.addComponent(btnSave, false, false, true, false);
        pnlMain.add(btnSave);
        
        cmbClientType = new JComboBox(CLIENT_RIGHT_NAMES);
        cmbClientType.setBounds(10, 45, 280, 20);
        cmbClientType.setActionCommand(ACTION_CHANGED_CLIENT_TYPE);
        cmbClientType.addActionListener(this); 
        rescaler.addComponent(cmbClientType, true, false, false, false);
        pnlMain.add(cmbClientType);
        
        JLabel lblText = new JLabel("<html><b>Note: In order for changes to take effect, affected clients must be restarted</b></html>");
        lblText.setBounds(10, 180, 280, 60);
        pnlMain.add(lblText);
        rescaler.addComponent(lblText, false, false, false, true);
        
        // Runs last because createTree adds its scroll panes to pnlMain and registers them with
        // the rescaler, so pnlMain must already exist.
        loadSettingsFromServer();
    }
    
    private void loadSettingsFromServer()
    {
        ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
        ServerConnection connection = conMgr.getConection();
        MapleExecution execution = connection.createExecution();
    
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.GET);
        statement.setObjectName("ClientRights");

        // On failure the messages are shown and nodeMap and every rightsTrees slot stay null, so
        // no trees are built.
        if(!connection.executeStatement(execution))
        {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return;
        }
        
        nodeMap = new HashMap<String, DefaultMutableTreeNode>();
        Map<String, Boolean> rightsMap = new HashMap<String, Boolean>();
        MapleResultset resultset = execution.firstResultset();
        if(resultset != null)
        {
            // Rows are grouped by consecutive runs of the same client type. A tree is built each
            // time the type changes and once more after the loop. Example with types 1,1,2: the
            // switch to type 2 builds slot 0 from the two type-1 rows, and the code after the loop
            // builds slot 1 from the type-2 row.
            int currentClientType = -1;
            for(int i=0; i<resultset.getDatasets().size(); i++)
            {
                MapleDataset dataset = resultset.getDatasets().get(i);
        
                int clientType = dataset.getDataField(Repository.CLIENT_TYPE).getValueInt();
                if(clientType != currentClientType)
                {
                    // This is empty on the very first row, since currentClientType starts at -1,
                    // so only the current type is recorded.
                    if(!rightsMap.isEmpty())
                    {
                        int index = currentClientType-1;
                        // Client types of zero or below give a negative index, so their rows are
                        // dropped.
                        if(index >= 0)
                        {
                            rightsTrees[index] = createTree(rightsMap, CLIENT_RIGHT_NAMES[index], currentClientType);
                        }
                        rightsMap.clear();
                    }
                    
                    currentClientType = clientType;
                }

                String dataName = dataset.getDataField(Repository.CLIENT_RIGHTS_NAME).getValue();
                Boolean isEnabled = dataset.getDataField(Repository.CLIENT_RIGHTS_IS_ENABLED).getValueBool();
                rightsMap.put(dataName, isEnabled);
            }
        
            // Flushes the final run, which the loop never reaches because no later type change
            // follows it.
            if(!rightsMap.isEmpty())
            {
                int index = currentClientType-1;
                if(index >= 0)
                {
                    rightsTrees[index] = createTree(rightsMap, CLIENT_RIGHT_NAMES[index], currentClientType);
                }
                rightsMap.clear();
            }
        }
        
        // Slots that got no rows are built from rightsMap, which has been cleared by now. Their
        // trees still list every known right, all unchecked. All trees start hidden.
        for(int i=0; i<rightsTrees.length; i++)
        {
            if(rightsTrees[i] == null)
            {
                rightsTrees[i] = createTree(rightsMap, CLIENT_RIGHT_NAMES[i], i+1);
            }
            rightsTrees[i].setVisible(false);
        }
        
        // Matches the combo box, which starts at index 0.
        rightsTrees[0].setVisible(true);
    }
    
    /**
     * Builds a root with four fixed category nodes. Each category gets one leaf per name in its
     * SystemRights array. A leaf is checked only when rightsMap holds TRUE for that name, so names
     * missing from the map come out unchecked. Server names that appear in none of the arrays are
     * ignored.
     */
    private JScrollPane createTree(Map<String, Boolean> rightsMap, String title, int clientType)
    {        
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ClientRightNode(title, clientType, false));
        
        DefaultMutableTreeNode generalRightsNode = new DefaultMutableTreeNode(new ClientRightNode("General Rights", clientType, false));
        for(int i=0; i<SystemRights.CLIENT_RIGHTS_GENERAL.length; i++)
        {
            String rightsName = SystemRights.CLIENT_RIGHTS_GENERAL[i];
            
            Boolean rightEnabled = rightsMap.get(rightsName);
                            
            // Leaves of different client types get distinct nodeMap keys because the type is part
            // of the key.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ClientRightNode(rightsName, clientType, rightEnabled != null ? rightEnabled.booleanValue() : false));
            generalRightsNode.add(node);
            nodeMap.put(rightsName + "_" + clientType, node);
        }
        root.add(generalRightsNode);
        
        DefaultMutableTreeNode projectRightsNode = new DefaultMutableTreeNode(new ClientRightNode("Project Rights", clientType, false));
        for(int i=0; i<SystemRights.CLIENT_RIGHTS_PROJECT.length; i++)
        {
            String rightsName = SystemRights.CLIENT_RIGHTS_PROJECT[i];
            
            Boolean rightEnabled = rightsMap.get(rightsName);
                            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ClientRightNode(rightsName, clientType, rightEnabled != null ? rightEnabled.booleanValue() : false));
            projectRightsNode.add(node);
            nodeMap.put(rightsName + "_" + clientType, node);
        }
        root.add(projectRightsNode);
        
        DefaultMutableTreeNode centerviewRightsNode = new DefaultMutableTreeNode(new ClientRightNode("CenterView Rights", clientType, false));
        for(int i=0; i<SystemRights.CLIENT_RIGHTS_CENTERVIEWS.length; i++)
        {
            String rightsName = SystemRights.CLIENT_RIGHTS_CENTERVIEWS[i];
            
            Boolean rightEnabled = rightsMap.get(rightsName);
                            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ClientRightNode(rightsName, clientType, rightEnabled != null ? rightEnabled.booleanValue() : false));
            centerviewRightsNode.add(node);
            nodeMap.put(rightsName + "_" + clientType, node);
        }
        root.add(centerviewRightsNode);
        
        DefaultMutableTreeNode stringtranslationRightsNode = new DefaultMutableTreeNode(new ClientRightNode("String/Translation Rights", clientType, false));
        for(int i=0; i<SystemRights.CLIENT_RIGHTS_STRING_TRANSLATION.length; i++)
        {
            String rightsName = SystemRights.CLIENT_RIGHTS_STRING_TRANSLATION[i];
            
            Boolean rightEnabled = rightsMap.get(rightsName);
                    
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ClientRightNode(rightsName, clientType, rightEnabled != null ? rightEnabled.booleanValue() : false));
            stringtranslationRightsNode.add(node);
            nodeMap.put(rightsName + "_" + clientType, node);
        }
        root.add(stringtranslationRightsNode);
      
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        
        JTree tree = new JTree(treeModel);
        // Editing is what marks a node as changed, through ClientRightsCellEditor.
        tree.setEditable(true);
        
        ClientRightsCellRenderer renderer = new ClientRightsCellRenderer();
        tree.setCellRenderer(renderer);
        // The editor is given the same renderer, so both return the same ClientRightNode checkbox
        // for a leaf.
        tree.setCellEditor(new ClientRightsCellEditor(tree, renderer));
        
        JScrollPane scrPane = new JScrollPane(tree);
        // Every tree gets these same bounds, so all of them overlap. Only the one left visible is
        // seen.
        scrPane.setBounds(10, 80, 280, 100);
        
        pnlMain.add(scrPane);
        rescaler.addComponent(scrPane, true, true, false, false);
        
        return scrPane;
    }
    
    /**
     * Collects every node whose changed flag is set. It returns without contacting the server when
     * none is set, and otherwise sends one UpdateClientRights task.
     */
    private void saveConfiguredSettings()
    {
        StringBuffer newSettings = new StringBuffer("");
        
        Iterator iter = nodeMap.keySet().iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();
            ClientRightNode node = (ClientRightNode)nodeMap.get(key).getUserObject();
            
            // The flag is set when editing of a leaf starts, not when the value differs, so a box
            // toggled back to its first state is still sent with its current value. Flags are not
            // cleared here, so later saves send these rights again.
            if(node.isChanged())
            {            
                String nodeName = node.toString();
                int clientType = node.getClientType();
                boolean enabled = node.isSelected();
                newSettings.append(nodeName + '\u00a4' + clientType + '\u00a4' + enabled + '\u00a7');
            }
        }
        
        String settings = newSettings.toString();
        if(settings.equals(""))
        {
            return;
        }

        ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
        ServerConnection connection = conMgr.getConection();
        MapleExecution execution = connection.createExecution();
    
        MapleStatement statement = execution.createStatement();
        statement.setStatementType(MapleStatement.StatementTypes.TASK);
        statement.setTaskName("UpdateClientRights");
        statement.setObjectName("ClientRights");
        // The whole packed settings string goes to the server as the value of this single where
        // field.
        statement.createWhereField(Repository.CLIENT_RIGHTS_NAME, settings);      

        if(!connection.executeStatement(execution))
        {
            ApplicationEngine.getOutputter().outputResultMessages(execution);
            return;
        }
    }
    
    @Override
    public void componentHidden(ComponentEvent e)
    {        
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {        
    }

    @Override
    public void componentShown(ComponentEvent e)
    {        
    }
    
    @Override
    public void componentResized(ComponentEvent e)
    {
        // Positions and sizes are recomputed from the view's current size on each resize.
        rescaler.rescaleComponents( getSize() );
        repaint();
    }

    @Override
    public void setEditable(boolean flag)
    {        
    }

    @Override
    public void refresh()
    {        
    }
    
    /**
     * A checkbox used as a tree node's user object holds the right name (its text), whether it is
     * granted (its selected state) and whether it was edited.
     */
    private class ClientRightNode extends JCheckBox
    {        
        private static final long serialVersionUID = 1L;
        private boolean changed;
        private int clientType;
        
        public ClientRightNode(String name, int clientType, boolean hasRight)
        {
            super(name);
            setSelected(hasRight);
            changed = false;
            
            this.clientType = clientType;
        }
        
        /**
         * The default renderer and saveConfiguredSettings both show or send this text, so category
         * nodes render as plain labels with their names.
         */
        public String toString()
        {
            return getText();
        }
        
        public void setChanged()
        {
            changed = true;
        }
        
        public boolean isChanged()
        {
            return changed;
        }
        
        public int getClientType()
        {
            return clientType;
        }
    }
    
    protected class ClientRightsCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * The super call runs for every node, but only non-leaf nodes use its result. Leaves are
         * drawn as their own checkbox.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
        {     
            Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
            ClientRightNode node = (ClientRightNode)((DefaultMutableTreeNode)value).getUserObject();
            
            if(leaf) 
            {
                return node;
            }
            else
            {
                return comp;
            }
        }
    }
    
    protected class ClientRightsCellEditor extends DefaultTreeCellEditor 
    {             
        public ClientRightsCellEditor(JTree tree,DefaultTreeCellRenderer renderer)
        {
            super(tree, renderer);
        }
        
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) 
        {
            // Uses the renderer instead of a text field, so editing hands the node's own checkbox
            // to the tree. A click then toggles the stored selected state directly.
            Component c = renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
            
            if(leaf && c instanceof ClientRightNode) 
            {
                ((ClientRightNode)c).setChanged();
            }
            
            return c;
        }
        
        public boolean isCellEditable(EventObject e) 
        {
            // Editing is allowed for any event on any node, so a single click on a leaf starts
            // editing and marks it changed.
            return true;
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Nothing was loaded from the server, so there are no trees to show or save.
        if(nodeMap == null)
        {
            return;
        }
        
        String actionCommand = e.getActionCommand();
        
        if(actionCommand.equals(ACTION_SAVE))
        {
            saveConfiguredSettings();
        }
        else if(actionCommand.equals(ACTION_CHANGED_CLIENT_TYPE))
        {        
            // Hides every tree, then shows the one at the combo index, which maps straight to the
            // rightsTrees slot.
            for(int i=0; i<rightsTrees.length; i++)
            {
                rightsTrees[i].setVisible(false);
            }
            rightsTrees[cmbClientType.getSelectedIndex()].setVisible(true);
        }
    }
}
