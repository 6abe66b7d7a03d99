/*
 * Binds and releases SessionFragment's view fields. The constructor looks up each view by id in
 * the inflated source and assigns it to the fragment. unbind clears those fields and drops the
 * fragment reference.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ua.com.dornetra.odrex.R;

/**
 * Assigns the five views of fragment_choose_session; each lookup throws if the id is missing or
 * the view has another type.
 */
public class SessionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the views are bound and null after unbind; this is how a second unbind is
   * detected.
   */
  private SessionFragment target;

  @UiThread
  public SessionFragment_ViewBinding(SessionFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when a lookup fails.
    target.mContainerSpinner = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainerSpinner'", ConstraintLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.acd_tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.acd_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTitleFilter = Utils.findRequiredViewAsType(source, R.id.title_filter, "field 'mTitleFilter'", TextView.class);
    target.mTextFilter = Utils.findRequiredViewAsType(source, R.id.text_filter, "field 'mTextFilter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionFragment target = this.target;
    // unbind may run only once; a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so that it holds no views after unbind.
    target.mContainerSpinner = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTitleFilter = null;
    target.mTextFilter = null;
  }
}
