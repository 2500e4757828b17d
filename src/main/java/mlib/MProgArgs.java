package mlib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeSet;

import utilt.Utility;

/**
 * Program arguments parser.<BR>
 * See MCmdParser for argument syntax.<BR>
 * Since the use pattern for this class is that args need to be parsed in the beginning
 * of the application and then queried, it is not very efficient when many args are
 * to be read.
 * @see MCmdParser
 */
public class MProgArgs implements Serializable {
	private class Arg implements Comparable<Arg> {
		String iName = "";
		String iDesc = null;
		String iValues [] = null;	// any values provided
		boolean iRequired = false;
		String iDefault = null;	// default values
		boolean iSupplied = false;
		int iMaxValues = 0;
		int iMinValues = 0;
		int iNumValues = 0;
		/**
		 * NOTSUPPLIED until the constructor or parse() sets NOERROR; optional args and args with
		 * defaults start as NOERROR.
		 */
		int iStatus = NOTSUPPLIED;	// status after parse()
		
		Arg(String name, String desc,
			String def, boolean required, int minValues, int maxValues) throws Exception {
			// At this point the args are being defined but no sample values have been
			// supplied.
			iName = name;
			iDesc = desc;
			iRequired = required;
			iMinValues = minValues;
			iMaxValues = maxValues;
			iDefault = def;
			if (iDefault != null) {
				iValues = Utility.parseDelimStr(iDefault,",");
				// A default such as "all,0" counts as two values and must fit the min and max
				// values; otherwise addArg throws.
				if ((iValues.length < minValues) || (iValues.length > maxValues))
					Utility.throwError("invalid number of argument values: " + name + "," + iValues.length);
				iNumValues = iValues.length;
				iStatus = NOERROR;
			}
			
			if (!required) {
				iStatus = NOERROR;
			}
		}
		
		int parse(MCmdParser.Arguments args) {
			MCmdParser.Arg []argValues;
			// The status is reset on each parse, but iSupplied is not, so a second parse does not
			// rescan and counts iNumFound again.
			iStatus = NOERROR;
			
			// Loop through each supplied argument in the program arguments to see
			// if we have one supplied that matches this arg.  If not, the status
			// remains as being not supplied.
			argValues = args.allArgs();
			// The loop stops at the first case-insensitive name match; later repeats of the same
			// switch are ignored.
			for (int i = 0; (!iSupplied && (i < argValues.length)); i++) {
				// See if this arg matches an arg in the args list
				String argName = argValues[i].getName();
				if (argName.equalsIgnoreCase(iName))
				{
					// A switch given without values keeps the default values and count, if any.
					if (argValues[i].getValues() != null) {
						// Args with values
						iValues = argValues[i].getValues();
						iNumValues = iValues.length;
					}
					iSupplied = true;
				}
			}
			if (iSupplied) {
				// Updates the outer MProgArgs counter; this inner class is not static for that
				// reason.
				iNumFound++;
				// If we have too many, or too few values, status is invalid
				if ((iNumValues > iMaxValues) || (iNumValues < iMinValues)) {
					iStatus = INVALNUM_VALUES;
				}
			}
			else if (iRequired && iDefault == null) {
				iStatus = NOTSUPPLIED;
			}
			return iStatus;
		}
		
		// Allows sorting
		public int compareTo(Arg arg) {
			int res = 0;
			// Anything other than this instance with a null argument compares as less; names
			// compare case-sensitively, though lookups ignore case.
			if (arg != this) {
				res = -1;	// less by default
				if (arg != null) {
					res = (iName).compareTo((arg).iName);
				}
			}
			return res;
		}
		
		// To satisfy compareTo(), also has to override equals()
		public boolean equals(Object obj) {
			// If compareTo() returns 0, we have an equal
			return (this.compareTo((Arg)obj) == 0) ? true : false;
		}
		
		public String toString() {
			return iName;
		}
	}
		
	//-----------
	// Main
	//-----------
	private MCmdParser.Arguments iCmdArgs = null;		// command line arguments
	/**
	 * Transient fields are not serialized, so a deserialized object has iArgs null and needs its
	 * args defined again.
	 */
	transient private int iNumRequired = 0;
	transient private int iNumFound = 0;
	transient private String iUnknownArg = null;
	transient private ArrayList<Arg> iArgs = new ArrayList<Arg>();
	
	private static final char VALUESPREFIX = '-';		// the prefix for indicating it's an
														// argument value

	private static final char VALUESDELIM = ',';					// for splitting values into vector
	private static final int NOERROR = 0;			// arg status
	private static final int NOTSUPPLIED = 1;		// arg status
	private static final int INVALNUM_VALUES = 2;	// arg status
	private static final MCmdParser Parser = new MCmdParser(VALUESPREFIX, VALUESDELIM);

	
	//----------------
	// Test Driver
	//----------------
	public static void main(String[] args) {
		MProgArgs progArgs = new MProgArgs();
		// Test driver
		try {
			progArgs.addArg("f","Test file (no default)", null, true, 1, 1);
			progArgs.addArg("e","Flag for running as exercise", null, false, 0,0);
			progArgs.showDesc(new mlib.MLogger.System());
			boolean status = progArgs.parse(args);
			if (!status) {
				// Show errors
				progArgs.showFirstError(new mlib.MLogger.System());
			}

			// Use values supplied
			String filePath = progArgs.argValue("f", 0);
			boolean exercise = progArgs.argSupplied("e");
			
			System.out.println(exercise + " " + filePath);
		}
		catch (Exception xcp) {
			System.out.println(xcp);
		}
	}

	
	//-------------
	// Methods
	//-------------

	/**
	 * Add a switch to the arg list. For example, next to /v etc.
	 */
	public void addArg(
		String name,	// name of the arg, such as "v"
		String desc,	// desc, such as "Verbose"
		String def,	// comma-delimited default values, such as "all,0"
		boolean required,	// required arg?
		int minValues, 		// min number of values
		int maxValues) 		// max number of values
		throws Exception		// thrown if the default values don't fit min/max
	{
		Arg a = new Arg(name, desc, def, required, minValues, maxValues);
		iArgs.add(a);
		// Only required args without a default are counted, since a default already satisfies
		// them.
		if (required && (def == null))
			iNumRequired++;
	}
	
	public void removeAllArgs() {
		iArgs.clear();
		iNumRequired = 0;
		iNumFound = 0;
	}
	
	public void removeArg(String name) {
		Arg arg = findArg(name);
		if (arg != null)
			iArgs.remove(arg);
	}

	public int numFound() { return iNumFound; }
	public int numRequired() { return iNumRequired; }
	
	/**
	 * Tests if an argument was supplied in the program arguments
	 * @param name The argument, such as 'v'
	 */
	public boolean argSupplied(String name) {
		boolean supplied = false;
		
		Arg arg = findArg(name);
		if (arg != null) {
			if (arg.iStatus != NOERROR)
				return false;
			else
				supplied = arg.iSupplied || (arg.iDefault != null);
		}
		
		return supplied;
	}
	
	public int numArgValues(String name) {
		// Returns -1 both for an unknown name and for an arg whose status is not NOERROR.
		int num = -1;
		Arg arg = findArg(name);
		if (arg != null) {
			if (arg.iStatus == NOERROR)
				num = arg.iNumValues;
		}
				
		return num;	
	}
	
	public String[] arg(String name) {
		String values [] = null;
		Arg arg = findArg(name);
		if (arg != null) {
			if (arg.iStatus == NOERROR)
				values = arg.iValues;
		}
				
		return values;
	}

	/**
	 * This returns the arg NOT as a string array but as a single comma-delimited string.
	 * Useful mainly for logging who the args are.
	 */
	public String argAsString(String name) {
		String str = "";
		Arg arg = findArg(name);
		if (arg != null) {
			if (arg.iStatus == NOERROR && arg.iValues != null)
			{
				String [] argList = arg.iValues;
				int count = 0;
				for (String anArg : argList) {
					if (count++ > 0) 
						str += ",";
					str += anArg;
				}
			}
		}
		return str;
	}

	/**
	 * Returns the arg value for a specific value number for an arg.
	 */
	public String argValue(String name, int number) {
		String value = null;
		Arg arg = findArg(name);
		if (arg != null) {
			// number is zero-based; it returns null when out of range, not an exception.
			if ((arg.iStatus == NOERROR) && (arg.iNumValues > number))
				value = arg.iValues[number].trim();
		}
				
		return value;
	}
	/**
	 * This parses the args that are provided by a main() java call.
	 */
	public boolean parse(String []args) {
		boolean status = true;
		
		// With no args defined, parse does nothing and reports success.
		if (iArgs.size() > 0)
		{
			iUnknownArg = null;			// reset this
			String cmd = "";
			// The args are joined with spaces and reparsed, so an argument that itself holds
			// spaces is split by the parser.
			for (int i = 0; i < args.length; i++)
				cmd += args[i] + " ";
			// If the args are empty (no args supplied), nothing is parsed; only the
			// required args are checked below.
			if (cmd.length() > 0) {
				// Parse ONLY if we have something to parse
				iCmdArgs = Parser.parse(cmd);
				if (iCmdArgs != null) {
					// Test for unknown arguments first
					iUnknownArg = testForUnknownArg(iCmdArgs);
					if (iUnknownArg == null) {
						// Stops at the first arg in error, so later args keep the status from
						// their constructor.
						for (int i = 0; (status && (i < iArgs.size())); i++) {
							Arg arg = iArgs.get(i);
							if (arg.parse(iCmdArgs) != NOERROR)
								status = false;
						}
					}
					else {
						// We had an unknown argument... invalid status
						status = false;
					}
				}
			}
			
			// Now test for required args
			if (status)
				status = testForRequired();
		}
		
		return status;
	}
	
	/**
	 * Tests all the supplied arguments for unknown/unrecognized args.
	 * @param args The arguments supplied.
	 * @return The first unknown arg encountered, or null if all were known, or there were none supplied.
	 */
	public String testForUnknownArg(MCmdParser.Arguments args) {
		String unknown = null;
		
		MCmdParser.Arg [] argValues = args.allArgs();
		for (int i = 0; i < argValues.length; i++) {
			// See if this arg matches an arg in the args list
			boolean match = false;
			for (int j = 0; j < iArgs.size(); j++) {
				Arg arg = iArgs.get(j);
				String argName = argValues[i].getName();
				if (argName.equalsIgnoreCase(arg.iName)) {
					match = true;
					break;
				}
			}
			if (!match) {
				unknown = argValues[i].getName();
				break;
			}
		}
		
		return unknown;
	}
	
	/**
	 * Shows any errors in the parse. Call after the parse() call.
	 */
	public void showFirstError(MLogging out) {
		if (iUnknownArg == null) {
			Arg arg = null;
			for (int i = 0; i < iArgs.size(); i++) {
				arg = iArgs.get(i);
				// Reports only the first arg whose status is not NOERROR, in the order the args
				// were added.
				if (arg.iStatus != MProgArgs.NOERROR) {
					// Show error
					String msg = null;
					if (arg.iStatus == MProgArgs.NOTSUPPLIED) {
						msg = "Argument " + arg.iName + " required";
					}
					else if (arg.iStatus == MProgArgs.INVALNUM_VALUES) {
						msg = "Argument " + arg.iName + " has an invalid number of values.";
					}
					out.writeln(msg, true);
					break;
				}
			}
		}
		else {
			// We had an unknown arg; report it
			String msg = "Argument " + iUnknownArg + " is unknown.";
			out.writeln(msg, true);
		}
	}
	
	public void showDesc(MLogging out) {
		out.writeln("Arguments are:", false);
		
		// The TreeSet sorts by name through compareTo, and args whose names are equal
		// case-sensitively collapse to one line.
		TreeSet<Arg> keys = new TreeSet<Arg>();
		keys.addAll(iArgs);
		for (Arg arg : keys) {
			// iDesc must be non-null here or this throws.
			String txt = arg.iName + '-' + arg.iDesc.toString();
			if (arg.iRequired == false)
				txt += ", optional";
			out.writeln(MLogger.INDENT + txt, false);
		}
	}
	
	//-----------
	// Helpers
	//-----------
	
	// Finds an arg by name. If found, returns ref; otherwise returns null
	private Arg findArg(String name) {
		Arg arg = null;
		
		for (int i = 0; i < iArgs.size(); i++) {
			Arg a = iArgs.get(i);
			if (a.iName.equalsIgnoreCase(name)) {
				arg = a;
				break;
			}
		}
		
		return arg;
	}
	
	private boolean testForRequired() {
		boolean status = true;
		
		for (int i = 0; (status && (i < iArgs.size())); i++) {
			Arg arg = iArgs.get(i);
			if (arg.iRequired) {
				// Uses argSupplied, so a default satisfies a required arg, and an arg with a bad
				// value count fails.
				status = argSupplied(arg.iName);
			}
		}
		
		return status;
	}
}
