/*
 * Tests the Launcher window's startup, its saving of settings to the ini and its log file. It
 * reaches private fields through reflection. start runs main, waits for the event queue and then
 * picks the visible Launcher frame. The ini and log paths are relative, so the tests share one
 * working directory.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs with Surefire's working directory under target/, where the code writes its ini and log.
 */
public class LauncherTest
{
    /**
     * A null launcher reads a static field; a static field ignores the instance it is given.
     */
    static Object field(Launcher launcher, String name) throws Exception
    {
	Field field = Launcher.class.getDeclaredField(name);
	field.setAccessible(true);
	return field.get(launcher);
    }

    static Launcher start() throws Exception
    {
	Launcher.main(new String[0]);
	// invokeAndWait returns only after every event queued before it has run, so any window main
	// posted to the event thread exists by then.
	EventQueue.invokeAndWait(() -> {});
	Launcher frame = null;
	// If several visible Launcher frames remain from earlier tests, the last one listed wins.
	for (Frame shown : Frame.getFrames())
	    if (shown instanceof Launcher && shown.isVisible())
		frame = (Launcher) shown;
	assertNotNull(frame);
	return frame;
    }

    @Test
    public void startShowsTheWindowWithoutAnIniAndWithTheShippedOne() throws Exception
    {
	// With no ini present, startup must still show the window and record the FileNotFoundException
	// in logString.
	Files.deleteIfExists(Paths.get("AddonConverter.ini"));
	start().dispose();
	assertTrue(((String) field(null, "logString")).contains("FileNotFoundException: AddonConverter.ini"));

	// basedir is the project root, where the shipped ini lives, while the working directory is
	// target/.
	Path shipped = Paths.get(System.getProperty("basedir"), "AddonConverter.ini");
	Files.copy(shipped, Paths.get("AddonConverter.ini"), StandardCopyOption.REPLACE_EXISTING);
	Launcher frame = start();
	JSONObject ini = new JSONObject(Files.readString(shipped));
	assertEquals(ini.getString("inputDirectory"), ((JTextField) field(frame, "textFieldInputDir")).getText());
	assertEquals(ini.getString("outputDirectory"), ((JTextField) field(frame, "textFieldOutputDir")).getText());
	assertEquals(ini.getBoolean("onlyShowWarnings"), ((JCheckBox) field(frame, "chckbxOnlyShowWarnings")).isSelected());
	assertEquals(ini.getBoolean("showChromeWarnings"), ((JCheckBox) field(frame, "chckbxShowChromeWarnings")).isSelected());
	// similar compares JSON content without regard to key order.
	assertTrue(ini.getJSONObject("regex").similar(field(frame, "checksObj")));
	frame.dispose();
    }

    @Test
    public void changedSettingsAreSavedToTheIni() throws Exception
    {
	// No save call follows these edits, so the test expects each change to write the ini at once.
	Launcher launcher = new Launcher();
	((JTextField) field(launcher, "textFieldInputDir")).setText("in");
	((JTextField) field(launcher, "textFieldOutputDir")).setText("out");
	((JCheckBox) field(launcher, "chckbxOnlyShowWarnings")).doClick();
	((JCheckBox) field(launcher, "chckbxShowChromeWarnings")).doClick();

	JTextField input = new JTextField(), output = new JTextField();
	JCheckBox onlyShowWarnings = new JCheckBox(), showChromeWarnings = new JCheckBox();
	// Fresh widgets are filled from the ini, so these checks cover what was written to disk, not
	// the live window.
	JSONHandler.readJsonINI("AddonConverter.ini", input, output, onlyShowWarnings, showChromeWarnings);
	assertEquals("in", input.getText());
	assertEquals("out", output.getText());
	assertTrue(onlyShowWarnings.isSelected());
	assertTrue(showChromeWarnings.isSelected());
    }

    @Test
    public void logFileIsPlainTextAndFollowsTheCheckBoxes() throws Exception
    {
	Launcher launcher = new Launcher();
	Launcher.Log("plain entry");
	// Neither entry here is filtered, since both check boxes are still clear: the plain entry is
	// kept, and the chrome warning is hidden.
	Launcher.LogChromeWarning("hidden chrome warning");
	((JCheckBox) field(launcher, "chckbxOnlyShowWarnings")).setSelected(true);
	((JCheckBox) field(launcher, "chckbxShowChromeWarnings")).setSelected(true);
	// Once only-show-warnings is selected, plain Log entries are dropped.
	Launcher.Log("dropped entry");
	Launcher.LogChromeWarning("shown chrome warning");
	Launcher.LogWarning("a warning", "the line");
	Launcher.LogError("an error");
	Launcher.CreateLogFile();

	String log = Files.readString(Paths.get("AddonConverter.log"));
	assertTrue(log.contains("\nplain entry\n"));
	assertFalse(log.contains("dropped entry"));
	assertFalse(log.contains("hidden chrome warning"));
	// Warnings and errors are tab-indented and end with " -->" plus the offending line. A chrome
	// warning also gets the "Chrome" prefix.
	assertTrue(log.contains("\n\tChromeshown chrome warning -->\n\ta warning -->the line\n\tan error -->"));
	// No "<" in the file means the log holds no HTML markup.
	assertFalse(log.contains("<"));
    }

    @Test
    public void writeJsonTestWritesJsonThatParsesBack() throws Exception
    {
	// writeJsonTest writes a fixed sample object, so the expected values are constants.
	JSONHandler.writeJsonTest("test.json");
	JSONObject written = new JSONObject(Files.readString(Paths.get("test.json")));
	assertEquals("Stackabuser", written.getString("name"));
	assertEquals(35, written.getInt("age"));
	assertEquals("Why", written.getJSONArray("messages").getString(1));
    }
}
