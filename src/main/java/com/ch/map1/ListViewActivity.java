/*
 * Shows the address strings passed in under "Addrlist" as a plain list. When a row is tapped, it
 * finishes with RESULT_OK and that row's index under "position", so the caller can find the
 * matching entry in its own copy of the data.
 */
package com.ch.map1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListViewActivity extends Activity{
	ListView item_list;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);
		
		processViews();
		processControllers();

		Intent intent = getIntent();
		data = intent.getExtras().getStringArrayList("Addrlist"); 		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);  
		item_list.setAdapter(adapter);               	
	}
	
	private void processViews(){
		item_list = (ListView) findViewById(R.id.listView_Addr);		
	}
	
	private void processControllers(){	
		item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The launching intent is reused as the result, so its "Addrlist" extra goes back as
			// well. Position 0 is the first row.
			Intent result = getIntent();
			result.putExtra("position", position);
			setResult(RESULT_OK, result);
			finish();					
			}
		});		
	}
	
}
