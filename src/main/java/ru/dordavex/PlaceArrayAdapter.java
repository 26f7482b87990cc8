/*
 * Adapter that turns typed text into Places autocomplete suggestions limited to a rectangular
 * area. A text widget calls getFilter, and the filter queries the Places client on the filtering
 * worker thread and waits for the answer. It hands a fresh list to publishResults, which swaps it
 * into mResultList on the UI thread. getCount and getItem then serve that list, and each item's
 * toString supplies the displayed text.
 */
package ru.dordavex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
* кастомный ArrayAdapter с автодополнениями
* */

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = "djd";

    /**
     * Replaced wholesale by publishResults on the UI thread, with the list that performFiltering
     * built on a worker thread. getCount and getItem read whichever list is current.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    public Context context;
    /**
     * Passed to every request as a location restriction, so only suggestions inside it are
     * returned. It is public, so callers can replace it between queries.
     */
    public RectangularBounds mBounds;
    /**
     * Created once in the constructor; Places.createClient requires the Places SDK to be
     * initialized already.
     */
    private final PlacesClient placesClient;

    public PlaceArrayAdapter(Context context, int resource, RectangularBounds bounds) {
        super(context, resource);
        mResultList=new ArrayList<>();

        this.context=context;
        mBounds=bounds;
        // Construct a PlacesClient
        placesClient = Places.createClient(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        if (mResultList==null) return 0;

        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Throws IndexOutOfBoundsException for a position past the current list, for example after
        // the list was swapped for a shorter one.
        return mResultList.get(position);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call, and all instances share this adapter's list and
        // client.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null values field, as a null constraint produces, keeps the previous list,
                // while an empty list from a failed query replaces it. With zero results the
                // adapter signals invalidation instead of a change.
                if (results != null && results.values != null) mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        // Results
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            // Always returns a list, which is empty when the request fails, times out or finds
            // nothing.
            private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
                ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

                // Create a new token for the autocomplete session.
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

                FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                        .setLocationRestriction(mBounds)
                        .setSessionToken(token)
                        .setQuery(constraint.toString())
                        .build();

                Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);

                try {
                    // Blocks the filtering worker thread for at most three seconds. After a
                    // timeout or interruption the exception is only printed, and a still-pending
                    // task is not successful, so no predictions are added.
                    Tasks.await(task, 3, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    e.printStackTrace();
                }

                if (task.isSuccessful()) {
                    FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = task.getResult();
                    if (findAutocompletePredictionsResponse != null) {
                        for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                            // getFullText(null) returns the full text without style spans; only
                            // the place ID and this plain text are kept.
                            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),prediction.getFullText(null).toString()));

                        }
                    }
                }

                return resultList;
            }
        };
    }

    /**
     * Holder for a place autocomplete result.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        /**
         * ArrayAdapter's default view shows toString, so the description is the visible suggestion
         * text.
         */
        @Override
        public String toString() {
            return description.toString();
        }
    }

}
