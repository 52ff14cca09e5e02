/*
 * Checks whether the microphone can be opened. It builds an AudioRecord from the static settings,
 * tries to start it, and reads whether it reached the recording state; the recorder is released on
 * both outcomes.
 */
package com.veltaria.mo.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordChecker {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO|AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;

    public static boolean isMicrophoneAvailable(Context contexts){
        AudioRecord audioRecord;
        bufferSize = 0;

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate,channelConfig, audioFormat, bufferSize);
        // 启动录音
        try{
            audioRecord.startRecording();
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // A failed startRecording is only printed, so the recording state is the only signal: any
        // state other than RECORDSTATE_RECORDING returns false.
        if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }
}
