/*
 * Declares the Domain data object. The domain id is the key and the name is required; description
 * and license id are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class DomainData extends DataObjectDeclaration{
		
	public DomainData(){
		super("Domain");       
    }
    		
	protected void declareFields() {
		
		declareDataField(Repository.DOMAIN_ID, true, true);
		declareDataField(Repository.DOMAIN_NAME, false,true);
        declareDataField(Repository.DOMAIN_DESCRIPTION, false,false);
        declareDataField(Repository.DOMAIN_LICENSE_ID, false,false);
		
    }        		
    
}
