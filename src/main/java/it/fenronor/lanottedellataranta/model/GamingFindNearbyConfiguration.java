/*
 * Immutable holder of one nearby-players query, filled once by the constructor and read through
 * getters. Nothing checks that minDistance is at most maxDistance or that maxUsers is positive.
 */
package it.fenronor.lanottedellataranta.model;

/**
 * Parameters of a nearby players search: centre, most users wanted and distance range in km.
 */
public class GamingFindNearbyConfiguration {

	private double latitude;
	private double longitude;
	private int maxUsers;
	private float minDistance;
	private float maxDistance;

	public GamingFindNearbyConfiguration(double latitude, double longitude, int maxUsers, float minDistance, float maxDistance) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.maxUsers = maxUsers;
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public float getMinDistance() {
		return minDistance;
	}

	public float getMaxDistance() {
		return maxDistance;
	}

}
