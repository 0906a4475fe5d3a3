/*
 * Starts a device agent in a separate JVM over a temporary copy of its configuration and waits for
 * it to report that it started. One session is opened and shared by all tests, which use it for
 * disk space and file copies. The session and the process are closed after the last test. The
 * agent runs on the same machine, so device paths are plain paths under the temporary folder and
 * the test can read the files the agent writes.
 */
package com.lorsaza.apps.engage.management;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.StartSEImpl;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device's files through a session to the device agent, started as README starts it in a
 * process of its own: the disk space it reports, and files copied to it and back.
 */
class UtilitiesDeviceTest {

    @TempDir
    static Path root;

    static Process agent;

    static SessionObject session;

    @BeforeAll
    static void startDeviceAgent() throws Exception {
        Path conf = Paths.get("../003_com/conf/se");
        Path se = root.resolve("se");
        // Files.walk lists a folder before its contents, so each folder is created before any file
        // is copied into it. The root relativizes to the empty path and so maps to se itself.
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = se.resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target);
            }
        }
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so that
        // the agent can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path cfg = se.resolve("system/p3hidden/um/p3se.cfg");
        // Rewrites the agent's port setting to the port just chosen, so the session opened below
        // connects to this agent.
        Files.write(cfg, new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8)
                .replaceAll("prpc.port=\\d+", "prpc.port=" + port).getBytes(StandardCharsets.UTF_8));

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the agent with the same java and class path as the tests. The se.root value ends
        // with a separator, and standard error is merged into the output read below.
        agent = new ProcessBuilder(java, "-Dse.root=" + se + File.separator, "-cp", System.getProperty("java.class.path"),
                StartSEImpl.class.getName()).redirectErrorStream(true).start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // A daemon thread drains the agent's output into a queue, so the process never blocks on a
        // full pipe and the JVM can exit without joining the thread. A read error is queued as a
        // line.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null)
                    lines.add(line);
            } catch (IOException e) {
                lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        StringBuilder output = new StringBuilder();
        long deadline = System.currentTimeMillis() + 30000;
        String line;
        // Waits at most 30 seconds in all: each poll gets only the time left, and poll returns
        // null when that runs out, which ends the loop.
        while ((line = lines.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null
                && !line.contains("agent started with")) {
            output.append(line).append('\n');
        }
        // A null line means the start message never came; the output collected so far becomes the
        // failure message.
        assertNotNull(line, output.toString());
        session = ConnectUtils.connectRPC("localhost", port, false);
    }

    @AfterAll
    static void stopDeviceAgent() throws Exception {
        if (session != null)
            ConnectUtils.disconnect(session, false);
        // destroy asks the process to end, and waitFor then allows it up to 20 seconds to do so.
        agent.destroy();
        agent.waitFor(20, TimeUnit.SECONDS);
    }

    @Test
    void theDeviceReportsTheFreeSpaceOfItsDisk() throws Exception {
        long free = root.resolve("se").toFile().getUsableSpace();
        long reported = Utilities.getAvailableDiskSpace(session);
        // The agent reports space in whole kilobytes, so the value is a multiple of 1024. Other
        // activity on the disk may change the free space between the two reads, hence the 64 MiB
        // tolerance.
        assertEquals(0, reported % 1024);
        assertTrue(Math.abs(free - reported) < 64L * 1024 * 1024, free + " free, " + reported + " reported");
    }

    @Test
    void aFileIsCopiedToTheDeviceAndBack() throws Exception {
        byte[] data = new byte[100000];
        // A fixed seed gives the same 100000 bytes on every run.
        new Random(5).nextBytes(data);
        Path local = root.resolve("policy.pqb");
        Files.write(local, data);
        // An upper-case 8.3 name, which the agent accepts; its config folder is not created by the
        // test beforehand.
        Path device = root.resolve("device/config/POLICY.PQB");

        Utilities.copyLocalToDeviceRMI(session, local.toString(), device.toString());
        assertArrayEquals(data, Files.readAllBytes(device));

        Path back = root.resolve("back.pqb");
        Utilities.copyDeviceToLocalRMI(session, device.toString(), back.toString());
        assertArrayEquals(data, Files.readAllBytes(back));
    }

    @Test
    void aLongNameOrAMissingFileIsRefused() throws Exception {
        Path local = root.resolve("small.txt");
        Files.write(local, "x".getBytes());
        Path device = root.resolve("device/longfilename.txt");
        // A name longer than eight characters is refused with an IOException whose message
        // suggests an 8.3 form, and no file is created.
        IOException e = assertThrows(IOException.class,
                () -> Utilities.copyLocalToDeviceRMI(session, local.toString(), device.toString()));
        assertEquals("invalid file name ('longfilename.txt', expected alphanumeric name in 8.3 format, such as 'LONGFILE.TXT')",
                e.getMessage());
        assertFalse(Files.exists(device));

        Path back = root.resolve("missing.txt");
        // A source missing on the device gives FileNotFoundException and leaves no local file
        // behind.
        assertThrows(FileNotFoundException.class,
                () -> Utilities.copyDeviceToLocalRMI(session, root.resolve("device/NONE.TXT").toString(), back.toString()));
        assertFalse(Files.exists(back));
    }
}
