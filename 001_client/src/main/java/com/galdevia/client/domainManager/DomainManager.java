/*
 * Caches Domain objects in a static map keyed by domain id. findDomain finds the domain that owns
 * any data object by walking up the parent chain until it reaches a data object of the domain
 * type, creating and loading that domain the first time it is reached. getActiveDomain starts the
 * walk from the application's selected data object.
 */
package com.galdevia.client.domainManager;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.server.common.Repository;

import java.util.HashMap;
import java.util.Map;

public abstract class DomainManager
{
	/**
	 * Plain HashMap with no locking; the code here only ever adds entries.
	 */
	private static Map<String, Domain> initializedDomains = new HashMap<String, Domain>();

	public static Domain getDomain(String domainId)
	{
		return initializedDomains.get(domainId);
	}

	public static boolean isDomainInitialized(String domainId)
	{
		Domain domain = initializedDomains.get(domainId);
		if (domain != null)
		{
			return true;
		}
		return false;
	}

	public static void initializeDomain(String domainId)
	{
		Domain domain = initializedDomains.get(domainId);
		if (domain != null)
		{
			return;
		}
		domain = new Domain(domainId);
		// Cached before loading, so a domain whose user load fails stays cached and is not created
		// again.
		initializedDomains.put(domainId, domain);
		domain.initializeDomain();
	}

	public static Domain getActiveDomain()
	{
		DataObject selectedDataObject = ApplicationEngine.getSelelectedDataObject();
		if (selectedDataObject == null)
		{
			return null;
		}
		return findDomain(selectedDataObject);
	}

	public static Domain findDomain(DataObject dataObject)
	{
		// If domain is selected then that's what we need.
		if (dataObject == null)
		{
			// Also ends the upward walk: when no ancestor is a domain, the parent chain reaches
			// null and the result is null.
			return null;
		}
		if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_DOMAIN)
		{
			String domainId = dataObject.getDataId();
			if (DomainManager.isDomainInitialized(domainId) == false)
			{
				DomainManager.initializeDomain(domainId);
			}
			return initializedDomains.get(dataObject.getDataId());
		}
		// Walk up the tree from the selected data object to find the domain parent.
		return findDomain(dataObject.getParentDataObject());
	}

}
