/*
 * Shows preparation instructions fetched from the server for a reserve, and lets the user agree
 * before the booking goes on. The launching intent carries a reserve and a session. onCreate
 * inflates the info layout and keeps the continue button disabled until the box is ticked. It then
 * asks for the text by the reserve's preparation-info id. Continuing returns every extra of the
 * launching intent as the result, and ChooseSessionActivity reads them back under RESERVE and
 * SESSION.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.DiagnosticReserve;
import ua.com.dornetra.odrex.data.remote.model.ServicePreparingInfoModel;

/**
 * Shows how to prepare for the service. Agreeing returns RESULT_OK with the reserve and session it
 * was opened with, so the booking can go on.
 */
public class AgreementOplataActivity extends BaseBarActivity {

    /**
     * Request code that ChooseSessionActivity checks in onActivityResult to recognise this
     * screen's answer.
     */
    public static final int REQUEST_CODE_AGREEMENT = 301;
    /**
     * Package-private so that ChooseSessionActivity can read the reserve and session out of the
     * result intent.
     */
    static final String RESERVE = "AgreementOplataActivity.RESERVE";
    static final String SESSION = "AgreementOplataActivity.SESSION";

    public static Intent newInstance(Context context, DiagnosticReserve reserve, Session session) {
        return new Intent(context, AgreementOplataActivity.class).putExtra(RESERVE, reserve).putExtra(SESSION, session);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scr_preparation);
        View view = getLayoutInflater().inflate(R.layout.scr_info, findViewById(R.id.bba_fragment_container), true);
        TextView title = view.findViewById(R.id.scr_title);
        TextView text = view.findViewById(R.id.scr_text);
        CheckBox agree = view.findViewById(R.id.scr_check);
        Button next = view.findViewById(R.id.scr_button);
        text.setText(R.string.scr_loading);
        agree.setText(R.string.scr_agree);
        agree.setVisibility(View.VISIBLE);
        next.setText(R.string.scr_continue);
        next.setEnabled(false);
        // The button follows the box both ways, so unticking disables it again.
        agree.setOnCheckedChangeListener((button, checked) -> next.setEnabled(checked));
        next.setOnClickListener(v -> {
            // Copying the launching intent's extras hands back the reserve and session the screen
            // was opened with, under the same keys.
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
            finish();
        });

        // The intent must carry a reserve, because its preparation-info id is read below with no
        // null check.
        DiagnosticReserve reserve = (DiagnosticReserve) getIntent().getSerializableExtra(RESERVE);
        NetworkModule.CLIENT_FACADE.getSeancePrepareInfo(new OperationResult<ServicePreparingInfoModel>() {
            @Override
            public void success(ServicePreparingInfoModel info) {
                if (info == null) {
                    text.setText(R.string.scr_load_error);
                } else {
                    title.setText(info.getTitle());
                    text.setText(Html.fromHtml(info.getText()));
                }
            }

            @Override
            public void failure(Error error, String message) {
                // The error's own text is preferred; when no error object comes, the raw message
                // is shown instead.
                text.setText(error != null ? error.getText() : message);
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
            }
        }, reserve.getServicePrepareInfoID());
    }
}
