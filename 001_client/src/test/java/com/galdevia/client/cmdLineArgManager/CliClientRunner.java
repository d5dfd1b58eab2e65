package com.galdevia.client.cmdLineArgManager;

import static com.galdevia.client.ClientSession.*;

import javax.swing.SwingUtilities;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.ClientRunner;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.server.common.Repository;

/**
 * Test support for the command line, start-up and licence jobs: runs ClientDesktop.main in its own
 * JVM (ClientSession.launch; the client ends with System.exit there) and plays its user as
 * ClientRunner does: it answers every message box with OK (else No) and prints "MESSAGE title:
 * text"; when the main window shows it prints "MAIN WINDOW".
 * With -Dcli.seed=project|generator|outputFolder it then creates that project (English, German),
 * one string, and a build generator with one text file template per language, prints "SEEDED" and
 * exits. With -Dcli.report=project it waits for that project to be loaded, prints "LOADED name,
 * SELECTED name" and exits.
 */
public final class CliClientRunner {
	private CliClientRunner() {
	}

	public static void main(String[] args) throws Exception {
		ClientRunner.run(args, () -> {
			if (System.getProperty("cli.seed") != null)
				seed(System.getProperty("cli.seed").split("\\|"));
			if (System.getProperty("cli.report") != null)
				report(System.getProperty("cli.report"));
		});
	}

	private static void seed(String[] spec) throws Exception {
		DataObject project = newProject(spec[0]);
		String projectId = project.getDataId();
		DataObject stringFolder = rootStringFolder(project);
		newString(stringFolder, "menu_quit", "Quit", "Beenden", Repository.TRANS_STATUS_TRANSLATED);

		DataObject generators = folderOf(projectId, Repository.DATA_TYPE_ID_BUILD_GENERATOR);
		DataObject generator = DataController.createNewDataObject(generators.getDataId(), Repository.DATA_TYPE_ID_BUILD_GENERATOR,
				Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, projectId);
		generator.setDataName(spec[1]);
		generator.setDataValue(Repository.BUILD_GENERATOR_NAME, spec[1]);
		generator.setDataValueBool(Repository.BUILD_GENERATOR_ACTIVE, true);
		generator.setDataValue(Repository.BUILD_GENERATOR_OUTPUT_PATH, spec[2]);
		generator.setDataValue(Repository.BUILD_GENERATOR_CHARSET, "UTF-8");
		generator.setDataValueInt(Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE, Repository.BUILD_GENERATOR_OUTPUT_FILE_TYPE_TEXT);
		if (!onEdt(() -> DataController.insertDataObject(generator)))
			throw new IllegalStateException("build generator not created");

		DataObject template = DataController.createNewDataObject(generator.getDataId(), Repository.DATA_TYPE_ID_BUILD_FILE_TEMPLATE, Repository.DATA_TYPE_ID_UNSPECIFIED, projectId);
		template.setDataName("Language File");
		template.setDataValue(Repository.BUILD_FILE_NAME, "Language File");
		template.setDataValueBool(Repository.BUILD_FILE_PER_LANGUAGE, true);
		template.setDataValue(Repository.BUILD_FILE_NAME_TEMPLATE, "strings_<$languageCode$>.txt");
		template.setDataValue(Repository.BUILD_FILE_HEADER_TEXT, "# <$languageName$>\n");
		template.setDataValue(Repository.BUILD_FILE_STRING_TEXT, "<$identifierName$>=<$targetLanguageText$>\n");
		template.setDataValue(Repository.BUILD_FILE_FOLDERS_TO_EXPORT, stringFolder.getDataId());
		if (!onEdt(() -> DataController.insertDataObject(template)))
			throw new IllegalStateException("build file template not created");
		System.out.println("SEEDED");
		SwingUtilities.invokeLater(() -> ApplicationEngine.exitApplication(true));
	}

	private static void report(String projectName) throws Exception {
		waitFor(() -> {
			for (DataObject project : DataController.getDataObjectsOfType(null, Repository.DATA_TYPE_ID_PROJECT))
				if (projectName.equals(project.getDataName()))
					return ProjectManager.isProjectLoaded(project.getDataId()) && ApplicationEngine.getSelelectedTreeDataObject() != null;
			return false;
		}, 30000);
		System.out.println(onEdt(() -> "LOADED " + projectName + ", SELECTED " + ApplicationEngine.getSelelectedTreeDataObject().getDataName()));
		SwingUtilities.invokeLater(() -> ApplicationEngine.exitApplication(true));
	}
}
