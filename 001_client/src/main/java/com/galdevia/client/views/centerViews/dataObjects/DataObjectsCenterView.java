/*
 * Declares an empty class with no fields or methods.
 */
package com.galdevia.client.views.centerViews.dataObjects;

public class DataObjectsCenterView {
}
