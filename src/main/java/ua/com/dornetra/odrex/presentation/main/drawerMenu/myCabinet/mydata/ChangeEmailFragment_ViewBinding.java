/*
 * Connects ChangeEmailFragment to the views of its inflated layout. The constructor finds the OK
 * button and the email field under source, assigns them to the fragment's fields and sends button
 * clicks to onChangeEmailClick. unbind later clears those fields and the button's listener, and it
 * may run only once.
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

public class ChangeEmailFragment_ViewBinding implements Unbinder {
  private ChangeEmailFragment target;

  private View view2131362126;

  @UiThread
  public ChangeEmailFragment_ViewBinding(final ChangeEmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once when source has no view with this id, so a layout without the
    // button breaks here at bind time rather than later on a null field.
    view = Utils.findRequiredView(source, R.id.fcp_btn_ok, "field 'mOkBtn' and method 'onChangeEmailClick'");
    target.mOkBtn = Utils.castView(view, R.id.fcp_btn_ok, "field 'mOkBtn'", Button.class);
    // The button is also kept in this binding, so unbind can still reach it to remove the listener
    // after the fragment's field has been nulled.
    view2131362126 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeEmailClick();
      }
    });
    target.changeEmailEdit = Utils.findRequiredViewAsType(source, R.id.change_email_edit, "field 'changeEmailEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeEmailFragment target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkBtn = null;
    target.changeEmailEdit = null;

    view2131362126.setOnClickListener(null);
    view2131362126 = null;
  }
}
