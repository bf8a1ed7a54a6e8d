/*
 * Shows the result of a hearing test by reading the frequency, title and description strings from
 * the intent extras on every resume and writing them into three text views. One button starts a
 * new test; the save button shows a notice when the network helper reports no connection.
 */
package com.lantelix.hearingtest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelix.hearingtest.net.Network;

public class FinishActivity extends Activity {
	public String currentFrequency;
	public TextView frequency;
	public TextView title;
	public String titleTxt;
	public TextView desc;
	public String descTxt;	
	ProgressDialog mProgressDialog;
	private Network network;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);				
		network = new Network(this.getApplicationContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Intent mIntent = getIntent();
		// Extras are read in onResume rather than onCreate, so the views follow the intent the
		// activity currently holds. A missing extra gives null, which setText shows as empty text.
		currentFrequency = mIntent.getStringExtra("currentFrequency");
		titleTxt = mIntent.getStringExtra("title");
		descTxt = mIntent.getStringExtra("desc");
		setView();
	}

	public void setView(){
		frequency = (TextView) findViewById(R.id.frequency);
		title = (TextView) findViewById(R.id.title);
		desc = (TextView) findViewById(R.id.desc);
		frequency.setText(currentFrequency);
		title.setText(titleTxt);
		desc.setText(descTxt);
	}
	
	public void onButtonClickReplay(View v) {
		// Starts a fresh test screen, and this result screen stays on the back stack beneath it.
		Intent intent = new Intent(this, TestActivity.class);
		startActivity(intent);
	}
	
	public void onButtonSave(View v) {
		saveHz();
	}

	public void saveHz() {		
		// The offline case is handled here with a long toast centred on screen.
		if (network.isOffline()) {
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
