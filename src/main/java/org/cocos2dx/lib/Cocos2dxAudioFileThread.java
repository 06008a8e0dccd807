package org.cocos2dx.lib;

import android.util.Log;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Feeds a file's audio (16-bit mono PCM at the configured sample rate, no header) to the speech
 * client in chunks, then tells the client that input has ended. exit() stops it early and does
 * nothing once it has ended.
 */
public class Cocos2dxAudioFileThread extends Thread {
    private static final String TAG = "Cocos2dxAudioFileThread";
    /**
     * 3200 bytes are 1600 16-bit samples, which is 100 ms at 16000 Hz.
     */
    private static final int CHUNK_SIZE = 3200;

    private final VoiceRecognitionClient mClient;
    private final String mFileName;
    /**
     * Volatile because exit() is called from another thread.
     */
    private volatile boolean mExit = false;

    public Cocos2dxAudioFileThread(VoiceRecognitionClient client, String file_name) {
        super(TAG);
        mClient = client;
        mFileName = file_name;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = new FileInputStream(mFileName);
            byte[] buffer = new byte[CHUNK_SIZE];
            // The flag is checked before each read, so exit() stops feeding within one chunk. Only
            // n bytes are fed, and the last chunk may be short.
            for (int n; !mExit && (n = in.read(buffer)) > 0; ) {
                mClient.feedAudioData(buffer, n);
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged. speakFinish() still follows unless
            // exit() was called.
            Log.w(TAG, "cannot read " + mFileName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // After exit() the client is never told that input ended.
        if (!mExit) {
            mClient.speakFinish();
        }
    }

    public void exit() {
        mExit = true;
    }
}
