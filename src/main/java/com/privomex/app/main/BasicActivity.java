/*
 * Shared activity behaviour: an uncaught-exception handler, hiding of the soft keyboard on touch,
 * and an optional custom action bar with a title and a back button.
 */
package com.privomex.app.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.utils.Func;
import com.privomex.app.utils.TopExceptionHandler;

public class BasicActivity extends AppCompatActivity {

    private TextView titleTextView;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so each BasicActivity creation replaces it with one
        // bound to the newest activity.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // When any view has focus, every touch hides the keyboard, including taps on the focused
        // field itself. The event still goes through normal dispatch afterwards.
        if(this.getCurrentFocus()!=null){
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * id is a string resource for the title. A support action bar is required. Views are looked up
     * by name, so widget_toolbar must contain the ids action_bar_title and back. The back button
     * only finishes this activity.
     */
    protected void setUpTopBar(int id){
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.widget_toolbar);
        titleTextView = (TextView)findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        String titleString = Func.getLang(this, id);
        titleTextView.setText(titleString);
        backButton = (ImageButton)findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
