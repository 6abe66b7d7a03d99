/*
 * Gives subclasses a layout whose toolbar is set as the action bar. Tapping its up arrow finishes
 * the activity, which returns to whatever lies beneath it rather than to a parent screen.
 */
package ua.com.dornetra.odrex.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ua.com.dornetra.odrex.R;

/**
 * An activity with a toolbar whose up arrow closes it, over the container bba_fragment_container.
 */
public class BaseBarActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_bar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
