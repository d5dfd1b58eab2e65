/*
 * A Swing view that edits one script in a single text pane and adds a right-click menu to insert
 * script function calls and variable names. It also runs a syntax check that highlights the text,
 * and shows a tooltip with the error under the mouse pointer. The constructor only builds the
 * pane. initializeEditor must then supply the parser, variables and functions: until a parser is
 * set, syntaxCheckScripts reports success without checking, and the menus stay empty until
 * variables are set. The ScriptInformation kept by the last check feeds both the hover tooltips
 * and getSyntaxErrors.
 */
package com.galdevia.client.locScript.editor;

import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.LocScriptEditorUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.locScript.LocScriptParser;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.Variable;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class LocScriptEditor extends View implements MouseMotionListener, PopupMenuListener, ActionListener {

	private static final long serialVersionUID = 1L;

	public static final String VIEW_NAME = "LocScriptView";

	public static final int ROW = 20;

	/**
	 * Action commands that tell actionPerformed whether a clicked menu item should insert a
	 * function call or a bare variable name.
	 */
	private static final String ACTION_FUNCTION_SELECTED = "function";
	private static final String ACTION_VARIABLE_SELECTED = "variable";

	//
	private JTextPane txtCellRendererScript;
	/**
	 * Kept as a field because actionPerformed inserts the chosen menu text through this handler,
	 * not directly into the pane.
	 */
	private UnicodePasteTransferHandler transferHandeler;
	private JPopupMenu popupMenu;
	private JMenu mnuFunctions;
	private JMenu mnuVariables;

	//
	private LocScriptParser scriptParser;
	/**
	 * References handed over by initializeEditor and reread each time the popup opens, so later
	 * changes to this list or map show up in the menus.
	 */
	private List<Variable> locScriptVariables;
	private Map<String, Function> locScriptFunctions;
	private ScriptInformation scriptInfo;
	/**
	 * Set only at the end of initialize(); syntaxCheckScripts does nothing before then.
	 */
	private boolean initialized = false;

	public LocScriptEditor() {
		super("", VIEW_NAME);
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		txtCellRendererScript = createEditorTextPane();

		setLayout(new BorderLayout());
		add(txtCellRendererScript, BorderLayout.CENTER);

		initialized = true;
	}

	private JTextPane createEditorTextPane() {
		JTextPane txtTextPane = new JTextPane();
		// The editor listens to its own pane's mouse motion so mouseMoved can show the syntax
		// error under the pointer as a tooltip.
		txtTextPane.addMouseMotionListener(this);
		txtTextPane.setCaretPosition(0);
		txtTextPane.setFont(ApplLook.CODE_FONT);
		txtTextPane.setMargin(new Insets(5, 5, 5, 5));

		// With USE_SELECTION, Swing shows a drag-and-drop target by moving the caret and
		// selection.
		txtTextPane.setDropMode(DropMode.USE_SELECTION);
		GuiUtil.setTabStops(txtTextPane, 3);

		//popup menu
		createPopupMenu(txtTextPane);
		// Replaces the pane's default transfer handler with the paste handler also used for menu
		// insertions.
		transferHandeler = new UnicodePasteTransferHandler();
		txtTextPane.setTransferHandler(transferHandeler);
		GuiUtil.extendCutCopyPasteFeature(txtTextPane);

		TextUndoManager.getUndoManager(txtTextPane);

		return txtTextPane;
	}

	// ******************************************
	// create and update popup menu
	// ******************************************

	private void createPopupMenu(JTextComponent txtText) {

		// The popup starts with the copy/paste items from TransferManager, and the two script
		// submenus are appended after a separator. Registering this view as listener lets
		// popupMenuWillBecomeVisible refill the submenus each time the menu opens.
		popupMenu = TransferManager.createCopyPastePopupMenu();
		popupMenu.addPopupMenuListener(this);

		popupMenu.addSeparator();

		mnuFunctions = new JMenu("Script Functions");
		mnuFunctions.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));
		popupMenu.add(mnuFunctions);

		mnuVariables = new JMenu("Script Variables");
		mnuVariables.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BULLET_POINT_TINY));
		popupMenu.add(mnuVariables);

		txtText.setComponentPopupMenu(popupMenu);
	}

	/**
	 * Fills popup menu with the global functions and the variables of the current editor
	 */
	private void updatePopupMenu() {
		// Before initializeEditor has supplied variables, the submenus are left as they are (empty
		// on first use). The functions map is read further down without its own check, so it has
		// to be set together with the variables.
		if (locScriptVariables == null) {
			return;
		}

		JMenuItem mnuVariable;

		// Clearing before refilling keeps repeated popup openings from adding duplicate items.
		mnuVariables.removeAll();
		for (int i = 0; i < locScriptVariables.size(); i++) {
			Variable variable = locScriptVariables.get(i);
			mnuVariable = new JMenuItem(variable.getVariableName());
			mnuVariable.setActionCommand(ACTION_VARIABLE_SELECTED);
			mnuVariable.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_BULLET_POINT_TINY));
			mnuVariable.addActionListener(this);
			// The component name holds the text to insert; actionPerformed reads getName(), not
			// the label.
			mnuVariable.setName(variable.getVariableName());
			// A look-and-feel client property and a black foreground are set on each item, and the
			// same is done for both submenus at the end of this method.
			mnuVariable.putClientProperty("substancelaf.colorizationFactor", 1.0);
			mnuVariable.setForeground(Color.BLACK);
			mnuVariables.add(mnuVariable);
		}

		JMenuItem mnuFunction;

		mnuFunctions.removeAll();

		Function function;
		// Menu order follows the iteration order of whatever Map was passed to initializeEditor.
		for (String functionName : locScriptFunctions.keySet()) {
			function = locScriptFunctions.get(functionName);
			mnuFunction = new JMenuItem(function.getName());
			mnuFunction.setActionCommand(ACTION_FUNCTION_SELECTED);
			mnuFunction.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_FUNCTION));
			mnuFunction.addActionListener(this);
			mnuFunction.setName(function.getName());
			mnuFunction.putClientProperty("substancelaf.colorizationFactor", 1.0);
			mnuFunction.setForeground(Color.BLACK);
			mnuFunctions.add(mnuFunction);
		}

		mnuFunctions.putClientProperty("substancelaf.colorizationFactor", 1.0);
		mnuVariables.putClientProperty("substancelaf.colorizationFactor", 1.0);
		mnuFunctions.setForeground(Color.BLACK);
		mnuVariables.setForeground(Color.BLACK);

	}

	/**
	 * Only the parser, variable list and function map are stored, as references. A later
	 * syntaxCheckScripts and popup opening use them.
	 */
	public void initializeEditor(String projectId, LocScriptParser scriptParser, List<Variable> locScriptVariables,
			Map<String, Function> locScriptFunctions) {
		this.scriptParser = scriptParser;
		this.locScriptVariables = locScriptVariables;
		this.locScriptFunctions = locScriptFunctions;
	}

	public String getText() {
		return txtCellRendererScript.getText();
	}

	public void setCaretPosition(int position) {
		txtCellRendererScript.setCaretPosition(position);
	}

	/**
	 * Return editor component
	 */
	public JTextPane getEditorTextComponent() {
		return txtCellRendererScript;
	}

	public static void highlightScriptCode() {

	}

	/**
	 * With no parser, or before construction has finished, this returns true as if the script had
	 * no errors. Otherwise the whole pane text is checked, the parser's ScriptInformation is read
	 * afterwards and stored, and the pane is re-highlighted from it.
	 */
	public boolean syntaxCheckScripts() {
		if (scriptParser == null || !initialized) {
			return true;
		}

		boolean noError = true;
		String scriptText;

		scriptText = txtCellRendererScript.getText();

		noError &= scriptParser.syntaxCheckScript(scriptText, null, locScriptVariables, false);

		// getScriptInformation is read after syntaxCheckScripts so that it reflects this check;
		// mouseMoved and getSyntaxErrors then use this stored result.
		scriptInfo = scriptParser.getScriptInformation();
		LocScriptEditorUtil.highlightScriptCode(txtCellRendererScript, scriptInfo);

		return noError;
	}

	/**
	 * Precondition: syntaxCheckScripts must have run with a parser set, since scriptInfo stays
	 * null until then.
	 */
	public List<SyntaxError> getSyntaxErrors() {
		return scriptInfo.getSyntaxErrors();
	}

	/**
	 * Empty override, so calls to setEnabled leave this view's enabled state unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);

	}

	@Override
	public void setEditable(boolean editable) {

	}

	// ******************************************
	// Listener
	// ******************************************

	@Override
	public void mouseMoved(MouseEvent e) {
		// The pointer position is converted to a document offset with viewToModel, and the error
		// covering that offset becomes the tooltip. A null tooltip clears it when no error is
		// there. There are no tooltips before the first check, and exceptions leave the current
		// tooltip unchanged.
		if (e.getComponent() instanceof JTextPane) {
			JTextPane textPane = (JTextPane) e.getSource();

			if (scriptInfo != null) {
				try {
					Point pt = new Point(e.getX(), e.getY());
					Integer pos = textPane.viewToModel(pt);

					SyntaxError syntaxError = scriptInfo.getSyntaxErrorAtIndex(pos);
					String description = (syntaxError != null) ? syntaxError.getDescription() : null;
					textPane.setToolTipText(description);

				} catch (Exception e1) {
				}
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The submenus are rebuilt just before each display, so they match the current variables
		// and functions.
		updatePopupMenu();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JMenuItem menuItem;
		String actionCommand = e.getActionCommand();
		// Commands other than the two constants are ignored.
		if (actionCommand.equals(ACTION_FUNCTION_SELECTED)) {
			if (e.getSource() instanceof JMenuItem) {
				menuItem = (JMenuItem) e.getSource();
				// A function is inserted with a placeholder argument list; choosing
				// getAudioEffects inserts "getAudioEffects( <arguments> )".
				transferHandeler.insertTextInComponent(menuItem.getName() + "( <arguments> )", txtCellRendererScript);
			}
		} else if (actionCommand.equals(ACTION_VARIABLE_SELECTED)) {
			if (e.getSource() instanceof JMenuItem) {
				menuItem = (JMenuItem) e.getSource();
				// A variable is inserted as its bare name.
				transferHandeler.insertTextInComponent(menuItem.getName(), txtCellRendererScript);
			}
		}
	}

}
