/*
 * Displays the story held in news, which the fragment's owner sets before the fragment starts. The
 * layout is inflated once and filled in during onStart.
 */
package com.syvelio.amjilt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one story: its title, and its content:encoded HTML with the story's url as the base.
 */
public class NewsFragment extends Fragment {
	
	public AmjiltNews news;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.news_layout, container, false);
	}
	
	/**
	 * The same fragment shows every story, so news is read each time it is shown.
	 */
	@Override
	public void onStart() {
		// news must be set before every start, because both views read it without a null check;
		// relative links in the content resolve against news.url.
		super.onStart();
		
		((TextView)getView().findViewById(R.id.news_title)).setText(news.title);
		((WebView)getView().findViewById(R.id.news_content)).loadDataWithBaseURL(news.url, news.content, "text/html", "UTF-8", null);
	}
}
