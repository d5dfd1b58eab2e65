/*
 * Represents one domain by its data id and keeps the list of users who hold rights under that
 * domain's data object. loadDomainUsers clears the list and sends a
 * "findUsersWithRightsUnderDataObject" task on the Security object through the domain data
 * object's server connection. It turns each returned dataset into a DomainUser with a display name
 * and sorts the list. getDomainUsers loads on first use and initializeDomain loads at once; both
 * rely on the same loaded flag.
 */
package com.galdevia.client.domainManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.utils.Debug;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Domain
{
	private String domainId;
	private List<DomainUser> domainUsers;
	/**
	 * Stays false only when the domain's data object is unknown, so a later getDomainUsers tries
	 * again. A failed server call still marks the list as loaded, leaving it empty.
	 */
	private boolean isDomainUsersLoaded;

	public Domain(String domainId)
	{
		this.domainUsers = new ArrayList<DomainUser>();
		this.isDomainUsersLoaded = false;
		this.domainId = domainId;
	}

	public void initializeDomain()
	{
		loadDomainUsers();
	}

	public String getDomainId()
	{
		return domainId;
	}

	public List<DomainUser> getDomainUsers()
	{
		if (!isDomainUsersLoaded)
		{
			loadDomainUsers();
		}
		return this.domainUsers;
	}

	public void loadDomainUsers()
	{
		// Resetting first makes a reload replace the list rather than add to it.
		this.isDomainUsersLoaded = false;
		this.domainUsers.clear();

		Debug.output("Domain", "Loading users with domain access rights...");

		DataObject domainDataObject = DataController.getDataObject(domainId);
		if (domainDataObject == null)
		{
			// Returns before the wait message appears, so this path has no message to hide.
			return;
		}
		ServerConnection connection = domainDataObject.getConnectionManager().getConection();
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();

		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("findUsersWithRightsUnderDataObject");
		statement.setObjectName("Security");
		statement.setObjectFields(null);
		statement.createWhereField(Repository.DATA_ID, domainId);

		// Hidden again below whether or not executeStatement succeeds.
		ApplicationEngine.getDesktop().showWaitMessage("Loading Domain Data, please wait...");

		if (connection.executeStatement(execution))
		{
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null)
			{
				for (int i = 0; i < resultset.getDatasets().size(); i++)
				{
					MapleDataset dataset = resultset.getDatasets().get(i);
					String userId = dataset.getDataField(Repository.USER_ID.getName()).getValue();
					String userName;
					// Built-in administrator and translation memory users have fixed ids
					if (userId.equals("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD"))
					{
						userName = "System Administrator";
					}
					else if (userId.equals("11111111-1111-1111-1111-111111111111"))
					{
						userName = "<TM>";
					}
					else
					{
						DataObject userDataObject = DataController.getDataObject(userId);
						// Uses the raw id as the name when the DataController does not know this
						// user.
						userName = userDataObject != null ? userDataObject.getDataName() : userId;
					}
					DomainUser domainUser = new DomainUser(userId, userName);
					domainUsers.add(domainUser);
				}

				// Sorts by DomainUser's natural ordering.
				Collections.sort(domainUsers);
			}

		}

		ApplicationEngine.getDesktop().hideWaitMessage();
		this.isDomainUsersLoaded = true;
	}

}
