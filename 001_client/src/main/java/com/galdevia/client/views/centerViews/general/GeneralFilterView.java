/*
 * Left-side view showing the logged-in user's name, client type and login time in a titled box on
 * a fixed 250 by 200 panel. The client type line and its icon are chosen once at construction:
 * translators get their language name and country flag, other users the user icon and the client
 * type name. Name and login time are filled each time the view is activated. A Rescaler is given
 * the panel's preferred size at construction and rescales the registered components whenever the
 * view is resized.
 */
package com.galdevia.client.views.centerViews.general;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.projectManager.SystemLanguage;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.views.View;
import com.galdevia.server.common.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 *
 *
 * General filter view showing information about the logged in user
 *
 *
 */
public class GeneralFilterView extends View implements ComponentListener
{
	private static final long serialVersionUID = 1L;

	public final static String VIEW_NAME = "GeneralFilterView";
	
	public final static int ROW = 20; 

	private static final int VIEW_WIDTH = 250;

	private static final int VIEW_HEIGHT = 200;

	private JPanel pnlMain;

	private JPanel pnlInformation;

	private JLabel lblUserName;
	
	private JLabel lblLoginTime;

	/**
	 * Shared by initialize, which registers components, and the resize handler, which rescales
	 * them.
	 */
	protected Rescaler rescaler = new Rescaler();

	/**
	 * Constructor.
	 */
	public GeneralFilterView(String title)
	{
		super(title, VIEW_NAME);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_DETAIL));
		initialize();

		// The listener is added only after initialize has registered the components, and the
		// rescaler then receives the panel's 250 by 200 preferred size.
		addComponentListener(this);
		// RESCALE THE COMPONENTS IN THE VIEW
		rescaler.rescaleComponents(pnlMain.getPreferredSize());
	}

	private void initialize()
	{
		int y = 5;
		pnlMain = new JPanel(null);
		pnlMain.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// INFORMAITON
		pnlInformation = new JPanel(null);
		pnlInformation.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Logged in user information"), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		// The information box fills the panel less a small margin: 242 by 190 at (5, 5).
		pnlInformation.setBounds(5, y, VIEW_WIDTH - 8, VIEW_HEIGHT - 10);
		rescaler.addComponent(pnlInformation, true, true, false, false);
		pnlMain.add(pnlInformation);

		int y2 = 20;
		// margin is both the caption width and the x of the value column, so values line up at 90.
		int margin = 90;
		
		ImageIcon ic = null;
		String text = "";
		// TRANSLATORS ARE SHOWN WITH THEIR LANGUAGE AND FLAG
		if (ApplicationEngine.getUserClientType() == Repository.CLIENT_TRANSLATOR)
		{
			// System languages are read from the server connection with a fixed id; the first
			// entry matching both the user's language and country codes gives the text, and with
			// no match the text stays empty.
			List<SystemLanguage> systemLanguagesList = ApplicationEngine.getSystemLanguages(ApplicationEngine.getServerConnection("00000000-0000-0000-0000-000000000001"));

			String langCode = ApplicationEngine.getUserLanguageCode();
			String cntryCode = ApplicationEngine.getUserCountryCode();
			String languageName = "";
			for (int i = 0; i < systemLanguagesList.size(); i++)
			{
				SystemLanguage language = systemLanguagesList.get(i);
				if ((language.getLanguageCode().equals(langCode)) && (language.getCountryCode().equals(cntryCode)))
				{
					languageName = language.getLanguageName() + " Translator";
					break;
				}
			}
			// The flag is chosen by country code alone, whether or not a language matched.
			ic = ResourceManager.getFlagIcon(cntryCode);
			text = languageName;
		}
		else
		{
			ic = ResourceManager.getResource(ResourceManager.RES_ICON_USER);
			// The client type number indexes the CLIENT_TYPES name table directly.
			text = Repository.CLIENT_TYPES[ApplicationEngine.getUserClientType()];
		}
		
		JLabel lblIcon = new JLabel(ic);
		lblIcon.setBounds(10, y2, 18, 18);
		pnlInformation.add(lblIcon);

		// The name label starts empty and is filled in setActive; rows sit at y2 20, 40 and 60.
		lblUserName = GuiUtil.newLabel(40, y2, 250, "", pnlInformation);
		y2 += 20;

		GuiUtil.newLabel(10, y2, margin, "Client Type: ", pnlInformation);
		GuiUtil.newLabel(margin, y2, 200, text, pnlInformation);
		y2 += 20;

		GuiUtil.newLabel(10, y2, margin, "Login Time: ", pnlInformation);
		lblLoginTime = GuiUtil.newLabel(margin, y2, 200, "", pnlInformation);
		y2 += 20;

		y += 130;

		Dimension preferredSize = new Dimension(VIEW_WIDTH, VIEW_HEIGHT);
		pnlMain.setPreferredSize(preferredSize);
		JScrollPane scrollPane = new JScrollPane(pnlMain);

		setLayout(new BorderLayout());
		add(scrollPane);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void setActive(boolean active)
	{
		// Values are read again on every activation; deactivating leaves them as they are.
		if (active)
		{
			lblUserName.setText("<html><b>" + ApplicationEngine.getLoggedInUserName() + "</b></html>");
			lblLoginTime.setText(ApplicationEngine.getUserLoginTime());
		}

	}

	@Override
	public void setEditable(boolean editable)
	{

	}

	@Override
	public void componentHidden(ComponentEvent event)
	{
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
	}

	@Override
	public void componentShown(ComponentEvent event)
	{
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
		// Rescales to the desktop's left view container size, not to this view's own new size.
		Dimension size = ApplicationEngine.getDesktop().getLeftViewContinerSize();
		rescaler.rescaleComponents(size);
		repaint();
	}
}
