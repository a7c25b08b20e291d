package com.beltevex.vocalkeyboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.MultichannelToMono;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.resample.RateTransposer;
import be.tarsos.dsp.writer.WriterProcessor;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class Utils extends AppCompatActivity implements KeyboardSelectionDialog.DialogListener {
    private static final String FILE_EXTENSION = ".wma";
    private static final String TAG = "Utils Class";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            new KeyboardSelectionDialog().show(getSupportFragmentManager(), "keyboards");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        setTitle(getPreferences(MODE_PRIVATE).getString("selectedKeyboard", null));
    }

    /**
     * Transposes an audiofile
     *
     * @param inputFile  the path to audio file that needs to be transposed
     * @param outputFile the path where the new transposed audio file will be saved
     * @param factor     the transpose factor of the audio
     */
    public void transposeAudio(String inputFile, String outputFile, double factor, int sampleRate){

        //In case factor is outside range 0.1 - 4.0 run recursively on modified input files
        int counter = 1;
        // Factors above 4 are applied in passes of 4 through an intermediate file named from
        // outputFile's text up to its last '.', plus the counter and .wma. Example: factor 10 on
        // out.wma writes a 4x pass to out1.wma, then applies 2.5 from out1.wma into out.wma.
        while (factor > 4) {
            transposeAudio(inputFile, outputFile.substring(0, outputFile.lastIndexOf('.')) + (counter++) + FILE_EXTENSION, 4.0, sampleRate);
            inputFile = outputFile.substring(0, outputFile.lastIndexOf('.')) + (counter - 1) + FILE_EXTENSION;
            factor = factor / 4;
        }
        // Same for factors below 0.1: 0.05 becomes a 0.1 pass into out1.wma, then 0.5.
        while (factor < 0.1) {
            transposeAudio(inputFile, outputFile.substring(0, outputFile.lastIndexOf('.')) + (counter++) + FILE_EXTENSION, 0.1, sampleRate);
            inputFile = outputFile.substring(0, outputFile.lastIndexOf('.')) + (counter - 1) + FILE_EXTENSION;
            factor = factor / 0.1;
        }
        // Output is 16-bit signed big-endian mono at sampleRate.
        TarsosDSPAudioFormat tarsosDSPAudioFormat = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, true);

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(outputFile, "rw");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found exception");
            throw new IllegalArgumentException(outputFile, e);
        }

        //create writer
        WriterProcessor writer = new WriterProcessor(tarsosDSPAudioFormat, randomAccessFile);

        //transpose audio to specified factor
        RateTransposer rateTransposer = new RateTransposer(factor);
        WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(WaveformSimilarityBasedOverlapAdd.Parameters.musicDefaults(factor, sampleRate));
        // Buffer size and overlap come from WSOLA so each buffer matches its window.
        AudioDispatcher audioDispatcher = AudioDispatcherFactory.fromPipe(inputFile, sampleRate, wsola.getInputBufferSize(), wsola.getOverlap());

        //make audio into mono(one channel)
        audioDispatcher.addAudioProcessor(new MultichannelToMono(1, true));

        // WSOLA holds the dispatcher so it can adjust the dispatcher's buffer size and overlap.
        wsola.setDispatcher(audioDispatcher);
        audioDispatcher.addAudioProcessor(wsola);
        // WSOLA changes the duration and RateTransposer resamples by the same factor, so together
        // they shift the pitch. The writer must stay last so it receives the processed audio.
        audioDispatcher.addAudioProcessor(rateTransposer);
        audioDispatcher.addAudioProcessor(writer);
        // Blocks the calling thread until the whole input has been processed.
        audioDispatcher.run();
    }

    /**
     * Generates a file path by appending the file name and extension to the given base path
     * @return filePath
     */
    public String getFilePath(String filesDir, String name) {
        // No separator is inserted, so filesDir must end with one.
        return filesDir + name + FILE_EXTENSION;
    }
}
