package org.cocos2dx.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the native game's side of speech input: the states and text libgame would receive.
 */
@Implements(value = Cocos2dxVoiceRecognition.class, isInAndroidSdk = false)
public class ShadowCocos2dxVoiceRecognition {
    /** States the engine got, each as "state info". */
    public static final BlockingQueue<String> states = new LinkedBlockingQueue<String>();

    /**
     * Replaces the native call. States arrive later and from other threads, so tests take them
     * with a timed poll.
     */
    @Implementation
    protected static void nativeRecognitionState(int voice_state, String info) {
        states.add(voice_state + " " + info);
    }
}
