package clp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import mlib.MAppMsg;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MSignature;
import mlib.MString;

import utilt.Utility;

/**
	Command line processor.<p>
	Holds a list of commands (instances of ClpCmd subclasses), parses lines 
	entered at the console, read from script files or passed programmatically, 
	and executes the matching command. A line that matches no command is tried 
	as the name of a script file.<p>
	A set of system commands ($help, $end, $parm, $state, $reset, $date, 
	$prefix, $pushnoend, $popnoend, $version) is always loaded.
*/
public class Clp
{
	/*
	********************************************************************************
	********************************************************************************
	*/

	static class CmdUniquenessComparator implements Comparator<ClpCmd>
	{
		// this is a test object, let runtime exception occur if null
		public int compare(ClpCmd cmd1,ClpCmd cmd2)
		{
		// Not a total ordering: any two commands whose required signatures differ compare as 1 in
		// both directions, so this is only good for telling duplicates apart, never for sorting. A
		// result of 0 means the two commands have the same required signature and the same options
		// on every required argument.
		int result = 1;
			// if not same string sig return 1
		boolean equals = cmd1.reqdSignature().equals(cmd2.reqdSignature());
			if (equals)
				result = 0;
			// if same string sig, result is the number of args whose options differ
			if (result == 0)
				result = compareArgOptions(cmd1,cmd2);
		return result;
		}


		public boolean equals(ClpCmd cmd1,ClpCmd cmd2)
		{
			if (compare(cmd1,cmd2) == 0)
				return true;
			else
				return false;
		}


		/**
		 * Returns how many required arguments have differing option signatures. For example, with
		 * 3 required arguments of which 2 have equal options, the result is 3 - 2 = 1. Both
		 * commands are assumed to have the same required signature, so each name resolves in both.
		 */
		private static int compareArgOptions(ClpCmd cmd1,ClpCmd cmd2)
		{
		int sameCount = 0;
		String[] argNames = cmd1.reqdSignature().tokens();
			for(int i=0; i < argNames.length; i++)
			{
				// name comes from string sig, we know it's there
			ClpCmd.Arg arg1 = cmd1.arg(argNames[i]);
			ClpCmd.Arg arg2 = cmd2.arg(argNames[i]);
			MSignature options1 = arg1.optionsSignature();
			MSignature options2 = arg2.optionsSignature();
				if (options1.equals(options2))
					sameCount++;
			}
		int result = argNames.length - sameCount;
		return result;
		}
	}
	/**
	 * Orders arguments by name using case-sensitive String.compareTo, so "Abc" and "abc" are
	 * different arguments.
	 */
	static class ArgUniquenessComparator implements Comparator<ClpCmd.Arg>
	{
		// this is a test object, let runtime exception occur if null
		public int compare(ClpCmd.Arg arg1,ClpCmd.Arg arg2)
		{
		int result = arg1.name().compareTo(arg2.name());
		return result;
		}


		public boolean equals(ClpCmd.Arg arg1,ClpCmd.Arg arg2)
		{
			if (compare(arg1,arg2) == 0)
				return true;
			else
				return false;
		}
	}
//---------------------------------------------------------------------------------
	private State iState = new State();
	private MLogging iLogger = new MLogger.System();
	// commands, matched in the order added
	private LinkedList<ClpCmd> iCmds = new LinkedList<ClpCmd>();
	// instructions to be parsed and executed
	private LinkedList<Instruction> iCmdQueue = new LinkedList<Instruction>();
	/**
	 * scriptStream joins this root directly onto relative paths, so it must either stay empty or
	 * end with the separator.
	 */
	private String iCmdFilesRoot = "";	// once set, always ends with the file separator
	// markers pushed to indicate $end should be ignored
	private Stack<String> iNoEnds = new Stack<String>();

	/**
	 * Filled by the static initializer below. If Msgs.create fails, this stays null and every
	 * message lookup fails.
	 */
	private static MAppMsg.Database AppMsgs = null;

	// current clp being executed so ClpCmd subclasses can test preconditions, etc.
	// if one thread running then one clp running
	static Clp CurClp = null;
	// current command being executed
	static ClpCmd CurCmd = null;
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	private static final String VERSION = "14-Jan-2026";
	public static final String PROGTITLE = "CLP version " + VERSION;
//---------------------------------------------------------------------------------
	static
	{
		// Runs once when the class loads, so messages exist before any Clp is constructed. A
		// failure is printed and not rethrown, so class loading still succeeds.
		try { Msgs.create(); }
		catch(Exception xcp) { System.out.println(xcp); }
	}


	static MAppMsg msg(String name) { return AppMsgs.get(name); }

	// uniqueness algorithm: commands with the same required args and the same options for each are duplicates


	static final CmdUniquenessComparator CmdComparator = new CmdUniquenessComparator();
	static final ArgUniquenessComparator ArgComparator = new ArgUniquenessComparator();
	// options use "*" for any value and tokens can't contain these
	public static final char ANYVALUE = '*';
	// use the following character to indicate option is a number
	public static final char NUMVALUE = '#';
	// use the following character to indicate only one of the items in the list
	public static final char DISCRETEVALUE = '>';
	// use the following character to indicate a state parameter is the item
	public static final char PARMVALUE = '@';
	// string used to delimit items in the option string and item string
	public static final char ITEMDELIM = ',';

	// special options for argument option values
	public static final String TRUEOPT = "true";
	public static final String FALSEOPT = "false";
	public static final String ALLOPT = "all";
	public static final String ONOPT = "on";
	public static final String OFFOPT = "off";
	public static final String NONEOPT = "none";

	public static final String LOGFILENAME = "clplog.txt";
//---------------------------------------------------------------------------------
	static final char SYSTEMCMDPREFIX = '$';
	// precede command with this char to make hidden from help listing
	static final char HIDDENCMDPREFIX = '#';

	static final String SCRIPTARG = "script";
	static final String ALLARG = "all";

	// when gettting arg options, they come as the whole line string
	// these chars separate them into sig and list string
	static final char OPTIONPREFIX = ':';

	// comment can start and end anywhere on the line
	static final char COMMENTSTART = '[';
	static final char COMMENTEND = ']';

	// names and individual items must be at least these long
	static final int MINNAMELEN = 2;
	static final int MINITEMLEN = 1;

	static final String FILENAMEOPT = "filename";
	static final String FILEPATHOPT = "filepath";

	private static final String FILEEXT = ".clp";
	private static final String INITCMDFILE = "clpinit.clp";
//---------------------------------------------------------------------------------
	private static final String $PARMARG = "$parm";
	private static final String $STATEARG = "$state";
	private static final String $RESETARG = "$reset";
	private static final String $HELPARG = "$help";
	private static final String $ENDARG = "$end";
	private static final String $PUSHNOENDARG = "$pushnoend";
	private static final String $POPNOENDARG = "$popnoend";
	private static final String $DATEARG = "$date";
	private static final String $PREFIXARG = "$prefix";
	private static final String $VERSIONARG = "$version";
	private static final String REMOVEARG = "remove";
//---------------------------------------------------------------------------------
	private static final String PROMPT = "> ";
	private static final String SYSTEMPPROMPT = "$" + PROMPT;
	private static final String CUSTOMOPT = "custom";
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	static void clpThrowError(String msg) throws Exception
	{
	MString work = new MString(msg);
		work.capFirstChar();
	throw new Exception(work.toString());
	}


	static class PreConditionXcp extends Exception
	{
		PreConditionXcp(String msg) { super(msg); }
	}


	/**
		Replaces values of command options starting with '@' with 
		corresponding state parameters.
	*/
	private static void substituteStateParms(ClpCmd matchingCmd) throws Exception
	{
		// Option values are changed in place, so after this runs the matched command holds the
		// substituted text rather than the "@name" form.
		for(ClpCmd.Arg anArg : matchingCmd.args())
		{
		LinkedList<ClpCmd.Option> options = anArg.options();
			for(ClpCmd.Option option : options)
			{
			LinkedList<MString> values = option.values();
				if (values != null)
					// go through values looking for '@' char
					for(MString value : values)
					{
						// indicates state parm to follow
						if (value.charAt(0) == PARMVALUE)
						{
							// take '@' off
							value.trimHead(PARMVALUE);
						Object stateParm = matchingCmd.clp().state().parm(value.toString());
							if (stateParm == null)
							{
							MAppMsg msg = msg(Msgs.STATEPARM_NOT_FOUND);
								clpThrowError(msg.format(value.toString()));
							}
							else if (stateParm instanceof String)
								// change value to be the parm
								value.assign((String)stateParm);
							else
							{
							MAppMsg msg = msg(Msgs.INVALID_STATEPARM);
								clpThrowError(msg.format(value.toString()));
							}
						}
					}
			}
		}
	}
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	/**
		Can be referenced by clp commands.
	*/
	public static class State
	{
		private TreeMap<String,Object> iParms = new TreeMap<String,Object>();

		public static final String PREFIXPARM = "$prefix";	// these map directly to options of the $prefix command
		public static final String ROOTPARM = "$rootfolder";
		public static final String NOENDSPARM = "$noends";	// holds count of no end markers used


		public State() { resetParms(); }

		/**
		 * Names are trimmed and stored lowercased, so lookups ignore case. Names starting with '$'
		 * are reserved for system parms and are rejected here. An empty or blank name throws from
		 * charAt(0).
		 */
		public void putParm(String name,Object parm) throws Exception
		{
			name = name.trim();
			if (name.charAt(0) == SYSTEMCMDPREFIX)
			{
			MAppMsg msg = AppMsgs.get(Msgs.INVALID_STATE_OPERATION);
				clpThrowError(msg.format(name));
			}
			else
				iParms.put(name.toLowerCase(),parm);
		}


		/**
		 * The lookup key is lowercased, so parms stored through putSysParm are only found if their
		 * names are already lowercase, as the system constants are.
		 */
		public Object parm(String name)
		{ return iParms.get(name.toLowerCase()); }


		public void removeParm(String name) throws Exception
		{
			// The '$' check uses the trimmed name, but the removal uses the untrimmed lowercased
			// name, so surrounding spaces make the removal match nothing.
			if (name.trim().charAt(0) == SYSTEMCMDPREFIX)
			{
			MAppMsg msg = AppMsgs.get(Msgs.INVALID_STATE_OPERATION);
				clpThrowError(msg.format(name));
			}
			else
				iParms.remove(name.toLowerCase());
		}


		/**
			Overridden classes should call this method first before resetting 
			their specific parms.
		*/
		public void resetParms()
		{
			iParms.clear();
			// The prefix parm is restored to the default "filename" style, and the root is
			// restored to the working directory. This also discards any root set by
			// setScriptsRoot.
			iParms.put(PREFIXPARM,FILENAMEOPT);
			iParms.put(ROOTPARM,System.getProperty("user.dir"));
			// if this is begin sequence CurClp not set yet
			if (CurClp == null)
				iParms.put(NOENDSPARM,0);
			else
				iParms.put(NOENDSPARM,CurClp.iNoEnds.size());
			resetCustomParms();
		}


		/**
			Override this to reset any custom parms.
		*/
		public void resetCustomParms()
		{}


		public String toString()
		{
		MString str = new MString("parms:\r\n");
		Set<Map.Entry<String,Object>> mappings = iParms.entrySet();
		int count = 0;
			for(Map.Entry<String,Object> entry : mappings)
			{
				// The blank line is added only once, before the first entry. An empty map yields
				// just the header.
				if (count++ == 0)
					str.concat("\r\n");
			Object obj = entry.getValue();
				if (obj instanceof String || obj instanceof MString)
					str.concat("   " + entry.getKey() + ":" + entry.getValue());
				else
				{
				String name = obj.getClass().getName();
					str.concat("   " + entry.getKey() + ":" + name);
				}
			}
		return str.toString();
		}



		/**
			Put a system parm.
		*/
		void putSysParm(String name,Object parm) throws Exception
		{
			// Bypasses the '$' check and the lowercasing done in putParm, which is how the system
			// commands write their reserved parms.
			name = name.trim();
			iParms.put(name,parm);
		}


		TreeMap<String,Object> parms() { return iParms; }
	}
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	/**
		Constructed by application to start the clp.<br>
		<b><i>Note:</b></i> no commands should be loaded into clp if subclass constructor 
		creates command.
	*/
	public Clp(State state,boolean logStart) throws Exception
	{
		// Set first, so State.resetParms and the commands can reach this instance during
		// construction.
		CurClp = this;
		iState = state;
		if (logStart == false)
			iLogger = new MLogger.Empty();
		// The log file is overwritten on every construction.
		iLogger.setLinked(new MLogger.File(LOGFILENAME,false));	// false = don't append

		iLogger.writeln(PROGTITLE);
		iLogger.writeln("Loading basic commands:");
		// System commands are added before any custom ones. Matching follows the order in which
		// commands were added, so these are always tried first.
		addCmd(new EndCmd());
		addCmd(new ShowHelpCmd());
		addCmd(new SetParmCmd());
		addCmd(new PushNoEndCmd());
		addCmd(new PopNoEndCmd());
		addCmd(new ResetStateCmd());
		addCmd(new ShowStateCmd());
		addCmd(new ShowDateCmd());
		addCmd(new SetPrefixCmd());
		addCmd(new ShowVersionCmd());
		iLogger.writeln("Adding custom commands:");
	}


	/**
		Returns name of class.
	*/
	public String name() { return this.getClass().getName(); }


	public State state() { return iState; }


	public MLogging logger() { return iLogger; }


	public void setLogger(MLogging logger) throws Exception
	{ iLogger = logger; }


	/**
	 * Duplicates are decided by CmdComparator: the same required signature and the same options.
	 * On a duplicate, an error is thrown and the list is unchanged. Otherwise the command is bound
	 * to this Clp.
	 */
	public void addCmd(ClpCmd cmd) throws Exception
	{
	String prefix = logger().prefix();
		logger().setPrefix("   " + prefix);
		logger().writeln(cmd.toString());
		logger().setPrefix(prefix);

	int result = 1;
		Iterator<ClpCmd> iter = iCmds.iterator();
		// Stops at the first existing command that compares equal.
		while(result != 0 && iter.hasNext())
		{
		ClpCmd aCmd = iter.next();
			result = CmdComparator.compare(aCmd,cmd);
		}
		if (result == 0)
		{
		MAppMsg msg = AppMsgs.get(Msgs.DUPLICATE_CMD);
			clpThrowError(msg.format(cmd.desc()));
		}
		else
		{
			cmd.setClp(this);
			iCmds.add(cmd);
		}
	}


	/**
		Can be used to combine command classes.
	*/
	public void addCmds(Clp other) throws Exception
	{
		// Each command is rebound to this Clp by addCmd. The first duplicate throws and leaves the
		// rest unadded.
		for(ClpCmd aCmd : other.iCmds)
			addCmd(aCmd);
	}


	/**
		Returns the first one found.
	*/
	public ClpCmd cmd(String desc) throws Exception
	{
	// Compared case-insensitively against the description only, so the first command with that
	// description wins. Throws if there is none.
	ClpCmd result = null;
		Iterator<ClpCmd> iter = iCmds.iterator();
		while(result == null && iter.hasNext())
		{
		ClpCmd cmd = iter.next();
			// ClpCmd desc is the command description without args and their options
			if (cmd.desc().equalsIgnoreCase(desc))
				result = cmd;
		}
		if (result == null)
		{
		MAppMsg msg = AppMsgs.get(Msgs.CMD_NOT_FOUND);
			clpThrowError(msg.format(desc));
		}
	return result;
	}


	public String cmdFilesRoot()
	{ return iCmdFilesRoot; }


	/**
		Processes command lines from the physical console.<br>
		This should not be called if calling program doesn't get input from
		console.
	*/
	public void processConsole(boolean startupHelp) throws Exception
	{
	// Never returns normally. The only way out is $end calling System.exit. Any exception from a
	// line is logged, and the prompt is shown again.
	int count = 0;
		check();
	BufferedReader stdio = new BufferedReader(new InputStreamReader(System.in));
	String[] block = new String[1];
		while(true)
		{
			if (startupHelp)
			{
				execLine($HELPARG);
				startupHelp = false;
			}
			else if (count == 0)
				System.out.println("Enter $help for command list");
			else
				System.out.print("");
			try
			{
				System.out.print(SYSTEMPPROMPT);
				block[0] = stdio.readLine();
				// The end of the input ends the session.
				if (block[0] == null)
					block[0] = $ENDARG + " " + ALLARG;
				// An empty block name marks console input, and doCmdQueue then uses the plain
				// prompt as the log prefix.
				execBlock("",block);
				count++;
			}
			catch(Exception xcp)
			{
				// log the error and keep reading
				iLogger.writeln(Utility.xcpMsg(xcp));
				count++;
			}
		}
	}


	/**
		Pass a line to be parsed and executed.
	*/
	public void execLine(String line) throws Exception
	{
	String[] block = new String[1];
		block[0] = line;
		execBlock("",block);
	}


	/**
	 * The lines are queued ahead of any pending work and then run. The first error is logged, not
	 * thrown.
	 */
	public void execBlock(String name,String[] lines) throws Exception
	{
		addToQueue(name,lines);
	String msg = doCmdQueue();
		if (msg != null)
			iLogger.writeln(msg);
	}


	public void execFile(String relPath) throws Exception
	{
	// A null stream means the file could not be opened, for example a missing file.
	InputStream stream = scriptStream(relPath);
		if (stream == null)
		{
		MAppMsg msg = AppMsgs.get(Msgs.CMDFILE_NOT_FOUND);
			throw new Exception(msg.format(relPath));
		}
		else
		{
		LinkedList<String> list = Utility.readTextFileFromStream(stream);
		stream.close();
		String[] lines = list.toArray(new String[list.size()]);
			execBlock(relPath,lines);
		}
	}
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	// builds a command string from named args and executes it as a line
	public static class DynamicCmd
	{
		/**
		 * Arguments are joined as "name:value " pieces. For example, addArg("x","1",false)
		 * followed by addArg("y",null,false) builds "x:1 y". execute trims the trailing space.
		 */
		private Clp iClp = null;
		private String iName = "";
		private MString iCmdStr = new MString();
		private LinkedList<String> iArgNames = new LinkedList<String>();

		public DynamicCmd(Clp clp,String name) throws Exception
		{ iClp = clp; iName = name; }


		public String name() { return iName; }


		/**
			Appends to the command string.
		*/
		public void addArg(String argName,String value,boolean isDelimitedValue)
			throws Exception
		{
		boolean added = iArgNames.add(argName);
			if (added)
			{
				// Adds a separator only when the previous piece did not already end with one.
				if (iCmdStr.length() > 0 && iCmdStr.endsWith(' ') == false)
					iCmdStr.concat(' ');
				iCmdStr.concat(argName);
				if (value != null)
				{
					iCmdStr.concat(OPTIONPREFIX);
					if (isDelimitedValue)
						iCmdStr.concat("\"" + value + "\"" + ' ');
					else
						iCmdStr.concat(value + ' ');
				}
			}
			else
			{
			MAppMsg msg = AppMsgs.get(Msgs.DUPLICATE_ARG);
				clpThrowError(msg.format(argName));
			}
		}


		public void execute() throws Exception
		{ iClp.execLine(iCmdStr.trimWhitespace().toString()); }


		public String toString()
		{ return iCmdStr.toString(); }
	}
/*
********************************************************************************
********************************************************************************
*/
	public String toString()
	{
	String str = name() + ": " + iCmds.size() + " commands, scripts root:" + iCmdFilesRoot;
	return str;
	}


	void setState(State state) { iState = state; }


	/**
	 * The root must be an existing directory. For example, "/s" is stored as "/s/", and the same
	 * value is written to the root system parm.
	 */
	void setScriptsRoot(File file) throws Exception
	{
		if (file.isDirectory() == false)
		{
		MAppMsg msg = AppMsgs.get(Msgs.INVALID_ROOT);
			clpThrowError(msg.format(file.getAbsolutePath()));
		}
		else
		{
			iCmdFilesRoot = file.getAbsolutePath();
			if (iCmdFilesRoot.endsWith(File.separator) == false)
				iCmdFilesRoot = iCmdFilesRoot + File.separator;
			iState.putSysParm(State.ROOTPARM,iCmdFilesRoot);
		}
	}


	/**
	 * The init script is optional. If it is missing, nothing happens. In contrast, runStartScript
	 * treats a missing file as an error.
	 */
	void runInitScript() throws Exception
	{
	InputStream stream = scriptStream(INITCMDFILE);
		if (stream != null)
		{
		LinkedList<String> list = Utility.readTextFileFromStream(stream);
			stream.close();
		String[] lines = list.toArray(new String[list.size()]);
			execBlock(INITCMDFILE,lines);
		}
	}


	void runStartScript(String name) throws Exception
	{
	InputStream stream = scriptStream(name);
		if (stream != null)
		{
		LinkedList<String> list = Utility.readTextFileFromStream(stream);
			stream.close();
		String[] lines = list.toArray(new String[list.size()]);
			execBlock(name,lines);
		}
		else
		{
		MAppMsg msg = AppMsgs.get(Msgs.CMDFILE_NOT_FOUND);
			clpThrowError(msg.format(name));
		}
	}


	/**
		Performs a check of the commands list to make sure CLP same.
	*/
	protected void check() throws Exception
	{
	// All commands must point at the same Clp. The first command's Clp is the reference.
	Clp firstClp = null;
		for(ClpCmd cmd : iCmds)
		{
			if (firstClp == null)
				firstClp = cmd.clp();
			if (firstClp != cmd.clp())
			{
			MAppMsg msg = AppMsgs.get(Msgs.DIFF_CLPS);
				clpThrowError(msg.format(firstClp.name(),cmd.clp().name()));
			}
		}
	}


	/**
		Opens a script file, adding the extension and the scripts root as needed.
		Returns null if the file can't be opened.
	*/
	private InputStream scriptStream(String path)
	{
	InputStream stream = null;
		try
		{
			if (path.endsWith(FILEEXT) == false)
				path = path + FILEEXT;
			if (path.startsWith(File.separator) == false)
				path = iCmdFilesRoot + path;
			stream = new FileInputStream(path);
		}
		// file not found or not readable, return null
		catch(Exception e) {}
	return stream;
	}


	/**
		Parses queued command lines and executes the matching commands.
	*/
	private String doCmdQueue() throws Exception
	{
	String errMsg = null;
		while(iCmdQueue.size() > 0 && errMsg == null)
		{
		Instruction instr = iCmdQueue.getFirst();
			// indicate beginning of block with "" prefix
		String prefix = instr.block() + PROMPT;
			// Only script lines get a file prefix. With "filename", everything up to the last
			// separator is removed. With "none", the prefix is dropped. Any other value keeps the
			// full path.
			if (prefix.equals(PROMPT) == false)
			{
			String parm = (String) state().parm(State.PREFIXPARM);
				if (parm.equals(Clp.NONEOPT))
					prefix = "";
				else if (parm.equals(Clp.FILENAMEOPT))
				{
				int index = prefix.lastIndexOf(File.separator);
					if (index > 0)
						prefix = prefix.substring(index + 1);
				}
			}
			iLogger.setPrefix(prefix);
			// it's a comment, ignore it
			if (instr.line().length() == 0 || instr.line().charAt(0) == COMMENTSTART)
			{
				iCmdQueue.removeFirst();
				// don't say anything
			}
			else
			{
				// Removed before running, so a failing instruction is not retried. It also lets a
				// script queued by tryFile run next.
				iCmdQueue.removeFirst();
				try
				{
				ClpCmd.ParsingResult pResult = ClpCmd.ParsingResult.parseLine(instr.line());
				logger().writeln(pResult.parsedString().toString());
				ClpCmd matchingCmd = null;
					// scan all commands looking for a match
					Iterator<ClpCmd> cmds = iCmds.iterator();
					// The first matching command in insertion order wins. Its arguments are filled
					// from the parsed line.
					while(matchingCmd == null && cmds.hasNext())
					{
					ClpCmd aCmd = cmds.next();
						if (pResult.matches(aCmd))
						{
							matchingCmd = aCmd;
							pResult.fill(matchingCmd);
						}
					}
					if (matchingCmd != null)
					{
						instr.setCmd(matchingCmd);
						// The order matters: '@' values are substituted before the preconditions
						// check them and before execute uses them.
						substituteStateParms(matchingCmd);
						matchingCmd.doPreConds();
						instr.execute();
					}
					else
						errMsg = tryFile(pResult.parsedString().toString());
				}
				catch(PreConditionXcp xcp)
				{
					errMsg = Utility.xcpMsg(xcp);
				}
				catch(Exception xcp)
				{
				MAppMsg msg = AppMsgs.get(Msgs.RUNTIME_ERROR);
					errMsg = msg.format(Utility.xcpMsg(xcp));
				}
			}
		}
		if (errMsg != null)
			iCmdQueue.clear();
	return errMsg;
	}


	/**
		Consider line to be a command file name.
	*/
	private String tryFile(String line) throws Exception
	{
	String errMsg = null;
	InputStream stream = null;
		stream = scriptStream(line);
		if (stream != null)
		{
			// The ".clp" is added only to the block name, so the log prefix shows the file name.
			line = line + FILEEXT;
		LinkedList<String> list = Utility.readTextFileFromStream(stream);
			stream.close();
		String[] lines = list.toArray(new String[list.size()]);
			addToQueue(line,lines);
		}
		else
		{
		MAppMsg msg = AppMsgs.get(Msgs.INVALID_CMD);
			errMsg = msg.format(line);
		}
	return errMsg;
	}


	/**
		Inserts the non-empty lines at the front of the instruction queue, keeping their order.<br>
		If block is non-blank it represents a filename being executed.
	*/
	void addToQueue(String block,String[] lines)
	{
		// The lines are walked backwards with addFirst, so they keep their order and run before
		// whatever was already queued. This is what lets a nested script finish before the rest of
		// its caller. For example, queuing a,b ahead of c gives a,b,c.
		for(int i=lines.length-1; i >= 0; i--)
		{
		String line = lines[i].trim();
			if (line.length() > 0)
			{
			Instruction instr = new Instruction(line,block);
				iCmdQueue.addFirst(instr);
			}
		}
	}
//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
	private class Instruction
	{
		private String iLine = null;
		// if non-blank block is command file name
		private String iBlock = "";
		private ClpCmd iCmd = null;

		Instruction(String line,String block)
		{ iLine = line; iBlock = block; }

		String line() { return iLine; }

		void setCmd(ClpCmd cmd) { iCmd = cmd; }

		String block() { return iBlock; }

		/**
		 * The logger prefix is restored even when the command throws, so a command's indentation
		 * does not leak into later lines.
		 */
		void execute() throws Exception
		{
		String prefix = iLogger.prefix();
			try
			{ iCmd.execute(); }
			finally
			{ iLogger.setPrefix(prefix); }
		}

		public String toString()
		{ return iBlock + ": " + iLine; }
	}


	/**
		This command shows the commands available.
	*/
	private class ShowHelpCmd extends ClpCmd
	{
		private ShowHelpCmd() throws Exception
		{
			super("list commands");
			add(new Arg($HELPARG,false));
		}


		public void execute() throws Exception
		{
		String prefix = iLogger.prefix();
			iLogger.setPrefix(prefix + "   ");
		// Sorted for display only. The match order in iCmds is unchanged.
		TreeSet<ClpCmd> ordered = new TreeSet<ClpCmd>(new ClpCmd.CmdOrderer());
			ordered.addAll(iCmds);
			iLogger.writeln("Commands:",false);
			for(ClpCmd cmd : ordered)
				iLogger.writeln(cmd.toString(),false);
			iLogger.setPrefix(prefix);
		}
	}


	/**
		This command resets the state parameters.
	*/
	private class ResetStateCmd extends ClpCmd
	{
		public ResetStateCmd() throws Exception
		{
			super("reset state parameters");
			add(new Arg($RESETARG,false));
			Arg arg = arg($RESETARG);
				arg.add(new ClpCmd.Option(DISCRETEVALUE + ALLARG));
				arg.add(new ClpCmd.Option(DISCRETEVALUE + CUSTOMOPT));
		}


		public void execute() throws Exception
		{
		// "all" resets every parm, including the system ones. "custom" only calls
		// resetCustomParms.
		String option = arg($RESETARG).firstOptionValue();
			if (option.equalsIgnoreCase(ALLARG))
				clp().state().resetParms();
			else
				clp().state().resetCustomParms();
		}
	}


	/**
		This command sets the specified state parameter. If parm not there it gets added.
	*/
	private class SetParmCmd extends ClpCmd
	{
		public SetParmCmd() throws Exception
		{
			super("set or remove state parameter");
			add(new Arg($PARMARG,false));
			Arg arg = arg($PARMARG);
				arg.add(new ClpCmd.Option("*parm name" + ITEMDELIM + "*parm value"));
				arg.add(new ClpCmd.Option("*parm name"));
			add(new Arg(REMOVEARG,true));
		}


		public void execute() throws Exception
		{
		// With only a name given, the parm is stored as an empty string.
		String[] values = arg($PARMARG).optionValues();
		String value2 = "";
			if (values.length == 2)
				value2 = values[1];
			// With "remove", only the name is used. System names starting with '$' are refused by
			// State.
			if (supplied(REMOVEARG))
			{
			String parm = arg($PARMARG).firstOptionValue();
				clp().state().removeParm(parm);
			}
			else
				clp().state().putParm(values[0],value2);
		}
	}


	/**
		This command lists the current state parameters.
	*/
	private class ShowStateCmd extends ClpCmd
	{
		public ShowStateCmd() throws Exception
		{
			super("list state parameters");
			add(new Arg($STATEARG,false));
		}


		public void execute() throws Exception
		{
		String prefix = iLogger.prefix();
			iLogger.setPrefix(prefix + "   ");
		TreeMap<String,Object> parms = clp().state().parms();
		Set<Map.Entry<String,Object>> mappings = parms.entrySet();
			for(Map.Entry<String,Object> entry : mappings)
			{
			Object obj = entry.getValue();
				if (obj instanceof String || obj instanceof MString)
					Clp.this.logger().writeln(entry.getKey() + ":" + entry.getValue(),false);
				else
					iLogger.writeln(entry.getKey() + ":" + obj.toString(),false);
			}
			iLogger.setPrefix(prefix);
		}
	}


	/**
		This command ends the CLP session.
	*/
	private class EndCmd extends ClpCmd
	{
		public EndCmd() throws Exception
		{
			super("end CLP");
			add(new Arg($ENDARG,false));
			add(new Arg(ALLARG,true));
		}


		public void execute() throws Exception
		{
			// there are no no ends on the stack
			if (iNoEnds.size() == 0)
				System.exit(0);
			// whether there are or not, this forces exit
			else if (supplied(ALLARG))
			{
				iNoEnds.clear();
				System.exit(0);
			}
		}
	}


	/**
		This command shows the date.
	*/
	private class ShowDateCmd extends ClpCmd
	{
		public ShowDateCmd() throws Exception
		{
			super("show date/time");
			add(new Arg($DATEARG,false));
		}


		public void execute() throws Exception
		{
		Calendar now = new GregorianCalendar();
			Clp.this.logger().writeln(now.getTime().toString(),false);
		}
	}


	/**
		This command pushes a No End marker on the stack.
	*/
	private class PushNoEndCmd extends ClpCmd
	{
		public PushNoEndCmd() throws Exception
		{
			super("push ignore $end");
			add(new Arg($PUSHNOENDARG,false));
		}


		public void execute() throws Exception
		{
			iNoEnds.push("noend");
		String prefix = Clp.this.logger().prefix();
			Clp.this.logger().setPrefix(prefix + "   ");
			Clp.this.logger().writeln("Stack size: " + iNoEnds.size());
			Clp.this.logger().setPrefix(prefix);
			// Keeps the $noends parm equal to the stack depth after each push or pop.
			iState.putSysParm(State.NOENDSPARM,iNoEnds.size());
		}
	}


	/**
		This command pops a No End marker off the stack.
	*/
	private class PopNoEndCmd extends ClpCmd
	{
		public PopNoEndCmd() throws Exception
		{
			super("pop ignore $end");
			add(new Arg($POPNOENDARG,false));
		}


		public void execute() throws Exception
		{
			// Popping an empty stack throws EmptyStackException, which doCmdQueue reports as a
			// runtime error.
			iNoEnds.pop();
		String prefix = Clp.this.logger().prefix();
			Clp.this.logger().setPrefix(prefix + "   ");
			Clp.this.logger().writeln("Stack size: " + iNoEnds.size());
			Clp.this.logger().setPrefix(prefix);
			iState.putSysParm(State.NOENDSPARM,iNoEnds.size());
		}
	}


	/**
		This command changes the command file prefix in the logging output.
	*/
	private class SetPrefixCmd extends ClpCmd
	{
		private SetPrefixCmd() throws Exception
		{
			super("set command file prefix for logger");
			add(new Arg($PREFIXARG,false));
			Arg arg = arg($PREFIXARG);
				arg.add(new ClpCmd.Option(DISCRETEVALUE + NONEOPT));
				arg.add(new ClpCmd.Option(DISCRETEVALUE + FILENAMEOPT));
				arg.add(new ClpCmd.Option(DISCRETEVALUE + FILEPATHOPT));
		}


		public void execute() throws Exception
		{
		String option = arg($PREFIXARG).firstOptionValue();
			// Stored as a system parm. doCmdQueue reads it to build the log prefix for script
			// lines.
			clp().state().putSysParm(State.PREFIXPARM,option);
		}
	}


	/**
		This command shows the CLP version.
	*/
	private class ShowVersionCmd extends ClpCmd
	{
		public ShowVersionCmd() throws Exception
		{
			super("show CLP version");
			add(new Arg($VERSIONARG,false));
		}


		public void execute() throws Exception
		{
			Clp.this.logger().writeln(PROGTITLE);
		}
	}
/*
********************************************************************************
********************************************************************************
*/
	static class Msgs
	{
		static final String INVALID_CMD = "invalid-cmd";
		static final String INVALID_ARG = "invalid-arg";
		static final String INVALID_ARG_NAME = "invalid-arg-name";
		static final String DUPLICATE_CMD = "duplicate-cmd";
		static final String DUPLICATE_CMD_DESC = "duplicate-cmd-desc";
		static final String DUPLICATE_OPTION = "duplicate-option";
		static final String DUPLICATE_ITEM = "duplicate-item";
		static final String DUPLICATE_ARG = "duplicate-arg";
		static final String INVALID_ITEM = "invalid-item";
		static final String OPTION_NOT_STATEPARM = "option-not-parm";
		static final String INVALID_ROOT = "invalid-root";
		static final String INVALID_DISCRETE_OPTION = "invalid-disc-option";
		static final String INVALID_OPTION = "invalid-option";
		static final String INVALID_STATEPARM = "invalid-stateparm";
		static final String CMD_DESC_EMPTY = "cmd-desc-empty";
		static final String CMD_NOT_FOUND = "cmd-not-found";
		static final String STATEPARM_NOT_FOUND = "parm-not-found";
		static final String FAILED_PRECOND = "failed-precond";
		static final String INVALID_STATE_OPERATION = "invalid-state-operation";
		static final String DIFF_CLPS = "diff-clps";
		static final String EMPTY_OPTION = "empty-option";
		static final String ARG_NOT_FOUND = "arg-not-found";
		static final String NO_TYPEINDICATOR = "no-typeindicator";
		static final String NULL_PRECOND = "null-precond";
		static final String CMDFILE_NOT_FOUND = "cmdfile-not-found";
		static final String RUNTIME_ERROR = "runtime-error";


		/**
		 * In each text, "%1" and "%2" are filled by MAppMsg.format with the arguments, in order.
		 */
		static void create() throws Exception
		{
			AppMsgs = new MAppMsg.Database();
			AppMsgs.add(new MAppMsg(INVALID_CMD,
				"Command not recognized and command file not found: %1",true));
			AppMsgs.add(new MAppMsg(DUPLICATE_CMD,"Duplicate command: %1",true));
			AppMsgs.add(new MAppMsg(DUPLICATE_CMD_DESC,"Duplicate command description: %1",true));
			AppMsgs.add(new MAppMsg(DUPLICATE_OPTION,"Duplicate option: argument %1, option %2",true));
			AppMsgs.add(new MAppMsg(DUPLICATE_ITEM,"Duplicate option item: %1",true));
			AppMsgs.add(new MAppMsg(DUPLICATE_ARG,"Duplicate argument: %1, %2",true));
			AppMsgs.add(new MAppMsg(INVALID_ARG_NAME,
				"Argument name must not begin with type indicator: %1, %2",true));
			AppMsgs.add(new MAppMsg(INVALID_ARG,"Argument length must >= " +
				MINNAMELEN + ": %1, %2",true));
			AppMsgs.add(new MAppMsg(INVALID_ITEM,"Item length must >= " + MINITEMLEN + ": %1",true));
			AppMsgs.add(new MAppMsg(INVALID_DISCRETE_OPTION,
				"Discrete option must have only one item: %1",true));
			AppMsgs.add(new MAppMsg(INVALID_OPTION,"Invalid argument option %1: %2",true));
			AppMsgs.add(new MAppMsg(INVALID_STATEPARM,
				"State parameter accessed by " + Clp.PARMVALUE + " option must be a string: %1",true));
			AppMsgs.add(new MAppMsg(NO_TYPEINDICATOR,
				"Missing type indicator for option %1 for command: %2",true));
			AppMsgs.add(new MAppMsg(CMD_DESC_EMPTY,"Command description empty: %1",true));
			AppMsgs.add(new MAppMsg(CMD_NOT_FOUND,"Command not found: %1",true));
			AppMsgs.add(new MAppMsg(STATEPARM_NOT_FOUND,"State parameter not found: %1",true));
			AppMsgs.add(new MAppMsg(FAILED_PRECOND,"Failed pre-condition: %1",true));
			AppMsgs.add(new MAppMsg(INVALID_ROOT,"Invalid scripts root: %1",true));
			AppMsgs.add(new MAppMsg(INVALID_STATE_OPERATION,"Can not change system state parameter: %1",true));
			AppMsgs.add(new MAppMsg(DIFF_CLPS,"CLP must be the same for all commands: %1, %2",true));
			AppMsgs.add(new MAppMsg(EMPTY_OPTION,"No option found",true));
			AppMsgs.add(new MAppMsg(NULL_PRECOND,"Attempt to add null precondition: %1",true));
			AppMsgs.add(new MAppMsg(CMDFILE_NOT_FOUND,"Command file not found: %1",true));
			AppMsgs.add(new MAppMsg(RUNTIME_ERROR,"Runtime error: %1",true));
		}
	}
}
