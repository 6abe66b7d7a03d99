/*
 * Binds a clinic row holder to its views: the constructor finds the rc_title and rc_address views
 * in the row and stores them in the holder's tvTitle and tvAddress fields, and unbind clears both
 * fields again.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.com.dornetra.odrex.R;

public class AddressesFragment$AddressHolder_ViewBinding implements Unbinder {
  private AddressesFragment.AddressHolder target;

  @UiThread
  public AddressesFragment$AddressHolder_ViewBinding(AddressesFragment.AddressHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.rc_title, "field 'tvTitle'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.rc_address, "field 'tvAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressesFragment.AddressHolder target = this.target;
    // The target is set to null before its fields are cleared, so a second unbind call finds null
    // here and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvAddress = null;
  }
}
