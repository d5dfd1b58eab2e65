package com.galdevia.client.textCheckers;

/**
 * Implementations return true when the identifier is free. A string matching both excludeStringId
 * and namespace is left out of the check.
 */
public interface ExternalUniqueStringIdentifierChecker {

	// Checks if a specified string identifier value is unique apart from any string(s) with the specified
	// ID and namespace field values.
	//
	// Parameters:
	//		identifier				Unique identifier value to check for uniqueness
	//		namespace				Namespace field value
	//		excludeStringId			String ID to exclude from the check
	//		excludeNamespaceTrunk	Ignore string identifier options
	//
	// Return value: True if the identifier is unique; otherwise, false.
	
	boolean checkUniqueStringIdentifier(
			String identifier, String namespace,
			String excludeStringId, boolean excludeNamespaceTrunk);
}
