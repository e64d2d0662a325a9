/*
 * Hosts a Google map under two action-bar tabs, whose fragments TabListener swaps into the content
 * area. A point reaches onMapClick from a map tap, from the latitude/longitude button after
 * validation, or from MyFragmentB. onMapClick moves the camera, fills myMarkerOption with position
 * and title, and starts an HttpGetAsync reverse lookup. The task's onPostExecute puts the first
 * returned formatted address in the snippet, clears the map and adds one marker with its info
 * window open. myMap, myMarkerOption, the views and the handlers are set up only when Play
 * services yield a map.
 */
package com.ch.map1;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements GoogleMap.OnMapClickListener{
	GoogleMap myMap;
	TextView lat;
	TextView lon;
	Marker myMarker;
	Button btn1;
	Button btnSatellite;
	Button btnMap;
	LocationManager myLocationManager;
	Geocoder geocoder;
	MarkerOptions myMarkerOption;
	Locale mylocale;
	public String latitude;
	public String longitude;
	public String address; 
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		final ActionBar.Tab tabA = actionBar.newTab();
		tabA.setText(getString(R.string.latlon_go));
		// Each tab gets its own listener with a distinct tag, which is how TabListener finds the
		// fragment it created earlier instead of adding a second one.
		TabListener<MyFragmentA> alistener = new TabListener<MyFragmentA>(this, "Tab A", MyFragmentA.class);
		tabA.setTabListener(alistener);
		actionBar.addTab(tabA);

		final ActionBar.Tab tabB = actionBar.newTab();
		tabB.setText(getString(R.string.address_go));    
		TabListener<MyFragmentB> blistener = new TabListener<MyFragmentB>(this, "Tab B", MyFragmentB.class);        
		tabB.setTabListener(blistener);
		actionBar.addTab(tabB);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
        // A recreated activity reselects the tab it showed before.
        if (savedInstanceState != null) {
            int savedIndex = savedInstanceState.getInt("SAVED_INDEX");
            getActionBar().setSelectedNavigationItem(savedIndex);
        }				

		final MapFragment myMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

		// When services are missing, isPlayServicesAvailable has already shown an error dialog,
		// myMap stays null and the toast below follows.
		if (isPlayServicesAvailable()){ 
			myMap = myMapFragment.getMap();
		}

		if (myMap == null){
			showToastMessage("Your Google Play Service is not availabe yet.");
		}
		else{
			myMap.setOnMapClickListener(this);
			myMap.setMyLocationEnabled(true);
			myMap.setBuildingsEnabled(true);			
			myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			myMap.getUiSettings().setZoomControlsEnabled(true);
			myMap.getUiSettings().setCompassEnabled(true);						
			myMap.getUiSettings().setAllGesturesEnabled(true);
			
            mylocale = Locale.getDefault();
			geocoder = new Geocoder(this, mylocale); 

			myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only a cached network fix is used, so at start-up the camera zooms to level 15 there
			// if the device has one; otherwise the map keeps its default view.
			Location lastLocation = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (lastLocation != null){
				LatLng myPoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPoint, 15));
			}
			// Shared by onMapClick and HttpGetAsync: the first sets position and title, the task
			// adds the snippet, so one options object carries a point from tap to marker.
			myMarkerOption = new MarkerOptions();
		
			processViews();	
			
			// The banner is built in code, drawn at 20% opacity and appended to the end of
			// mainLayout.
			processAds();
			
			processControllers();
						
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void processViews(){
		lat = (TextView) findViewById(R.id.editText1);
		lon = (TextView) findViewById(R.id.editText2);
		btn1 = (Button) findViewById(R.id.button1);
		btnSatellite = (Button) findViewById(R.id.btnSatellite);
		btnMap = (Button) findViewById(R.id.btnMap);
		
		
		
	}
	
	private void processAds(){
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adView.setAlpha(0.2f);		
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		
	}

	private void processControllers(){

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields do nothing. Otherwise each text must match isnumeric and then fall
				// in range: latitude -90..90, then longitude -180..180. Checks run in that order,
				// so only the first problem is reported; for example "45.5" and "200" pass both
				// format checks and fail on longitude.
				if ((!lat.getText().toString().equals("")) && (!lon.getText().toString().equals(""))){
					if (!isnumeric(lat.getText().toString())){
						showToastMessage(getString(R.string.invalid_lat));
					}
					else{
						if (!isnumeric(lon.getText().toString())){
							showToastMessage(getString(R.string.invalid_lon));
						}
						else{
							if ((Double.valueOf(lat.getText().toString()) > 90) || (Double.valueOf(lat.getText().toString()) < -90)){
								showToastMessage(getString(R.string.invalid_lat));
							}
							else{
								if ( (Double.valueOf(lon.getText().toString()) > 180) || (Double.valueOf(lon.getText().toString()) < -180)){
									showToastMessage(getString(R.string.invalid_lon));
								}
								else{
									// The validated point takes the same path as a map tap, so
									// typed coordinates also get the camera move, the address
									// lookup and the marker.
									LatLng myPoint = new LatLng(Double.valueOf(lat.getText().toString()), Double.valueOf(lon.getText().toString()));
									onMapClick(myPoint);																	    						
								}														    									    					
							}
						}
					}
				}
			}
		});
		
		
		btnSatellite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hybrid shows satellite imagery with roads and labels; btnMap below switches back
				// to the normal type.
				myMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				
			}
			
		});
		
		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);				
			}
			
		});
		
		
		// Tapping a marker's info window removes that marker; the next lookup clears the map
		// anyway.
		myMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick(Marker marker) {
				marker.remove(); 			
			}		
		});
				
		}
	
	protected boolean isPlayServicesAvailable() {
		// Request code 1 is passed to the error dialog. A false result keeps onCreate from asking
		// the fragment for a map.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
		    GooglePlayServicesUtil.getErrorDialog(status, this, 1).show();
		    return false;
		} else {
		    return true;
		}
	}
			
	/**
	 * Accepts "-12" and "3.25" but rejects "+5", ".5", "5." and "1e3". The range test is left to
	 * the caller.
	 */
	public boolean isnumeric(String str){
		// optional minus sign, digits, optional decimal part
		final String reg = "^-?[0-9]+(\\.[0-9]+)?$";
		return str.matches(reg);
	}
	
	public void showToastMessage(String msg){
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void get_address(final String lat, final String lon){
		//REST API call of google map
		final String device_lang = Locale.getDefault().getLanguage();
		final String device_cont = Locale.getDefault().getCountry();
		// Coordinates go into the query as given, and the language comes from the default locale;
		// e.g. lat "25.03", lon "121.56" in en_US give latlng=25.03,121.56&language=en-US.
		final String weburl = "http://maps.google.com/maps/api/geocode/json?latlng="+lat+","+lon+"&language="+device_lang+"-"+device_cont+"&sensor=true";
		try {
			// A fresh task is needed for each lookup, since an AsyncTask instance can be executed
			// only once. The result arrives later in onPostExecute on the main thread.
			HttpGetAsync task = new HttpGetAsync();									
			task.execute(weburl);
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onMapClick(LatLng point) {				
		myMap.animateCamera(CameraUpdateFactory.newLatLng(point));
		
		// The public latitude and longitude strings keep the last point looked up.
		latitude = String.valueOf(point.latitude);
		longitude = String.valueOf(point.longitude);
		get_address(latitude, longitude); 
		
		// These are set after the task starts, yet before its onPostExecute can read them, because
		// this method and onPostExecute both run on the main thread.
		myMarkerOption.position(point);
		myMarkerOption.title(point.toString());
	
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {    
        super.onSaveInstanceState(outState);        
        // Read back in onCreate to reselect the same tab after recreation.
        outState.putInt("SAVED_INDEX", getActionBar().getSelectedNavigationIndex());
    }
	
	public class HttpGetAsync extends AsyncTask<String, Void, JSONObject> {
		ProgressBar pB;
		
	    @Override
	    protected void onPreExecute() {	    		      
	    	// The bar is looked up on each run and raised above the map so it stays visible during
	    	// the request.
	    	pB = (ProgressBar) findViewById(R.id.progressBar1);
			pB.setVisibility(View.VISIBLE);
			pB.bringToFront();
	    }
	    
	    @Override
	    protected JSONObject doInBackground(String... params) {				
			return getLocationInfo(params[0]);			
	    }

	    @Override
	    protected void onPostExecute(JSONObject result) {
	    	// Stays empty when the request failed or the response has no first result, so the
	    	// marker is still added, with a blank snippet.
	    	String location_string = "";
	    
	    	if (result != null){
				try {
					location_string = result.getJSONArray("results").getJSONObject(0).getString("formatted_address");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	    	else
	    		showToastMessage(getString(R.string.timeout));
			
			myMarkerOption.snippet(location_string);
			myMarkerOption.draggable(true);
			// Clearing first leaves at most one marker from these lookups on the map.
			myMap.clear();
			myMarker = myMap.addMarker(myMarkerOption);
			myMarker.showInfoWindow();
			
						
			pB.setVisibility(View.INVISIBLE);

	    }
	    
	    /**
	     * Runs on the worker thread. Returns null for a non-200 status, a protocol or I/O error,
	     * or a body that is not a JSON object; otherwise returns the parsed body, with lines
	     * rejoined by the platform line separator.
	     */
	    public JSONObject getLocationInfo(String weburl){
			HttpGet httpGet = new HttpGet(weburl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;

			StringBuilder stringBuilder = new StringBuilder();

			try {
				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				int httpCode = response.getStatusLine().getStatusCode();
				
				if (httpCode == HttpStatus.SC_OK){					
					BufferedReader inStream = new BufferedReader(new InputStreamReader(entity.getContent()));
					String NL = System.getProperty("line.separator");
					String line;
					// read all data from source
					while((line = inStream.readLine()) != null)	stringBuilder.append(line + NL);
	
					inStream.close();
				}
				else{
					return null;
				}
			} 
			catch (ClientProtocolException e){
				return null;
			}
			catch (IOException e){
				return null;
			}
			finally {
				// Each lookup has its own client, so its connections are closed here.
				client.getConnectionManager().shutdown();
			}

			JSONObject json;
			
			try {
				json = new JSONObject(stringBuilder.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				json = null;
			}
			
			return json;

		}
	    
	}
		
	/**
	 * Creates a tab's fragment on its first selection, then detaches and reattaches that same
	 * instance, so the fragment and its state are kept between tab switches.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener{
		private final Activity myActivity;
		private final String myTag;
		private final Class<T> myClass;		
	    
		
		public TabListener(Activity activity, String tag, Class<T> cls){
			myActivity = activity;
			myTag = tag;
			myClass = cls;
		}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {			    
			Fragment myFragment = myActivity.getFragmentManager().findFragmentByTag(myTag);
			
			if (myFragment==null){
				// On first selection, the fragment is created by class name and added over
				// android.R.id.content under this tab's tag, which later lookups find.
				myFragment = Fragment.instantiate(myActivity, myClass.getName());
				ft.add(android.R.id.content, myFragment, myTag);
			}
			else{
				ft.attach(myFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment myFragment = myActivity.getFragmentManager().findFragmentByTag(myTag);

			if(myFragment != null){
				// Detaching rather than removing keeps the fragment in the manager, so
				// findFragmentByTag still finds it when the tab is selected again.
				ft.detach(myFragment);
	        }
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		} 

	}
}
