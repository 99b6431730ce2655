package com.obvora.internal.data.entities.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PulsatePolygonalGeofence extends PulsateFence{

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("location")
    public List<Double> location = null;

    /**
     * Each vertex is a two-element list ordered longitude then latitude. Every method here reads
     * index 1 as latitude and index 0 as longitude.
     */
    @Expose
    @SerializedName("path")
    public List<List<Double>> path = null;

    public Disposable disposable;

    /**
     * Emits polygonalGeofence to consumer on the main thread after 10 seconds. While an earlier
     * timer is still pending the call does nothing. Once that timer has fired or been disposed, a
     * new one can start.
     */
    public void startExitObservable(PulsatePolygonalGeofence polygonalGeofence, Consumer<PulsatePolygonalGeofence> consumer){
        if(disposable == null || disposable.isDisposed()){
            Observable<Long> observable = Observable.timer(10, TimeUnit.SECONDS);
            disposable = Observable.just(polygonalGeofence)
                    .zipWith(observable, (polygonalGeofence1, aLong) -> polygonalGeofence1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer);
        }
    }

    /**
     * Getting the center point of the Polygon
     * Find center of sphere
     * SUM(0, pnts.count)
     *   x += Cos(pnts[i].lat) * Cos(pnts[i].lng)
     *   y += Cos(pnts[i].lat) * Sin(pnts[i].lng)
     *   z += Sin(pnts[i].lat)
     *
     * cx = x / numOfPnts
     * cy = y / numOfPnts
     * cz = z / numOfPnts
     *
     * @return Returns the location of the center of the polygon
     */
    public Location getPolygonCenter(){
        // Averages the vertices as unit vectors on a sphere, so fences crossing the ±180° meridian
        // do not get a center on the far side of the globe, as a plain average of longitudes would
        // give. An empty path divides 0 by 0 and yields NaN coordinates.
        double lat = 0;
        double lng = 0;
        double x = 0;
        double y = 0;
        double z = 0;

        // The same value as Math.PI at double precision.
        double pi = 3.14159265358979323846;

        for(List<Double> pathCoordinateList : this.path){
            //Pull the lat and lng
            lat = pathCoordinateList.get(1) * pi / 180;
            lng = pathCoordinateList.get(0) * pi / 180;
            //Sum the cosines of both lat and lng to x, y
            x += Math.cos(lat) * Math.cos(lng);
            y += Math.cos(lat) * Math.sin(lng);
            //Sum the sin
            z += Math.sin(lat);
        }

        int total = this.path.size();

        //Get the averages
        x = x / total;
        y = y / total;
        z = z / total;

        // Example: vertices (lat 0, lng 0) and (lat 0, lng 90) give x = 0.5, y = 0.5, z = 0, so
        // longitude 45 and latitude 0.
        double centralLng = Math.atan2(y,x);
        double centralSqrt = Math.sqrt(x*x + y*y);
        double centralLat = Math.atan2(z, centralSqrt);

        Location centerPoint = new Location("");
        centerPoint.setLatitude(centralLat * 180/pi);
        centerPoint.setLongitude(centralLng * 180/pi);

        return centerPoint;
    }

    /**
     * @return Returns the max distance from the center to any of the polygon's vertexes, at least 100 meters.
     */
    public double getMaxDistanceFromCenter(){
        // Distances are meters from getPolygonCenter(), measured to each vertex only, not to
        // points along the edges.
        Location polygonCenter = this.getPolygonCenter();
        double pathLat;
        double pathLng;
        double maxDistance = 0;
        for(List<Double> path: this.path){
            //Get the lat and lng
            pathLat = path.get(1);
            pathLng = path.get(0);
            //Make a location for the lat and lng
            Location pathLocation = new Location("");
            pathLocation.setLatitude(pathLat);
            pathLocation.setLongitude(pathLng);
            //Set the max distance to the distance from the center to the lat and lng
            if(maxDistance < polygonCenter.distanceTo(pathLocation)){
                maxDistance = polygonCenter.distanceTo(pathLocation);
            }
        }
        // E.g. a farthest vertex at 60 m returns 100, and one at 250 m returns 250.
        if(maxDistance > 100){
            //We are set
            return maxDistance;
        } else {
            //Return the min distance of 100 meters
            return 100;
        }

    }

    public boolean IsInPolygon(Location location){
        List<LatLng> latLngCoords = new ArrayList<>();
        for(List<Double> pathCoordinateListData : this.path){
            double lat = pathCoordinateListData.get(1);
            double lng = pathCoordinateListData.get(0);
            latLngCoords.add(new LatLng(lat, lng));
        }
        // The path is treated as closed. Geodesic true makes the edges follow great circles
        // instead of straight lines on the map projection.
        return PolyUtil.containsLocation(location.getLatitude(), location.getLongitude(), latLngCoords, true);
    }

    public String locationToString(){
        // Wrapping the list in a one-element array adds an outer bracket pair, e.g. "Location:
        // [[1.0, 2.0]]". A null list prints "[null]".
        return "Location: " + Arrays.toString(new List[]{this.location});
    }

    public String pathToString(){
        return "Path: " + Arrays.toString(new List[]{this.path});
    }
}
