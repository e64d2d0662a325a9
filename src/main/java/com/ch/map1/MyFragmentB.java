/*
 * Looks up a typed address: the button handler turns punctuation into spaces and spaces into "+",
 * and get_address starts an HttpGetAsync forward geocode. The task stores the whole response in
 * location and, if it has results, opens ListViewActivity with their formatted addresses. The
 * chosen row's index comes back to onActivityResult, which reads that result's coordinates from
 * location and passes them to MainActivity.onMapClick for the marker and reverse lookup. location
 * survives recreation through the saved instance state. The fragment must sit inside MainActivity,
 * since results are shown through its methods.
 */
package com.ch.map1;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragmentB extends Fragment{		
	View myFragmentView;
	TextView address_go;
	Button btn2;
	/**
	 * Null until a search finishes or is restored, and null again after a failed request.
	 */
	private JSONObject location;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment gets back the last search's response, which the list's choice indexes.
		if (savedInstanceState != null && savedInstanceState.getString("location") != null){
			try {
				location = new JSONObject(savedInstanceState.getString("location"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (location != null) outState.putString("location", location.toString());
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.fragment_b, container, false);
		
		processViews();
		processControllers();
		
		return myFragmentView;
	}	
		
	private void processViews(){
		address_go = (TextView) myFragmentView.findViewById(R.id.editText3);
		btn2 = (Button) myFragmentView.findViewById(R.id.button2);
	}
	
	private void processControllers(){		
		
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!address_go.getText().toString().equals("")){						        
					String utf8StrEditText;
					try {
						// Punctuation is blanked first, then the text is encoded with the default
						// charset and decoded as UTF-8. An unsupported encoding shows the
						// unknown-address toast and sends nothing.
						utf8StrEditText = new String(replacePunctuationWithSpaces(address_go.getText().toString()).getBytes(), "UTF-8");
					} catch (UnsupportedEncodingException e) {						
						((MainActivity)getActivity()).showToastMessage(getString(R.string.unknown_addr));
						e.printStackTrace();
						return;
					}										
												
					// After trimming, each space is sent as "+", so "A-B/C" becomes "A B C" and then
					// "A+B+C".
					get_address(utf8StrEditText.trim().replace(" ", "+"));				    	 	 				    	
				}
			}
		});
		
				
	}
	
	/**
	 * Receives the list's result for request code 0. A missing "position" extra gives -1, and a
	 * cancelled list returns a code other than RESULT_OK; both leave the map unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Address real_point = new Address(Locale.getDefault());
		
		if (resultCode == Activity.RESULT_OK){
			int position = data.getIntExtra("position", -1);
			
			if (position != -1){
								
				try {
					// The field is replaced by the chosen result's geometry.location object, e.g.
					// {"lat":25.03,"lng":121.56}, whose lat and lng become the point.
					location = location.getJSONArray("results").getJSONObject(position).getJSONObject("geometry").getJSONObject("location");
					real_point.setLatitude(location.getDouble("lat"));
					real_point.setLongitude(location.getDouble("lng"));
					LatLng myPoint = new LatLng(real_point.getLatitude(), real_point.getLongitude());
					((MainActivity)getActivity()).onMapClick(myPoint);
				} catch (JSONException e) {
					e.printStackTrace();
				}
											
			}
		}
		
	}
	
	public void get_address(String addr){
		//REST API call of google map
		final String weburl = "http://maps.google.com/maps/api/geocode/json?address="+addr+"&sensor=true";
		try {
			HttpGetAsync task = new HttpGetAsync();									
			task.execute(weburl);
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Works on the default-charset bytes and blanks ASCII punctuation except "," and ".": codes
	 * 33–43, 45, 47, 58–63, 91–96 and 123–126. Java bytes are signed, so bytes of 128 and above,
	 * as in multi-byte characters, are negative and kept; e.g. "Main St. #5" becomes "Main St.
	 * 5".
	 */
	private String replacePunctuationWithSpaces(String text){
		
		byte[] byteArr = text.getBytes();
		
		for(int i=0; i< byteArr.length; i++){
			byte ch= byteArr[i];
			if(((ch >= 33) && (ch <= 43)) || ((ch >= 58) && (ch <= 63)) || ((ch >= 91) && (ch <= 96)) || ((ch>= 123) && (ch <= 126)) || (ch == 47) || (ch == 45)){
				byteArr[i]=' ';
			}
		}
			
		return new String(byteArr);				
	}
	
	public class HttpGetAsync extends AsyncTask<String, Void, JSONObject> {
		ProgressBar pB;
		
	    @Override
	    protected void onPreExecute() {	    		      
	    	// The progress bar belongs to the activity's layout, so it is found through
	    	// getActivity().
	    	pB = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
			pB.setVisibility(View.VISIBLE);
			pB.bringToFront();
	    }
	    
	    @Override
	    protected JSONObject doInBackground(String... params) {				
			return getLocationInfo(params[0]);			
	    }

	    @Override
	    protected void onPostExecute(JSONObject result) {	    	   
	    	// The screen was rotated or left while the search ran: there is nothing to show it on.
	    	if (getActivity() == null) return;
	    	
	    	//Store the location details in the global variable location
	    	location=result;
	    	// Holds each result's formatted_address in order, so a row index in the list equals
	    	// the index into results.
	    	ArrayList<String> addr_data = new ArrayList<String>();
	    	
	    	if (result != null){
				try {
					JSONArray jArray = result.getJSONArray("results");
					for (int i=0; i<jArray.length();i++){
						String address = jArray.getJSONObject(i).getString("formatted_address");																		
						addr_data.add(address);																
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// An empty list, e.g. from a missing "results" key or an empty array, shows the
				// unknown-address toast instead.
				if (addr_data.size()!=0){
					Intent intent = new Intent(getActivity(), ListViewActivity.class);														
					intent.putStringArrayListExtra("Addrlist", addr_data);											
					// Started from the fragment, so the chosen row comes back to this fragment's
					// onActivityResult.
					startActivityForResult(intent, 0);
				}
				else
					((MainActivity)getActivity()).showToastMessage(getString(R.string.unknown_addr));
			}
	    	else
	    		((MainActivity)getActivity()).showToastMessage(getString(R.string.timeout));						

			pB.setVisibility(View.INVISIBLE);

	    }
	    
	    /**
	     * Same request and parsing as MainActivity's task: returns null for a non-200 status, a
	     * protocol or I/O error, or a body that is not a JSON object.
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
	
}
