/*
 * Stores the converter's settings as one JSON object in AddonConverter.ini in the working
 * directory, and loads them back into the window's widgets. writeJsonINI and readJsonINI share the
 * keys inputDirectory, outputDirectory, onlyShowWarnings, showChromeWarnings and regex, so a key
 * renamed in one must be renamed in the other. writeJsonTest writes a fixed sample object to a
 * chosen file.
 */
package Main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHandler
{
    public static void writeJsonTest(String filename) throws Exception
    {
	JSONObject sampleObject = new JSONObject();
	sampleObject.put("name", "Stackabuser");
	sampleObject.put("age", 35);

	JSONArray messages = new JSONArray();
	messages.put(0, "Hi");
	messages.put(1, "Why");

	sampleObject.put("messages", messages);
	Files.write(Paths.get(filename), sampleObject.toString().getBytes());
    }
    
    public static void writeJsonINI(String input, String output, JSONObject checks, Boolean onlyShowWarnings, Boolean showChromeWarnings) throws Exception
    {
	JSONObject sampleObject = new JSONObject();
	sampleObject.put("inputDirectory", input);
	sampleObject.put("outputDirectory", output);
	sampleObject.put("onlyShowWarnings", onlyShowWarnings);
	sampleObject.put("showChromeWarnings", showChromeWarnings);
	sampleObject.put("regex", checks);
	// The whole file is replaced on each call, and the path resolves against the working
	// directory, not the program's location.
	Files.write(Paths.get("AddonConverter.ini"), sampleObject.toString().getBytes());
    }
    
    /**
     * Loads the settings into the given widgets. Any missing setting key throws. Returns the
     * "regex" object, or, when it is absent or not an object, logs the error and returns no regex.
     */
    public static JSONObject readJsonINI(String filename, JTextField textFieldInputDir, JTextField textFieldOutputDir, JCheckBox chckbxOnlyShowWarnings, JCheckBox chckbxShowChromeWarnings) throws Exception
    {
	BufferedReader bufferedReader = new BufferedReader(new FileReader(filename));
	String jsonString = "", line;
	while ((line = bufferedReader.readLine()) != null)
	    jsonString += line;
	bufferedReader.close();
	
	// Malformed text throws JSONException here, before any widget is changed.
	JSONObject obj = new JSONObject(jsonString);
	
	textFieldInputDir.setText(obj.getString("inputDirectory"));
	textFieldOutputDir.setText(obj.getString("outputDirectory"));
	chckbxOnlyShowWarnings.setSelected(obj.getBoolean("onlyShowWarnings"));
	chckbxShowChromeWarnings.setSelected(obj.getBoolean("showChromeWarnings"));
	try
	{
	    return (JSONObject) obj.get("regex");
	}
	catch(Exception e)
	{
	    Launcher.LogError(e.toString());
	    return new JSONObject();
	}
    }
}
