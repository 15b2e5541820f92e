package com.quatavio.model;

/**
 * Plain holder for a notice with an id, a name, a memo and a link. Every field starts as null.
 */
public class ExtraInfo
{
	public String id;
	public String name;

	public String memo;
	public String link;

}
