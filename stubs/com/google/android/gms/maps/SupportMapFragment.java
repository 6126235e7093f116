/* Stand-in for Google Maps' SupportMapFragment: a support-library fragment, inflated from a layout
 * <fragment>, whose view is a plain View of one colour standing for the map; getMap() gives its GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = new View(inflater.getContext());
        mapView.setBackgroundColor(GoogleMap.SNAPSHOT_COLOR);
        if (mMap != null) {
            mMap.setView(mapView);
        }
        return mapView;
    }

    /** The map of this fragment, made on the first call. */
    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(getContext(), getView());
        }
        return mMap;
    }
}
