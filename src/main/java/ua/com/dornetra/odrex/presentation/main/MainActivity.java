/*
 * Runs the app's main screen: a navigation drawer with a menu list and patient header, a toolbar
 * with a QR action, and one fragment container whose content is swapped through
 * showFragment(FragmentName). On creation it shows the agreement dialog first if needed, then
 * initView restores any stored client, picks a patient and chooses between the welcome screen, the
 * PIN screen or logout. Client data from CLIENT_FACADE and CLIENT_PREFS flows through
 * preloadMyData and loadProfileInfo into the drawer items, badge counts, patient spinner and QR
 * code. The isLogout flag is shared by all of these and gates profile reloads, while onStart and
 * onStop pair the push receiver and the in-app update listener.
 */
package ua.com.dornetra.odrex.presentation.main;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.presentation.Preloader;
import ua.com.dornetra.odrex.presentation.dialogs.AgreementDialog;
import ua.com.dornetra.odrex.presentation.dialogs.LoginController;
import ua.com.dornetra.odrex.presentation.dialogs.ToDialog;
import ua.com.dornetra.odrex.presentation.main.chart.ChartListFragment;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DiagCNFragment;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DiagnosticFragment;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DocCNFragment;
import ua.com.dornetra.odrex.presentation.main.diagnostic.PastFragment;
import ua.com.dornetra.odrex.presentation.main.documents.AnalyzesFragment;
import ua.com.dornetra.odrex.presentation.main.documents.ResultActivity;
import ua.com.dornetra.odrex.presentation.main.documents.RulesPoliticsActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.AddressesFragment;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuItemsUtil;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.MapActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.MyCabinetFragment;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.ScheduledFragment;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.MyDataActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.notifications.NotificationsFragment;
import ua.com.dornetra.odrex.presentation.main.searchresults.SearchResultsActivity;
import ua.com.dornetra.odrex.presentation.main.welcome.WelcomeScreenFragment;
import ua.com.dornetra.odrex.utils.DeviceIMEI;
import ua.com.dornetra.odrex.utils.LocaleUtils;
import ua.com.dornetra.odrex.utils.android.Languages;
import ua.com.dornetra.odrex.utils.network.AuthManager;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;
import ua.com.dornetra.odrex.utils.ui.old.PatientSpinner;
import ua.com.dornetra.odrex.utils.ui.old.PatientSpinnerAdapter;

/**
 * Implementing OnItemSelectedListener lets the user-panel click handler built in initView call
 * onItemSelected directly with the patient spinner as the parent.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * A value of -1 means no count has arrived yet; the first successful getInfo with a non-null
     * unread count replaces it. The decrement methods only act on positive values, so -1 and 0 are
     * never lowered.
     */
    private int countOfNotifications = -1;
    /**
     * Each create*Fragment method replaces its field with a new instance every time that screen is
     * shown, so these fields hold the latest instance. The welcome instance is also used by
     * showMyCabinetButton and showLoginButton.
     */
    private WelcomeScreenFragment welcomeScreenFragment;
    private DocCNFragment docCNFragment;
    private DiagCNFragment diagCNFragment;
    private MyCabinetFragment myCabinetFragment;
    private NotificationsFragment notificationsFragment;
    private AddressesFragment addressesFragment;
    private PastFragment pastFragment;
    /**
     * Set only by createDiagnosisFragment from the visit callbacks; showFragment(DIAGNOSIS) shows
     * whatever instance is stored here and does not build one itself.
     */
    private DiagnosticFragment diagnosisFragment;
    @BindView(R.id.main_navigation_company_name)
    TextView mCompanyName;
    @BindView(R.id.main_navigation_copyright)
    TextView mCopyright;
    @BindView(R.id.main_navigation_agreement)
    TextView mUserAgreement;
    @BindView(R.id.main_navigation_app_version)
    TextView mAppVersion;
    @BindView(R.id.current_client_name)
    TextView mCurrentPatientName;
    /**
     * Looked up in initView and null until then, which is why setUserPanelVisibility checks it
     * first.
     */
    private View userPanel;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.navigation_logo)
    ImageView mNavigationLogo;
    @BindView(R.id.header_drawer)
    FrameLayout mHeaderDrawer;
    @BindView(R.id.list_items)
    ListView mListMenuItems;
    @BindView(R.id.navigation_view)
    NavigationView navView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created in initView, so it stays null while the agreement dialog is still waiting for an
     * answer; setMyCabinetMenuVisibility checks for that, and setTextToBadge catches the resulting
     * NullPointerException.
     */
    private DrawerMenuAdapter menuItemsAdapter;
    /**
     * Filled by a successful generateQr request; while it is null, tapping the QR menu item opens
     * nothing.
     */
    private String savedQrForPatient;
    /**
     * Gate for onItemSelected: while false, a call only sets it to true and returns. initView
     * resets it to false, and the user-panel click sets it to true just before its call, so that
     * call is always handled.
     */
    private boolean isFirst;
    private PatientSpinner patientSpinner;
    /**
     * The QR options item, captured in onCreateOptionsMenu; calls to setQrMenuVisibility that come
     * before then change nothing.
     */
    private MenuItem menuItem;
    private MainActivityViewModel viewModel;
    private OdrexToolbarUtils toolbarUtils;
    private LoginController mLoginController;
    /**
     * True for 2000 ms after a first back press on the welcome screen; a second press inside that
     * window goes on to the normal pop logic.
     */
    private boolean doubleBackToExitPressedOnce;
    private ToDialog toDialog;
    private AuthManager authManager;
    private AppUpdateManager mAppUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Set by logout and cleared by a login success and by the end of a preload. While true,
     * further logout calls return at once and loadProfileInfo makes no request.
     */
    private boolean isLogout = false;
    /**
     * Minimum staleness in days before the flexible update flow starts: a staleness of 2 starts
     * nothing, while 3 or more starts the flow, provided an update is available and the flexible
     * type is allowed.
     */
    private final int DAYS_FOR_FLEXIBLE_UPDATE = 3;
    /**
     * showFragment maps each value to a fragment instance, and whichFragmentIsVisible maps the
     * shown fragment's class back to a value; PIN stands for the lock-screen fragment from
     * AuthManager.
     */
    private enum FragmentName {WELCOME, DOCNOH, DIAGNOH, MYCABINET, PAST, SCHEDULED, NOTIFICATIONS, ADDRESS, ANALYZES, DIAGNOSIS, PIN, DYNAMIC_INDICATORS}

    /**
     * Intent extras: KEY_CALL and KEY_LOGOUT are read once in onCreate, and KEY_REQUEST_AUTH is
     * read by setupFastAuth and cleared by the AuthManager callback.
     */
    private static final String KEY_CALL = "MainActivity.KEY_CALL";
    private static final String KEY_LOGOUT = "MainActivity.KEY_LOGOUT";
    private static final String KEY_REQUEST_AUTH = "MainActivity.KEY_REQUEST_AUTH";

    @OnClick(R.id.main_navigation_agreement)
    void onPrivacyPolicyClick() {
        startActivity(RulesPoliticsActivity.createIntent(MainActivity.this, DocumentFacade.DocumentType.PRIVACY_POLICY));
    }

    @OnClick(R.id.main_navigation_copyright)
    void onUserAgreementClick() {
        startActivity(RulesPoliticsActivity.createIntent(MainActivity.this, DocumentFacade.DocumentType.USER_AGREEMENT));
    }

    /**
     * Hands a web address to any app that handles ACTION_VIEW, normally a browser.
     */
    @OnClick(R.id.navigation_logo)
    void onLogoClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://clinic.example/"));
        startActivity(intent);
    }

    /**
     * Builds on createIntent, so the launch also clears the task; a true KEY_LOGOUT makes onCreate
     * call logout after the views are set up.
     */
    public static Intent newLoginActivity(@NonNull Context context, boolean isLogout) {
        Intent intent = createIntent(context);
        intent.putExtra(KEY_LOGOUT, isLogout);

        return intent;
    }

    /**
     * A true KEY_REQUEST_AUTH makes setupFastAuth skip the same-process shortcut and go to the PIN
     * screen, or log out when no PIN is available.
     */
    public static Intent newRequestAuthActivity(@NonNull Context context, boolean isRequest){
        Intent intent = createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(KEY_REQUEST_AUTH, isRequest);
        return intent;
    }

    /**
     * Adds CLEAR_TOP to the NEW_TASK and CLEAR_TASK flags from createIntent; a true KEY_CALL makes
     * onCreate open the dialer at once.
     */
    public static Intent newIntentClearTop(@NonNull Context context, boolean isNeedToCall, boolean isLogout) {
        Intent intent = createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_CALL, isNeedToCall);
        intent.putExtra(KEY_LOGOUT, isLogout);
        return intent;
    }

    /**
     * Every factory above starts from this intent, so each of them launches this activity in a
     * cleared task.
     */
    public static Intent createIntent(@NonNull Context activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }


    /**
     * Opts into the base class's result handling; this class starts MyDataActivity through
     * startActivityAndGetResult and reads the outcome in the tagged onActivityResult below.
     */
    @Nullable
    @Override
    protected Boolean shouldRegisterForActivityResult() {
        return true;
    }

    /**
     * Position 0 opens My Data and closes the drawer; position 1 logs out and shows a "patient not
     * found" toast; any other position does nothing after the isFirst gate.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Hides the child view at the first visible position on every call. If no such child
            // exists, the call throws a NullPointerException, which is caught so the selection
            // handling below still runs.
            AppCompatTextView adapterItem = (AppCompatTextView) parent.getChildAt(parent.getFirstVisiblePosition());
            adapterItem.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        if (!isFirst) {
            isFirst = true;
            return;
        }

        if (position == 0) {
            startMyDataActivity();
            hideDrawer();
        } else if (position == 1) {
            logout();
            Toast.makeText(this, R.string.patient_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs when the user returns from another activity. If CLIENT_PREFS asks for a reload, a
     * non-empty patient-info string means a patient was added and an empty one means a patient was
     * deleted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (App.CLIENT_PREFS.getIsNeedToReload()) {
            Toast.makeText(
                    this,
                    !App.CLIENT_PREFS.getPatientInfo().isEmpty() ? R.string.added_new_patient : R.string.patient_deleted,
                    Toast.LENGTH_SHORT
            ).show();
            // Passes the non-empty check as isNeedDeletePatient. With a value of true,
            // loadProfileInfo re-picks the first patient and hideWaiter saves every patient whose
            // name appears inside the info string.
            loadProfileInfo(true, App.CLIENT_PREFS.getPatientInfo(), !App.CLIENT_PREFS.getPatientInfo().isEmpty(), false);
        }
    }

    /**
     * checkUpdateStatus relies on mAppUpdateManager, which onStart creates just before this runs.
     * The stored login status acts as a one-shot flag: it is cleared first, so this reload happens
     * once for each login.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkUpdateStatus();
        // unselectAllItemsInDrawer dereferences the list's first child, so it is only called once
        // that row exists.
        if (mListMenuItems.getChildAt(0) != null) unselectAllItemsInDrawer();
        if (SharedPrefs.getLoginStatus(this)) {
            SharedPrefs.updateLoginStatus(false, this);
            Client client = NetworkModule.CLIENT_FACADE.getClient();
            if (client != null) {
                Patient savedPatient = App.CLIENT_PREFS.getSavedPatient();
                // With a client but no saved patient, falls back to the list's first patient; an
                // empty list has already triggered logout inside setFirstPatientFromList, so this
                // just returns.
                if (savedPatient == null) {
                    savedPatient = setFirstPatientFromList(client);
                    if (savedPatient == null) {
                        return;
                    }
                }
                preloadMyData(client, false, "", false);
                updateToolbar();
                generateQr();
            } else {
                // A true login status without any client in the facade ends the session.
                logout();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before anything reads them; toolbarUtils must exist before initView
        // calls prepareToolbar.
        ButterKnife.bind(this);
        initViewModel();
        toDialog = new ToDialog(this, this);
        setLogoImageByLanguage();
        toolbarUtils = new OdrexToolbarUtils(toolbar);

        // Runs before initView because initView can reach setupFastAuth and logout, and both use
        // authManager.
        setupAuthManager();
        // Declining the agreement stores false and finishes the activity, so initView never runs
        // and the drawer adapter stays null.
        if (SharedPrefs.getAcceptAgreementStatus()) {
            initView();
        } else {
            new AgreementDialog(MainActivity.this, getLayoutInflater(), (dialog, which) -> {
                SharedPrefs.changeAccepAgreement(true);
                initView();
            }, (dialog, which) -> {
                SharedPrefs.changeAccepAgreement(false);
                finish();
            }).show();
        }

        // Both extras are handled after the agreement branch; logout copes with an adapter that is
        // still null because setMyCabinetMenuVisibility checks for it.
        if (getIntent().getBooleanExtra(KEY_CALL, false)) makeCall(this);
        if (getIntent().getBooleanExtra(KEY_LOGOUT, false)) logout();

        // When the view model delivers client data, the current process id is stored so that
        // setupFastAuth later treats this process as authenticated. A patient is picked (returning
        // if the list is empty), then the data is preloaded with the spinner auto-open enabled and
        // the push token is registered.
        viewModel.getPatientData().observe(this, result -> {
            SharedPrefs.saveProcessId(Process.myPid(), this);
            if (setFirstPatientFromList(result) == null) return;
            preloadMyData(result, true, "", false);
            setupFirebaseInstance();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver only hears local broadcasts with the "PUSH_EVENT" action, and only between
        // onStart and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("PUSH_EVENT"));
        // A fresh update manager and listener are made on every start; onStop unregisters the
        // listener registered here.
        setupAppUpdateManager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    protected void onDestroy() {
        // onStop has already unregistered the listener of the most recent onStart.
        mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onDestroy();
    }

    /**
     * The drawer takes the first back press. With no known fragment the default handling runs; the
     * PIN screen swallows the press so it cannot be bypassed.
     */
    @Override
    public void onBackPressed() {

        if (isDrawerVisible()) {
            hideDrawer();
        } else {
            FragmentName visibleFragment = whichFragmentIsVisible();

            if (visibleFragment == null) {
                super.onBackPressed();
            } else if (visibleFragment == FragmentName.WELCOME && !doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.please_click_back_again_to_exit, Toast.LENGTH_SHORT)
                        .show();
                new Handler()
                        .postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);

            } else if (visibleFragment == FragmentName.PIN) {
                return;
            } else {
                // These five screens return straight to the root by popping the whole back stack;
                // every other screen pops a single entry.
                boolean needPopStack = (visibleFragment == FragmentName.MYCABINET ||
                        visibleFragment == FragmentName.DOCNOH ||
                        visibleFragment == FragmentName.DIAGNOH ||
                        visibleFragment == FragmentName.ADDRESS ||
                        visibleFragment == FragmentName.NOTIFICATIONS);
                unselectAllItemsInDrawer();
                popBackStack(needPopStack);
            }
        }
    }

    @Override
    protected void onActivityResult(Intent data, String tag, int resultCode) {
        super.onActivityResult(data, tag, resultCode);

        // The tag is the class name, which startMyDataActivity and startMyDataActivityWithPinSetup
        // pass when they launch, so only their results are handled here. Data is read only after
        // RESULT_OK, because && stops at a false first test.
        if(Objects.equals(tag, getClass().getName())){
            boolean result = (resultCode == RESULT_OK && Objects.requireNonNull(data).getBooleanExtra("result",false));
            if(result){
                // Reapplies the stored language, which the launched activity may have changed, so
                // the screen redraws in that locale.
                Languages currentLang = SharedPrefs.getSavedLanguage();
                changeLanguage(currentLang);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is first shown through setQrMenuVisibility's rule, so it only appears when a
        // client is stored and the welcome screen is showing.
        getMenuInflater().inflate(R.menu.menu_qr_code, menu);
        menuItem = menu.findItem(R.id.menu_item_qr_code);
        setQrMenuVisibility(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_qr_code) {
            // The QR preview opens only after generateQr has loaded a string for the current
            // patient.
            if (savedQrForPatient != null) {
                startActivity(QrPreviewActivity.newInstance(this, savedQrForPatient));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the system on a configuration change and directly by changeLanguage. Each drawer
     * label is reset from its resource so it picks up the current locale.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCopyright.setText(R.string.copyright);
        mUserAgreement.setText(R.string.user_agreement);
        mCompanyName.setText(R.string.company_name);
        mAppVersion.setText(R.string.app_version);

        setLogoImageByLanguage();

        // Rebuilds the drawer items for the saved patient, then reapplies My Cabinet visibility,
        // which only removes items when no client is stored.
        menuItemsAdapter.setNewItems(new ArrayList<>(DrawerMenuItemsUtil.getFullMenuItems(
                App.CLIENT_PREFS.getSavedPatient(), App.CLIENT_PREFS.getNumberPatient())));
        setCurrentPatientNameToMenu(App.CLIENT_PREFS.getSavedPatient().getName());
        setMyCabinetMenuVisibility(NetworkModule.CLIENT_FACADE.getClient() != null);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Rebuilds the spinner so its entries and selection reflect the current client and saved
        // patient, without auto-opening it.
        setPatientSpinner(NetworkModule.CLIENT_FACADE.getClient(), App.CLIENT_PREFS.getSavedPatient(),false);

        // Detaching and re-attaching the current fragment rebuilds its view, so its texts are
        // reloaded in the new locale. The two take separate transactions: one that does both keeps the view.
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(currentFragment);
            fragmentTransaction.commitNow();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.attach(currentFragment);
            fragmentTransaction.commit();
        }

        // Closes the drawer if it is open; the screen shown stays.
        drawer.closeDrawer(GravityCompat.START);

    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
    }

    private void preloadMyData(Client result, boolean isNeedShow, String infoAboutAddedOrDeletedPatient, boolean isNeedDeletePatient) {
        // The drawer closes even when no client is given and the method returns straight after.
        drawer.closeDrawer(GravityCompat.START);

        if (result == null) {
            return;
        }

        // Preloader drives these callbacks: showWaiter shows the progress dialog, hideWaiter
        // refreshes the logged-in UI, and onError records the API error flag and shows its
        // message.
        Preloader.Callbacks callbacks = new Preloader.Callbacks() {

            @Override
            public void showWaiter() {
                showProgressDialog();
            }

            @Override
            public void hideWaiter() {
                // Refreshes the logged-in UI in this order: header panel, drawer items, My
                // Cabinet, the badge fetch via initNotificationBadges, and the welcome screen's
                // cabinet button.
                setUserPanelVisibility(true);
                menuItemsAdapter.setNewItems(DrawerMenuItemsUtil.getFullMenuItems(
                        App.CLIENT_PREFS.getSavedPatient(), App.CLIENT_PREFS.getNumberPatient()));
                setMyCabinetMenuVisibility(true);
                initNotificationBadges();
                showMyCabinetButton();
                // Every patient whose name occurs inside the info string is saved in turn, so the
                // last match wins. For example, "Added Ann Lee" with patients "Ann" then "Ann Lee"
                // saves "Ann Lee", since both names are contained in it.
                if (isNeedDeletePatient) {
                    for (Patient patient : NetworkModule.CLIENT_FACADE.getClient().getPatients()) {
                        if (infoAboutAddedOrDeletedPatient.contains(patient.getName()))
                            App.CLIENT_PREFS.savePatient(patient);
                    }
                }
                Patient savedPatient = App.CLIENT_PREFS.getSavedPatient();
                // The spinner auto-opens only when isNeedShow is true and there is more than one
                // patient.
                setPatientSpinner(result, savedPatient, isNeedShow);
                setCurrentPatientNameToMenu(savedPatient.getName());
                hideProgressDialog();
                // Clearing the flag here re-enables loadProfileInfo after a logout.
                isLogout = false;
            }

            @Override
            public boolean isWaiterShown() {
                return isProgressDialogShown();
            }

            @Override
            public void onError(Error error) {
                App.CLIENT_PREFS.setNotAcceptApiException(true);
                App.showErrorDialog(error.getStringRes(), MainActivity.this);
            }
        };
        Preloader preloader = new Preloader(this, callbacks);
        preloader.preload();
    }

    /**
     * Fetches the profile without rebuilding the UI; in practice this updates the notification
     * badge and the stored client.
     */
    private void initNotificationBadges() {
        loadProfileInfo(false, "", false, false);
    }

    /**
     * Does nothing while logged out. Each call re-sends the push token, then fetches the current
     * client's info. Success stores the result as the client, updates the badge, and then either
     * clears the reload flags and runs preloadMyData or only opens the spinner. The preload's
     * hideWaiter calls back here with isNeedToUpdateUi false, so the chain stops after one extra
     * request.
     */
    private void loadProfileInfo(boolean isNeedToUpdateUi, String infoAboutAddedOrDeletedPatient, boolean isNeedDeletePatient, boolean isNeedToShowSpinner) {
        if (!isLogout) {
            setupFirebaseInstance();
            NetworkModule.CLIENT_FACADE.getInfo(NetworkModule.CLIENT_FACADE.getClient(), new OperationResult<Client>() {
                @Override
                public void success(Client result) {
                    NetworkModule.CLIENT_FACADE.setClient(result);
                    // With the deletion flag, the first patient is re-picked from the fresh list;
                    // an empty list has already logged out, so the rest is skipped.
                    if (isNeedDeletePatient && setFirstPatientFromList(result) == null) return;
                    if (result.getUnread_notifications() != null) {
                        countOfNotifications = result.getUnread_notifications();
                        setTextToBadge(countOfNotifications);
                    }
                    // The reload flags are cleared before preloading, so onRestart will not repeat
                    // this reload.
                    if (isNeedToUpdateUi) {
                        App.CLIENT_PREFS.saveIsNeedToReload(false);
                        App.CLIENT_PREFS.savePatientInfo("");
                        preloadMyData(result, isNeedToShowSpinner, infoAboutAddedOrDeletedPatient, isNeedDeletePatient);
                    } else {
                        // Path used by the change-user menu item, which passes true here, so the
                        // spinner opens for a choice.
                        if (isNeedToShowSpinner)
                            setPatientSpinner(result, App.CLIENT_PREFS.getSavedPatient(), true);
                    }
                }

                @Override
                public void failure(Error errorCode, String errorString) {
                    showTODialog(errorCode);
                }

                @Override
                public void failureEmailIsNotVerified() {
                    App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), MainActivity.this);
                }

                @Override
                public void willHaveToWait() {

                }
            });
        }
    }

    /**
     * Only the error whose enum name is MAINTENANCE_MODE shows the dialog; every other error is
     * ignored here. The visibility check stops repeated failures from stacking several dialogs.
     */
    private void showTODialog(Error errorCode) {
        if (errorCode.name().equals("MAINTENANCE_MODE")) {
            if (!toDialog.isVisible())
                toDialog.show();
        }
    }

    /**
     * Throws when the adapter is still null or the notifications item has been removed from the
     * menu; the exception is caught, so the badge update is simply skipped.
     */
    private void setTextToBadge(int count) {
        try {
            menuItemsAdapter.getItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_NOTIFICATIONS).setBadgeCounts(count);
            menuItemsAdapter.notifyDataSetChanged();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lowers the badge by one without going below zero, for example 3 becomes 2; a count of 0 or
     * the unknown value -1 is left unchanged.
     */
    public void decrementOneNotification() {
        if (countOfNotifications > 0) {
            --countOfNotifications;
            setTextToBadge(countOfNotifications);
        }
    }

    /**
     * Clears the badge only when a positive count is shown; -1 stays as it is.
     */
    public void decrementAllNotification() {
        if (countOfNotifications > 0) {
            countOfNotifications = 0;
            setTextToBadge(countOfNotifications);
        }
    }

    /**
     * The locale is saved and applied first, then onConfigurationChanged is called by hand because
     * changing the locale this way does not trigger it.
     */
    private void changeLanguage(Languages language) {
        SharedPrefs.saveLanguage(language);
        LocaleUtils.setLocale(getApplication(), getResources(), language.lang);
        LocaleUtils.updateLocale(language, getResources());
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Russian gets its own logo; every other language gets the Ukrainian one.
     */
    private void setLogoImageByLanguage() {
        if (SharedPrefs.getSavedLanguage() == Languages.RUSSIAN) {
            mNavigationLogo.setImageResource(R.drawable.logo_new_rus);
        } else {
            mNavigationLogo.setImageResource(R.drawable.logo_new_ukr);
        }
    }

    /**
     * Builds the drawer adapter and list handling before the header views are looked up.
     * setMyCabinetMenuVisibility(false) then strips the logged-in items, so a session with no
     * client keeps only the public menu.
     */
    private void initView() {
        menuItemsAdapter = new DrawerMenuAdapter(this, DrawerMenuItemsUtil.getFullMenuItems(
                App.CLIENT_PREFS.getSavedPatient(), App.CLIENT_PREFS.getNumberPatient()));
        mListMenuItems.setAdapter(menuItemsAdapter);
        prepareToolbar();
        prepareMenuList();
        userPanel = mHeaderDrawer.findViewById(R.id.hd_user_panel);
        // A tap on the user panel is the header's "My data" entry (position 0), never an automatic selection.
        userPanel.setOnClickListener(v -> { isFirst = true; onItemSelected(patientSpinner, v, 0, 0); });
        patientSpinner = mHeaderDrawer.findViewById(R.id.spinner_patients);
        patientSpinner.setVisibility(View.INVISIBLE);
        // Reset here so the spinner's first automatic selection is ignored by onItemSelected.
        isFirst = false;
        // The opened and closed overrides only call super, so the toggle does no more than drive
        // the hamburger icon and the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle
                (this, drawer, toolbarUtils.getToolbar(), R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        setMyCabinetMenuVisibility(false);
        // The LoginController reports its progress and outcome through these callbacks.
        mLoginController = new LoginController(this, new LoginController.Callbacks() {
            @Override
            public void showProgressDialog() {
                MainActivity.this.showProgressDialog();
            }

            @Override
            public void hideProgressDialog() {
                MainActivity.this.hideProgressDialog();
            }

            @Override
            public void success(Client client) {
                // A login clears the logout guard and stores the current process id, so
                // setupFastAuth will not ask for the PIN again in this process.
                isLogout = false;
                SharedPrefs.saveProcessId(Process.myPid(), MainActivity.this);
                if (setFirstPatientFromList(client) == null) return;
                preloadMyData(client, true, "", false);
                setupFirebaseInstance();
            }

            // A maintenance error shows only the maintenance dialog. Any other error shows a toast
            // with the server text, or the error's own text when the server gave none; an
            // unverified email also gets its dialog.
            @Override
            public void failure(Error errorCode, String errorString) {
                showTODialog(errorCode);
                if (errorCode.equals(Error.EMAIL_IS_NOT_VERIFIED)) {
                    App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), MainActivity.this);
                }
                if (errorString == null && !errorCode.name().equals("MAINTENANCE_MODE"))
                    showToast(errorCode.getText());
                else if (!errorCode.name().equals("MAINTENANCE_MODE"))
                    showToast(errorString);
            }
        });
        // Restores a stored client: a patient is ensured, then the header, menu, spinner and push
        // token are set up, and setupFastAuth chooses the first screen. With no client, the
        // welcome screen is shown instead.
        Client client = NetworkModule.CLIENT_FACADE.getClient();
        if (client != null) {
            Patient savedPatient = App.CLIENT_PREFS.getSavedPatient();
            if (savedPatient == null) {
                savedPatient = setFirstPatientFromList(client);
                if (savedPatient == null) {
                    return;
                }
            }
            setUserPanelVisibility(true);
            menuItemsAdapter.setNewItems(DrawerMenuItemsUtil.getFullMenuItems(savedPatient, App.CLIENT_PREFS.getNumberPatient()));
            setMyCabinetMenuVisibility(true);
            setPatientSpinner(client, savedPatient,false);
            setCurrentPatientNameToMenu(Objects.requireNonNull(savedPatient).getName());
            setupFirebaseInstance();
            setupFastAuth();
        } else {
            showFragment(FragmentName.WELCOME);
            toolbarUtils.getToolbar().setVisibility(View.VISIBLE);
        }
        // setupFastAuth above compares against the process id stored earlier, so this write must
        // come after it; on a new process the old id differs and the PIN path is taken.
        SharedPrefs.saveProcessId(Process.myPid(), this);
    }

    /**
     * Every patient switch goes through here, so the QR code is re-requested for the patient just
     * saved.
     */
    private void setCurrentPatientNameToMenu(String patientName) {
        mCurrentPatientName.setText(patientName);
        generateQr();
    }

    private void prepareToolbar() {
        setSupportActionBar(toolbarUtils.getToolbar());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Falls back to a view lookup when the field has not been bound yet.
     */
    public Toolbar getToolbar() {
        if (toolbar == null) toolbar = findViewById(R.id.toolbar);
        return toolbar;
    }

    public void updateToolbar() {
        toolbarUtils.showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), "Example Clinic");
    }

    private boolean isDrawerVisible() {
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private void hideDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * False always hides the item. True shows it only when a client is stored and the welcome
     * screen is visible. Calls made before the menu is created are ignored.
     */
    private void setQrMenuVisibility(Boolean isVisible) {
        if (isVisible) {
            isVisible = NetworkModule.CLIENT_FACADE.getClient() == null ? false : whichFragmentIsVisible() == FragmentName.WELCOME;
        }
        if (menuItem != null) {
            menuItem.setVisible(isVisible);
        }
    }

    /**
     * Needs a saved patient with an id. On success the string is stored and, if the item is
     * hidden, the visibility rule is run again; it still stays hidden unless a client is stored
     * and the welcome screen is showing. Any failure hides the item.
     */
    private void generateQr() {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        if (patient != null && patient.getId() != null) {
            NetworkModule.CLIENT_FACADE.getGeneratedQrCode(patient.getId(), new OperationResult<String>() {
                @Override
                public void success(String result) {
                    savedQrForPatient = result;
                    if (menuItem != null) {
                        if (!menuItem.isVisible()) {
                            setQrMenuVisibility(true);
                        }
                    }
                }

                @Override
                public void failure(Error errorCode, String errorString) {
                    setQrMenuVisibility(false);
                }

                @Override
                public void failureEmailIsNotVerified() {
                    App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), MainActivity.this);
                }

                @Override
                public void willHaveToWait() {

                }
            });
        }
    }

    /**
     * Spinner entries follow the order of the client's patient list. The name of the last primary
     * patient becomes the personal entry: with primaries at indexes 0 and 2, index 2 wins, because
     * the loop keeps overwriting.
     */
    private void setPatientSpinner(Client client, Patient patient, boolean isNeedToShow) {
        List<Patient> patients = client.getPatients();
        int patientsCount = patients.size();
        String[] patientsArray = new String[patientsCount];

        String personalPatientName = null;

        for (int i = 0; i < patientsCount; i++) {
            Patient patientForArray = client.getPatients().get(i);
            patientsArray[i] = patientForArray.getName();

            if (!patientForArray.getPrimary_patient()) continue;

            personalPatientName = patientForArray.getName();
        }

        // The selection callback saves the first patient whose name equals the choice, updates the
        // header name and QR code, and reloads the visible screen for that patient.
        PatientSpinnerAdapter adapter = new PatientSpinnerAdapter(
                patientsArray,
                patient.getName(),
                personalPatientName,
                patientName -> {
                    for (Patient currentPatient : patients) {
                        if (!currentPatient.getName().equals(patientName)) continue;

                        App.CLIENT_PREFS.savePatient(currentPatient);
                        setCurrentPatientNameToMenu(currentPatient.getName());
                        updateFragmentFromPatientSpinner();
                        break;
                    }
                });
        patientSpinner.setAdapter(adapter);

        patientSpinner.setOnItemSelected(adapter);

        // The automatic open waits 300 ms on the main thread and happens only when there is more
        // than one patient to choose from.
        if (isNeedToShow) {
            if (patientsCount > 1) {
                new Handler().postDelayed(
                        () -> patientSpinner.performClick(), 300
                );
            }
        }
    }

    /**
     * Shows the current screen type again; most types get a new instance, so it loads for the
     * newly saved patient. The refreshed client replaces the stored one only when the phone number
     * differs, then the menu is rebuilt and the drawer closed.
     */
    private void updateFragmentFromPatientSpinner() {
        FragmentName fragmentName = whichFragmentIsVisible();

        // No recognised fragment means there is nothing to reload, and no request is made.
        if (fragmentName == null) return;

        showFragment(fragmentName);
        NetworkModule.CLIENT_FACADE.getInfo(NetworkModule.CLIENT_FACADE.getClient(), new OperationResult<Client>() {
            @Override
            public void success(Client result) {
                String oldNumber = NetworkModule.CLIENT_FACADE.getClient().getPhone();
                if (!result.getPhone().equals(oldNumber)) {
                    NetworkModule.CLIENT_FACADE.setClient(result);
                }

                menuItemsAdapter.setNewItems(DrawerMenuItemsUtil.getFullMenuItems(
                        App.CLIENT_PREFS.getSavedPatient(), App.CLIENT_PREFS.getNumberPatient()));
                drawer.closeDrawers();
            }

            @Override
            public void failure(Error errorCode, String errorString) {
                showTODialog(errorCode);
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), MainActivity.this);
            }

            @Override
            public void willHaveToWait() {

            }
        });
    }

    /**
     * Gets the current push token, logs a failed fetch, and sends the token together with the
     * device identifier and the fixed language code "uk". Of all possible failures, only a
     * maintenance error becomes visible.
     */
    private void setupFirebaseInstance() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.d("TEST", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    // Send updated token to backend
                    NetworkModule.CLIENT_FACADE.updateFcm(token, DeviceIMEI.getDeviceIMEI(), "uk",
                            new OperationResult<Boolean>() {
                                @Override
                                public void success(Boolean result) {

                                }

                                @Override
                                public void failure(Error errorCode, String errorString) {
                                    showTODialog(errorCode);
                                }

                                @Override
                                public void failureEmailIsNotVerified() {
                                }

                                @Override
                                public void willHaveToWait() {

                                }
                            });
                });
    }

    /**
     * An empty or missing list shows an error toast, logs out and returns null; every caller stops
     * on null. Otherwise the first primary patient is picked, else the first in the list: [A,
     * B(primary)] picks B, while [A, C] with no primary picks A.
     */
    private Patient setFirstPatientFromList(Client client) {
        List<Patient> patients = client.getPatients();
        if (patients == null || patients.isEmpty()) {
            showToast(R.string.error_identification);
            logout();
            return null;
        }
        Patient firstPatient = null;
        for (Patient patient : patients) {
            if (firstPatient == null) firstPatient = patient;
            if (patient.getPrimary_patient()) {
                firstPatient = patient;
                break;
            }
        }
        App.CLIENT_PREFS.savePatient(firstPatient);
        return firstPatient;
    }

    private void setupAuthManager() {
        // This callback clears KEY_REQUEST_AUTH on the current intent, so a later setupFastAuth is
        // not forced back to the PIN. It then shows the welcome screen, stores the process id and,
        // when a client exists, preloads without opening the spinner.
        AuthManager.Callbacks callbacks = () -> {
            getIntent().putExtra(KEY_REQUEST_AUTH, false);
            showFragment(FragmentName.WELCOME);
            SharedPrefs.saveProcessId(Process.myPid(), this);
            toolbarUtils.getToolbar().setVisibility(View.VISIBLE);
            Client client = NetworkModule.CLIENT_FACADE.getClient();
            if (client != null) {
                preloadMyData(client, false, "", false);
            }
        };
        authManager = new AuthManager(this, this, callbacks);
    }

    /**
     * Does nothing while a PIN confirmation is already pending. In the same process with no forced
     * request, the screen opens directly, either My Cabinet when that boolean extra is set or the
     * welcome screen. Otherwise it shows the PIN screen if the client has a PIN, or logs out.
     */
    private void setupFastAuth() {
        if(App.CLIENT_PREFS.getWaitingConfirmation()) return;
        boolean needRequestAuth = getIntent().getBooleanExtra(KEY_REQUEST_AUTH, false);
        if(SharedPrefs.getProcessId(this) == Process.myPid() && !needRequestAuth) {
            if (getIntent().getBooleanExtra("ua.com.dornetra.odrexmobile.choosedate.ChooseSessionActivity.MY_CABINET", false)) {
                showFragment(FragmentName.MYCABINET);
            } else {
                toolbarUtils.getToolbar().setVisibility(View.VISIBLE);
                showFragment(FragmentName.WELCOME);
            }
        }else {
            // Only reached from initView after a client has been found, so getClient() is non-null
            // here.
            if (NetworkModule.CLIENT_FACADE.getClient().getPinCodeAvailable()){
                // Clears the login status so onResume does not preload before the PIN is
                // confirmed, and marks the confirmation as pending.
                SharedPrefs.updateLoginStatus(false, this);
                App.CLIENT_PREFS.setWaitingConfirmation(true);
                showFragment(FragmentName.PIN);
            }else {
                logout();
            }
        }
    }

    /**
     * Static so any Context can open the dialer with the number from resources; ACTION_DIAL fills
     * in the number without placing the call. NEW_TASK allows a start from a non-activity context,
     * and a device with no dialer gets a toast instead of a crash.
     */
    public static void makeCall(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse(context.getString(R.string.number_to_call)));
        try {
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(context,
                    context.getString(R.string.phone_not_phound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A value of true changes nothing here; the logged-in items come back only when the list is
     * rebuilt with setNewItems. A value of false removes five of them.
     */
    public void setMyCabinetMenuVisibility(boolean state) {
        if (!state) {
            if (menuItemsAdapter != null) {
                menuItemsAdapter.removeItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_MY_CABINET);
                menuItemsAdapter.removeItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_NOTIFICATIONS);
                menuItemsAdapter.removeItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_EXIT);
                menuItemsAdapter.removeItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_MY_DOCTOR);
                menuItemsAdapter.removeItemByEnum(DrawerMenuAdapter.MenuTypeEnum.MENU_CHANGE_USER);
            }
        }
    }

    /**
     * Sets both alpha and visibility, so the panel is fully shown or fully removed from the
     * layout.
     */
    public void setUserPanelVisibility(boolean state) {
        if (userPanel != null) {
            userPanel.setAlpha(state ? 1.0f : 0.0f);
            userPanel.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Acts only while the welcome fragment is attached; otherwise the call is dropped.
     */
    public void showMyCabinetButton() {
        if (welcomeScreenFragment != null && welcomeScreenFragment.isAdded())
            welcomeScreenFragment.showMyCabinetButton();
    }

    private void showLoginButton() {
        if (welcomeScreenFragment != null && welcomeScreenFragment.isAdded())
            welcomeScreenFragment.showLoginButton();
    }

    /**
     * Used instead of the in-app appointment screen when no client is stored; the doctor variant
     * passes 1 and the diagnostic variant passes 0.
     */
    private void startDocFilterActivity() {
        startActivity(FilterActivity.createIntent(this, 1));
    }

    private void startDiagFilterActivity() {
        startActivity(FilterActivity.createIntent(this, 0));
    }

    /**
     * Repeat calls return at once until a login or preload clears isLogout. Local state, the cache
     * and the PIN are cleared before the server logout, so the UI shows the logged-out state
     * whatever the network result; that result is ignored except for maintenance.
     */
    public void logout() {

        if(isLogout){
            return;
        }

        isLogout = true;

        hideProgressDialog();

        toolbarUtils.getToolbar().setVisibility(View.VISIBLE);

        // Erases the stored client, the patient, the pending-PIN flag and the API error flag, so
        // the next start takes the no-client path in initView.
        viewModel.deleteRefreshToken();
        App.CLIENT_PREFS.saveClient(null);
        App.CLIENT_PREFS.savePatient(null);
        App.CLIENT_PREFS.setWaitingConfirmation(false);
        App.CLIENT_PREFS.setNotAcceptApiException(false);

        setUserPanelVisibility(false);
        hideDrawer();
        setMyCabinetMenuVisibility(false);
        showFragment(FragmentName.WELCOME);

        NetworkModule.CLIENT_FACADE.removeAllVisitsAndAnalyzesFromCache();

        authManager.deletePin();
        showLoginButton();

        NetworkModule.CLIENT_FACADE.logout(new OperationResult<Boolean>() {
            @Override
            public void success(Boolean result) {

            }

            @Override
            public void failure(Error errorCode, String errorString) {
                showTODialog(errorCode);
            }

            @Override
            public void failureEmailIsNotVerified() {
            }

            @Override
            public void willHaveToWait() {
            }
        });
    }



    /**
     * Hides the toolbar while the lock screen is shown; setupFastAuth and the AuthManager callback
     * make it visible again.
     */
    private Fragment setupPinFastAuth() {
        toolbarUtils.getToolbar().setVisibility(View.GONE);
        return authManager.setupPinFastAuth();
    }

    /**
     * Only the welcome fragment gets a tag. The base showFragment puts the chosen instance in the
     * main container with a fade; DIAGNOSIS uses the stored instance, so it must be created
     * beforehand.
     */
    private void showFragment(FragmentName fragmentName) {
        Fragment fragment = null;
        String fragmentTag = null;
        switch (fragmentName) {
            case WELCOME:
                createWelcomeScreenFragment();
                fragment = welcomeScreenFragment;
                fragmentTag = "welcomeScreenFragment";
                break;
            case PAST:
                createPastFragment();
                fragment = pastFragment;
                break;
            case SCHEDULED:
                fragment = ScheduledFragment.createFragment();
                break;
            case DIAGNOH:
                createDiagCNFragment();
                fragment = diagCNFragment;
                break;
            case DOCNOH:
                createDocCNFragment();
                fragment = docCNFragment;
                break;
            case ADDRESS:
                createAddressFragment();
                fragment = addressesFragment;
                break;
            case DIAGNOSIS:
                fragment = diagnosisFragment;
                break;
            case NOTIFICATIONS:
                createNotificationsFragment();
                fragment = notificationsFragment;
                break;
            case MYCABINET:
                createMyCabinetFragment();
                fragment = myCabinetFragment;
                break;
            case ANALYZES:
                fragment = AnalyzesFragment.createFragment();
                break;
            case DYNAMIC_INDICATORS:
                fragment = ChartListFragment.createFragment();
                break;
            case PIN:
                fragment = setupPinFastAuth();
                break;
        }
        showFragment(fragment, R.id.main_fragment_container, FragmentTransaction.TRANSIT_FRAGMENT_FADE,
                fragmentTag);
    }


    private void startMapActivity(Clinic clinic) {
        startActivity(MapActivity.createNewInstance(this, clinic));
    }

    /**
     * On a visit tap the diagnosis fragment is built before DIAGNOSIS is shown, because
     * showFragment does not create that one itself; the source screen's name is recorded as the
     * previous fragment.
     */
    private void createDocCNFragment() {
        docCNFragment = DocCNFragment.createFragment();
        docCNFragment.setCallbacks(visit -> {
            createDiagnosisFragment(visit);
            setPreviousFragmentName(DocCNFragment.class.getSimpleName());
            showFragment(FragmentName.DIAGNOSIS);
        });
    }

    /**
     * Same sequence as the doctor list, recording DiagCNFragment as the source screen.
     */
    private void createDiagCNFragment() {
        diagCNFragment = DiagCNFragment.createFragment();
        diagCNFragment.setCallbacks(visit -> {
            createDiagnosisFragment(visit);
            setPreviousFragmentName(DiagCNFragment.class.getSimpleName());
            showFragment(FragmentName.DIAGNOSIS);
        });
    }

    /**
     * A clinic tap opens the map for that clinic.
     */
    private void createAddressFragment() {
        addressesFragment = new AddressesFragment();
        addressesFragment.setCallbacks(this::startMapActivity);
    }

    /**
     * Each cabinet entry opens its screen in the main container.
     */
    private void createMyCabinetFragment() {
        myCabinetFragment = MyCabinetFragment.createFragment();
        myCabinetFragment.setCallbacks(new MyCabinetFragment.Callbacks() {
            @Override
            public void onItemAnalyzesPress() {
                showFragment(FragmentName.ANALYZES);
            }

            @Override
            public void onItemScheduledPress() {
                showFragment(FragmentName.SCHEDULED);
            }

            @Override
            public void onItemPastPress() {
                showFragment(FragmentName.PAST);
            }
        });

    }

    /**
     * Passes the class name as the tag, which onActivityResult matches before applying a language
     * change.
     */
    private void startMyDataActivity() {
        startActivityAndGetResult(this.getClass().getName(), MyDataActivity.newInstance(this));
    }

    /**
     * Same tag as startMyDataActivity, so results from the PIN-setup flow are handled the same
     * way.
     */
    private void startMyDataActivityWithPinSetup(){
        startActivityAndGetResult(this.getClass().getName(), MyDataActivity.newInstanceForSetupPin(this, true));
    }

    private void createNotificationsFragment() {
        notificationsFragment = NotificationsFragment.createFragment();
    }

    /**
     * Diagnosis taps record PastFragment as the previous screen and open ResultActivity, using the
     * context of the latest past-visits instance.
     */
    private void createPastFragment() {
        pastFragment = PastFragment.createFragment();
        pastFragment.setCallbacks(new PastFragment.Callbacks() {
            @Override
            public void showWaiter() {
                showProgressDialog();
            }

            @Override
            public void hideWaiter() {
                hideProgressDialog();
            }

            @Override
            public void onDiagnosisPress(Visit visit) {
                setPreviousFragmentName(PastFragment.class.getSimpleName());
                startActivity(ResultActivity.createIntent(pastFragment.getContext(), visit));
            }
        });
    }

    private void createDiagnosisFragment(Visit visit) {
        diagnosisFragment = DiagnosticFragment.createFragment(visit);

    }

    /**
     * The flag given to the fragment is true when no client is stored. Appointment and diagnostic
     * buttons open the filter activities while logged out, and the in-app screens otherwise.
     */
    private void createWelcomeScreenFragment() {
        welcomeScreenFragment = WelcomeScreenFragment.createFragment(
                NetworkModule.CLIENT_FACADE.getClient() == null);
        welcomeScreenFragment.setCallbacks(new WelcomeScreenFragment.Callbacks() {

            @Override
            public void onBtnAppointmentPressed() {
                if (NetworkModule.CLIENT_FACADE.getClient() == null) {
                    startDocFilterActivity();
                } else {
                    showFragment(FragmentName.DOCNOH);
                }
            }

            @Override
            public void onBtnHowToGetPressed() {
                showFragment(FragmentName.ADDRESS);
            }

            @Override
            public void onBtnCallPressed() {
                MainActivity.makeCall(MainActivity.this);
            }

            @Override
            public void onBtnDiagnosticPressed() {
                if (NetworkModule.CLIENT_FACADE.getClient() == null) {
                    startDiagFilterActivity();
                } else {
                    showFragment(FragmentName.DIAGNOH);
                }
            }

            @Override
            public void onBtnCabinetPressed() {
                showFragment(FragmentName.MYCABINET);
            }

            @Override
            public void onBtnLoginPressed() {
                mLoginController.showLoginDialog();
            }

            @Override
            public void onDialogOkPressed() {
                startMyDataActivityWithPinSetup();
            }

            @Override
            public void onPersonalDoctorPressed() {
                orderToMyDoctor();
            }
        });
    }

    /**
     * Searches using the saved patient's personal doctor id; the other filters are null.
     */
    private void orderToMyDoctor() {
        startActivity(
                SearchResultsActivity.createIntent(this, 1, null, null, null, null, null, App.CLIENT_PREFS.getSavedPatient().getPersonalDoctorId()));
    }

    /**
     * Checks go by instanceof in a fixed order, so a subclass maps to its parent's value and the
     * first match wins; an unlisted fragment or an empty container gives null.
     */
    private FragmentName whichFragmentIsVisible() {
        Fragment fragment = getCurrentFragment(R.id.main_fragment_container);
        if (fragment == null) {
            return null;
        }
        if (fragment instanceof WelcomeScreenFragment) {
            return FragmentName.WELCOME;
        }
        if (fragment instanceof DocCNFragment) {
            return FragmentName.DOCNOH;
        }
        if (fragment instanceof DiagCNFragment) {
            return FragmentName.DIAGNOH;
        }
        if (fragment instanceof MyCabinetFragment) {
            return FragmentName.MYCABINET;
        }
        if (fragment instanceof PastFragment) {
            return FragmentName.PAST;
        }
        if (fragment instanceof ScheduledFragment) {
            return FragmentName.SCHEDULED;
        }
        if (fragment instanceof AddressesFragment) {
            return FragmentName.ADDRESS;
        }
        if (fragment instanceof AnalyzesFragment) {
            return FragmentName.ANALYZES;
        }
        if (fragment instanceof DiagnosticFragment) {
            return FragmentName.DIAGNOSIS;
        }
        if (fragment instanceof NotificationsFragment) {
            return FragmentName.NOTIFICATIONS;
        }
        if (fragment instanceof ChartListFragment) {
            return FragmentName.DYNAMIC_INDICATORS;
        }
        if(fragment instanceof PFLockScreenFragment){
            return FragmentName.PIN;
        }

        return null;
    }

    /**
     * With an empty back stack, a non-root pop hands over to the default back handling, while a
     * root pop does nothing. Otherwise, any activity started with request code 1 is finished, then
     * either the whole stack or one entry is popped.
     */
    private void popBackStack(boolean isNeedToPopBackToRoot) {
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        if (backStackEntryCount == 0) {
            if (!isNeedToPopBackToRoot) {
                super.onBackPressed();
            }
        } else {
            finishActivity(1);
            if (isNeedToPopBackToRoot) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fm.popBackStack();
            }
        }
    }

    /**
     * Appointment, diagnostic and cabinet entries are not reshown when that screen is already
     * visible. Change-user leaves the drawer open and opens the patient spinner, and exit relies
     * on logout to close the drawer.
     */
    private void onMenuItemSelected(DrawerMenuAdapter.MenuItemData item) {
        FragmentName activeFragment = whichFragmentIsVisible();

        switch (item.getMenuTypeEnum()) {

            case MENU_MAIN_PAGE:
                showFragment(FragmentName.WELCOME);
                hideDrawer();
                break;

            case MENU_CHANGE_USER:
                // Passes null as the info string; it is only read when the UI is rebuilt, which
                // this call does not request.
                loadProfileInfo(false, null, false, true);
                break;

            case MENU_MY_CABINET:
                if (activeFragment != FragmentName.MYCABINET) {
                    showFragment(FragmentName.MYCABINET);
                }
                hideDrawer();
                break;

            case MENU_MAKE_AN_APPOINTMENT:
                if (NetworkModule.CLIENT_FACADE.getClient() == null) {
                    startDocFilterActivity();
                } else if (activeFragment != FragmentName.DOCNOH) {
                    showFragment(FragmentName.DOCNOH);
                }
                hideDrawer();
                break;

            case MENU_SIGN_UP_FOR_DIAGNOSIS:
                if (NetworkModule.CLIENT_FACADE.getClient() == null) {
                    startDiagFilterActivity();
                } else if (activeFragment != FragmentName.DIAGNOH) {
                    showFragment(FragmentName.DIAGNOH);
                }
                hideDrawer();
                break;

            case MENU_NOTIFICATIONS:
                showFragment(FragmentName.NOTIFICATIONS);
                hideDrawer();
                break;

            case MENU_CLINICS:
                showFragment(FragmentName.ADDRESS);
                hideDrawer();
                break;

            case MENU_MY_DOCTOR:
                orderToMyDoctor();
                hideDrawer();
                break;

            case MENU_CALL:
                makeCall(this);
                hideDrawer();
                break;

            case MENU_EXIT:
                logout();
                break;
            default:
                return;
        }
    }

    /**
     * getChildAt only returns views on screen, so null rows past the visible range are skipped.
     * The first row, the main page entry, is then highlighted; it must exist or the call throws.
     */
    private void unselectAllItemsInDrawer() {
        View firstChild = mListMenuItems.getChildAt(0);
        for (int id = 0; id < mListMenuItems.getCount(); id++) {
            View view = mListMenuItems.getChildAt(id);
            if (view != null) {
                view.setBackground(null);
                ((TextView) view.findViewById(R.id.tv_title))
                        .setTextColor(ContextCompat.getColor(this, R.color.text_black));
            }
        }
        firstChild.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrayTransparent_50));
        ((TextView) firstChild.findViewById(R.id.tv_title))
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * The click is handled before restyling. Only the rows on screen are reset to the plain style,
     * then the tapped row is highlighted.
     */
    private void prepareMenuList() {
        mListMenuItems.setOnItemClickListener((parent, view, position, id) -> {
            onMenuItemSelected(menuItemsAdapter.getMenuItem(position));

            for (int i = 0; i < parent.getCount(); i++) {
                View item = parent.getChildAt(i);
                if (item != null) {
                    item.setBackground(null);
                    ((TextView) item.findViewById(R.id.tv_title))
                            .setTextColor(ContextCompat.getColor(this, R.color.text_black));
                }
            }

            view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrayTransparent_50));
            ((TextView) view.findViewById(R.id.tv_title))
                    .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        });
    }

    /**
     * Public so hosted fragments can switch the main container to the charts screen.
     */
    public void showDynamicIndicators(){
        showFragment(FragmentName.DYNAMIC_INDICATORS);
    }

    /**
     * The snackbar stays until acted on; its action asks the Play update manager to install the
     * downloaded update.
     */
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.main_appbar),
                        R.string.new_app_is_ready,
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.install, view -> {
            if (mAppUpdateManager != null){
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorGreen));
        snackbar.show();
    }

    /**
     * The listener shows the install prompt once a download finishes. A flow starts only for an
     * available update whose staleness is known, at least 3 days and allowed as flexible: 5 days
     * starts it, while an unknown staleness skips it. A finished download shows the prompt
     * instead, and anything else is only logged.
     */
    private void setupAppUpdateManager(){
        installStateUpdatedListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        };

        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        mAppUpdateManager.registerListener(installStateUpdatedListener);
        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() != null
                    && appUpdateInfo.clientVersionStalenessDays()
                    >= DAYS_FOR_FLEXIBLE_UPDATE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            MainActivity.this,
                            3);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
            else {
                Log.e("IN_APP_UPDATES", "checkForAppUpdateAvailability: something else");
            }
        });

    }

    /**
     * Runs on every resume, so the install prompt comes back after the user leaves and returns.
     */
    private void checkUpdateStatus() {
        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // If the update is downloaded but not installed,
            // notify the user to complete the update.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }

            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    mAppUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            MainActivity.this,
                            3);
                }
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Acts only on broadcasts whose push flag is true. A missing IS_ADDED is read as false, so it
     * counts as a deletion. The empty info string means the re-pick of the first patient decides
     * who is selected after the reload.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("PUSH_EXTRA", false)) {
                boolean isNeedDeletePatient = !intent.getBooleanExtra("IS_ADDED", false);
                Toast.makeText(context,
                        !isNeedDeletePatient ? R.string.added_new_patient : R.string.patient_deleted,
                        Toast.LENGTH_SHORT).
                        show();
                MainActivity.this.loadProfileInfo(true, "", isNeedDeletePatient, false);
            }
        }
    };

}
