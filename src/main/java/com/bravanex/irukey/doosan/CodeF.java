/*
 * Displays one account's current code and a countdown for it, refreshing both while the fragment
 * is resumed. The position comes in through setArguments, and onResume runs init. init starts a
 * DrawThread that redraws the circle about every 50 ms and a Handler loop that rewrites the time
 * and code text every 200 ms. onPause stops both background threads and sets terminated_, which
 * ends the Handler loop after its next run. On API 23 and above, a Korean TextToSpeech engine can
 * read the code aloud character by character, and a SpekingThread re-enables the speaker button
 * once speech stops.
 */
package com.bravanex.irukey.doosan;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.rainpass.RainpassJNIWrapper;
import com.solvelin.rainpass.ui.CircleView;

import java.util.Locale;

public class CodeF extends Fragment {
    /**
     * Stays -1 unless setArguments supplies a value; onResume treats a negative value as no
     * account and finishes the activity.
     */
    private int position = -1;
    private AccM accountManager_;

    private DrawThread drawThread_;
    /**
     * Length of one code cycle in seconds, taken from the account; all the timing math takes the
     * current time modulo this period, so it must be positive.
     */
    private int period_ = 0;
    private Handler codeHandler_;
    private TextView TimeText;
    /**
     * Stop flag for the fragment's Handler refresh loop; DrawThread has its own field with the
     * same name.
     */
    private boolean terminated_ = false;
    private LinearLayout layoutCode1;
    private LinearLayout layoutCode2;
    /**
     * Created in onCreate on API 23+ only, so it stays null below that, which onStop and onDestroy
     * check for.
     */
    private TextToSpeech instance_TTS;
    private ImageButton playTTS_Button;
    /**
     * The last code shown, set by setCodeText; playTTS speaks nothing while it is still null.
     */
    private String currentCode;

    private TextView time_description;
    public CodeF() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager_ = AccM.getInstance(getActivity());
        // The engine is created only on API 23+, the same check that shows the speaker button, so
        // playTTS is reachable only when the engine exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            instance_TTS = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // On success the engine is set to speak Korean at 0.7 times the normal rate;
                    // on ERROR it is left unconfigured.
                    if (status != TextToSpeech.ERROR) {
                        instance_TTS.setLanguage(Locale.KOREA);
                        instance_TTS.setSpeechRate(0.7f);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops queued speech once the fragment is no longer visible.
        if (instance_TTS != null) {
            instance_TTS.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the engine, which onCreate made, when the fragment goes.
        if (instance_TTS != null) {
            instance_TTS.shutdown();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code, container, false);

        playTTS_Button = view.findViewById(R.id.speaker_Button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            playTTS_Button.setVisibility(View.VISIBLE);
            playTTS_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playTTS();
                }
            });
        } else {
            playTTS_Button.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // getInt yields 0 when the key is absent, and a null bundle throws here.
        position = bundle.getInt("position");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing the host when no position was given stops init from looking up account -1.
        if (position < 0) {
            getActivity().finish();
            return;
        }
        init();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both background loops poll volatile flags, so setting them here stops each loop at its
        // next check rather than at once.
        if (drawThread_ != null) {
            drawThread_.terminate();
        }
        if (speakingThread_ != null) {
            speakingThread_.terminate();
        }
        terminated_ = true;
    }

    private void init() {
        terminated_ = false;

        // With no accounts stored, nothing is started and the refresh loop stays stopped.
        if (accountManager_.getCount() <= 0) {
            terminated_ = true;
            return;
        }

        AccI accountInfo = accountManager_.getAccountInfo(position);

        View view = getView();
        layoutCode1 = view.findViewById(R.id.layout_code1);
        layoutCode2 = view.findViewById(R.id.layout_code2);

        TimeText = view.findViewById(R.id.text_time);

        Typeface font = Typeface.createFromAsset(RainpassJNIWrapper.context.getAssets(), "fonts/HelveticaNeue_Light.ttf");
        TimeText.setTypeface(font);

        CircleView circleView = view.findViewById(R.id.circle);

        period_ = accountInfo.getPeriod();
        // Every branch ends with a fresh DrawThread for the current circle and period; a thread
        // that is still running is told to stop first, so its loop exits after its current pass.
        if (drawThread_ == null) {
            drawThread_ = new DrawThread(circleView, period_);
            drawThread_.start();
        } else {
            if (drawThread_.isTerminated()) {
                drawThread_ = new DrawThread(circleView, period_);
                drawThread_.start();
            } else {
                drawThread_.terminate();
                drawThread_ = new DrawThread(circleView, period_);
                drawThread_.start();
            }

        }

        codeHandler_ = new Handler();
        // The first refresh comes after 100 ms; runnable_ then reschedules itself.
        codeHandler_.postDelayed(runnable_, 100);
    }

    public void setCodeText() {
        // The code is split in half across two rows; for an odd length the second row gets the
        // extra character, so 7 characters give rows of 3 and 4.
        currentCode  = accountManager_.getRid(position);
        String code1 = currentCode.substring(0, (currentCode.length()/2));
        String code2 = currentCode.substring((currentCode.length()/2));
        getCodeLayout(code1, layoutCode1);
        getCodeLayout(code2, layoutCode2);
    }

    public void setTimeText() {
        Typeface font = Typeface.createFromAsset(RainpassJNIWrapper.context.getAssets(), "fonts/HelveticaNeue_Light.ttf");
        TimeText.setTypeface(font);
        TimeText.setText(time_text());
    }

    /**
     * Whole seconds left in the current cycle: with period_ 30 and millis % 30000 = 12345, the
     * value 12.345 truncates to 12, giving 18. A zero period makes the modulo throw
     * ArithmeticException.
     */
    private int countdown() {
        long millis = System.currentTimeMillis();
        int max_value = period_*1000;
        return period_ - (int) ((millis % max_value) / 1000.0f);
    }

    /**
     * Seconds already elapsed in the cycle, since the two period_ terms cancel: 12345 ms into a 30
     * s cycle returns 12.345, which DrawThread passes to the circle.
     */
    private float timer() {
        long millis = System.currentTimeMillis();
        int max_value = period_*1000;
        float remains = period_ - (period_ - (millis % max_value) / 1000.0f);
        return remains;
    }

    /**
     * Formats the remaining time as mm:ss with zero padding; for a 90 s period at 5000 ms into the
     * cycle, remains is 85, giving minute 1 and second 25, so "01:25".
     */
    private String time_text() {
        long millis = System.currentTimeMillis();
        int max_value = period_*1000;
        float remains = period_ - (millis % max_value) / 1000.0f;
        // The cast applies before the division, so the float is truncated first and then divided
        // by 60.
        int minute = (int)remains / 60;
        float second = remains - minute * 60;
        String time_text = "";
        if(minute < 10){
            time_text += "0" + Integer.toString(minute);
        }else{
            time_text += Integer.toString(minute);
        }
        if(second < 10){
            time_text += ":" + "0" + Integer.toString((int)second);
        }else{
            time_text += ":" + Integer.toString((int)second);
        }
        return time_text;
    }

    /**
     * Background loop that feeds the circle view; its period_ and terminated_ fields hide the
     * fragment's fields of the same names, while timer() reads the fragment's period_.
     */
    public class DrawThread extends Thread {
        CircleView circleView_;
        volatile boolean terminated_ = false;
        float progress_ = 0f;
        long period_;
        CircleView circleView_2;

        public DrawThread(CircleView circleView, long period) {
            circleView_ = circleView;
            // The circle gets the period before any drawing starts.
            circleView_.setPeriod(period);
            period_ = period;
        }

        public synchronized void run() {
            super.run();
            while (!terminated_) {
                try {
                    // An interrupt only cuts the 50 ms sleep short; the loop keeps running until
                    // terminate() sets the flag.
                    sleep(50);
                } catch (InterruptedException e) {
                }

                circleView_.draw(timer());
                // postInvalidate is used because this loop runs off the UI thread.
                circleView_.postInvalidate();

                progress_ += 1;
                if (progress_ > 100) {
                    progress_ = 0;
                }
            }
        }

        public void terminate() {
            if (!terminated_) {
                terminated_ = true;
            }
        }

        public boolean isTerminated() {
            return terminated_;
        }
    }

    /**
     * Runs on the main thread through codeHandler_, refreshing the time and the code; it checks
     * terminated_ only after updating, so one final update can follow a pause.
     */
    Runnable runnable_ = new Runnable() {
        @Override
        public void run() {
            setTimeText();
            setCodeText();
            if (!terminated_) {
                codeHandler_.postDelayed(runnable_, 200);
            }
        }
    };

    /**
     * Rebuilds a row with one 68sp TextView per character in the monospace font; every branch of
     * the character test applies the same typeface, text and colour.
     */
    private void getCodeLayout(String code, LinearLayout linearLayout) {

        Context context = getActivity();

        // Clearing first keeps each refresh from adding to the characters already shown.
        linearLayout.removeAllViews();

        // A NullPointerException or IndexOutOfBoundsException in this block is swallowed, so the
        // row keeps whatever characters were added before it.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/LiberationMono-Regular.ttf");

            for (int i = 0; i < code.length(); i++) {

                Character character = code.charAt(i);
                TextView tv = new TextView(context);

                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


                tv.setTextSize(68);

                if (character <= MyStrings.ASCII_9().charAt(0) && character >= MyStrings.ASCII_0().charAt(0)) {

                    // set number
                    tv.setTypeface(typeface);
                    tv.setText(character + "");
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));


                } else if (character >= MyStrings.ASCII_A().charAt(0) && character <= MyStrings.ASCII_Z().charAt(0)) {

                    // set alphabet upper
                    tv.setTypeface(typeface);
                    tv.setText(character + "");
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));

                } else if (character >= MyStrings.ASCII_a().charAt(0) && character <= MyStrings.ASCII_z().charAt(0)) {

                    // set alphabet lower
                    tv.setTypeface(typeface);
                    tv.setText(character + "");
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));

                } else {

                    //set symbol
                    tv.setTypeface(typeface);
                    tv.setText(character + "");
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }


                linearLayout.addView(tv);
            }

        } catch (NullPointerException e) {

        } catch (IndexOutOfBoundsException e) {

        }

    }

    /**
     * Disables the speaker button and starts the watcher thread. It then queues one utterance per
     * character with QUEUE_ADD, so they play in order. Each utterance is a Korean word for the
     * character's class (uppercase, lowercase, digit or symbol) followed by the character itself.
     */
    private void playTTS() {

        playTTS_Button.setClickable(false);
        speakingThread_ = new SpekingThread();
        speakingThread_.start();

        if (currentCode != null) {
            Character character;
            for (int i = 0; i < currentCode.length(); i++) {
                character = currentCode.charAt(i);
                String tmpSay = "";

                if (Character.isUpperCase(character)) {
                    tmpSay += "대문자";
                } else if (Character.isLowerCase(character)) {
                    tmpSay += "소문자";
                } else if (Character.isDigit(character)) {
                    tmpSay += "숫자";
                } else {
                    tmpSay += "특수문자";
                }
                tmpSay += Character.toString(character);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    instance_TTS.speak(tmpSay, TextToSpeech.QUEUE_ADD, null, null);
                } else {
                    instance_TTS.speak(tmpSay, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }

    SpekingThread speakingThread_;
    /**
     * Polls the engine every 50 ms and, once it reports no speech, stops and re-enables the button
     * on the UI thread through post.
     */
    public class SpekingThread extends Thread {
        volatile boolean terminated_Speaking = false;

        public synchronized void run() {
            super.run();
            while (!terminated_Speaking) {
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                }

                if(!instance_TTS.isSpeaking()) {
                    terminated_Speaking = true;
                    playTTS_Button.post(new Runnable() {
                        @Override
                        public void run() {
                            playTTS_Button.setClickable(true);
                        }
                    });
                }
            }
        }

        /**
         * Called from onPause on the main thread, so the button can be re-enabled directly here.
         */
        public void terminate() {
            if (!terminated_Speaking) {
                terminated_Speaking = true;
            }
            playTTS_Button.setClickable(true);
        }

        public boolean isTerminated() {
            return terminated_Speaking;
        }
    }
}
