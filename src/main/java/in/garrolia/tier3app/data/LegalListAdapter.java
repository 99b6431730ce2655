/*
 * Feeds an ExpandableListView: the header list fixes the group count and order, and the map
 * supplies each group's single child, keyed by the header string. The typeface is loaded once in
 * the constructor when fonts are enabled and reused for every row. The same flag is checked again
 * each time a row is bound. Rows are recycled through convertView, so every bind must set the text
 * again.
 */
package in.garrolia.tier3app.data;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;

import java.util.HashMap;
import java.util.List;

/**
 * The legal texts as an expandable list: each header is a group whose one child is its text,
 * which is HTML markup from the string resources.
 */
public class LegalListAdapter extends BaseExpandableListAdapter {

	/**
	 * Kept for reaching the assets when the typeface is loaded.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Group order follows this list; each entry is also the key into listDataChild.
	 */
	private List<String> listDataHeader;
	/**
	 * Maps a header to its HTML text; a header with no entry gets no child row.
	 */
	private HashMap<String, String> listDataChild;
	/**
	 * Stays null when fonts were disabled at construction.
	 */
	private Typeface tf;

	public LegalListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, String> listDataChild) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		if (Constants.isFontEnable) {
			// Loaded once here rather than per row; createFromAsset throws when the font file
			// cannot be found.
			tf = Typeface.createFromAsset(mContext.getAssets(), "amadeus_regular.otf");
		}
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 1 when the header has a text and 0 otherwise, so a header missing from the map
		// expands to nothing instead of an empty row.
		return listDataChild.containsKey(listDataHeader.get(groupPosition)) ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group has at most one child, its header's text.
		return listDataChild.get(listDataHeader.get(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids; hasStableIds returning false tells the list not to keep them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Reuses the recycled row the list offers; a row is inflated only when none is given.
		if (convertView == null) {
			// attachToRoot is false because the list adds the row to itself.
			convertView = mInflater.inflate(R.layout.legal_list_group, parent, false);
		}
		TextView tvHeader = (TextView) convertView.findViewById(R.id.tvLegalHeader);
		tvHeader.setText((String) getGroup(groupPosition));
		if (Constants.isFontEnable) {
			// Headers use the same face as the texts, drawn bold.
			tvHeader.setTypeface(tf, Typeface.BOLD);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.legal_list_item, parent, false);
		}
		TextView tvText = (TextView) convertView.findViewById(R.id.tvLegalText);
		// Html.fromHtml turns the markup into styled text, so "<b>Terms</b>" shows Terms in bold.
		tvText.setText(Html.fromHtml((String) getChild(groupPosition, childPosition)));
		if (Constants.isFontEnable) {
			tvText.setTypeface(tf);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no clicks; groups still expand and collapse when tapped.
		return false;
	}
}
