package com.galdevia.client;

import com.galdevia.client.views.centerViews.CenterViewState;

// ---------------------------------------------------------------------------------------------
// CLASS VisitedNode
// ---------------------------------------------------------------------------------------------

class VisitedNode 
{
  // =============================================================================================
  // Overview: Instances of this class represent a node that have been visited in the tree
  // =============================================================================================

  public final String dataId;
  public final String viewId;
  /**
   * The only mutable field. It stays null until a view state is assigned, while dataId and viewId
   * are fixed at construction.
   */
  public CenterViewState viewState = null;

  // =============================================================================================

  public VisitedNode (String dataId, String viewId) 
  {
    this.dataId = dataId;
    this.viewId = viewId;
  }
  
}
