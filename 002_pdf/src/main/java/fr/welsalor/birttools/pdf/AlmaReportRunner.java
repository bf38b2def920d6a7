package fr.welsalor.birttools.pdf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.ReportRunner;

/**
 * BIRT's report runner driven by a command line, with the designs' resources taken from one
 * folder. One runner serves many commands.
 */
public class AlmaReportRunner extends ReportRunner
{
	/**
	 * A double-quoted token is one argument without its quotes; any other token ends at a space.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private String resourcePath;

	/**
	 * Constructor
	 * @param command report runner command line
	 */
	AlmaReportRunner(String command)
	{
		super(split(command));
	}

	/**
	 * Folder where the designs find their libraries and images
	 * @param resourcePath folder
	 */
	public void setResourcePath(String resourcePath)
	{
		this.resourcePath = resourcePath;
	}

	/**
	 * Changes the command line run by the next {@link #execute()}
	 * @param command report runner command line
	 */
	public void setCommand(String command)
	{
		args = split(command);
	}

	@Override
	protected EngineConfig createEngineConfig()
	{
		EngineConfig config = super.createEngineConfig();
		config.setResourcePath(resourcePath);
		return config;
	}

	static String[] split(String command)
	{
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(command);
		while (m.find())
			tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
		return tokens.toArray(new String[0]);
	}
}
