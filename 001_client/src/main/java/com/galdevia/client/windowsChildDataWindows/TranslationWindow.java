/*
 * Edits one translation of a string into one language and country, shown in a child data window.
 * The parent string object supplies the identifier, priority, font and pixel or length limits,
 * description and source-language text (through its StringSnapshot). The editable text lives in an
 * embedded TranslationView. The constructor runs getData, requires a parent string and, for new
 * data, picks the language with initTranslationLanguage. It then fills the view with
 * initWithStringData. saveData copies the view text, word count, language codes and a translated
 * status into the data object before the base save. A copy button pushes the read-only source text
 * into the view.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.ApplLook;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.guiComponents.MWFlatButton;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.transferManager.TransferManager;
import com.galdevia.client.transferManager.UnicodePasteTransferHandler;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.viewContainer.ViewContainer;
import com.galdevia.client.views.TranslationView;
import com.galdevia.client.windowsChildWindows.SelectLanguageDialog;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;

public class TranslationWindow extends ChildDataWindow {

	private static final long serialVersionUID = 1L;
	
	private final static int WINDOW_WIDTH=700, WINDOW_HEIGHT=510;
	/**
	 * Action command of the copy button, matched in actionPerformed.
	 */
	private static final String ACTION_COPY="copy";
	
	private JPanel pnlMain;
	private JTextField txtStringIdentifier;
	private JTextArea txtDescription;
	private ViewContainer viewContainer;
	private TranslationView translationView;

	private JTextField txtPriority;
	private JTextArea txtSourceText;
	private MWFlatButton btnCopy;
	private JLabel lblStatus;
	private JLabel lblLastModified;
	private JLabel lblModifiedBy;

	/**
	 * Language and country codes of this translation, which saveData writes back. They come from
	 * the stored record, the user's language settings or the language dialog.
	 */
	private String languageCode;
	private String countryCode;

	/**
	 * The parent string record that this translation belongs to, reached through
	 * getParentDataObject.
	 */
	private DataObject stringDataObject;
	
	
	
	/**
	 * Create the frame.
	 */
	public TranslationWindow(DataObject selectedDataObject) {
		super(selectedDataObject,WINDOW_WIDTH, WINDOW_HEIGHT);
		
		setObjectNameComponent(txtStringIdentifier);
		
		if (!getData()) {
			disposeWindow=true;
			return;
		}
			
		// A translation is only meaningful under a string, so a missing parent disposes the
		// window.
		stringDataObject=getDataObject().getParentDataObject();
		if (stringDataObject==null) {
			disposeWindow=true;
			return;
		}
		
		// For new data the language is still undecided. Canceling the choice, or choosing a
		// language that already has a translation, closes the window.
		if (isNewData()) {
			setTabsEnabled(true);
			if (!initTranslationLanguage()) {
				disposeWindow=true;
				return;
			}
		}
		// The view is initialized with the country code only after the language is settled,
		// because initTranslationLanguage may just have set it.
		translationView.initializeView("Translation", countryCode);
		viewContainer.addView(translationView, false);
		
		initWithStringData();
		
		super.setInitialized();
		// The title is set after setInitialized and shows the parent's string identifier rather
		// than the translation.
		setTitle(stringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME));
}	


	
	/**
	 * Used to set the language of a new translation
	 * @return false if the selection was canceled or a translation for the language already exists
	 */
	private boolean initTranslationLanguage() {
		// Codes already stored on the data object take precedence. Both must be non-empty to skip
		// the selection step.
		String transLanguageCode=getDataObject().getDataValue(Repository.LANGUAGE_CODE);
		String transCountryCode=getDataObject().getDataValue(Repository.COUNTRY_CODE);

		if (!transLanguageCode.equals("") && !transCountryCode.equals("")) {
			languageCode=transLanguageCode;
			countryCode=transCountryCode;
			return true;
		}
		
		// An empty user language code means no default exists, so the user must pick one in the
		// dialog. Otherwise the user's own language and country are used without asking.
		if (ApplicationEngine.getUserLanguageCode().equals("")) {
			SelectLanguageDialog dialog=new SelectLanguageDialog(getDataObject().getProjectId());
			if (dialog.isCanceled()) {
				return false;
			}
			
			languageCode=dialog.getLanguageCode();
			countryCode=dialog.getCountryCode();
			dialog.dispose();
			
		} else {
			languageCode=ApplicationEngine.getUserLanguageCode();
			countryCode=ApplicationEngine.getUserCountryCode();
		}
		
		// Scans the parent's children for one with the same language and country pair. One match
		// is enough to reject the new translation with a message.
		Map<String, DataObject> children = stringDataObject.getChildren();
		if (children!=null) {
			for(String id: children.keySet()) {
				DataObject transDataObject=children.get(id);
				if (transDataObject!=null) {
					transLanguageCode=transDataObject.getDataValue(Repository.LANGUAGE_CODE);
					transCountryCode=transDataObject.getDataValue(Repository.COUNTRY_CODE);
					if (transLanguageCode.equals(languageCode) && transCountryCode.equals(countryCode)) {
						ApplicationEngine.getDesktop().outputMessageBox(ApplicationEngine.getLocalText("INFORMATION"), "A translation for this language already exists!");
						return false;
					}
				}
			}
		}
		return true;
	}
	
	
	private void initWithStringData() {
		
		txtStringIdentifier.setText(stringDataObject.getDataValue(Repository.STRING_IDENTIFIER_NAME));
		
		// The stored integer priority indexes Repository.TRANS_PRIOS to give the display text. For
		// example, 0 shows the first entry.
		Integer priority=stringDataObject.getDataField(Repository.STRING_PRIORITY).getValueInt();
		txtPriority.setText(Repository.TRANS_PRIOS[priority]);

		// Font and text limits
		String fontId=stringDataObject.getDataValue(Repository.FONT_ID);
		translationView.setFontId(fontId);
		// The maximum pixel dimensions and text length are passed as raw string values, and the
		// view applies them itself.
		String maxPixelDims=stringDataObject.getDataField(Repository.STRING_MAX_PIXEL_WIDTH).getValue();
		translationView.setMaxPixelDimensions(maxPixelDims);
		String maxTextLength=stringDataObject.getDataField(Repository.STRING_MAX_TEXT_LENGTH).getValue();
		translationView.setMaxTextLength(maxTextLength);

		
		// The source-language text is taken from the parent's snapshot, not from this translation,
		// and is stored as UTF-8 bytes.
		StringSnapshot stringSnapshot=(StringSnapshot)stringDataObject.getSnapshotData();
		DataObject sourceLangDataObject=stringSnapshot.getSourceLanguageDataObject();
		byte[] text=sourceLangDataObject.getDataField(Repository.TRANSLATION_TEXT).getValueBinary();
		
		String strText=null;
		// If decoding throws, strText stays null and that null is passed to the text area.
		try {
			strText = new String(text, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		txtSourceText.setText(strText);

		String description=stringDataObject.getDataValue(Repository.STRING_DESCRIPTION);
		txtDescription.setText(description);

		// The refresh comes last so that the view redraws after its font and limits have been set.
		translationView.refresh();
	}
	
	
	
	
	
	/**
	 * Nothing is bound here. getData and saveData move every value between the data object and the
	 * components by hand.
	 */
	@Override
	protected void dataBindComponents() {

	}
	
	
	@Override
	protected void initializeWindow() {
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_STRING));
		
		createMainTab();
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	
	private void createMainTab()  {
		// With a null layout, y tracks rows: 47 after the identifier row, 161 for the view
		// container (which is 675 wide and 150 high), 311 for the description label, 331 for its
		// area and 394 at the end. That gives a preferred size of 700x394.
		int y=5;
		int width=WINDOW_WIDTH;
		
		pnlMain=new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		txtStringIdentifier=GuiUtil.newLabeledTextField(5, y, 350, 350, "String Identifier Name:", "", pnlMain, false, GuiUtil.txVERTICAL);
		txtStringIdentifier.setDocument(new JTextFieldLimit(Repository.STRING_IDENTIFIER_NAME.getLength()));
		txtPriority=GuiUtil.newLabeledTextField(360, y, 80, 80, "Priority:", "", pnlMain, false, GuiUtil.txVERTICAL);
		y+=42;
		
		JLabel lblSourceText=new JLabel("<html><b>Source Language Text:</b></html>");
		lblSourceText.setBounds(5, y, 200, 20);
		rescaler.addComponent(lblSourceText, false, false, false, false);
		pnlMain.add(lblSourceText);
		
		// The source text is read-only but still has a copy/paste popup and a Unicode transfer
		// handler, so users can copy from it.
		txtSourceText=new JTextArea();
		txtSourceText.setDocument(new JTextFieldLimit(Repository.TRANSLATION_TEXT.getLength()));
		txtSourceText.setName(Repository.TRANSLATION_TEXT.getName());
		txtSourceText.addKeyListener(this);
		txtSourceText.setEditable(false);
		txtSourceText.setLineWrap(true);
		txtSourceText.setWrapStyleWord(true);
		txtSourceText.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
		txtSourceText.setComponentPopupMenu(TransferManager.createCopyPastePopupMenu());
		txtSourceText.setFont(ApplLook.SMALL_MULTI_LANG_FONT);

		TransferHandler transferHandeler=new UnicodePasteTransferHandler();
		txtSourceText.setFont(ApplLook.SMALL_MULTI_LANG_FONT);
		txtSourceText.setTransferHandler(transferHandeler);
		
		btnCopy=new MWFlatButton(ResourceManager.getResource(ResourceManager.RES_ICON_SORT_DESC_TINY));
		// The button sits 4 pixels above the label row, at the right edge of the 330-wide text
		// scroll pane below it.
		btnCopy.setBounds(310, y-4, 26, 26);
		btnCopy.setActionCommand(ACTION_COPY);
		btnCopy.addActionListener(this);
		btnCopy.setToolTipText("Copy source language text");
		rescaler.addComponent(btnCopy, false, false, true, false);
		pnlMain.add(btnCopy);
		
		JScrollPane spnText=new JScrollPane(txtSourceText);
		spnText.setBounds(5, y+20, 330, 90);
		rescaler.addComponent(spnText, true, false, false, false);
		pnlMain.add(spnText);
		
		JPanel pnlTransInformation=new JPanel(null);
		pnlTransInformation.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Translation Status"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		pnlTransInformation.setBounds(340, y+10, 320, 100);
		rescaler.addComponent(pnlTransInformation, false, false, true, false);
		pnlMain.add(pnlTransInformation);
		
			JLabel lblSts=new JLabel("Status:");
			lblSts.setBounds(10, 15, 80, 20);
			pnlTransInformation.add(lblSts);
			lblStatus=new JLabel();
			lblStatus.setBounds(90, 15, 150, 20);
			pnlTransInformation.add(lblStatus);
			
			JLabel lblLmod=new JLabel("Last Modified:");
			lblLmod.setBounds(10, 35, 80, 20);
			pnlTransInformation.add(lblLmod);
			lblLastModified=new JLabel("");
			lblLastModified.setBounds(90, 35, 150, 20);
			pnlTransInformation.add(lblLastModified);

			JLabel lblModBy=new JLabel("By:");
			lblModBy.setBounds(10, 55, 80, 20);
			pnlTransInformation.add(lblModBy);
			lblModifiedBy=new JLabel("");
			lblModifiedBy.setBounds(90, 55, 80, 20);
			pnlTransInformation.add(lblModifiedBy);
				
		
		y+=114;
		viewContainer=new ViewContainer(ViewContainer.TOP_TABS);
		viewContainer.setBounds(5, y, width-25, 150);
		rescaler.addComponent(viewContainer, true, true, false, false);
		pnlMain.add(viewContainer);
		
		// The view is created here but only added to the container in the constructor, after its
		// language is known.
		translationView=new TranslationView("", null, true, true, this);
		translationView.setButtonsVisible(false);
		y+=150;

		JLabel lblDescription=new JLabel("<html><b>String description:</b></html>");
		lblDescription.setBounds(5, y, 300, 20);
		rescaler.addComponent(lblDescription, true, false, false, true);
		pnlMain.add(lblDescription);
		y+=20;
		
		txtDescription=new JTextArea();
		txtDescription.setEditable(false);
		txtDescription.setBackground(ApplLook.BG_COLOR_TEXT_DISABLED);
		JScrollPane spnComment=new JScrollPane(txtDescription);
		spnComment.setBounds(5, y, width-60, 60);
		rescaler.addComponent(spnComment, true, false, false, true);
		pnlMain.add(spnComment);
		y+=63;
		
		Dimension preferredSize=new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);
		addTab("Translation", pnlMain);

	}

	

	
	
	@Override
	public boolean getData(){
		
		// Existing records load their stored text and codes. New records take their string data
		// from the parent, are marked as new and start with empty text. In both cases the view is
		// then reinitialized and access rights are applied.
		boolean result=super.getData();
		if (result) {
			if (!isNewData()) {
				byte[] text=getDataObject().getDataField(Repository.TRANSLATION_TEXT).getValueBinary();
				translationView.setText(text);
				
				languageCode=getDataObject().getDataValue(Repository.LANGUAGE_CODE);
				countryCode=getDataObject().getDataValue(Repository.COUNTRY_CODE);
				
			} else {
				// This runs inside the base constructor path before the constructor assigns
				// stringDataObject itself, so the parent is looked up here too.
				stringDataObject=getDataObject().getParentDataObject();
				if (stringDataObject!=null) {
					initWithStringData();
				}
				setWindowAsNew();
				translationView.setText("".getBytes());
			}
			
			translationView.initializeView("Translation", countryCode);
			viewContainer.refreshAllActiveViews();
			
			setAccessRightsForComponents();
		}
		
		return result;
	}


	@Override
	protected void setWindowEditable(boolean editable) {
		// Editability is extended to the embedded view and the copy button, which the base class
		// does not manage.
		super.setWindowEditable(editable);
		translationView.setEditable(editable);
		btnCopy.setEnabled(editable);
	}


	
	@Override
	public boolean saveData(){
		
		// The foreign key to the parent string is set on every save.
		getDataObject().setDataValue(Repository.STRING_ID, stringDataObject.getDataId());
		
		getDataObject().getDataField(Repository.TRANSLATION_TEXT).setValueBinary(translationView.getText());
		getDataObject().getDataField(Repository.TRANSLATION_WORD_COUNT).setValue(translationView.getWordCount().toString());
		getDataObject().setDataValue(Repository.LANGUAGE_CODE, languageCode);
		getDataObject().setDataValue(Repository.COUNTRY_CODE, countryCode);

		// Every save marks the translation as translated, whatever status it had before.
		Integer transStatus=Repository.TRANS_STATUS_TRANSLATED;
		getDataObject().setDataValue(Repository.TRANSLATION_STATUS, transStatus.toString());
		
		boolean result=super.saveData();
		if (result) {
			// Only after a successful base save is the view marked saved and the parent's cached
			// history cleared.
			translationView.setDataSaved();
			stringDataObject.clearHistoryData();
		}
		
		return result;
	}
	
	

	private void copySourceText() {
		byte[] text=null;
		try {
			// The text is encoded as UTF-8 bytes to match the binary format that setText and
			// TRANSLATION_TEXT use. If encoding throws, null is passed on.
			text=txtSourceText.getText().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
		}
		
		translationView.setText(text);
		translationView.refresh();
		// Both the field and setDataChanged are set, then validateData runs, so the copied text
		// counts as an unsaved edit.
		dataChanged=true;
		setDataChanged(true);
		validateData();
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles its own commands first. Only the copy command is added here.
		super.actionPerformed(e);
		String command=e.getActionCommand();
		if (command.equals(ACTION_COPY)) {
			copySourceText();
		}
	}

	
	
	

}
