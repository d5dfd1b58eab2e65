// Stand-in for the server (not the product's server): streamed replies (several messages, one Id).
package com.galdevia.server.standin;

import com.galdevia.maple.connection.mapleProtocol.IMapleProtocol;
import com.galdevia.maple.server.ServerProtocol;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * For the tasks the client reads with sendStatement + receiveDatasets/receiveDataStream
 * (GetDataObjects, RefreshDataObjects, GetSnapshots, ExportStrings..., GetActiveRevision,
 * UpgradeClient): instead of the normal EXECUTION reply, the request gets a sequence of messages
 * that all carry the request's Id: a HEADER dataset, batches of rows, a terminator; file
 * downloads send a raw byte frame between HEADER and terminator.
 *
 * A handler only queues the parts here; the Connector sends them (in queue order, after the
 * store's lock is released) and then sends no EXECUTION. If the request fails, the queued parts
 * are dropped and the EXECUTION with the error goes out instead (the client shows its messages).
 * Several streamed statements in one request (GetSnapshots per type) simply queue one after the
 * other.
 */
public class ReplyStream
{
	/** Rows per batch message. */
	public static final int BATCH_SIZE = 500;

	private final IMapleProtocol protocol;
	private final String requestId;
	private final List<Object[]> parts = new ArrayList<Object[]>();

	public ReplyStream(IMapleProtocol protocol, String requestId)
	{
		this.protocol = protocol;
		this.requestId = requestId;
	}

	public boolean isUsed()
	{
		return !parts.isEmpty();
	}

	/** Queues the HEADER dataset from name/value pairs, e.g. header("rowCount", "3"). */
	public void header(String... namesAndValues)
	{
		List<MapleDataset> list = new ArrayList<MapleDataset>();
		list.add(Rows.row("HEADER", namesAndValues));
		text(MapleExecution.convertDatasetsToString(list, true));
	}

	/** Queues the HEADER with rowCount = the number of rows. */
	public void headerRowCount(int rows)
	{
		header(Repository.ROWS.getName(), Integer.toString(rows));
	}

	/**
	 * Queues the rows as compact batches (every row of one batch must have the same fields, no
	 * child collections; text that may hold "¬¬" or "]]>" must be a binary field).
	 */
	public void rows(List<MapleDataset> rows)
	{
		for (int start = 0; start < rows.size(); start += BATCH_SIZE)
		{
			List<MapleDataset> batch = new ArrayList<MapleDataset>(rows.subList(start, Math.min(rows.size(), start + BATCH_SIZE)));
			text(MapleExecution.convertDatasetsToString(batch, true));
		}
	}

	/** Queues the terminator (an empty DATASETS element, read by the client as "no more rows"). */
	public void end()
	{
		text("<DATASETS/>");
	}

	/** Queues one text message as it is. */
	public void text(String body)
	{
		parts.add(new Object[] { body });
	}

	/**
	 * Queues a raw byte frame (header with Message-Type binary, then the bytes). encryption is
	 * the Message-Encrypted value: "false" sends plain bytes, "true" XORs them as the client
	 * expects for GetActiveRevision.
	 */
	public void bytes(byte[] data, String encryption)
	{
		parts.add(new Object[] { data, encryption });
	}

	/** Sends the queued parts; called by the Connector. */
	public void flush()
	{
		for (Object[] part : parts)
		{
			if (part[0] instanceof String)
			{
				if (protocol instanceof ServerProtocol)
				{
					((ServerProtocol) protocol).sendText(requestId, (String) part[0]);
				}
				else
				{
					protocol.setHeaderMessageEncrypted("false");
					protocol.setHeaderMessageCompressed("false");
					protocol.setMessage((String) part[0], "UTF8");
					protocol.sendData(requestId);
				}
			}
			else
			{
				byte[] data = (byte[]) part[0];
				String encryption = (String) part[1];
				protocol.setHeaderMessageEncrypted(encryption);
				protocol.sendDataStream(requestId, new BufferedInputStream(new ByteArrayInputStream(data)), data.length,
						!"false".equalsIgnoreCase(encryption));
			}
		}
		parts.clear();
	}
}
