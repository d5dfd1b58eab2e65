/*
 * Declares the ModuleStatistics data object with two fields: the module statistics id as key and a
 * required name.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class ModuleStatisticsData extends DataObjectDeclaration{
		
	public ModuleStatisticsData(){
            super("ModuleStatistics");
	}
        
        protected void declareFields() {
		declareDataField(Repository.MODULE_STATISTICS_ID, true, true);
		declareDataField(Repository.MODULE_STATISTICS_NAME, false, true);		
    }
    
}
