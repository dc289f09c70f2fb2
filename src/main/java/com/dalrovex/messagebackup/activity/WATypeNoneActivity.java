/*
 * Shows a swipeable slider of numbered backup steps whose content depends on two three-way radio
 * questions: whether the user has a 64-digit key and whether they have a password. The
 * calcStartupState methods turn the answers into a startup state from 1 to 5. They also check the
 * matching buttons, show or hide the password question and call setupStartState, which refills the
 * shared slider adapter with that state's title and slides. Static fields hold the answers, the
 * state and a one-shot no-backup flag, so other code can set them before this screen starts. The
 * slide index is saved to the "data" preferences on pause and restored on start.
 */
package com.dalrovex.messagebackup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.model.SliderItem;
import com.dalrovex.messagebackup.utils.CommonUtils;
import com.dalrovex.messagebackup.watypes.SliderAdapterExample;

/**
 * Lifecycle order matters: onCreate only builds the adapter and inflates the layout, while onStart
 * looks up every view, wires the listeners and applies the answers, so the view fields stay null
 * until the first onStart.
 */
public class WATypeNoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned from getApplicationContext in onCreate and used for the adapter and the toast; null
     * until some instance has run onCreate in this process.
     */
    public static Context applicationContext = null;
    /**
     * Defaults to 1; the calc methods always store 1 to 5 here, and setupStartState does nothing
     * for a value outside that range.
     */
    public static int startupState = 1;
    /**
     * One-shot flag: onStart shows a long toast when it is true and resets it to false, so each
     * setting produces a single toast.
     */
    public static boolean noBackupDetected = false;

    /**
     * Answer codes are 1 yes, 2 no, 3 lost. The defaults of 2 make the first onStart call
     * calcStartupState(2, 2), which checks both No buttons, shows the password question and
     * selects state 1.
     */
    public static int doYouHave64DigitKeyValue = 2;
    /**
     * Only setDoYouHaveValues writes these, and onStart passes them to calcStartupState(int, int),
     * which checks the buttons but does not write the fields back.
     */
    public static int doYouHavePasswordValue = 2;

    /**
     * Static so that the static setStartupState can reach it; while it is null, setStartupState
     * skips the index reset and only sets the state.
     */
    private static SharedPreferences sharedPreferences = null;

    private Button backupStartButton = null;
    private TextView note = null;

    private TextView title = null;

    /**
     * Each question has yes, no and lost buttons; onClick routes all six to calcStartupState(),
     * which reads every checked state together.
     */
    private RadioButton doYouHave64DigitKeyYes = null;
    private RadioButton doYouHave64DigitKeyNo = null;
    private RadioButton doYouHave64DigitKeyLost = null;
    private RadioButton doYouHavePasswordYes = null;
    private RadioButton doYouHavePasswordNo = null;
    private RadioButton doYouHavePasswordLost = null;

    /**
     * Container of the password question; it is hidden together with its three buttons whenever
     * the key answer is yes or lost.
     */
    private LinearLayout linearLayoutPassword = null;

    private LinearLayout goHome = null;

    private SliderView sliderView = null;
    /**
     * Created once per onCreate and reattached on every onStart; each setupStartupStateN clears it
     * and adds that state's slides.
     */
    private SliderAdapterExample sliderAdapter = null;

    /**
     * Writes index 0 on every creation, so a new instance opens on the first slide, while onPause
     * and onStart keep the place across stops of the same instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MainActivity.LogLog(Log.VERBOSE, "WATypeNoneActivity onCreate");

        applicationContext = getApplicationContext();
        // The same "data" file also holds CONST_WHATSAPP_BACKUPSTATE.
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("CONST_WATYPENONE_POSITION", 0);
        preferencesEditor.commit();

        super.onCreate(savedInstanceState);

        // The adapter exists before the layout so onStart can attach it; it stays empty until
        // setupStartState fills it.
        sliderAdapter = new SliderAdapterExample(applicationContext);

        setContentView(R.layout.watypenone);
    }

    /**
     * sliderView is set in onStart, which the lifecycle runs before onPause, so the slider is
     * available here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // commit writes synchronously, so the index is stored before the activity is stopped and
        // onStart can read it back.
        preferencesEditor.putInt("CONST_WATYPENONE_POSITION", this.sliderView.getCurrentPagePosition());
        preferencesEditor.commit();
    }

    /**
     * Runs on each return to the screen: it looks up views, attaches listeners and the adapter,
     * rebuilds slides from the static answers, then restores the saved slide and shows any pending
     * toast.
     */
    @Override
    protected void onStart() {
        MainActivity.LogLog(Log.VERBOSE, "WATypeNoneActivity onStart");
        super.onStart();
        // Paired with App.unregister in onStop, so the registration spans the started period of
        // this activity.
        App.register(this);

        title = findViewById(R.id.id_watypenone_textview_content);

        backupStartButton = findViewById(R.id.id_watypenone_button_checkwhatsappbackup);
        backupStartButton.setOnClickListener(this);

        note = findViewById(R.id.id_watypenone_textview_note);

        goHome = findViewById(R.id.id_watypenone_linearlayout_home);
        goHome.setOnClickListener(this);

        doYouHave64DigitKeyYes = findViewById(R.id.id_watypenone_radiobutton_64digitkey_yes);
        doYouHave64DigitKeyNo = findViewById(R.id.id_watypenone_radiobutton_64digitkey_no);
        doYouHave64DigitKeyLost = findViewById(R.id.id_watypenone_radiobutton_64digitkey_lost);
        doYouHavePasswordYes = findViewById(R.id.id_watypenone_radiobutton_password_yes);
        doYouHavePasswordNo = findViewById(R.id.id_watypenone_radiobutton_password_no);
        doYouHavePasswordLost = findViewById(R.id.id_watypenone_radiobutton_password_lost);
        doYouHave64DigitKeyYes.setOnClickListener(this);
        doYouHave64DigitKeyNo.setOnClickListener(this);
        doYouHave64DigitKeyLost.setOnClickListener(this);
        doYouHavePasswordYes.setOnClickListener(this);
        doYouHavePasswordNo.setOnClickListener(this);
        doYouHavePasswordLost.setOnClickListener(this);

        linearLayoutPassword = findViewById(R.id.id_watypenone_linearlayout_password);

        sliderView = findViewById(R.id.id_watypenone_sliderview_imageslider);

        sliderView.setSliderAdapter(sliderAdapter);

        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setAutoCycle(false);

        // Keeps the note text in step with the visible slide; when the adapter returns null for a
        // position, the previous note stays on screen.
        SliderView.OnSliderPageListener onSliderPageChangeListener = new SliderView.OnSliderPageListener() {
            @Override
            public void onSliderPageChanged(int position) {
                SliderItem sliderItem = sliderAdapter.getItem(position);
                if (null != sliderItem) {
                    note.setText(sliderItem.getDescription());
                }
            }
        };

        sliderView.setCurrentPageListener(onSliderPageChangeListener);

        // Rebuilds the state, checked buttons and slides from the static answers. This jumps to
        // page 0 but does not clear the stored index, so the saved index read next still applies.
        calcStartupState(doYouHave64DigitKeyValue, doYouHavePasswordValue);
        int position = sharedPreferences.getInt("CONST_WATYPENONE_POSITION", 0);
        // Guards against an index saved for a longer slide set: index 6, saved while state 2
        // showed 8 slides, is ignored if the state is now 1 with 5 slides, and the slider stays on
        // page 0.
        if (position < sliderAdapter.getCount()) {
            this.sliderView.setCurrentPagePosition(position);
        }

        // Consuming the flag before showing the toast means a later onStart of any instance will
        // not repeat the message.
        if (noBackupDetected) {
            noBackupDetected = false;
            Toast.makeText(applicationContext, getString(R.string.ui_watypenone_nobackupdetected), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        App.unregister(this);

        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by comparing the view with the stored references, so the fields
        // must already be set by onStart.
        if (view == backupStartButton) {
            // The start action runs only while the button text equals the check-backup string;
            // with any other text the click has no effect.
            String matchString = backupStartButton.getText().toString();
            if (matchString.equals(getString(R.string.ui_watypenone_button_checkwhatsappbackup))) {
                SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                preferencesEditor.putInt("CONST_WHATSAPP_BACKUPSTATE", -1);
                // Committed before startActivity, so the -1 is already stored in the shared "data"
                // preferences when the list screen is created.
                preferencesEditor.commit();
                Intent intent = new Intent(this, WATypeListActivity.class);
                startActivity(intent);
            }
        } else if (view == doYouHave64DigitKeyYes) {
            // All six radio buttons take the same path, because the no-argument calc reads every
            // checked state and ignores which button was clicked.
            calcStartupState();
        } else if (view == doYouHave64DigitKeyNo) {
            calcStartupState();
        } else if (view == doYouHave64DigitKeyLost) {
            calcStartupState();
        } else if (view == doYouHavePasswordYes) {
            calcStartupState();
        } else if (view == doYouHavePasswordNo) {
            calcStartupState();
        } else if (view == doYouHavePasswordLost) {
            calcStartupState();
        } else if (view == goHome) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only sets the state field and does not rebuild the slides, so code on this screen follows it
     * with setupStartState. With clear true it also resets the stored slide index to 0, which the
     * next onStart then restores.
     */
    public static void setStartupState(int state, boolean clear) {
        if (clear) {
            if (null!=sharedPreferences) {
                SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                preferencesEditor.putInt("CONST_WATYPENONE_POSITION", 0);
                preferencesEditor.commit();
            }
        }
        startupState = state;
    }

    /**
     * Stores the answers that the next onStart feeds to calcStartupState(int, int); it does not
     * touch the buttons or the slides.
     */
    public static void setDoYouHaveValues(int keyAnswer, int passwordAnswer) {
        doYouHave64DigitKeyValue = keyAnswer;
        doYouHavePasswordValue = passwordAnswer;
    }

    // Values: 1 = yes, 2 = no, 3 = lost
    public void calcStartupState(int k64digit, int keypassword) {
        // Mapping: key yes gives 4 for any password answer, and key lost gives 3. Key no gives 2
        // for password yes, 1 for no and 5 for lost. Any code outside 1 to 3 gives 1. For example,
        // (2, 3) checks No and Lost and selects state 5.
        int state = 1;
        if (k64digit == 1) {
            doYouHave64DigitKeyYes.setChecked(true);
            if (keypassword == 1) {
                state = 4;
                doYouHavePasswordYes.setChecked(true);
            } else if (keypassword == 2) {
                state = 4;
                doYouHavePasswordNo.setChecked(true);
            } else if (keypassword == 3) {
                state = 4;
                doYouHavePasswordLost.setChecked(true);
            } else {
                // With key yes but an unknown password code, the key button is still checked, no
                // password button is checked and the state falls back to 1.
                state = 1;
            }
        } else if (k64digit == 2) {
            doYouHave64DigitKeyNo.setChecked(true);
            if (keypassword == 1) {
                state = 2;
                doYouHavePasswordYes.setChecked(true);
            } else if (keypassword == 2) {
                state = 1;
                doYouHavePasswordNo.setChecked(true);
            } else if (keypassword == 3) {
                state = 5;
                doYouHavePasswordLost.setChecked(true);
            } else {
                state = 1;
            }
        } else if (k64digit == 3) {
            doYouHave64DigitKeyLost.setChecked(true);
            if (keypassword == 1) {
                state = 3;
                doYouHavePasswordYes.setChecked(true);
            } else if (keypassword == 2) {
                state = 3;
                doYouHavePasswordNo.setChecked(true);
            } else if (keypassword == 3) {
                state = 3;
                doYouHavePasswordLost.setChecked(true);
            } else {
                state = 1;
            }
        } else {
            state = 1;
        }
        // As in calcStartupState(), the password question is shown only without a key answer of yes or lost.
        int passwordVisibility = (k64digit == 1 || k64digit == 3) ? View.GONE : View.VISIBLE;
        this.linearLayoutPassword.setVisibility(passwordVisibility);
        doYouHavePasswordYes.setVisibility(passwordVisibility);
        doYouHavePasswordNo.setVisibility(passwordVisibility);
        doYouHavePasswordLost.setVisibility(passwordVisibility);
        // clear is false here so the stored slide index survives; onStart relies on this to
        // restore the saved page after this call.
        setStartupState(state, false);
        // Must come after setStartupState, because setupStartState reads the static startupState
        // field and not the local state.
        setupStartState();
        // Jumps to the first slide of the rebuilt set; when called from onStart, the saved index
        // then overrides this.
        this.sliderView.setCurrentPagePosition(0);
    }

    // Derives the answers and startup state from the checked radio buttons; the password question is shown only when there is no 64-digit key
    public void calcStartupState() {
        // Every branch below sets k64digit to 1, 2 or 3, and only 2 clears this flag, so having
        // neither key button checked is handled like key no.
        boolean hidePassword = true;
        int k64digit = 0;
        // Stays 2 when no password button is checked, so key yes with no password choice stores
        // the answers (1, 2) together with state 1.
        int keypassword = 2;
        int state = 1;

        // Password buttons keep their checked state while hidden, so an earlier password choice
        // still counts here: key yes with Lost still checked gives keypassword 3 and state 4.
        if (doYouHave64DigitKeyYes.isChecked()) {
            if (doYouHavePasswordYes.isChecked()) {
                k64digit = 1;
                keypassword = 1;
                state = 4;
            } else if (doYouHavePasswordNo.isChecked()) {
                k64digit = 1;
                keypassword = 2;
                state = 4;
            } else if (doYouHavePasswordLost.isChecked()) {
                k64digit = 1;
                keypassword = 3;
                state = 4;
            } else {
                k64digit = 1;
                state = 1;
            }
        } else if (doYouHave64DigitKeyNo.isChecked()) {
            // Key no: password yes gives 2, no gives 1 with keypassword left at 2, lost gives 5,
            // and none checked gives 1.
            k64digit = 2;
            state = 2;
            if (doYouHavePasswordYes.isChecked()) {
                keypassword = 1;
                state = 2;
            } else if (doYouHavePasswordNo.isChecked()) {
                state = 1;
            } else if (doYouHavePasswordLost.isChecked()) {
                keypassword = 3;
                state = 5;
            } else {
                state = 1;
            }
        } else if (doYouHave64DigitKeyLost.isChecked()) {
            // Key lost gives state 3 for any password answer and falls back to 1 only when no
            // password button is checked.
            k64digit = 3;
            state = 3;
            if (doYouHavePasswordYes.isChecked()) {
                keypassword = 1;
                state = 3;
            } else if (doYouHavePasswordNo.isChecked()) {
                keypassword = 2;
                state = 3;
            } else if (doYouHavePasswordLost.isChecked()) {
                keypassword = 3;
                state = 3;
            } else {
                state = 1;
            }
        } else {
            // With no key button checked, the answers are recorded as key no with state 1, which
            // also shows the password question.
            k64digit = 2;
            state = 1;
        }
        if (k64digit == 2) {
            hidePassword = false;
        }
        if (hidePassword) {
            this.linearLayoutPassword.setVisibility(View.GONE);
            doYouHavePasswordYes.setVisibility(View.GONE);
            doYouHavePasswordNo.setVisibility(View.GONE);
            doYouHavePasswordLost.setVisibility(View.GONE);
        } else {
            this.linearLayoutPassword.setVisibility(View.VISIBLE);
            doYouHavePasswordYes.setVisibility(View.VISIBLE);
            doYouHavePasswordNo.setVisibility(View.VISIBLE);
            doYouHavePasswordLost.setVisibility(View.VISIBLE);
        }
        // Publishes the answers to the static fields so the next onStart rebuilds the same buttons
        // and slides.
        setDoYouHaveValues(k64digit, keypassword);
        // clear is true, so after an answer change the next onStart opens on the first slide and
        // not on an index from the previous slide set.
        setStartupState(state, true);
        setupStartState();
        this.sliderView.setCurrentPagePosition(0);
    }

    /**
     * Slide counts per state: 1 has five, 2, 3 and 5 have eight each, and 4 has three; any other
     * value leaves the title and slides as they were.
     */
    private void setupStartState() {
        if (startupState==1) {
            setupStartupState1();
        } else if (startupState==2) {
            setupStartupState2();
        } else if (startupState==3){
            setupStartupState3();
        } else if (startupState==4){
            setupStartupState4();
        } else if (startupState==5) {
            setupStartupState5();
        }
    }

    /**
     * State 1 has five slides: the shared first step, then backup texts 4 to 7. Its last three
     * slides are the same as the last three of states 2, 3 and 5.
     */
    private void setupStartupState1() {
        // step is reassigned before each slide so the number in the text matches the slide order;
        // inserting a slide means renumbering every slide after it.
        int step;

        title.setText(R.string.ui_label_watypenone_title1);

        // Clearing first makes each rebuild replace the previous slides; without it, a new state
        // would append its slides to the old set.
        sliderAdapter.clearItems();

        SliderItem sliderItem1 = new SliderItem();
        step = 1;
        sliderItem1.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup1));
        sliderItem1.setImageName("backupandroidwhatsapp115x");
        sliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        step = 2;
        sliderItem2.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup4));
        sliderItem2.setImageName("backupandroidwhatsapp415x");
        sliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        step = 3;
        sliderItem3.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup5));
        sliderItem3.setImageName("backupandroidwhatsapp515x");
        sliderAdapter.addItem(sliderItem3);

        SliderItem sliderItem4 = new SliderItem();
        step = 4;
        sliderItem4.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup6));
        sliderItem4.setImageName("backupandroidwhatsapp615x");
        sliderAdapter.addItem(sliderItem4);

        SliderItem sliderItem5 = new SliderItem();
        step = 5;
        sliderItem5.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup7));
        sliderItem5.setImageName("backupandroidwhatsapp715x");
        sliderAdapter.addItem(sliderItem5);
    }

    /**
     * State 2, for key no with password yes, has eight slides. Steps 1 and 2 and steps 4 to 8
     * match states 3 and 5, and step 3 here uses text 9.
     */
    private void setupStartupState2() {
        int step;

        title.setText(R.string.ui_label_watypenone_title2);

        sliderAdapter.clearItems();

        SliderItem sliderItem1 = new SliderItem();
        step = 1;
        sliderItem1.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup1));
        sliderItem1.setImageName("backupandroidwhatsapp115x");
        sliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        step = 2;
        sliderItem2.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup3));
        sliderItem2.setImageName("backupandroidwhatsapp315x");
        sliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        step = 3;
        sliderItem3.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup9));
        sliderItem3.setImageName("backupandroidwhatsapp915x");
        sliderAdapter.addItem(sliderItem3);

        SliderItem sliderItem4 = new SliderItem();
        step = 4;
        sliderItem4.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup11));
        sliderItem4.setImageName("backupandroidwhatsapp1115x");
        sliderAdapter.addItem(sliderItem4);

        SliderItem sliderItem5 = new SliderItem();
        step = 5;
        sliderItem5.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup12));
        sliderItem5.setImageName("backupandroidwhatsapp1215x");
        sliderAdapter.addItem(sliderItem5);

        SliderItem sliderItem6 = new SliderItem();
        step = 6;
        sliderItem6.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup5));
        sliderItem6.setImageName("backupandroidwhatsapp515x");
        sliderAdapter.addItem(sliderItem6);

        SliderItem sliderItem7 = new SliderItem();
        step = 7;
        sliderItem7.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup6));
        sliderItem7.setImageName("backupandroidwhatsapp615x");
        sliderAdapter.addItem(sliderItem7);

        SliderItem sliderItem8 = new SliderItem();
        step = 8;
        sliderItem8.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup7));
        sliderItem8.setImageName("backupandroidwhatsapp715x");
        sliderAdapter.addItem(sliderItem8);
    }

    /**
     * State 3, for a lost key, has the same layout as state 2, except that step 3 uses text 13.
     */
    private void setupStartupState3() {
        int step;

        title.setText(R.string.ui_label_watypenone_title3);

        sliderAdapter.clearItems();

        SliderItem sliderItem1 = new SliderItem();
        step = 1;
        sliderItem1.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup1));
        sliderItem1.setImageName("backupandroidwhatsapp115x");
        sliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        step = 2;
        sliderItem2.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup3));
        sliderItem2.setImageName("backupandroidwhatsapp315x");
        sliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        step = 3;
        sliderItem3.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup13));
        sliderItem3.setImageName("backupandroidwhatsapp1315x");
        sliderAdapter.addItem(sliderItem3);

        SliderItem sliderItem4 = new SliderItem();
        step = 4;
        sliderItem4.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup11));
        sliderItem4.setImageName("backupandroidwhatsapp1115x");
        sliderAdapter.addItem(sliderItem4);

        SliderItem sliderItem5 = new SliderItem();
        step = 5;
        sliderItem5.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup12));
        sliderItem5.setImageName("backupandroidwhatsapp1215x");
        sliderAdapter.addItem(sliderItem5);

        SliderItem sliderItem6 = new SliderItem();
        step = 6;
        sliderItem6.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup5));
        sliderItem6.setImageName("backupandroidwhatsapp515x");
        sliderAdapter.addItem(sliderItem6);

        SliderItem sliderItem7 = new SliderItem();
        step = 7;
        sliderItem7.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup6));
        sliderItem7.setImageName("backupandroidwhatsapp615x");
        sliderAdapter.addItem(sliderItem7);

        SliderItem sliderItem8 = new SliderItem();
        step = 8;
        sliderItem8.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup7));
        sliderItem8.setImageName("backupandroidwhatsapp715x");
        sliderAdapter.addItem(sliderItem8);
    }

    /**
     * State 4, for key yes, is the shortest set: the shared first step, then texts 2 and 8.
     */
    private void setupStartupState4() {
        int step;

        title.setText(R.string.ui_label_watypenone_title4);

        sliderAdapter.clearItems();

        SliderItem sliderItem1 = new SliderItem();
        step = 1;
        sliderItem1.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup1));
        sliderItem1.setImageName("backupandroidwhatsapp115x");
        sliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        step = 2;
        sliderItem2.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup2));
        sliderItem2.setImageName("backupandroidwhatsapp215x");
        sliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        step = 3;
        sliderItem3.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup8));
        sliderItem3.setImageName("backupandroidwhatsapp815x");
        sliderAdapter.addItem(sliderItem3);
    }

    /**
     * State 5, for key no with password lost, has the same layout as state 2, except that step 3
     * uses text 10.
     */
    private void setupStartupState5() {
        int step;

        title.setText(R.string.ui_label_watypenone_title5);

        sliderAdapter.clearItems();

        SliderItem sliderItem1 = new SliderItem();
        step = 1;
        sliderItem1.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup1));
        sliderItem1.setImageName("backupandroidwhatsapp115x");
        sliderAdapter.addItem(sliderItem1);

        SliderItem sliderItem2 = new SliderItem();
        step = 2;
        sliderItem2.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup3));
        sliderItem2.setImageName("backupandroidwhatsapp315x");
        sliderAdapter.addItem(sliderItem2);

        SliderItem sliderItem3 = new SliderItem();
        step = 3;
        sliderItem3.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup10));
        sliderItem3.setImageName("backupandroidwhatsapp1015x");
        sliderAdapter.addItem(sliderItem3);

        SliderItem sliderItem4 = new SliderItem();
        step = 4;
        sliderItem4.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup11));
        sliderItem4.setImageName("backupandroidwhatsapp1115x");
        sliderAdapter.addItem(sliderItem4);

        SliderItem sliderItem5 = new SliderItem();
        step = 5;
        sliderItem5.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup12));
        sliderItem5.setImageName("backupandroidwhatsapp1215x");
        sliderAdapter.addItem(sliderItem5);

        SliderItem sliderItem6 = new SliderItem();
        step = 6;
        sliderItem6.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup5));
        sliderItem6.setImageName("backupandroidwhatsapp515x");
        sliderAdapter.addItem(sliderItem6);

        SliderItem sliderItem7 = new SliderItem();
        step = 7;
        sliderItem7.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup6));
        sliderItem7.setImageName("backupandroidwhatsapp615x");
        sliderAdapter.addItem(sliderItem7);

        SliderItem sliderItem8 = new SliderItem();
        step = 8;
        sliderItem8.setDescription("Step " + String.valueOf(step) + ". " + CommonUtils.getLanguage(R.string.ui_watypenone_whatsappbackup7));
        sliderItem8.setImageName("backupandroidwhatsapp715x");
        sliderAdapter.addItem(sliderItem8);
    }
}
