// Stand-in for the server (not the product's server): login state of one socket.
package com.galdevia.server.standin;

import com.galdevia.maple.connection.session.MapleSession;
import com.galdevia.server.common.Repository;

/**
 * One socket = one session (the protocol has no session ids). After Login it knows the user
 * (secId = the user's dataId, or the root id). A main (non-agent) login starts a new
 * "generation" for the user; agent and session sockets that log in later join it. When the same
 * user logs in again elsewhere (main login), the older generation is superseded and its next
 * request is answered with message 10615.
 */
public class SessionContext
{
	private final MapleSession mapleSession;
	private String userId;
	private String userName;
	private boolean agent;
	private String generation;

	public SessionContext(MapleSession mapleSession)
	{
		this.mapleSession = mapleSession;
	}

	public MapleSession getMapleSession()
	{
		return mapleSession;
	}

	public String getSessionId()
	{
		return mapleSession.getSessionId();
	}

	public boolean isLoggedIn()
	{
		return userId != null;
	}

	/** The logged in user's dataId (= secId), or null. */
	public String getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isRoot()
	{
		return Repository.ROOT_ADMIN_USER_ID.equalsIgnoreCase(userId);
	}

	public boolean isAgent()
	{
		return agent;
	}

	public void login(Store store, String userId, String userName, boolean agent)
	{
		this.userId = userId;
		this.userName = userName;
		this.agent = agent;
		if (agent)
		{
			generation = store.getMainLogin(userId);
		}
		else
		{
			generation = getSessionId();
			store.setMainLogin(userId, generation);
		}
		mapleSession.setUserName(userName);
		mapleSession.setAgent(agent);
		mapleSession.setLoginTime();
		mapleSession.setAssociatedSessionId(generation == null ? "" : generation);
	}

	public void logout(Store store)
	{
		if (userId != null && getSessionId().equals(store.getMainLogin(userId)))
			store.setMainLogin(userId, null);
		userId = null;
		userName = null;
		generation = null;
		mapleSession.setUserName("[Logged out]");
	}

	/** True when the user has logged in on another client since this session logged in. */
	public boolean isSuperseded(Store store)
	{
		if (userId == null || generation == null)
			return false;
		String current = store.getMainLogin(userId);
		return current != null && !current.equals(generation);
	}
}
