/*
 * A snapshot of a center view that can be serialized. It holds the view's id, the left view's id
 * and the id of the bottom container's active tab; an empty string means none.
 */
package com.galdevia.client.views.centerViews;

import java.io.Serializable;

public class CenterViewState implements Serializable {
	
	public final String centerViewName;
	public final String leftContainerActiveViewName;
	public final String bottomContainerActiveViewName;
	
	public CenterViewState(String centerViewName, String leftContainerActiveViewName,
			String bottomContainerActiveViewName) {
		super();
		this.centerViewName = centerViewName;
		this.leftContainerActiveViewName = leftContainerActiveViewName;
		this.bottomContainerActiveViewName = bottomContainerActiveViewName;
	}
	
	

}
