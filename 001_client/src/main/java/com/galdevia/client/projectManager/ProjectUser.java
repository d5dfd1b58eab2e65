package com.galdevia.client.projectManager;

/**
 * A user id with its display name, as listed in the user combo boxes. toString gives the name, so
 * the object can be added to a JComboBox directly, and the natural order is by name.
 */
public class ProjectUser implements Comparable<ProjectUser>
{
	public String userId;
	public String userName;

	public ProjectUser(String userId, String userName)
	{
		this.userId = userId;
		this.userName = userName;
	}

	public int compareTo(ProjectUser other)
	{
		return userName.compareToIgnoreCase(other.userName);
	}

	@Override
	public String toString()
	{
		return userName;
	}
}
