package com.galdevia.client.windowsChildWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.undoManager.TextUndoManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews.CommentsView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * The class/object representing the comment window. This window pops up and can
 * be used to add, edit and view a comment. This window overlays the main
 * window. Only one comment can be worked with at a time and the main window is
 * "blocked" by this window.
 */
public class CommentWindow extends JDialog implements ActionListener, ComponentListener, WindowListener {

	private static final long serialVersionUID = 1L;

	// Window type constants.
	public static final int WINDOW_ADD = 1;
	public static final int WINDOW_VIEW = 2;
	public static final int WINDOW_EDIT = 3;

	private static final int WINDOW_WIDTH = 600;
	private static final int WINDOW_HEIGHT = 400;

	private static final int ROW = 20;

	private static final String ACTION_OK = "ok";
	private static final String ACTION_CANCEL = "cancel";
	private static final String ACTION_EDIT = "edit";

	/** Component definitions. */
	protected JTabbedPane tabbedPane;

	private JButton btnOk;
	private JButton btnClose;
	private JButton btnEdit;

	private JPanel pnlMain;

	private JTextField txtCommentBy;
	private JTextField txtCommentTime;
	private JEditorPane txtText;

	private Rescaler rescaler = new Rescaler();

	/** Internal parameters. */
	private int windowType;

	private List<DataObject> listSelectedDataObjects;

	private String commentTime;

	private CommentsView commentView;

	/**
	 * Constructor.
	 * 
	 * @param commentView
	 *              the parent comment view.
	 */
	public CommentWindow(CommentsView commentView) {
		// Create a new modal dialog with the desktop as parent.
		super(ApplicationEngine.getDesktop(), "", ModalityType.APPLICATION_MODAL);

		/*
		 * We want this dialog to be on top always. This trick prevents the dialog from
		 * being covered by the main window when user presses the main window (desktop);
		 */
		this.setAlwaysOnTop(true);

		this.commentView = commentView;

		windowType = WINDOW_VIEW;

		initializeWindow();
	}

	/**
	 * Initialize the dialog's components.
	 */
	private void initializeWindow() {
		// Set program name & Desktop icon
		setTitle("Comment");
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);

		setLocationRelativeTo(ApplicationEngine.getDesktop());

		setIconImage(ResourceManager.getResource(ResourceManager.RES_ICON_LANGUAGE).getImage());

		// Add the main panel.
		createMainPanel();
		this.getContentPane().add(pnlMain);

		addComponentListener(this);
		rescaler.rescaleComponents(getSize());
		addWindowListener(this);
	}

	/**
	 * Creates the panel that will contain the main components of the comment
	 * window.
	 */
	private void createMainPanel() {
		int y = 5;
		int width = WINDOW_WIDTH;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// Create the OK, Cancel and Edit buttons.
		btnOk = new JButton();
		btnOk.setBounds(width - 110, ROW, 90, ROW + 2);
		btnOk.setText("Ok");
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener(this);
		btnOk.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_OK));
		rescaler.addComponent(btnOk, false, false, true, false);
		pnlMain.add(btnOk);

		btnClose = new JButton();
		btnClose.setBounds(width - 110, ROW + 24, 90, ROW + 2);
		btnClose.setText("Cancel");
		btnClose.setActionCommand(ACTION_CANCEL);
		btnClose.addActionListener(this);
		btnClose.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_CANCEL));
		rescaler.addComponent(btnClose, false, false, true, false);
		pnlMain.add(btnClose);

		btnEdit = new JButton();
		btnEdit.setBounds(width - 110, y + 325, 90, ROW + 2);
		btnEdit.setText("Edit");
		btnEdit.setActionCommand(ACTION_EDIT);
		btnEdit.addActionListener(this);
		btnEdit.setIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EDIT_TINY));
		rescaler.addComponent(btnEdit, false, false, true, true);
		pnlMain.add(btnEdit);

		// Create the comment details fields.
		txtCommentBy = GuiUtil.newLabeledTextField(5, y, width - 430, width - 430, "Comment By:", "", pnlMain, false,
				GuiUtil.txVERTICAL, null, false);
		rescaler.addComponent(txtCommentBy, true, false, false, false);

		txtCommentTime = GuiUtil.newLabeledTextField(180, y, width - 490, width - 490, "Date and time:", "", pnlMain,
				false, GuiUtil.txVERTICAL, null, false);
		rescaler.addComponent(txtCommentTime, false, false, true, false);
		y += ROW * 2;

		// Create the text field of the comment text.
		JLabel lblSourceText = new JLabel("Comment Text:");
		lblSourceText.setBounds(5, y, 200, ROW);
		rescaler.addComponent(lblSourceText, true, false, false, false);
		pnlMain.add(lblSourceText);
		y += ROW;

		txtText = new JTextPane();
		GuiUtil.extendCutCopyPasteFeature(txtText);
		TextUndoManager.getUndoManager(txtText);
		txtText.setContentType("text/html");

		/* Make hyperlinks clickable */
		txtText.addHyperlinkListener(new Hyperactive());

		txtText.setEditable(false);

		JScrollPane spnText = new JScrollPane(txtText);
		spnText.setBounds(5, y, width - 130, WINDOW_HEIGHT - 110);
		rescaler.addComponent(spnText, true, true, false, false);
		pnlMain.add(spnText);
		y += ROW * 2;

		// Set the panel preferred size.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
	}

	/**
	 * Make a web link in the comment text clickable.
	 */
	class Hyperactive implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				if (e instanceof HTMLFrameHyperlinkEvent) {
					final HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
					HTMLDocument doc = (HTMLDocument) pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
				} else {
					try {
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

	}

	/*
	 * See the comment in the CommentWindow constructor.
	 */
	@Override
	public void windowActivated(WindowEvent e) {
		if (this.isFocused()) {
			/*
			 * We want this dialog to be on top always. This trick prevents the dialog from
			 * being covered by the main window when user presses the main window (desktop);
			 */
			this.setAlwaysOnTop(true);
		}
	}

	/*
	 * See the comment in the CommentWindow constructor.
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
		/*
		 * We want this dialog to be on top always. This trick prevents the dialog from
		 * being covered by the main window when user presses the main window (desktop);
		 */
		this.setAlwaysOnTop(false);
	}

	/** Window and component listener methods - all empty except componentResized() */
	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
	}

	@Override
	public void componentHidden(ComponentEvent event) {
	}

	@Override
	public void componentMoved(ComponentEvent event) {
	}

	@Override
	public void componentShown(ComponentEvent event) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		rescaler.rescaleComponents(getSize());
	}

	/**
	 * Turns every whitespace separated word that is a valid URL into an HTML link.
	 * 
	 * @param text
	 *              the plain comment text.
	 * @return the text with links, or the original text on failure.
	 */
	private String htmlFormatHTTPLinks(String text) {
		try {

			StringBuffer htmlString = new StringBuffer();
			String[] parts = text.split("\\s+");

			for (String item : parts) {
				try {
					URL url = new URL(item);
					htmlString.append("<a href=\"").append(url).append("\">").append(url).append("</a> ");
				} catch (MalformedURLException e) {
					htmlString.append(item).append(" ");
				}
			}
			return htmlString.toString();
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Open the comment window.
	 * 
	 * @param windowType
	 *              the comment window type (WINDOW_ADD, WINDOW_VIEW, WINDOW_EDIT).
	 * @param listSelectedDataObjects
	 *              parent object.
	 * @param commentText
	 *              the comment's text.
	 * @param userFullName
	 *              the full name of the person who entered the comment.
	 * @param userId
	 *              the user ID that entered the comment.
	 * @param commentTime
	 *              the time & date when the comment was entered.
	 */
	public void openWindow(int windowType, List<DataObject> listSelectedDataObjects, String commentText,
			String userFullName, String userId, String commentTime) {
		// Do not open a comment view if already having one.
		if (this.windowType != WINDOW_VIEW) {
			return;
		}

		this.windowType = windowType;
		this.listSelectedDataObjects = listSelectedDataObjects;

		// Set the text fields.
		String htmlText = htmlFormatHTTPLinks(commentText);
		txtText.setText(htmlText);
		txtCommentBy.setText(userFullName);
		this.commentTime = commentTime;

		if (windowType == WINDOW_VIEW) {
			setCommentTextEnabled(false);
			txtCommentTime.setText(commentTime);
		} else {
			setCommentTextEnabled(true);
			txtCommentTime.setText("");
		}

		if (windowType == WINDOW_ADD) {
			// When adding, the logged in user is the one who makes the comment.
			txtCommentBy.setText(ApplicationEngine.getLoggedInUserName());
		}

		DataObject dataObject = listSelectedDataObjects.get(0);

		// Show the edit button only if the logged in user is the one who wrote the comment.
		if (userId.equals(dataObject.getConnectionManager().getSecId())) {
			btnEdit.setVisible(true);
		} else {
			btnEdit.setVisible(false);
		}

		// Display the dialog.
		this.setVisible(true);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (!visible) {
			windowType = WINDOW_VIEW;
		}
	}

	/**
	 * Enables or disables the comment text field. Standard GUI functions are used.
	 * 
	 * @param enabled
	 *              is the field enabled.
	 */
	private void setCommentTextEnabled(boolean enabled) {
		// Set the text field to be editable. If not set the field is set to not be editable.
		if (enabled) {
			txtText.setEditable(true);
			txtText.setBackground(ApplLook.BG_COLOR_TEXT);
			txtText.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
			btnEdit.setVisible(false);
		} else {
			txtText.setEditable(false);
			txtText.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
			txtText.setDisabledTextColor(ApplLook.FG_COLOR_TEXT);
			btnEdit.setVisible(true);
		}
	}

	/**
	 * Returns the comment text as plain text, without the HTML markup of the pane.
	 * 
	 * @return the plain comment text.
	 */
	private String getPlainCommentText() {
		try {
			return txtText.getDocument().getText(0, txtText.getDocument().getLength()).trim();
		} catch (BadLocationException e) {
			return txtText.getText();
		}
	}

	/**
	 * Saves the data of the details fields and the comment text.
	 * 
	 * @return always true
	 */
	private boolean saveData() {
		ServerConnection connection = listSelectedDataObjects.get(0).getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();

		String userId = connection.getSecId();

		for (int i = 0; i < listSelectedDataObjects.size(); i++) {
			DataObject dataObject = listSelectedDataObjects.get(i);
			MapleStatement statement;

			if (windowType == WINDOW_ADD) {
				statement = execution.createStatement();
				statement.setStatementType(MapleStatement.StatementTypes.INSERT);
				statement.setObjectName("Comment");
				statement.createObjectField(Repository.DATA_ID, dataObject.getDataId());
				statement.createObjectField(Repository.COMMENT_TEXT, getPlainCommentText());
				statement.createObjectField(Repository.USER_ID, userId);
				statement.setWhereFields(null);
			} else if (windowType == WINDOW_EDIT) {
				statement = execution.createStatement();
				statement.setStatementType(MapleStatement.StatementTypes.UPDATE);
				statement.setObjectName("Comment");
				statement.createObjectField(Repository.COMMENT_TEXT, getPlainCommentText());
				statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
				statement.createWhereField(Repository.USER_ID, userId);
				statement.createWhereField(Repository.COMMENT_TIME, commentTime);
			}

			// Set date updated.
			statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setObjectName("DataObject");
			statement.setTaskName("SetDataUpdated");
			statement.setObjectFields(null);
			statement.createWhereField(Repository.DATA_ID, dataObject.getDataId());
		}

		if (connection.executeStatement(execution)) {
			for (int i = 0; i < listSelectedDataObjects.size(); i++) {
				// Update the data to reach back to the views.
				DataObject dataObject = listSelectedDataObjects.get(i);
				dataObject.clearCommentData();
			}
		}
		ApplicationEngine.getOutputter().outputResultMessages(execution);
		DataController.refreshAndWait();

		return true;
	}

	/**
	 * This method processes the button actions on the window.
	 * 
	 * @param e
	 *              the action to perform on the button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// When the OK button is clicked we have to save the data.
		// After this we propagate to update the data in the grids.
		String actionCommand = e.getActionCommand();

		if (actionCommand.equals(ACTION_OK)) {
			ApplicationEngine.setCursorWait(this);

			if (windowType != WINDOW_VIEW) {
				if (saveData()) {
					commentView.getCommentData();
				}
			}

			this.setVisible(false);

			ApplicationEngine.setCursorNormal(this);
			dispose();
		} else if (actionCommand.equals(ACTION_CANCEL)) {
			// When the cancel button is clicked we have to close the dialog.
			this.setVisible(false);
			dispose();
		} else if (actionCommand.equals(ACTION_EDIT)) {
			setCommentTextEnabled(true);
			windowType = WINDOW_EDIT;
		}
	}
}
