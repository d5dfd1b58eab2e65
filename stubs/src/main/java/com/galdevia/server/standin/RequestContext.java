// Stand-in for the server (not the product's server): what a handler gets besides the statement.
package com.galdevia.server.standin;

import com.galdevia.maple.connection.interfaces.MapleServer;
import com.galdevia.maple.connection.outputter.MapleOutputter;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleResultset;

import java.util.List;

/**
 * One request (one EXECUTION from one socket): the session, the resultset of the
 * statement being handled, the request's attachment, the streaming helper and the server log.
 *
 * A handler that refuses a statement calls fail(text): the message goes into the statement's
 * resultset, the request is rolled back, later statements are skipped and the reply says
 * committed="false".
 */
public class RequestContext
{
	private final MapleServer server;
	private final SessionContext session;
	private final byte[] attachment;
	private final ReplyStream stream;
	private MapleResultset resultset;
	private boolean failed;
	private List<MapleDataset> requestDatasets;

	public RequestContext(MapleServer server, SessionContext session, byte[] attachment, ReplyStream stream)
	{
		this.server = server;
		this.session = session;
		this.attachment = attachment;
		this.stream = stream;
	}

	public MapleServer getServer()
	{
		return server;
	}

	public SessionContext getSession()
	{
		return session;
	}

	/** The logged in user's id (secId), or null before login. */
	public String getUserId()
	{
		return session.getUserId();
	}

	/** The raw bytes attached to the request (content upload / check-in), or null. */
	public byte[] getAttachment()
	{
		return attachment;
	}

	/** Streaming helper: see ReplyStream. */
	public ReplyStream stream()
	{
		return stream;
	}

	/** The resultset of the statement being handled (every statement has one). */
	public MapleResultset result()
	{
		return resultset;
	}

	public void setResultset(MapleResultset resultset)
	{
		this.resultset = resultset;
	}

	/** The DATASETS the statement being handled carried (null: none). */
	public List<MapleDataset> getRequestDatasets()
	{
		return requestDatasets;
	}

	public void setRequestDatasets(List<MapleDataset> requestDatasets)
	{
		this.requestDatasets = requestDatasets;
	}

	public boolean isFailed()
	{
		return failed;
	}

	/** Refuses the statement with an Error message (shown to the user in a message box). */
	public void fail(String text)
	{
		fail("0", MapleResultset.ResultMessage.TYPE_ERROR, text);
	}

	public void fail(String messageId, String type, String text)
	{
		if (resultset != null)
			resultset.addResultMessage(messageId, type, text);
		failed = true;
	}

	/** Adds a message without failing (type Information/Debug: log only; Warning: box). */
	public void message(String type, String text)
	{
		if (resultset != null)
			resultset.addResultMessage("0", type, text);
	}

	/** Writes a line to the server log. */
	public void log(String text)
	{
		server.output(MapleOutputter.OUTPUT_INFORMATION, "Connector", text);
	}
}
