/*
 * Robolectric tests for the keyboard-choice activity, its selection dialog and audio
 * transposition. The first seeds stored keyboards, opens the activity and picks an entry from the
 * dialog it shows. The second shows the dialog on a host that lacks the listener. The last two
 * transpose a 440 Hz WAV made by ffmpeg and measure its pitch by zero crossings, so ffmpeg must be
 * on the path.
 */
package com.beltevex.vocalkeyboard;

import static org.junit.Assert.*;

import android.content.pm.PermissionInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void launchListsKeyboardsAndSavesTheChoice() throws Exception {
        // commit() writes at once, so the entries exist before setup() below creates the activity
        // and shows its dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("Utils", Utils.MODE_PRIVATE).edit()
                .putStringSet("keyboards", new HashSet<>(Arrays.asList("My Voice,a.wma", "Cat,b,c.wma"))).commit();
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            labels.add(list.getItemAtPosition(i));
        assertEquals(Arrays.asList("Default Piano", "Electric Piano"), labels.subList(0, 2));
        // Saved entries come from a set with no fixed order, so they are compared as a set;
        // "Cat,b,c.wma" is expected to show as "Cat,b", everything before its last comma.
        assertEquals(new HashSet<>(Arrays.asList("My Voice", "Cat,b")), new HashSet<>(labels.subList(2, 4)));
        list.performItemClick(null, labels.indexOf("My Voice"), 0);
        assertEquals("My Voice,a.wma", utils.getPreferences(Utils.MODE_PRIVATE).getString("selectedKeyboard", null));
        assertEquals("My Voice,a.wma", utils.getTitle());
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, utils.getPackageManager()
                .getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).protectionLevel);
    }

    @Test
    public void hostWithoutListenerIsRefused() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = host.getSupportFragmentManager();
        new KeyboardSelectionDialog().show(manager, null);
        // show() only queues the transaction, so the cast failure surfaces when it is executed
        // here.
        ClassCastException e = assertThrows(ClassCastException.class, manager::executePendingTransactions);
        assertEquals(host + " must implement DialogListener", e.getMessage());
    }

    @Test
    public void transposeHalvesThePitch() throws Exception {
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        String dir = utils.getFilesDir() + "/", in = sine(utils, dir), out = utils.getFilePath(dir, "half");
        // A factor of 2 should turn 440 Hz into about 220 Hz.
        utils.transposeAudio(in, out, 2, 44100);
        short[] samples = samples(out);
        assertEquals(220, pitch(samples), 10);
        // The length must stay about one second (44100 ± 4410 samples), so only the pitch changes.
        assertEquals(44100, samples.length, 4410);
    }

    @Test
    public void transposeInTwoPassesKeepsIntermediatesBesideOutput() throws Exception {
        Utils utils = Robolectric.buildActivity(Utils.class).setup().get();
        String dir = utils.getFilesDir() + "/", in = sine(utils, dir);
        // Factor 20 gives 440 / 20 = 22 Hz, and the test expects numbered intermediate files next
        // to the output.
        utils.transposeAudio(in, utils.getFilePath(dir, "low"), 20, 44100);
        assertEquals(22, pitch(samples(utils.getFilePath(dir, "low"))), 3);
        assertTrue(new File(dir, "low1.wma").exists() && new File(dir, "low2.wma").exists());
    }

    /** Writes one second of a 440 Hz sine as a WAV file and returns its path. */
    private static String sine(Utils utils, String dir) throws Exception {
        String path = utils.getFilePath(dir, "sine");
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=1", "-f", "wav", path)
                .inheritIO().start().waitFor();
        return path;
    }

    private static short[] samples(String wav) throws Exception {
        byte[] b = Files.readAllBytes(new File(wav).toPath());
        // Skips a 44-byte WAV header and reads two bytes per 16-bit sample.
        short[] s = new short[(b.length - 44) / 2];
        for (int i = 0; i < s.length; i++)
            s[i] = (short) ((b[44 + 2 * i] & 0xff) | (b[45 + 2 * i] << 8));
        return s;
    }

    /** Pitch in Hz from the zero crossings of one second at 44100 Hz per sample. */
    private static double pitch(short[] s) {
        int crossings = 0;
        for (int i = 1; i < s.length; i++)
            if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
        // Each period crosses zero twice, so 880 crossings over 44100 samples give 880 / 2 × 44100
        // / 44100 = 440 Hz.
        return crossings / 2.0 * 44100 / s.length;
    }
}
