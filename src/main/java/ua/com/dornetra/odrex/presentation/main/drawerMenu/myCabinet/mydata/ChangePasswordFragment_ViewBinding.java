/*
 * Connects ChangePasswordFragment to its layout. The constructor finds the OK button and the three
 * password fields under source, assigns them to the fragment's fields and sends button clicks to
 * onChangePasswordClick. The fragment's Validator reads these same fields, so this binding must be
 * in place before the first validation. unbind reverses each assignment.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ua.com.dornetra.odrex.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  private View view2131362126;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fcp_btn_ok, "field 'mOkBtn' and method 'onChangePasswordClick'");
    target.mOkBtn = Utils.castView(view, R.id.fcp_btn_ok, "field 'mOkBtn'", Button.class);
    view2131362126 = view;
    // DebouncingOnClickListener drops clicks that come too soon after an accepted one, so a fast
    // double tap calls onChangePasswordClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClick();
      }
    });
    target.mOldPassET = Utils.findRequiredViewAsType(source, R.id.fcp_old_pass, "field 'mOldPassET'", EditText.class);
    target.mNewPassET = Utils.findRequiredViewAsType(source, R.id.fcp_new_pass, "field 'mNewPassET'", EditText.class);
    target.mRepeatNewPassET = Utils.findRequiredViewAsType(source, R.id.fcp_repeat_new_pass, "field 'mRepeatNewPassET'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkBtn = null;
    target.mOldPassET = null;
    target.mNewPassET = null;
    target.mRepeatNewPassET = null;

    // The anonymous listener holds the fragment, so removing it stops the button from keeping the
    // fragment reachable.
    view2131362126.setOnClickListener(null);
    view2131362126 = null;
  }
}
