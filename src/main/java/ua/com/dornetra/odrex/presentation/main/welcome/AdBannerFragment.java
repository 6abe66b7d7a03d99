/*
 * Builds one welcome slider page in code rather than from a layout. The page is a vertical,
 * centred column on the primary colour, with the slider's title in bold over its text. The slider
 * comes from the fragment arguments that newInstance sets.
 */
package ua.com.dornetra.odrex.presentation.main.welcome;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.remote.model.main.SlidersResponse;

/**
 * One page of the welcome slider: the slider's title over its text.
 */
public class AdBannerFragment extends Fragment {
    private static final String ARG_SLIDER = "AdBannerFragment.SLIDER";

    public static AdBannerFragment newInstance(SlidersResponse.Slider slider) {
        AdBannerFragment fragment = new AdBannerFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so it comes back when the fragment is recreated from its
        // arguments.
        args.putSerializable(ARG_SLIDER, slider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SlidersResponse.Slider slider = (SlidersResponse.Slider) requireArguments().getSerializable(ARG_SLIDER);
        // 16 dp in pixels: at density 2.0 this is 32, and the cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding(padding, padding, padding, padding);
        page.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));

        TextView title = new TextView(requireContext());
        // The unit is sp, the default for setTextSize(float).
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Opaque white.
        title.setTextColor(0xFFFFFFFF);
        // A missing slider leaves both views empty instead of failing.
        title.setText(slider != null ? slider.getTitle() : null);
        TextView text = new TextView(requireContext());
        text.setTextColor(0xFFFFFFFF);
        text.setText(slider != null ? slider.getText() : null);
        page.addView(title);
        page.addView(text);
        return page;
    }
}
