package com.baidu.voicerecognition.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import edu.cmu.sphinx.api.Configuration;
import edu.cmu.sphinx.api.SpeechResult;
import edu.cmu.sphinx.api.StreamSpeechRecognizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the speech client and its cloud recognition service: it recognises on this
 * machine with Sphinx4. Only Sphinx4's US English model is there, so every language setting is
 * heard as US English. With the default audio source it records from the microphone through
 * AudioRecord at the config's sample rate; otherwise it takes the audio handed to feedAudioData.
 * It reports 0 when recording starts, 2 when it first hears speech, 4 when input ends, 5 with the
 * result (speech mode 1: a List of sentences, each a List of Candidate; else a List of the
 * sentences' text), 61440 when stopped, and the error 131074 when no speech was heard.
 */
public class VoiceRecognitionClient {

    public interface VoiceClientStatusChangeListener {
        void onClientStatusChange(int status, Object obj);

        void onError(int errorType, int errorCode);

        void onNetworkStatusChange(int status, Object obj);
    }

    private static final String TAG = "VoiceRecognitionClient";
    private static final int STATUS_START_RECORDING = 0;
    private static final int STATUS_SPEECH_START = 2;
    private static final int STATUS_SPEECH_END = 4;
    private static final int STATUS_FINISH = 5;
    private static final int STATUS_USER_CANCELED = 61440;
    private static final int ERROR_NO_SPEECH = 131074;
    private static final int ERROR_ENGINE = 131077;
    private static final int ERROR_DEVICE = 196609;
    /** Root mean square of 16-bit samples above which a chunk counts as speech. */
    private static final int SPEECH_LEVEL = 300;
    private static final int CHUNK_SIZE = 3200;
    private static final String MODEL = "resource:/edu/cmu/sphinx/models/en-us/";

    private static VoiceRecognitionClient sInstance;
    private static final Map<Integer, StreamSpeechRecognizer> sRecognizers = new HashMap<Integer, StreamSpeechRecognizer>();
    private final Context mContext;
    private Recognition mRecognition;

    private VoiceRecognitionClient(Context context) {
        mContext = context;
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceRecognitionClient(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The cloud service's keys; nothing here uses them. */
    public void setTokenApis(String apiKey, String secretKey) {
        Log.i(TAG, "setTokenApis: no cloud service, recognising locally");
    }

    /**
     * Starts a recognition and answers 0, or 196609 when one is still running or the microphone
     * can't be opened. A recognition stops running once it has reported its end.
     */
    public synchronized int startVoiceRecognition(VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
        if (mRecognition != null && !mRecognition.mDone) {
            return ERROR_DEVICE;
        }
        AudioRecord record = null;
        if (config.useDefaultAudioSource) {
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return ERROR_DEVICE;
            }
            int size = Math.max(CHUNK_SIZE, AudioRecord.getMinBufferSize(config.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return ERROR_DEVICE;
            }
        }
        Log.i(TAG, "start rate=" + config.sampleRate + " language=" + config.language + " mode="
                + config.speechMode + " nlu=" + config.nlu + " source=" + (record != null ? "microphone" : "fed audio"));
        mRecognition = new Recognition(listener, config.sampleRate, config.speechMode, record);
        mRecognition.start();
        return 0;
    }

    /** Audio for a recognition that doesn't use the default audio source. */
    public synchronized void feedAudioData(byte[] data, int length) {
        if (mRecognition != null) {
            mRecognition.mFed.add(Arrays.copyOf(data, length));
        }
    }

    /** Input has ended: what was heard is recognised. */
    public synchronized void speakFinish() {
        if (mRecognition != null) {
            mRecognition.finish(false);
        }
    }

    /** Stops the running recognition; what was heard is dropped. */
    public synchronized void stopVoiceRecognition() {
        if (mRecognition != null && !mRecognition.mDone) {
            mRecognition.finish(true);
            mRecognition.mListener.onClientStatusChange(STATUS_USER_CANCELED, null);
        }
    }

    private static synchronized List<String> recognize(byte[] pcm, int sampleRate) throws IOException {
        StreamSpeechRecognizer recognizer = sRecognizers.get(sampleRate);
        if (recognizer == null) {
            Configuration configuration = new Configuration();
            configuration.setAcousticModelPath(MODEL + "en-us");
            configuration.setDictionaryPath(MODEL + "cmudict-en-us.dict");
            configuration.setLanguageModelPath(MODEL + "en-us.lm.bin");
            configuration.setSampleRate(sampleRate);
            recognizer = new StreamSpeechRecognizer(configuration);
            sRecognizers.put(sampleRate, recognizer);
        }
        List<String> sentences = new ArrayList<String>();
        recognizer.startRecognition(new ByteArrayInputStream(pcm));
        try {
            for (SpeechResult result; (result = recognizer.getResult()) != null; ) {
                sentences.add(result.getHypothesis());
            }
        } finally {
            recognizer.stopRecognition();
        }
        return sentences;
    }

    private static double level(byte[] chunk) {
        double sum = 0;
        for (int i = 0; i + 1 < chunk.length; i += 2) {
            int sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return chunk.length < 2 ? 0 : Math.sqrt(sum / (chunk.length / 2));
    }

    private static class Recognition extends Thread {
        private static final byte[] END = new byte[0];
        final VoiceClientStatusChangeListener mListener;
        final BlockingQueue<byte[]> mFed = new LinkedBlockingQueue<byte[]>();
        private final int mSampleRate;
        private final int mSpeechMode;
        private final AudioRecord mRecord;
        private volatile boolean mEnded;
        volatile boolean mCancelled;
        /** Set before the last report, so that a start from inside it is taken. */
        volatile boolean mDone;

        Recognition(VoiceClientStatusChangeListener listener, int sampleRate, int speechMode, AudioRecord record) {
            super(TAG);
            mListener = listener;
            mSampleRate = sampleRate;
            mSpeechMode = speechMode;
            mRecord = record;
        }

        void finish(boolean cancel) {
            mCancelled |= cancel;
            mDone |= cancel;
            mEnded = true;
            mFed.add(END);
        }

        /** The next chunk of audio, or null once input has ended. */
        private byte[] nextChunk() throws InterruptedException {
            if (mRecord == null) {
                byte[] chunk = mFed.take();
                return chunk == END ? null : chunk;
            }
            if (mEnded) {
                return null;
            }
            byte[] chunk = new byte[CHUNK_SIZE];
            return Arrays.copyOf(chunk, Math.max(0, mRecord.read(chunk, 0, chunk.length)));
        }

        @Override
        public void run() {
            mListener.onClientStatusChange(STATUS_START_RECORDING, null);
            ByteArrayOutputStream speech = new ByteArrayOutputStream();
            try {
                if (mRecord != null) {
                    mRecord.startRecording();
                }
                for (byte[] chunk; (chunk = nextChunk()) != null; ) {
                    if (speech.size() == 0 && level(chunk) < SPEECH_LEVEL) {
                        continue;
                    }
                    if (speech.size() == 0) {
                        mListener.onClientStatusChange(STATUS_SPEECH_START, null);
                    }
                    speech.write(chunk, 0, chunk.length);
                }
            } catch (InterruptedException e) {
                mDone = mCancelled = true;
            } finally {
                if (mRecord != null) {
                    mRecord.release();
                }
            }
            if (mCancelled) {
                return;
            }
            if (speech.size() == 0) {
                mDone = true;
                mListener.onError(ERROR_NO_SPEECH & 0xffff0000, ERROR_NO_SPEECH);
                return;
            }
            mListener.onClientStatusChange(STATUS_SPEECH_END, null);
            List<String> sentences;
            try {
                sentences = recognize(speech.toByteArray(), mSampleRate);
            } catch (IOException e) {
                Log.w(TAG, "recogniser failed", e);
                mDone = true;
                mListener.onError(ERROR_ENGINE & 0xffff0000, ERROR_ENGINE);
                return;
            }
            if (mCancelled) {
                return;
            }
            Log.i(TAG, "heard " + sentences);
            mDone = true;
            if (mSpeechMode != 1) {
                mListener.onClientStatusChange(STATUS_FINISH, sentences);
                return;
            }
            List<List<Candidate>> result = new ArrayList<List<Candidate>>();
            for (String sentence : sentences) {
                result.add(Collections.singletonList(new Candidate(sentence)));
            }
            mListener.onClientStatusChange(STATUS_FINISH, result);
        }
    }
}
