/*
 * Keeps references to one segment's View and two RelativeLayouts. There is no logic here, and the
 * setters store the references as given.
 */
package in.garrolia.tier3app.classes;

import android.view.View;
import android.widget.RelativeLayout;

public class SegmentView {
    View tripView;
    RelativeLayout rlSegment;
    RelativeLayout rlBlank;

    public RelativeLayout getRlBlank() {
        return rlBlank;
    }

    public void setRlBlank(RelativeLayout rlBlank) {
        this.rlBlank = rlBlank;
    }

    public RelativeLayout getRlSegment() {
        return rlSegment;
    }

    public void setRlSegment(RelativeLayout rlSegment) {
        this.rlSegment = rlSegment;
    }

    public View getTripView() {
        return tripView;
    }

    public void setTripView(View tripView) {
        this.tripView = tripView;
    }
}
