/*
 * Shows a map inside ExpertActivity that follows the device position and lets the user look up
 * places by keyword. onCreateView wires the search widgets first, then creates the MapView and
 * passes it the fragment's lifecycle calls in onResume, onPause and onDestroyView. setUpMap
 * installs a LocationSource: when the map activates it, a network location manager is created and
 * each successful fix goes to the map's callback, and deactivate clears both again. Tapping the
 * search bar switches to a result list and runs search, which queries points of interest
 * asynchronously and fills that list through AdapterLocalLocation; choosing a result switches the
 * views back. mListener and mAMapLocationManager are the state shared by the location callbacks
 * and search.
 */
package com.obnotra.apps.wepeers.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterLocalLocation;
import com.obnotra.apps.wepeers.objects.LocationItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

public class Frag_Location extends Fragment {

    private static String LOG_TAG = Frag_Location.class
            .getSimpleName();



    /**
     * Map controller taken from mapView in onCreateView; it is null before that, so setUpMap and
     * search depend on the view having been created.
     */
    private AMap aMap;
    private MapView mapView;
    private EditText edTextSearch;

    //////////widget search/////////
    private LinearLayout lnTextSearch,lnListLocation;
    private TextView txtSearchBt;
    private ListView listSearchLocation;
    private AdapterLocalLocation adapterSearch;
    /**
     * Replaced by a new list on every search response rather than appended to, so the adapter only
     * ever shows the latest results.
     */
    private List<LocationItem> listLocation;
    /**
     * Assigned in onCreateView by casting the host activity, so hosting this fragment in any other
     * activity throws ClassCastException there.
     */
    public ExpertActivity parent;
    private ImageView btChatBackPress;

    //////// input tip//////////
    private Inputtips inputTips;

    /**
     * Created lazily in activate and set back to null in deactivate, so a non-null value means
     * location updates were requested and not yet torn down.
     */
    private LocationManagerProxy mAMapLocationManager;


    /**
     * The map's callback for position fixes; it is only non-null between activate and deactivate,
     * which is why the fix handler checks it before use.
     */
    private LocationSource.OnLocationChangedListener mListener;


    public Frag_Location() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_location, container, false);

        // parent must be set before initWiget, which calls parent.hidenAndShowBottomBar at once
        // and uses parent in its click handlers.
        parent = (ExpertActivity) getActivity();
        initWiget(view);

        mapView = (MapView) view.findViewById(R.id.map);
        // The MapView only works once it gets the fragment's lifecycle calls; this onCreate pairs
        // with the onResume, onPause and onDestroyView forwards below.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // setUpMap uses both aMap and mapView, so it must run after both are assigned.
        setUpMap();

        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before super.onDestroyView so it releases its resources while its
        // view still exists.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Binds the search and list widgets and attaches their handlers; it also hides the host's
     * bottom bar each time the view is built.
     */
    public void initWiget(View v) {
        parent.hidenAndShowBottomBar(false);
        edTextSearch = (EditText) v.findViewById(R.id.edTextSearch);
        lnTextSearch = (LinearLayout) v.findViewById(R.id.lnTextSearch);
        listSearchLocation = (ListView) v.findViewById(R.id.listSearchLocation);
        lnListLocation = (LinearLayout) v.findViewById(R.id.lnListLocation);

        btChatBackPress = (ImageView) v.findViewById(R.id.btChatBackPress);
        txtSearchBt = (TextView) v.findViewById(R.id.txtSearchBt);

        txtSearchBt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to ACTION_DOWN, so one key press triggers one request instead of
                // two; returning false leaves the key to the normal text handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && inputTips != null) {
                    try {
                        inputTips.requestInputtips(txtSearchBt.getText().toString().trim(), "");
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        lnTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enters search mode: the edit field and result list become visible and the search
                // bar and local list are hidden; the item click handler below reverses exactly
                // these four views.
                edTextSearch.setVisibility(View.VISIBLE);
                lnTextSearch.setVisibility(View.GONE);
                lnListLocation.setVisibility(View.GONE);
                listSearchLocation.setVisibility(View.VISIBLE);
                // Uses whatever text the field holds when the bar is tapped, trimmed; an empty
                // field passes an empty keyword to search.
                search(edTextSearch.getText().toString().trim());
                txtSearchBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });

        listSearchLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaves search mode by restoring the four visibilities changed when the search
                // bar was tapped; the chosen position is not read.
                edTextSearch.setVisibility(View.GONE);
                lnTextSearch.setVisibility(View.VISIBLE);
                lnListLocation.setVisibility(View.VISIBLE);
                listSearchLocation.setVisibility(View.GONE);

            }
        });


        btChatBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation is left to the host activity.
                parent.onBackPressed();
            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The map calls activate when the my-location layer is switched on (setMyLocationEnabled
        // below) and deactivate when it is switched off.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
                // Guards against a second activate creating a second manager and a second stream
                // of updates.
                if (mAMapLocationManager == null) {
                    mAMapLocationManager = LocationManagerProxy.getInstance(parent);
                    // Network positioning, with at least 6000 ms and 10 metres between updates.
                    mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 6000, 10, new AMapLocationListener() {
                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }

                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            // Fixes that arrive after deactivate are dropped because mListener is
                            // null by then; only error code 0 reaches the map, and any other code
                            // is logged instead.
                            if (mListener != null && aMapLocation != null) {
                                if (aMapLocation != null
                                        && aMapLocation.getAMapException().getErrorCode() == 0) {
                                    mListener.onLocationChanged(aMapLocation);// 显示系统箭头（定位成功才显示
                                } else {
                                    Log.e("AmapErr", "Location ERR:" + aMapLocation.getAMapException().getErrorCode());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void deactivate() {
                // Cleared first so that any fix still in flight is ignored by the handler above.
                mListener = null;
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(new AMapLocationListener() {
                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }

                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {

                        }
                    });
                    mAMapLocationManager.destroy();
                }
                // Set to null even when it already was, so the next activate always builds a fresh
                // manager.
                mAMapLocationManager = null;
            }
        });// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // On down and up this calls requestDisallowInterceptTouchEvent(false), which lets ancestor
        // views intercept the gesture; returning true marks every touch event as handled by this
        // listener.
        mapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        mapView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });


        // A default MyLocationStyle, with no custom icon or colours set.
        aMap.setMyLocationStyle(new MyLocationStyle());// 设置myLocationStyle


    }

    /**
     * Starts a place search for the keyword; the result list is filled later, when the response
     * arrives.
     */
    public void search(String KeyWORD) {
        PoiSearch.Query query = new PoiSearch.Query(
                KeyWORD, "", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查第一页

        // The search is built with the host activity as its context, so parent must already be
        // set.
        PoiSearch poiSearch = new PoiSearch(parent, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // A non-null result with at least one POI counts as success; a null result, a null
                // list or an empty list all go to the else branch.
                if (poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                    for (int i = 0; poiResult.getPois().size() > i; i++) {
                        poiResult.getPois().get(0).getLatLonPoint().getLatitude();
                        // The location manager only exists between activate and deactivate.
                        if (mAMapLocationManager != null) mAMapLocationManager.requestLocationData("", resultCode, (float) poiResult.getPois().get(0).getLatLonPoint().getLatitude(), new AMapLocationListener() {
                            @Override
                            public void onProviderEnabled(String provider) {

                            }

                            @Override
                            public void onProviderDisabled(String provider) {

                            }

                            @Override
                            public void onLocationChanged(Location location) {

                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }

                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {

                            }
                        });
                        listLocation = new ArrayList<>();
                        // Each POI becomes a LocationItem holding its title, city name, latitude
                        // and longitude, in the order the service returned them.
                        for (PoiItem poiItem : poiResult.getPois()) {
                            listLocation.add(new LocationItem(poiItem.getTitle(), poiItem.getCityName(), poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                        }

                        // A new adapter is set on each response, which replaces the rows of any
                        // earlier search.
                        adapterSearch = new AdapterLocalLocation(parent, listLocation);
                        listSearchLocation.setAdapter(adapterSearch);
                        adapterSearch.notifyDataSetChanged();


                    }

                } else {
                    // When nothing was found the list shows a single row titled "No result"
                    // instead of staying empty.
                    listLocation = new ArrayList<>();
                    listLocation.add(new LocationItem("No result","",12.3,12.3));
                    adapterSearch = new AdapterLocalLocation(parent, listLocation);
                    listSearchLocation.setAdapter(adapterSearch);
                    adapterSearch.notifyDataSetChanged();
                }
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

            }
        });

        // Asynchronous: this returns at once and onPoiSearched runs when the response arrives.
        poiSearch.searchPOIAsyn();//开始异步搜索
    }


}
