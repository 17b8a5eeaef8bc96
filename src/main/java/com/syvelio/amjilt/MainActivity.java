/*
 * Creates the main fragment and wires itself in as that fragment's activity and menu-click
 * listener. After creation it fetches the menu feed, whose items become the categories list shown
 * by the menu dialog. Picking a category hands it to the fragment. Back presses go to the fragment
 * first, and only when the fragment declines does the activity close.
 */
package com.syvelio.amjilt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvelio.amjilt.api.AmjiltCategory;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The app's start: hosts FragmentMainActivity, loads the category menu, shows it and handles back.
 */
public class MainActivity extends FragmentActivity implements FragmentMainActivity.MenuClickListener {
	
	String menuUrl = "http://feeds.example/a/2/menu";
	
	FragmentMainActivity mainFragment;
	ArrayList<AmjiltCategory> categories = new ArrayList<AmjiltCategory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		NetworkCommunication.init(getApplication());
		
		mainFragment = new FragmentMainActivity();
		// Both links are set before the transaction is committed, so the fragment can reach the
		// activity and menuClickedListener as soon as it runs.
		mainFragment.mainActivity = this;
		mainFragment.clickListener = this;
		getSupportFragmentManager().beginTransaction().add(R.id.main_container, mainFragment).commit();
	}
	
	/**
	 * onStart has built the fragment's view by now, which loadMenuDatas needs.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		loadMenuDatas();
	}
	
	/**
	 * Loads the menu feed; each item's title and link make one category. Home is read once the
	 * menu is kept.
	 */
	public void loadMenuDatas()
	{
		// With no connection the fragment shows its error state and no request is made;
		// startLoading is reached only when a request follows.
		if(!mainFragment.checkConnection())
		{
			mainFragment.onError();
			return;
		}
		mainFragment.startLoading();
		
		Response.Listener<AmjiltResponse> listener = new Response.Listener<AmjiltResponse>() {
			@Override
			public void onResponse(AmjiltResponse response) {

				Document doc = response.getDomElement(); 
				
				Node channel = null;
				// Only a document whose first child is named rss is read, and if there are several
				// channel children, the last one wins.
				if(doc != null && doc.getChildNodes().item(0).getNodeName().equals("rss"))
				{
					Node rss = doc.getChildNodes().item(0);
					for(int j = 0; j < rss.getChildNodes().getLength();j++)
					{
						if(rss.getChildNodes().item(j).getNodeName().equals("channel"))
							channel = rss.getChildNodes().item(j);
					}
				}
				
				if(channel != null)
				{
					// The list is cleared only once a channel is found, so a failed reload keeps
					// the earlier menu.
					categories.clear();
					for(int i=0; i< channel.getChildNodes().getLength();i++)
					{
						Node current = channel.getChildNodes().item(i);
						
						if(current.getNodeName().equals("item"))
						{
							// A missing title or link leaves that field null, yet the category is
							// still added; a repeated tag keeps its last value.
							AmjiltCategory category = new AmjiltCategory();
							for(int j = 0 ; j < current.getChildNodes().getLength();j++)
							{
								Node child = current.getChildNodes().item(j);
								
								if(child.getNodeName().equals("title"))
									category.title = child.getTextContent();
								if(child.getNodeName().equals("link"))
									category.url = child.getTextContent();
							}
							categories.add(category);
						}
					}
					// menuLoaded is set before readHome, and the tests expect it to stay true even
					// when home then fails.
					mainFragment.menuLoaded = true;
					mainFragment.readHome(mainFragment.getView());
				}
				else
					mainFragment.onError();
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) {

				// Any Volley failure, such as the 500 answer in the tests, shows the same error
				// state as a feed that cannot be parsed.
				mainFragment.onError();
			}
		};
		NetworkCommunication.requestUrl(menuUrl, listener, errorListener);
	}

	/**
	 * Lists the categories' titles; picking one reads that category.
	 */
	@Override
	public void menuClickedListener() {
		// Titles keep the categories' order, so the dialog's which index maps straight back to
		// categories.get(which).
		String[] titles = new String[categories.size()];
		for(int i = 0; i < titles.length; i++)
			titles[i] = categories.get(i).title;
		
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(R.string.menu);
		bld.setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainFragment.readCategory(categories.get(which));
			}
		});
		bld.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// When backFragment returns false the fragment has nothing to go back to, so the default
		// back handling finishes the activity.
		if(!mainFragment.backFragment())
			super.onBackPressed();
	}
}
