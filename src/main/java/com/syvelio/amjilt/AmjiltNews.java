/*
 * Holds one feed story's fields and finds its thumbnail. getImage searches the description, then
 * the content, with a regex that captures the quoted src value of the first img tag.
 */
package com.syvelio.amjilt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One story of a feed. nextNews holds the second story of a home row that shows two.
 */
public class AmjiltNews {
	
	/**
	 * Group 1 is the src value, which may contain neither quote kind. CASE_INSENSITIVE lets IMG
	 * and SRC match too, and the lazy [^>]*? keeps the search inside one tag.
	 */
	private static final Pattern IMAGE = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
	
	public String title;
	public String url;
	public String description;
	public String content;
	public AmjiltNews nextNews;
	
	/**
	 * The src of the first img tag in the description, else in the content; null when there is none.
	 */
	public String getImage()
	{
		String image = findImage(description);
		return (image != null) ? image : findImage(content);
	}
	
	private static String findImage(String html)
	{
		if(html == null)
			return null;
		Matcher m = IMAGE.matcher(html);
		return m.find() ? m.group(1) : null;
	}
}
