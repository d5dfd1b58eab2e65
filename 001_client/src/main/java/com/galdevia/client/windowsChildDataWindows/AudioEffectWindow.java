/*
 * Edits a single audio effect: a length-limited name and a free-text custom data area, both bound
 * to repository fields. The superclass handles loading and saving through the data binder. After a
 * successful save, a newly created effect triggers a cache refresh, and the saved object is then
 * selected in the project tree.
 */
package com.galdevia.client.windowsChildDataWindows;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.guiComponents.JTextFieldLimit;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class AudioEffectWindow extends ChildDataWindow
{
	private static final long serialVersionUID = 1L;
	private static final int WINDOW_WIDTH = 480;
	private static final int WINDOW_HEIGHT = 410;

	// === Components ==================
	private JPanel pnlMain; // Main tab panel
	private JTextField txtAudioEffectName;
	private JTextArea txtAudioData;
	// =================================

	public AudioEffectWindow(DataObject selectedDataObject)
	{
		// txtAudioEffectName is assigned in createMainTab, so it must already exist once the
		// superclass constructor returns for setObjectNameComponent to receive it.
		super(selectedDataObject, WINDOW_WIDTH, WINDOW_HEIGHT);
		setObjectNameComponent(txtAudioEffectName);

		// A failed load flags the window for disposal and skips setInitialized.
		if (!this.getData())
		{
			disposeWindow = true;
			return;
		}
		super.setInitialized();
	}

	@Override
	protected void dataBindComponents()
	{
		dataBinder.addComponent(Repository.AUDIO_EFFECT_NAME, txtAudioEffectName, DataBinder.ComponentTypes.TEXT_FIELD);
		// The multi-line text area is bound with the TEXT_FIELD component type, the same as the
		// name field.
		dataBinder.addComponent(Repository.AUDIO_EFFECT_DATA, txtAudioData, DataBinder.ComponentTypes.TEXT_FIELD);
	}

	@Override
	protected void initializeWindow()
	{
		setFrameIcon(ResourceManager.getResource(ResourceManager.RES_ICON_AUDIO_EFFECT));

		createMainTab();

		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(pnlBottom, BorderLayout.SOUTH);
	}
	
	private void createMainTab()
	{
		int y = 5;
		final int width = 450;

		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// -- HEADER: Audio Effect Settings --------------------------
		JLabel[] lblSettings = GuiUtil.newBigLabel(5, y, width, "Audio Effect Settings", pnlMain);
		rescaler.addComponent(lblSettings[0], true, false, false, false);
		
		// Audio Effect Name
		y += 20;
		txtAudioEffectName =GuiUtil.newLabeledTextField(5, y, 230, 230, "Audio Effect Name:", "", pnlMain, true, GuiUtil.txVERTICAL);
		// The field's document caps input at the repository length of AUDIO_EFFECT_NAME.
		txtAudioEffectName.setDocument(new JTextFieldLimit(Repository.AUDIO_EFFECT_NAME.getLength()));
		rescaler.addComponent(txtAudioEffectName, true, false, false, false);

		// Audio Data
		y += 45;
		GuiUtil.newLabel(5, y, 150, "Custom Data (Optional):", pnlMain);
		
		y += 20;
		txtAudioData = new JTextArea();
		txtAudioData.setLineWrap(true);
		txtAudioData.setWrapStyleWord(true);
		
		JScrollPane spnAudioData = new JScrollPane(txtAudioData);
		spnAudioData.setBounds(5, y, 450, 150);
		rescaler.addComponent(spnAudioData, true, true, false, false);
		pnlMain.add(spnAudioData);

		// Here y is 5 + 20 + 45 + 20 = 90, the top of the text area, and that is the height used
		// for the preferred size.
		Dimension preferredSize = new Dimension(width, y);
		pnlMain.setPreferredSize(preferredSize);

		JScrollPane spnMain = new JScrollPane(pnlMain);
		addTab("Audio Effect", spnMain);
	}
	
	@Override
	public boolean getData()
	{
		return super.getData();
	}
	
	@Override
	public boolean saveData()
	{
		// This is read before super.saveData so it reflects whether the window was opened on a new
		// object.
		boolean isNewData = isNewData();
		
		boolean result = super.saveData();
		if (result)
		{
			// The tree selection below runs only after a successful save, and for a new object
			// only after the cache refresh.
			if (isNewData) // If it IS newly created data, refresh cache!
				DataController.refreshAndWait();

			// This will select the made changes in the project tree
			ApplicationEngine.getDesktop().getTreeView().selectNode(getDataObject().getDataId(), true, false);
		}

		return result;
	}
}
