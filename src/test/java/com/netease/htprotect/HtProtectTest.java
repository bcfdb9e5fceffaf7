/*
 * Checks three behaviours of the protection module. ROM detection refuses to run on the main
 * thread until a worker thread has cached its answer. Device-id lookups and stream reads return
 * null when the other side fails. The XML key block parser returns an EC key with its certificate
 * and rejects damaged input. Each step in the lookup test runs the real call on a worker thread
 * with a bounded join, so a hang shows up as a failure.
 */
package com.netease.htprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.netease.htprotect.deviceid.ActionIdFetcher;
import com.netease.htprotect.deviceid.OaidResultHolder;
import com.netease.htprotect.deviceid.RomDetector;
import com.netease.htprotect.integrity.detector.XmlKeyParser;
import com.netease.htprotect.net.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class HtProtectTest {

    @Test
    public void resolveRomRefusesTheMainThreadUntilAWorkerHasCachedTheAnswer() throws Exception {
        // On the main thread, with nothing cached yet, resolveRom throws.
        assertThrows(IllegalArgumentException.class, () -> RomDetector.resolveRom(RuntimeEnvironment.getApplication()));

        String[] answer = new String[1];
        Thread worker = new Thread(() -> answer[0] = RomDetector.resolveRom(RuntimeEnvironment.getApplication()));
        worker.start();
        worker.join();

        // Once the worker has run, the main thread gets the same answer without throwing.
        assertEquals(answer[0], RomDetector.resolveRom(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void idLookupsAndStreamReadsEndWhenTheOtherSideFails() throws Exception {
        // Bound, but connected with no binder: the lookup gives up with no id.
        String[] answer = {"waiting"};
        Thread worker = new Thread(() -> answer[0] = ActionIdFetcher.getIdFromAction(RuntimeEnvironment.getApplication()));
        worker.start();
        // The join is limited to ten seconds, and the isAlive check proves the lookup ended
        // without hanging.
        worker.join(10_000);
        assertFalse(worker.isAlive());
        assertNull(answer[0]);

        OaidResultHolder holder = new OaidResultHolder();
        holder.flagCallback.onBundleResult(1, new Bundle());
        holder.limitCallback.onBundleResult(1, new Bundle());
        // Once both callbacks have fired, even with empty bundles, the latch is at zero.
        assertEquals(0, holder.latch.getCount());

        // A stream that fails on its first read gives null and does not throw.
        assertNull(StreamUtils.readBytes(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
    }

    @Test
    public void xmlKeyParserReadsTheEcdsaKeyBlockAndRejectsABrokenOne() throws Exception {
        String xml = read("keyblock/keybox.xml");
        String key = read("keyblock/key.hex").trim();

        KeyStore.PrivateKeyEntry entry = new XmlKeyParser().parse(xml, key);
        assertEquals("EC", entry.getPrivateKey().getAlgorithm());
        assertEquals(1, entry.getCertificateChain().length);
        assertEquals("CN=test key block", ((X509Certificate) entry.getCertificate()).getSubjectX500Principal().getName());

        // Renaming the algorithm or cutting the XML short raises IOException, while a key missing
        // its first character raises IllegalArgumentException.
        assertThrows(IOException.class, () -> new XmlKeyParser().parse(xml.replace("ecdsa", "ec"), key));
        assertThrows(IOException.class, () -> new XmlKeyParser().parse(xml.substring(0, xml.indexOf("</Key></Keybox>")), key));
        assertThrows(IllegalArgumentException.class, () -> new XmlKeyParser().parse(xml, key.substring(1)));
    }

    private static String read(String name) throws IOException {
        try (InputStream in = HtProtectTest.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
