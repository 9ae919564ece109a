package Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

public class Converter
{
    private Boolean isInComment = false;
    private JSONObject regex;
    Converter(JSONObject regex)
    {
	this.regex = regex;
    }
    public void convert(String inputPath, String outputPath) throws IOException
    {
	// Files.walk throws if the output directory does not exist, so the caller must create it
	// first; the root directory itself is deleted too.
	deleteDirectoryStream(new File(outputPath).toPath());
	processDirectory(new File(inputPath), outputPath, "");
	Launcher.Log("finish!");
    }

    private void processDirectory(File directory, String outputPath, String addedPath) throws IOException
    {
	Launcher.Log("process all files from " + directory.getAbsolutePath());
	File[] filesInDir = directory.listFiles();
	if (filesInDir != null)
	    for (File file : filesInDir)
	    {
		if (file.isFile())
		    processFile(file, outputPath, addedPath);
		else if (file.isDirectory())
		    processDirectory(file, outputPath, addedPath + "/" + file.getName());
		
	    }
    }

    private void processFile(File inputFile, String outputPath, String addedPath) throws IOException
    {
	// Files that are not UTF-8 text, such as icons, are copied unchanged to both builds.
	byte[] bytes = Files.readAllBytes(inputFile.toPath());
	try
	{
	    // A fresh decoder reports malformed bytes by throwing, which sends the file to the raw
	    // copy below.
	    StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
	}
	catch (CharacterCodingException e)
	{
	    for (String build : new String[] { "/firefox/build", "/chrome/build" })
	    {
		new File(outputPath + build + addedPath).mkdirs();
		Files.write(Paths.get(outputPath + build + addedPath, inputFile.getName()), bytes);
	    }
	    return;
	}
	isInComment = false;
	BufferedReader bufferedReader = new BufferedReader(new FileReader(inputFile));
	String inputLine;
	ArrayList<String> fileLines = new ArrayList<String>();
	
	Boolean removeComments = !inputFile.getName().equals("jquery-3.3.1.min.js") && !inputFile.getName().equals("manifest.json");

	int lineNr = 0;
	while ((inputLine = bufferedReader.readLine()) != null)
	{
	    lineNr++;
	    
	    if(removeComments)
	    {
		inputLine = filterComments(inputLine);
		
		checkForWarnings(inputLine, inputFile.getName(), lineNr);
	    }
	    
	    // Lines emptied by comment removal are still kept, so output line numbers match the input.
	    fileLines.add(inputLine);
	}
	bufferedReader.close();
	
	// Firefox is written first because writeFileChrome rewrites the shared list in place.
	writeFileFirefox(fileLines, outputPath + "/firefox/build" + addedPath + "/", inputFile.getName());
	writeFileChrome(fileLines, outputPath + "/chrome/build" + addedPath + "/", inputFile.getName());
    }
    
    private void writeFileChrome(ArrayList<String> fileLines, String path, String fileName) throws IOException
    {
	new File(path).mkdirs();
	Launcher.Log("process " + fileName + " for Chrome...");
	switch (fileName)
	{
	    case "manifest.json":
		break;
	    default:
		for (int i = 0; i < fileLines.size(); i++)
		    if (fileLines.get(i).contains("browser"))
		    {
			Launcher.LogChromeWarning("WARNING: found 'browser' in " + fileName + " at line " + (i + 1));
			// Every occurrence is replaced, including inside longer words: "browserAction" becomes
			// "chromeAction".
			fileLines.set(i, fileLines.get(i).replace("browser", "chrome"));
		    }
		break;
	}
	// readLine dropped the original line ends, so every line is written with "\n", including the
	// last one.
	BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path + fileName));
	bufferedWriter.write("");
	for (String outputLine : fileLines)
	    bufferedWriter.append(outputLine + "\n");
	bufferedWriter.close();
    }
    private void writeFileFirefox(ArrayList<String> fileLines, String path, String fileName) throws IOException
    {
	new File(path).mkdirs();
	BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path + fileName));
	bufferedWriter.write("");
	for (String outputLine : fileLines)
	    bufferedWriter.append(outputLine + "\n");
	bufferedWriter.close();
    }
    
    private void checkForWarnings(String line, String fileName, int lineNr)
    {
	Iterator<String> iterator = regex.keys();
	String key;
	while (iterator.hasNext())
	{
	    key = iterator.next();
	    try
	    {
		// Pattern.matches must match the whole line, so a pattern like ".*console.*" is needed to
		// hit "console.log(x);". A value that is not a string is logged, and the remaining keys
		// are still checked.
		if (Pattern.matches(regex.getString(key), line))
		    Launcher.LogWarning("WARNING: " + key + " in " + fileName + " at line " + lineNr, line);
	    }
	    catch (JSONException e)
	    {
		Launcher.LogError(e.toString());
	    }
	}
    }
    private String filterComments(String line)
    {
	if(isInComment)
	{
	    if(line.contains("*/"))
	    {
		String[] splittedLine = line.split("\\*\\/", 2);
		line = splittedLine[splittedLine.length -1];
		isInComment = false;
		return filterComments(line);
	    }
	    else
		return "";
	}
	line = line.split("//", -1)[0];
	if(line.contains("/*"))
	{
	    isInComment = true;
	    // The rest of the line is read as inside the comment, so a "*/" on it ends the comment.
	    String[] splittedLine = line.split("\\/\\*", 2);
	    line = splittedLine[0] + filterComments(splittedLine[1]);
	}
	return line;
    }

    private void deleteDirectoryStream(Path path) throws IOException
    {
	try (Stream<Path> paths = Files.walk(path))
	{
	    // Reverse order puts each child before its parent, so each directory is already empty when
	    // its turn comes.
	    paths.sorted(Comparator.reverseOrder())
		    .map(Path::toFile)
		    .forEach(File::delete);
	}
    }
}
