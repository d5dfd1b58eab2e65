/*
 * Logs uncaught exceptions to files and tells the user about them. Each handled throwable's trace,
 * with the application's runtime information, goes to a new timestamped file in a "logs" folder
 * under the application data directory, after which a dialog may offer or force an exit. A static
 * flag lets only one exception be handled at a time and drops any that arrive meanwhile, including
 * ones thrown while handling. Traces that pass through certain font, Substance or Robot frames are
 * skipped without logging.
 */
package com.galdevia.client.exceptionHandler;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.common.utilities.WorkingDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The exception handler tries to catch uncaught exceptions and writes exception
 * logs, so that they can be sent in by client.
 * 
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{

	/**
	 * Set under the class lock but cleared without it; it is volatile so that the unlocked read in
	 * uncaughtException sees the latest value.
	 */
	private static volatile boolean handlingException = false;

	/**
	 * JDKs that honor this property create an instance of the named class and pass event-thread
	 * exceptions to handle.
	 */
	public static void register()
	{
		System.setProperty("sun.awt.exception.handler", ExceptionHandler.class.getName());
	}

	/**
	 * Exceptions from the event thread always ask for the popup.
	 */
	public void handle(Throwable t)
	{
		handleException(t, true);
	}

	public static void handleException(Throwable t, boolean showPopupWindow)
	{

		synchronized (ExceptionHandler.class)
		{
			if (handlingException)
			{
				// This makes sure we don't get recursive exceptions from the
				// exception handler!
				return;
			}
			handlingException = true;
		}

		try
		{
			if (isExceptionToBeIgonred(t.getStackTrace()))
			{
				// This early return skips the reset at the end, so the flag is cleared here.
				handlingException = false;
				return;
			}
			String specificExceptionMessage = getSpecificExceptionMessage(t);

			t.printStackTrace();

			String homeDir = WorkingDirectory.getApplicationDataDirectory("GaldeVia");
			String logsDir = homeDir + File.separator + "logs";
			File fileLogsDir = new File(logsDir);
			if (!fileLogsDir.exists())
			{
				// mkdir creates only the last folder, so the application data directory must
				// already exist.
				fileLogsDir.mkdir();
			}

			String fileName = "Exception_" + StringUtility.getNowDateTimeAsString(false) + ".log";

			// The colon replacement runs before the directory is put in front, so only colons from
			// the timestamp are replaced and a drive letter in the path is kept.
			fileName = logsDir + File.separator + fileName.replace(':', '_');

			File f = new File(fileName);
			if (!f.exists())
			{
				f.createNewFile();
				f.setWritable(true);
			}
			else
			{
				// If a file with that name already exists, we add extra
				// characters from a guid
				f = new File(fileName + "_" + StringUtility.generateGUID());
				// The GUID comes after ".log", so this file's name no longer ends in that
				// extension.
				f.createNewFile();
				f.setWritable(true);
			}
			StringBuffer stackTraceBuffer = new StringBuffer("");
			StackTraceElement[] array = t.getStackTrace();
			// Writes only the top-level throwable's own frames, not its causes, with CRLF line
			// ends.
			stackTraceBuffer.append(t.toString() + "\r\n");
			for (int i = 0; i < array.length; i++)
			{
				stackTraceBuffer.append("\t" + array[i] + "\r\n");
			}
			StringUtility.writeStringToFile(ApplicationEngine.getRuntimeInformation() + "\r\n\r\nStack trace:\r\n" + stackTraceBuffer.toString(), f, true);

			// An out-of-memory error shows its dialog even when the caller asked for none, and its
			// own message replaces the generic one.
			if (showPopupWindow || specificExceptionMessage != null)

			{
				String message = null;
				if (specificExceptionMessage != null)
				{
					message = specificExceptionMessage;
				}
				else
				{
					message = "<html>An <font color=\"#ff0000\"><b>Unhandled Exception</b></font> has occurred: " + t.getMessage() + "<br><br>A file describing this exception has been generated:<br>" + f.getPath() + "<br><br>" + "We appreciate if you send this file to <b>support@vendor.example</b><br><br>";
				}
				showExceptionMessage(t, f.getPath(), message);
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// Any failure while logging is only printed, and the flag is still reset after the
			// catch blocks.
			e.printStackTrace();

		}
		// Let's go out of here
		handlingException = false;
	}

	/**
	 * Checks the frames from the top, and the first frame with a listed class decides. A Substance
	 * threading-check frame ignores the exception only outside debug mode; in debug mode it ends
	 * the scan with false.
	 */
	private static boolean isExceptionToBeIgonred(StackTraceElement[] ste)
	{
		if (ste == null)
		{
			return false;
		}

		for (int i = 0; i < ste.length; i++)
		{
			StackTraceElement se = ste[i];

			if ("sun.font.FontDesignMetrics".equals(se.getClassName()))
			{
				return true;
			}
			else if ("org.jvnet.substance.utils.SubstanceCoreUtilities".equals(se.getClassName()))
			{
				if ("testComponentStateChangeThreadingViolation".equals(se.getMethodName()))
				{
					return !Debug.isDebugMode();
				}
			}
			else if ("java.awt.Robot".equals(se.getClassName()))
			{
				if ("checkValidRect".equals(se.getMethodName()))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static String getSpecificExceptionMessage(Throwable e)
	{
		if (e == null)
		{
			return null;
		}
		if (e instanceof OutOfMemoryError)
		{
			return "<html><b>LocDirect is running out of memory:</b> You can change the amount of memory the client may use in the Login Window under 'Memory usage'. (For example you can try to increase this value to 2048 or higher if needed).<br><br>";
		}
		return null;
	}

	/**
	 * On the event dispatch thread the user chooses whether to exit. From any other thread the
	 * message is queued to the event thread, and the application always exits with code 111 once
	 * the box is closed.
	 */
	private static void showExceptionMessage(final Throwable t, final String fileName, final String message)
	{
		final String title = "A problem has occurred";
		if (SwingUtilities.isEventDispatchThread())
		{
			String messageText = message + " It's strongly recommended that you exit and then restart the client.<br>Would you like to exit now?";
			int res = ApplicationEngine.getDesktop().showYesNoDialog(title, messageText, ApplicationEngine.getDesktop());
			if (res == JOptionPane.YES_OPTION)
			{
				ApplicationEngine.exitApplication(false, true, 111);
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					String messageText = message + "The Client will now exit.";
					ApplicationEngine.getDesktop().outputMessageBox(title, messageText);
					ApplicationEngine.exitApplication(false, true, 111);
				}
			});
		}
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		// Unlocked early check that skips the garbage collection while another exception is being
		// handled.
		if (handlingException)
		{
			return;
		}
		// This makes the JVM collect potential garbage causing the exceptions.
		System.gc();
		// Passes false, so a dialog appears here only for out-of-memory errors.
		handleException(e, false);
	}
}
