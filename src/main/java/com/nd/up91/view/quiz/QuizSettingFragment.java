/*
 * A floating settings panel for the quiz screen, placed at the gravity and offsets given to
 * newInstance. Its toggles do three things: switch the quiz mode in QuizModeHolder between
 * practice and reading and notify registered mode listeners; turn the activity window's
 * full-screen flags on or off; and apply or remove the eye-care background on the quiz pager. The
 * brightness button opens the system display settings. Any toggle change or click dismisses the
 * panel, and onDismiss calls clearListener on the mode listenable.
 */
package com.nd.up91.view.quiz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.nd.up91.p126.R;

public class QuizSettingFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Argument keys that locate reads to place the dialog window.
     */
    private static final String GRAVITY = "GRAVITY";
    private static final String COORDINATE = "COORDINATE";
    
    private OnModeChangedListenable mOnModeChangedListenable = new OnModeChangedListenable();
    public void registerOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListenable.registerOnModeChangedListener(listener);
    }
    public void unregisterOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListenable.unregisterOnModeChangedListener(listener);
    }
    /**
     * Passes whatever mode QuizModeHolder holds at call time, so it must run after the mode is
     * set.
     */
    private void notifyOnModeChanged() {
        mOnModeChangedListenable.notifyOnModeChanged(QuizModeHolder.getCurrQuizMode());
    }

    private ToggleButton mBtnMode;
    private ToggleButton mBtnFullScreen;
    private Button mBtnBrightness;
    private ToggleButton mBtnTheme;
    
    /**
     * gravity is a Gravity value for the dialog window, and coordinate holds the x and y offsets
     * at indices 0 and 1. An array shorter than two makes locate throw.
     */
    public static QuizSettingFragment newInstance(int gravity, int[] coordinate) {
        QuizSettingFragment f = new QuizSettingFragment();
        Bundle args = new Bundle();
        args.putInt(GRAVITY, gravity);
        args.putIntArray(COORDINATE, coordinate);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame and title, so only the inflated layout shows.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_setting, container, false);
        mBtnMode = (ToggleButton) v.findViewById(R.id.quiz_setting_mode);
        mBtnFullScreen = (ToggleButton) v.findViewById(R.id.quiz_setting_fullscreen);
        mBtnBrightness = (Button) v.findViewById(R.id.quiz_setting_brightness);
        mBtnTheme = (ToggleButton) v.findViewById(R.id.quiz_setting_theme);
        
        // initViewState runs before any listener is attached. Otherwise setting the toggles from
        // the current state would fire onCheckedChanged, flip the mode and dismiss the panel.
        initViewState();
        mBtnMode.setOnCheckedChangeListener(this);
        mBtnTheme.setOnCheckedChangeListener(this);
        mBtnFullScreen.setOnCheckedChangeListener(this);
        mBtnBrightness.setOnClickListener(this);
        return v;
    }
    
    private void initViewState() {
        // The mode toggle is checked for practice mode and unchecked for any other mode.
        mBtnMode.setChecked(QuizMode.PRACTICE == QuizModeHolder.getCurrQuizMode());
        mBtnTheme.setChecked(sIsEyeCareTheme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touching outside the panel closes it; locate then positions the window from the
        // arguments.
        getDialog().setCanceledOnTouchOutside(true);
        locate();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mOnModeChangedListenable.clearListener();
    }

    private void locate() {
        // gravity picks the edge the window is anchored to, and x and y offset it from that edge.
        // For example, TOP|RIGHT with {10, 80} puts it 10 px in from the right and 80 px down from
        // the top.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int gravity = getArguments().getInt(GRAVITY);
        int[] coordinate = getArguments().getIntArray(COORDINATE);
        layoutParams.gravity = gravity;
        layoutParams.x = coordinate[0];
        layoutParams.y = coordinate[1];
    }
    
    /* --------------------------------------  OnCheckedChangeListener -------------------------------------- */
    
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // Each case acts on the toggle that changed. Every change then closes the panel, including
        // one from an id not listed here.
        switch (btn.getId()) {
        case R.id.quiz_setting_mode:
            // Switching the mode ignores isChecked and flips whatever QuizModeHolder holds, so it
            // relies on the toggle having been set from that same state in initViewState.
            switchQuizMode();
            break;
        case R.id.quiz_setting_theme:
            switchTheme(isChecked);
            break;
        case R.id.quiz_setting_fullscreen:
            swithchFullScreenState();
            break;
        default:
            break;
        }
        
        // Dismissal comes after the switch, because onDismiss clears the mode listeners that
        // switchQuizMode has just notified.
        this.dismiss();
    }
    
    /* --------------------------------------  OnClickListener -------------------------------------- */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quiz_setting_brightness:
            // Opens the system display settings, where brightness is changed; nothing here adjusts
            // brightness itself.
            startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            break;
        default:
            break;
        }
        
        this.dismiss();
    }
    
    /* --------------------------------------  Setting operations -------------------------------------- */
    
    private void switchQuizMode() {
        // Only practice and reading swap. Any other mode is left unchanged, and listeners are
        // still notified with it.
        switch (QuizModeHolder.getCurrQuizMode()) {
        case PRACTICE:
            QuizModeHolder.setCurrQuizMode(QuizMode.READING);
            break;
        case READING:
            QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
            break;
        default:
            break;
        }
        
        notifyOnModeChanged();
    }
    
    private void swithchFullScreenState() {
        Window window = getActivity().getWindow();
        // Full screen goes on when the window's own flags show it off now, and off otherwise.
        boolean toFullScreen = 0 == (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The flags are set in pairs so the window never carries FULLSCREEN and
        // FORCE_NOT_FULLSCREEN together, since FORCE_NOT_FULLSCREEN overrides a full-screen
        // request.
        if (toFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        }
    }
    
    /**
     * The quiz body's theme: eye care when true. Static, so it is kept while the app runs and
     * pages and practices built later read it.
     */
    static boolean sIsEyeCareTheme = false;
    /**
     * The choice is stored first so that applyTheme reads the new value. The pager is found
     * through the activity, which must have vp_quiz_body in its layout.
     */
    private void switchTheme(boolean isChecked) {
        sIsEyeCareTheme = isChecked;
        applyTheme(getActivity().findViewById(R.id.vp_quiz_body));
    }

    /** The pages are transparent, so the pager's background is every page's; 0 keeps the window's. */
    static void applyTheme(View body) {
        body.setBackgroundResource(sIsEyeCareTheme ? R.color.quiz_bg_eye_care : 0);
    }
    
}
