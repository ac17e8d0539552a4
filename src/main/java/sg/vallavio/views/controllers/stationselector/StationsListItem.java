/*
 * Pairs a Station with the drawables its list row shows and a ready flag that the selector sets
 * once the station's theme can be used.
 */
package sg.vallavio.views.controllers.stationselector;

import android.graphics.drawable.Drawable;

import sg.vallavio.audio.Station;

public class StationsListItem {

    public final Station station;

    private Drawable stationImage;
    private Drawable dividerImage;
    /**
     * Read by the adapter to enable the row image and by the selector's click handler to allow
     * selection.
     */
    private boolean isReady = false;

    public StationsListItem(Station _station, Drawable _stationImage, Drawable _dividerImage, boolean _isReady) {
        super();
        this.station = _station;
        this.stationImage = _stationImage;
        this.dividerImage = _dividerImage;
        this.isReady = _isReady;
    }

    public String getThemeName() {
        // Gives an empty name when the station has no theme object; otherwise gives whatever
        // optString returns for the "theme" key.
        return this.station.theme == null ? "" : this.station.theme.optString("theme");
    }

    public Drawable getStationImage() {
        return stationImage;
    }

    public Drawable getDividerImage() {
        return dividerImage;
    }

    public void setIsReady(boolean _isReady) {
        this.isReady = _isReady;
    }

    public boolean getIsReady() {
        return this.isReady;
    }
}
