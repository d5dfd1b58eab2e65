/*
 * A Swing editor window for one dialogue character record, laid out as four tabs: Character,
 * Talent, Custom and Character Icon. The tabs use absolute layouts, and their fields are bound
 * through dataBinder to repository fields. getData loads the record, and saveData writes it back
 * and then selects the node in the desktop tree. Two values are kept in hidden bound text fields.
 * The character type combo index is copied into one of them on save. Each talent row's
 * body/voice/full check boxes are mirrored as a three-bit mask in another. Static fields carry the
 * last selected tab and the last focused field name from one window instance to the next.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.contentManager.ContentManager;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.windowsChildWindows.DataObjectTreeWindow;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * Implements FocusListener to track which bound field last lost focus. The action and key events
 * it registers for are handled through overrides of superclass handlers.
 */
public class DialogueCharacterWindow extends ChildDataWindow implements FocusListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Initial window size, passed straight to the superclass constructor.
     */
    private static final int WINDOW_WIDTH = 700;
    private static final int WINDOW_HEIGHT = 500;
    
    /**
     * Action command strings compared in actionPerformed. Each talent command is shared by all
     * three check boxes of its row, so any box in a row triggers a recompute of that row's whole
     * mask.
     */
    public static final String ACTION_SELECT_ICON = "selectIcon";
    public static final String ACTION_CHARACTER_TYPE_CHANGED = "charTypeChanged";
    public static final String ACTION_OFFICE_VOICE_SETTING = "office_voice";
    public static final String ACTION_OFFICE_ACTOR_SETTING = "office_actor";
    public static final String ACTION_FINAL_ACTOR_SETTING = "final_actor";
    public static final String ACTION_STUNT_ACTOR_SETTING = "stunt_actor";
    
    /**
     * Component fields carry no initializer. In Java an explicit initializer runs after the
     * superclass constructor, so adding one would overwrite any value assigned while that
     * constructor runs.
     */
    private JPanel pnlMain;
    private JTextField txtCharacterName;
    private JCheckBox cbxBrand;
    /**
     * Never added to a panel. It holds the combo index as text so the binder can store it,
     * starting at "0".
     */
    private JTextField txtCharacterType;
    /**
     * Hidden holder for the selected icon content's data id. An empty text means no custom icon.
     */
    private JTextField txtCharacterIconContentId;
    private JComboBox cboCharacterType;
    private JTextField txtcharacterAge;
    private JTextPane txtDescription;
    private JTextPane txtNotes;
    private JTextField txtcharacterDefine;
    private JTextField txtcharacterMisc;
    private JTextField txtAccent;
    
    private JPanel pnlTalent;
    private JTextField txtcharacterOfficeVoice;
    private JTextField txtcharacterOfficeActor;
    private JTextField txtcharacterStuntActor;
    private JTextField txtcharacterFinalActor;
    private JTextField txtcharacterRobotVoice;
    private JTextField txtcharacterFaceFX;
    private JTextField txtcharacterCharacteristics;
    
    private JCheckBox cbxOfficeVoice_Body;
    private JCheckBox cbxOfficeVoice_Voice;
    private JCheckBox cbxOfficeVoice_Full;
    private JCheckBox cbxOfficeActor_Body;
    private JCheckBox cbxOfficeActor_Voice;
    private JCheckBox cbxOfficeActor_Full;
    private JCheckBox cbxFinalActor_Body;
    private JCheckBox cbxFinalActor_Voice;
    private JCheckBox cbxFinalActor_Full;
    private JCheckBox cbxStuntActor_Body;
    private JCheckBox cbxStuntActor_Voice;
    private JCheckBox cbxStuntActor_Full;
    
    /**
     * Hidden bitmask holders for the four talent rows, each created with "0" so that no box is
     * ticked.
     */
    private JTextField txtcharacterOfficeVoiceSettings;
    private JTextField txtcharacterOfficeActorSettings;
    private JTextField txtcharacterFinalActorSettings;
    private JTextField txtcharacterStuntActorSettings;

    private JTextField txtcharacterProcess;
    private JTextField txtcharacterActorMixer;

    private JPanel pnlCustom;
    private JTextPane txtcharacterCustom;
    
    private JPanel pnlCharacterIcon;
    private JButton btnSelectIcon;
    private JLabel lblCharacterIcon; 
    
    /**
     * Null when the project has no module for the fixed id looked up below. selectIcon checks for
     * this before opening the picker.
     */
    private DataObject contentModuleDataObject = null;
    /**
     * Static, so shared by every instance. Written on close and on focus loss, then read by the
     * next constructor to restore the tab and focus.
     */
    private static Integer lastSelectedTab = null;
    private static String lastSelectedComponentName  = null;
    
    /**
     * The order matters here. The data is loaded first, then the window is marked initialized,
     * then the icon is drawn, and finally the tab and focus are restored.
     */
    public DialogueCharacterWindow(DataObject selectedDataObject)
    {
        super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);

        setObjectNameComponent(txtCharacterName);
        
        // Needs getDataObject to have a project id that ProjectManager knows, since the result of
        // getProject is dereferenced without a check.
        contentModuleDataObject = getContentModleDataObject();
        
        // On a failed load the window is only flagged. windowActivated checks disposeWindow and
        // closes the window there.
        if (!getData())
        {
            disposeWindow = true;
            return;
        }
        
        isNewData();
        
        // Comes after getData so that the combo selection made while loading hits
        // actionPerformed's initialized check and does not mark the record changed.
        super.setInitialized();
        
        // Runs after loading so the hidden icon id and the combo already hold the stored values.
        setCharacterIcon();
        
        if (lastSelectedTab != null)
            tabbedPane.setSelectedIndex(lastSelectedTab.intValue());
        
        // The name matches what focusLost recorded, which is the repository field name set with
        // setName in dataBindComponents. The window is made visible first because a focus request
        // on a hidden component has no effect.
        if (lastSelectedComponentName != null)
        {
            setVisible(true);
            Component lastSelectedComponent = dataBinder.getComponent(lastSelectedComponentName);
            if (lastSelectedComponent != null)
                lastSelectedComponent.requestFocus();
        }
    }
    
    /**
     * Binds 24 components, each to its repository field. Text panes and hidden fields are bound as
     * TEXT_FIELD, and the Brand box as BOOLEAN_FIELD. The hidden fields are the type, the icon id
     * and the four talent settings.
     */
    @Override
    protected void dataBindComponents()
    {
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_NAME, txtCharacterName, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_TYPE, txtCharacterType, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_ICON_CONTENT_ID, txtCharacterIconContentId, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_DESCRIPTION, txtDescription, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_ACCENT, txtAccent, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_NOTES, txtNotes, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_DEFINE, txtcharacterDefine, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_MISC, txtcharacterMisc, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_AGE, txtcharacterAge, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_CUSTOM, txtcharacterCustom, DataBinder.ComponentTypes.TEXT_FIELD);
        
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE, txtcharacterOfficeVoice, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR, txtcharacterOfficeActor, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR, txtcharacterFinalActor, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR, txtcharacterStuntActor, DataBinder.ComponentTypes.TEXT_FIELD);

        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS, txtcharacterOfficeVoiceSettings, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS, txtcharacterOfficeActorSettings, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS, txtcharacterFinalActorSettings, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS, txtcharacterStuntActorSettings, DataBinder.ComponentTypes.TEXT_FIELD);

        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_ROBOT_VOICE, txtcharacterRobotVoice, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_FACE_FX, txtcharacterFaceFX, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_CHARACTERISTICS, txtcharacterCharacteristics, DataBinder.ComponentTypes.TEXT_FIELD);
        
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_PROCESS, txtcharacterProcess, DataBinder.ComponentTypes.TEXT_FIELD);
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_ACTOR_MIXER, txtcharacterActorMixer, DataBinder.ComponentTypes.TEXT_FIELD);
        
        dataBinder.addComponent(Repository.DIALOGUE_CHARACTER_BRAND, cbxBrand, DataBinder.ComponentTypes.BOOLEAN_FIELD);

        // Each component's name is set to its repository field name. focusLost records this name,
        // and the constructor passes it back to dataBinder.getComponent to find the component
        // again.
        txtCharacterName.setName(Repository.DIALOGUE_CHARACTER_NAME.getName());
        txtCharacterType.setName(Repository.DIALOGUE_CHARACTER_TYPE.getName());
        txtCharacterIconContentId.setName(Repository.DIALOGUE_CHARACTER_ICON_CONTENT_ID.getName());
        txtDescription.setName(Repository.DIALOGUE_CHARACTER_DESCRIPTION.getName());
        txtAccent.setName(Repository.DIALOGUE_CHARACTER_ACCENT.getName());
        txtNotes.setName(Repository.DIALOGUE_CHARACTER_NOTES.getName());
        txtcharacterDefine.setName(Repository.DIALOGUE_CHARACTER_DEFINE.getName());
        txtcharacterMisc.setName(Repository.DIALOGUE_CHARACTER_MISC.getName());
        txtcharacterAge.setName(Repository.DIALOGUE_CHARACTER_AGE.getName());
        txtcharacterCustom.setName(Repository.DIALOGUE_CHARACTER_CUSTOM.getName());
        
        txtcharacterOfficeVoice.setName(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE.getName());
        txtcharacterOfficeActor.setName(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR.getName());
        txtcharacterFinalActor.setName(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR.getName());
        txtcharacterStuntActor.setName(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR.getName());

        txtcharacterOfficeVoiceSettings.setName(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE_SETTINGS.getName());
        txtcharacterOfficeActorSettings.setName(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR_SETTINGS.getName());
        txtcharacterFinalActorSettings.setName(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR_SETTINGS.getName());
        txtcharacterStuntActorSettings.setName(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR_SETTINGS.getName());
        
        txtcharacterRobotVoice.setName(Repository.DIALOGUE_CHARACTER_ROBOT_VOICE.getName());
        txtcharacterFaceFX.setName(Repository.DIALOGUE_CHARACTER_FACE_FX.getName());
        txtcharacterCharacteristics.setName(Repository.DIALOGUE_CHARACTER_CHARACTERISTICS.getName());

        txtcharacterProcess.setName(Repository.DIALOGUE_CHARACTER_PROCESS.getName());
        txtcharacterActorMixer.setName(Repository.DIALOGUE_CHARACTER_ACTOR_MIXER.getName());
        
        cbxBrand.setName(Repository.DIALOGUE_CHARACTER_BRAND.getName());
        
        // Registers this window as focus listener on every component the binder returns, including
        // the hidden fields and the Brand box.
        List<Component> listOfComponents = dataBinder.getComponents();
        for (int i = 0; i < listOfComponents.size(); i++)
        {
            Component component = listOfComponents.get(i);
            component.addFocusListener(this);
        }
    }
    
    /**
     * Tabs are added in the order Character, Talent, Custom, Character Icon, giving indexes 0 to
     * 3. The stored lastSelectedTab refers to this order, so reordering the calls changes which
     * tab is restored.
     */
    @Override
    protected void initializeWindow()
    {
        setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE));
        
        createMainTab();
        createTalentTab();
        createCustomTab();
        createCharacterIconTab();
        
        getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
        getContentPane().add(pnlBottom, BorderLayout.SOUTH);
    }
    
    /**
     * Lays out components at fixed coordinates while advancing y row by row. The final y becomes
     * the panel's preferred height, so the scroll pane scrolls once the window is shorter than
     * that.
     */
    private void createMainTab()
    {
        int y = 5;
        int width = 500;
        int margin = 130;
        
        pnlMain = new JPanel(null);
        pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        // Created here but never placed on the panel. saveData fills it from the combo.
        txtCharacterType = new JTextField("0");
        
        txtCharacterIconContentId = new JTextField("");
        
        JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Character Settings", pnlMain);
        rescaler.addComponent(lblSettings[0], true, false, false, false);
        
        y += 26;
        txtCharacterName = GuiUtil.newLabeledTextField(5, y, margin, 230, "Character Name:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
        // Replacing the document caps input at the repository field's length. The initial text
        // given to the helper is empty, so nothing is lost by the swap.
        txtCharacterName.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_NAME.getLength().intValue()));
        rescaler.addComponent(txtCharacterName, true, false, false, false);
        
        cbxBrand = new JCheckBox("Brand");
        cbxBrand.setBounds(400, y, 100, 20);
        rescaler.addComponent(cbxBrand, false, false, true, false);
        pnlMain.add(cbxBrand);

        y += 22;
        JLabel lblClientType = new JLabel("<html><b>Character Type:</b></html>");
        lblClientType.setBounds(5, y, 140, 20);
        pnlMain.add(lblClientType);
        
        // The combo index is used directly as the character type value. setCharacterType selects
        // by the stored type, and saveData stores getSelectedIndex, so Repository.CHARACTER_TYPES
        // must stay in the same order as the type constants.
        cboCharacterType = new JComboBox<>(Repository.CHARACTER_TYPES);
        cboCharacterType.setActionCommand(ACTION_CHARACTER_TYPE_CHANGED);
        cboCharacterType.addActionListener(this);
        cboCharacterType.setBounds(margin + 5, y, 130, 22);
        pnlMain.add(cboCharacterType);

        txtcharacterAge = GuiUtil.newLabeledTextField(margin + 145, y, 30, 30, "Age:", "", pnlMain, true, GuiUtil.txHORIZONTAL);

        // The two steps together leave a 47 pixel gap below the type row, moving y from 75 to 100.
        y += 22;

        y += 25;
        txtcharacterDefine = GuiUtil.newLabeledTextField(5, y, margin, 370, "Character Define:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
        txtcharacterDefine.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_DEFINE.getLength().intValue()));

        y += 22;
        txtcharacterMisc = GuiUtil.newLabeledTextField(5, y, margin, 370, "Misc:", "", pnlMain, true, GuiUtil.txHORIZONTAL);
        txtcharacterMisc.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_MISC.getLength().intValue()));

        
        y += 22;
        JLabel lblDescription = GuiUtil.newLabel(5, y, 350, "<html><b>Character Description:</b></html>", pnlMain);
        pnlMain.add(lblDescription);
        
        txtDescription = createEditorTextPane();
            
        JScrollPane spnText = new JScrollPane(txtDescription);
        spnText.setBounds(5, y + 20, 500, 80);
        rescaler.addComponent(spnText, true, true, false, false);
        pnlMain.add(spnText);
        
        // Moves y past the label row and the 80 pixel description pane, from 144 to 244.
        y += 100;
        JLabel lblNotes = GuiUtil.newLabel(5, y, 350, "<html><b>Notes:</b></html>", pnlMain);
        pnlMain.add(lblNotes);
        rescaler.addComponent(lblNotes, false, false, false, true);
        
        txtNotes = createEditorTextPane();
            
        JScrollPane spnNotes = new JScrollPane(txtNotes);
        spnNotes.setBounds(5, y + 20, 500, 80);
        rescaler.addComponent(spnNotes, true, false, false, true);
        pnlMain.add(spnNotes);
        
        y += 120;
        JLabel lblAccent = GuiUtil.newLabel(5, y, 350, "<html><b>Accent/ethnicity:</b></html>", pnlMain);
        pnlMain.add(lblAccent);
        rescaler.addComponent(lblAccent, false, false, false, true);

        txtAccent = GuiUtil.newTextField(margin, y, 370, "", pnlMain, true); 
        txtAccent.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_ACCENT.getLength().intValue()));
        rescaler.addComponent(txtAccent, false, false, false, true);
    
        y += 22;
        JLabel lblCharacteristics = GuiUtil.newLabel(5, y, 350, "<html><b>Characteristics:</b></html>", pnlMain);
        pnlMain.add(lblCharacteristics);
        rescaler.addComponent(lblCharacteristics, false, false, false, true);
        
        txtcharacterCharacteristics = GuiUtil.newTextField(margin, y, 370, "", pnlMain, true); 
        txtcharacterCharacteristics.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_CHARACTERISTICS.getLength().intValue()));
        rescaler.addComponent(txtcharacterCharacteristics, false, false, false, true);

        y += 22;
        // Tracing y: 5, 31, 53, 75, 100, 122, 144, 244, 364, 386, 408. The main panel's preferred
        // size is therefore 500 by 408.
        Dimension preferredSize = new Dimension(width, y);
        pnlMain.setPreferredSize(preferredSize);
        
        JScrollPane spnMain = new JScrollPane(pnlMain);
        addTab("Character", spnMain);
    }
    
    /**
     * Same running-y layout as the main tab. Each actor row has a text field plus three check
     * boxes, and each row's mask is stored in one of the hidden settings fields.
     */
    private void createTalentTab()
    {
        int y = 5;
        int width = 600;
        int margin = 130;
        
        pnlTalent = new JPanel(null);
        pnlTalent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        txtcharacterOfficeVoiceSettings = new JTextField("0");
        txtcharacterOfficeActorSettings = new JTextField("0");
        txtcharacterStuntActorSettings = new JTextField("0");
        txtcharacterFinalActorSettings = new JTextField("0");
        
        JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Talent", pnlTalent);
        rescaler.addComponent(lblSettings[0], true, false, false, false);
        
        y += 22;
        
        // Column spacing for the Body, Voice and Full headers at x 460, 500 and 540. The boxes
        // below sit 6 pixels further left, at 454, 494 and 534.
        int spc = 40;
        
        GuiUtil.newLabel(460, y, 40, "<html><b>Body</b></html>", pnlTalent);
        GuiUtil.newLabel(460 + spc, y, 40, "<html><b>Voice</b></html>", pnlTalent);
        GuiUtil.newLabel(460 + spc * 2, y, 40, "<html><b>Full</b></html>", pnlTalent);
        
        y += 22;
        txtcharacterOfficeVoice = GuiUtil.newLabeledTextField(5, y, margin, 300, "Office Voice:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterOfficeVoice.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_OFFICE_VOICE.getLength().intValue()));

        cbxOfficeVoice_Body = createTalentCheckBox(454, y, ACTION_OFFICE_VOICE_SETTING);
        cbxOfficeVoice_Voice = createTalentCheckBox(454 + spc, y, ACTION_OFFICE_VOICE_SETTING);
        cbxOfficeVoice_Full = createTalentCheckBox(454 + spc * 2, y, ACTION_OFFICE_VOICE_SETTING);
        
        y += 22;
        txtcharacterOfficeActor = GuiUtil.newLabeledTextField(5, y, margin, 300, "Office Actor:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterOfficeActor.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_OFFICE_ACTOR.getLength().intValue()));
        
        cbxOfficeActor_Body = createTalentCheckBox(454, y, ACTION_OFFICE_ACTOR_SETTING);
        cbxOfficeActor_Voice = createTalentCheckBox(454 + spc, y, ACTION_OFFICE_ACTOR_SETTING);
        cbxOfficeActor_Full = createTalentCheckBox(454 + spc * 2, y, ACTION_OFFICE_ACTOR_SETTING);

        y += 30;
        txtcharacterFinalActor = GuiUtil.newLabeledTextField(5, y, margin, 300, "Final Actor:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterFinalActor.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_FINAL_ACTOR.getLength().intValue()));

        cbxFinalActor_Body = createTalentCheckBox(454, y, ACTION_FINAL_ACTOR_SETTING);
        cbxFinalActor_Voice = createTalentCheckBox(454 + spc, y, ACTION_FINAL_ACTOR_SETTING);
        cbxFinalActor_Full = createTalentCheckBox(454 + spc * 2, y, ACTION_FINAL_ACTOR_SETTING);
        
        y += 22;
        txtcharacterStuntActor = GuiUtil.newLabeledTextField(5, y, margin, 300, "Stunt Actor:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterStuntActor.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_STUNT_ACTOR.getLength().intValue()));
        
        cbxStuntActor_Body = createTalentCheckBox(454, y, ACTION_STUNT_ACTOR_SETTING);
        cbxStuntActor_Voice = createTalentCheckBox(454 + spc, y, ACTION_STUNT_ACTOR_SETTING);
        cbxStuntActor_Full = createTalentCheckBox(454 + spc * 2, y, ACTION_STUNT_ACTOR_SETTING);

        y += 50;
        txtcharacterRobotVoice = GuiUtil.newLabeledTextField(5, y, margin, 300, "Robot Voice:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterRobotVoice.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_ROBOT_VOICE.getLength().intValue()));

        y += 30;
        txtcharacterFaceFX = GuiUtil.newLabeledTextField(5, y, margin, 300, "Face FX:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterFaceFX.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_FACE_FX.getLength().intValue()));
        
        y += 30;
        txtcharacterProcess = GuiUtil.newLabeledTextField(5, y, margin, 300, "Default Process:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterProcess.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_PROCESS.getLength().intValue()));
        
        y += 22;
        txtcharacterActorMixer = GuiUtil.newLabeledTextField(5, y, margin, 300, "Default Mixer:", "", pnlTalent, true, GuiUtil.txHORIZONTAL);
        txtcharacterActorMixer.setDocument(new JTextFieldLimit(Repository.DIALOGUE_CHARACTER_ACTOR_MIXER.getLength().intValue()));
        
        // Tracing y: 5, 27, 49, 71, 101, 123, 173, 203, 233, 255, 287. The talent panel's
        // preferred size is therefore 600 by 287.
        y += 32;
        Dimension preferredSize = new Dimension(width, y);
        pnlTalent.setPreferredSize(preferredSize);
        
        JScrollPane spnVoice = new JScrollPane(pnlTalent);
        addTab("Talent", spnVoice);
    }
    
    /**
     * Must be called after pnlTalent exists, because the box is added to it. Every box routes its
     * click to actionPerformed with the row's shared command.
     */
    public JCheckBox createTalentCheckBox(int x, int y, String actionCommand)
    {
        JCheckBox cbx = new JCheckBox();
        cbx.setBounds(x, y, 20, 20);
        cbx.setActionCommand(actionCommand);
        cbx.addActionListener(this);
        pnlTalent.add(cbx);
        return cbx;
    }
    
    /**
     * A single free-text pane in a 630 by 360 scroll pane, bound to the custom data field.
     */
    private void createCustomTab()
    {
        int y = 5;
        int width = 450;
        
        pnlCustom = new JPanel(null);
        pnlCustom.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        JLabel lblLabel = GuiUtil.newLabel(5, y, 350, "<html><b>Custom data:</b></html>", pnlMain);
        pnlCustom.add(lblLabel);
        
        txtcharacterCustom = createEditorTextPane();
 
        JScrollPane spnText = new JScrollPane(txtcharacterCustom);
        spnText.setBounds(5, y + 20, 630, 360);
        rescaler.addComponent(spnText, true, true, false, false);
        pnlCustom.add(spnText);

        Dimension preferredSize = new Dimension(width, y);
        pnlCustom.setPreferredSize(preferredSize);
        
        JScrollPane spnVoice = new JScrollPane(pnlCustom);
        addTab("Custom", spnVoice);
    }
    
    /**
     * Shows either the custom or the type-based icon in a fixed 100 by 130 label, with a button
     * that opens the content picker.
     */
    private void createCharacterIconTab()
    {
        int y = 5;
        int width = 450;
        
        pnlCharacterIcon = new JPanel(null);
        pnlCharacterIcon.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        JLabel[] lblSelectIcon = GuiUtil.newBigLabel(5, y, width, "Character Icon (max 100x130 pixel icon)", pnlCharacterIcon);
        rescaler.addComponent(lblSelectIcon[0], true, false, false, false);
        
        y += 25;
        lblCharacterIcon = new JLabel();

        lblCharacterIcon.setOpaque(false);
        lblCharacterIcon.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        lblCharacterIcon.setBounds(5, y, 100, 130);  
        lblCharacterIcon.setHorizontalAlignment(SwingConstants.CENTER);
        lblCharacterIcon.setVerticalAlignment(SwingConstants.CENTER);
        pnlCharacterIcon.add(lblCharacterIcon); 
        
        btnSelectIcon = new JButton("...");
        // The button spans y+110 to y+130, so its bottom edge lines up with the bottom of the 130
        // pixel high icon label.
        btnSelectIcon.setBounds(110, y + 110, 30, 20);
        btnSelectIcon.setActionCommand(ACTION_SELECT_ICON);
        btnSelectIcon.addActionListener(this);
        pnlCharacterIcon.add(btnSelectIcon);
   
        Dimension preferredSize = new Dimension(width, y);
        pnlCharacterIcon.setPreferredSize(preferredSize);
     
        JScrollPane spnMain = new JScrollPane(pnlCharacterIcon);
        addTab("Character Icon", spnMain); 
    }
    
    /**
     * Shared setup for the description, notes and custom panes. Registering this window as key
     * listener sends their key events to keyReleased and keyPressed, and the popup menu adds copy
     * and paste.
     */
    private JTextPane createEditorTextPane()
    {
        JTextPane txtTextPane = new JTextPane();
        txtTextPane.addKeyListener(this);
        txtTextPane.setCaretPosition(0);
        txtTextPane.setMargin(new Insets(5, 5, 5, 5));
        GuiUtil.setTabStops(txtTextPane, 3);
        txtTextPane.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
        GuiUtil.extendCutCopyPasteFeature(txtTextPane);
        
        return txtTextPane;
    }
    
    /**
     * super.getData fills the bound fields. Only for an existing record does this method then set
     * the combo and the frame icon from the stored type and expand each hidden mask into its check
     * boxes. A new record keeps combo index 0 and masks of "0".
     */
    @Override
    public boolean getData()
    {
        boolean result = super.getData();

        if (result && !isNewData())
        {
            // The stored value must be non-null, because it is unboxed to an int. It must also be
            // a valid combo index, since setSelectedIndex rejects out-of-range values.
            Integer characterType = getDataObject().getDataField(Repository.DIALOGUE_CHARACTER_TYPE.getName()).getValueInt();
            setCharacterType(characterType);
            
            populateTalentCheckBoxes(txtcharacterOfficeVoiceSettings, cbxOfficeVoice_Body, cbxOfficeVoice_Voice, cbxOfficeVoice_Full);
            populateTalentCheckBoxes(txtcharacterOfficeActorSettings, cbxOfficeActor_Body, cbxOfficeActor_Voice, cbxOfficeActor_Full);
            populateTalentCheckBoxes(txtcharacterFinalActorSettings, cbxFinalActor_Body, cbxFinalActor_Voice, cbxFinalActor_Full);
            populateTalentCheckBoxes(txtcharacterStuntActorSettings, cbxStuntActor_Body, cbxStuntActor_Voice, cbxStuntActor_Full);
        }
        
        return result;
    }
    
    /**
     * Selects the combo entry and sets only the frame icon. The label icon is handled by
     * setCharacterIcon. The two no-model variants draw the delete overlay on the female or male
     * icon. A type with no case leaves the frame icon null.
     */
    private void setCharacterType(int characterType)
    {
        cboCharacterType.setSelectedIndex(characterType);
        
        ImageIcon characterIcon = null;
        ImageIcon imageIcon = null;
        
        switch (characterType)
        {
            case Repository.CHARACTER_TYPE_FEMALE:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
                break;
            case Repository.CHARACTER_TYPE_MALE:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
                break;
            case Repository.CHARACTER_TYPE_THING:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_BULLET_POINT_TINY);
                break;
            case Repository.CHARACTER_TYPE_FEMALE_NO_MODEL:
                imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
                characterIcon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE);
                break;
            case Repository.CHARACTER_TYPE_MALE_NO_MODEL:
                imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
                characterIcon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE);
                break;
        }
        setFrameIcon(characterIcon);
    }
    
    @Override
    public boolean saveData()
    {
        // Read before super.saveData runs, so the refresh decision uses the state before this
        // save.
        boolean isNewData = isNewData();

        // Copies the combo index into the hidden bound field before the superclass saves, so the
        // stored type is current. For example, selecting the third entry stores "2".
        Integer selIndex = cboCharacterType.getSelectedIndex();
        txtCharacterType.setText(selIndex.toString());
        
        boolean result = super.saveData();
        
        if (result)
        {
            // For a new record the refresh completes before selectNode runs, so the tree can be
            // asked for the new data id.
            if (isNewData)
                DataController.refreshAndWait();
            ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
        }
        return result;
    }
    
    /**
     * Asks the record's project for its module data object under a fixed byte id. The result may
     * be null, and selectIcon handles that.
     */
    private DataObject getContentModleDataObject()
    {
        String projectId = getDataObject().getProjectId();
        Project project = ProjectManager.getProject(projectId);
        return project.getModuleDataObject((byte) 52);
    }
    
    /**
     * Without the module, it shows a message and changes nothing. Otherwise it opens a tree picker
     * over content objects filtered by the content type field.
     */
    private void selectIcon()
    {
        if (contentModuleDataObject == null)
        {
            ApplicationEngine.getDesktop().outputMessageBox("Information", "In order to attach a custom character icon, you need the Localize Direct Content Module.");
            return;
        }

        String contentType = "1";
        DataObjectTreeWindow dataObjectTreeWindow = new DataObjectTreeWindow(this, "Please Select an Image", contentModuleDataObject, 300, 350, Repository.DATA_TYPE_ID_CONTENT, 
        		Repository.CONTENT_TYPE.getName(), contentType);
        dataObjectTreeWindow.setVisible(true);
        
        // Read right after setVisible, which relies on the picker blocking until it is closed. A
        // null or empty selection leaves the icon and the record unchanged.
        List<DataObject> selectedDataObjects = dataObjectTreeWindow.getSelectedDataObjects();
        if (selectedDataObjects == null)
            return;
        
        if (selectedDataObjects.size() > 0)
        {
            // Only the first selected object is used. Its id goes into the hidden bound field and
            // the record is marked changed, so the next save stores the new icon.
            DataObject contentDataObject = selectedDataObjects.get(0);
            txtCharacterIconContentId.setText(contentDataObject.getDataId());
            setCustomIconFromContent(contentDataObject);
            setDataChanged(true);
        }
    }

    /**
     * Builds the icon from the content's raw image bytes. If no bytes come back, the label keeps
     * its current icon. The frame icon is not touched.
     */
    private void setCustomIconFromContent(DataObject contentDataObject)
    {
        byte[] imageData = ContentManager.getContentAsBytes(contentDataObject);
        if (imageData != null)
        {
            ImageIcon icon = new ImageIcon(imageData);
            lblCharacterIcon.setIcon(icon);
            lblCharacterIcon.repaint();
        }
    }
    
    /**
     * A custom icon wins when the hidden id is non-empty and the controller manages that object.
     * Only when it does not is the icon chosen from the combo index, and that icon is set on both
     * the label and the frame. So changing the type while a custom icon is set leaves the label
     * showing the custom image.
     */
    private void setCharacterIcon()
    {
        String iconContentId = txtCharacterIconContentId.getText();
        if (!iconContentId.equals("") && DataController.isDataObjectManaged(iconContentId))
        {
            DataObject contentDataObject = DataController.getDataObject(iconContentId);
            setCustomIconFromContent(contentDataObject);
            return;
        }
        
        // Index -1 (no selection) or any unmatched value leaves characterIcon null, which clears
        // the label and the frame icon.
        int type = cboCharacterType.getSelectedIndex();
        ImageIcon characterIcon = null;
        
        switch (type)
        {
            case Repository.CHARACTER_TYPE_FEMALE:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
                break;
            case Repository.CHARACTER_TYPE_MALE:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
                break;
            case Repository.CHARACTER_TYPE_THING:
                characterIcon = ResourceManager.getResource(ResourceManager.RES_ICON_DEBUG);
                break;
            case Repository.CHARACTER_TYPE_FEMALE_NO_MODEL:
            	ImageIcon imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_FEMALE);
                characterIcon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE);
                break;
            case Repository.CHARACTER_TYPE_MALE_NO_MODEL:
            	imageIcon = ResourceManager.getResource(ResourceManager.RES_ICON_CHARACTER_MALE);
                characterIcon = GuiUtil.createOverlayIcon(imageIcon, ResourceManager.RES_ICON_OVERLAY_DELETE);
                break;
        }
        lblCharacterIcon.setIcon(characterIcon);
        setFrameIcon(characterIcon);
	}
    
    @Override
    public void keyReleased(KeyEvent e)
    {
        // Key events from the editor panes reach this method because createEditorTextPane
        // registers the window, and the superclass gets them first.
        super.keyReleased(e);
        
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_UP:
                return;
        }
    }
    
    /**
     * The empty body replaces any keyPressed handling the superclass has, so that handling does
     * not run for this window.
     */
    @Override
    public void keyPressed(KeyEvent e)
    {

    }
    
    // Settings value is a bit mask: 4 = body, 2 = voice, 1 = full
    protected void populateTalentCheckBoxes(JTextField txt, JCheckBox cbxBody, JCheckBox cbxVoice, JCheckBox cbxFull)
    {
        // For example, "5" is 4 + 1 and ticks Body and Full. Only the low three bits are read, so
        // 13 (8 + 4 + 1) gives the same boxes.
        int value = StringUtility.stringToInteger(txt.getText());
        
        cbxBody.setSelected((value & 4) > 0);
        cbxVoice.setSelected((value & 2) > 0);
        cbxFull.setSelected((value & 1) > 0);
    }
    
    /**
     * The inverse of populateTalentCheckBoxes, rebuilding the mask from all three boxes whichever
     * one was clicked. For example, Body and Voice ticked give 4 + 2 and write "6" into the hidden
     * field.
     */
    protected void talentCheckBoxesChanged(JTextField txt, JCheckBox cbxBody, JCheckBox cbxVoice, JCheckBox cbxFull)
    {
        int value = 0;
        
        value = cbxBody.isSelected() ? 4 : 0; 
        value += cbxVoice.isSelected() ? 2 : 0;
        value += cbxFull.isSelected() ? 1 : 0;
        
        txt.setText(value + "");
        
        // Needed because the hidden field is changed in code, so the window would not otherwise
        // treat the mask change as an edit.
        setDataChanged(true);
    }

    @Override
    protected void closeWindow()
    {
        // Recorded before the superclass close runs, so the next instance opens on the same tab.
        lastSelectedTab = tabbedPane.getSelectedIndex();
        super.closeWindow();
    }
    
    @Override
    public void windowActivated(WindowEvent e)
    {
        // Acts on the flag set by the constructor when loading failed. There is no return after
        // closing, so the focus check below still runs.
        if (disposeWindow)
        {
            closeWindow(false);
        }
        
        if (isFocused())
        {
            setAlwaysOnTop(true);
        }
    }
    
    @Override
    public void focusGained(FocusEvent e)
    {
        
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        // The name is one of the repository field names set in dataBindComponents. The next window
        // passes it to dataBinder.getComponent to restore focus.
        lastSelectedComponentName = e.getComponent().getName();
        System.out.println(lastSelectedComponentName);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Events fired while components are being built or loaded are dropped here, and so is the
        // superclass handling of them.
        if (!initialized)
            return;
        
        String actionCommand = e.getActionCommand();
        
        if (actionCommand.equals(ACTION_SELECT_ICON))
        {
            selectIcon();
        }
        else if (actionCommand.equals(ACTION_CHARACTER_TYPE_CHANGED))
        {
            setCharacterIcon();
            setDataChanged(true);
        }
        else if (actionCommand.equals(ACTION_OFFICE_VOICE_SETTING))
        {
            talentCheckBoxesChanged(txtcharacterOfficeVoiceSettings, cbxOfficeVoice_Body, cbxOfficeVoice_Voice, cbxOfficeVoice_Full);
        }
        else if (actionCommand.equals(ACTION_OFFICE_ACTOR_SETTING))
        {
            talentCheckBoxesChanged(txtcharacterOfficeActorSettings, cbxOfficeActor_Body, cbxOfficeActor_Voice, cbxOfficeActor_Full);
        }
        else if (actionCommand.equals(ACTION_FINAL_ACTOR_SETTING))
        {
            talentCheckBoxesChanged(txtcharacterFinalActorSettings, cbxFinalActor_Body, cbxFinalActor_Voice, cbxFinalActor_Full);
        }
        else if (actionCommand.equals(ACTION_STUNT_ACTOR_SETTING))
        {
            talentCheckBoxesChanged(txtcharacterStuntActorSettings, cbxStuntActor_Body, cbxStuntActor_Voice, cbxStuntActor_Full);
        }
        
        // Always reached for initialized windows, so commands this class does not match still go
        // to the superclass handler.
        super.actionPerformed(e);
    }
}
