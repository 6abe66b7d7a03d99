/*
 * Base for the booking lists: a subclass supplies the title, the loader, the display name of an
 * item and how an item is put into a Visit. onCreateView inflates the shared list layout, shows
 * the title in MainActivity's toolbar, then calls load. On success the names fill the list, and a
 * tap builds a new Visit from the tapped item and passes it to the callbacks given to
 * setCallbacks. On failure the empty view shows the error.
 */
package ua.com.dornetra.odrex.presentation.main.diagnostic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * A list of what can be booked (DocCNFragment: specializations, DiagCNFragment: diagnostics). The
 * choice is handed on as a Visit that holds it.
 */
public abstract class CNFragment<T> extends Fragment {

    public interface Callbacks {
        void onItemSelected(Visit visit);
    }

    private Callbacks mCallbacks;

    /**
     * The click handler calls these without a check, so they must be set before items can be
     * tapped.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * String resource of the screen title, used only when the host is MainActivity.
     */
    abstract int title();

    /**
     * Must deliver the items to the given result: success fills the list and failure shows the
     * error text.
     */
    abstract void load(OperationResult<ArrayList<T>> result);

    abstract String name(T item);

    abstract void putInto(Visit visit, T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        ListView list = view.findViewById(R.id.scr_list);
        TextView empty = view.findViewById(R.id.scr_empty);
        list.setEmptyView(empty);
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar())
                    .showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), title());

        load(new OperationResult<ArrayList<T>>() {
            @Override
            public void success(ArrayList<T> items) {
                // Set before the adapter, so an empty result reads as no data.
                empty.setText(R.string.scr_no_data);
                ArrayList<String> names = new ArrayList<>();
                // names follows the order of items, so a tapped position indexes the same item.
                for (T item : items) names.add(name(item));
                list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener((parent, v, position, id) -> {
                    // A fresh Visit for each tap, holding only what putInto sets.
                    Visit visit = new Visit();
                    putInto(visit, items.get(position));
                    mCallbacks.onItemSelected(visit);
                });
            }

            @Override
            public void failure(Error error, String message) {
                empty.setText(error != null ? error.getText() : message);
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
            }
        });
        return view;
    }
}
