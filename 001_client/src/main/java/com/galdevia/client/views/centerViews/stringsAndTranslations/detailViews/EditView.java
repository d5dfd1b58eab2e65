package com.galdevia.client.views.centerViews.stringsAndTranslations.detailViews;

import com.galdevia.client.guiComponents.Rescaler;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.searchEngine.ResultColumnDefinition;
import com.galdevia.client.views.View;
import com.galdevia.client.views.centerViews.stringsAndTranslations.StringCenterView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.ColumnView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.CommonColumnView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.CustomFieldColumnView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.StringIdentifierColumnView;
import com.galdevia.client.views.centerViews.stringsAndTranslations.columnViews.TextColumnView;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The EditView switches between the different editor components depending on the selected column, 
 * e.g., when a text column is selected, a TextColumnView is shown. 
 */
public class EditView extends View implements ComponentListener, ActionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * The initial width of this panel
	 */
	public static final int EDIT_VIEW_PANEL_DEFAULT_WIDHT = 700;

	/**
	 * Name of the view. 
	 */
	public static final String VIEW_NAME = "EditView";
	/**
	 * The row height used for the layout.
	 */
	public static final int ROW = 20;

	// GUI Components
	private JPanel pnlEditView;

	// Editor columnViews
	private ColumnView currentColumnView = null;

	protected StringCenterView centerView;
	private CommonColumnView defaultColumnView;
	private StringIdentifierColumnView stringIdentifierColumnView;
	private TextColumnView textColumnView;
	private CustomFieldColumnView customFieldColumnView;

	protected Rescaler rescaler = new Rescaler();

	/**
	 * Constructs and initializes an EditView.
	 * 
	 * @param title
	 *            The title of the View.
	 * @param centerView
	 *            The StringCenterView we are currently working with.
	 */
	public EditView(String title, StringCenterView centerView)
	{
		super(title, VIEW_NAME);
		// centerView must be set before createInitialColumnViews, because each editor receives it.
		this.centerView = centerView;
		initializeView();
		createInitialColumnViews();
		this.addComponentListener(this);

		setViewIcon(ResourceManager.getResource(ResourceManager.RES_ICON_EDIT));
		// The view starts disabled.
		this.setEnabled(false);
	}

	/**
	 * Initializes the panels.
	 */
	protected void initializeView()
	{
		final int y = 5;
		pnlEditView = new JPanel(new BorderLayout())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				// The height follows the mounted editor, so the scroll pane can scroll it.
				Dimension layoutSize = getLayout().preferredLayoutSize(this);
				return new Dimension(EDIT_VIEW_PANEL_DEFAULT_WIDHT, Math.max(layoutSize.height, y));
			}
		};
		pnlEditView.setLayout(new BorderLayout());
		Dimension preferredSize = new Dimension(EDIT_VIEW_PANEL_DEFAULT_WIDHT, y);
		pnlEditView.setPreferredSize(preferredSize);

		this.setLayout(new BorderLayout());
		// The editor panel sits in a scroll pane, so a large editor scrolls instead of being
		// clipped.
		this.add(new JScrollPane(pnlEditView));
	}

	/**
	 * Creates all the available editor ColumnViews.
	 */
	private void createInitialColumnViews()
	{
		// The four editors are built once and reused. setColumnView only swaps which one is
		// mounted in pnlEditView.
		defaultColumnView = new CommonColumnView(this, centerView, rescaler);
		stringIdentifierColumnView = new StringIdentifierColumnView(this, centerView, rescaler);
		textColumnView = new TextColumnView(this, centerView, rescaler);
		customFieldColumnView = new CustomFieldColumnView(this, centerView, rescaler);
	}

	/**
	 * Delegates the clearView call to the current ColumnView.
	 */
	public void clearView()
	{
		if (currentColumnView != null)
		{
			currentColumnView.clearView();
		}
	}

	/**
	 * Delegates the setEditorValue call to the current ColumnView.
	 * 
	 * @param value
	 *            The value to set the editor to.
	 */
	public void setEditorValue(String value)
	{
		if (currentColumnView != null)
		{
			currentColumnView.setEditorValue(value);
		}
	}

	/**
	 * Delegates the apply call to the current ColumnView.
	 */
	public void apply()
	{
		if (currentColumnView != null)
		{
			currentColumnView.apply();
		}
	}

	/**
	 * Delegates the cancel call to the current ColumnView.
	 */
	public void cancel()
	{
		if (currentColumnView != null)
		{
			currentColumnView.cancel();
		}
	}

	/**
	 * Activates certain ColumnViews depending on which column has been selected by the user to edit its content.
	 * 
	 * @param colDef
	 *            The column currently selected in the tree table.
	 * @return false if no column or more than one column is selected, true otherwise.
	 */
	public boolean editCellValue(ResultColumnDefinition colDef)
	{
		if (colDef == null)
		{
			setColumnView(null);
			return false;
		}

		FieldDefinition fieldDefinition = colDef.getFieldDefinition();

		int[] cols = centerView.getTable().getColumnModel().getSelectedColumns();

		// A multi-column selection unmounts any editor and returns false, like a null column.
		if (cols.length > 1)
		{
			setColumnView(null);
			return false;
		}

		// All three text fields share the same textColumnView instance.
		if (fieldDefinition.equals(Repository.SOURCE_LANGUAGE_TEXT))
		{
			setColumnView(textColumnView);
		}
		else if (fieldDefinition.equals(Repository.TRANSLATION_TEXT))
		{
			setColumnView(textColumnView);
		}
		else if (fieldDefinition.equals(Repository.TARGET_LANGUAGE_TEXT))
		{
			setColumnView(textColumnView);
		}
		else if (fieldDefinition.equals(Repository.STRING_IDENTIFIER_NAME))
		{
			setColumnView(stringIdentifierColumnView);
		}
		else if (fieldDefinition.equals(Repository.CUSTOM_FIELD))
		{
			setColumnView(customFieldColumnView);
		}
		else if (fieldDefinition.equals(Repository.STRING_TYPE)
				|| fieldDefinition.equals(Repository.STRING_DESCRIPTION)
				|| fieldDefinition.equals(Repository.STRING_MAX_PIXEL_WIDTH)
				|| fieldDefinition.equals(Repository.STRING_MAX_TEXT_LENGTH)
				|| fieldDefinition.equals(Repository.STRING_PRIORITY) 
				|| fieldDefinition.equals(Repository.FONT_ID)
				|| fieldDefinition.equals(Repository.DIALOGUE_CHARACTER_ID)
				|| fieldDefinition.equals(Repository.AUDIO_EFFECT_CHAIN_ID)
				|| fieldDefinition.equals(Repository.STRING_TOKEN_RULE))
		{
			setColumnView(defaultColumnView);
		}
		else if (fieldDefinition.equals(Repository.STRING_HAS_ATTACHMENT))
		{
			// These fields have no inline editor. They switch the bottom container to a view by
			// name and unmount the editor, so the names must match views registered there.
			centerView.getBottomViewContainer().setViewActive("ContentAttachmentView");
			setColumnView(null);
		}
		else if (fieldDefinition.equals(Repository.STRING_HAS_COMMENTS))
		{
			centerView.getBottomViewContainer().setViewActive("CommentView");
			setColumnView(null);
		}
		else if (fieldDefinition.equals(Repository.TRANSLATION_AUDIO_DRY_CONTENT_ID)
				|| fieldDefinition.equals(Repository.TRANSLATION_AUDIO_PROCESSED_CONTENT_ID)
				|| fieldDefinition.equals(Repository.TRANSLATION_AUDIO_IS_PLACEHOLDER)
				|| fieldDefinition.equals(Repository.TRANSLATION_AUDIO_CONTENT_STATUS))
		{
			centerView.getBottomViewContainer().setViewActive("StringAudioView");
			setColumnView(null);
		}
		else if (fieldDefinition.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_ID)
				|| fieldDefinition.equals(Repository.TRANSLATION_DEPENDENT_CONTENT_STATUS))
		{
			centerView.getBottomViewContainer().setViewActive("StringDependentFileView");
			setColumnView(null);
		}
		else if (fieldDefinition.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_ID)
				|| fieldDefinition.equals(Repository.TRANSLATION_TEXT_IMAGE_CONTENT_STATUS))
		{
			centerView.getBottomViewContainer().setViewActive("StringTextImageView");
			setColumnView(null);	
		}
		else if (fieldDefinition.equals(Repository.STRING_REQUIRED_CONTENT))
		{
			// Keeps the current column view
		}
		else
		{
			setColumnView(null);
		}
		// An editor that is in the middle of apply is not reloaded with the new cell.
		if (currentColumnView != null && !currentColumnView.isApplying())
		{
			currentColumnView.editCellValue(colDef);
		}
		
		// Returns true for any single column, even when no editor matched and the panel was
		// emptied.
		return true;

	}

	public void setColumnView(ColumnView columnView)
	{
		// Only one editor is mounted at a time; removeAll drops the previous one.
		if (columnView != null)
		{
			pnlEditView.removeAll();

			currentColumnView = columnView;
			pnlEditView.add(currentColumnView.getContainer(), BorderLayout.CENTER);
			pnlEditView.repaint();
			// revalidate is needed after adding so the new editor is laid out, not just repainted.
			pnlEditView.revalidate();
		}
		else
		{
			currentColumnView = null;
			pnlEditView.removeAll();
			pnlEditView.repaint();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh()
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEditable(boolean editable)
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void componentShown(ComponentEvent e)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		rescaler.rescaleComponents(this.getSize());

		this.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
}
