/*
 * Stand-in for TarsosDSP's Android input, which no registry here serves: it hands on to
 * TarsosDSP's JVM factory, which decodes the file through ffmpeg in the same way.
 */
package be.tarsos.dsp.io.android;

import be.tarsos.dsp.AudioDispatcher;

public class AudioDispatcherFactory {
    public static AudioDispatcher fromPipe(String source, int sampleRate, int bufferSize, int overlap) {
        return be.tarsos.dsp.io.jvm.AudioDispatcherFactory.fromPipe(source, sampleRate, bufferSize, overlap);
    }
}
