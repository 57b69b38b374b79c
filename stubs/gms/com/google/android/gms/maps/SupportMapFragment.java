// Stand-in for Google Play services, for running the app on Robolectric.
// A support-library Fragment holding a GoogleMap; its view is an empty FrameLayout. The map is
// made when the fragment is attached, and getMapAsync callbacks run on the main looper once it is.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Runnable deliver = this::deliver;
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null) {
            map = new GoogleMap(context);
        }
        if (!pending.isEmpty()) {
            handler.post(deliver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(deliver);
        pending.clear();
        super.onDestroy();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) {
            handler.post(deliver);
        }
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback c : callbacks) {
            c.onMapReady(map);
        }
    }
}
