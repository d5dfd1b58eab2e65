/*
 * Holds a static map from client-right name to an enabled flag, filled from the server for one
 * client type. setupClientRights sends a GET statement for the "ClientRights" object, filtered by
 * client type, over the host server connection, and stores each returned dataset's name and flag.
 * isRightEnabled then answers from that map only.
 */
package com.galdevia.client.clientRights;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.ConnectionManager;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.util.HashMap;
import java.util.Map;

public abstract class ClientRights {

	private static Map<String, Boolean> rights = new HashMap<>();
	
	private static void setClientRight(String clientRight, boolean enabled )
	{
		rights.remove(clientRight);
		rights.put(clientRight, enabled);		
	}
	
	public static boolean isRightEnabled(String clientRight)
	{
		boolean enabled = false;
		
		try
		{
			// A name that is not in the map yields null, which throws when unboxed; the catch
			// turns this into false, so unknown or not-yet-loaded rights count as disabled.
			enabled = rights.get(clientRight);
		} catch (Exception e){}
		
		return enabled;
	}
	
	public static void setupClientRights(int clientType)
	{
		ConnectionManager conMgr = ApplicationEngine.getServerConnection(ApplicationEngine.getHostServerId());
		ServerConnection connection = conMgr.getConection();
		
		//Create an execution
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
 		statement.setStatementType(MapleStatement.StatementTypes.GET);
		statement.setObjectName("ClientRights");
		statement.createWhereField(Repository.CLIENT_TYPE, ""+clientType);
		
		// On failure the result messages are shown and the map is left unchanged. Entries are
		// never cleared, so a later load only adds names or overwrites their flags.
		if (!connection.executeStatement(execution))
		{
			ApplicationEngine.getOutputter().outputResultMessages(execution);
		} else
		{
			MapleResultset resultset = execution.firstResultset();
			if (resultset!= null)
			{
				for (int i=0;i<resultset.getDatasets().size();i++)
				{
					MapleDataset dataset = resultset.getDatasets().get(i);
					String clientRight = dataset.getDataField(Repository.CLIENT_RIGHTS_NAME).getValue();
					Boolean enabled = dataset.getDataField(Repository.CLIENT_RIGHTS_IS_ENABLED).getValueBool();
					setClientRight(clientRight, enabled);
				}
			}
		}
	}	
	
}
