/*
 * Lightens and flattens colours for a disabled look: each channel c becomes (c+384)/3, so 0 maps
 * to 128 and 255 to 213, while alpha passes through unchanged.
 */
package com.galdevia.client.utils;

import java.awt.image.RGBImageFilter;

public class DisabledIconFilter extends RGBImageFilter
{
	public DisabledIconFilter()
	{
		super();
		// Allowed because the result depends only on the colour and not on x or y, so palette
		// entries can be filtered directly.
		canFilterIndexColorModel=true;
	}
	public int filterRGB(int x,int y,int rgb){
		final int a=rgb &0xFF000000;
		final int r=((rgb &0x00FF0000)+0x01800000)/3 & 0x00FF0000;
		final int g=((rgb &0x0000FF00)+0x00018000)/3 & 0x0000FF00;
		final int b=((rgb &0x000000FF)+0x00000180)/3 & 0x000000FF;
		return a | r | g | b;
    }
}
