/*
 * Holds the fragment in target until unbind, which nulls the three fields and removes the save
 * button's listener. It is built on the UI thread with the view that LanguageFragment inflated as
 * source.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ua.com.dornetra.odrex.R;

/**
 * Binds the save button, radio group and progress bar of LanguageFragment to views found under
 * source, and sends button clicks to onSaveClick.
 */
public class LanguageFragment_ViewBinding implements Unbinder {
  private LanguageFragment target;

  private View view2131362502;

  @UiThread
  public LanguageFragment_ViewBinding(final LanguageFragment target, View source) {
    this.target = target;

    View view;
    // A source view without save_btn fails right here, with this description naming the field and
    // method affected.
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onSaveClick'");
    target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", Button.class);
    // The button is kept so unbind can remove its listener after saveBtn in the fragment is
    // nulled.
    view2131362502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageFragment target = this.target;
    // Only one unbind is allowed. The first one clears target, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveBtn = null;
    target.radioGroup = null;
    target.progress = null;

    // The click listener refers to the fragment, and clearing it ends that link from the button.
    view2131362502.setOnClickListener(null);
    view2131362502 = null;
  }
}
