/*
 * Keeps one process-wide list of Trip objects, plus separate lists of upcoming and previous
 * TripPackage entries, all reached through getInstance.
 */
package in.garrolia.tier3app.mytrip;

import java.util.ArrayList;

public class MyTripArrayList extends ArrayList<Trip> {

	private static final long serialVersionUID = 1L;
	private static MyTripArrayList mMyTripArrayList = null;
	private ArrayList<TripPackage> alUpcomingTrips = new ArrayList<TripPackage>();
	private ArrayList<TripPackage> alPreviousTrips = new ArrayList<TripPackage>();

	private MyTripArrayList()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized MyTripArrayList getInstance()
	{
		if(mMyTripArrayList == null )
			mMyTripArrayList = new MyTripArrayList();
		return mMyTripArrayList;
	}

	public void setUpcomingTrips(ArrayList<TripPackage> alPackages)
	{
		// Stores the caller's list by reference, so later addUpcomingTrip calls append to that
		// same list.
		alUpcomingTrips = alPackages;
	}

	public ArrayList<TripPackage> getUpcomingTrips()
	{
		return alUpcomingTrips;
	}

	public void setPreviousTrips(ArrayList<TripPackage> alPackages)
	{
		alPreviousTrips = alPackages;
	}

	public ArrayList<TripPackage> getPreviousTrips()
	{
		return alPreviousTrips;
	}

	public void addPreviousTrip(TripPackage pckg)
	{
		alPreviousTrips.add(pckg);
	}
	public void addUpcomingTrip(TripPackage pckg)
	{
		alUpcomingTrips.add(pckg);
	}
}
