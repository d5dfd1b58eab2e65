// Stand-in for the server (not the product's server): server log, sessions, backup, server list, mail.
package com.galdevia.server.standin.handlers;

import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.maple.connection.session.MapleSession;
import com.galdevia.maple.server.Server;
import com.galdevia.server.Connector;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.Tasks;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.StringUtility;
import com.galdevia.server.standin.RequestContext;
import com.galdevia.server.standin.Rows;
import com.galdevia.server.standin.Seed;
import com.galdevia.server.standin.StatementHandler;
import com.galdevia.server.standin.Store;
import com.galdevia.server.standin.StoredObject;
import com.galdevia.server.standin.Table;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TASKs on OBJECT ServerManager: GetLog (the server's log), GetUserSessions (its logged in
 * sockets), BackupServer (writes the whole store to a file in the server's working folder),
 * GetBackupSchedule and ScheduleBackupServer (a timer runs the backups at the scheduled times);
 * TASK GetAllServers (OBJECT Server: the stored server connections) and TASK SendEmail (OBJECT
 * DataObject: the stand-in sends no mail, it writes the mail to its log).
 */
public class ServerAdminHandler implements StatementHandler
{
	public static final String BACKUP_SCHEDULE = "BackupSchedule";
	public static final String DEFAULT_BACKUP_NAME = "backup-[YYYY][MM][DD]-[hh][mm][ss]";
	/** Hours between two backups of a scheduled day, per frequency index (the client's FREQUENCY list). */
	private static final int[] FREQUENCY_HOURS = { 24, 1, 2, 4, 8, 12 };
	private static final String[] SCHEDULE_FIELDS = { Repository.BACKUP_SCHEDULE_DAYS_ID.getName(),
			Repository.BACKUP_SCHEDULE_HOURS_ID.getName(), Repository.BACKUP_SCHEDULE_MINUTES_ID.getName(),
			Repository.BACKUP_SCHEDULE_FILENAME.getName(), Repository.BACKUP_SCHEDULE_DIRECTORY.getName(),
			Repository.BACKUP_SCHEDULE_FREQUENCY.getName(), Repository.BACKUP_SCHEDULE_NOTIFY_EMAIL.getName(),
			Repository.BACKUP_SCHEDULE_NOTIFY_ONLY_ON_FAILURE.getName() };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private Timer timer;
	private TimerTask scheduledBackup;

	@Override
	public boolean handle(MapleStatement statement, RequestContext ctx, Store store)
	{
		if (statement.getStatementType() != MapleStatement.StatementTypes.TASK)
			return false;
		String task = statement.getTaskName();
		String object = statement.getObjectName();
		if ("Server".equals(object) && Tasks.GET_ALL_SERVERS.equals(task))
		{
			for (StoredObject server : store.findOfType(null, Repository.DATA_TYPE_ID_SERVER))
			{
				ctx.result().getDatasets().add(Rows.row("Server", Repository.SERVER_ID.getName(), server.getDataId(),
						Repository.SERVER_NAME.getName(), server.get(Repository.SERVER_NAME.getName()), Repository.SERVER_PORT.getName(),
						server.get(Repository.SERVER_PORT.getName()), Repository.SERVER_DESCRIPTION.getName(),
						server.get(Repository.SERVER_DESCRIPTION.getName())));
			}
			return true;
		}
		if ("DataObject".equals(object) && Tasks.SEND_EMAIL.equals(task))
		{
			sendEmail(ctx, Rows.where(statement, Repository.EMAIL_RECEPIENT_EMAIL.getName(), ""),
					Rows.where(statement, Repository.EMAIL_SENDER_EMAIL.getName(), ""), Rows.where(statement, Repository.EMAIL_SENDER_NAME.getName(), ""),
					Rows.where(statement, Repository.EMAIL_SUBJECT.getName(), ""), Rows.where(statement, Repository.EMAIL_TEXT.getName(), ""));
			return true;
		}
		if (!"ServerManager".equals(object))
			return false;
		if (Tasks.GET_LOG.equals(task) || Tasks.GET_USER_SESSIONS.equals(task))
		{
			if (!hasAdminRight(store, ctx, null))
				ctx.fail("Only the administrator may read the server log and sessions.");
			else if (Tasks.GET_LOG.equals(task))
				ctx.result().createDataset("ServerManager").createDataField(Repository.TEXT, ctx.getServer().getLogText());
			else
				userSessions(ctx, store);
			return true;
		}
		if (!Tasks.BACKUP_SERVER.equals(task) && !Tasks.GET_BACKUP_SCHEDULE.equals(task) && !Tasks.SCHDULE_BACKUP_SERVER.equals(task))
			return false;
		if (!hasAdminRight(store, ctx, "Backup Rights"))
		{
			ctx.fail("You have no right to back up the server.");
			return true;
		}
		if (Tasks.GET_BACKUP_SCHEDULE.equals(task))
		{
			MapleDataset dataset = ctx.result().createDataset("ServerManager");
			for (Map.Entry<String, String> entry : schedule(store).entrySet())
				dataset.createDataField(entry.getKey(), entry.getValue());
		}
		else if (Tasks.SCHDULE_BACKUP_SERVER.equals(task))
		{
			scheduleBackup(statement, ctx, store);
		}
		else
		{
			String text;
			try
			{
				File file = backup(store, ctx.getServer());
				text = "The backup has been written to " + file.getAbsolutePath() + " on the server.";
			}
			catch (IOException | RuntimeException e)
			{
				text = "The backup failed: " + e.getMessage();
			}
			ctx.log(text);
			ctx.result().createDataset("ServerManager").createDataField(Repository.TEXT, text);
		}
		return true;
	}

	/**
	 * True for the root administrator, users with root access and, when a client right is named,
	 * users whose client type has that right enabled.
	 */
	public static boolean hasAdminRight(Store store, RequestContext ctx, String clientRight)
	{
		if (ctx.getSession().isRoot())
			return true;
		StoredObject user = store.get(ctx.getUserId());
		if (user == null || user.isDeleted())
			return false;
		if (user.getBool(Repository.USER_HAS_ROOT_ACCESS.getName()))
			return true;
		if (clientRight == null)
			return false;
		Map<String, String> right = store.table(Seed.CLIENT_RIGHTS).selectFirst(Table.row(Repository.CLIENT_TYPE.getName(),
				user.get(Repository.CLIENT_TYPE.getName()).trim(), Repository.CLIENT_RIGHTS_NAME.getName(), clientRight));
		return right != null && StringUtility.stringToBoolean(right.get(Repository.CLIENT_RIGHTS_IS_ENABLED.getName()));
	}

	/** The mail goes to the server log; nothing is sent. */
	private static void sendEmail(RequestContext ctx, String to, String fromAddress, String fromName, String subject, String text)
	{
		if (to.trim().isEmpty())
		{
			ctx.fail("The e-mail has no recipient.");
			return;
		}
		ctx.log("E-mail (the stand-in sends no mail; written here instead)\nFrom: " + fromName + " <" + fromAddress + ">\nTo: " + to
				+ "\nSubject: " + subject + "\n\n" + text);
	}

	// ------------------------------------------------------------------ sessions

	/** One row per socket with a logged in user, oldest login first. */
	private static void userSessions(RequestContext ctx, Store store)
	{
		List<MapleSession> sessions = new ArrayList<MapleSession>(ctx.getServer().getSessions().values());
		sessions.sort(Comparator.comparing(s -> Rows.nz(s.getLoginTime())));
		for (MapleSession session : sessions)
		{
			String userId = userIdOf(store, session.getUserName());
			if (userId == null)
				continue;
			ctx.result().getDatasets().add(Rows.row("ServerManager", Repository.DATA_ID.getName(), userId, Repository.USER_NAME.getName(),
					session.getUserName(), Repository.SESSION_REMOTE_IP.getName(), session.getRemoteIP(), Repository.SESSION_ID.getName(),
					session.getSessionId(), Repository.SESSION_LOGIN_TIME.getName(), session.getLoginTime()));
		}
	}

	/** The id of the user (or root account) with that user name, or null. */
	private static String userIdOf(Store store, String userName)
	{
		if (userName == null)
			return null;
		if (userName.equals(store.getRootAccount().get("userName")))
			return Repository.ROOT_ADMIN_USER_ID;
		for (StoredObject user : store.findOfType(null, Repository.DATA_TYPE_ID_USER))
		{
			if (userName.equals(user.get(Repository.USER_NAME.getName())))
				return user.getDataId();
		}
		return null;
	}

	// ------------------------------------------------------------------ backup

	/** The stored schedule, or the defaults (no day selected: no backups). */
	private static Map<String, String> schedule(Store store)
	{
		Map<String, String> stored = store.table(BACKUP_SCHEDULE).selectFirst(null);
		if (stored != null)
			return stored;
		return Table.row(SCHEDULE_FIELDS[0], "0", SCHEDULE_FIELDS[1], "0", SCHEDULE_FIELDS[2], "0", SCHEDULE_FIELDS[3], DEFAULT_BACKUP_NAME,
				SCHEDULE_FIELDS[4], "", SCHEDULE_FIELDS[5], "0", SCHEDULE_FIELDS[6], "", SCHEDULE_FIELDS[7], "true");
	}

	private void scheduleBackup(MapleStatement statement, RequestContext ctx, Store store)
	{
		Map<String, String> schedule = Table.row();
		for (String field : SCHEDULE_FIELDS)
			schedule.put(field, Rows.where(statement, field, "").trim());
		int days = number(schedule.get(SCHEDULE_FIELDS[0]));
		int hour = number(schedule.get(SCHEDULE_FIELDS[1]));
		int minute = number(schedule.get(SCHEDULE_FIELDS[2]));
		int frequency = number(schedule.get(SCHEDULE_FIELDS[5]));
		if (days < 0 || days > 127 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || frequency < 0 || frequency >= FREQUENCY_HOURS.length)
		{
			ctx.fail("The backup schedule is not valid (days 0-127, hour 0-23, minute 0-59, frequency 0-" + (FREQUENCY_HOURS.length - 1) + ").");
			return;
		}
		if (schedule.get(SCHEDULE_FIELDS[3]).isEmpty())
			schedule.put(SCHEDULE_FIELDS[3], DEFAULT_BACKUP_NAME);
		schedule.put(SCHEDULE_FIELDS[7], Boolean.toString(StringUtility.stringToBoolean(schedule.get(SCHEDULE_FIELDS[7]))));
		Table table = store.table(BACKUP_SCHEDULE);
		table.delete(null);
		table.insert(schedule);
		LocalDateTime next = reschedule(store, ctx.getServer(), schedule);
		String text = "The backup schedule has been saved. " + (next == null ? "No backup is scheduled: no weekday is selected."
				: "Next backup: " + TIME.format(next) + ", into " + backupFolder(ctx.getServer(), schedule).getAbsolutePath() + ".");
		ctx.log(text);
		ctx.result().createDataset("ServerManager").createDataField(Repository.TEXT, text);
	}

	/** The first scheduled time after now, or null when no day is selected. */
	static LocalDateTime nextBackupTime(Map<String, String> schedule, LocalDateTime now)
	{
		int days = number(schedule.get(SCHEDULE_FIELDS[0]));
		int hour = number(schedule.get(SCHEDULE_FIELDS[1]));
		int minute = number(schedule.get(SCHEDULE_FIELDS[2]));
		int step = FREQUENCY_HOURS[Math.max(0, Math.min(FREQUENCY_HOURS.length - 1, number(schedule.get(SCHEDULE_FIELDS[5]))))];
		for (int day = 0; day <= 7; day++)
		{
			LocalDateTime date = now.toLocalDate().plusDays(day).atStartOfDay();
			// Bit 0 is Sunday, bit 6 Saturday
			if ((days & (1 << (date.getDayOfWeek().getValue() % 7))) == 0)
				continue;
			for (int h = hour; h < 24; h += step)
			{
				LocalDateTime time = date.withHour(h).withMinute(minute);
				if (time.isAfter(now))
					return time;
			}
		}
		return null;
	}

	/** Plans the next scheduled backup (cancelling the planned one); gives its time or null. */
	private synchronized LocalDateTime reschedule(Store store, MapleServer server, Map<String, String> schedule)
	{
		if (scheduledBackup != null)
			scheduledBackup.cancel();
		scheduledBackup = null;
		LocalDateTime next = nextBackupTime(schedule, LocalDateTime.now());
		if (next == null)
			return null;
		if (timer == null)
			timer = new Timer("stand-in-backup", true);
		scheduledBackup = new TimerTask()
		{
			@Override
			public void run()
			{
				runScheduledBackup(store, server);
			}
		};
		timer.schedule(scheduledBackup, Date.from(next.atZone(ZoneId.systemDefault()).toInstant()));
		return next;
	}

	private void runScheduledBackup(Store store, MapleServer server)
	{
		if (server.getServerStatus() != Server.STATUS_RUNNING)
			return;
		Map<String, String> schedule;
		synchronized (store)
		{
			schedule = schedule(store);
			String text;
			boolean failed = false;
			try
			{
				text = "Scheduled backup written to " + backup(store, server).getAbsolutePath() + ".";
			}
			catch (IOException | RuntimeException e)
			{
				text = "Scheduled backup failed: " + e.getMessage();
				failed = true;
			}
			server.output(failed ? MapleOutputter.OUTPUT_ERROR : MapleOutputter.OUTPUT_INFORMATION, "Connector", text);
			String notify = schedule.get(SCHEDULE_FIELDS[6]);
			if (!notify.isEmpty() && (failed || !StringUtility.stringToBoolean(schedule.get(SCHEDULE_FIELDS[7]))))
				server.output(MapleOutputter.OUTPUT_INFORMATION, "Connector", "E-mail (the stand-in sends no mail; written here instead)\nTo: "
						+ notify + "\nSubject: Server backup " + (failed ? "failed" : "done") + "\n\n" + text);
		}
		reschedule(store, server, schedule);
	}

	/**
	 * Writes every data object (with its snapshot), every side table row and every blob as
	 * datasets (the wire format of MapleExecution.convertDatasetsToString) into the backup file
	 * and gives the file.
	 */
	public static File backup(Store store, MapleServer server) throws IOException
	{
		Map<String, String> schedule = schedule(store);
		File folder = backupFolder(server, schedule);
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IOException("cannot create the folder " + folder.getAbsolutePath());
		LocalDateTime now = LocalDateTime.now();
		String name = schedule.get(SCHEDULE_FIELDS[3]).isEmpty() ? DEFAULT_BACKUP_NAME : schedule.get(SCHEDULE_FIELDS[3]);
		name = name.replace("[YYYY]", String.format("%04d", now.getYear())).replace("[YY]", String.format("%02d", now.getYear() % 100))
				.replace("[MM]", String.format("%02d", now.getMonthValue())).replace("[DD]", String.format("%02d", now.getDayOfMonth()))
				.replace("[hh]", String.format("%02d", now.getHour())).replace("[mm]", String.format("%02d", now.getMinute()))
				.replace("[ss]", String.format("%02d", now.getSecond())).replaceAll("[\\\\/:*?\"<>|]", "_");
		if (!name.contains("."))
			name += ".xml";
		File file = new File(folder, name);
		for (int i = 1; file.exists(); i++)
			file = new File(folder, name.substring(0, name.lastIndexOf('.')) + "-" + i + name.substring(name.lastIndexOf('.')));

		List<MapleDataset> datasets = new ArrayList<MapleDataset>();
		datasets.add(Rows.row("Backup", "server", Connector.class.getName(), "version", Connector.VERSION, "time", store.currentTimestamp()));
		for (StoredObject o : store.find(o -> true))
			datasets.add(Rows.dataObject(o, true));
		for (String tableName : store.tableNames())
		{
			for (Map<String, String> row : store.table(tableName).select(null))
			{
				MapleDataset dataset = Rows.row("Table", row);
				dataset.createDataField("table", tableName);
				datasets.add(dataset);
			}
		}
		for (String key : store.blobKeys())
		{
			MapleDataset dataset = Rows.row("Blob", "key", key);
			MapleDataField data = dataset.createDataField("data", null);
			data.setValueBinary(store.getBlob(key));
			datasets.add(dataset);
		}
		Files.write(file.toPath(), MapleExecution.convertDatasetsToString(datasets, false).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The schedule's directory (relative ones under the server's working folder), else that folder. */
	private static File backupFolder(MapleServer server, Map<String, String> schedule)
	{
		String working = server.getWorkingDirectory();
		File folder = working != null && new File(working).isDirectory() ? new File(working) : new File(System.getProperty("user.dir"));
		String directory = schedule.get(SCHEDULE_FIELDS[4]);
		if (directory == null || directory.trim().isEmpty())
			return folder;
		File given = new File(directory.trim());
		return given.isAbsolute() ? given : new File(folder, directory.trim());
	}

	private static int number(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}
}
