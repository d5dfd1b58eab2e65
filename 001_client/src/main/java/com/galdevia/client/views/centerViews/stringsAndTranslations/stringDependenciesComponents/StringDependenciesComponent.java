/*
 * Box for a string in the dependency graph, titled with the string's identifier name beside the
 * string icon. Its inherited 50 pixel height is what DependenciesComponentPanel uses to find a
 * translation box's vertical middle.
 */
package com.galdevia.client.views.centerViews.stringsAndTranslations.stringDependenciesComponents;

import com.galdevia.client.resources.ResourceManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.server.common.Repository;

public class StringDependenciesComponent extends DependenciesComponent{

 private static final long serialVersionUID = 1L;

 //===========================================================================
 //==== CONSTRUCTOR
 //===========================================================================
 public StringDependenciesComponent(final StringSnapshot stringSnapshot){
  super(stringSnapshot.getDataField(Repository.STRING_IDENTIFIER_NAME.getName()).getValue(), ResourceManager.getResource(ResourceManager.RES_ICON_STRING));
 }
 
}
