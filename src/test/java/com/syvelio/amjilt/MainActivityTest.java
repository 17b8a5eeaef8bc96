/*
 * Drives the whole app under Robolectric against a local HttpServer that answers each request from
 * the pages map, so a test can change a feed between steps. Answers arrive asynchronously from
 * real network threads, so waitFor alternates short sleeps with idling the main looper until a
 * condition holds, and settle waits for the loading view to hide. Helpers build rss bodies and
 * read a list's stories as one string of titles, with paired stories joined by a plus.
 */
package com.syvelio.amjilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app as MainActivity starts it, against feeds served on this machine: the JVM's proxy
 * settings point feeds.example here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Maps each path to its body; the map is concurrent because the server thread reads it while
	 * the test thread puts.
	 */
	final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	HttpServer server;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the proxy
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A page that is not there fails as the server's error.
				byte[] body = pages.get(exchange.getRequestURI().getPath());
				// A length of -1 sends no body, so a missing page becomes an empty 500 answer.
				exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// These are set after start so the port is known; only the request path picks the page.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Home reads /a/2/feed and Sport reads /c/sport/feed, as the later assertions bear out.
		put("/a/2/menu", rss("<title>Sport</title><link>http://feeds.example/c/sport</link>",
				"<title>World</title><link>http://feeds.example/c/world</link>"));
		// Eleven stories. start expects home to show A alone and then four pairs, B+C through H+I,
		// so J and K are never shown.
		put("/a/2/feed", rss(story("A"), story("B"), story("C"), story("D"), story("E"), story("F"),
				story("G"), story("H"), story("I"), story("J"), story("K")));
		put("/c/sport/feed", rss(story("S1"), story("S2")));
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void put(String path, String body) {
		pages.put(path, body.getBytes());
	}

	static String rss(String... items) {
		// The content prefix is declared so that content:encoded is well-formed XML.
		StringBuilder feed = new StringBuilder("<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>");
		for (String item : items)
			feed.append("<item>").append(item).append("</item>");
		return feed.append("</channel></rss>").toString();
	}

	static String story(String title) {
		// A story's link becomes its page base and its CDATA paragraph becomes its content; for
		// example, story("A") gives the path /s/A and the data <p>A</p>.
		return "<title>" + title + "</title><link>http://feeds.example/s/" + title + "</link>"
				+ "<description>About " + title + "</description><content:encoded><![CDATA[<p>" + title + "</p>]]></content:encoded>";
	}

	interface Check {
		boolean done();
	}

	/** Runs the main looper, with the answers of the real network threads, until check is done. */
	static void waitFor(Check check) throws InterruptedException {
		// At most 200 rounds of 20 ms sleep, about 4 s, before it stops silently and leaves the
		// following assertion to report the failure.
		for (int i = 0; i < 200 && !check.done(); i++) {
			Thread.sleep(20);
			// The sleep gives worker threads real time, and idleFor then moves the paused clock 50
			// ms so that posted results and delayed work run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// One last idle lets work queued by the final result, such as a fragment transaction,
		// finish.
		idle();
	}

	/** Runs what the main looper has, fragment transactions and layout included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits until the loading view is gone: the content or the retry view shows. */
	static void settle(final MainActivity activity) throws InterruptedException {
		waitFor(new Check() {
			@Override
			public boolean done() {
				// Any state other than VISIBLE ends the wait, so both GONE and INVISIBLE count.
				return activity.findViewById(R.id.loading_ind).getVisibility() != View.VISIBLE;
			}
		});
	}

	MainActivity launch() throws InterruptedException {
		// setup() runs create, start, postCreate, resume and visible, so the menu request has
		// already been sent when it returns.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(activity);
		return activity;
	}

	static ListView list(android.support.v4.app.Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listView1);
	}

	static String titles(ListAdapter adapter) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			AmjiltNews news = (AmjiltNews) adapter.getItem(i);
			// A paired row's second story follows a plus; for example, B+C is a row holding B with
			// C in nextNews.
			titles.append(i > 0 ? "," : "").append(news.title).append(news.nextNews == null ? "" : "+" + news.nextNews.title);
		}
		return titles.toString();
	}

	static boolean showsRetry(MainActivity activity) {
		return activity.findViewById(R.id.network_eror).getVisibility() == View.VISIBLE;
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();

		assertEquals("Sport", activity.categories.get(0).title);
		assertEquals("http://feeds.example/c/world", activity.categories.get(1).url);
		assertSame(activity.mainFragment.homeFragment, activity.mainFragment.currentFragment);
		assertEquals("A,B+C,D+E,F+G,H+I", titles(list(activity.mainFragment.homeFragment).getAdapter()));
	}

	@Test
	public void homeStoryOpensAndBackGoesHomeThenLeaves() throws Exception {
		MainActivity activity = launch();
		FragmentMainActivity main = activity.mainFragment;

		list(main.homeFragment).getChildAt(0).performClick();
		idle();
		assertEquals("A", ((TextView) main.newsFragment.getView().findViewById(R.id.news_title)).getText().toString());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) main.newsFragment.getView().findViewById(R.id.news_content)).getLastLoadDataWithBaseURL();
		assertEquals("http://feeds.example/s/A", page.baseUrl);
		assertEquals("<p>A</p>", page.data);

		activity.onBackPressed();
		settle(activity);
		assertSame(main.homeFragment, main.currentFragment);

		// A single row that the list hands back for a pair shows both stories.
		ListView home = list(main.homeFragment);
		// Asks for position 1 while passing row 0, built for the single story A, as convertView,
		// to check that a recycled single row is refilled with both halves of a pair.
		View pair = home.getAdapter().getView(1, home.getChildAt(0), home);
		assertEquals("C", ((TextView) pair.findViewById(R.id.include2).findViewById(R.id.title_text)).getText().toString());

		// include2 is the second half of a pair row, here story C in row B+C.
		list(main.homeFragment).getChildAt(1).findViewById(R.id.include2).performClick();
		idle();
		assertEquals("C", main.newsFragment.news.title);
		// The feed is emptied before going back, so the empty list on return shows that home is
		// read again.
		put("/a/2/feed", rss());
		activity.onBackPressed();
		settle(activity);
		assertSame(main.homeFragment, main.currentFragment);
		assertEquals(0, list(main.homeFragment).getChildCount());

		// From home, backFragment declines and the activity finishes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuShowsACategoryWhoseStoryOpensAndBackReturns() throws Exception {
		MainActivity activity = launch();
		FragmentMainActivity main = activity.mainFragment;

		// The header's menu icon leads to the dialog from menuClickedListener, where item 0 is
		// Sport and item 1 is World.
		activity.findViewById(R.id.header_menu_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("World", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		settle(activity);
		ListView stories = list(main.categoryFragment);
		assertEquals("S1,S2", titles(stories.getAdapter()));

		// Position 1 opens S2 through the list's item click.
		stories.performItemClick(stories.getChildAt(1), 1, 1);
		idle();
		assertSame(main.newsFragment, main.currentFragment);
		assertEquals("S2", main.newsFragment.news.title);

		// Back steps from the story to the category list, then from the list to home; only the
		// second step needs settle, because home is read again.
		activity.onBackPressed();
		idle();
		assertSame(main.categoryFragment, main.currentFragment);
		activity.onBackPressed();
		settle(activity);
		assertSame(main.homeFragment, main.currentFragment);
	}

	@Test
	public void errorsShowRetryWhichLoadsTheMenuOrHome() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, checkConnection fails, so loadMenuDatas shows the retry view
		// without making a request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = controller.setup().get();
		FragmentMainActivity main = activity.mainFragment;
		assertTrue(showsRetry(activity));
		activity.findViewById(R.id.header_menu_image).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Online, with a failing home feed: the retry loads the menu, then home fails.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		pages.remove("/a/2/feed");
		activity.findViewById(R.id.network_eror).performClick();
		settle(activity);
		assertTrue(main.menuLoaded);
		assertTrue(showsRetry(activity));

		// A 200 answer that is not XML fails the same way as the 500, through getDomElement
		// returning null; menuLoaded is now true, so this retry goes to home.
		put("/a/2/feed", "Not a feed");
		activity.findViewById(R.id.network_eror).performClick();
		settle(activity);
		assertTrue(showsRetry(activity));

		put("/a/2/feed", rss(story("A")));
		activity.findViewById(R.id.network_eror).performClick();
		settle(activity);
		assertFalse(showsRetry(activity));
		list(main.homeFragment).getChildAt(0).performClick();
		idle();
		// Back from a story opened after the retries returns home instead of finishing.
		activity.onBackPressed();
		settle(activity);
		assertFalse(activity.isFinishing());
		assertSame(main.homeFragment, main.currentFragment);
	}

	@Test
	public void storyPictureReplacesThePlaceholder() throws Exception {
		// A real 4x4 PNG is served where the description's img src points, and its width shows
		// that the downloaded bitmap was set.
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		pages.put("/img/a.png", png.toByteArray());
		// The single story has a description holding only the picture and no content, so getImage
		// takes the description's src.
		put("/a/2/feed", rss("<title>A</title><description><![CDATA[<img src=\"http://feeds.example/img/a.png\">]]></description>"));
		MainActivity activity = launch();

		final ImageView thumb = (ImageView) list(activity.mainFragment.homeFragment).getChildAt(0).findViewById(R.id.featured_image);
		waitFor(new Check() {
			@Override
			public boolean done() {
				return thumb.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(4, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void scrollToRestOnLastRowLoadsMore() throws Exception {
		MainActivity activity = launch();
		activity.mainFragment.readCategory(activity.categories.get(0));
		settle(activity);
		final ListView stories = list(activity.mainFragment.categoryFragment);

		// The sport feed gains S3 before the scroll event, so the reload returns three stories.
		put("/c/sport/feed", rss(story("S1"), story("S2"), story("S3")));
		// Calls the list's scroll listener directly with SCROLL_STATE_IDLE; with only two rows the
		// last one is in view, so more is loaded and the adapter grows to three.
		shadowOf(stories).getOnScrollListener().onScrollStateChanged(stories, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Check() {
			@Override
			public boolean done() {
				return stories.getAdapter().getCount() == 3;
			}
		});
		assertEquals("S1,S2,S3", titles(stories.getAdapter()));
	}
}
