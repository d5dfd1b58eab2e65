package com.galdevia.client.domainManager;

import com.galdevia.client.projectManager.ProjectUser;

/**
 * A user of the domain: the same id and display name pair as ProjectUser.
 */
public class DomainUser extends ProjectUser
{
	public DomainUser(String userId, String userName)
	{
		super(userId, userName);
	}
}
