/*
 * Holds a category's title and url as public fields, with no behavior.
 */
package com.syvelio.amjilt.api;

public class AmjiltCategory {
	public String title;
	public String url;
}
