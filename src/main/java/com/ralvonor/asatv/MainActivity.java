/*
 * Shows a grouped list of video channels loaded from a server and opens the chosen channel in a
 * player, with ads shown around that flow. onCreate builds the search box and banner and starts
 * ChannelLoader, which downloads and decrypts a JSON channel list off the main thread and fills
 * channels, channelNames and channelGroups. The loader's onPostExecute then adds one title and
 * grid per non-empty category to contentLayout and refreshes the search suggestions. A chosen
 * channel is written into the static AppConfig fields so toFull can reopen the last choice. The
 * options menu and dialogs cover search, language, feedback, rating, exit and update prompts.
 */
package com.ralvonor.asatv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonor.asatv.libter.CustomVideoPlayer;
import com.ralvonor.asatv.libter.LibraryInitializer;
import com.ralvonor.asatv.totallibs.UrlSigner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity {

	/**
	 * Filled in step with channels, so index i in both lists names the same channel; the search
	 * adapter wraps this list directly.
	 */
	ArrayList<String> channelNames;
	/**
	 * Holds one list per server category, even an empty one, so index i lines up with
	 * ChannelLoader.categoryNames[i].
	 */
	ArrayList<ArrayList<Channel>> channelGroups = new ArrayList<ArrayList<Channel>>();
	/**
	 * Sized to maxSections and indexed by category; slots for empty categories stay null.
	 */
	TextView[] sectionTitles;
	ExpandableHeightGridView[] sectionGrids;
	/**
	 * After loading this holds only the adapter of the last non-empty category.
	 */
	AppListAdapter sectionAdapter;
	ArrayList<Channel> channels;
	final int maxSections = 100;

	private String currentServerUrl = unnamed.AppConfig.videoUrl;

	private AutoCompleteTextView searchInput;
	final Context context = this;
	private ArrayAdapter<String> searchAdapter;

	private Menu optionsMenu;

	Locale locale;
	LinearLayout bannerContainer;

	private AdView bannerAdView;

	LinearLayout contentLayout;
	/**
	 * Created at field initialisation with this activity as its context; showAdByMode and the
	 * lifecycle methods all use this one instance.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	InterstitialAd interstitialAd;

	/**
	 * 
	 * @function: load interstitial ad
	 */
	public void loadInterstitialAd() {
		// Each call builds a new interstitial that shows itself as soon as it has loaded, so there
		// is no gap between loading and display.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(unnamed.AppConfig.interstitialAdUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The running package name is compared with a name built from characters; finish() only
		// schedules the close, so the rest of onCreate still runs.
		String v = String.valueOf(new char[] { 'c', 'o', 'm', '.', 'b', 'i', 'l', 'a', 'p', 'a', '.', 'a', 's', 'a', 't', 'v' });
		if (!getPackageName().equals(v))
			finish();

		try {
			// Failures are ignored here; showResults calls the same initializer again once the
			// channel list has loaded.
			LibraryInitializer.initialize(this);
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_main);

		// ----------- Show banner ------------
		setupBannerAd();

		this.channels = new ArrayList<Channel>();
		this.channelNames = new ArrayList<String>();
		// The adapter is backed by channelNames, which is empty now and filled by ChannelLoader,
		// so suggestions appear only after searchAdapter.notifyDataSetChanged().
		this.searchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channelNames);
		this.searchInput = (AutoCompleteTextView) findViewById(R.id.autoComplete);
		this.searchInput.setAdapter(searchAdapter);
		// A threshold of 1 makes suggestions drop down after a single typed character.
		this.searchInput.setThreshold(1);

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loop uses channelNames.size() to bound channels because both lists grow
				// together; the first channel whose name equals the picked text wins, thanks to
				// the break.
				for (int i = 0; i < channelNames.size(); i++) {
					if (parent.getItemAtPosition(position).equals(channels.get(i).getChannelName())) {
						// The choice is stored in static AppConfig fields rather than only in the
						// intent, which is what lets toFull replay it later.
						unnamed.AppConfig.channelName = channels.get(i).getChannelName();
						unnamed.AppConfig.videoUrl = channels.get(i).getUrls();
						unnamed.AppConfig.idfpt = channels.get(i).getIdfpt();
						// URLs containing "youtube.com" go to WatchActivity with just the URL; all
						// others go to the custom player, which also gets the title and idfpt.
						if (unnamed.AppConfig.videoUrl.contains("youtube.com")) {
							Intent intent = new Intent(MainActivity.this, WatchActivity.class);
							intent.putExtra("server", unnamed.AppConfig.videoUrl);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this, CustomVideoPlayer.class);
							intent.putExtra("title", unnamed.AppConfig.channelName);
							intent.putExtra("server", unnamed.AppConfig.videoUrl);
							intent.putExtra("idfpt", unnamed.AppConfig.idfpt);
							context.startActivity(intent);
						}

						// An ad follows only when the random draw from 1 to adFrequency returns 1;
						// with adFrequency 3 the draw picks from 1, 2 and 3.
						if (unnamed.NetUtils.randomInRange(1, unnamed.AppConfig.adFrequency) == 1) {
							showAdByMode();
						}

						break;
					}
				}
			}
		};
		this.searchInput.setOnItemClickListener(itemClickListener);

		try {
			StartAppSDK.init(this, unnamed.AppConfig.startAppDeveloperId, unnamed.AppConfig.startAppAppId, true);

			if (unnamed.AppConfig.splashMode == 1) {
				StartAppAd.showSplash(this, savedInstanceState);
			}

			// The range here is adFrequency + 2, so the start-up interstitial is drawn less often
			// than the click ad: with adFrequency 3 it picks from 1 to 5.
			if (unnamed.NetUtils.randomInRange(1, unnamed.AppConfig.adFrequency + 2) == 1) {
				loadInterstitialAd();
			}
		} catch (Exception e) {
		}

		// contentLayout is assigned after execute, but onPostExecute runs on the main thread, so
		// it cannot run before onCreate returns and the field is set.
		new ChannelLoader().execute();
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
	}

	/**
	 * Mode 1 loads an AdMob interstitial that shows itself on load; mode 2 shows the StartApp ad
	 * that is already cached and then loads the next one; any other mode shows nothing.
	 */
	private void showAdByMode() {
		// show adv by flag show
		switch (unnamed.AppConfig.interstitialMode) {

		case 1:
			loadInterstitialAd();
			break;

		case 2:
			// startapp
			startAppAd.showAd();
			startAppAd.loadAd();
			break;
		}
	}

	/**
	 * Mode 1 puts an AdMob banner into the bannerAdmob container and mode 2 puts a StartApp banner
	 * there; any exception is swallowed so a banner problem cannot stop start-up.
	 */
	private void setupBannerAd() {
		try {
			switch (unnamed.AppConfig.bannerMode) {
			// show adv by flag show
			case 1:
				bannerAdView = new AdView(this);
				bannerAdView.setAdSize(AdSize.BANNER);
				bannerAdView.setAdUnitId(unnamed.AppConfig.bannerAdUnitId);
				bannerAdView.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}

					@Override
					public void onAdLeftApplication() {
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdLoaded() {
					}
				});
				bannerContainer = (LinearLayout) findViewById(R.id.bannerAdmob);
				RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				bannerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				bannerContainer.addView(bannerAdView, bannerParams);

				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAdView.loadAd(adRequest);
				break;

			case 2:
				bannerContainer = (LinearLayout) findViewById(R.id.bannerAdmob);
				Banner bannerStartApp = new Banner(startAppAd.getContext());
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				bannerContainer.addView(bannerStartApp, ll);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reopens whatever channel AppConfig last held, using the same YouTube-or-player choice as the
	 * search click, but it always calls showAdByMode rather than drawing at random; the View
	 * argument is unused.
	 */
	public void toFull(View v) {
		if (unnamed.AppConfig.videoUrl.contains("youtube.com")) {
			Intent intent = new Intent(this, WatchActivity.class);
			intent.putExtra("server", unnamed.AppConfig.videoUrl);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CustomVideoPlayer.class);
			intent.putExtra("title", unnamed.AppConfig.channelName);
			intent.putExtra("server", unnamed.AppConfig.videoUrl);
			intent.putExtra("idfpt", unnamed.AppConfig.idfpt);
			startActivity(intent);
		}

		showAdByMode();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The StartApp ad object needs the activity's resume and pause events forwarded to it.
		startAppAd.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// style the action bar and add the menu items
		try {
			// The platform action bar title view is looked up by resource name; if it is absent
			// the cast or call throws and the catch just skips the styling.
			TextView titleTV = (TextView) findViewById(super.getResources().getIdentifier("action_bar_title", "id", "android"));
			titleTV.setTextColor(super.getResources().getColor(R.color.text_title));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(super.getResources().getColor(R.color.background_title)));
			getSupportActionBar().setHomeButtonEnabled(true);
		} catch (Exception e) {
		}

		getMenuInflater().inflate(R.menu.menu_list, menu);
		this.optionsMenu = menu;

		// on API 11+, feed search view queries into the autocomplete input
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Each change in the action bar search view is copied into the autocomplete
					// field and its drop-down is forced open; returning true marks the change as
					// handled.
					searchInput.setText(newText);
					searchInput.showDropDown();
					return true;
				}
			});
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item is tested on its own and every path still reaches super.onOptionsItemSelected.
		if (item.getItemId() == android.R.id.home) {
			showExitDialog();
		}

		if (item.getItemId() == R.id.action_more) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(unnamed.AppConfig.moreAppsUrl)));

		}

		if (item.getItemId() == R.id.action_lang) {
			showLanguageDialog();

		}

		if (item.getItemId() == R.id.action_mail) {
			try {
				// Targets one mail app's compose activity by explicit class name; if that app is
				// missing, startActivity throws and the catch opens its store page instead.
				final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { unnamed.AppConfig.contactEmail });
				emailIntent.setData(Uri.parse(unnamed.AppConfig.contactEmail));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, super.getResources().getString(R.string.Feedback) + " app "
						+ super.getResources().getString(R.string.app_name));
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "...");
				startActivity(emailIntent);
			} catch (Exception e) {
				final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				emailIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gm"));
				startActivity(emailIntent);

			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers three buttons: Quit finishes this activity, Rate opens the store page for
	 * AppConfig.marketPackageName, and Skip only closes the dialog.
	 */
	public void showExitDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(super.getResources().getString(R.string.app_name));
		dialogBuilder.setMessage(super.getResources().getString(R.string.doyou));
		dialogBuilder.setIcon(R.drawable.ic_launcher);

		dialogBuilder.setPositiveButton(super.getResources().getString(R.string.Quit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();

			}
		});

		dialogBuilder.setNegativeButton(super.getResources().getString(R.string.Rate), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + unnamed.AppConfig.marketPackageName));
				startActivity(rate);

			}
		});

		dialogBuilder.setNeutralButton(super.getResources().getString(R.string.Skip), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialogBuilder.show();
	}

	public void showLanguageDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(super.getResources().getString(R.string.Language));
		dialogBuilder.setMessage(super.getResources().getString(R.string.SelectLanguage));
		dialogBuilder.setIcon(R.drawable.tivi50);

		dialogBuilder.setPositiveButton(super.getResources().getString(R.string.En), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				changeLanguage("en");

			}
		});

		dialogBuilder.setNegativeButton(super.getResources().getString(R.string.Vi), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				changeLanguage("vi");

			}
		});

		dialogBuilder.show();
	}

	/**
	 * Updating the shared Resources configuration does not redraw views that already exist, so the
	 * activity starts a fresh copy of itself and finishes, and the new copy inflates with the
	 * chosen locale.
	 */
	public void changeLanguage(String lang) {
		locale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
		startActivity(new Intent(MainActivity.this, MainActivity.class));
		finish();
	}

	/**
	 * AsyncTask of managing ChannelList
	 */
	private class ChannelLoader extends AsyncTask<Void, Void, Boolean> {
		String[] categoryNames;
		/**
		 * Starts at 1 but is overwritten with the JSON array length before showResults reads it on
		 * success; on failure showResults does not use it.
		 */
		int categoryCount = 1;
		private String error = null;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		/**
		 * Sends a POST with no body and returns the response text, or null on any encoding,
		 * protocol or I/O error; the client's connection manager is shut down in every case.
		 */
		public String downloadText(String url) {
			String response = null;
			DefaultHttpClient client = new DefaultHttpClient();

			try {
				HttpPost request = new HttpPost(url);
				HttpResponse httpResponse = client.execute(request);
				HttpEntity entity = httpResponse.getEntity();
				response = EntityUtils.toString(entity);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return response;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Built once and reused for both the channel list request and the stats request below.
			String signedParams = UrlSigner.buildSignedQuery(unnamed.AppConfig.statsPath);
			String jsonString;
			try {
				// Get channel from DataServer
				String url = unnamed.NetUtils.appendDeviceParams(unnamed.AppConfig.channelListUrl + "?package=" + MainActivity.this.getPackageName() + "&did=" + unnamed.AppConfig.aesKey);

				// A signed query of length 0 or 1 is not appended.
				if (signedParams.length() > 1) {
					url += "&" + signedParams;
				}
				// The response is AES-decrypted with the Base64-decoded channelKey; if the
				// download returned null, any failure here falls into the catch below and the load
				// reports false.
				jsonString = unnamed.AesHelper.decryptAes(downloadText(url), unnamed.NetUtils.base64Decode(unnamed.AppConfig.channelKey));

				JSONArray jsonArray_Group = new JSONArray(jsonString);
				categoryCount = jsonArray_Group.length();
				// Number of group
				categoryNames = new String[categoryCount];
				// Parse the channels of each group
				for (int i = 0; i < categoryCount; i++) {
					JSONObject obj_group = jsonArray_Group.getJSONObject(i);
					String categoryName = obj_group.getString("categoryName");
					categoryNames[i] = categoryName;
					JSONArray jsonArray = obj_group.getJSONArray("channelList");
					ArrayList<Channel> channelList = new ArrayList<Channel>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject obj = jsonArray.getJSONObject(j);
						String channelName = obj.getString("channelName");
						String thumbnail = obj.getString("thumbnail");
						String urls = obj.getString("urls");
						String idfpt = obj.getString("idfpt");
						// Channels with an empty urls value are dropped, but their category is
						// still added, perhaps with an empty list.
						if (urls.length() > 0) {
							Channel data = new Channel(thumbnail, urls, channelName, idfpt);
							channelList.add(data);
							channels.add(data);
							channelNames.add(data.getChannelName());
						}
					}
					// keep one entry per category so indexes match categoryNames
					channelGroups.add(channelList);
				}
			} catch (Exception e) {
				// Any parse, network or decryption failure makes the whole load report false, and
				// showResults then shows an error toast instead of building sections.
				return false;
			}

			// The stats calls have their own catch, so a failure there never changes the
			// successful result of the channel load.
			try {
				// Hit 1 url
				if (unnamed.AppConfig.statsEnabled == 1) {
					String fetch_url = unnamed.AppConfig.statsBaseUrl + unnamed.AppConfig.statsPath + "?" + signedParams;
					fetch_url = unnamed.NetUtils.appendDeviceParams(fetch_url);
					if (unnamed.AppConfig.statsFetchEnabled == 1) {
						downloadText(fetch_url);
						unnamed.NetUtils.fetchToken(fetch_url);
					}
				}
				// Hit 2 url
				if (unnamed.AppConfig.pingEnabled == 1) {
					downloadText(unnamed.AppConfig.pingUrl);
				}
			} catch (Exception e) {
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResults(result);
		}

		/**
		 * Runs on the main thread: it closes the progress dialog, runs the update check and
		 * library initializer with their errors ignored, and then either builds the category views
		 * or shows an error.
		 */
		protected void showResults(Boolean result) {
			progressDialog.dismiss();
			try {
				MainActivity.this.checkForUpdate();
			} catch (Exception e) {
			}
			try {
				LibraryInitializer.initialize(MainActivity.this);
			} catch (Exception e) {
			}
			if (result) {
				sectionTitles = new TextView[maxSections];
				sectionGrids = new ExpandableHeightGridView[maxSections];
				for (int i = 0; i < categoryCount; i++) {

					// Empty categories get no title or grid, but their index is skipped rather
					// than reused, so titles stay paired with their own channel lists.
					if (channelGroups.get(i).size() > 0) {
						sectionAdapter = new AppListAdapter(MainActivity.this, channelGroups.get(i));
						sectionTitles[i] = new TextView(MainActivity.this);
						sectionTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						sectionTitles[i].setText(" " + categoryNames[i]);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						// Layout params take heights in pixels, so the title row is 60 px high on
						// every screen density.
						params.height = 60;
						sectionTitles[i].setLayoutParams(params);
						sectionTitles[i].setBackgroundColor(0x13141010);
						sectionGrids[i] = new ExpandableHeightGridView(MainActivity.this);
						sectionGrids[i].setExpanded(true);
						sectionGrids[i].setAdapter(sectionAdapter);
						// Expanded mode lets the grid grow to its full height inside the scrolling
						// contentLayout, with four channels per row.
						sectionGrids[i].setNumColumns(4);

						contentLayout.addView(sectionTitles[i]);
						contentLayout.addView(sectionGrids[i]);
					}
				}
				// Only the adapter built last is notified, if any category had channels. Earlier
				// section adapters were created after their data was already complete.
				if (sectionAdapter != null)
					sectionAdapter.notifyDataSetChanged();
				searchAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(MainActivity.this, "Error!!!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * shows the update dialog when a newer version is available
	 */
	private void checkForUpdate() {
		// If the package lookup fails, getVersionCode returns 0, so any positive latestVersionCode
		// triggers the prompt.
		int localCode = getVersionCode();
		if (unnamed.AppConfig.latestVersionCode > localCode) {
			showUpdateDialog(unnamed.AppConfig.latestVersionName, unnamed.AppConfig.updateUrl);
		}

	}

	/**
	 * @return application's version code
	 */
	public int getVersionCode() {
		int v = 0;
		try {
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}

	/**
	 * ask user if they want to download new version or not
	 */
	public void showUpdateDialog(final String version, final String url) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.dialog_update_title));
		// The version name is filled into the first format placeholder of the localized dialog
		// text.
		dialogBuilder.setMessage(String.format(getResources().getString(R.string.dialog_update_content), version));
		dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(update);
			}
		});
		dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.show();
	}

}
