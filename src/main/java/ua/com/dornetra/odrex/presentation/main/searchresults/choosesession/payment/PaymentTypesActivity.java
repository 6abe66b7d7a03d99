/*
 * Shows an order's price and number and asks the server to pay it. onCreate reads the reserve and
 * order id and fills the info layout, and it wires the pay button only when there is an order id.
 * pay calls defaultVisitPay and writes the answer to the shared status view; an answer that starts
 * with http is also opened in another app. A progress dialog covers the request and is hidden on
 * success and on failure.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.DiagnosticReserve;

/**
 * Payment of an order. Paying is the billing service's job: the server answers a payment page,
 * which is opened, or a text, which is shown. Nothing here marks the order paid.
 */
public class PaymentTypesActivity extends BaseBarActivity {

    private static final String RESERVE = "PaymentTypesActivity.RESERVE";
    private static final String ORDER_ID = "PaymentTypesActivity.ORDER_ID";

    /**
     * The status line is kept as a field so that the network callback in pay can write to it after
     * onCreate returns.
     */
    private TextView mStatus;

    public static Intent newInstance(Context context, DiagnosticReserve reserve, Integer orderId) {
        // An Integer matches putExtra's Serializable overload, so a null order id is stored as
        // null and read back as null in onCreate.
        return new Intent(context, PaymentTypesActivity.class).putExtra(RESERVE, reserve).putExtra(ORDER_ID, orderId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scr_payment);
        View view = getLayoutInflater().inflate(R.layout.scr_info, findViewById(R.id.bba_fragment_container), true);
        DiagnosticReserve reserve = (DiagnosticReserve) getIntent().getSerializableExtra(RESERVE);
        Integer orderId = (Integer) getIntent().getSerializableExtra(ORDER_ID);
        mStatus = view.findViewById(R.id.scr_text);
        Button pay = view.findViewById(R.id.scr_button);
        pay.setText(R.string.scr_pay);
        // The price title is shown only when there is a reserve and it has a price; otherwise the
        // layout's own title stays.
        if (reserve != null && reserve.getPrice() != null)
            ((TextView) view.findViewById(R.id.scr_title)).setText(getString(R.string.scr_price_title,
                    getString(R.string.scr_price_value, reserve.getPrice())));
        // Without an order id there is nothing to pay, so the button stays disabled and gets no
        // listener.
        if (orderId == null) {
            mStatus.setText(R.string.scr_no_order);
            pay.setEnabled(false);
        } else {
            mStatus.setText(getString(R.string.scr_order_number, orderId));
            // orderId is non-null in this branch, so unboxing it for pay cannot fail.
            pay.setOnClickListener(v -> pay(orderId));
        }
    }

    private void pay(int orderId) {
        showProgressDialog();
        NetworkModule.CLIENT_FACADE.defaultVisitPay(orderId, new OperationResult<String>() {
            @Override
            public void success(String answer) {
                hideProgressDialog();
                mStatus.setText(answer);
                // The answer is always shown. The prefix test also matches https, and any such
                // answer goes to whatever app handles ACTION_VIEW.
                if (answer != null && answer.startsWith("http")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(answer)));
                    } catch (ActivityNotFoundException e) {
                        showToast(R.string.scr_no_app);
                    }
                }
            }

            @Override
            public void failure(Error error, String message) {
                hideProgressDialog();
                mStatus.setText(error != null ? error.getText() : message);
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
