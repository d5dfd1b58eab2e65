/*
 * Session state for one connection: user, remote IP, login time, agent flag, owning thread ID and
 * an associated session ID. Every public accessor is synchronized on the instance. It also keeps
 * an optional log buffer that appendLogText fills only while logging is enabled and that
 * getLogText drains on each read.
 */
package com.galdevia.maple.connection.session;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MapleSession
{
	/**
	 * Placeholder shown until setUserName runs.
	 */
	private String userName = "[Not logged in yet]";
	private String sessionId = "";
	private String associatedSessionId = "";
	private String remoteIP = "";
	private String loginTime = "";
	private boolean isAgent = false;
	private boolean isLogEnabled = false;
	private StringBuffer logText = null;
	private long sessionThreadId;

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by all sessions, so
	 * getCurrentDataAndTime locks it before formatting.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

	public MapleSession(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public synchronized String getUserName()
	{
		return userName;
	}

	public synchronized void setUserName(String userName)
	{
		this.userName = userName;
	}

	public synchronized String getLoginTime()
	{
		return loginTime;
	}

	public synchronized void setLoginTime()
	{
		loginTime = getCurrentDataAndTime();
	}

	public synchronized void setLoginTime(String time)
	{
		loginTime = time;
	}

	public synchronized String getRemoteIP()
	{
		return remoteIP;
	}

	public synchronized void setRemoteIP(String remoteIP)
	{
		this.remoteIP = remoteIP;
	}

	/**
	 * Returns a boxed Boolean, unlike the primitive parameter of setAgent.
	 */
	public synchronized Boolean isAgent()
	{
		return isAgent;
	}

	public synchronized void setAgent(boolean isAgent)
	{
		this.isAgent = isAgent;
	}

	public synchronized Boolean isLogEnabled()
	{
		return isLogEnabled;
	}

	public synchronized void setLogEnabled(boolean isLogEnabled)
	{
		this.isLogEnabled = isLogEnabled;
	}

	/**
	 * Reading drains the buffer: the text is returned and replaced by an empty buffer, so a second
	 * call returns "" until more is appended.
	 */
	public synchronized String getLogText()
	{
		if (logText == null)
		{
			return "";
		}
		else if (logText.length() == 0)
		{
			return "";
		}
		else
		{
			String text = new String(logText);
			logText = new StringBuffer();
			return text;
		}
	}

	public synchronized void setLogText(String text)
	{
		// Replaces the buffer even while logging is disabled, unlike appendLogText.
		logText = new StringBuffer(text);
	}

	public synchronized void appendLogText(String text)
	{
		// While logging is off, text is dropped rather than queued for later.
		if (!isLogEnabled)
			return;

		if (logText == null)
			logText = new StringBuffer();

		// Each entry is the timestamp, a space, the text and a CRLF, so one call adds exactly one
		// line.
		logText.append(new StringBuilder().append(getCurrentDataAndTime()).append(" ").append(text).append("\r\n").toString());
	}

	public synchronized long getSessionThreadId()
	{
		return sessionThreadId;
	}

	public synchronized void setSessionThreadId(long sessionThreadId)
	{
		this.sessionThreadId = sessionThreadId;
	}

	public synchronized String getSessionId()
	{
		return sessionId;
	}

	public synchronized String getAssociatedSessionId()
	{
		return associatedSessionId;
	}

	public synchronized void setAssociatedSessionId(String sessionId)
	{
		this.associatedSessionId = sessionId;
	}

	private String getCurrentDataAndTime()
	{
		Calendar cal = Calendar.getInstance();
		synchronized (dateFormat)
		{
			return dateFormat.format(cal.getTime());
		}
	}
}
