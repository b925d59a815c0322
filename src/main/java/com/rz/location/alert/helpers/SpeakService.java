/*
 * Speaks text handed over in start intents using TextToSpeech. The first start creates the engine,
 * and onInit speaks once the engine reports success; later starts speak at once if the engine is
 * ready. Each utterance is tagged with its start id, so the progress listener can stop the service
 * for that id when speech ends or fails. onDestroy shuts the engine down.
 */
package com.rz.location.alert.helpers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Speaks the text_to_speak extra of each start once the engine is ready, then releases the engine
 * and stops.
 */
public class SpeakService extends Service implements TextToSpeech.OnInitListener {
    TextToSpeech textToSpeech;
    boolean ready = false;
    String text;
    int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Until onInit succeeds, each new start overwrites text and lastStartId, so onInit speaks
        // only the latest text.
        text = intent.getStringExtra("text_to_speak");
        lastStartId = startId;
        if (textToSpeech == null) textToSpeech = new TextToSpeech(this, this);
        else if (ready) speak(text, startId);
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        // Any status but SUCCESS leaves ready false and stops the service without speaking.
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    stopSelf(Integer.parseInt(utteranceId));
                }

                @Override
                public void onError(String utteranceId) {
                    stopSelf(Integer.parseInt(utteranceId));
                }
            });
            speak(text, lastStartId);
        } else stopSelf();
    }

    // The utterance id is the start id, so only the last utterance to finish stops the service.
    private void speak(String text, int startId) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(startId));
    }

    @Override
    public void onDestroy() {
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
