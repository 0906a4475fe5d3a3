package com.cisco.p3.apps.reporter.applications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * reportercmd in the Eclipse runtime that the build assembles (target/eclipse), with one more bundle that
 * contributes a template repository to the reporter.
 */
public class ReporterCmdLineApplicationIT {

    private static final String[][] TEMPLATE_BUNDLE = {
        { "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
                + "Bundle-SymbolicName: test.templates;singleton:=true\nBundle-Version: 1.0.0\n" },
        { "plugin.xml", "<?xml version=\"1.0\"?><plugin><extension point=\"com.cisco.p3.apps.reporter.templates\">"
                + "<repository name=\"Test\" type=\"files\" location=\"/templates\"/></extension></plugin>" },
        { "templates/", "" },
        { "templates/usage/", "" },
        { "templates/repository.xml", "<repository name=\"Test repository\" version=\"1.0\" id=\"1\">"
                + "<groups><group folder=\"usage\" name=\"Usage\" id=\"1\"/></groups></repository>" },
        { "templates/usage/group.xml", "<group name=\"Usage\" id=\"1\"><templates>"
                + "<template file=\"daily.xml\"/></templates></group>" },
        { "templates/usage/daily.xml", "<template name=\"Daily usage\" id=\"7\"><parameters>"
                + "<paramgroup caption=\"Period\" id=\"1\">"
                + "<parameter type=\"INTEGER\" name=\"days\" id=\"1\" mandatory=\"true\" defaultval=\"7\">"
                + "<description>Days</description></parameter>"
                + "<parameter type=\"BOOL\" name=\"peak\" id=\"2\"><description>Peak hours only</description></parameter>"
                + "</paramgroup></parameters><look><data><names location=\"row\" index=\"0\"/><xvals location=\"row\" index=\"1\"/>"
                + "</data><chart show=\"false\"/><table show=\"true\"/></look></template>" },
    };

    private static Path runtime;

    /** A runtime beside target/eclipse: its scripts and bundles, and the template bundle. */
    @BeforeAll
    public static void assembleRuntime() throws IOException {
        Path built = Paths.get("target", "eclipse").toAbsolutePath();
        runtime = Paths.get("target", "it-eclipse").toAbsolutePath();
        Path plugins = runtime.resolve("plugins");
        Files.createDirectories(plugins);
        for (String script : new String[] { "reporter", "reportercmd" }) {
            Files.deleteIfExists(runtime.resolve(script));
            Files.createSymbolicLink(runtime.resolve(script), built.resolve(script));
        }
        for (File jar : built.resolve("plugins").toFile().listFiles()) {
            Files.deleteIfExists(plugins.resolve(jar.getName()));
            // linked, not copied; a symbolic link would lead Equinox back to the other folder
            Files.createLink(plugins.resolve(jar.getName()), jar.toPath());
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(plugins.resolve("test.templates.jar").toFile()))) {
            for (String[] entry : TEMPLATE_BUNDLE) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs reportercmd with a fresh workspace; gives the exit code, then the output lines. */
    private static List<String> reportercmd(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(runtime.resolve("reportercmd").toString());
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        pb.environment().put("DATA", Files.createTempDirectory(runtime, "workspace").toString());
        pb.environment().remove("DISPLAY");
        Process p = pb.start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("reportercmd " + String.join(" ", args) + " did not end");
        }
        List<String> result = new ArrayList<String>();
        result.add(String.valueOf(p.exitValue()));
        result.addAll(Arrays.asList(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        return result;
    }

    @Test
    public void helpPrintsTheUsage() throws Exception {
        List<String> out = reportercmd("-help");
        assertEquals("0", out.get(0), String.join("\n", out));
        assertTrue(out.get(1).startsWith("usage: reportercmd -dbdriver <class>"), out.get(1));
        assertTrue(out.contains(" -list                    list all reports"), String.join("\n", out));
    }

    @Test
    public void listShowsTheContributedRepository() throws Exception {
        List<String> out = reportercmd("-list");
        assertEquals(Arrays.asList("0", "repository: Test repository", "  group: Usage", "    template: Daily usage"),
                out);
    }

    @Test
    public void showDescribesATemplateWithoutADatabase() throws Exception {
        String out = String.join("\n", reportercmd("-template", "Daily usage", "-show"));
        assertTrue(out.startsWith("0\nCommand line:\n\nreportercmd -template \"Daily usage\""), out);
        assertTrue(out.contains("  Period:\n    days (INTEGER) mandatory, default=7.\n"
                + "    peak (BOOL) optional, no default value.\n"), out);
        assertTrue(out.contains("  Title:\n    titleText (EDIT) optional, default=Daily usage."), out);
        // names and x values in rows: one data set per name, so the sorted hierarchy is offered
        assertTrue(out.contains(" -hierarchy sorted;1;10"), out);
    }

    @Test
    public void missingOrUnknownArgumentsExitWithOne() throws Exception {
        List<String> out = reportercmd("-template", "Daily usage", "-format", "png");
        assertEquals("1", out.get(0), String.join("\n", out));
        assertTrue(out.get(1).startsWith("Bad arguments (Missing required option"), out.get(1));
    }
}
