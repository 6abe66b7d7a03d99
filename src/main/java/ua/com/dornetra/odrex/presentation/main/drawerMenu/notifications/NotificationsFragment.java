/*
 * Loads notifications, shows them with a dot on unread rows, and marks them read through the
 * server in one of two ways. Tapping an unread row sends the number of unread rows below it. "Read
 * all" sends a flag instead. After the server confirms, MainActivity's badge is lowered, by one
 * call per newly read item or by a single clear-all call. The list is then loaded again. The badge
 * count is worked out from mItems before the reload replaces it.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.notifications.NotificationDataResponse;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * The newest notifications first, unread ones marked. Reading one marks it and the newer ones above
 * it read: the server keeps as many unread as stay below it. "Read all" clears the count. The drawer
 * badge follows, then the list is loaded again.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Replaced wholesale on each load. Click positions index into it, so it must match the
     * adapter's rows.
     */
    private List<NotificationDataResponse.Notification> mItems = new ArrayList<>();
    private ListView mList;
    private TextView mEmpty;
    private Button mReadAll;

    public static NotificationsFragment createFragment() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        mList = view.findViewById(R.id.scr_list);
        mEmpty = view.findViewById(R.id.scr_empty);
        mList.setEmptyView(mEmpty);
        mList.setOnItemClickListener((parent, v, position, id) -> {
            // For unread rows at 0, 1, 3 and 4 and a tap on row 1, unreadCount(2) is 2, so the
            // server keeps 2 unread and rows 0 and 1 become read. A tap on a row that is already
            // read does nothing.
            if (!mItems.get(position).isRead()) update(unreadCount(position + 1), null);
        });
        mReadAll = view.findViewById(R.id.scr_action);
        mReadAll.setText(R.string.scr_read_all);
        // A null count together with all set to true selects the read-all path in update.
        mReadAll.setOnClickListener(v -> update(null, true));
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar())
                    .showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.menu_notifications);
        load();
        return view;
    }

    private void load() {
        NetworkModule.CLIENT_FACADE.getNotifications(0, new OperationResult<NotificationDataResponse>() {
            @Override
            public void success(NotificationDataResponse response) {
                // A null payload becomes an empty list, so clicks and unreadCount still work.
                mItems = response.getData() == null ? new ArrayList<>() : response.getData();
                ArrayList<String> rows = new ArrayList<>();
                for (NotificationDataResponse.Notification item : mItems)
                    rows.add((item.isRead() ? "" : "● ") + item.getTitle() + "\n" + item.getText() + "\n"
                            + DateUtils.dateToStr(item.getDate()) + " " + DateUtils.timeToStr(item.getDate()));
                mEmpty.setText(R.string.scr_no_data);
                // A fresh adapter is set on every load instead of updating an existing one.
                mList.setAdapter(new ArrayAdapter<>(mList.getContext(), android.R.layout.simple_list_item_1, rows));
                // The button is hidden when no row is unread.
                mReadAll.setVisibility(unreadCount(0) > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(Error error, String message) {
                mEmpty.setText(error != null ? error.getText() : message);
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }

    /** The unread notifications from that row down to the oldest. */
    private long unreadCount(int from) {
        // Counts from index from to the end. For example, from equal to the list size gives 0.
        long count = 0;
        for (NotificationDataResponse.Notification item : mItems.subList(from, mItems.size()))
            if (!item.isRead()) count++;
        return count;
    }

    /**
     * unreadCount set: the server keeps that many of the oldest unread. all set: everything is read.
     */
    private void update(Long unreadCount, Boolean all) {
        NetworkModule.CLIENT_FACADE.updateNotifications(unreadCount, all, new OperationResult<Boolean>() {
            @Override
            public void success(Boolean done) {
                // A false or null answer leaves the badge alone, but the list is still reloaded.
                if (Boolean.TRUE.equals(done) && getActivity() instanceof MainActivity) {
                    if (all == null)
                        for (long read = unreadCount(0) - unreadCount; read > 0; read--)
                            ((MainActivity) getActivity()).decrementOneNotification();
                    else
                        ((MainActivity) getActivity()).decrementAllNotification();
                }
                // The reload runs after every successful answer, so the dots and the button state
                // follow what the server now holds.
                load();
            }

            @Override
            public void failure(Error error, String message) {
                // A failed update only shows a toast, and the list is not reloaded.
                Toast.makeText(mList.getContext(), error != null ? error.getText() : message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
            }
        });
    }
}
