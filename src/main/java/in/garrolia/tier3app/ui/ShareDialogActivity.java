/*
 * Lists the apps whose activities accept a plain-text ACTION_SEND and lets the user pick one to
 * share the subject and body from the launching intent's extras. onCreate fills the items list
 * with each app's label, package name and icon, then attaches an adapter that wraps that same
 * list. The adapter stores the package name as the row's tag. A tap finishes this screen and sends
 * a text intent aimed at that package.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.Tier3Application;
import in.garrolia.tier3app.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogActivity extends Activity {

	ListView listShare;
	Context mContext;
	/**
	 * The constructor's second argument becomes the package name; toString returns the label for
	 * ArrayAdapter's default text.
	 */
	public static class Item {
		public final String appName;
		public final String packageName;
		public final Drawable appIcon;

		public Item(String text, String icon, Drawable draw) {
			appName = text;
			packageName = icon;
			appIcon = draw;
		}

		@Override
		public String toString() {
			return appName;
		}
	}

	String body, pnr, subject, lastName;
	float sourceTextSize;
	ArrayList<Item> items = new ArrayList<Item>();

	TextView tvListItem;

	Typeface tf, tfBold;

	LayoutInflater inflater = null;
	String TAG = "sulabh";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_list);

		listShare = (ListView) findViewById(R.id.listShare);
		tvListItem = (TextView) findViewById(R.id.tvListItem);
		mContext = getApplicationContext();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			body = extras.getString("body");
			subject = extras.getString("subject");
			sourceTextSize = extras.getFloat("size");
			pnr = extras.getString("pnr");
			lastName = extras.getString("lastname");

		}
		inflater = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		tvListItem.setText(getString(R.string.share_with));

		shareIntent.setType("text/plain");

		// Returns one entry per matching activity, so an app with two share targets yields two
		// rows with the same package.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				shareIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {

				try {

					PackageManager pm = getApplicationContext()
							.getPackageManager();

					ApplicationInfo ai;
					// A package that cannot be found at this point raises NameNotFoundException
					// and is left out of the list.
					try {
						ai = pm.getApplicationInfo(
								resolveInfo.activityInfo.packageName, 0);
						Item newItem = new Item(pm.getApplicationLabel(ai)
								.toString(), resolveInfo.activityInfo.packageName,
								ai.loadIcon(pm));
						items.add(newItem);
					} catch (final PackageManager.NameNotFoundException e) {
					}

				} catch (Exception e) {

				}
			}
		}

		if (Constants.isFontEnable) {
			tf = Typeface.createFromAsset(mContext.getAssets(),
					"amadeus_regular.otf");
			tfBold = Typeface.createFromAsset(mContext.getAssets(),
					"amadeus_bold.otf");

			tvListItem.setTypeface(tfBold);
		}

		listShare.setAdapter(adapter);

	}

	/**
	 * Created during field initialization, before onCreate runs; it holds the items list itself,
	 * so entries added in onCreate appear without copying.
	 */
	ListAdapter adapter = new ArrayAdapter<Item>(Tier3Application.getContext(),
			android.R.layout.select_dialog_item, android.R.id.text1, items) {
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.share_list_item,
						parent, false);
			}

			ImageView ivArrow = (ImageView) convertView
					.findViewById(R.id.ivArrow);
			ivArrow.setImageDrawable(items.get(position).appIcon);

			TextView tvName = (TextView) convertView
					.findViewById(R.id.tvListItem);
			tvName.setText(items.get(position).appName);

			// The tag carries the package name to the click listener, because a recycled view may
			// now show a different position.
			convertView.setTag(items.get(position).packageName);
			if (Constants.isFontEnable) {
				tvName.setTypeface(tf);

			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String packageName = v.getTag().toString();
					if (packageName.equalsIgnoreCase("com.facebook.katana")) {

						// Finishing first takes this picker off the back stack, so returning from
						// the chosen app skips it.
						finish();
						Intent targetedShareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
								subject);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, body);
						targetedShareIntent.setPackage(packageName);
						startActivity(targetedShareIntent);

					} else {

						finish();
						Intent targetedShareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						targetedShareIntent.setType("text/plain");
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
								subject);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, body);
						targetedShareIntent.setPackage(packageName);

						startActivity(targetedShareIntent);
					}
				}

			});

			return convertView;
		}
	};

}
