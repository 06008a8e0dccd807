/*
 * Drives Cocos2dxVoiceRecognition from an audio file and from a scripted microphone and checks the
 * states it hands to the engine. ShadowCocos2dxVoiceRecognition queues each state as "state info".
 * expect takes the states off the queue in order, so each test spells out the full sequence it
 * needs. Settings made before a start are checked through the recognition client's "start" log
 * line.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {
    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // The queue and the recorder's source are static, so both are reset before init.
        ShadowCocos2dxVoiceRecognition.states.clear();
        ShadowAudioRecord.clearSource();
        Cocos2dxVoiceRecognition.init(app);
    }

    private static String clip() throws Exception {
        return new File(VoiceRecognitionTest.class.getResource("/hello.raw").toURI()).getPath();
    }

    private static void expect(String... states) throws InterruptedException {
        for (String state : states) {
            // poll returns null after 60 s, which fails the comparison instead of hanging.
            assertEquals(state, ShadowCocos2dxVoiceRecognition.states.poll(60, TimeUnit.SECONDS));
        }
    }

    private static boolean clientStartedWith(String settings) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VoiceRecognitionClient")) {
            if (item.msg.startsWith("start " + settings)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fileRecognitionDeliversTheWords() throws Exception {
        Cocos2dxVoiceRecognition.startVoiceDataRecognition(clip());
        expect("0 ", "1 ", "2 ", "3 hello world");
    }

    @Test
    public void microphoneRecognitionDeliversTheWords() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final byte[] audio = Files.readAllBytes(new File(clip()).toPath());
        final CountDownLatch played = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int mPos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Feeds the clip from mPos in reads of at most size bytes until it runs out.
                int n = Math.min(size, audio.length - mPos);
                if (n > 0) {
                    System.arraycopy(audio, mPos, data, offset, n);
                    mPos += n;
                    return n;
                }
                // Once the clip is used up, this signals played and returns full reads of silence.
                // Each read sleeps size/32 ms, so a 3200-byte read waits 100 ms, and recording
                // goes on like a live microphone until speech is finished.
                played.countDown();
                Arrays.fill(data, offset, offset + size, (byte) 0);
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        Cocos2dxVoiceRecognition.startRecognition();
        // Recording must have started before the whole clip is consumed.
        expect("0 ", "1 ");
        assertTrue(played.await(10, TimeUnit.SECONDS));
        // Ending speech after the clip yields state 2, then state 3 with the words.
        Cocos2dxVoiceRecognition.speakFinishRecognition();
        expect("2 ", "3 hello world");
    }

    @Test
    public void settingsReachTheClientWithTheNextStart() throws Exception {
        // Set before any start; the client log below shows that the next start uses them.
        Cocos2dxVoiceRecognition.SampleRate8K();
        Cocos2dxVoiceRecognition.LanguageCantonese();
        // A file that does not exist gives state 0, then state 6 with "状态错误: 没有说话" (state error:
        // no speech).
        Cocos2dxVoiceRecognition.startVoiceDataRecognition(new File(app.getFilesDir(), "none.raw").getPath());
        expect("0 ", "6 状态错误: 没有说话");
        assertTrue(clientStartedWith("rate=8000 language=yue-hans-CN mode=1 nlu=true source=fed audio"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Cocos2dxVoiceRecognition.SampleRate16K();
        Cocos2dxVoiceRecognition.LanguageEnglish();
        Cocos2dxVoiceRecognition.startRecognition();
        expect("0 ");
        Cocos2dxVoiceRecognition.stopRecognition();
        // Stopping gives state 5 with no text.
        expect("5 ");
        assertTrue(clientStartedWith("rate=16000 language=en-GB mode=1 nlu=true source=microphone"));
        Cocos2dxVoiceRecognition.LanguageChinese();
        Cocos2dxVoiceRecognition.startVoiceDataRecognition(new File(app.getFilesDir(), "none.raw").getPath());
        expect("0 ", "6 状态错误: 没有说话");
        // The sample rate chosen earlier stays at 16000 when only the language changes.
        assertTrue(clientStartedWith("rate=16000 language=cmn-hans-CN"));
    }

    @Test
    public void refusedStartAndSilenceAnswerErrors() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without the permission the start fails at once with state 6 and no state 0.
        Cocos2dxVoiceRecognition.startRecognition();
        expect("6 启动失败:设备不可用");

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Cocos2dxVoiceRecognition.startRecognition();
        expect("0 ");
        // With the source cleared in init, finishing speech gives the no-speech error.
        Cocos2dxVoiceRecognition.speakFinishRecognition();
        expect("6 状态错误: 没有说话");
    }
}
