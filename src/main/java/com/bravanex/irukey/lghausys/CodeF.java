/*
 * Shows the code returned by accountManager_.getRid(position) for one account, along with a
 * countdown of the seconds left in the account's period, a circle redrawn from the time within
 * that period, and an optional spoken readout. The position arrives through setArguments. onResume
 * calls init, which reads the period, starts a fresh DrawThread and posts runnable_; that runnable
 * refreshes the time and the code every 200 ms on the main thread. onPause stops both loops
 * through terminated_, the threads' own flags and removeCallbacks, and the next onResume starts
 * them again. On API 23 and up, onCreate builds a TextToSpeech engine: playTTS queues the current
 * code one character at a time, and a SpeakingThread makes the speaker button clickable again once
 * speech ends.
 */
package com.bravanex.irukey.lghausys;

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

import com.innoaus.rainpass.RainpassJNIWrapper;
import com.innoaus.rainpass.ui.CircleView;

import java.util.Locale;

public class CodeF extends Fragment {
    /**
     * Stays -1 until setArguments runs, and onResume finishes the host activity while it is
     * negative.
     */
    private int position = -1;
    private LinearLayout layoutCode1;
    private LinearLayout layoutCode2;
    private TextView timeText;
    private TextView time_description;
    private ImageButton playTTS_Button;
    private AccM accountManager_;
    private DrawThread drawThread_;
    private Handler codeHandler_;
    /**
     * Seconds per code window, copied from the account in init. countdown(), elapsedSeconds() and
     * time_text() all read it, and DrawThread calls elapsedSeconds() from its own thread.
     */
    private int period_ = 0;
    /**
     * Last code shown by setCodeText. playTTS speaks this value, so it stays null until the first
     * refresh after init.
     */
    private String currentCode;
    /**
     * Set by onPause, and by init when there are no accounts. runnable_ stops posting itself once
     * it is true.
     */
    private boolean terminated_ = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager_ = AccM.getInstance(getActivity());
        // The engine is created only on API 23 and up, the same level at which onCreateView shows
        // the speaker button. On older devices instance_TTS stays null, and onStop and onDestroy
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instance_TTS = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    // When the engine fails to initialise, no language or rate is set.
                    if (i != TextToSpeech.ERROR) {
                        String language = Locale.getDefault().getLanguage();
                        // Korean locales get the Korea locale and a 0.7 speech rate, which is
                        // below the normal 1.0. Every other language falls back to English at the
                        // default rate.
                        if (language.equals("ko")) {
                            instance_TTS.setLanguage(Locale.KOREA);
                            instance_TTS.setSpeechRate(0.7f);
                        } else {
                            instance_TTS.setLanguage(Locale.ENGLISH);
                        }

                    }
                }
            });

        }
    }

    public void onStop() {
        super.onStop();
        if(instance_TTS != null) {
            instance_TTS.stop();
        }
    }

    /**
     * The engine is released only here, as onCreate alone builds it.
     */
    public void onDestroy() {
        super.onDestroy();
        if(instance_TTS != null) {
            instance_TTS.shutdown();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_code, container, false);
        playTTS_Button = rootView.findViewById(R.id.speaker_Button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 when the key is absent, so missing arguments select position 0
        // rather than leaving -1.
        position = args.getInt("position");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A negative position means no account index was passed. Finishing the activity and
        // returning keeps init from looking one up.
        if (position < 0) {
            this.getActivity().finish();
            return;
        }
        init();
    }

    /**
     * The pending refresh is removed, and setting terminated_ stops the refresh runnable from
     * posting itself again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (drawThread_ != null) {
            drawThread_.terminate();
        }
        if (speakingThread_ != null) {
            speakingThread_.terminate();
        }
        if (codeHandler_ != null) {
            codeHandler_.removeCallbacks(runnable_);
        }
        terminated_ = true;
    }

    private void init() {
        terminated_ = false;

        // With no accounts, init returns before fetching views or starting the draw thread and
        // handler, so nothing refreshes until a later onResume finds an account.
        if (accountManager_.getCount() <= 0) {
            terminated_ = true;
            return;
        }

        AccI accountInfo = accountManager_.getAccountInfo(position);

        View rootView = getView();
        layoutCode1 = rootView.findViewById(R.id.layout_code1);
        layoutCode2 = rootView.findViewById(R.id.layout_code2);
        timeText = rootView.findViewById(R.id.text_time);

        // The timer font is loaded from the assets of RainpassJNIWrapper.context rather than from
        // this fragment's activity.
        Typeface notoSansKrMedium = Typeface.createFromAsset(RainpassJNIWrapper.context.getAssets(), "fonts/NotoSansKR-Medium.otf");
        timeText.setTypeface(notoSansKrMedium);

        CircleView circleView = rootView.findViewById(R.id.circle);
        // period_ must be above zero. countdown(), elapsedSeconds() and time_text() all take a
        // remainder by 1000 * period_, and a long remainder by zero throws ArithmeticException.
        period_ = accountInfo.getPeriod();
        // A Thread can be started only once, so every branch starts a new DrawThread with the
        // current period. A thread still running from before is told to stop first.
        if (drawThread_ == null) {
            drawThread_ = new DrawThread(circleView, period_);
            drawThread_.start();
        } else if (drawThread_.isTerminated()) {
            drawThread_ = new DrawThread(circleView, period_);
            drawThread_.start();
        } else {
            drawThread_.terminate();
            drawThread_ = new DrawThread(circleView, period_);
            drawThread_.start();
        }
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // runnable_ updates views on that thread. The first refresh comes 100 ms after init.
        codeHandler_ = new Handler();
        codeHandler_.postDelayed(runnable_, 100);
    }

    /**
     * Each run updates the timer and the code, then reposts itself 200 ms later unless terminated_
     * is set.
     */
    Runnable runnable_ = new Runnable() {
        public void run() {
            setTimeText();
            setCodeText();
            if (!terminated_) {
                codeHandler_.postDelayed(runnable_, 200);
            }
        }
    };

    public void setCodeText() {
        // The code is fetched again on every tick, so a changed value from getRid appears within
        // about 200 ms.
        currentCode = accountManager_.getRid(position);

        fillCodeLayout(currentCode, layoutCode2);
    }

    public void setTimeText() {
        Typeface notoSansKrMedium = Typeface.createFromAsset(RainpassJNIWrapper.context.getAssets(), "fonts/NotoSansKR-Medium.otf");
        timeText.setTypeface(notoSansKrMedium);
        timeText.setText(time_text());
    }

    /**
     * Returns whole seconds left in the window, from 1 to period_. For period 30 and millis %
     * 30000 = 12400, the cast and integer division give 12, so it returns 18.
     */
    private int countdown() {
        long mseconds = System.currentTimeMillis();
        int time = (int) (mseconds % (1000 * period_)) / 1000;
        return period_ - time;
    }

    /**
     * This returns the seconds elapsed in the current window. For period 30 with
     * millis % 30000 = 12400, it returns 12.4.
     */
    private float elapsedSeconds() {
        long elapsedMillis = System.currentTimeMillis() % (1000 * period_);
        return elapsedMillis / 1000f;
    }

    /**
     * Formats the seconds left as MM:SS, truncating fractions. For period 30 with millis % 30000 =
     * 12400, secondsLeft is 17.6, min is 0 and sec is 17.6, giving 00:17. At the very start of a
     * window it shows the full period, 00:30. For period 90 with 5000 ms elapsed, 85.0 gives
     * 01:25.
     */
    private String time_text() {
        long elapsedMillis = System.currentTimeMillis() % (1000 * period_);
        float secondsLeft = period_ - elapsedMillis / 1000f;

        String time_text = "";
        int min = (int) secondsLeft / 60;
        float sec = secondsLeft - (min * 60);

        String time_text_min;
        // Values below 10 get a leading zero, and minutes of 100 or more print with three digits.
        if (min < 10) {
            time_text_min = "0" + Integer.toString(min);
        } else {
            time_text_min = Integer.toString(min);
        }

        String time_text_sec;
        if (sec < 10) {
            time_text_sec = "0" + Integer.toString((int) sec);
        } else {
            time_text_sec = Integer.toString((int) sec);
        }
        time_text = time_text_min + ":" + time_text_sec;

        return time_text;
    }

    /**
     * Replaces the layout's children with one TextView per character, so each refresh rebuilds the
     * whole layout and an empty string leaves it empty.
     */
    private void fillCodeLayout(String codeString, LinearLayout codeLayout) {
        Context ctx = this.getActivity();
        codeLayout.removeAllViews();

        int codeLength = codeString.length();

        // A NullPointerException or IndexOutOfBoundsException raised inside this block is dropped,
        // and the views added before it stay in place.
        try {
            // A six-character code is drawn at 52 sp and any other length at 42 sp.
            float fontSize = 42;
            if (codeLength == 6) {
                fontSize = 52;
            }

            Typeface customFontFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/LiberationMono-Regular.ttf");

            for (int ii = 0; ii < codeString.length(); ii++) {
                char ch;
                ch = codeString.charAt(ii);

                TextView textView = new TextView(ctx);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                textView.setTextSize(fontSize);

                // Characters are coloured by range, with the bounds taken from MyStrings: ASCII_0
                // to ASCII_9, ASCII_A to ASCII_Z, ASCII_a to ASCII_z, and everything else each get
                // their own colour resource. The typeface and text are the same in every branch.
                if (ch <= MyStrings.ASCII_9().charAt(0) && ch >= MyStrings.ASCII_0().charAt(0)) {
                    textView.setTypeface(customFontFace);
                    textView.setText(ch + "");
                    textView.setTextColor(getResources().getColor(R.color.colorBlack));
                } else if (ch >= MyStrings.ASCII_A().charAt(0) && ch <= MyStrings.ASCII_Z().charAt(0)) {
                    textView.setTypeface(customFontFace);
                    textView.setText(ch + "");
                    textView.setTextColor(getResources().getColor(R.color.code_alphabetA));
                } else if (ch >= MyStrings.ASCII_a().charAt(0) && ch <= MyStrings.ASCII_z().charAt(0)) {
                    textView.setTypeface(customFontFace);
                    textView.setText(ch + "");
                    textView.setTextColor(getResources().getColor(R.color.code_alphabeta));
                } else {
                    textView.setTypeface(customFontFace);
                    textView.setText(ch + "");
                    textView.setTextColor(getResources().getColor(R.color.code_special));
                }
                codeLayout.addView(textView);
            }
        } catch (NullPointerException excp) {
        } catch (IndexOutOfBoundsException excp) {
        }
    }

    /**
     * Null below API 23, where onCreate skips building it.
     */
    private TextToSpeech instance_TTS;
    /**
     * Replaced on each playTTS call and stopped by onPause.
     */
    SpeakingThread speakingThread_;
    /**
     * The button stays disabled until SpeakingThread sees the engine go quiet. Each character is
     * queued as its own utterance with QUEUE_ADD so they play in order. In Korean, each character
     * is prefixed with its spoken character type. A null currentCode, before the first refresh,
     * queues nothing.
     */
    private void playTTS() {
        playTTS_Button.setClickable(false);
        speakingThread_ = new SpeakingThread();
        speakingThread_.start();

        if(currentCode != null) {
            for (int ii = 0; ii < currentCode.length(); ii++) {
                Character ch = currentCode.charAt(ii);
                String message;
                String language = Locale.getDefault().getLanguage();
                if (language.equals("ko")) {
                    String chType;
                    if (Character.isUpperCase(ch)) {
                        chType = "대문자";
                    } else if (Character.isLowerCase(ch)) {
                        chType = "소문자";
                    } else if (Character.isDigit(ch)) {
                        chType = "숫자";
                    } else {
                        chType = "특수문자";
                    }
                    message = chType + Character.toString(ch);
                } else {
                    message = Character.toString(ch);
                }

                // The four-argument speak, which takes an utterance id, exists from API 21. The
                // three-argument form is used below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    instance_TTS.speak(message, TextToSpeech.QUEUE_ADD, null, null);

                } else {
                    instance_TTS.speak(message, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
    }


    /**
     * Polls the engine every 50 ms from a background thread. The first check comes after a 50 ms
     * sleep, which gives playTTS, running right after start(), time to queue its utterances. Once
     * isSpeaking() is false, the loop ends and the button is made clickable again through
     * View.post, which runs the change on the UI thread.
     */
    public class SpeakingThread extends Thread {
        /**
         * Volatile, so a write from onPause on the main thread is seen by the polling loop.
         */
        volatile boolean terminated_Speaking = false;
        public SpeakingThread() {

        }
        @Override
        public synchronized void run() {
            super.run();
            while(!terminated_Speaking) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                if(!instance_TTS.isSpeaking() ) {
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
         * Called from onPause on the UI thread, so it can re-enable the button directly. The loop
         * exits after its current sleep.
         */
        public void terminate() {
            if(!terminated_Speaking) {
                terminated_Speaking = true;
            }
            playTTS_Button.setClickable(true);
        }
        public boolean isTerminated() {
            return terminated_Speaking;
        }

    }

    /**
     * Redraws the circle every 50 ms until terminate() is called. draw() gets the outer fragment's
     * elapsedSeconds(), which reads CodeF.period_, not this thread's own period_ field.
     * postInvalidate schedules the repaint on the UI thread, since this loop runs off it.
     */
    public class DrawThread extends Thread {
        CircleView circleView_;
        /**
         * Volatile, so terminate() called from the main thread ends the loop.
         */
        volatile boolean terminated_;
        CircleView circleView_2;
        float progress_;
        long period_;

        public DrawThread(CircleView circleView, long period) {
            terminated_ = false;
            progress_ = 0;
            circleView_ = circleView;
            // setPeriod runs on the constructing thread, before start().
            circleView_.setPeriod(period);
            period_ = period;
        }

        @Override
        public synchronized void run() {
            super.run();
            while (!terminated_) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                circleView_.draw(elapsedSeconds());
                circleView_.postInvalidate();

                progress_ = progress_ + 1;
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
}
