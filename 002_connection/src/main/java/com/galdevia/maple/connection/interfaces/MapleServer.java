/*
 * Server-side contract that components call for status, leveled output, database access with
 * backup and restore, a session registry, per-message statistics, LDAP settings and debug and
 * validation flags.
 */
package com.galdevia.maple.connection.interfaces;

import com.galdevia.maple.connection.session.MapleMessageStatistics;
import com.galdevia.maple.connection.session.MapleSession;

import java.sql.Connection;
import java.util.Map;

public interface MapleServer 
{
	int getServerStatus();
	void output(int errorLevel, String source, String text);
	Connection getDatabaseConnection();
	void releaseResources();
	String getSessionId();
	String getAssociatedSessionId();
	void setAssociatedSessionId(String sessionId);
	/**
	 * Sessions are held in a map with string keys, which ties MapleSession objects to the server.
	 */
	Map<String, MapleSession> getSessions();
	void restoreDatabase(String fileName);
	boolean backupDatabase(boolean compress, boolean newBackupFile);
	String getDbName();
	String getDbHost();
	String getDbPort();
	String getDbUser();
	String getDbPass();
	void scheduleDatabaseBackup(int hourOfDay, int minute, int dayOfWeekOrMonth, String weekMonthYear, String backupDir, Integer backupCount, String backupFormat,  Boolean backupEnable);
	String getLogText();
	String getWorkingDirectory();
	String[] getBackupSchedule();
	boolean isUserForSessionValid();
	void setUserForSessionValid(boolean b);
	boolean isDebugMode();
	String getLDAP_providerURL();
	String getLDAP_securityPrincipal();
	String getLDAP_bindDN();
	String getLDAP_bindCredentials();
	/**
	 * Records one message of a type for a user. getMessageStatistics returns
	 * MapleMessageStatistics entries holding name, count, last time, last user and API flag.
	 */
	public void setMessageStats(String messageType, String userName, boolean isAPIMessage);
	public Map<String, MapleMessageStatistics> getMessageStatistics();
}
