/*
 * Runs a translation string export for a list of export templates one after another and shows a
 * progress row for each. A row has a flag label, a progress bar, a status label and, for Excel, a
 * preview button. createExportingPanel must run before startExport. startExport stamps the run's
 * date and time, makes a server export record for the template at currentExporterIndex and hands
 * this panel to a format-specific exporter. The ExportManagerInterface callbacks report progress
 * to that row, and finalizeExport moves the index on and starts the next template. Once exportDone
 * is set, commitTranslationExport tells the server to keep or cancel each record and removes files
 * as needed.
 */
package com.galdevia.client.wizard.translationExportWizard;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.exporters.ExportManagerInterface;
import com.galdevia.client.exporters.StringExporter;
import com.galdevia.client.exporters.StringExporterCSV;
import com.galdevia.client.exporters.StringExporterXLS;
import com.galdevia.client.exporters.StringExporterXNA;
import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.utils.Debug;
import com.galdevia.client.utils.GuiUtil;
import com.galdevia.client.utils.Utils;
import com.galdevia.client.wizard.Wizard;
import com.galdevia.client.wizard.translationExportWizard.translationExportTypeData.TranslationExportTypeData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class TranslationExportProgressPanel extends JPanel implements ExportManagerInterface, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set once in the constructor; the row layout derives its content width from it as
	 * WINDOW_WIDTH-160. For example, 700 gives rows 540 wide.
	 */
	private final int WINDOW_WIDTH;
	private static final int ROW = 20;
	
	//Action string constants
	private static final String ACTION_STOP = 	"stop";
	/**
	 * Preview buttons use this prefix followed by their row index, for example "preview2", and
	 * actionPerformed splits the index back off.
	 */
	private static final String ACTION_PREVIEW = "preview";
	
	//Child Components
	private List<TranslationProgressComponents> progressComponents;
	
	//objects to export
	private List<DataObject> exportTemplateObjects;
	private TranslationExportTypeData exportTypeData;
	
	/**
	 * Last counts received by updateProgress, used in the "Export was stopped" message. They are
	 * only stored while the panel is visible.
	 */
	private Integer exportedRows;
	private Integer totalRows;
	private StringExporter exporter = null;
	/**
	 * Index of the template being exported. Each callback returns early once it reaches the list
	 * size, so calls that come after the last export change nothing.
	 */
	private int currentExporterIndex=0;
	/**
	 * Set only after the last template has finalized. Until then commitTranslationExport does
	 * nothing and returns true.
	 */
	private boolean exportDone = false;
	/**
	 * Built once per startExport() call, so every file in one run shares the same stamp, and
	 * getFileName can rebuild the same names later for preview and commit.
	 */
	private String fileNameExportDateTime = "";
	private String foldersToExport;
	/**
	 * Server id of the export record for the current template; it is null when the insert failed.
	 * finalizeExport copies it into the row, because the field is overwritten by the next
	 * template.
	 */
	private String translationExportId;
	/**
	 * When non-null, finalizeExport takes the count of strings to re-translate from its size, and
	 * every other count becomes zero.
	 */
	private Map<String, TranslationWarning> warnings = null;
	private boolean includeStringsNotToBeTranslated = false;
	private boolean includeAlreadyTranslatedStrings = false;
	
	//for multiple files
	private String outPath = "";

	private Wizard wizard;
	
	/**
	 * Only stores the wizard, width, folder filter and warnings and sets the preferred size; the
	 * rows are built later by createExportingPanel.
	 */
	public TranslationExportProgressPanel(Wizard wizard, int windowWidth, int windowHeight, String foldersToExport,
			String stringsToExport, String parentTranslationExportId, Map<String, TranslationWarning> warnings) 
	{		
		super(new BorderLayout());
		
		WINDOW_WIDTH = windowWidth;
		this.wizard = wizard;
		this.foldersToExport = foldersToExport;
		this.warnings = warnings;
		
		setPreferredSize(new Dimension(windowWidth, windowHeight));		
	}
	
	/**
	 * Builds one bordered row per template with absolute positions. With width w, the progress bar
	 * spans x 215 to w, the preview button sits at x w+20, and the border is w+110 wide.
	 */
	public void createExportingPanel(List<DataObject> templateObjects, TranslationExportTypeData exportTypeData, String outPath)
	{
		int y = 15;
		int width = WINDOW_WIDTH-160;
		
		// A non-empty path must end in a separator so that file names can be appended directly; an
		// empty path is left as is.
		if(!outPath.equals("") && !outPath.endsWith(File.separator))
			outPath += "/";
		this.outPath = outPath;
		
		JPanel pnlProgressConponents = new JPanel(null);

		progressComponents = new ArrayList<TranslationProgressComponents>();
		
		exportTemplateObjects = templateObjects;
		
		this.exportTypeData = exportTypeData;
		
		String mainLabel = "Export Progress" ;
		
		GuiUtil.newBigLabel(15, y, width, mainLabel, pnlProgressConponents);
		y += 35;
		// i is an Integer so that i.toString() can form the preview action command.
		for (Integer i = 0; i < templateObjects.size(); i++)
		{
			int innerY = 5;
			JPanel pnlBorder = new JPanel(null);
			pnlBorder.setBorder(BorderFactory.createEtchedBorder());

			DataObject exportTemplateObject = templateObjects.get(i);
			JLabel lblExportInfo = new JLabel("<html>   <b>" + exportTemplateObject.getDataName() + "</b></html>", ResourceManager.getFlagIcon(exportTemplateObject.getDataValue(Repository.COUNTRY_CODE)), SwingConstants.LEFT);
			
			lblExportInfo.setVerticalAlignment(SwingConstants.TOP);
			lblExportInfo.setBounds(15, innerY, 180, 60);
			pnlBorder.add(lblExportInfo);
			
			JProgressBar pbrProgressBar = new JProgressBar(0, 100);
			pbrProgressBar.setBounds(215, innerY, width-215, ROW);
			pnlBorder.add(pbrProgressBar);
			
			
			JButton btnPreview=null;
			
				// The button is always created and stored in the row, so finalizeExport can enable
				// or disable it in any format, but it is only added to the panel for Excel
				// exports.
				btnPreview = new JButton("Preview...");
				btnPreview.setActionCommand(ACTION_PREVIEW+i.toString());
				btnPreview.addActionListener(this);
				
				btnPreview.setBounds(width+20, innerY, 80, ROW);
				btnPreview.setEnabled(false);
				
				if(exportTypeData.fileFormat==Repository.FILE_TYPE_EXCEL)//XLS
					pnlBorder.add(btnPreview);
			
			innerY += ROW;
			JLabel lblProgressInfo = new JLabel("");
			lblProgressInfo.setBounds(215, innerY, 400, 45);
			pnlBorder.add(lblProgressInfo);
			innerY += 50;
			
			progressComponents.add(new TranslationProgressComponents(pbrProgressBar, lblProgressInfo, btnPreview));

			
			pnlBorder.setBounds(10, y, width+110, innerY);
			
			pnlProgressConponents.add(pnlBorder);
			
			// Each row is 75 high (5+20+50) and advances y by 74, so neighbouring borders overlap
			// by one pixel. Starting at y=50, three templates give a total height of 50+3*74=272.
			y += innerY-1;
			
		}
	
		// The inner panel's preferred size has to be set for the scroll pane to know the height of
		// the absolutely laid-out content.
		Dimension preferredSize = new Dimension(WINDOW_WIDTH-60, y);
		
		pnlProgressConponents.setPreferredSize(preferredSize);
		
		JScrollPane spnProgressComponents = new JScrollPane(pnlProgressConponents);
		
		preferredSize = new Dimension(WINDOW_WIDTH, y);
		spnProgressComponents.setPreferredSize(preferredSize);	
		
		add(spnProgressComponents);
	}

	/**
	 * Inserts a translation export record under the template with the status "waiting for import".
	 * Its name is the file name without a path, and it also holds the full path. It relies on
	 * fileNameExportDateTime already being set. On success it stores the new id in
	 * translationExportId; on failure it shows a message and returns false.
	 */
	private boolean createTranslationExportDataObject(DataObject exportTemplateObject)
	{
		String projectId = exportTemplateObject.getProjectId();
		String exportTemplateId = exportTemplateObject.getDataId();
		String parentId = exportTemplateId;
		String exportName = getFileName(exportTemplateObject, false, false);
		String fileName = getFileName(exportTemplateObject, false, true);
		int fileType = exportTypeData.fileFormat;
		
		DataObject dataObject = DataController.createNewDataObject(parentId, Repository.DATA_TYPE_ID_TRANSLATION_EXPORT, Repository.DATA_TYPE_ID_UNSPECIFIED, projectId);
		dataObject.setDataName(exportName);
		dataObject.setDataValue(Repository.EXPORT_TEMPLATE_ID, exportTemplateId);
		dataObject.setDataValue(Repository.TRANSLATION_EXPORT_NAME, exportName);
		dataObject.setDataValue(Repository.TRANSLATION_EXPORT_FILE_NAME, fileName);
		dataObject.setDataValueInt(Repository.TRANSLATION_EXPORT_FILE_TYPE, fileType);
		dataObject.setDataValue(Repository.TRANSLATION_EXPORT_EXPORTED_BY, ApplicationEngine.getLoggedInUserId());
		dataObject.setDataValue(Repository.TRANSLATION_EXPORT_DESCRIPTION, "");
		dataObject.setDataValueInt(Repository.TRANSLATION_EXPORT_STATUS, Repository.EXPORT_STATUS_WAITING_FOR_IMPORT);
		
		if(!DataController.insertDataObject(dataObject))
		{
			ApplicationEngine.getDesktop().outputMessageBox("Error", "Failed to create a Translation Export Data Object!");
			return false;
		}
		
		translationExportId = dataObject.getDataId();
		
		return true;
	}

	public void setIncludeStringsNotToBeTranslated(
			boolean includeStringsNotToBeTranslated) 
	{		
		this.includeStringsNotToBeTranslated = includeStringsNotToBeTranslated;
	}
	
	public void setIncludeAlreadyTranslatedStrings(
			boolean includeAlreadyTranslatedStrings) 
	{		
		this.includeAlreadyTranslatedStrings = includeAlreadyTranslatedStrings;
	}

	/**
	 * Builds the ExportStringsForTranslation task on an execution from the template's connection
	 * and returns that connection for the exporter. It must run after the record is created,
	 * because translationExportId goes into the where fields. Booleans are sent as the strings
	 * "true" or "false".
	 */
	private ServerConnection prepareExportStatement(DataObject exportTemplateObject)
	{
		ServerConnection connection 	= exportTemplateObject.getConnectionManager().getConection();
		
		//Prepare the statement
		MapleExecution 	 execution 		= connection.createExecution();
		MapleStatement   statement		= execution.createStatement();

		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("ExportStringsForTranslation");
		statement.setObjectName("ExportTemplate");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.EXPORT_TEMPLATE_ID, exportTemplateObject.getDataId());
		statement.createWhereField(Repository.TRANSLATION_EXPORT_ID, translationExportId);
		statement.createWhereField(Repository.START_DATE, "");//no start date
		statement.createWhereField(Repository.END_DATE, "");//no end date
		statement.createWhereField(Repository.EXPORT_PREVIEW, "false");
		statement.createWhereField(Repository.EXPORT_STRINGS_NOT_TO_BE_TRANSLATED, includeStringsNotToBeTranslated+"");
		statement.createWhereField(Repository.EXPORT_ALREADY_TRANSLATED_STRINGS, includeAlreadyTranslatedStrings+"");
		// The folder filter is sent only when one was given; otherwise no folder field is added.
		if(foldersToExport!=null)
			statement.createWhereField(Repository.EXPORT_FODLERS, foldersToExport);
				
		return connection;
	}
	
	/**
	 * There are two naming schemes. An Excel preview becomes temp dir + "Preview_" + name + "_" +
	 * id + extension. Any other file becomes outPath + name_stamp_languagecountry + extension; for
	 * example name "Menu", language "en" and country "US" give "Menu_<stamp>_enUS" plus the
	 * extension. With includePath false the name alone is returned, which is used as the record's
	 * name.
	 */
	private String getFileName(DataObject templateObject, boolean tempFile, boolean includePath)
	{
		String fileName;
		
		if(exportTypeData.fileFormat==Repository.FILE_TYPE_EXCEL && tempFile)//XLS preview
		{
			// The temp directory is read from the JVM property, and a separator is added when it
			// lacks one, so that the file name joins it correctly.
			String tempDir = (includePath ? System.getProperty("java.io.tmpdir"):"");
			if(includePath && !tempDir.endsWith(File.separator))
				tempDir += File.separator;

			fileName = tempDir + "Preview_" + templateObject.getDataName() + "_" + templateObject.getDataId() + Repository.EXPORT_FILE_EXTENSIONS[exportTypeData.fileFormat];
		}
		else
		{
			String path = (includePath ? outPath:"");
			
			fileName = 	path + 
					templateObject.getDataName() + '_' + 
					fileNameExportDateTime + '_' + 
					templateObject.getDataValue(Repository.LANGUAGE_CODE)+templateObject.getDataValue(Repository.COUNTRY_CODE) +
					Repository.EXPORT_FILE_EXTENSIONS[exportTypeData.fileFormat];
		}

		return fileName;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
	
	/**
	 * Gives the exporter the full output path for the current template, or "" once every template
	 * has been handled.
	 */
	@Override
	public String getFileName()
	{
		if(currentExporterIndex>=exportTemplateObjects.size())
			return "";
		
		DataObject templateObject = exportTemplateObjects.get(currentExporterIndex);
		
		return getFileName(templateObject, false, true);
	}

	@Override
	public void setProgressBarMaxValue(Integer maxValue) 
	{
		if(currentExporterIndex>=exportTemplateObjects.size())
			return;
		
		progressComponents.get(currentExporterIndex).pbrProgressBar.setMaximum(maxValue);		
	}

	@Override
	public void updateProgress(Integer exportedRows, Integer totalRows) 
	{
		// Progress is written to the row of the current template only; after the last template the
		// call is ignored.
		if(currentExporterIndex>=exportTemplateObjects.size())
			return;
		
		if(isVisible())
		{
			this.exportedRows = exportedRows;
			this.totalRows = totalRows;
			progressComponents.get(currentExporterIndex).lblProgressInfo.setText(exportedRows + " strings exported.");
			progressComponents.get(currentExporterIndex).pbrProgressBar.setValue(exportedRows);
		}
		
		revalidate();
		repaint();		
	}

	/**
	 * Shows the row's final summary and records the export id and count needed later by commit. It
	 * then advances the index and starts the next template within this same call, so the wizard's
	 * Finish and Cancel buttons are only enabled after the last template.
	 */
	@Override
	public void finalizeExport(int status) 
	{
		if(currentExporterIndex>=exportTemplateObjects.size())
			return;
		
		TranslationProgressComponents components = progressComponents.get(currentExporterIndex);
		components.translationExportId = translationExportId;

		components.lblProgressInfo.setText("Finalizing export. Please wait...");
		if(components.btnPreview!=null)
			components.btnPreview.setEnabled(true);
		components.pbrProgressBar.setMaximum(100);
		components.pbrProgressBar.setValue(100);
		
		// A stopped export never sets reqTranslationCount, so the count stays 0 and commit cancels
		// it unless warnings exist or already translated strings are included.
		if(status==StringExporter.STATUS_EXPORT_STOPPED)//export stopped
		{
			components.lblProgressInfo.setText("Export was stopped. " + exportedRows +" of "+totalRows+" strings exported.");
		}
		else
		{
			// With warnings present, only their number counts. For example, 4 warnings give a
			// total of 4 and zero new and TM strings.
			int reTranslationCount = warnings==null? exporter.getRequiresTranslationCount() : warnings.size();
			int newStringCount = 		  warnings==null? exporter.getNewStringCount() 		  	  : 0;
			int tmTranslationCount = 	  warnings==null? exporter.getTM_TranslationCount() 	  : 0;
			
			int totalReTranslationWordCount = 	   warnings==null? exporter.getTotalReTranslationWordCount() : 0;
			int totalNewTranslationWordCount = 	   warnings==null? exporter.getTotalNewTranslationWordCount() : 0;
			int totalTMTranslationWordCount = 	   warnings==null? exporter.getTotalTMTranslationWordCount() : 0;
			
			

			int total = reTranslationCount + newStringCount + tmTranslationCount;
			
			// Nothing to translate disables preview and leaves reqTranslationCount at 0, which
			// makes commitTranslationExport cancel this export.
			if (total == 0 && includeAlreadyTranslatedStrings == false)
			{	//do not allow export when there is 0 strings to be translated
				components.lblProgressInfo.setText("<html><font color=\"green\"><b>No strings need to be translated.</b></font></html>");
				components.btnPreview.setEnabled(false);
			}
			else
			{
				String text = "<html><font color=\"green\"><b>New strings: " + newStringCount
						+ " ("+ totalNewTranslationWordCount +" words)" + "<br>"
						+ "Modified strings: " + reTranslationCount 
						+ " ("+ totalReTranslationWordCount+ " words)</font>";
				
				if(tmTranslationCount!=0)
				{
					text += "<br><font color=\"blue\">TM translated strings: " + tmTranslationCount 
							+ " ("+ totalTMTranslationWordCount + " words)</font>";
				}
					
				text+= "</b></html>";
						
				components.lblProgressInfo.setText(text);
				components.btnPreview.setEnabled(true);
			}
			
			components.reqTranslationCount = total;
		}//end else
		
		
		currentExporterIndex++;
		
		
		if(currentExporterIndex<exportTemplateObjects.size())
		{
			startExport(currentExporterIndex);//start next
		}
		else
		{
			//set the last finished to null so that we can never use it
			exportDone = true;
			// Clearing the exporter makes a later stop action do nothing.
			exporter = null;		
		}
		

		
		if(exportDone)
		{
			wizard.setButtonState(Wizard.ButtonNames.FINISH, true, true);
			wizard.setButtonState(Wizard.ButtonNames.CANCEL, true, true);
		}
		
		ApplicationEngine.setCursorNormal(this);
	}
	
	/**
	 * Picks the exporter by format; CSV and SKV share one class and differ only in the separator.
	 * For any other format it returns null, and startExport then stops before exporting.
	 */
	private StringExporter createExporter(int exportFormat, DataObject exportTemplateObject)
	{
		StringExporter exporter = null;
		String projectId = exportTemplateObject.getProjectId();

		if(exportFormat==Repository.FILE_TYPE_EXCEL)//XLS
		{
			exporter = new StringExporterXLS(projectId, exportTemplateObject, exportTypeData.excelExportData, this, warnings);
		}
		else if(exportFormat==Repository.FILE_TYPE_XML)//XNA
		{
			exporter = new StringExporterXNA(projectId, exportTemplateObject, this);
		}

		else if(exportFormat==Repository.FILE_TYPE_CSV)//CSV, comma separated
		{
			exporter = new StringExporterCSV(projectId, exportTemplateObject, this, ",");
		}
		else if(exportFormat==Repository.FILE_TYPE_SKV)//CSV, semicolon separated
		{
			exporter = new StringExporterCSV(projectId, exportTemplateObject, this, ";");
		}
		
		return exporter;
	}
	
	/**
	 * Does nothing for a missing or empty template list. Colons in the time are replaced by dots
	 * because colons are not allowed in file names on some file systems, Windows among them.
	 */
	public void startExport()
	{
		if (exportTemplateObjects==null || exportTemplateObjects.isEmpty())
			return;

		String exportDate = StringUtility.getNowDateAsString();
		String exportTime = StringUtility.getNowTimeAsString();	
		
		exportTime = exportTime.replace(":", ".");
		
		fileNameExportDateTime = exportDate+"_"+exportTime;
	
		currentExporterIndex = 0;
		startExport(currentExporterIndex);
	}
	
	/**
	 * The order matters: the record is created first so that its id can go into the statement,
	 * then the exporter is created. If the insert fails the id is null, but the export still runs.
	 */
	private void startExport(int templateIndex)
	{
		DataObject exportTemplateObject = exportTemplateObjects.get(templateIndex);
		
		if(!createTranslationExportDataObject(exportTemplateObject))
			translationExportId = null;
		
		ServerConnection connection = prepareExportStatement(exportTemplateObject);
		exporter = createExporter(exportTypeData.fileFormat, exportTemplateObject);
		
		if(exporter==null)
			return;
		
		String columns = exportTemplateObject.getDataField(Repository.EXPORT_TEMPLATE_COLUMNS).getValue();
		
		exporter.generateFullExport(columns, connection, false, false);
	}
	
	/**
	 * Commits or cancels every row once all exports are done. A row with nothing to translate is
	 * forced to cancel unless warnings exist or already translated strings are included. The
	 * result is false if any row fails.
	 */
	public boolean commitTranslationExport(Boolean commit)
	{
		if(!exportDone)
			return true;
		boolean result = true;

		for (int i = 0; i < exportTemplateObjects.size(); i++) 
		{					
			String translationExportId = progressComponents.get(i).translationExportId;//if null nothing will be committed
			
			if(!includeAlreadyTranslatedStrings && progressComponents.get(i).reqTranslationCount <= 0 && warnings==null)
				result &= commitTranslationExport(false, exportTemplateObjects.get(i), translationExportId);
			else
				result &= commitTranslationExport(commit, exportTemplateObjects.get(i), translationExportId);
		}

		return result;
	}	
	
	/**
	 * Always deletes an Excel preview copy. It deletes the export file when canceling. If that
	 * file is missing, the user's Yes or No replaces commit, so even a cancel request can become a
	 * keep. Then, if a record id exists, it sends CommitTranslationExport with the flag and
	 * refreshes the data. File errors are ignored.
	 */
	private boolean commitTranslationExport( Boolean commit, DataObject exportTemplateObject, String translationExportId)
	{
		boolean result = true;
		String strType = (commit ? "finalizing":"canceling");
		
		ApplicationEngine.getDesktop().showWaitMessage("Please wait, "+strType+" " + exportTemplateObject.getDataName() + ".");

		if(exportTypeData.fileFormat==Repository.FILE_TYPE_EXCEL)//XLS exports may have a preview file
		{
			try 
			{
				String previewFileName = getFileName(exportTemplateObject, true, true);
				File previewFile = new File(previewFileName);
				
				if(previewFile.exists())
				{
					boolean deleted = previewFile.delete();
					if(!deleted)
						Debug.output("TranslationExport", "Failed to delete file "+previewFile);
				}
			}catch(Exception e)
			{
			}
		}
		
		try//delete original export file when not committing
		{
			String originalFileName = getFileName(exportTemplateObject, false, true);
			File originalFile = new File(originalFileName);
		
			if(originalFile.exists())
			{
				if(!commit)
				{
					boolean deleted = originalFile.delete();
					if(!deleted)
						Debug.output("TranslationExport", "Failed to delete file "+originalFileName);
				}
			}
			else
			{
				int res = ApplicationEngine.getDesktop().
						showYesNoDialog("Warning", "The exported file has either been deleted/moved or was never created. In case you manually deleted/moved" +
								"\nthis file you can still choose to keep this translation export. Otherwise it will be deleted. " +
								"\n\nDo you still wish to keep the translation export?", ApplicationEngine.getDesktop());

				commit = (res==JOptionPane.YES_OPTION);
			}
		}
		catch (Exception e) 
		{
		}		
		
		
		
		// A null id means that no record was created, so there is nothing on the server to commit
		// or cancel.
		if(translationExportId!=null)
		{
			ServerConnection connection 	= exportTemplateObject.getConnectionManager().getConection();
			
			//Prepare the statement
			MapleExecution 	 execution 		= connection.createExecution();
			MapleStatement   statement		= execution.createStatement();
	
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("CommitTranslationExport");
			statement.setObjectName("ExportTemplate");
			statement.setObjectFields(null);
			statement.createWhereField(Repository.COMMIT, commit.toString());
			statement.createWhereField(Repository.TRANSLATION_EXPORT_ID, translationExportId);
			
			if(!connection.executeStatement(execution))
			{
				ApplicationEngine.getOutputter().outputResultMessages(execution);
				result = false;
			}
			
			DataController.refreshAndWait();

		}
		
		ApplicationEngine.getDesktop().hideWaitMessage();

		return result;
	}
	
	/**
	 * Copies the export to its temp preview path and opens the copy with the system's default
	 * application, so the file in outPath is not the one opened. The copy is removed in
	 * commitTranslationExport. If the copy fails it still tries to open the preview path.
	 */
	private void previewFile(int index)
	{
		DataObject exportTemplateObject = exportTemplateObjects.get(index);
		
		String originalFileName = getFileName(exportTemplateObject, false, true);
		String previewFileName = getFileName(exportTemplateObject, true, true);
		
		File originalFile = new File(originalFileName);
		File previewFile = new File(previewFileName);
		try 
		{
			Utils.copyFile(originalFile, previewFile);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		Desktop desktop = Desktop.getDesktop();
		try 
		{
			File file = new File(previewFileName);
			desktop.open(file);
		} 
		catch (Exception exc) 
		{
			exc.printStackTrace();
		} 
	}
	
	//*************************************************************************************************
	// Event handling
	//*************************************************************************************************
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		
		if ( actionCommand.equals(ACTION_STOP) )
		{
			if(exporter!=null)
				exporter.stopFullExport();
		}
		else if(actionCommand.startsWith(ACTION_PREVIEW))
		{
			// Strips the prefix to get the row index; for example "preview2" becomes 2.
			final String strIndex = actionCommand.substring(ACTION_PREVIEW.length());
			final int index = StringUtility.stringToInteger(strIndex);

			previewFile(index);
		}
	}


	/**
	 * Holds the widgets of one row, plus the export id and count of strings needing translation,
	 * which finalizeExport fills and commitTranslationExport reads by row index.
	 */
	class TranslationProgressComponents
	{
		public final JProgressBar pbrProgressBar;
		public final JLabel lblProgressInfo;
		public final JButton btnPreview;
		public int reqTranslationCount=0;
		public String translationExportId = null;
		
		public TranslationProgressComponents(JProgressBar pbrProgressBar, JLabel lblProgressInfo, JButton btnPreview)
		{
			this.pbrProgressBar = pbrProgressBar;
			this.lblProgressInfo = lblProgressInfo;
			this.btnPreview = btnPreview;
		}
	}
}
