/*
 * Main window of the converter: two directory fields with chooser buttons, two option checkboxes,
 * a Start button, a log-file button and an HTML log pane. main builds the frame on the event
 * thread, fills it from AddonConverter.ini and shows it. Start runs Converter over the input into
 * the output directory, passes the Firefox build folder and an .xpi path under firefox/bin to
 * Zipper.zip, and opens the output folder. The static Log methods, also called from Converter and
 * JSONHandler, append HTML to one shared string and redraw the pane. They need the frame built
 * first, because the pane and checkboxes are static fields set in its constructor.
 */
package Main;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import org.json.JSONObject;

public class Launcher extends JFrame
{

    private static final long serialVersionUID = 1L;
    private JPanel contentPane;
    private JTextField textFieldInputDir;
    private JTextField textFieldOutputDir;
    private JLabel lblOutputDir;
    private JScrollPane scrollPane;
    /**
     * Static so that the static Log methods can reach it; it is null until a Launcher is
     * constructed.
     */
    private static JEditorPane textArea;
    /**
     * Static for the same reason; Log and LogChromeWarning read them to filter messages.
     */
    private static JCheckBox chckbxOnlyShowWarnings, chckbxShowChromeWarnings;

    /**
     * Launch the application.
     */
    public static void main(String[] args)
    {
	// invokeLater runs the frame setup on the Swing event thread, the same thread that later runs
	// the button handlers.
	EventQueue.invokeLater(new Runnable()
	{
	    public void run()
	    {
		try
		{
		    System.out.println(Pattern.matches(".*console.*", "console"));
		    Launcher frame = new Launcher();
		    // The checkboxes are static fields set up in the constructor, so the frame must be
		    // built before they are passed here. If the ini file is missing, the error is logged
		    // and the frame is shown with its defaults.
		    try
		    {
			checksObj = JSONHandler.readJsonINI("AddonConverter.ini", frame.textFieldInputDir, frame.textFieldOutputDir, chckbxOnlyShowWarnings, chckbxShowChromeWarnings);
		    }
		    catch (Exception e)
		    {
			LogError(e.toString());
		    }
		    frame.setVisible(true);
		}
		catch (Exception e)
		{
		    // Reached if building the frame fails; the trace goes to standard error and no window
		    // is shown.
		    e.printStackTrace();
		}
	    }
	});
    }

    /**
     * Create the frame.
     */
    public Launcher()
    {
	
	
	
	
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	// The window opens at 100,100 and is 501 by 353 pixels; the SpringLayout constraints below
	// place each widget relative to the edges of the content pane.
	setBounds(100, 100, 501, 353);
	contentPane = new JPanel();
	contentPane.setForeground(Color.WHITE);
	contentPane.setBackground(new Color(45, 45, 45));
	contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	setContentPane(contentPane);
	SpringLayout sl_contentPane = new SpringLayout();
	contentPane.setLayout(sl_contentPane);

	textFieldOutputDir = new JTextField();
	// Each widget gets four edge constraints. Offsets from NORTH or WEST are fixed pixel
	// positions, while negative offsets from EAST or SOUTH keep an edge that far from the right or
	// bottom, so the widget follows when the window is resized. This field runs from x 100 to 30
	// pixels short of the right edge, leaving room for its chooser button at -25 to -5.
	sl_contentPane.putConstraint(SpringLayout.NORTH, textFieldOutputDir, 25, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, textFieldOutputDir, 100, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, textFieldOutputDir, 45, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, textFieldOutputDir, -30, SpringLayout.EAST, contentPane);
	textFieldOutputDir.setBackground(new Color(51, 110, 123));
	textFieldOutputDir.setForeground(Color.WHITE);
	textFieldOutputDir.setText("F:/Programmierung/Java/AddOnConverterOut");
	textFieldOutputDir.setColumns(10);
	contentPane.add(textFieldOutputDir);

	lblOutputDir = new JLabel("Output dir");
	sl_contentPane.putConstraint(SpringLayout.NORTH, lblOutputDir, 25, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, lblOutputDir, 5, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, lblOutputDir, 45, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, lblOutputDir, 100, SpringLayout.WEST, contentPane);
	lblOutputDir.setForeground(Color.WHITE);
	contentPane.add(lblOutputDir);

	JButton btnStart = new JButton("Start");
	btnStart.setToolTipText("convert the input to the output");
	// Anchored to the bottom right: 100 to 5 pixels from the right edge and 30 to 5 pixels above
	// the bottom, giving a 95 by 25 button.
	sl_contentPane.putConstraint(SpringLayout.NORTH, btnStart, -30, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, btnStart, -100, SpringLayout.EAST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, btnStart, -5, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, btnStart, -5, SpringLayout.EAST, contentPane);
	btnStart.setBackground(new Color(51, 110, 123));
	btnStart.setForeground(Color.WHITE);
	btnStart.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		try
		{
		    // Only IOException is caught here, so other failures escape the handler.
		    Converter converter = new Converter(checksObj);
		    Log("start converting...");
		    // convert starts by walking the output directory to delete it, which throws if the
		    // directory does not exist yet, so it is created first.
		    new File(textFieldOutputDir.getText() + "/firefox/build").mkdirs();
		    converter.convert(textFieldInputDir.getText(), textFieldOutputDir.getText());
		    
		    Log("pack files to xpi...");
		    // Made only after converting, because convert deletes the whole output tree first.
		    new File(textFieldOutputDir.getText() + "/firefox/bin").mkdirs();
		    Zipper.zip(textFieldOutputDir.getText() + "/firefox/build", textFieldOutputDir.getText() + "/firefox/bin/ytc.xpi");
		    
		    // Desktop.open shows the folder in the system file manager and throws IOException,
		    // caught below, if that cannot be done.
		    Desktop.getDesktop().open(new File(textFieldOutputDir.getText()));
		}
		catch (IOException e1)
		{
		    LogError(e1.toString());
		}
	    }
	});
	contentPane.add(btnStart);

	JButton btnLogFile = new JButton("...");
	btnLogFile.setToolTipText("create a log file");
	sl_contentPane.putConstraint(SpringLayout.NORTH, btnLogFile, -30, SpringLayout.SOUTH, contentPane);
	// Sits just left of Start, 135 to 105 pixels from the right edge.
	sl_contentPane.putConstraint(SpringLayout.WEST, btnLogFile, -135, SpringLayout.EAST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, btnLogFile, -5, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, btnLogFile, -105, SpringLayout.EAST, contentPane);
	btnLogFile.setBackground(new Color(51, 110, 123));
	btnLogFile.setForeground(Color.WHITE);
        btnLogFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
        	CreateLogFile();
            }
        });
	contentPane.add(btnLogFile);

	textFieldInputDir = new JTextField();
	sl_contentPane.putConstraint(SpringLayout.WEST, textFieldInputDir, 100, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, textFieldInputDir, 20, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.NORTH, textFieldInputDir, 0, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, textFieldInputDir, -30, SpringLayout.EAST, contentPane);
	contentPane.add(textFieldInputDir);
	textFieldInputDir.setBackground(new Color(51, 110, 123));
	textFieldInputDir.setForeground(Color.WHITE);
	textFieldInputDir.setText("F:/Programmierung/Git/ytc/src");
	textFieldInputDir.setColumns(10);

	JLabel lblStartDir = new JLabel("Input dir");
	sl_contentPane.putConstraint(SpringLayout.NORTH, lblStartDir, 0, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, lblStartDir, 5, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, lblStartDir, 20, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, lblStartDir, 100, SpringLayout.WEST, contentPane);
	contentPane.add(lblStartDir);
	lblStartDir.setForeground(Color.WHITE);

	scrollPane = new JScrollPane();
	// The log pane fills the space between the directory rows, from y 55, and the bottom row of
	// buttons, 40 pixels up.
	sl_contentPane.putConstraint(SpringLayout.NORTH, scrollPane, 55, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, scrollPane, -40, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, scrollPane, -5, SpringLayout.EAST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, scrollPane, 5, SpringLayout.WEST, contentPane);
	contentPane.add(scrollPane);

	textArea = new JEditorPane();
	textArea.setForeground(Color.WHITE);
	textArea.setBackground(new Color(51, 110, 123));
	// The HTML content type makes setText parse the markup that the Log methods build.
	textArea.setContentType("text/html");

	scrollPane.setViewportView(textArea);

	JButton btnInputFileChooser = new JButton("...");
	btnInputFileChooser.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Open Input Directory");
		fileChooser.setCurrentDirectory(new File(textFieldInputDir.getText()));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);                
		// showOpenDialog blocks until the dialog closes and returns APPROVE_OPTION only when a
		// directory was picked.
		int selectedVal = fileChooser.showOpenDialog(Launcher.this);

		if (selectedVal == JFileChooser.APPROVE_OPTION)
		{
		    File selectedFile = fileChooser.getSelectedFile();
		    Log("set input directory to " + selectedFile.getAbsolutePath());
		    textFieldInputDir.setText(selectedFile.getAbsolutePath());
		    // The field is set before refreshINI so that the saved file holds the new directory.
		    refreshINI();
		}
		else
		    Log("open command cancelled by user.");
	    }
	});
	btnInputFileChooser.setForeground(Color.WHITE);
	btnInputFileChooser.setBackground(new Color(51, 110, 123));
	sl_contentPane.putConstraint(SpringLayout.NORTH, btnInputFileChooser, 0, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, btnInputFileChooser, -25, SpringLayout.EAST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, btnInputFileChooser, 20, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, btnInputFileChooser, -5, SpringLayout.EAST, contentPane);
	contentPane.add(btnInputFileChooser);

	JButton btnOutputFileChooser = new JButton("...");
	btnOutputFileChooser.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Open Output Directory");
		fileChooser.setCurrentDirectory(new File(textFieldOutputDir.getText()));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);                
		int selectedVal = fileChooser.showOpenDialog(Launcher.this);

		if (selectedVal == JFileChooser.APPROVE_OPTION)
		{
		    File selectedFile = fileChooser.getSelectedFile();
		    Log("set output directory to " + selectedFile.getAbsolutePath());
		    textFieldOutputDir.setText(selectedFile.getAbsolutePath());
		    // Same order as the input chooser: set the field first, then save.
		    refreshINI();
		}
		else
		    Log("open command cancelled by user.");
	    }
	});
	btnOutputFileChooser.setForeground(Color.WHITE);
	btnOutputFileChooser.setBackground(new Color(51, 110, 123));
	sl_contentPane.putConstraint(SpringLayout.NORTH, btnOutputFileChooser, 25, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, btnOutputFileChooser, -25, SpringLayout.EAST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, btnOutputFileChooser, 45, SpringLayout.NORTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.EAST, btnOutputFileChooser, -5, SpringLayout.EAST, contentPane);
	contentPane.add(btnOutputFileChooser);
	
	chckbxOnlyShowWarnings = new JCheckBox("only show warnings");
	chckbxOnlyShowWarnings.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		// Checkbox changes are saved at once, so the ini holds the latest option states.
		refreshINI();
	    }
	});
        chckbxOnlyShowWarnings.setForeground(Color.WHITE);
        chckbxOnlyShowWarnings.setBackground(new Color(45, 45, 45));
	sl_contentPane.putConstraint(SpringLayout.EAST, chckbxOnlyShowWarnings, 150, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.NORTH, chckbxOnlyShowWarnings, -30, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, chckbxOnlyShowWarnings, 5, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, chckbxOnlyShowWarnings, -5, SpringLayout.SOUTH, contentPane);
	contentPane.add(chckbxOnlyShowWarnings);
	
	chckbxShowChromeWarnings = new JCheckBox("show chrome warnings");
	chckbxShowChromeWarnings.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		refreshINI();
	    }
	});

        chckbxShowChromeWarnings.setForeground(Color.WHITE);
        chckbxShowChromeWarnings.setBackground(new Color(45, 45, 45));
	sl_contentPane.putConstraint(SpringLayout.EAST, chckbxShowChromeWarnings, 315, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.NORTH, chckbxShowChromeWarnings, -30, SpringLayout.SOUTH, contentPane);
	sl_contentPane.putConstraint(SpringLayout.WEST, chckbxShowChromeWarnings, 155, SpringLayout.WEST, contentPane);
	sl_contentPane.putConstraint(SpringLayout.SOUTH, chckbxShowChromeWarnings, -5, SpringLayout.SOUTH, contentPane);
	contentPane.add(chckbxShowChromeWarnings);
    }

    /**
     * Writes the current field texts, checkbox states and checksObj to the ini. Only the chooser
     * buttons and checkboxes call it, so a directory typed into a field by hand is not saved until
     * one of those is used.
     */
    public void refreshINI()
    {
	try
	{
	    JSONHandler.writeJsonINI(textFieldInputDir.getText(), textFieldOutputDir.getText(), checksObj, chckbxOnlyShowWarnings.isSelected(), chckbxShowChromeWarnings.isSelected());
	}
	catch(Exception e1)
	{
	    LogError(e1.toString());
	}
    }

    /**
     * Shared across all instances. It holds whatever readJsonINI returned, or no regex when
     * the ini could not be read, and is written back unchanged by refreshINI.
     */
    private static JSONObject checksObj = new JSONObject();
    /**
     * Every message of the session as HTML fragments, each starting with <br>; it is never
     * cleared, and CreateLogFile turns it into text.
     */
    static private String logString = "";
    public static void Log(String string)
    {
	// With "only show warnings" on, plain messages are dropped entirely, so they are also missing
	// from the log file; warnings and errors are still kept.
	if(chckbxOnlyShowWarnings.isSelected())
	    return;
	logString += "<br>" + string;
	// The whole log is set again on each call, so the pane is parsed again from the start every
	// time.
	textArea.setText("<html>" + "<div style=\"" + "color:"+"white" + "\">" + logString + "<div>" +"</html>");
    }
    public static void LogWarning(String string)
    {
	logString += "<br><strong style=\"color:yellow;background: black;margin: 0px;\">" + string + "</strong>";
	textArea.setText("<html>" + "<div style=\"" + "color:"+"white" + "\">" + logString + "<div>" +"</html>");
    }
    public static void LogWarning(String string, String line)
    {
	// The source line is shown after the bold label, escaped so that tags in that code show as text.
	logString += "<br><strong style=\"color:yellow;background: black;margin: 0px;\">" + string + "</strong>" + line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	textArea.setText("<html>" + "<div style=\"" + "color:"+"white" + "\">" + logString + "<div>" +"</html>");
    }
    public static void LogChromeWarning(String string)
    {
	// Chrome warnings are dropped unless the checkbox is on; the "browser" replacement in
	// Converter happens either way.
	if(!chckbxShowChromeWarnings.isSelected())
	    return;
	logString += "<br><strong style=\"color:green;background: black;margin: 0px;\">" + string + "</strong>";
	textArea.setText("<html>" + "<div style=\"" + "color:"+"white" + "\">" + logString + "<div>" +"</html>");
    }
    public static void LogError(String string)
    {
	// Errors are always appended, whatever the checkboxes say.
	logString += "<br><strong style=\"color:red;background: black;margin: 0px;\">" + string + "</strong>";
	textArea.setText("<html>" + "<div style=\"" + "color:"+"white" + "\">" + logString + "<div>" +"</html>");
    }
    public static void CreateLogFile()
    {
	// Turns the HTML log into plain text: each <br> starts a line, the opening tags become a tab
	// (with "Chrome" added for green ones), and </strong> becomes " -->". For example,
	// LogError("x") stored "<br><strong ...red...>x</strong>", which becomes a new line holding a
	// tab and "x -->".
	String fileString = logString.replace("<br>", "\n");
	fileString = fileString.replace("<strong style=\"color:green;background: black;margin: 0px;\">", "\tChrome");
	fileString = fileString.replace("<strong style=\"color:red;background: black;margin: 0px;\">", "\t");
	fileString = fileString.replace("<strong style=\"color:yellow;background: black;margin: 0px;\">", "\t");
	fileString = fileString.replace("</strong>", " -->");
	// Reverses the escaping in LogWarning with a line. &amp; is decoded last, so source text
	// "&lt;", stored as "&amp;lt;", comes back as "&lt;" and not "<".
	fileString = fileString.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	try
	{
	    // Written to the working directory, replacing any earlier log.
	    Files.write(Paths.get("AddonConverter.log"), fileString.getBytes());
	    Log("created AddonConverter.log!");
	}
	catch (IOException e)
	{
	    LogError(e.toString());
	}
    }
}
