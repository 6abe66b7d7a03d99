/*
 * Builds the home screen of the main activity: it shows either the login or the cabinet button and
 * either the clinic-address or the personal-doctor button, loads advertising sliders into a pager,
 * and offers a quick sign-in dialog. In onCreateView the buttons are chosen from the saved client
 * and patient, and the view model is asked for sliders. The sliders observer fills the pager,
 * links the tab dots and starts a timer that moves to the next page every five seconds on the main
 * thread. Button presses go to a host-supplied Callbacks object. The show*Button methods let the
 * host swap the center buttons with a flip animation.
 */
package ua.com.dornetra.odrex.presentation.main.welcome;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.presentation.dialogs.ProposeFastEntryDialog;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.MainActivityViewModel;

public class WelcomeScreenFragment extends Fragment {
//region constants
    private static final String TAG = "WelcomeScreenFragment";
    /**
     * Argument key written by createFragment; nothing in this class reads it back.
     */
    private static final String IS_LOGIN_VISIBLE = "IS_LOGIN_VISIBLE";
//endregion

//region bind views
    @BindView(R.id.welcome_ad_view_pager) ViewPager mAdViewPager;
    @BindView(R.id.welcome_ad_tabs) TabLayout mAdTabs;
    @BindView(R.id.welcome_tab_placeholder) ImageView placeholder;

    @BindView(R.id.fws_btn_login) View mBtnLogin;
    @BindView(R.id.fws_btn_cabinet) View mBtnCabinet;
    @BindView(R.id.fws_btn_how_to_get) View mBtnAddressClinic;
    @BindView(R.id.fws_btn_personal_doctor) View mBtnPersonalDoctor;

// end

    private Callbacks mCallbacks;
    /**
     * The auto-swipe runnable skips a tick while this is true.
     */
    private boolean isTouched = false;
    /**
     * Index of the page the next auto-swipe tick moves to; it wraps to 0 once it equals the tab
     * count.
     */
    private int currentPage = 0;
    /**
     * Non-null while auto-swipe is scheduled; startAutoSwipe starts no second timer while it is
     * set, and onDestroyView clears it.
     */
    private Timer mTimer;
    /**
     * Created in startAutoSwipe on the thread that calls it, so timer ticks posted through it run
     * there rather than on the timer's own thread.
     */
    private Handler handler;
    /**
     * Built once and reused by every timer, including timers started for later views.
     */
    private Runnable update;
    private MainActivityViewModel viewModel;

    public WelcomeScreenFragment(){}

    /**
     * The flag goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; the empty constructor above is what it calls then.
     */
    public static WelcomeScreenFragment createFragment(boolean isLoginVisible) {
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_LOGIN_VISIBLE, isLoginVisible);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the fragment as owner scopes this view model to the fragment, not to the
        // activity, so it survives this fragment's configuration changes but is a separate
        // instance from the activity's.
        viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_welcome_screen, container, false);
        ButterKnife.bind(this, view);
        updateToolbar();

        // A saved client means signed in, so cabinet replaces login; the doctor button replaces
        // the address button only when the saved patient has a non-empty personal doctor id.
        if (App.CLIENT_PREFS.getSavedClient() != null) {
            setCabinetVisible();
            String doctorId = App.CLIENT_PREFS.getSavedPatient().getPersonalDoctorId();
            if (doctorId != null && !doctorId.isEmpty()) {
                setOrderToPersonalDoctorVisible();
            } else {
                setAddressClinicVisible();
            }
        } else {
            setLoginVisible();
            setAddressClinicVisible();
        }

        // The request is sent first and the observer is tied to the view lifecycle, so results
        // reach only the current view and stop when it is destroyed.
        viewModel.getWelcomeSliders();
        viewModel.getSlidersLiveData().observe(getViewLifecycleOwner(), response -> {
            ArrayList<Fragment> sliders = new ArrayList<>();
            // The list is filled with forEach, which needs API 24; below that the adapter gets an
            // empty list.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Objects.requireNonNull(response.getData()).forEach(val -> {
                    sliders.add(AdBannerFragment.newInstance(val));
                });
            }
            // If a call here throws IllegalStateException, the later lines are skipped, so the
            // placeholder stays visible and the pager stays hidden.
            try {
                AdPageAdapter pageAdapter = new AdPageAdapter(getChildFragmentManager(), sliders);

                mAdViewPager.setAdapter(pageAdapter);

                mAdTabs.setupWithViewPager(mAdViewPager, true);

                // Must come after the tabs are set up, because the swipe runnable wraps using the
                // tab count.
                startAutoSwipe();

                placeholder.setVisibility(View.GONE);
                mAdViewPager.setVisibility(View.VISIBLE);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is considered only when the network facade holds a client; the name shown
        // comes from the saved patient.
        if (NetworkModule.CLIENT_FACADE.getClient() != null) {
            showFirstEntryDialog(App.CLIENT_PREFS.getSavedPatient().getName());
        }
    }


    private void updateToolbar() {
        // Requires the host to be MainActivity, otherwise the cast throws ClassCastException.
        if (getActivity() != null)
            ((MainActivity) getActivity()).updateToolbar();
    }

    private void showFirstEntryDialog(String patientName) {
        // Shown only if the server client has not yet been offered quick sign-in and the app-wide
        // flag is not set.
        if (!NetworkModule.CLIENT_FACADE.getClient().getIs_quick_sign_in_proposed() && !App.IS_SHOW_DIALOG) {
            new ProposeFastEntryDialog(requireContext(), patientName, new ProposeFastEntryDialog.Callbacks() {
                @Override
                public void onClickNext() {
                    // Either button reports user activity to the server, and Next first tells the
                    // host to go ahead with quick sign-in.
                    mCallbacks.onDialogOkPressed();
                    updateUserActivity();
                }

                @Override
                public void onClickCancel() {
                    updateUserActivity();
                }
            }).show();
        }
    }

    private void updateUserActivity() {
        // Every result handler is empty, so success and failure look the same to this screen.
        NetworkModule.CLIENT_FACADE.updateUserActivity(new OperationResult<Boolean>() {
            @Override
            public void success(Boolean data) { }

            @Override
            public void failure(ua.com.dornetra.odrex.data.remote.apiconstants.Error error, String errorMessage) { }

            @Override
            public void willHaveToWait() { }

            @Override
            public void failureEmailIsNotVerified() { }
        });
    }

    private void setLoginVisible() {
        mBtnLogin.setVisibility(View.VISIBLE);
        mBtnCabinet.setVisibility(View.GONE);
    }
    private void setCabinetVisible() {
        mBtnLogin.setVisibility(View.GONE);
        mBtnCabinet.setVisibility(View.VISIBLE);
    }
    private void setAddressClinicVisible(){
        mBtnAddressClinic.setVisibility(View.VISIBLE);
        mBtnPersonalDoctor.setVisibility(View.GONE);
    }
    private void setOrderToPersonalDoctorVisible(){
        mBtnAddressClinic.setVisibility(View.GONE);
        mBtnPersonalDoctor.setVisibility(View.VISIBLE);
    }

    /**
     * Each call flips one button out and its partner in: cabinet and login share one slot, doctor
     * and address share the other.
     */
    public void showMyCabinetButton(){ toggleCenterButton(mBtnCabinet, mBtnLogin); }
    public void showLoginButton(){toggleCenterButton(mBtnLogin, mBtnCabinet);}
    public void showDoctorButton(){ toggleCenterButton(mBtnPersonalDoctor, mBtnAddressClinic); }
    public void showAddressButton(){ toggleCenterButton(mBtnAddressClinic, mBtnPersonalDoctor); }

    /**
     * Flips outButton away and inButton into place, taking 600 ms in total: two 300 ms rotations
     * with an instant alpha swap between them.
     */
    private void toggleCenterButton(View inButton, View outButton) {

        // Both views start visible, with inButton turned edge-on at -90 degrees and transparent,
        // so it cannot be seen until the swap.
        inButton.setAlpha(0.0f);
        inButton.setRotationY(-90);
        inButton.setVisibility(View.VISIBLE);

        outButton.setAlpha(1.0f);
        outButton.setRotationY(0);
        outButton.setVisibility(View.VISIBLE);

        ObjectAnimator rotationYout = ObjectAnimator.ofFloat(outButton, "rotationY", 0, 90);
        rotationYout.setDuration(300);
        rotationYout.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rotationYin = ObjectAnimator.ofFloat(inButton, "rotationY", -90, 0);
        rotationYin.setDuration(300);
        rotationYin.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(outButton,"alpha", 1.0f, 0.0f);
        // Zero-length alpha animators swap visibility at the moment outButton is edge-on at 90
        // degrees, where neither face can be seen.
        alphaOut.setDuration(0);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(inButton, "alpha", 0.0f, 1.0f);
        alphaIn.setDuration(0);

        AnimatorSet animatorSet = new AnimatorSet();
        // The order out-rotation, hide out, show in, in-rotation makes one continuous flip;
        // playing them together would show both buttons at once.
        animatorSet.playSequentially(rotationYout, alphaOut, alphaIn, rotationYin);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart( Animator animator) { }

            @Override
            public void onAnimationEnd( Animator animator) {
                // outButton is hidden only after the whole set has run, so it stays in place
                // during the flip.
                outButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel( Animator animator) { }

            @Override
            public void onAnimationRepeat( Animator animator) { }
        });

        animatorSet.start();
    }

// OnClick
    @OnClick({R.id.fws_btn_appointment, R.id.fws_btn_how_to_get, R.id.fws_btn_call, R.id.fws_btn_diagnostics, R.id.fws_btn_cabinet, R.id.fws_btn_login, R.id.fws_btn_personal_doctor})
    public void onClick( View view) {
        // Presses do nothing until setCallbacks has been called.
        if (mCallbacks == null) return;

        switch (view.getId()) {
            case R.id.fws_btn_how_to_get:
                mCallbacks.onBtnHowToGetPressed();
                break;

            case R.id.fws_btn_appointment:
                mCallbacks.onBtnAppointmentPressed();
                break;

            case R.id.fws_btn_diagnostics:
                mCallbacks.onBtnDiagnosticPressed();
                break;

            case R.id.fws_btn_call:
                mCallbacks.onBtnCallPressed();
                break;

            case R.id.fws_btn_cabinet:
                mCallbacks.onBtnCabinetPressed();
                break;

            case R.id.fws_btn_login:
                mCallbacks.onBtnLoginPressed();
                break;

            case R.id.fws_btn_personal_doctor:
                mCallbacks.onPersonalDoctorPressed();
                break;
        }
    }

// On Touch darken the background of the touched button
    @OnTouch({R.id.fws_btn_appointment, R.id.fws_btn_how_to_get, R.id.fws_btn_call, R.id.fws_btn_diagnostics, R.id.fws_btn_cabinet, R.id.fws_btn_login})
    public boolean onTouch( View v,  MotionEvent event) {

        // Only Button views get the tint; plain View buttons pass through untouched.
        if (v instanceof Button) {
            Button b = (Button) v;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Darkens the background by painting black at alpha 64 of 255 over it (SRC_ATOP
                // keeps its shape), and ACTION_UP removes the filter.
                b.getBackground().setColorFilter(Color.argb(64, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                b.getBackground().clearColorFilter();
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager it swipes is gone; the sliders' observer starts a new timer with the next view.
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
    }

//    save state
    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
    }


// set callbacks to get click events
    public void setCallbacks(Callbacks callbacks) {
        // The host supplies the receiver for button presses and for the dialog's Next.
        mCallbacks = callbacks;
    }
    /**
     * Implemented by the host to receive each welcome-screen action; onClick maps every bound
     * button id to one method here.
     */
    public interface Callbacks {
        void onBtnAppointmentPressed();
        void onBtnHowToGetPressed();
        void onBtnDiagnosticPressed();
        void onBtnCallPressed();
        void onBtnLoginPressed();
        void onBtnCabinetPressed();
        void onPersonalDoctorPressed();
        void onDialogOkPressed();
    }

//    Swipe ad animation part
private void startAutoSwipe() {
    final long PERIOD_MS = 5000;
    // Each tick moves to currentPage and then increments it. With 3 tabs the ticks show pages 0,
    // 1, 2, then currentPage equals 3 and resets to 0. The first tick selects page 0, which is
    // already shown, so the first visible move comes at about ten seconds.
    if(update == null) {
        update = () -> {
            if(!isTouched) {
                if (currentPage == mAdTabs.getTabCount())
                    currentPage = 0;
                mAdViewPager.setCurrentItem(currentPage++, true);
            }
        };
    }
    // A running timer is kept as it is, so repeated slider updates do not stack timers.
    if (mTimer != null) return;
    mTimer = new Timer();

    handler = new Handler();
    // The first tick comes after 5000 ms and then one every 5000 ms; the timer thread only posts
    // to the handler and never touches views itself.
    mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            if(handler != null) handler.post(update);
        }
    }, PERIOD_MS, PERIOD_MS);
}


}
