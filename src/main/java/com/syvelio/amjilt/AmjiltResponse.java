/*
 * Wraps the raw text of a feed answer and turns it into a DOM on demand, which MainActivity walks
 * for its rss, channel and item nodes.
 */
package com.syvelio.amjilt;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The body of a feed answer, as AmjiltRssRequest received it.
 */
public class AmjiltResponse {
	
	public String responseBody;
	
	/**
	 * Parses the body as XML. The parser is not namespace-aware, so an item's content:encoded keeps
	 * that node name. Returns null when the body is not well-formed XML.
	 */
	public Document getDomElement()
	{
		// Every call builds a new factory and parser, and any failure, whether in setup or in
		// parsing, is caught and reported only as null.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(responseBody)));
		} catch (Exception e) {
			return null;
		}
	}
}
