/*
 * An ArrayAdapter for auto-complete text fields that suggests strings from a fixed snapshot by
 * case-insensitive prefix match. The constructor clones the starting list into itemsAll, so the
 * full set survives after filtering clears and refills the adapter. performFiltering builds the
 * matches from that snapshot, and publishResults swaps them into the adapter. getView then draws
 * each entry into R.id.text1, using the bundled typeface when the font flag is on.
 */
package in.garrolia.tier3app.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;

import java.util.ArrayList;
import java.util.Iterator;

public class AutoCompleteAdapter extends ArrayAdapter<String>{
	/**
	 * One filter instance serves every query from getFilter; its results always come from
	 * itemsAll, never from the currently shown list.
	 */
	Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
        	String str = (String)resultValue;
        	return str;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns an empty FilterResults with count 0, so publishResults
            // leaves the shown list as it was.
            if(constraint != null) {
                ArrayList<String> suggestions = new ArrayList<String>();
                for (String customer : itemsAll) {
                    // Both sides are lowercased before the prefix test, so "de" matches "Delhi"
                    // and "Dehradun" but not "New Delhi".
                    if(customer.toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(customer);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }
        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            ArrayList<String> customerList=new ArrayList<String>();
            // When nothing matches, count is 0 and the previous suggestions stay on screen instead
            // of the list going empty.
            if(results != null && results.count > 0) {
                // Clearing first keeps entries from the last query from mixing with the new
                // matches.
                clear();
                for (String c : filteredList) {
                	customerList.add(c);
                }
                CharSequence itemText;
    			for (Iterator<String> customerIterator = customerList.iterator();customerIterator.hasNext();) {
    				String custIterator = customerIterator.next();
    				itemText = custIterator;
                    add(itemText.toString());
    			}
                notifyDataSetChanged();
            }
        }
    };
    /**
     * items is the list handed to the superclass, so clear() and add() in publishResults change
     * what getView reads here.
     */
    private ArrayList<String> items;
    private ArrayList<String> itemsAll;
    private ArrayList<String> suggestions;
    private int viewResourceId;
    Typeface tf;

    @SuppressWarnings("unchecked")
	public AutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        // The clone keeps an untouched copy of every entry, since the adapter's own list is
        // emptied and refilled on each filter pass.
        this.itemsAll = (ArrayList<String>) items.clone();
        this.suggestions = new ArrayList<String>();
        this.viewResourceId = textViewResourceId;
        // The typeface is loaded once per adapter and reused for every row.
        tf=Typeface.createFromAsset(context.getAssets(), "amadeus_regular.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout must contain R.id.text1; without it the row is returned with no text
            // set.
            v = vi.inflate(viewResourceId, null);
        }
        String str = items.get(position);
        if (str != null) {
        	TextView tvLabel = (TextView) v.findViewById(R.id.text1);
            if (tvLabel != null) {
            	tvLabel.setText(str);
            	 if (Constants.isFontEnable)
            		 tvLabel.setTypeface(tf);
            }
        }
        return v;
    }

    public Filter getFilter() {
        return nameFilter;
    }
}
