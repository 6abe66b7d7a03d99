/*
 * Connects WelcomeScreenFragment to its inflated layout: the constructor looks up each required
 * view, stores it in the fragment's fields, and attaches click and touch listeners that forward to
 * the fragment's onClick and onTouch. It keeps its own reference to each view that has a listener,
 * so unbind can detach the listeners and clear the fragment's fields. unbind works once; a second
 * call throws.
 */
package ua.com.dornetra.odrex.presentation.main.welcome;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import ua.com.dornetra.odrex.R;

public class WelcomeScreenFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private WelcomeScreenFragment target;

  /**
   * These fields hold the views that received listeners, including the three buttons that have no
   * field on the fragment, so unbind can reach them.
   */
  private View view7f0a0195;

  private View view7f0a0197;

  private View view7f0a0198;

  private View view7f0a0194;

  private View view7f0a0193;

  private View view7f0a0199;

  private View view7f0a0196;

  /**
   * Each findRequiredView or findRequiredViewAsType call throws if the layout lacks that id, with
   * the quoted text naming the field or method that needed it.
   */
  public WelcomeScreenFragment_ViewBinding(final WelcomeScreenFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fws_btn_login, "field 'mBtnLogin', method 'onClick', and method 'onTouch'");
    target.mBtnLogin = view;
    view7f0a0198 = view;
    // DebouncingOnClickListener filters rapid repeat clicks and then forwards the view to
    // target.onClick, which picks the action by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Touches are forwarded and the fragment's return value is passed back, and onTouch returns
    // false so the click handler still runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.fws_btn_cabinet, "field 'mBtnCabinet', method 'onClick', and method 'onTouch'");
    target.mBtnCabinet = view;
    view7f0a0194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.fws_btn_how_to_get, "field 'mBtnAddressClinic', method 'onClick', and method 'onTouch'");
    target.mBtnAddressClinic = view;
    view7f0a0197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // The personal doctor button gets a click listener but no touch listener, matching the id list
    // on the fragment's onTouch.
    view = Utils.findRequiredView(source, R.id.fws_btn_personal_doctor, "field 'mBtnPersonalDoctor' and method 'onClick'");
    target.mBtnPersonalDoctor = view;
    view7f0a0199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAdViewPager = Utils.findRequiredViewAsType(source, R.id.welcome_ad_view_pager, "field 'mAdViewPager'", ViewPager.class);
    target.mAdTabs = Utils.findRequiredViewAsType(source, R.id.welcome_ad_tabs, "field 'mAdTabs'", TabLayout.class);
    target.placeholder = Utils.findRequiredViewAsType(source, R.id.welcome_tab_placeholder, "field 'placeholder'", ImageView.class);
    // The appointment, call and diagnostics buttons have no field on the fragment; only their
    // listeners are attached.
    view = Utils.findRequiredView(source, R.id.fws_btn_appointment, "method 'onClick' and method 'onTouch'");
    view7f0a0193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.fws_btn_call, "method 'onClick' and method 'onTouch'");
    view7f0a0195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.fws_btn_diagnostics, "method 'onClick' and method 'onTouch'");
    view7f0a0196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeScreenFragment target = this.target;
    // Checked before anything is cleared, so a second unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnLogin = null;
    target.mBtnCabinet = null;
    target.mBtnAddressClinic = null;
    target.mBtnPersonalDoctor = null;
    target.mAdViewPager = null;
    target.mAdTabs = null;
    target.placeholder = null;

    // Removing each listener drops its reference to the fragment, so the views no longer call into
    // a fragment whose fields are now null.
    view7f0a0198.setOnClickListener(null);
    view7f0a0198.setOnTouchListener(null);
    view7f0a0198 = null;
    view7f0a0194.setOnClickListener(null);
    view7f0a0194.setOnTouchListener(null);
    view7f0a0194 = null;
    view7f0a0197.setOnClickListener(null);
    view7f0a0197.setOnTouchListener(null);
    view7f0a0197 = null;
    view7f0a0199.setOnClickListener(null);
    view7f0a0199 = null;
    view7f0a0193.setOnClickListener(null);
    view7f0a0193.setOnTouchListener(null);
    view7f0a0193 = null;
    view7f0a0195.setOnClickListener(null);
    view7f0a0195.setOnTouchListener(null);
    view7f0a0195 = null;
    view7f0a0196.setOnClickListener(null);
    view7f0a0196.setOnTouchListener(null);
    view7f0a0196 = null;
  }
}
