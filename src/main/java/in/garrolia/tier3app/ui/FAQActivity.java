/*
 * Shows a list of FAQ questions in the user's language and opens the matching answer in
 * FAQActivityAnswer when a question row is tapped. onCreate first applies the locale from
 * GlobalItems.userLangauge, then reads two arrays, questions and answers, that are paired by
 * index. The inner CustomAdapter reads the same question array and the shared typeface field. Rows
 * whose text equals one of two heading strings are drawn as disabled header rows. The back and
 * home controls either finish the screen or return to MainMenuActivity, on a click or when a touch
 * gives them focus.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;

import java.util.Locale;

public class FAQActivity extends Activity {
	ListView listGen;
	ImageView ivHome;
	RelativeLayout rlBack;
	TextView tvTitle;
	Typeface tf;
	/**
	 * Question texts from R.array.faqs_questions; the adapter and the click listener both index
	 * into this array by list position.
	 */
	String item[];
	/**
	 * Answers from R.array.ans_general, read at the same index as item, so both arrays must keep
	 * the same order; a tapped row with no answer at that index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String itemAnswer[];
	protected static final String TAG="sulabh";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before setContentView and the getStringArray calls below, because
		// those resolve text against the updated resource configuration.
		String languageToLoad =GlobalItems.userLangauge;

		// Chinese variants carry a region part that the locale needs
		if(languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")){
			// For example "zh-CN" splits into "zh" and "CN", giving Locale("zh","CN"); any other
			// code, such as "fr", takes the single-argument branch.
			String s[]=languageToLoad.split("-");
			Locale locale = new Locale(s[0],s[1]); 
			Locale.setDefault(locale);
			Configuration r=new Configuration();
			r.locale=locale;
			getBaseContext().getResources().updateConfiguration(r,
					getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
		    Locale locale = new Locale(languageToLoad); 
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}  

		setContentView(R.layout.activity_faq);
		listGen=(ListView) findViewById(R.id.listGeneral);
		rlBack=(RelativeLayout) findViewById(R.id.rlBack);
		ivHome=(ImageView) findViewById(R.id.ivHome);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		// The typeface is loaded whether or not fonts are enabled; getView in the adapter reads
		// this field under the same Constants.isFontEnable check.
		tf=Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		if(Constants.isFontEnable)
		{
		tvTitle.setTypeface(tf);
		}
		item = getResources().getStringArray(R.array.faqs_questions);
		itemAnswer=getResources().getStringArray(R.array.ans_general);
		// The application context is used only to get the LayoutInflater for the rows.
		listGen.setAdapter(new CustomAdapter(getApplicationContext()));
		listGen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logging.VERBOSE(TAG, 2, "clicked on:"+position+"  id:"+id);
				Logging.VERBOSE(TAG, 1, item[position]);
				// Section headers are not clickable
				if(item[position].equalsIgnoreCase(getResources().getString(R.string.general_ques)))
				{
					return;
				}
				if(item[position].equalsIgnoreCase(getResources().getString(R.string.app_ques)))
				{
					return;
				}
				// The question and answer travel as the "q" and "a" extras, which
				// FAQActivityAnswer reads back under the same keys.
				Intent i=new Intent(FAQActivity.this, FAQActivityAnswer.class);
				i.putExtra("q", item[position]);
				i.putExtra("a", itemAnswer[position]);
				startActivity(i);
			}
		});
		// Focus gained from a touch closes the screen; focus moved by key navigation, or lost,
		// does not.
		rlBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v.isInTouchMode()) {
					finish();
				}
			}
		});
		rlBack.setOnClickListener(new View.OnClickListener() {
			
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
				Logging.VERBOSE(TAG, 2, " focus has change");
				if (hasFocus && v.isInTouchMode()) {
					goToHome();
				}
			}
		});
	}

	/**
	 * Finishes this screen and starts MainMenuActivity with CLEAR_TOP, so an existing main menu in
	 * the task is reused and the activities above it are closed.
	 */
	private void goToHome()
	{
		Logging.VERBOSE(TAG, 2, "Home Clickedd");
		
			Intent i=new Intent(this, MainMenuActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(i);
		
	}

	/**
	 * This is a non-static inner class so it can read the activity's item array and tf typeface;
	 * it produces one row per question.
	 */
	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so the id logged in onItemClick always equals the position.
			return position;
		}

		@Override
		public View getView(int position, View line, ViewGroup parent) {
			// A new view is inflated on every call and the recycled line argument is not reused,
			// so header and question rows, which use different layouts, are never swapped.
			TextView tvItem=null;
			// Header rows are found by their text: a question equal, ignoring case, to the
			// general_ques or app_ques string gets the header layout and a disabled TextView.
			if(item[position].equalsIgnoreCase(getResources().getString(R.string.general_ques)))
			{
				line = mInflater.inflate(R.layout.simple_list_item_header, null);
				 tvItem = (TextView) line.findViewById(R.id.tvListItem);
				 tvItem.setEnabled(false);
				tvItem.setBackgroundColor(android.R.color.transparent);
			}
			else if(item[position].equalsIgnoreCase(getResources().getString(R.string.app_ques)))
			{
				line = mInflater.inflate(R.layout.simple_list_item_header, null);
				 tvItem = (TextView) line.findViewById(R.id.tvListItem);
				 tvItem.setBackgroundColor(android.R.color.transparent);
				 tvItem.setEnabled(false);
			}
			else{
			line = mInflater.inflate(R.layout.simple_list_item, null);
			 tvItem = (TextView) line.findViewById(R.id.tvListItem);
			}
			
			if(Constants.isFontEnable)
			{
				tvItem.setTypeface(tf);
			}
			tvItem.setText(item[position]);
			return line;
		}

	}
}
