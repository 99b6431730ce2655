/*
 * Shows the terms and conditions as an expandable list with a single group, opened on start.
 * prepareListData builds one header from the terms_conditions string and maps it to an entry of
 * the same answer array the FAQ screen uses, and LegalListAdapter renders the header and its text.
 * The back icon closes the screen, and the home icon returns to MainMenuActivity on a click or
 * when a touch gives it focus.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.data.LegalListAdapter;
import in.garrolia.tier3app.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LegalActivity extends Activity {
	private static final String TAG="sulabh";
	private ExpandableListView expandableListView;
	private ImageView ivBack, ivHome;
	private LegalListAdapter legalListAdapter;
	private List<String> listDataHeader;
	private HashMap<String, String> listDataChild;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_legal);

		// init binds the views and prepareListData fills the fields the adapter constructor reads,
		// so both must run before the adapter is built.
		init();
		prepareListData();
		legalListAdapter = new LegalListAdapter(context, listDataHeader,
				listDataChild);
		expandableListView.setAdapter(legalListAdapter);
		// Group 0 is the only group, so expanding it shows the terms text without a tap.
		expandableListView.expandGroup(0);
		expandableListView.setIndicatorBounds(expandableListView.getRight() - 40, 
				expandableListView.getWidth());
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logging.VERBOSE(TAG, 2, "focus has change");
				if (hasFocus && v.isInTouchMode())
					goToHome();
			}
		});
	}

	/**
	 * Finishes this screen and starts MainMenuActivity with NEW_TASK|CLEAR_TOP, closing any
	 * activities above an existing main menu.
	 */
	private void goToHome() {
		Logging.VERBOSE(TAG, 2, "Home Clickedd");

	
			Intent i = new Intent(this, MainMenuActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(i);
		

	}

	/**
	 * Preparing the list data
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, String>();

		// Adding header data
		listDataHeader.add(context.getResources().getString(
				R.string.terms_conditions));

		// Adding child data

		String[] ans;
		ans = getResources().getStringArray(R.array.ans_general);
		// Takes the second-to-last answer, so the array needs at least two entries; with 12
		// answers, for example, this reads index 10.
		listDataChild.put(listDataHeader.get(0), ans[ans.length - 2]);
	}

	private void init() {
		expandableListView = (ExpandableListView) findViewById(R.id.lvExp);
		ivHome = (ImageView) findViewById(R.id.ivHomeLegal);
		ivBack = (ImageView) findViewById(R.id.ivBackLegal);
	}
}
