/*
 * An expandable list adapter that shows each TripPackage as a group and that package's Trip
 * segments (flight, hotel or car) as its children. A group row shows the start date, year, from/to
 * places, and a strip of blank blocks, one per segment, that is visible only while the group is
 * collapsed. getGroupView records the last view built for each group in alViews, and
 * onGroupExpanded and onGroupCollapsed use that record to hide or show the strip. A child row is
 * inflated anew on each call and filled by the trip's concrete type. Clicking a child opens the
 * matching details screen with that trip's server id.
 */
package in.garrolia.tier3app.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.classes.PackageSegment;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.mytrip.CarDetails;
import in.garrolia.tier3app.mytrip.CarTrip;
import in.garrolia.tier3app.mytrip.FlightDetails;
import in.garrolia.tier3app.mytrip.FlightTrip;
import in.garrolia.tier3app.mytrip.HotelDetails;
import in.garrolia.tier3app.mytrip.HotelTrip;
import in.garrolia.tier3app.mytrip.Trip;
import in.garrolia.tier3app.mytrip.TripPackage;
import in.garrolia.tier3app.ui.MyTripCarDetails;
import in.garrolia.tier3app.ui.MyTripFlightDetails;
import in.garrolia.tier3app.ui.MyTripHotelDetails;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.views.MarqueeTextView;

import java.text.ParseException;
import java.util.ArrayList;

public class MyTripAdapter extends BaseExpandableListAdapter {
	/**
	 * Static, so every adapter shares it and each new construction replaces it; the click
	 * listeners start activities from whatever context was stored last.
	 */
	static Context mContext;
	private LayoutInflater mInflater;
	DataSource dataSource;
	/**
	 * Group order follows this list, and each package's getAlPackage() gives that group's children
	 * in order.
	 */
	ArrayList<TripPackage> myTripsData;// List containing myTripsDetails
	
	/**
	 * Shared by all instances and emptied each time an adapter is built with a non-null context;
	 * nothing in this class adds to it.
	 */
	public static ArrayList<PackageSegment> alTrips = new ArrayList<PackageSegment>();
	private static final String TAG = "MyTripAdapter";
	ExpandableListView recList;
	Typeface tf;
	Bitmap bm;
	
	/**
	 * One slot per group, holding the view getGroupView last returned for that position; a slot
	 * stays null until its group is drawn.
	 */
	ArrayList<View> alViews = new ArrayList<View>();
	
	public MyTripAdapter(Context con, ArrayList<TripPackage> myTrip,
			ExpandableListView list) {
		
		mContext = con;
		// With a null context, nothing below runs and the inflater, data list and alViews stay
		// unset or empty.
		if (mContext != null) {
			mInflater = LayoutInflater.from(mContext);
			dataSource = new DataSource(con);
			myTripsData = myTrip;
			recList = list;
			Logging.VERBOSE(TAG, Log.VERBOSE,
					"Adapter constructor: " + myTripsData.size());
			
			tf=Typeface.createFromAsset(mContext.getAssets(), "amadeus_regular.otf");
			bm = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.ic_launcher);
			alTrips.clear();
			// Pre-filling with nulls lets getGroupView call set(groupPosition) without an
			// out-of-range error; the slot count is fixed at the number of packages present now.
			for(int i=0;i< myTripsData.size();i++)
				alViews.add(null);
		}
	}
	
	@Override
	public int getGroupCount() {
		return myTripsData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the number of segments in its package.
		TripPackage alTripSegments = myTripsData.get(groupPosition);
		ArrayList<Trip> childTrips = alTripSegments.getAlPackage();
		Logging.VERBOSE(TAG, Log.VERBOSE, "group:"+groupPosition+"  with child:"+childTrips.size());
		return childTrips.size();
	}

	/**
	 * No group or child objects or ids are exposed; every row reads myTripsData directly by
	 * position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final TripPackage tp = myTripsData.get(groupPosition);
		final ViewHolder holder;
		// New rows get a ViewHolder stored as the tag, and recycled rows reuse it to skip repeated
		// findViewById lookups.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_package_trip_items,
					null);
			
			holder.tvTo=(TextView)convertView.findViewById(R.id.tvPackageTo);
			holder.tvFrom=(TextView)convertView.findViewById(R.id.tvPackageFrom);
			holder.tvDate=(TextView)convertView.findViewById(R.id.tvPackageDate);
			holder.tvYear=(TextView)convertView.findViewById(R.id.tvPackageYear);
			holder.llSegments=(LinearLayout)convertView.findViewById(R.id.rlAllSegments);
			holder.iconTrip=(ImageView)convertView.findViewById(R.id.my_package_item_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records which group this view now shows, so the expand and collapse handlers can tell if
		// a recycled view has moved to another group.
		holder.position=groupPosition;
		// An unparseable start date leaves the date and year blank instead of failing the row.
		try{
			holder.tvDate.setText(CommonUtils.getDateOnly(tp.getStartDate()));
		}catch(ParseException e){
			holder.tvDate.setText("");
			e.printStackTrace();
		}
		try{
			holder.tvYear.setText(CommonUtils.getYearOnly(tp.getStartDate()));
		}catch(ParseException e){
			holder.tvYear.setText("");
			e.printStackTrace();
		}
		holder.tvFrom.setText(mContext.getString(R.string.from,tp.getFromLoc()));
		// The "to" line is blanked both for an empty value and for the literal text "null".
		if ((!tp.getToLoc().equals(""))&&(!tp.getToLoc().equalsIgnoreCase("null")))
			holder.tvTo.setText(mContext.getString(R.string.to,tp.getToLoc()));
		else
			holder.tvTo.setText("");
		if (Constants.isFontEnable) {
			holder.tvDate.setTypeface(tf);
			holder.tvYear.setTypeface(tf);
			holder.tvFrom.setTypeface(tf);
			holder.tvTo.setTypeface(tf);
		}
		
		ArrayList<Trip> childTrips = tp.getAlPackage();
		// Emptying the strip first keeps a recycled view from piling up blocks from its earlier
		// groups.
		holder.llSegments.removeAllViews();
		holder.llSegments.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		for(int i=0;i<childTrips.size();i++)
		{

			View childView= mInflater.inflate(R.layout.blank_my_trip_item, null);
			RelativeLayout rlBlank = (RelativeLayout)childView.findViewById(R.id.item_blank);
			// Blocks alternate colour by index, so three segments give blue, white, blue.
			if(i%2==0)
				rlBlank.setBackgroundResource(R.drawable.my_trip_item_bottom_round_blue);
			else
				rlBlank.setBackgroundResource(R.drawable.my_trip_item_bottom_round_white);
			
			// While expanded, the blocks are inflated but never attached, because the children
			// themselves are on screen.
			if(!isExpanded)
				holder.llSegments.addView(childView);
		}
		alViews.set(groupPosition, convertView);
		 
		return convertView;
	}

    /**
     * getGroupView fills only the group-row fields; child rows look their views up directly and
     * leave the other fields unused.
     */
    static class ViewHolder {
        TextView tvTo;
        TextView tvFrom;
        TextView tvYear;
        TextView tvDate;
        TextView tvAirlineName;
        TextView tvFlyFrom;
        TextView tvFlyTo;
        TextView tvPnr;
 
        ImageView iconTrip;
        RelativeLayout rlFlight;
        
        LinearLayout llSegments;
 
        int position;
    }
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored, so every child row is inflated fresh and carries its own click
		// listener.
		View item_View = mInflater.inflate(R.layout.my_trip_items,null);
		RelativeLayout item_details = (RelativeLayout) item_View.findViewById(R.id.item_details);

		// Even positions get the selected background and odd ones the cornered one; the runway
		// line and plane icon follow the same parity.
		if (childPosition % 2 == 0) {
			item_details.setBackgroundResource(R.drawable.my_trip_item_background_selected);
		} else {
			item_details.setBackgroundResource(R.drawable.my_trip_item_background_corners);
		}
		// A ParseException from the date helpers stops filling at that point, but the partly
		// filled row is still returned.
		try {

			MarqueeTextView tvAirlineName = (MarqueeTextView) item_View.findViewById(R.id.tvConfirmationNo);
			TextView tvDate = (TextView) item_View.findViewById(R.id.tvCarType);
			TextView tvFlyFrom = (TextView) item_View.findViewById(R.id.tvFlyFrom);
			TextView tvFlyTo = (TextView) item_View.findViewById(R.id.tvFlyTo);
			TextView tvPnr = (TextView) item_View.findViewById(R.id.tvPNR);
			TextView tvYear = (TextView) item_View.findViewById(R.id.tvYear);
			ImageView iconTrip = (ImageView) item_View.findViewById(R.id.my_trip_item_icon);

			RelativeLayout rlFlight = (RelativeLayout) item_View.findViewById(R.id.rlFlight);

			ImageView ivRunwayLine = (ImageView) item_View.findViewById(R.id.ivRunwayLine);
			ImageView ivAnimatePlane = (ImageView) item_View.findViewById(R.id.ivAnimatePlane);
			
			TripPackage alTripSegments = myTripsData.get(groupPosition);
			ArrayList<Trip> childTrips = alTripSegments.getAlPackage();
			final Trip trip = childTrips.get(childPosition);
			
			// The listener captures this row's trip, so each click opens the details for the
			// segment it was built for.
			item_View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=null;
					if (trip instanceof FlightTrip) {
						FlightTrip ft = ((FlightTrip) trip);
						// A flight trip with no flight details ignores the click.
						if (ft.getFlightTrip().size() == 0)
							return;
						FlightDetails fd = (FlightDetails) ft.getFlightTrip().get(0);
						 i = new Intent(mContext, MyTripFlightDetails.class);
						i.putExtra("serverFlightId", fd.getmServerFlightId());
						i.putExtra("sectorId", fd.getmSegmentId());
					} else if (trip instanceof HotelTrip) {
						HotelTrip ht = ((HotelTrip) trip);
						HotelDetails hd = ht.getHotelDetails();
						i = new Intent(mContext, MyTripHotelDetails.class);
						i.putExtra("serverHotelId", hd.getHtlId());
					} else if (trip instanceof CarTrip) {
						CarTrip ct = ((CarTrip) trip);
						CarDetails cd = ct.getCarDetails();
						i = new Intent(mContext, MyTripCarDetails.class);
						i.putExtra("serverCarId", cd.getCarId());
					}
					mContext.startActivity(i);
				}
			});
			if (trip instanceof FlightTrip) {
				FlightTrip ft = ((FlightTrip) trip);
				// Flight rows show only the first flight detail in the trip.
				if (ft.getFlightTrip().size() > 0) {
					FlightDetails fd = (FlightDetails) ft.getFlightTrip().get(0);
					tvAirlineName.setText(fd.getmFlightName());
					tvDate.setText(CommonUtils.getDateOnly(fd.getmDepartureTime()));
					tvFlyFrom.setText(fd.getmDepartureCityCode());
					tvFlyTo.setText(fd.getmArrivalCityCode());
					// A blank or whitespace-only reference hides the label with INVISIBLE, keeping
					// its space so the layout does not shift.
					if(fd.getmPnr().trim().equalsIgnoreCase(""))
						tvPnr.setVisibility(View.INVISIBLE);				
					else
						tvPnr.setText("Ref No: "+fd.getmPnr());
				
					tvYear.setText(CommonUtils.getYearOnly(fd.getmDepartureTime()));
					iconTrip.setBackgroundResource(R.drawable.my_trip_flight_active);
					rlFlight.setVisibility(View.VISIBLE);
					if (Constants.isFontEnable) {
						tvAirlineName.setTypeface(tf);
						tvDate.setTypeface(tf);
						tvFlyFrom.setTypeface(tf);
						tvFlyTo.setTypeface(tf);
						tvPnr.setTypeface(tf);
						tvYear.setTypeface(tf);
					}
				}
				if (childPosition % 2 == 0) {
					ivRunwayLine.setBackgroundResource(R.drawable.dotted_line_white);
					ivAnimatePlane.setImageResource(R.drawable.small_flight_icon);
				} else {
					ivRunwayLine.setBackgroundResource(R.drawable.dotted_line_blue);
					ivAnimatePlane.setImageResource(R.drawable.small_flight_blue);
				}
			} 
			else if (trip instanceof HotelTrip) {
				HotelTrip ht = ((HotelTrip) trip);
				HotelDetails hd = ht.getHotelDetails();
				tvPnr.setText(hd.getHtlCity().trim());
				tvAirlineName.setText(hd.getHtlName());
				tvDate.setText(CommonUtils.getDateOnly(hd.getHtlCheckIn()));
				tvYear.setText(CommonUtils.getYearOnly(hd.getHtlCheckIn()));
				iconTrip.setBackgroundResource(R.drawable.my_hotel_active);
				// Hotel rows hide the flight block but keep its space; the city goes into the
				// reference label.
				rlFlight.setVisibility(View.INVISIBLE);

				if (Constants.isFontEnable) {
					tvAirlineName.setTypeface(tf);
					tvDate.setTypeface(tf);
					tvPnr.setTypeface(tf);
					tvYear.setTypeface(tf);
				}
			}
			else if (trip instanceof CarTrip) {
				CarTrip ct = ((CarTrip) trip);
				CarDetails cd = ct.getCarDetails();
				iconTrip.setBackgroundResource(R.drawable.my_trip_car_active);
				rlFlight.setVisibility(View.INVISIBLE);
			
				// Car rows show the pickup city and country, the two address lines, and the pickup
				// date split into day and year.
				tvPnr.setText(cd.getPickAddressCity()+" "+cd.getPickAddressCountry());
				tvAirlineName.setText(cd.getPickAddressLine1()+" "+cd.getPickAddressLine2());
				tvDate.setText(CommonUtils.getDateOnly(cd.getPickDate()));
				tvYear.setText(CommonUtils.getYearOnly(cd.getPickDate()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return item_View;
	}

	/**
	 * Children report as not selectable; clicks are handled by the listener set on each row view
	 * instead.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
        // Uses the view last recorded for this group, and does nothing if that view now shows
        // another group.
        View v = alViews.get(groupPosition);
		if (((ViewHolder) v.getTag()).position != groupPosition)
			return;
		LinearLayout rlAllSegments = (LinearLayout) v.findViewById(R.id.rlAllSegments);
		// Hides the segment strip once the real children are shown, matching what getGroupView
		// does for expanded groups.
		rlAllSegments.setVisibility(View.GONE);
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
        View v = alViews.get(groupPosition);
		if (((ViewHolder) v.getTag()).position != groupPosition)
			return;
		LinearLayout rlAllSegments = (LinearLayout) v.findViewById(R.id.rlAllSegments);
		// Shows the strip again on collapse, the same state getGroupView gives a collapsed group.
		rlAllSegments.setVisibility(View.VISIBLE);
	}
}
