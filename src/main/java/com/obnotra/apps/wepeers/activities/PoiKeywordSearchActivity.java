/*
 * Lets the user pick a place and attach it to the currently checked meeting. Typing requests AMap
 * input tips, shown in a list; choosing a tip or a saved location runs an asynchronous POI search.
 * Its first hit fills addressCode and addressName and is drawn on the map. The search button then
 * sends that address to the server and appends it to a location history, kept as JSON in shared
 * preferences, which also feeds the saved-location list. Sending needs a finished search whose
 * keyword still matches the text box.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obnotra.apps.wepeers.adapters.AdapterLocalLocation;
import com.obnotra.apps.wepeers.adapters.AdapterSpinSearch;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.common.amapLib.AMapUtil;
import com.obnotra.apps.wepeers.objects.LocationItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map's marker and info-window handler, the text watcher, the POI search
 * listener and the click listener, so every callback shares the fields below.
 */
public class PoiKeywordSearchActivity extends FragmentActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, TextWatcher, PoiSearch.OnPoiSearchListener, View.OnClickListener {
	private AMap aMap;
	private ProgressDialog progDialog = null;
	private EditText editCity;
	/**
	 * Last keyword taken from the text box or a saved item; it is also shown in the search
	 * progress dialog.
	 */
	private String keyWord = "";
	private PoiResult poiResult;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private int currentPage = 0;
	private AutoCompleteTextView searchText;
	private ListView adapterSearch;
	private LinearLayout lnTextSearch;
	/**
	 * Both stay empty until a POI result arrives or a saved location is picked, and sendAddress
	 * refuses to send while either is empty.
	 */
	private String addressCode = "";
	private String addressName = "";
	private static final String LOG_TAG = PoiKeywordSearchActivity.class
			.getSimpleName();
	private ListView adapterLocal;
	/**
	 * Gates whether a tip response may open the tip list; it is cleared after a tip is chosen and
	 * set back to true by the next tip response that shows nothing.
	 */
	public boolean checkOnfocus = false;
	public AdapterLocalLocation adapterSearchLocation;
	private LocationItem detailAddress;
	private ArrayList<NameValuePair> nameValuePairs;
	private ProgressDialog pd;
	private TextView searButton;
	/**
	 * Keyword of the most recent doSearchQuery, compared with the text box by searchButton.
	 */
	private String searchedKeyWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poisearch_activity);
		init();
		// Must run after init, because it uses adapterLocal, which setUpMap looks up.
		setLocationLocalView();

	}

	private void init() {
		if (aMap == null) {
			// The null check keeps the map lookup and listener wiring to a single run; the layout
			// must contain the map fragment with this id.
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			setUpMap();
		}
	}

	/**
	 * Sends the selected address to the server for the checked meeting.
	 */
	public void sendAddress(String keyWork) {
		if (!addressCode.equals("") && !addressName.equals("")) {

			pd = new ProgressDialog(this);
			pd.setMessage("\u8f7d\u5165");
			pd.setCanceledOnTouchOutside(true);
			pd.show();

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function",
					"set_meeting_address"));
			nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
					.getInstance().getUid()));
			nameValuePairs.add(new BasicNameValuePair("token", AppUtil
					.getInstance().getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil
					.getInstance().getMeetingItemCheck().getMeetingId()));
			nameValuePairs.add(new BasicNameValuePair("address", addressName));
			nameValuePairs.add(new BasicNameValuePair("address_code", addressCode));
			// The location is saved to history before the request starts, so it is recorded even
			// if the server call fails.
			saveLocalLocation(new LocationItem(addressName, keyWork,
					addressCode));
			// On success the dialog closes, two update flags are set on the AppUtil singleton and
			// the activity finishes; on failure only a status "0" message is logged and the screen
			// stays open.
			AccountAsync ac = new AccountAsync(this, new Delegate() {

				@Override
				public void onSuccess(String resul) {
					// ** Cancel dialog
					pd.dismiss();
					AppUtil.getInstance().setCheckDataUpadte(true);
					APIHelper api = new APIHelper(resul);

					Log.e(LOG_TAG, resul);
					AppUtil.getInstance().setChkDataUpdateLocation(true);
					finish();
				}

				@Override
				public void onFail(String resul) {
					// ** Cancel dialog
					pd.dismiss();
					APIHelper api = new APIHelper(resul);
					if (api.getString("status").equals("0")) {
						Log.e(LOG_TAG, api.getString("msg"));
					}
				}

			}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);

			// The request is pushed onto the stack AppUtil keeps for this activity before
			// startCallApi is called.
			AppUtil.getInstance().getStackApp(this).push(ac);

			AppUtil.getInstance().startCallApi(this);
		} else
			Toast.makeText(this, "No result", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Appends a location to the list stored in shared preferences.
	 */
	public void saveLocalLocation(LocationItem locationItem) {
		// Reads the whole history (limit -1, so nothing is trimmed), appends the item and rewrites
		// everything as {"location": [...]} under the key "location". An item that fails to
		// serialize is skipped. There is no de-duplication, so the same place saved twice appears
		// twice.
		JSONObject jsonObject = new JSONObject();
		List<LocationItem> list = getLocalLocation(-1);
		list.add(locationItem);
		JSONArray jsonArray = new JSONArray();
		JSONObject json;
		for (LocationItem location : list) {
			json = new JSONObject();
			try {
				json.put("nameLocation", location.getNameLocation());
				json.put("desLocation", location.getDesLocation());
				json.put("codeLocation", location.getCodeLocation());
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			jsonArray.put(json);
		}
		try {
			jsonObject.put("location", jsonArray);
			SharedPreferencesHelper.saveDataToSharePreferces(this, "location",
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e(LOG_TAG, "co loi " + jsonObject.toString());
	}

	/**
	 * Reads the stored locations from shared preferences.
	 */
	public List<LocationItem> getLocalLocation(int limit) {
		String data = SharedPreferencesHelper.getStringFromSharePreferces(this,
				"location");
		APIHelper api = new APIHelper(data);
		List<LocationItem> locationItems = null;
		if (api != null) {
			JSONArray jsonArray = api.getJSONArray("location");
			locationItems = new ArrayList<LocationItem>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						api = new APIHelper(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					LocationItem locationItem = new LocationItem(api
							.getString("nameLocation"), api
							.getString("desLocation"), api
							.getString("codeLocation"));
					locationItems.add(locationItem);
					if (limit > 0 && locationItems.size() > limit) {
						locationItems.remove(0);
					}
				}
			}
		}
		Log.e(LOG_TAG, data + " size = " + locationItems.size());
		return locationItems;
	}

	/**
	 * Looks up the views and wires the listeners; the text watcher on the search box is what
	 * drives the tip requests.
	 */
	private void setUpMap() {
		searButton = (TextView) findViewById(R.id.searchButton);
		searButton.setOnClickListener(this);
		adapterLocal = (ListView) findViewById(R.id.adapterLocal);
		searchText = (AutoCompleteTextView) findViewById(R.id.keyWord);
		searchText.addTextChangedListener(this);
		lnTextSearch = (LinearLayout) findViewById(R.id.lnTextSearch);
		adapterSearch = (ListView) findViewById(R.id.adapterSearch);
		lnTextSearch.setOnClickListener(this);
		findViewById(R.id.btChatBackPress).setOnClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);

	}

	/**
	 * Empty text gives a toast. Text that differs from the last searched keyword also gives a
	 * toast, so the user must pick a tip or a saved place, letting a search run, before the
	 * address is sent.
	 */
	public void searchButton() {
		keyWord = AMapUtil.checkEditText(searchText);
		if ("".equals(keyWord)) {
			Toast.makeText(this, "No place have been found",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!keyWord.equals(searchedKeyWord.trim())) {
			Toast.makeText(this, "No result", Toast.LENGTH_SHORT).show();
			return;
		} else {
			sendAddress(keyWord);
		}
	}

	/**
	 * Pages forward only while currentPage is below pageCount - 1: with 3 pages and currentPage 2
	 * it shows a toast instead. The new page arrives in onPoiSearched.
	 */
	public void nextButton() {
		if (query != null && poiSearch != null && poiResult != null) {
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);
				poiSearch.searchPOIAsyn();
			} else {
				Toast.makeText(this, "No result",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * One dialog is reused across searches. It cannot be cancelled and is dismissed in
	 * onPoiSearched whatever the result code.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("????:\n" + keyWord);
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Shows at most the 6 newest saved locations. A tap takes the stored code and name directly
	 * and keeps detailAddress, so onPoiSearched writes them over the first hit instead of the ones
	 * the search returns.
	 */
	public void setLocationLocalView() {
		adapterSearchLocation = new AdapterLocalLocation(this,
				getLocalLocation(6));
		adapterLocal.setAdapter(adapterSearchLocation);
		adapterSearchLocation.notifyDataSetChanged();
		adapterLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				detailAddress = (LocationItem) adapterSearchLocation.getListItem()
						.get(position);
				searchText.setText(detailAddress.getNameLocation());

				addressCode = detailAddress.getCodeLocation();
				addressName = detailAddress.getNameLocation();
				searchText.setText(addressName);
				keyWord = addressName;

				doSearchQuery(detailAddress.getNameLocation());
			}
		});

	}

	/**
	 * Starts an asynchronous POI search for the given keywords, one result per page.
	 */
	protected void doSearchQuery(String keyWords) {
		showProgressDialog();
		currentPage = 0;
		searchedKeyWord = keyWords;
		query = new PoiSearch.Query(keyWords, "", "??");
		Log.i("keyWords ", "" + keyWords);
		query.setPageSize(1);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		marker.showInfoWindow();
		Log.i("Marked 1 = ", marker.getTitle());
		Log.i("Get possition  = ", marker.getPosition().latitude + " asd "
				+ marker.getPosition().longitude);

		Log.i("Get id = ", marker.getId());

		// Returning false leaves the event to the map's default marker handling as well.
		return false;

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both info-window methods makes the map use its default info window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Suggested cities are only logged, never shown to the user.
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "????\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "????:" + cities.get(i).getCityName() + "????:"
					+ cities.get(i).getCityCode() + "????:"
					+ cities.get(i).getAdCode() + "\n";
		}
		Log.wtf(LOG_TAG, infomation);

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change starts a new tip request, even for empty text, which only hides the list
		// first.
		final String newText = s.toString().trim();
		if (newText.equals("")) {
			adapterSearch.setVisibility(View.INVISIBLE);
		}
		Inputtips inputTips = new Inputtips(this,
				new Inputtips.InputtipsListener() {

					public List<String> listString;

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// Only a zero code with a non-null list is handled; other responses are
						// dropped without notice.
						if (rCode == 0) {
							if (tipList != null) {
								listString = new ArrayList<String>();
								for (int i = 0; i < tipList.size(); i++) {
									listString.add(tipList.get(i).getName());
								}
								Log.i("checked ", "" + checkOnfocus);
								if (listString != null && listString.size() > 0 && checkOnfocus) {
									if (adapterSearch.getVisibility() == View.INVISIBLE) {
										adapterSearch.startAnimation(AnimationUtils.loadAnimation(
												PoiKeywordSearchActivity.this,
												R.anim.search_show_list));
										adapterSearch.setVisibility(View.VISIBLE);
									}
									Log.i("checked ", "" + checkOnfocus);
									AdapterSpinSearch aAdapter = new AdapterSpinSearch(
											getApplicationContext(),
											listString, newText);
									adapterSearch.setAdapter(aAdapter);
									adapterSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {

											Log.i("Search with text = ",
													listString.get(position));

											// setText fires onTextChanged again, and checkOnfocus
											// being false stops that response from reopening the
											// list; it then sets the flag back to true.
											searchText.setText(listString.get(position));
											// Clearing detailAddress lets the search result keep
											// its own code and name.
											detailAddress = null;
											doSearchQuery(searchText.getText().toString().trim());
											adapterSearch.setVisibility(View.INVISIBLE);
											checkOnfocus = false;
										}
									});
									aAdapter.notifyDataSetChanged();
								} else {
									checkOnfocus = true;
									Log.i("checked ", "" + checkOnfocus);
								}

							}
						}
					}
				});
		try {
			inputTips.requestInputtips(newText, "??");
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dissmissProgressDialog();
		if (rCode == 0) {
			poiResult = result;
			if (result != null && result.getQuery() != null && poiResult != null
					&& poiResult.getPois() != null && poiResult.getPois().size() > 0) {
				// A result for any query other than the current one, for example an older search,
				// is ignored without a toast.
				if (result.getQuery().equals(query)) {
					List<PoiItem> poiItems = poiResult.getPois();

					Log.d("code",  poiResult.getPois().get(0).getAdCode());
					Log.d("code",  poiResult.getPois().get(0).getAdName());
					// A location picked from the saved list keeps its stored code and name
					if (detailAddress != null) {
						poiResult.getPois().get(0).setAdCode(detailAddress.getCodeLocation());
						poiResult.getPois().get(0).setAdName(detailAddress.getNameLocation());
						detailAddress = null;
					}
					// The first POI's administrative code and name become the address that
					// sendAddress will send.
					addressCode = poiResult.getPois().get(0).getAdCode();
					addressName = poiResult.getPois().get(0).getAdName();
					Log.d("code wq",  poiResult.getPois().get(0).getAdCode());
					Log.d("code qwe",  poiResult.getPois().get(0).getAdName());

					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();
					if (poiItems != null && poiItems.size() > 0) {
						// The map is cleared so that only the new result is drawn, and the camera
						// is then zoomed to fit it.
						aMap.clear();
						PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						Toast.makeText(this, "No result",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "No result",
						Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "Error network",
					Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "Error key", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "No result", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btChatBackPress:
			finish();
			break;
		case R.id.searchButton:
			searchButton();
			break;

		case R.id.lnTextSearch:
			// Tapping the placeholder row swaps it for the editable search box and focuses it.
			lnTextSearch.setVisibility(View.INVISIBLE);
			searchText.setVisibility(View.VISIBLE);
			searchText.requestFocus();

			break;
		}

	}

}
