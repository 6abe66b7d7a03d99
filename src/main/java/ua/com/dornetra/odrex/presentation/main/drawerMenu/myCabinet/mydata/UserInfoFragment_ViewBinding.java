/*
 * Connects each bound field of UserInfoFragment to its view in the inflated layout, and attaches
 * click listeners to four of them that call the fragment's click methods. The constructor runs the
 * lookups, and every lookup requires the view to exist. unbind reverses the work by clearing the
 * fields and the listeners. It can run only once per binding.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ua.com.dornetra.odrex.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  /**
   * These four views are kept so unbind can remove the listeners that the constructor attached.
   */
  private View changePassViewRef;
  private View balanceViewRef;
  private View languageViewRef;
  private View changeEmailViewRef;

  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the id is missing, and castView
    // checks that the view has the expected type.
    view = Utils.findRequiredView(source, R.id.change_pass_text, "field 'changePassTxt' and method 'onChangePasswordClick'");
    target.changePassTxt = Utils.castView(view, R.id.change_pass_text, "field 'changePassTxt'", TextView.class);
    changePassViewRef = view;
    // A debouncing listener drops rapid repeated taps before they reach the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.balance_text, "field 'balanceTxt' and method 'onMyBalanceClick'");
    target.balanceTxt = Utils.castView(view, R.id.balance_text, "field 'balanceTxt'", TextView.class);
    balanceViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyBalanceClick();
      }
    });
    // enterTxt is bound without a click handler, so no reference to its view is kept.
    target.enterTxt = Utils.findRequiredViewAsType(source, R.id.enter_text, "field 'enterTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.language_txt, "field 'languageTxt' and method 'onLanguageClick'");
    target.languageTxt = Utils.castView(view, R.id.language_txt, "field 'languageTxt'", TextView.class);
    languageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLanguageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_email_text, "field 'changeEmailTxt' and method 'onChangeEmailClick'");
    target.changeEmailTxt = Utils.castView(view, R.id.change_email_text, "field 'changeEmailTxt'", TextView.class);
    changeEmailViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeEmailClick();
      }
    });
    target.mFullName = Utils.findRequiredViewAsType(source, R.id.fmd_full_name, "field 'mFullName'", EditText.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.fmd_address, "field 'mAddress'", EditText.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.fmd_phone_number, "field 'mPhoneNumber'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.fmd_email, "field 'mEmail'", EditText.class);
    target.patientIdField = Utils.findRequiredViewAsType(source, R.id.fmd_patientId, "field 'patientIdField'", EditText.class);
    target.mTxtToCallCenter = Utils.findRequiredViewAsType(source, R.id.fmd_to_call_center, "field 'mTxtToCallCenter'", TextView.class);
    // The container is bound as a plain View, so no cast is needed.
    target.containerSwitch = Utils.findRequiredView(source, R.id.enter_text_constraint, "field 'containerSwitch'");
    target.fastEntrySwitch = Utils.findRequiredViewAsType(source, R.id.fastEntrySwitch, "field 'fastEntrySwitch'", Switch.class);
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so even a partly completed unbind counts as done.
    this.target = null;

    target.changePassTxt = null;
    target.balanceTxt = null;
    target.enterTxt = null;
    target.languageTxt = null;
    target.changeEmailTxt = null;
    target.mFullName = null;
    target.mAddress = null;
    target.mPhoneNumber = null;
    target.mEmail = null;
    target.patientIdField = null;
    target.mTxtToCallCenter = null;
    target.containerSwitch = null;
    target.fastEntrySwitch = null;

    // Removing the listeners means the views no longer call into the fragment after unbinding.
    changePassViewRef.setOnClickListener(null);
    changePassViewRef = null;
    balanceViewRef.setOnClickListener(null);
    balanceViewRef = null;
    languageViewRef.setOnClickListener(null);
    languageViewRef = null;
    changeEmailViewRef.setOnClickListener(null);
    changeEmailViewRef = null;
  }
}
