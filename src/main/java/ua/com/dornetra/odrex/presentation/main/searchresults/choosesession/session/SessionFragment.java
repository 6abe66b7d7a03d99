/*
 * Shows the free appointment sessions for a doctor (mode 0) or a diagnostic (mode 1), and runs
 * booking from picking a slot to placing the order. onCreate reads the arguments, resolves the
 * entities through NetworkModule facades and starts loading days. When the days arrive, setupTabs
 * builds a two-page pager: a DayFragment and a CalendarFragment, which report back through the
 * callback interfaces this class implements. Picking a session fetches a price, then a price
 * dialog, a confirm dialog and signUp lead to storeSeance, the payment screen or a result dialog.
 * Without a client, the pending session or time is kept in fields, so the flow can resume after
 * the without-account dialog or a login.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.base.BaseFragment;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.DayPart;
import ua.com.dornetra.odrex.data.remote.model.DiagnosticReserve;
import ua.com.dornetra.odrex.data.remote.model.MakeOrderResponse;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.PriceResponse;
import ua.com.dornetra.odrex.data.remote.model.WithoutAccResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.presentation.dialogs.ConfirmAppointmentDialog;
import ua.com.dornetra.odrex.presentation.dialogs.DiagnosticPriceDialog;
import ua.com.dornetra.odrex.presentation.dialogs.DoctorPriceDialog;
import ua.com.dornetra.odrex.presentation.dialogs.DoctorsListDialog;
import ua.com.dornetra.odrex.presentation.dialogs.InfoDialog;
import ua.com.dornetra.odrex.presentation.dialogs.LoginController;
import ua.com.dornetra.odrex.presentation.dialogs.MakeAppWithoutAccountDialog;
import ua.com.dornetra.odrex.presentation.dialogs.OrderLimitDialog;
import ua.com.dornetra.odrex.presentation.dialogs.ReserveDialog;
import ua.com.dornetra.odrex.presentation.dialogs.ToDialog;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.AgreementOplataActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.ChooseSessionActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.payment.PaymentTypesActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.SessionPagerAdapter;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments.CalendarFragment;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments.DayFragment;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments.UpdateDayCalllback;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;
import ua.com.dornetra.odrex.utils.ui.old.PatientSpinner;
import ua.com.dornetra.odrex.utils.ui.old.PatientSpinnerAdapter;

public class SessionFragment extends BaseFragment implements CalendarFragment.Callback, DayFragment.Callback, MakeAppWithoutAccountDialog.CallbackWithoutAccount, UpdateDayCalllback {

    @BindView(R.id.container)
    ConstraintLayout mContainerSpinner;
    @BindView(R.id.acd_tablayout)
    TabLayout mTabLayout;
    @BindView(R.id.acd_viewpager)
    ViewPager mViewPager;

    /**
     * mTitleFilter shows the doctor's or diagnostic's title. mTextFilter shows the doctor-filter
     * label and opens the doctor list when tapped.
     */
    @BindView(R.id.title_filter)
    TextView mTitleFilter;
    @BindView(R.id.text_filter)
    TextView mTextFilter;

    /**
     * Assigned once in setupTabs, after the days have loaded.
     */
    private CalendarFragment calendarPage;
    private SessionPagerAdapter pagerAdapter;
    private Diagnostic mDiagnostic;
    /**
     * switchFirstFragment replaces this reference, so it always points at the fragment currently
     * in tab 0.
     */
    private DayFragment dayPage;
    private Doctor mDoctor;
    private Specialization mSpecialization;
    private Clinic mClinic;
    private String title;

    private Activity mActivity;
    private Context mContext;
    /**
     * Created in the day-load success callback and keyed by each day's date. getNearest and
     * onChooseDayClick read it, and the same map is handed to the calendar page.
     */
    private HashMap<Date, Day> mDays;
    /**
     * Set only on the no-client path of signUp. diagnosticWithoutAcc reads it later to open the
     * payment screen.
     */
    private DiagnosticReserve diagnosticReserve;
    private DoctorPriceDialog dialogDoc;
    private DiagnosticPriceDialog dialogDiag;
    private LoginController mLoginController;
    private FragmentManager childFragMang;
    /**
     * The nearest day found in setupTabs, even when a preferred day is shown first. onReturnClick
     * switches back to it.
     */
    private Day defaultDay;
    private Session mSession;                   // Для хранения в случае ввода телефона для подтверждения сессии
    /**
     * isPay and needCallback are stored only on the no-client path of signUp, to be reused by
     * diagnosticWithoutAcc.
     */
    private int isPay;
    private int needCallback;
    /**
     * 0 selects the doctor requests and 1 the diagnostic requests. Any other value matches no case
     * in the mode switches, so no request is sent.
     */
    private int mode;
    private PatientSpinner patientSpinner;
    private Date dateOrderToDoctorWithoutAcc;   // Для хранения в случае ввода телефона для подтверждения заказа
    /**
     * When set, the doctor price dialog gets a null price, and the id is passed to the confirm
     * dialog as its transaction id.
     */
    private String personalDoctorId;
    /**
     * Reused on each doctor-filter choice to count the distinct doctors in the chosen part.
     */
    private HashSet<String> ids = new HashSet<>();
    /**
     * Turns a date into a year-month-day string. onChooseDayClick compares these strings, so two
     * dates on the same calendar day match whatever their time of day.
     */
    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");

    /**
     * Shown on the first tab in place of the nearest day when it is given.
     */
    private Day preferredDay;
    private MakeAppWithoutAccountDialog withoutAccountDialog;
    private ToDialog toDialog;

    /**
     * Supplied by the day page through setDefaultParts and fed to the doctor list dialog.
     * mDefaultPart also follows the user's filter choice.
     */
    private ArrayList<DayPart> mDayParts;
    private DayPart mDefaultPart;

    /**
     * Stores only ids and flags in the arguments; getFragmentArguments looks the entities up
     * again. A null input leaves its key out, so the reader's default applies: for example, no
     * clinic in doctor mode becomes the -1111 placeholder.
     */
    public static SessionFragment newInstance(int mode, Doctor doctor, Specialization specialization, Clinic clinic, Diagnostic diagnostic, Day preferredDay, String personalDoctor) {

        Bundle args = new Bundle();
        args.putInt("ARG_SERVICE_TYPE", mode);
        if (doctor != null) args.putString("ARG_DOCTOR_ID", doctor.getId());
        if (specialization != null) args.putLong("ARG_SPECIALIZATION_ID", specialization.getId());
        if (clinic != null) args.putLong("ARG_CLINIC_ID", clinic.getId());
        if (diagnostic != null) args.putLong("ARG_DIAGNOSTIC_ID", diagnostic.getId());
        if (preferredDay != null) args.putParcelable("ARG_PREFERRED_DAY", preferredDay);
        if (personalDoctor != null) args.putString("PERSONAL_DOCTOR", personalDoctor);

        SessionFragment fragment = new SessionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The context and activity are kept in fields because asynchronous callbacks use them later.
     * Arguments are read here, so the day request starts before onCreateView binds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();
        toDialog = new ToDialog(requireContext(),(BaseActivity) requireActivity());
        if (getArguments() != null) {
            getFragmentArguments(getArguments());
        }
    }

    /**
     * Only the maintenance-mode error opens the dialog; any other error is left to the caller. The
     * isVisible check keeps several failing requests from opening it twice.
     */
    private void showTODialog(Error error){
        if(error.name().equals("MAINTENANCE_MODE")) {
            if (!toDialog.isVisible()) {
                toDialog.show();
            }
        }
    }

    /**
     * Any mode other than 1 takes the doctor path, and a missing specialization id falls back to 1.
     */
    private void getFragmentArguments(Bundle arguments) {
        // The preferred day is reset to null when absent, so setupTabs falls back to the nearest
        // day.
        if (arguments.containsKey("ARG_PREFERRED_DAY")) {
            preferredDay = arguments.getParcelable("ARG_PREFERRED_DAY");
        } else preferredDay = null;

        // A missing mode reads as 0, the doctor path.
        mode = arguments.getInt("ARG_SERVICE_TYPE", 0);

        if (mode != 1) {
            // The title shown on the page and passed to the day pages comes from the doctor's name
            // here, or from the diagnostic's title in the other branch.
            mDoctor = NetworkModule.DOCTOR.getDoctorById(arguments.getString("ARG_DOCTOR_ID"));
            title = mDoctor.getName();

            mSpecialization = NetworkModule.SPECIALIZATION_FACADE.getSpecializationById(arguments.getLong("ARG_SPECIALIZATION_ID", 1L));
            long clinicId = arguments.getLong("ARG_CLINIC_ID", -1111L);

            // A missing clinic id gives a placeholder Clinic(-1111) instead of a lookup.
            // setupTabs then takes the address from the first loaded day.
            if (clinicId == -1111L)
                mClinic = new Clinic(clinicId);
            else
                mClinic = NetworkModule.CLINIC_FACADE.getClinicById(clinicId);

            personalDoctorId = arguments.getString("PERSONAL_DOCTOR");

            // The request starts in onCreate; setupTabs uses the pager bound in onCreateView,
            // so the result must arrive after the view is created.
            preloadData();
        } else {
            // Обследование
            mDiagnostic = NetworkModule.DIAGNOSTIC.getById(arguments.getLong("ARG_DIAGNOSTIC_ID", 1L));
            title = mDiagnostic.getTitle();
            mSpecialization = NetworkModule.SPECIALIZATION_FACADE.getSpecializationById(arguments.getLong("ARG_SPECIALIZATION_ID", 1L));

            // The diagnostic path has no placeholder: a missing clinic id is looked up as id 1.
            mClinic = NetworkModule.CLINIC_FACADE.getClinicById(arguments.getLong("ARG_CLINIC_ID", 1L));
            preloadData();
        }
    }

    /**
     * Binds the views, creates the dialogs and the login controller, and wires the doctor filter.
     * The pager itself is filled later, by setupTabs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_session, container, false);

        ButterKnife.bind(this, view);

        childFragMang = getChildFragmentManager();
        // Its progress and failure callbacks act only while the host is a ChooseSessionActivity. A
        // failure other than maintenance mode shows the given message as a toast.
        withoutAccountDialog = new MakeAppWithoutAccountDialog(getContext(), this, new LoginController.Callbacks() {
            @Override
            public void showProgressDialog() {
                if(getActivity() instanceof ChooseSessionActivity)
                    ((ChooseSessionActivity) getActivity()).showProgressDialog();
            }

            @Override
            public void hideProgressDialog() {
                if(getActivity() instanceof ChooseSessionActivity)
                    ((ChooseSessionActivity) getActivity()).hideProgressDialog();
            }

            @Override
            public void failure(Error error, String message) {
                if(getActivity() instanceof ChooseSessionActivity) {
                    if (error != null && error.name().equals("MAINTENANCE_MODE"))
                        showTODialog(error);
                    else
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Client client) {

            }
        });
        // Links the tabs to the pager before any adapter exists; the tab titles appear once
        // setupTabs sets the adapter.
        mTabLayout.setupWithViewPager(mViewPager);

        // Tapping the filter label lists the day parts. The chosen part becomes the day page's
        // default and the label shows its doctor name before the table is redrawn.
        mTextFilter.setOnClickListener(v1 -> new DoctorsListDialog(getActivity(), mDayParts, mDefaultPart, new DoctorsListDialog.Callbacks() {
            @Override
            public void onDoctorSelected(DayPart dayPart) {
                mDefaultPart = dayPart;
                dayPage.setDefaultPart(dayPart);
                mTextFilter.setText(dayPart.getDoctorName());
                dayPage.updateTable();

                // calendarPage stays null until the days have loaded.
                if (calendarPage != null) {
                    // The set holds the doctor ids of the chosen part's sessions. For example,
                    // sessions from doctors A, A and B give two ids, so the calendar shows all
                    // doctors; sessions from A alone narrow it to A.
                    ids.clear();
                    for (Session session : dayPart.getSessions())
                        ids.add(session.getDoctor());
                    if (ids.size() > 1)
                        calendarPage.updateForAllCalendar();
                    else {
                        List<String> list = new ArrayList<>(ids);
                        calendarPage.updateCalendar(list.get(0));
                    }
                }
            }

            @Override
            public void onCanceled() {

            }
        }).show());

        // Looked up directly rather than bound; it is filled only in setPatientSpinner after a
        // login.
        patientSpinner = view.findViewById(R.id.spinner_for_patients);

        initLoginController();

        showTitle();

        updateToolbar();

        return view;
    }

    /**
     * Assumes the host activity is a ChooseSessionActivity. A successful login saves the login
     * status and sets up the patient spinner, which may resume a pending order.
     */
    private void initLoginController() {
        mLoginController = new LoginController((ChooseSessionActivity)mActivity, new LoginController.Callbacks() {
            @Override
            public void showProgressDialog() {
                ((ChooseSessionActivity) mActivity).showProgressDialog();
            }

            @Override
            public void hideProgressDialog() {
                ((ChooseSessionActivity) mActivity).hideProgressDialog();
            }

            @Override
            public void success(Client client) {
                SharedPrefs.updateLoginStatus(true, requireContext());
                setPatientSpinner(client);
            }

            @Override
            public void failure(Error error, String message) {

                // A maintenance error opens the maintenance dialog; any other failure shows its
                // message. The progress dialog is hidden in both cases.
                if (error.name().equals("MAINTENANCE_MODE"))
                    showTODialog(error);
                else
                    showToast(message);
                hideProgressDialog();
            }
        });
    }

    /**
     * Both modes share one callback. On success it fills mDays and builds the tabs; on failure it
     * shows a dialog that finishes the activity.
     */
    private void preloadData() {

        OperationResult callback = new OperationResult<ArrayList<Day>>() {
            @Override
            public void willHaveToWait() {
                showProgressDialog();
            }

            @Override
            public void success(ArrayList<Day> result) {
                mDays = new HashMap<>();
                // An empty list is routed to failure(null, null). With no message no toast is
                // shown, only the no-sessions dialog.
                if (result.size() == 0) {
                    failure(null, null);
                    return;
                }

                for (Day day : result) {
                    mDays.put(day.getDate(), day);
                }

                // The first day's clinic is passed so setupTabs can fall back to its address and
                // use its id.
                setupTabs(mViewPager, result.get(0).getClinic());

                hideProgressDialog();
            }

            @Override
            public void failure(Error error, String message) {
                hideProgressDialog();
                // A maintenance error shows only the maintenance dialog. Otherwise a toast appears
                // when a message exists, preferring the error's own text, and the no-sessions
                // dialog then closes the activity.
                if(error == Error.MAINTENANCE_MODE)
                    showTODialog(error);
                else {
                    if (message != null)
                        Toast.makeText(mContext, error != null ? error.getText() : message, Toast.LENGTH_SHORT).show();
                    new InfoDialog(mContext, R.string.info, R.string.dialog_no_sessions, () -> mActivity.finish()).show();
                }
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),getContext());
            }
        };

        // Days are always requested with AccessMode.REMOTE. The doctor call gets the doctor,
        // specialization and clinic, while the diagnostic call gets the diagnostic, clinic and
        // specialization.
        switch (mode) {
            case 0:
                NetworkModule.DOCTOR.getDays(AccessMode.REMOTE, mDoctor, mSpecialization, mClinic, null, callback, false, null);
                break;
            case 1:
                NetworkModule.DIAGNOSTIC.getDays(AccessMode.REMOTE, mDiagnostic, mClinic, null, mSpecialization, callback);
                break;
        }
    }

    /**
     * Shows the screen name for the mode next to the currently saved patient, so it is called
     * again whenever updatePatient changes that patient.
     */
    private void updateToolbar() {
        if (getActivity() != null) {

            OdrexToolbarUtils utils = new OdrexToolbarUtils(((ChooseSessionActivity) getActivity()).getToolbar());

            switch (mode) {
                case 0:
                    utils.showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.menu_make_an_appointment);
                    break;
                case 1:
                    utils.showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.menu_sign_up_for_diagnosis);
                    break;
            }
        }
    }


    /**
     * Two pages are added: index 0 is the day page and index 1 is the calendar.
     * onChooseDayClick and switchFirstFragment rely on index 0.
     */
    private void setupTabs(ViewPager viewPager, Clinic clinic) {
        // The days arrive asynchronously, so the fragment may already be detached; in that case an
        // error dialog finishes the activity.
        if ((getActivity() == null) || (!isAdded())) {
            new InfoDialog(mContext, R.string.error, R.string.unknown_error, () -> mActivity.finish()).show();
            return;
        }

        pagerAdapter = new SessionPagerAdapter(childFragMang);

        Resources res = getResources();

        // Day keys are midnight dates, so today's day is compared from its midnight.
        Date today = DateUtils.getTodayDate();

        // None of the loaded days falls on or after today, so nothing can be booked and the
        // activity is closed through the dialog.
        Day toSend = getNearest(today);

        if (toSend == null) {
            new InfoDialog(mContext, R.string.info, R.string.dialog_no_sessions, () -> mActivity.finish()).show();
            return;
        } else
            defaultDay = toSend;

        // Only the first tab's day changes; defaultDay stays the nearest day, so onReturnClick
        // still goes back to it.
        if (preferredDay != null && !toSend.equals(preferredDay))
            toSend = preferredDay;


        // Первая вкладка
        String countFragmentTitle = getDayName(toSend);

        // The address comes from the fragment's clinic when it has one and from the loaded day's
        // clinic otherwise, which covers the -1111 placeholder. The clinic id always comes from
        // the loaded day.
        dayPage = DayFragment.createFragment(toSend, mSpecialization, title,
                mClinic.getAddress() == null ? clinic.getAddress() : mClinic.getAddress(), mode, false, clinic.getId());
        dayPage.setCallback(this);
        pagerAdapter.addFragment(dayPage, countFragmentTitle);



        // Вторая вкладка
        calendarPage = CalendarFragment.createFragment(toSend, mode);
        // The calendar gets the same day map this class uses, keyed by date.
        calendarPage.setDays(mDays);
        calendarPage.setCallback(this);
        pagerAdapter.addFragment(calendarPage, res.getString(R.string.acd_other));

        // A limit of 2 keeps both pages created while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        hideProgressDialog();
    }

    /**
     * Получить ближайший день, не раньше указанной даты
     */
    private Day getNearest(Date today) {
        // Scans every entry and keeps the smallest date that is not before the given date. For
        // example, with days yesterday, in two days and in four days, it returns the day in two
        // days. An exact match with today counts, because the comparison is >= 0.
        Day toSend = null;

        // An empty map gives null, which setupTabs turns into the no-sessions dialog.
        if (mDays.size() == 0) return null;

        Date nearestDay = null;
        for (Map.Entry<Date, Day> day : mDays.entrySet()) {

            Date date = day.getKey();
            if (date.compareTo(today) >= 0) {
                if (nearestDay == null || nearestDay.compareTo(date) > 0) {
                    nearestDay = date;
                    toSend = day.getValue();
                }
            }
        }

        return toSend;
    }


    /**
     * Получить заголовок для таба имени дня
     *
     * @param day - день, для которого ищем подписи
     * @return - строка в виде "Сегодня", "Завтра", названия дня недели или "1 Янв", в зависимости от ситуации
     */
    private String getDayName(Day day) {
        // Tries the cases in order: today (through Day.isToday), tomorrow (exact millisecond match
        // with today plus one day), the five following days by weekday name, and otherwise the day
        // number with a short month name in the configured locale.
        Date today = DateUtils.getTodayDate();
        Date tomorrow = DateUtils.datePlusOneDay(today);

        String fragmentTitle;

        if (day.isToday())
            fragmentTitle = getResources().getString(R.string.acd_today);
        else if (day.getDate().getTime() == tomorrow.getTime())
            fragmentTitle = getResources().getString(R.string.acd_tomorrow);
        else {
            HashMap<Date, String> restWeekDays = getRestWeekDays(today);
            // The lookup uses Date equality, so it matches only when the day's date has exactly
            // the same millisecond value as the computed entry.
            String weekDayTitle = restWeekDays.get(day.getDate());
            if (weekDayTitle != null) {
                fragmentTitle = weekDayTitle;
            } else {
                Resources res = requireContext().getResources();
                android.content.res.Configuration conf = res.getConfiguration();
                Locale loc = conf.locale;
                SimpleDateFormat dft = new SimpleDateFormat("d MMM", loc);
                fragmentTitle = dft.format(day.getDate());
            }
        }

        return fragmentTitle;
    }

    /**
     * Получить словарь на 5 дней, начиная с послезавтра, в формате Date и его название
     */
    private HashMap<Date, String> getRestWeekDays(Date startDate) {
        // Starts two days after the start date and adds five entries. For example, a Monday start
        // gives Wednesday through Sunday, which, together with today and tomorrow, covers the
        // coming week.
        HashMap<Date, String> days = new HashMap<>();

        int dayNameRes;
        String fragmentTitle;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Only the day of the year moves, so each key keeps the start date's time of day.
        calendar.add(Calendar.DAY_OF_YEAR, 2);

        for (int i = 0; i < 5; i++) {

            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            switch (dow) {
                case Calendar.MONDAY:
                    dayNameRes = R.string.monday;
                    break;
                case Calendar.TUESDAY:
                    dayNameRes = R.string.tuesday;
                    break;
                case Calendar.WEDNESDAY:
                    dayNameRes = R.string.wednesday;
                    break;
                case Calendar.THURSDAY:
                    dayNameRes = R.string.thursday;
                    break;
                case Calendar.FRIDAY:
                    dayNameRes = R.string.friday;
                    break;
                case Calendar.SATURDAY:
                    dayNameRes = R.string.saturday;
                    break;
                case Calendar.SUNDAY:
                    dayNameRes = R.string.sunday;
                    break;
                default:
                    dayNameRes = 0;
                    break;
            }
            fragmentTitle = getResources().getString(dayNameRes);
            // A new Date is made each time, because the calendar instance keeps moving forward.
            Date newDay = new Date(calendar.getTimeInMillis());
            days.put(newDay, fragmentTitle);
            calendar.add(Calendar.DAY_OF_YEAR, 1);

        }
        return days;
    }

    /**
     * A null date is ignored. A date with no loaded day shows a no-data toast instead of switching
     * the first tab.
     */
    @Override
    public void onChooseDayClick(Date selectedDate) {
        if (selectedDate != null) {
            Day targetDay = null;
            for (Date date : mDays.keySet()) {
                // Dates are compared as formatted strings, so a selection carrying any time of day
                // still finds the day stored under that calendar day.
                if (fmt.format(selectedDate).equals(fmt.format(date))) {
                    targetDay = mDays.get(date);
                }
            }

            if(targetDay == null){
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_LONG).show();
            }else {
                switchFirstFragment(targetDay);
            }
        }
    }

    /**
     * Replaces tab 0 with a new DayFragment for the chosen day and resets the filter label to "all
     * doctors". dayPage then refers to the new fragment.
     */
    private void switchFirstFragment(Day day) {
        // Unlike setupTabs, the address argument here is the day's own clinic title, and the
        // fragment is created with the flag set to true.
        DayFragment dayFragment = DayFragment.createFragment(day, mSpecialization, title,
                day.getClinic().getTitle(), mode, true, day.getClinic().getId());
        // The chosen doctor part carries over to the new page, but the label is reset to all
        // doctors.
        dayFragment.setDefaultPart(mDefaultPart);
        mTextFilter.setText(R.string.all_doctors);
        pagerAdapter.replaceFragment(0, dayFragment, getDayName(day));
        // The reference is swapped before setBaseDay and setCallback, so later calls such as
        // deleteDayFromTable reach the page that is shown.
        dayPage = dayFragment;
        dayPage.setBaseDay(day);
        // Lets the pager pick up the replaced fragment and its new tab title.
        pagerAdapter.notifyDataSetChanged();
        dayPage.setCallback(this);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Restores the nearest day on the first tab and returns it to the calling page.
     */
    @Override
    public Day onReturnClick() {
        switchFirstFragment(defaultDay);
        return defaultDay;
    }

    /**
     * Requests the price for the chosen session with the current client. The server's answer picks
     * between the agreement screen and the price dialog.
     */
    @Override
    public void onSelectSession(final Session session) {

        OperationResult callback = new OperationResult<PriceResponse>() {
            @Override
            public void willHaveToWait() {
                showProgressDialog();
            }

            @Override
            public void success(PriceResponse result) {
                hideProgressDialog();
                // A non-null prepare-info id means the reserve needs an agreement step, so that
                // screen is opened instead of the price dialog.
                if (result.getDiagnosticReserve().getServicePrepareInfoID() != null) {

                    Intent intent = AgreementOplataActivity.newInstance(requireContext(), result.getDiagnosticReserve(), session);
                    // Started from the host activity, so the result arrives in the activity, not
                    // in this fragment.
                    requireActivity().startActivityForResult(intent, AgreementOplataActivity.REQUEST_CODE_AGREEMENT);
                } else {
                    showPrice(session, result.getDiagnosticReserve().getPrice(), result.getDiagnosticReserve().getCanBeReserved(), result.getDiagnosticReserve());
                }
            }

            @Override
            public void failure(Error error, String message) {
                // Without maintenance mode, the message and, when present, the error's own text
                // are both shown as toasts. The progress dialog is hidden either way.
                if (error != null && error.name().equals("MAINTENANCE_MODE"))
                    showTODialog(error);
                else {
                    showToast(message);
                    if (error != null)
                        Toast.makeText(mContext, error.getText(), Toast.LENGTH_LONG).show();
                }
                hideProgressDialog();
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),getContext());
            }
        };

        switch (mode) {
            case 0:
                NetworkModule.DOCTOR.getPrice(NetworkModule.CLIENT_FACADE.getClient(), mDoctor, session, mSpecialization, callback);
                break;
            case 1:
                NetworkModule.DIAGNOSTIC.getPrice(NetworkModule.CLIENT_FACADE.getClient(), mDiagnostic, session, callback);
                break;
        }
    }

    /**
     * The first patient is saved at once. With one patient, a pending order resumes directly; with
     * several, a spinner is built, and the order resumes when a patient is picked from it.
     */
    private void setPatientSpinner(Client client) {

        final List<Patient> patients = client.getPatients();

        Patient patient = patients.get(0);
        updatePatient(patient);

        if (patients.size() == 1) {
                // A pending time-based order without an account comes first; otherwise a session
                // stored by signUp is priced again.
                if (dateOrderToDoctorWithoutAcc != null)
                    sendOrderToDoctorWithoutAcc();
                else if (mSession != null)
                    onSelectSession(mSession);

        } else {
            String primaryPatient = null;
            String[] patientsArray = new String[patients.size()];
            for (int counter = 0; counter < patientsArray.length; counter++) {
                patient = client.getPatients().get(counter);
                patientsArray[counter] = patient.getName();
                // If several patients are flagged primary, the last one in the list is used.
                if (patient.getPrimary_patient())
                    primaryPatient = patient.getName();
            }

            // The callback matches the picked name against each patient in the list, saves that
            // patient and then resumes the pending order.
            PatientSpinnerAdapter adapter = new PatientSpinnerAdapter(patientsArray, primaryPatient, primaryPatient, selectedPatient -> {
                for (Patient patient1 : patients) {
                    if (patient1.getName().equals(selectedPatient)) {
                        updatePatient(patient1);

                        if (dateOrderToDoctorWithoutAcc != null)
                            sendOrderToDoctorWithoutAcc();
                        else if (mSession != null)
                            onSelectSession(mSession);
                    }
                }
            });

            patientSpinner.setAdapter(adapter);
            patientSpinner.setOnItemSelected(adapter);
            if(patients.size() > 1) {
                // The spinner is opened 300 ms later through a Handler rather than at once.
                new Handler().postDelayed(() -> patientSpinner.performClick(), 300);
            }
        }
    }

    /**
     * The saved patient is the one later read by the order without an account and by the reserve
     * dialog.
     */
    private void updatePatient(Patient patient) {
        App.CLIENT_PREFS.savePatient(patient);
        updateToolbar();
    }

    /**
     * Shows the price dialog for the mode. Its sign-up button sends users with no client or no API
     * token straight to signUp with all flags 0, and everyone else to the confirm dialog.
     */
    public void showPrice(final Session session, Double price, Boolean canBeReserved, DiagnosticReserve diagnosticReserve) {
        switch (mode) {
            case 0:
                if (personalDoctorId != null)
                    price = null;
                dialogDoc = new DoctorPriceDialog(mContext, mDoctor.getName(), mSpecialization, session.getStart(), session.getClinic(), price, new DoctorPriceDialog.Callbacks() {
                    @Override
                    public void onClickSignUp() {

                        if (NetworkModule.CLIENT_FACADE.getClient() == null || App.CLIENT_PREFS.getApiToken() == null) {
                            // With all flags 0 the order is placed with no payment, no callback
                            // and no reserve. If there is no client at all, signUp opens the
                            // without-account dialog instead.
                            signUp(session, 0, 0, 0, diagnosticReserve);
                        } else {
                            // The confirm dialog gets the text and price built by the price
                            // dialog, and the personal doctor id as its transaction id.
                            showConfirm(session, dialogDoc.getMessage(), dialogDoc.getPrice(), canBeReserved, personalDoctorId, diagnosticReserve);
                        }

                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                dialogDoc.show();
                break;
            case 1:
                dialogDiag = new DiagnosticPriceDialog(mContext, mDiagnostic, session.getStart(), mClinic, price, new DiagnosticPriceDialog.Callbacks() {
                    @Override
                    public void onClickSignUp() {

                        if (NetworkModule.CLIENT_FACADE.getClient() == null || App.CLIENT_PREFS.getApiToken() == null) {
                            signUp(session, 0, 0, 0, diagnosticReserve);
                        } else {
                            // The diagnostic path passes no transaction id.
                            showConfirm(session, dialogDiag.getMessage(), dialogDiag.getPrice(), canBeReserved, null, diagnosticReserve);
                        }

                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                dialogDiag.show();
                break;
        }
    }

    /**
     * Yes passes the user's pay, callback and reserve choices to signUp; No does nothing.
     */
    public void showConfirm(final Session session, SpannableString text, String price, Boolean canBeReserved, String transactionId, DiagnosticReserve diagnosticReserve) {

        final ConfirmAppointmentDialog dialog = new ConfirmAppointmentDialog(mContext, getLayoutInflater(), text, price, canBeReserved, transactionId, new ConfirmAppointmentDialog.Callback() {
            @Override
            public void onClickYes(int isPay, int needCallback, int reserve) {
                signUp(session, isPay, needCallback, reserve, diagnosticReserve);
            }

            @Override
            public void onClickNo() {

            }
        });
        dialog.show();
    }

    /**
     * Without a client, the session and choices are stored and the without-account dialog is
     * shown, and onAccept continues later. With a client, the order is sent through storeSeance
     * for the mode.
     */
    public void signUp(final Session session, int isPay, int needCallback, int reserve, DiagnosticReserve diagnosticReserve) {
        if (NetworkModule.CLIENT_FACADE.getClient() == null) {
            // Заказ БЕЗ АККАУНТА
            mSession = session;
            this.isPay = isPay;
            this.needCallback = needCallback;
            this.diagnosticReserve = diagnosticReserve;
            withoutAccountDialog.show();
            return;
        }


        OperationResult callback = new OperationResult<MakeOrderResponse>() {
            @Override
            public void willHaveToWait() {
                showProgressDialog();
            }

            @Override
            public void success(MakeOrderResponse result) {
                hideProgressDialog();
                if (result.getStatus().equals("success")) {
                    // This isPay is the method parameter, not the field of the same name. A value
                    // of 1 opens payment for the new order id.
                    if (isPay == 1)
                        openPaymentActivity(diagnosticReserve, result.getId());
                    else {
                        // A success status without an order id is still reported as a failure.
                        if (result.getId() == null)
                            showFailureMessage(R.string.dialog_appointment_failure);
                        else
                            showSuccessMessage(false, session, reserve);
                    }
                } else {
                    // if order failed
                    dayPage.deleteDayFromTable(session);
                    showFailureMessage(R.string.error_time_table_is_already_planned);
                }
            }

            @Override
            public void failure(Error error, String message) {
                hideProgressDialog();
                if (error != null && error.name().equals("MAINTENANCE_MODE"))
                    showTODialog(error);
                else {
                    // An order limit opens its own dialog, and other errors show their text. An
                    // unauthenticated error or a missing name additionally opens the login dialog.
                    if (error == Error.REACHED_ORDER_LIMIT)
                        new OrderLimitDialog(getContext()).show();
                    else if (error != null)
                        Toast.makeText(mContext, error.getText(), Toast.LENGTH_LONG).show();

                    if (error == Error.UNAUTHENTICATED || error == Error.NAME_REQUIRED) {
                        mLoginController.showLoginDialog();
                    }
                }
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),getContext());
            }
        };

        switch (mode) {
            case 0:
                NetworkModule.DOCTOR.storeSeance(NetworkModule.CLIENT_FACADE.getClient(), mDiagnostic, session, isPay, needCallback, reserve,callback);
                break;
            case 1:
                NetworkModule.DIAGNOSTIC.storeSeance(NetworkModule.CLIENT_FACADE.getClient(), mDiagnostic, session, isPay, needCallback, reserve, callback);
                break;
        }

    }

    /**
     * Returns without starting anything when the activity reference is null.
     */
    private void openPaymentActivity(DiagnosticReserve diagnosticReserve, Integer orderId) {

        Intent intent;

        if (mActivity == null)
            return;

        intent = PaymentTypesActivity.newInstance(mContext, diagnosticReserve, orderId);
        mActivity.startActivity(intent);
    }


    /**
     * A database error is only printed; the session is still removed from the day page's list, and
     * the table is redrawn.
     */
    private void removeSession(Session session) {
        try {
            App.DB.getSessionDAO().delete(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        dayPage.removeSession(session);      // убрать удаленную сессию из списка на первой вкладке
        dayPage.updateTable();
    }

    private void showFailureMessage(int resId) {
        InfoDialog infoDialog = new InfoDialog(mContext, R.string.error, resId, () -> {
        });
        infoDialog.show();
    }

    private void showSuccessMessage(Boolean goToCabinet, Session session, int state) {

        // The booked session is removed from the local database and from the day table before any
        // message.
        if (session != null)
            removeSession(session);

        Client client = NetworkModule.CLIENT_FACADE.getClient();
        // A null flag counts as true, meaning go to the cabinet.
        boolean isGo = goToCabinet == null || goToCabinet;

        if (client == null || !isGo) {

            // State 1 marks a reserve, so only a short confirmation is shown, followed by the
            // start screen.
            if (state == 1) {
                InfoDialog infoDialog = new InfoDialog(mContext, R.string.info, R.string.dialog_appointment_ok2, () -> goToStartScreen());
                infoDialog.show();
                return;
            }

            // Throws if the session is null, because the reserve dialog needs the session's clinic
            // and end time.
            Clinic clinic = Objects.requireNonNull(session).getClinic();
            // A diagnostic (mode 1) takes the diagnostic wording even when a specialization is loaded.
            if (mSpecialization != null && mode != 1) {
                ReserveDialog reserveDialog =
                        new ReserveDialog(requireContext(),
                                mSpecialization.getServiceName(),
                                mDoctor.getName(),
                                clinic.getTitle(),
                                clinic.getAddress(),
                                DateUtils.dateToString(session.getEnd()),
                                DateUtils.timeToStr(session.getEnd()),
                                App.CLIENT_PREFS.getSavedPatient().getName(),
                                this::goToStartScreen);
                reserveDialog.show();
            } else if (mDiagnostic != null){
                ReserveDialog reserveDialog =
                        new ReserveDialog(requireContext(),
                                mDiagnostic.getTitle(),
                                mDoctor == null ? null :mDoctor.getName(),
                                clinic.getTitle(),
                                clinic.getAddress(),
                                DateUtils.dateToString(session.getEnd()),
                                DateUtils.timeToStr(session.getEnd()),
                                App.CLIENT_PREFS.getSavedPatient().getName(),
                                this::goToStartScreen);
                reserveDialog.show();
            }


        } else {
            // A logged-in client who asked for the cabinet sees a dialog, then returns to the main
            // screen with an extra that asks it to open the cabinet.
            InfoDialog infoDialog = new InfoDialog(mContext, R.string.info, R.string.dialog_appointment_ok1, () -> {
                Intent intent = MainActivity.createIntent(mContext);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ua.com.dornetra.odrexmobile.choosedate.ChooseSessionActivity.MY_CABINET", true);
                mActivity.startActivity(intent);
            });
            infoDialog.show();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing main activity and clears the activities
     * above it.
     */
    private void goToStartScreen() {
        Intent intent = MainActivity.createIntent(mContext);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    // Отсюда идет заказ БЕЗ АККАУНТА
    private void sendOrderToDoctorWithoutAcc() {
        // Shows no progress dialog. On success a dialog leads to the start screen; on any failure
        // a generic error toast is shown.
        OperationResult callback = new OperationResult<WithoutAccResponse>() {
            @Override
            public void success(WithoutAccResponse result) {
                new InfoDialog(mContext, R.string.info, R.string.request_to_order_without_acc, () -> goToStartScreen()).show();
            }

            @Override
            public void failure(Error error, String message) {
                Toast.makeText(mContext, R.string.error_request, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failureEmailIsNotVerified() {

            }

            @Override
            public void willHaveToWait() {

            }
        };

        // The request combines the saved patient's name, birthday and id, the client's phone, the
        // chosen time, the specialization id, the doctor's id from getmOdrexId and the clinic id.
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        Client client = NetworkModule.CLIENT_FACADE.getClient();


        NetworkModule.CLIENT_FACADE.withoutAccountGoToDoctor(callback,
                patient.getName(),
                patient.getBirthday(),
                client.getPhone(),
                dateOrderToDoctorWithoutAcc,
                mSpecialization.getId(),
                mDoctor.getmOdrexId(),
                mClinic.getId(),
                patient.getId());

        // Cleared right after sending, not after the result, so a later login or patient pick does
        // not send it again.
        dateOrderToDoctorWithoutAcc = null;

    }

    /**
     * The time is stored before the login check, so a successful login can resume the order
     * through setPatientSpinner.
     */
    @Override
    public void onConvTimePressed(Date time) {
        dateOrderToDoctorWithoutAcc = time;
        if (NetworkModule.CLIENT_FACADE.getClient() == null) {
            mLoginController.showLoginDialog();
            return;
        }

        sendOrderToDoctorWithoutAcc();
    }

    /**
     * Opens the login dialog only when signUp has stored a pending session.
     */
    @Override
    public void onSignIn() {
        if (mSession != null)
            mLoginController.showLoginDialog();
    }

    /**
     * Continues the session stored by signUp with the details entered in the without-account
     * dialog.
     */
    @Override
    public void onAccept(String phone, String code, String name, String email, String birthday) {
        if (mSession != null) {
            diagnosticWithoutAcc(phone, code, name, email, birthday);
        }
    }

    /**
     * Always goes through the diagnostic facade, whatever the mode. It sends a pay flag of 0,
     * reserve 1 and the stored needCallback, while the stored isPay field still decides whether
     * the payment screen opens.
     */
    void diagnosticWithoutAcc(String phone, String code, String name, String email, String birthday) {
        NetworkModule.DIAGNOSTIC.storeSeanceNotLogged(code, name, phone, mSession, 0, needCallback, 1, email, birthday,
                new OperationResult<MakeOrderResponse>() {
                    @Override
                    public void willHaveToWait() {
                        showProgressDialog();
                    }

                    @Override
                    public void success(MakeOrderResponse result) {
                        hideProgressDialog();
                        if (result.getStatus().equals("success")) {
                            if (isPay == 1) {
                                openPaymentActivity(diagnosticReserve, result.getId());
                            } else {
                                if (result.getId() == null)
                                    showFailureMessage(R.string.dialog_appointment_failure);
                                else
                                    showSuccessMessage(false, mSession, 1);
                            }
                        } else {
                            // if order failed
                            dayPage.deleteDayFromTable(mSession);
                            showFailureMessage(R.string.error_time_table_is_already_planned);
                        }
                    }

                    @Override
                    public void failure(Error error, String message) {
                        hideProgressDialog();
                        if (error != null && error.name().equals("MAINTENANCE_MODE"))
                            showTODialog(error);
                        else {
                            if (error == Error.REACHED_ORDER_LIMIT)
                                new OrderLimitDialog(getContext()).show();
                            else if(message != null && message.equals(getString(R.string.wrong_sms_code))){
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            } else if (error != null)
                                Toast.makeText(mContext, error.getText(), Toast.LENGTH_LONG).show();

                            if (error == Error.UNAUTHENTICATED || error == Error.NAME_REQUIRED) {
                                mLoginController.showLoginDialog();
                            }
                        }
                    }

                    @Override
                    public void failureEmailIsNotVerified() {
                        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),getContext());
                    }
                });
    }

    /**
     * The title is the same in both modes; only the filter label differs: a doctor for the doctor
     * path and all doctors for diagnostics.
     */
    private void showTitle() {
        if (mode != 1) {
            mTitleFilter.setText(title);
            mTextFilter.setText(R.string.a_doctor);
        }else{
            mTitleFilter.setText(title);
            mTextFilter.setText(R.string.all_doctors);
        }
    }

    /**
     * Called by a page to show the doctor-filter label again.
     */
    @Override
    public void setVisibleEnable() {
        mTextFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the filter label completely, so it cannot be tapped.
     */
    @Override
    public void hideDrawableDropdown() {
        mTextFilter.setVisibility(View.GONE);
    }

    /**
     * Only stores the parts for the filter dialog; the label text is not changed here.
     */
    @Override
    public void setDefaultParts(ArrayList<DayPart> parts, DayPart part) {
        mDayParts = parts;
        mDefaultPart = part;
    }
}
