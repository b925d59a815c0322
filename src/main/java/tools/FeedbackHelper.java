package tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Short touches of feedback: a vibration after a save and a click when the ringtone picker opens.
 */
public class FeedbackHelper {
    private static final int CLICK_MS = 50;

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void playClick() {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, CLICK_MS);
        // The generator holds a native player until it is released.
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, CLICK_MS * 2);
    }
}
