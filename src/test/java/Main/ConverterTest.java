/*
 * Runs Converter end to end on a temporary add-on folder, then checks the firefox and chrome
 * builds, the packed xpi and the log file. Each test writes its input files and calls start, which
 * repeats the Start button's steps: make the build folder, convert, make bin and zip the firefox
 * build. It then reads the outputs back. Warnings are checked by writing the log with
 * Launcher.CreateLogFile and searching its text.
 */
package Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File input, output;

    @Before
    public void openWindowAndFolders() throws Exception
    {
	// A Launcher is built before each test; the show-chrome-warnings check box that the last test
	// flips is a static field, read with a null instance.
	new Launcher();
	input = folder.newFolder("addon");
	output = folder.newFolder("out");
    }

    private void write(File directory, String name, String text) throws Exception
    {
	Path path = directory.toPath().resolve(name);
	Files.createDirectories(path.getParent());
	Files.writeString(path, text);
    }

    private String read(String name) throws Exception
    {
	return Files.readString(output.toPath().resolve(name));
    }

    /** The steps of the Start button's handler, without opening the output folder. */
    private void start(JSONObject regex) throws Exception
    {
	String out = output.getPath();
	// The firefox build folder is created before convert runs, in the same order as the Start
	// handler.
	new File(out + "/firefox/build").mkdirs();
	new Converter(regex).convert(input.getPath(), out);
	new File(out + "/firefox/bin").mkdirs();
	Zipper.zip(out + "/firefox/build", out + "/firefox/bin/ytc.xpi");
    }

    private String logFile() throws Exception
    {
	Launcher.CreateLogFile();
	return Files.readString(new File("AddonConverter.log").toPath());
    }

    @Test
    public void convertAndPackWriteBothBuildsAndTheXpi() throws Exception
    {
	String manifest = "{\n  \"name\": \"demo\", // kept\n  \"browser_specific_settings\": {}\n}\n";
	write(input, "manifest.json", manifest);
	write(input, "js/packed.js", "var a = 1; // one\n/* start\n   inside\n*/ browser.tabs.query({});\nconsole.log(a);\n");
	byte[] icon = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0 };
	Files.createDirectories(input.toPath().resolve("icons"));
	Files.write(input.toPath().resolve("icons/icon.png"), icon);
	// This leftover file shows that converting clears the output folder first.
	write(output, "stale.txt", "old");
	start(new JSONObject().put("console", ".*console\\..*"));

	assertFalse(new File(output, "stale.txt").exists());
	String firefox = read("firefox/build/js/packed.js");
	assertEquals("var a = 1; \n\n\n browser.tabs.query({});\nconsole.log(a);\n", firefox);
	// The chrome build is the firefox text with every "browser" replaced by "chrome".
	assertEquals(firefox.replace("browser", "chrome"), read("chrome/build/js/packed.js"));
	// manifest.json is copied unchanged, keeping its "//" comment and browser_specific_settings.
	assertEquals(manifest, read("firefox/build/manifest.json"));
	assertEquals(manifest, read("chrome/build/manifest.json"));
	assertArrayEquals(icon, Files.readAllBytes(output.toPath().resolve("firefox/build/icons/icon.png")));
	assertArrayEquals(icon, Files.readAllBytes(output.toPath().resolve("chrome/build/icons/icon.png")));
	// The reported line number counts lines of the source file, so 5 here.
	assertTrue(logFile().contains("WARNING: console in packed.js at line 5 -->console.log(a);"));
	try (ZipFile xpi = new ZipFile(new File(output, "firefox/bin/ytc.xpi")))
	{
	    for (String name : new String[] { "manifest.json", "js/packed.js", "icons/icon.png" })
		assertArrayEquals(Files.readAllBytes(output.toPath().resolve("firefox/build/" + name)), xpi.getInputStream(xpi.getEntry(name)).readAllBytes());
	    // Three entries, one per file; Zipper adds no directory entries.
	    assertEquals(3, xpi.size());
	}
    }

    @Test
    public void aRegexThatIsNotAStringIsLoggedAndTheOthersStillWarn() throws Exception
    {
	write(input, "checked.js", "eval(x);\n");
	// The value 1 is not a string, so reading it fails. The exception text naming
	// JSONObject["broken"] reaches the log, and the eval check still runs.
	start(new JSONObject().put("broken", 1).put("eval", ".*eval\\(.*"));
	String log = logFile();
	assertTrue(log.contains("JSONObject[\"broken\"]"));
	assertTrue(log.contains("WARNING: eval in checked.js at line 1"));
    }

    @Test
    public void aBlockCommentClosedOnItsLineKeepsTheLinesAfterIt() throws Exception
    {
	write(input, "background.js", "x = 1; /* note */ y = 2; /* two */ z = 3;\n/* global browser */\nconsole.log(x);\n");
	start(new JSONObject().put("console", ".*console\\..*"));
	assertEquals("x = 1;  y = 2;  z = 3;\n\nconsole.log(x);\n", read("firefox/build/background.js"));
	assertTrue(logFile().contains("WARNING: console in background.js at line 3"));
    }

    @Test
    public void theChromeWarningNamesTheLineNumber() throws Exception
    {
	// Chrome warnings for "browser" are logged only while this check box is selected.
	write(input, "numbered.js", "// first\nbrowser.runtime.id;\n");
	((JCheckBox) LauncherTest.field(null, "chckbxShowChromeWarnings")).setSelected(true);
	start(new JSONObject());
	assertTrue(logFile().contains("WARNING: found 'browser' in numbered.js at line 2 -->"));
    }
}
