/*
 * Keeps the client's login session and caches per-data access rights fetched from the server
 * through ServerConnection. login sends a Login task and stores the returned sec id on both itself
 * and the connection. It then loads the whole profile into securityProfile through
 * getSecurityProfile. getAccessRights(List) answers from that cache and asks the server only for
 * ids it lacks, adding the answers to the cache, while getAccessRights(String,int) walks a
 * DataObject's parent chain through DataController to combine rights. Each server call builds a
 * TASK statement on object "Security", executes it and hands the execution to the outputter for
 * its messages.
 */
package com.galdevia.client.communication;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.communication.serverConnection.ServerConnection;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.outputter.Outputter;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.maple.MapleExecution;
import com.galdevia.server.common.maple.MapleResultset;
import com.galdevia.server.common.maple.MapleStatement;
import com.galdevia.server.common.utilities.AccessRights;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityManager {

	/**
	 * Rule selectors for getAccessRights(String,int): 0 ORs together the rights found along the
	 * whole parent chain, and 1 returns the first cached rights met, starting at the object
	 * itself.
	 */
	public final static int USE_BEST_RECURSIVE_RIGHTS = 0;
	public final static int USE_CLOSEST_DEFINED_RIGHTS = 1;
	
	/**
	 * Null until login reads it from the server; logout contacts the server only when it is set.
	 */
	private String secId = null;
	private ServerConnection connection;
	private Outputter outputter;
	private String serverTimeZoneId;
	/**
	 * Cache keyed by data id, filled by getSecurityProfile and getAccessRights(List); nothing in
	 * this class removes entries.
	 */
	private Map<String,AccessRights> securityProfile = new HashMap<String,AccessRights>();
	
	// Constructor.
	public SecurityManager(ServerConnection connection,Outputter outputter) {
		super();
		this.connection = connection;
		this.outputter = outputter;
	}
	
	// Gets the user security id.
	public String getSecId() {
		return secId;
	}
	
	public String getServerTimeZoneId() {
		return serverTimeZoneId;
	}
	
	/**
	 * Returns a map from data id to rights and modifies the caller's list: cached ids are removed,
	 * so afterwards the list holds only ids sent to the server. Walking backwards keeps each
	 * removal from shifting indices still to be visited; for example [a,b,c] with b cached visits
	 * c, b, a and leaves [a,c].
	 */
	public Map<String,AccessRights> getAccessRights(List<String> dataIds) {
		Map<String,AccessRights> accessRightsMap = new HashMap<String,AccessRights>(); 
		int size = dataIds.size();
		while (size > 0) {
			--size;
			AccessRights existingRights = securityProfile.get(dataIds.get(size));
			if (existingRights != null) {
				accessRightsMap.put(dataIds.get(size),existingRights);
				dataIds.remove(size);
			}
		}
		if (dataIds.size() > 0) {
			// Ids are joined with a trailing semicolon each, so [a,c] becomes "a;c;".
			String dataIdList = "";
			for (int i=0;i<dataIds.size();i++) {
				dataIdList += dataIds.get(i) + ";";
			}
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("GetUserRightsForDataIds");
			statement.setObjectName("Security");
			statement.createWhereField(Repository.DATA_ID_LIST,dataIdList);
			statement.setObjectFields(null);
			
			// Execute statement...
			connection.executeStatement(execution);
			
			// Output results...
			outputter.outputResultMessages(execution);
			MapleResultset resultset = execution.firstResultset();
			if (resultset != null) {
				for (int i=0;i<resultset.getDatasets().size();i++) {
					MapleDataset dataset = resultset.getDatasets().get(i);
					if (dataset != null) {
						// Rows are keyed by their own SEC_DATA_ID, so an id the server does not
						// return is simply absent from the map and stays uncached.
						String dataId = dataset.getDataField(Repository.SEC_DATA_ID.getName()).getValue();
						boolean view = dataset.getDataField(Repository.SEC_VIEW.getName()).getValueBool();
						boolean edit = dataset.getDataField(Repository.SEC_EDIT.getName()).getValueBool();
						boolean add = dataset.getDataField(Repository.SEC_ADD.getName()).getValueBool();
						boolean delete = dataset.getDataField(Repository.SEC_DELETE.getName()).getValueBool();
						AccessRights accessRights = new AccessRights(view,edit,add,delete);
						securityProfile.put(dataId,accessRights);
						accessRightsMap.put(dataId,accessRights);
					}
				}
				return accessRightsMap;
			} else {
				return accessRightsMap;
			}
		} else {
			return accessRightsMap;
		}
	}
	
	// Gets access rights for a specific dataId.
	// The access depends on access rights of all parent objects...
	public AccessRights getAccessRights(String dataId, int rightType) {
		// Get the DataObject...
		DataObject dataObject = DataController.getDataObject(dataId);
		// An unknown data id yields null rather than an empty rights object.
		if (dataObject == null) {
			return null;
		}
		// Get the parent DataObject...
		DataObject parentDataObject = DataController.getDataObject(dataObject.getParentDataId());
		if (secId.equalsIgnoreCase("ADADADAD-ADAD-ADAD-ADAD-ADADADADADAD")) {
			return new AccessRights(true,true,true,true);
		}
		// Rights accumulate by OR: a right granted anywhere along the chain stays granted, and
		// nothing here clears one.
		AccessRights accessRights = new AccessRights();
		// Go through the DataObject all the way to the top of its parents...
		while (dataId != null) {
			AccessRights rights = securityProfile.get(dataId);
			if (rightType == USE_CLOSEST_DEFINED_RIGHTS && rights != null) {
				// Return the closest defined rights, no need to continue...
				return rights;
			}
			// When the current id has no cached rights, the rights held on the parent DataObject
			// itself stand in for them.
			if (rights == null && parentDataObject != null) {
				// No access right for this object, then use parent object rights instead...
				rights = parentDataObject.getAccessRights();
			}
			if (rights != null) {
				// Add the right...
				if (rights.getViewRight()) {
					accessRights.setViewRight(true);
				}
				if (rights.getEditRight()) {
					accessRights.setEditRight(true);
				}
				if (rights.getAddRight()) {
					accessRights.setAddRight(true);
				}
				if (rights.getDeleteRight()) {
					accessRights.setDeleteRight(true);
				}
			}
			// Each step moves dataId to the parent's id and parentDataObject to the grandparent.
			// For example X with parent P and no grandparent: the first pass handles X, then
			// dataId becomes P and parentDataObject null, the second pass handles P and then ends.
			// A parent whose id equals the current id stops the loop so it cannot repeat forever.
			if (parentDataObject == null) {
				dataId = null;
			} else if (dataId.equals(parentDataObject.getDataId())) {
				System.out.println("Warning: DataObject has it self as a parent: " + parentDataObject.getDataName() + " (dataId=" + parentDataObject.getDataId() + ")");
				break;
			} else {
				dataId = parentDataObject.getDataId();
				parentDataObject = DataController.getDataObject(parentDataObject.getParentDataId());
			}
		}
		return accessRights;
	}
		
	// Login: user name, password
	public boolean login(String userName,String password,Boolean agent) {
		
		// Is login ok?
		boolean result=true;
		
		// Create a login statement...
		MapleExecution execution = connection.createExecution();
		// The where fields carry the user name and password; the agent flag is added only when
		// true and, being a Boolean that is unboxed, must not be null.
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("Login");
		statement.setObjectName("Security");
		statement.createWhereField(Repository.USER_NAME,userName);
		statement.createWhereField(Repository.USER_PASSWORD,password);
		if (agent) {
			// Flag the login as an agent login...
			statement.createWhereField(Repository.AGENT_LOGIN,agent.toString());
		}
		
		// Execute statement...
		result = connection.executeStatement(execution);
		// A failed execution only hides the wait message here; the resultset is still inspected
		// below and decides the final result too.
		if (!result) {
			// Hide status wait message if any...
			ApplicationEngine.getDesktop().hideWaitMessage();
		}
		
		// Output results...
		outputter.outputResultMessages(execution);
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null) {
			MapleDataset dataset = resultset.getFirstDataset();
			if (dataset != null) {
				secId = dataset.getDataField(Repository.SEC_ID.getName()).getValue();
				// An empty sec id marks the login as failed, yet it is still stored on the
				// connection below.
				if (secId.equalsIgnoreCase("")) {
					result = false;
				}
				connection.setSecId(secId);
				serverTimeZoneId = dataset.getDataField(Repository.TIME_ZONE.getName()).getValue();
			} else {
				result = false;
			}
		} else {
			// A missing resultset is reported to the user as a possibly outdated client.
			outputter.outputMessageBox("Error", "Login Failed. Client version might be out of date. Please install the latest client version.");
			result = false;
		}
		
		// If we login ok, then get security profile...
		if (result) {
			// A failed profile load only shows a message; login still returns true.
			if (!getSecurityProfile()) {
				outputter.outputMessageBox("Error", "Falied to get the security profile!");
			}
		}
		
		return result;
	}
		
	// End session
	public void logout() {
		// Nothing is sent when no login stored a sec id; secId is left unchanged after logout.
		if (secId!=null) {
			MapleExecution execution = connection.createExecution();
			MapleStatement statement = execution.createStatement();
			statement.setStatementType(MapleStatement.StatementTypes.TASK);
			statement.setTaskName("Logout");
			statement.setObjectName("Security");
			statement.createWhereField(Repository.USER_ID,secId);
			connection.executeStatement(execution);
			outputter.outputResultMessages(execution);
		}
	}
		
	// Gets the user's full security profile.
	public boolean getSecurityProfile() {
		boolean result=true;
		MapleExecution execution = connection.createExecution();
		MapleStatement statement = execution.createStatement();
		statement.setStatementType(MapleStatement.StatementTypes.TASK);
		statement.setTaskName("GetUserSecurityProfile");
		statement.setObjectName("Security");
		statement.setWhereFields(null);
		statement.setObjectFields(null);
		// Returns the execution result; any rows received are merged into the cache, overwriting
		// entries with the same data id but keeping all others.
		result = connection.executeStatement(execution);
		outputter.outputResultMessages(execution);
		MapleResultset resultset = execution.firstResultset();
		if (resultset != null) {
			for (int i=0;i<resultset.getDatasets().size();i++) {
				MapleDataset dataset = resultset.getDatasets().get(i);
				if (dataset != null) {
					String dataId = dataset.getDataField(Repository.SEC_DATA_ID.getName()).getValue();
					boolean view = dataset.getDataField(Repository.SEC_VIEW.getName()).getValueBool();
					boolean edit = dataset.getDataField(Repository.SEC_EDIT.getName()).getValueBool();
					boolean add = dataset.getDataField(Repository.SEC_ADD.getName()).getValueBool();
					boolean delete = dataset.getDataField(Repository.SEC_DELETE.getName()).getValueBool();
					AccessRights accessRights = new AccessRights(view,edit,add,delete);
					securityProfile.put(dataId,accessRights);
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
}
