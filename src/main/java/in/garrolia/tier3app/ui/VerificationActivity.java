package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.util.Logging;

/**
 * Asks for the code that AddMobileUser sent to the user's mobile and compares it with the one
 * MobileActivity stored. The right code leads on to the agent selection, which is also where the
 * app starts from now on.
 */
public class VerificationActivity extends Activity {
	private static final String TAG = "sulabh";
	SharedPreferences myPref;
	SharedPreferences.Editor myPrefEdit;
	Typeface tf;
	TextView tvMsg;
	EditText etCode;
	Button btnVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		etCode = (EditText) findViewById(R.id.etVerificationCode);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		myPref = getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
		myPrefEdit = myPref.edit();
		if (Constants.isFontEnable) {
			loadFont();
		}
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = etCode.getText().toString().trim();
				if (!Constants.isTestBuild) {
					if (code.equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.enter_verification_code,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!code.equals(myPref.getString("KEY_OTP_CODE", ""))) {
						Logging.VERBOSE(TAG, 1, "wrong verification code");
						Toast.makeText(getApplicationContext(),
								R.string.wrong_verification_code,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The number is verified: the login is over and the app starts at the agent
				// selection from now on.
				Constants.isLoginProgress = false;
				myPrefEdit.putInt("KEY_START_SCREEN", 1);
				myPrefEdit.commit();
				Intent i = new Intent(VerificationActivity.this,
						CountryAgentActivity.class);
				finish();
				startActivity(i);
			}
		});
	}

	private void loadFont() {
		tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		tvMsg.setTypeface(tf);
		etCode.setTypeface(tf);
		btnVerify.setTypeface(tf);
	}
}
