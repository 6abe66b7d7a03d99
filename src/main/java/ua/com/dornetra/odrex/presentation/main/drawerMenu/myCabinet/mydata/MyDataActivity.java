/*
 * Hosts the "my data" screens in one fragment container and switches between them from an enum. It
 * opens on either the profile screen or the PIN setup screen, depending on a boolean extra. The
 * profile fragment's callbacks drive navigation to the password, e-mail, balance, language and PIN
 * screens, and each of these sets the toolbar title. Back navigation looks at the fragment
 * actually in the container, not the last one requested. From a sub-screen it returns to the
 * profile; otherwise it leaves the activity.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.Balance.BalanceFragment;
import ua.com.dornetra.odrex.utils.network.AuthManager;

public class MyDataActivity extends BaseActivity {
    /**
     * Intent extra key for the PIN-setup flag. A missing extra reads as false in onCreate.
     */
    private static final String KEY_SETUP_PIN = "MainActivity.KEY_SETUP_PIN";
    private ActionBar actionBar;
    private AuthManager authManager;
    /**
     * Copied from the intent in onCreate and passed on to every profile fragment created later.
     */
    private Boolean isSetup;
    /**
     * The fragment most recently requested through showFragment(FragmentName). updateView reads
     * it; whichFragmentIsVisible does not.
     */
    private Fragment currentFragment = null;


    /**
     * Builds an intent without the PIN extra, so the activity opens on the profile screen.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, MyDataActivity.class);
    }

    public static Intent newInstanceForSetupPin(Context context, Boolean isSetupPin) {
        Intent intent = new Intent(context, MyDataActivity.class);
        intent.putExtra(KEY_SETUP_PIN, isSetupPin);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here. The toolbar must be installed before setActionBar reads it, and
        // both the auth manager and the action bar must exist before a PIN fragment is built,
        // because createPinFragment uses both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        createAuthManager();

        setActionBar();

        isSetup = getIntent().getBooleanExtra(KEY_SETUP_PIN, false);
        // In PIN-setup mode the profile screen is skipped at start.
        if (isSetup) {
            showFragment(FragmentName.PIN_FRAGMENT);
            return;
        }

        showFragment(FragmentName.USER_INFO);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through the same back logic as the system back button.
        // Returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    /**
     * Builds a new fragment for the requested screen, records it in currentFragment and hands it
     * to the base class to show in the container with a fade transition. Callers set the title
     * themselves.
     */
    private void showFragment(FragmentName which) {
        Fragment fragment = null;

        switch (which) {
            case USER_INFO: {
                fragment = createUserInfoFragment();
                break;
            }
            case CHANGE_PASSWORD: {
                fragment = ChangePasswordFragment.createFragment();
                break;
            }

            case CHANGE_EMAIL: {
                fragment = createChangeEmailFragment();
                break;
            }

            case MY_BALANCE: {
                fragment = BalanceFragment.createFragment();
                break;
            }

            case PIN_FRAGMENT: {
                fragment = createPinFragment();
                break;
            }

            case LANGUAGE_FRAGMENT: {
                fragment = LanguageFragment.createFragment();
                break;
            }
        }
        currentFragment = fragment;

        showFragment(fragment, R.id.fragment_container, FragmentTransaction.TRANSIT_FRAGMENT_FADE, null);
    }

    /**
     * Wraps the profile fragment's callbacks so that each button opens its screen and then sets
     * the matching title. The PIN callback sets no title because the PIN screen hides the action
     * bar.
     */
    private Fragment createUserInfoFragment() {
        UserInfoFragment fragment = UserInfoFragment.newInstance(isSetup);
        fragment.setCallbacks(new UserInfoFragment.Callbacks() {
            @Override
            public void onChangePasswordPress() {
                showFragment(FragmentName.CHANGE_PASSWORD);
                actionBar.setTitle(R.string.change_password);
            }

            @Override
            public void onChangeEmailPress() {
                showFragment(FragmentName.CHANGE_EMAIL);
                actionBar.setTitle(R.string.change_email);
            }

            @Override
            public void onMyBalancePress() {
                showFragment(FragmentName.MY_BALANCE);
                actionBar.setTitle(R.string.my_balance);
            }

            @Override
            public void onSetupPinFragment() {
                showFragment(FragmentName.PIN_FRAGMENT);
            }

            @Override
            public void onLanguagePress() {
                showFragment(FragmentName.LANGUAGE_FRAGMENT);
                actionBar.setTitle(R.string.language);
            }
        });
        return fragment;
    }

    private Fragment createChangeEmailFragment() {
        // updateView is handed over as a callback, so the e-mail screen can ask for the profile to
        // be redrawn.
        return ChangeEmailFragment.createFragment(this::updateView);
    }

    private Fragment createPinFragment() {
        // Any stored PIN is deleted before the setup fragment is created, and the action bar stays
        // hidden until back is pressed.
        authManager.deletePin();
        actionBar.hide();
        return authManager.setupPinFastAuth();
    }

    private FragmentName whichFragmentIsVisible() {
        // Checks the fragment really in the container. It returns null when the container is empty
        // or holds any fragment type not listed below.
        Fragment fragment = getCurrentFragment(R.id.fragment_container);

        if (fragment == null) {
            return null;
        }

        if (fragment instanceof ChangePasswordFragment) {
            return FragmentName.CHANGE_PASSWORD;
        }

        if (fragment instanceof ChangeEmailFragment) {
            return FragmentName.CHANGE_EMAIL;
        }

        if (fragment instanceof UserInfoFragment) {
            return FragmentName.USER_INFO;
        }

        if (fragment instanceof BalanceFragment) {
            return FragmentName.MY_BALANCE;
        }
        if (fragment instanceof LanguageFragment) {
            return FragmentName.LANGUAGE_FRAGMENT;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        FragmentName which = whichFragmentIsVisible();

        // With no recognised screen, the default back action runs and the activity is finished.
        if (which == null) {
            super.onBackPressed();
            finish();
            return;
        }

        switch (which) {
            case CHANGE_PASSWORD:
            case CHANGE_EMAIL:
            case MY_BALANCE:
            case LANGUAGE_FRAGMENT: {
                // Sub-screens go back to a newly built profile fragment and restore its title
                // instead of closing the activity.
                showFragment(FragmentName.USER_INFO);
                actionBar.setTitle(R.string.my_data);
                return;
            }
            case PIN_FRAGMENT: {
                actionBar.show();
                super.onBackPressed();
                finish();
                break;
            }
        }

        super.onBackPressed();
        finish();
    }

    private void setActionBar() {
        // The null check keeps a missing action bar from crashing here. Other methods use
        // actionBar directly and rely on onCreate having installed the toolbar first.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.my_data);
        }
    }

    private void createAuthManager() {
        // onBackPressed is passed as a callback, so anything the manager triggers through it
        // follows this activity's back handling.
        authManager = new AuthManager(this, this, this::onBackPressed);
    }

    public void updateView() {
        // The profile is rebuilt only if the last fragment requested was the profile; in every
        // other case nothing happens.
        if (currentFragment instanceof UserInfoFragment) {
            actionBar.setTitle(R.string.my_data);
            showFragment(FragmentName.USER_INFO);
        }
    }

    private enum FragmentName {USER_INFO, CHANGE_PASSWORD, MY_BALANCE, PIN_FRAGMENT, LANGUAGE_FRAGMENT, CHANGE_EMAIL}

}
