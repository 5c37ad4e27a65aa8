/*
 * Fills the tablet's right pane with a fixed layout when no card is open; it holds no state and
 * reads no arguments.
 */
package ru.dallarex.nornikel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dallarex.nornikel.R;

/**
 * The tablet's right pane while no card is open.
 */
public class EmptyDetailsFragment extends NikelFragment {

    /**
     * Takes no arguments, so no Bundle is set on the fragment.
     */
    public static EmptyDetailsFragment newInstance() {
        return new EmptyDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_empty_details, container, false);
    }
}
