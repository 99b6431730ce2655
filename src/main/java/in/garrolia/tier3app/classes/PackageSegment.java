/*
 * Groups SegmentView entries in order under one expanded or collapsed flag. A new instance starts
 * with an empty list and the flag set to collapsed.
 */
package in.garrolia.tier3app.classes;

import java.util.ArrayList;

public class PackageSegment {
    ArrayList<SegmentView> alSegment;
    boolean isExpanded;

    public PackageSegment() {
        alSegment = new ArrayList<SegmentView>();
        isExpanded = false;
    }

    public ArrayList<SegmentView> getAlSegment() {
        return alSegment;
    }

    /**
     * Replaces the list reference itself, so later addSegmentView calls append to the caller's
     * list. A null list makes those calls fail.
     */
    public void setAlSegment(ArrayList<SegmentView> alSegment) {
        this.alSegment = alSegment;
    }

    public void addSegmentView(SegmentView segView) {
        this.alSegment.add(segView);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * Valid indexes run from 0 to size minus 1; any other index throws IndexOutOfBoundsException.
     */
    public SegmentView getSegmentView(int index) {
        return alSegment.get(index);
    }
}
