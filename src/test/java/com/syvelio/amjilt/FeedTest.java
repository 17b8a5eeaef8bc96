/*
 * Checks the parsing helpers without an Android runtime. The DOM keeps the prefixed
 * content:encoded name with its CDATA text, text that is not XML yields null, and getImage prefers
 * the first picture in the description over the content's.
 */
package com.syvelio.amjilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FeedTest {

	@Test
	public void domElementKeepsContentEncodedAndFailsOnNonXml() {
		AmjiltResponse response = new AmjiltResponse();
		response.responseBody = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><item>"
				+ "<content:encoded><![CDATA[<p>Hi</p>]]></content:encoded></item></channel></rss>";
		assertEquals("<p>Hi</p>", response.getDomElement().getElementsByTagName("content:encoded").item(0).getTextContent());

		response.responseBody = "Not found";
		assertNull(response.getDomElement());
	}

	@Test
	public void imageComesFromDescriptionElseContent() {
		AmjiltNews news = new AmjiltNews();
		news.description = "<p>No picture</p>";
		assertNull(news.getImage());

		// The description still has no img, so the src is taken from the content, past the alt
		// attribute.
		news.content = "<p><img alt=\"x\" src=\"http://feeds.example/c.png\"></p>";
		assertEquals("http://feeds.example/c.png", news.getImage());

		// With both tags in the description, the first one, single-quoted, wins, and the content
		// is no longer consulted.
		news.description = "<img src='http://feeds.example/d.jpg'/><img src=\"http://feeds.example/e.png\">";
		assertEquals("http://feeds.example/d.jpg", news.getImage());
	}
}
