/*
 * Runs the built reportercmd launcher as an external process and checks its exit code, printed
 * text and written files. A MySQL database is loaded once from the sample SQL before all tests.
 * Each run gets a new folder under target/it, with workspace and configuration paths passed
 * through the environment, so the concurrent tests share no files. run returns a list of the run
 * folder, the exit code as a string, then the output lines, and every test reads those positions.
 * export adds the database options and returns the path of the expected output file.
 */
package com.cisco.p3.apps.reporter.applications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.parallel.Execution;
import org.junit.jupiter.api.parallel.ExecutionMode;

/**
 * reportercmd in the Eclipse runtime that the build assembles (target/eclipse), with the template repository it
 * ships, on the sample reporting database (src/main/sql/reporting.sql) loaded into a database of its own on this
 * machine's MySQL or MariaDB server. Each run has a folder, a workspace and a configuration of its own, so the runs
 * go side by side.
 */
@Execution(ExecutionMode.CONCURRENT)
public class ReporterCmdLineApplicationIT {

    /**
     * No database in this URL, so the root connection can create it.
     */
    private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";

    private static final String DB = "reporter_test";

    /**
     * The database name is also the user and the password. aDatabaseThatRefusesExitsWithTwo
     * replaces the value after -dbpassword.
     */
    private static final String[] DB_OPTIONS = { "-dbdriver", "com.mysql.jdbc.Driver", "-dburl", SERVER + DB,
            "-dbuser", DB, "-dbpassword", DB, "-policysce", "10.0.0.1" };

    private static final Path RUNTIME = Paths.get("target", "eclipse").toAbsolutePath();

    /** Loads the sample database again, as root without a password, into its own database and user. */
    @BeforeAll
    public static void loadSampleDatabase() throws Exception {
        // allowMultiQueries lets the whole SQL script run in one execute call.
        try (Connection c = DriverManager.getConnection(SERVER + "?allowMultiQueries=true", "root", "");
                Statement s = c.createStatement()) {
            // IF NOT EXISTS lets a rerun reuse the database and user, while the script itself is
            // run again each time.
            s.execute("CREATE DATABASE IF NOT EXISTS " + DB);
            s.execute("CREATE USER IF NOT EXISTS '" + DB + "'@'%' IDENTIFIED BY '" + DB + "'");
            s.execute("GRANT ALL ON " + DB + ".* TO '" + DB + "'@'%'");
            // Must come before the script, so its tables are created in this database.
            s.execute("USE " + DB);
            s.execute(new String(Files.readAllBytes(Paths.get("src", "main", "sql", "reporting.sql")),
                    StandardCharsets.UTF_8));
        }
    }

    /** Runs a command in a new folder with a fresh workspace; gives the folder, the exit code, then the output. */
    private static List<String> run(List<String> command) throws Exception {
        // createTempDirectory gives each run a unique folder named with the prefix "run".
        Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "it")), "run");
        // Error output is merged in, so error messages appear in the returned lines.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("DATA", dir.resolve("workspace").toString());
        pb.environment().put("CONF", dir.resolve("configuration").toString());
        // The process gets no display setting from the test's environment.
        pb.environment().remove("DISPLAY");
        Process p = pb.start();
        // After 90 seconds the process is killed and the test fails with the command line in the
        // message.
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(String.join(" ", command) + " did not end");
        }
        List<String> result = new ArrayList<String>();
        result.add(dir.toString());
        result.add(String.valueOf(p.exitValue()));
        // split drops trailing empty strings, so a final newline adds no empty entry; the
        // exact-list comparison in listShowsTheShippedRepository relies on this.
        result.addAll(Arrays.asList(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        return result;
    }

    private static List<String> reportercmd(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(RUNTIME.resolve("reportercmd").toString());
        command.addAll(Arrays.asList(args));
        return run(command);
    }

    /** Runs a template on the sample database; gives the file it wrote. */
    private static Path export(String template, String format, String... args) throws Exception {
        // "-o out" is relative to the run folder, which is where export looks for the file.
        List<String> command = new ArrayList<String>(Arrays.asList("-template", template, "-format", format, "-o",
                "out"));
        command.addAll(Arrays.asList(DB_OPTIONS));
        command.addAll(Arrays.asList(args));
        List<String> out = reportercmd(command.toArray(new String[0]));
        // On failure the message holds the whole output.
        assertEquals("0", out.get(1), String.join("\n", out));
        Path dir = Paths.get(out.get(0));
        // For example, "qcsv" gives out.csv, "jpeg" gives out.jpg, and "pdf" gives out.pdf.
        return dir.resolve("out." + (format.equals("qcsv") ? "csv" : format.equals("jpeg") ? "jpg" : format));
    }

    private static String text(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void helpPrintsTheUsage() throws Exception {
        List<String> out = reportercmd("-help");
        assertEquals("0", out.get(1), String.join("\n", out));
        // Index 2 is the first line the program printed.
        assertTrue(out.get(2).startsWith("usage: reportercmd -dbdriver <class>"), out.get(2));
        assertTrue(out.contains(" -list                    list all reports"), String.join("\n", out));
    }

    @Test
    public void listShowsTheShippedRepository() throws Exception {
        List<String> out = reportercmd("-list");
        // Compares the exit code and every output line, so any extra or reordered line fails.
        assertEquals(Arrays.asList("0", "repository: Usage reports", "  group: Usage", "    template: Traffic over time",
                "    template: Volume per service", "    template: Top subscribers", "    template: Subscriber usage"),
                out.subList(1, out.size()));
    }

    @Test
    public void showDescribesATemplateWithoutADatabase() throws Exception {
        String out = String.join("\n", reportercmd("-template", "Subscriber usage", "-show"));
        // The leading "\n0\n" ties the block to the exit code, so "Command line:" must be the
        // first output line.
        assertTrue(out.contains("\n0\nCommand line:\n\nreportercmd -template \"Subscriber usage\"\n"
                + "  -o \"Subscriber usage\"\n  -format png\n"), out);
        assertTrue(out.contains("  Period:\n    from (DATETIME) mandatory, default=2024-03-01 00:00:00.\n"
                + "    to (DATETIME) mandatory, default=2024-03-04 00:00:00.\n"
                + "  Traffic:\n    services (MULTI) mandatory, default=Web,Video,P2P.\n"
                + "    upstream (BOOL) optional, default=true.\n"), out);
        assertTrue(out.contains("  Title:\n    titleText (EDIT) optional, default=Subscriber usage."), out);
    }

    @Test
    public void theShownCommandLineRunsInAShell() throws Exception {
        String out = String.join("\n", reportercmd("-template", "Volume per service", "-show"));
        // 15 is the length of "Command line:\n\n", so the cut starts at the command itself and
        // ends before the blank line and "Parameters:".
        String cmdLine = out.substring(out.indexOf("Command line:\n\n") + 15, out.indexOf("\n\nParameters:"));
        assertTrue(cmdLine.contains("-hierarchy \"services;1\""), cmdLine);
        // as the GUI copies it to the clipboard, with the database that it has and -show has not
        String command = cmdLine.replaceAll("\\s+", " ").replaceFirst("^reportercmd", RUNTIME.resolve("reportercmd")
                .toString()) + " " + String.join(" ", DB_OPTIONS);
        // bash reads the quoting, so quoted values such as "services;1" must survive a real shell.
        List<String> result = run(Arrays.asList("bash", "-c", command));
        assertEquals("0", result.get(1), String.join("\n", result));
        // The file name comes from the shown -o option, relative to the run folder.
        assertTrue(Files.isRegularFile(Paths.get(result.get(0), "Volume per service.png")), command);
    }

    @Test
    public void csvFollowsThePeriodServicesAndDirectionParameters() throws Exception {
        Path csv = export("Subscriber usage", "csv", "-params",
                "from=2024-03-02 00:00:00;to=2024-03-03 00:00:00;services=Web,Video;upstream=false");
        // Compared byte for byte, including the final newline.
        assertEquals("Subscriber,Downstream MB\nalice,1098.6\nbob,732.4\ncarol,366.2\n", text(csv));
    }

    @Test
    public void quotedCsvWritesTheAddressesAsQuadsAndStopsAtTheTop() throws Exception {
        // top=2 must cut the output to a header and two rows.
        Path csv = export("Top subscribers", "qcsv", "-params", "top=2");
        assertEquals("\"Subscriber\",\"IP address\",\"Sessions\",\"Upstream MB\",\"Downstream MB\"\n"
                + "\"alice\",\"10.1.0.11\",\"1728\",\"618.0\",\"3955.1\"\n"
                + "\"bob\",\"10.1.0.12\",\"1152\",\"412.0\",\"2636.7\"\n", text(csv));
    }

    @Test
    public void pdfOfATimeChartSummarizesEachDataSet() throws Exception {
        Path pdf = export("Volume per service", "pdf", "-params", "titleText=Daily volume");
        PdfReader reader = new PdfReader(pdf.toString());
        // Only the first page's text is checked.
        String page = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(page.contains("Daily volume"), page);
        // per service and day in MB, both directions, behind 10.0.0.1: minimum, average, maximum, last
        assertTrue(page.contains("Dataset Minimum Average Maximum Last\nP2P 458 549 641 641\n"
                + "Video 973 1167 1362 1362\nWeb 687 824 961 961\nTotal: 458 847 1362"), page);
    }

    @Test
    public void pngOfASortedHierarchyGroupsTheLeastAndStacksInReverse() throws Exception {
        BufferedImage image = ImageIO.read(export("Volume per service", "png", "-size", "800x400", "-hierarchy",
                "sorted;1;2").toFile());
        assertEquals(800, image.getWidth());
        assertEquals(400, image.getHeight());
        // groups of two: Video, Web, and P2P alone in the group "Other 3...3", which is drawn instead of it
        int p2p = 0xff64955e, video = 0xffcd6889, web = 0xff0086c6;
        boolean videoDrawn = false;
        // Scans every pixel. No pixel may have the first value, and at least one must have the
        // second.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                assertNotEquals(p2p, image.getRGB(x, y), x + "," + y);
                videoDrawn |= image.getRGB(x, y) == video;
            }
        }
        assertTrue(videoDrawn);
        // stacked from the last set up: the first bar starts with the group, above the x axis
        int y = image.getHeight() - 30, x = 0;
        while (x < image.getWidth() && !coloured(image.getRGB(x, y))) {
            x++;
        }
        int bottom = image.getRGB(x + 5, y);
        assertTrue(coloured(bottom));
        assertNotEquals(video, bottom);
        assertNotEquals(web, bottom);
    }

    private static boolean coloured(int rgb) {
        // Coloured means the spread between the largest and smallest channel exceeds 30. For
        // example, (200,200,200) spreads 0 and is grey, while (10,20,100) spreads 90 and counts.
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 30;
    }

    @Test
    public void jpegOfATimeChartHasTheDefaultSize() throws Exception {
        // No -size is given, so the image must come out 640 by 480.
        BufferedImage image = ImageIO.read(export("Traffic over time", "jpeg", "-params", "days=1").toFile());
        assertEquals(640, image.getWidth());
        assertEquals(480, image.getHeight());
    }

    @Test
    public void missingOptionsExitWithOneAndTheUsage() throws Exception {
        // No database options are given, so the run must exit with 1, print a "Bad arguments" line
        // and then the usage.
        List<String> out = reportercmd("-template", "Subscriber usage", "-format", "png");
        assertEquals("1", out.get(1), String.join("\n", out));
        assertTrue(out.get(2).startsWith("Bad arguments (Missing required option"), out.get(2));
        assertTrue(out.get(3).startsWith("usage: reportercmd"), out.get(3));
    }

    @Test
    public void aDatabaseThatRefusesExitsWithTwo() throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("-template", "Top subscribers", "-format", "csv", "-o",
                "out"));
        args.addAll(Arrays.asList(DB_OPTIONS));
        // Changes only the password value, so the connection fails while the options stay
        // complete.
        args.set(args.indexOf("-dbpassword") + 1, "wrong");
        List<String> out = reportercmd(args.toArray(new String[0]));
        assertEquals("2", out.get(1), String.join("\n", out));
        assertTrue(out.contains("Failed to connect to DB " + SERVER + DB), String.join("\n", out));
        // No output file may be left when the connection fails.
        assertFalse(Files.exists(Paths.get(out.get(0), "out.csv")));
    }
}
