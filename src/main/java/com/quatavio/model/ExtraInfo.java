package com.quatavio.model;

/**
 * Plain holder for a titled entry with an image and a link. Every field starts as null.
 */
public class ExtraInfo
{
	public String title;
	public String subtitle;

	public String imageUrl;
	public String link;

}
