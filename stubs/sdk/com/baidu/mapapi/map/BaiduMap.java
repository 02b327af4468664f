// Stand-in for the Baidu map SDK: the map model behind MapView. Keeps the added overlays, the
// shown info window and the map status (at first Longhua, Haikou, zoom 12); status updates
// apply at once and are reported to the status listener; performMarkerClick hands a marker to
// the click listener as a tap would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mMapStatus = new MapStatus(new LatLng(20.03, 110.33), 12f);
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapStatusChangeListener mMapStatusChangeListener;

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		public void onMapStatusChangeStart(MapStatus status);

		public void onMapStatusChange(MapStatus status);

		public void onMapStatusChangeFinish(MapStatus status);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		mOverlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (mMapStatusChangeListener != null) {
			mMapStatusChangeListener.onMapStatusChangeStart(mMapStatus);
		}
		mMapStatus = update.applyTo(mMapStatus);
		if (mMapStatusChangeListener != null) {
			mMapStatusChangeListener.onMapStatusChange(mMapStatus);
			mMapStatusChangeListener.onMapStatusChangeFinish(mMapStatus);
		}
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mMapStatusChangeListener = listener;
	}

	/** Acts as a tap on the marker; false when no listener is set. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}
}
