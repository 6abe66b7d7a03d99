package ua.com.dornetra.odrex.presentation.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

import ua.com.dornetra.odrex.R;

/**
 * Binds MainActivity's drawer, toolbar and footer views, and sends the footer and logo clicks to
 * its handlers. ButterKnife.bind(activity) passes the decor view as source.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees that and throws.
   */
  private MainActivity target;

  /**
   * Views with click listeners, kept so unbind can detach them.
   */
  private View copyrightViewRef;
  private View agreementViewRef;
  private View logoViewRef;

  /**
   * Each findRequired lookup throws an exception naming the field and method from its description
   * string when the layout lacks the id, so a missing view fails here rather than later as a null
   * field.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mCompanyName = Utils.findRequiredViewAsType(source, R.id.main_navigation_company_name, "field 'mCompanyName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_navigation_copyright, "field 'mCopyright' and method 'onUserAgreementClick'");
    target.mCopyright = Utils.castView(view, R.id.main_navigation_copyright, "field 'mCopyright'", TextView.class);
    copyrightViewRef = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until the next
    // main-thread frame, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_agreement, "field 'mUserAgreement' and method 'onPrivacyPolicyClick'");
    target.mUserAgreement = Utils.castView(view, R.id.main_navigation_agreement, "field 'mUserAgreement'", TextView.class);
    agreementViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClick();
      }
    });
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.main_navigation_app_version, "field 'mAppVersion'", TextView.class);
    target.mCurrentPatientName = Utils.findRequiredViewAsType(source, R.id.current_client_name, "field 'mCurrentPatientName'", TextView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    // The logo is bound like the two texts: the view is kept for unbind and its click goes to
    // onLogoClick.
    view = Utils.findRequiredView(source, R.id.navigation_logo, "field 'mNavigationLogo' and method 'onLogoClick'");
    target.mNavigationLogo = Utils.castView(view, R.id.navigation_logo, "field 'mNavigationLogo'", ImageView.class);
    logoViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoClick();
      }
    });
    target.mHeaderDrawer = Utils.findRequiredViewAsType(source, R.id.header_drawer, "field 'mHeaderDrawer'", FrameLayout.class);
    target.mListMenuItems = Utils.findRequiredViewAsType(source, R.id.list_items, "field 'mListMenuItems'", ListView.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is read and cleared first, so a repeated call fails with IllegalStateException
    // instead of nulling the fields twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer holds references to its layout's views.
    target.mCompanyName = null;
    target.mCopyright = null;
    target.mUserAgreement = null;
    target.mAppVersion = null;
    target.mCurrentPatientName = null;
    target.drawer = null;
    target.mNavigationLogo = null;
    target.mHeaderDrawer = null;
    target.mListMenuItems = null;
    target.navView = null;
    target.toolbar = null;

    // The anonymous listeners capture the activity, so they are removed from the kept views and
    // those references are cleared too.
    copyrightViewRef.setOnClickListener(null);
    copyrightViewRef = null;
    agreementViewRef.setOnClickListener(null);
    agreementViewRef = null;
    logoViewRef.setOnClickListener(null);
    logoViewRef = null;
  }
}
