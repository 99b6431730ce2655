/*
 * Shows one FAQ entry: the question in a bold font and the answer rendered from HTML, both taken
 * from the "q" and "a" intent extras that FAQActivity puts. onCreate applies the user's locale,
 * binds the views and fills the texts, and then loadFont sets the asset fonts. The back and home
 * controls finish the screen or jump to MainMenuActivity, on a click or when a touch gives them
 * focus.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;

import java.util.Locale;

public class FAQActivityAnswer extends Activity {

	TextView tvAnswer,tvAnswer1;
	Typeface tf;
	ImageView ivHome;
	TextView tvTitle;
	RelativeLayout rlBack;
	RelativeLayout rlAnswer;
	Typeface tfBold;
	protected static final String TAG="sulabh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before the layout is inflated so that resource strings resolve in
		// the user's language.
		String languageToLoad =GlobalItems.userLangauge;

		// Chinese variants carry a region part that the locale needs
		if(languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")){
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

		setContentView(R.layout.activity_faq_answer);
		rlAnswer=(RelativeLayout) findViewById(R.id.rlAnswer);
		tvAnswer=(TextView) findViewById(R.id.tvAnswer);
		tvAnswer1=(TextView) findViewById(R.id.tvAnswer1);
		rlBack=(RelativeLayout) findViewById(R.id.rlBack);
		ivHome=(ImageView) findViewById(R.id.ivHome);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		String ques;
		String ans;
		// getExtras returns null when the intent carries no extras, and the getString calls would
		// then throw, so this screen must be started with both extras.
		Bundle b=getIntent().getExtras();
		ques=b.getString("q");
		ans=b.getString("a");
		tvAnswer.setText(ques);
		// The answer is parsed as HTML, so answer resources may contain markup such as <b> or
		// <br>; the question is set as plain text.
		tvAnswer1.setText(Html.fromHtml(ans));
		loadFont();
		rlBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v.isInTouchMode())
					finish();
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
				if (hasFocus && v.isInTouchMode())
					goToHome();
			}
		});
		
	}
	/**
	 * Regular font for the title and answer body, bold font for the question heading; unlike the
	 * list screen, this is applied regardless of Constants.isFontEnable.
	 */
	private void loadFont() {
		tf=Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		tvAnswer1.setTypeface(tf); // Font main
		tvTitle.setTypeface(tf);
		tfBold=Typeface.createFromAsset(getAssets(), "amadeus_bold.otf");
		tvAnswer.setTypeface(tfBold);
		
	}
	/**
	 * Finishes this screen and starts MainMenuActivity with NEW_TASK|CLEAR_TOP, which closes any
	 * activities above an existing main menu.
	 */
	private void goToHome()
	{
		Logging.VERBOSE(TAG, 2, "Home Clicked");
		
			Intent i=new Intent(this, MainMenuActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(i);
		
	}
}
