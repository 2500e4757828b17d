package clp;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import mlib.MAppMsg;
import mlib.MCharColl;
import mlib.MSignature;
import mlib.MString;

import utilt.Utility;

/**
 * Models one command that can be recognized by a CLP.
 * A command has a textual name (the command name and description), a list of arguments and a list of preconditions.
 * Subclasses do the work of a command (provide high-level function in a CLI) by implementing these methods:
 *   execute()    -- perform the work of the command
 */
public abstract class ClpCmd {
   /**
    * A special comparator for ordering the various commands for documentational purposes.
    * The ordering is based on the required signatures, alphabetical by command name.
    */
   static class CmdOrderer implements Comparator<ClpCmd> {
      // Implement Comparator interface
      @Override
      public int compare(ClpCmd first, ClpCmd second) {
         int result = -1;
         // Ordering compares only the required-argument signatures as text, so two commands with
         // the same required arguments compare equal whatever their names or optional arguments.
         result = first.iReqdSignature.toString().compareTo(second.iReqdSignature.toString());
         return result;
      }
   }   // class CmdOrderer

   private Clp iClp = null;
   private MString iDesc = new MString();
   private MSignature iReqdSignature = new MSignature();
   private MSignature iOptSignature = new MSignature();
   private LinkedList<Arg> iArgs = new LinkedList<Arg>();
   private LinkedList<PreCondition> iPreConds = new LinkedList<PreCondition>();

   /**
    * Parse a '[' comment tag. If the queue is not empty and the first character is a '[',
    * the contents up to the next ']' are consumed.
    * @param line the queue to parse
    */
   private static void parseComment(MCharColl.Queue line) throws Exception {
      boolean done = false;
      // Consumes everything through the first ']' inclusive; with no closing ']' the rest of the
      // line is consumed. No nesting: "[a[b]c]" stops after "b]" and leaves "c]".
      while(line.hasMore() && !done)
         done = line.pop() == ']';
   }

   public ClpCmd(String desc) throws Exception {
      // A command attaches itself to whichever CLP is current at construction, and then makes
      // itself the current command so that Arg constructors can report errors against it.
      iClp = Clp.CurClp;
      // The description must not be empty. A null description throws from length() before any
      // message is built.
      if (desc.length() == 0) {
         MAppMsg msg = Clp.msg("cmd-desc-empty");
         Clp.clpThrowError(msg.format(iClp.name()));
      }
      iDesc = new MString(desc);
      Clp.CurCmd = this;
   }

   /**
    * Get the command description.
    * @return the description
    */
   public String desc() {
      return iDesc.toString();
   }

   /**
    * Get the containing CLP.
    * @return the containing CLP
    */
   public Clp clp() {
      return iClp;
   }

   /**
    * Add a command precondition.
    * @param preCond the precondition to add
    */
   public void add(PreCondition preCond) throws Exception {
      if (preCond == null) {
         MAppMsg msg = Clp.msg("null-precond");
         Clp.clpThrowError(msg.format(getClass().getName()));
      }
      iPreConds.add(preCond);
   }

   /**
    * Add an argument definition to the command.
    * @param arg the argument to add
    * @exception Exception on error (duplicate argument)
    */
   public void add(Arg arg) throws Exception {
      int result = 1;
      Iterator<Arg> iter = iArgs.iterator();
      Arg anArg;
      // Stops at the first definition that the CLP argument comparator treats as equal to the new
      // one. An empty list leaves result at 1, so the first argument is always accepted.
      while(result != 0 && iter.hasNext()) {
         anArg = iter.next();
         result = Clp.ArgComparator.compare(anArg,  arg);
      }
      if (result == 0) {
         MAppMsg msg = Clp.msg("duplicate-arg");
         Clp.clpThrowError(msg.format(arg.name(), desc()));
      }
      // The owning command is set before the argument joins the list. The name then goes to only
      // one of the two signatures, depending on the optional flag.
      arg.setCmd(this);
      iArgs.add(arg);
      if (arg.isOptional())
         iOptSignature.add(arg.name());
      else
         iReqdSignature.add(arg.name());
   }

   /**
    * Get the definition of an argument.
    * @param name the name of the argument
    * @return the argument definition, null if it is not found
    */
   public Arg arg(String name) {
      Arg arg = null;
      // The match ignores case and keeps scanning, so if two names differ only in case the last
      // one wins. No match returns null.
      for (Arg anArg : iArgs) {
         if (anArg.name().equalsIgnoreCase(name))
            arg = anArg;
      }
      return arg;
   }

   /**
    * Initialize the command. This default implementation does nothing.
    */
   public void init() {
   }   // init()

   /**
    * Execute the command.
    */
   public abstract void execute() throws Exception;   // execute()

   /**
   * Get the full command as a string. Text looks like:
   *   <req_arg1> <req_arg2> ... [opt_arg1] [opt_arg2] --> cmd_description, n precondition(s).
   */
   @Override
   public String toString() {
      //
      // First goes required args followed by optional ones.
      // Then the desc.
      // Then maybe an indication of the number of preconditions.
      //
      MString str = new MString();
      int count = 0;
      for (Arg arg : iArgs) {
         if (!arg.isOptional()) {
            // The shared counter places a single space between any two arguments, including at the
            // boundary between the required and optional groups.
            if (count++ > 0)
               str.concat(" ");
            str.concat(arg.toString());
         }
      }
      for (Arg arg : iArgs) {
         if (arg.isOptional()) {
            if (count++ > 0)
               str.concat(" ");
            str.concat(arg.toString());
         }
      }
      str.concat(" --> " + iDesc);
      if (iPreConds.size() > 0)
         str.concat(", " + iPreConds.size() + " precondition(s)");
      // With no arguments the text starts with " --> ", and trim() strips that leading space.
      return str.toString().trim();
   }   // toString()

   /**
    * Returns true if the specified argument was supplied in a command line that referenced this command.
    * @param argName name of the argument to check
    * @return true if it was supplied.
    */
   public boolean supplied(String argName) {
      boolean supplied;
      Arg arg = arg(argName);
      // False both for an unknown name and for a defined argument that the most recent fill() did
      // not mark as supplied.
      supplied = arg != null && arg.wasSupplied();
      return supplied;
   }   // supplied()

   /**
    * Get the command required arguments signature.
    * @return the required arguments signature
    */
   MSignature reqdSignature() {
      return iReqdSignature;
   }

   /**
    * Get the command optional arguments signature.
    * @return the optional arguments signature
    */
   MSignature optSignature() {
      return iOptSignature;
   }

   /**
    * Get the list of argument definitions.
    * @return the argument list
    */
   LinkedList<Arg> args() {
      return iArgs;
   }

   /**
    * Set the containing CLP.
    * @param clp the CLP
    */
   void setClp(Clp clp) throws Exception {
      // An existing CLP is never replaced. Preconditions are always given this command's CLP,
      // which may be the one it already had, not necessarily the argument.
      if (iClp == null)
         iClp = clp;
      for (PreCondition cond : iPreConds)
         cond.setClp(iClp);
   }

   /**
    * Do all the preconditions. If any fails, an PreConditionXcp is thrown.
    */
   void doPreConds() throws Exception {
      for (PreCondition preCond : iPreConds) {
         // Preconditions run in the order they were added. The first non-null result stops the
         // loop, so later preconditions are not evaluated.
         String result = preCond.result();
         if (result != null) {
            MAppMsg msg = Clp.msg("failed-precond");
            throw new Clp.PreConditionXcp(msg.format(result));
         }
      }
   }   // doPreConds()

   /**
    * Models one command precondition. A precondition is checked before the execution
    * of the command it is associated with. Its check result is a message saying what
    * occurrence resulted in failure. If the result is null, the precondition holds.
    * Otherwise some text is returned, presumably saying what failed and why.
    */
   public static abstract class PreCondition {
      private Clp iClp = null;

      public PreCondition() {
         super();
      }

      public abstract String result() throws Exception;

      /**
       * Get the containing CLP.
       * @return the containing CLP, null if not known yet
       */
      public Clp clp() {
         return iClp;
      }

      /**
       * Set the containing CLP.
       * @param clp the CLP
       */
      void setClp(Clp clp) {
         iClp = clp;
      }
   }

   /**
    * Models a command argument definition.
    * A command argument has a name, an optional flag and a list of options.
    */
   public static class Arg {
      private ClpCmd iCmd = null;
      private MString iName = new MString();
      private boolean iOptional = false;
      private LinkedList<Option> iOptions = new LinkedList<Option>();

      private boolean iSupplied = false; // used to record if supplied in a command line.

      /**
       * Parse the next argument definition from a text line.
       * Syntax looks like this:
       *   [name] [:opt1 sep opt2 ... ]
       * where 'sep' is ','.
       * Square braces can appear within a definition.
       * @param line the text line to parse
       * @return a parsed arg, {@code null} if no argument is available and there was no error.
       * @exception Exception on error
       */
      static Arg parse(MCharColl.Queue line) throws Exception {
         Arg arg = new Arg();
         line.popWhitespace();
         boolean done = false;
         // Reads one whitespace-delimited token. Comment tags and ":" option groups can appear
         // anywhere inside it. Every other non-space character is added to the name.
         while(line.hasMore() && !done) {
            char next = line.peek();
            if (next == '[') {
               parseComment(line);
               continue;
            }
            if (next == ':') {
               // Option.parse throws on an empty option, so this null check never sees null from
               // the parse code shown here.
               Option option = Option.parse(line);
               if (option != null)
                  arg.iOptions.add(option);
               continue;
            }
            if (!Character.isWhitespace(next)) {
               arg.iName.concat(next);
               line.pop();
               continue;
            }
            done = true;
          }
         // A token that holds only comments or options has no name and is reported as no argument.
         // Callers use null to stop reading.
         if (arg.iName.length() == 0)
            arg = null;
         return arg;
      }   // parse()

      /**
       * Create a basic argument.
       * @param name the argument name (string type)
       * @param optional whether it's optional
       * @exception Exception on error
       */
      public Arg(String name, boolean optional) throws Exception {
         // Names shorter than two characters are rejected. Clp.CurCmd must already be set, meaning
         // a ClpCmd has been constructed, or building the error message fails.
         if (name.length() < 2) {
            MAppMsg msg = Clp.msg("invalid-arg");
            Clp.clpThrowError(msg.format(name, Clp.CurCmd.desc()));
         }
         iName = new MString(name).toLowerCase();
         char type = iName.charAt(0);
         // Names are lowercased and must not begin with a type indicator. Those characters are
         // reserved for option items.
         boolean hasType = type == '*' || type == '#' || type == '>' || type == '@';
         if (hasType) {
            MAppMsg msg = Clp.msg("invalid-arg-name");
            Clp.clpThrowError(msg.format(iName.toString(), Clp.CurCmd.desc()));
         }
         iOptional = optional;
      }

      /**
       * Get the containing CLP command.
       * @return the containing command, null if not known yet
       */
      public ClpCmd cmd() {
         return iCmd;
      }

      /**
       * Get the argument name.
       * @return the argument name
       */
      public String name() {
         return iName.toString();
      }

      /**
       * Check if the argument is optional.
       * @return true if it is
       */
      public boolean isOptional() {
         return iOptional;
      }

      /**
       * Add an option to the arg definition.
       * @param option the option to add
       * @exception Exception on error
       */
      public void add(Option option) throws Exception {
         LinkedList<MString> items = option.items();
         for (MString item : items) {
            // Every item must start with one of the four type indicators. An empty item makes
            // charAt(0) throw. iCmd is null until setCmd, so a failure before the argument is
            // added to a command throws while formatting the message.
            char type = item.charAt(0);
            boolean hasType = type == '*' || type == '#' || type == '>' || type == '@';
            if (!hasType) {
               MAppMsg msg = Clp.msg("no-typeindicator");
               Clp.clpThrowError(msg.format(item.toString(), iCmd.desc()));
            }
         }
         // LinkedList.add always returns true, so a duplicate option is appended rather than
         // reported here.
         boolean added = iOptions.add(option);
         if (!added) {
            MAppMsg msg = Clp.msg("duplicate-option");
            Clp.clpThrowError(msg.format(name(), option.toString()));
         }
      }   // add()

      /**
       * Get the values of an argument's options. If there is at least one option with values,
       * a list is returned. Otherwise {@code null} is returned.
       * @return a list of the first options values it comes to, {@code null} 
       * @exception Exception on error
       */
      public String[] optionValues() throws Exception {
         String[] values = null;
         boolean done = false;
         Iterator<Option> optionIter = iOptions.iterator();
         // Only the first option that has values is used. An option whose values list is null,
         // which is the case for options built with the constructor, is skipped.
         while(!done && optionIter.hasNext()) {
            Option option = optionIter.next();
            LinkedList<MString> oValues = option.values();
            if (oValues != null && oValues.size() > 0) {
               values = new String[oValues.size()];
               Iterator<MString> valuesIter = oValues.iterator();
               int index = 0;
               while(valuesIter.hasNext()) {
                  MString work = valuesIter.next();
                  // trim('"') runs on the stored value itself, not on a copy, so the option's
                  // values stay unquoted after this call.
                  work.trim('\"');
                  values[index++] = work.toString();
               }
               done = true;
            }         // if it has values
         }            // while not done and more options
         return values;
      }   // optionValues()

      /**
       * Get the first value the argument happens to have. If there isn't one, returns
       * {@code null}. The value is returned as a string with any surrounding quotes
       * trimmed off.
       * @return the value, potentially absent
       * @exception Exception on error
       */
      public String firstOptionValue() throws Exception {
         String value = null;
         String[] values = optionValues();
         if (values != null)
            value = values[0];
         return value;
      }

      /**
       * Generate a readable form describing the argument definition.
       * @return a description string
       */
      @Override
      public String toString() {
         String str = "";
         if (iOptional)
            str += '[';
         str += iName;
         //
         // Show all the options. If there is only one, write it like this
         // name:opt
         //
         if (iOptions.size() > 0) {
            str += ':';
            // Several options are written as ":|o1|o2|". A single option is written as ":o1". For
            // example, the optional argument x with one option "#" becomes "[x:#]".
            if (iOptions.size() != 1) {
               str += '|';
               for (Option option : iOptions)
                  str += option.toString() + '|';
            } else {
               str += iOptions.getFirst();
            }
         }
         if (iOptional)
            str += ']';
         return str;
      }

      Arg() {
      }

      // accessors
      /**
       * Get the list of options.
       * @return the list of options
       */
      LinkedList<Option> options() {
         return iOptions;
      }

      /**
       * Get the signature items for all the options of the argument.
       * @return the signature items
       */
      MSignature optionsSignature() {
         MSignature sig = new MSignature();
         for (Option option : iOptions) {
            sig.add(option.signature());
         }
         return sig;
      }   // optionsSignature()

      void setCmd(ClpCmd cmd) {
         iCmd = cmd;
      }   // setCmd()

      void setSupplied(boolean supplied) {
         iSupplied = supplied;
      }   // setSupplied()

      boolean wasSupplied() {
         return iSupplied;
      }   // wasSupplied()

      /**
       * Get the values of an argument's options. If there is at least one option with values,
       * a list is returned. Otherwise <code>null</code> is returned.
       * The value is returned with any string delimiters intact.
       * @return a list of the first options values it comes to, <code>null</code> 
       * @exception Exception on error
       */
      String[] optionValuesWithQuotes() throws Exception {
         String[] values = null;
         boolean done = false;
         Iterator<Option> optionIter = iOptions.iterator();
         while(!done && optionIter.hasNext()) {
            Option option = optionIter.next();
            LinkedList<MString> oValues = option.values();
            if (oValues.size() > 0) {
               values = new String[oValues.size()];
               Iterator<MString> valuesIter = oValues.iterator();
               // The quote flags are assumed to line up one-for-one with the values, as
               // Option.parse records them. A shorter quotes list makes next() throw.
               Iterator<Boolean> quotesIter = option.iQuotes.iterator();
               int index = 0;
               while(valuesIter.hasNext()) {
                  String value = valuesIter.next().toString();
                  boolean quotes = quotesIter.next().booleanValue();
                  if (quotes)
                     value = "\"" + value + "\"";
                  values[index++] = value;
               }
               done = true;
            }      // if it has values
         }         // while not done and more options
         return values;
      }   // optionValuesWithQuotes()
   }   // class Arg

   /**
    * Models a command argument option (one of several ways to present argument values).
    * An option is a collection of <b>>, *, #</b> type items with actual argument values for type '#' items. 
    */
   public static class Option {
      private MSignature iSignature = new MSignature();
      private LinkedList<MString> iItems = new LinkedList<MString>();
      private LinkedList<MString> iValues = null;
      private LinkedList<Boolean> iQuotes = null;

      /**
       * Parse the next option from the text line. Options look like this:
       *    [:val1 sep val2 ... valn]
       * with values being #'s or *'s (# items then have real values).
       * 'sep' is ','.
       * @param line the text to parse
       * @return a filled option
       * @exception Exception on error
       */
      static Option parse(MCharColl.Queue line) throws Exception {
         // The caller has checked that the current character is ':'. It is consumed without being
         // verified.
         line.pop(); // skip beginning ':'
         Option option = new Option();
         boolean done = false ;
         //
         // Values of this option's items.
         // 
         option.iValues = new LinkedList<MString>();
         option.iQuotes = new LinkedList<Boolean>();
         MString value = new MString();
         boolean quotes = false;
         line.popWhitespace();
         while(line.hasMore() && !done) {
            char next = line.peek();
            if (next == '[') {
               parseComment(line);
               continue;
            }
            if (next == '"') {
               // A quoted section replaces any characters already collected for this value. Once
               // set, the quotes flag stays true for every later value in this option.
               value = parseQuote(line);
               quotes = true;
               continue;
            }
            if (next == ',') {
               //
               // Clear current value and reset.
               // 
               MString work = (MString)value.clone();
               option.iValues.add(work);
               option.iQuotes.add(Boolean.valueOf(quotes));
               value.clear();
               line.pop();
               continue;
            }
            if (!Character.isWhitespace(next)) {
               value.concat(next);
               line.pop();
               continue;
            }
            done = true;
         }
         // A trailing empty value is dropped. So ":a," gives just ["a"], while ":,a" gives ["",
         // "a"].
         if (value.length() > 0) {
            option.iValues.add(value);
            option.iQuotes.add(Boolean.valueOf(quotes));
         }
         // An option with no values at all, such as a bare ':', is an error.
         if (option.iValues.size() == 0) {
            MAppMsg msg = Clp.msg("empty-option");
            Clp.clpThrowError(msg.format());
         }
         return option;
      }  // parse()

      /**
       * Create a basic empty option.
       */
      public Option() {
      }

      /**
       * Create a basic option.
       * @param items option value definition items like this:
       *   item1 sep item2 sep ... sep itemn
       *   where each 'item' is a name of one type, preceded by the type indicator character.
       *   The separator is ','.
       * @exception Exception on error
       */
      public Option(String items) throws Exception {
         // Items are lowercased first. '*', '#' and '@' items add only their indicator to the
         // signature, while a '>' item adds its whole token. For example, "#n,*s" gives the
         // signature "#,*".
         items = items.toLowerCase();
         String[] tokens = Utility.strTokens(items, ',');
         MString work = new MString();
         int count = 0;
         for(String token: tokens) {
            //
            // Independent of the number of items, check that
            // the indicator chars are in place.
            //
            if (token.length() < 1) {
               MAppMsg msg = Clp.msg("invalid-item");
               Clp.clpThrowError(msg.format(token));
            }
            char indicator = token.charAt(0);
            if (indicator == '*') {
               if (count++ > 0)
                  work.concat(',');
               work.concat(indicator);
            } else if (indicator == '#') {
               if (count++ > 0)
                  work.concat(',');
               work.concat(indicator);
            } else if (indicator == '@') {
               if (count++ > 0)
                  work.concat(',');
               work.concat(indicator);
            } else if (indicator == '>') {
               // A '>' item must be the only item in its option.
               if (tokens.length > 1) {
                  MAppMsg msg = Clp.msg("invalid-disc-option");
                  Clp.clpThrowError(msg.format(items));
               }
               if (count++ > 0)
                  work.concat(',');
               work.concat(token);
            }
            // Any token is kept as an item, even one with an unknown indicator. Such a token adds
            // nothing to the signature; Arg.add rejects it later.
            iItems.add(new MString(token));
         }
         iSignature.add(work.toString());
         return;
      }  // constructor

      @Override
      public String toString() {
         return iSignature.toString();
      }

      /**
       * Get the option's signature.
       * @return the option's signature
       */
      MSignature signature() {
         return iSignature;
      }

      /**
       * Get the option's values.
       * @return a list of values
       */
      LinkedList<MString> values() {
         return iValues;
      }

      /**
       * Set the option's values.
       * @param values the values
       */
      void setValues(LinkedList<MString> values) {
         iValues = values;
      }

      /**
       * Set the option's value quotedness.
       * @param quotes the quotes list
       */
      void setQuotes(LinkedList<Boolean> quotes) {
         iQuotes = quotes;
      }

      /**
       * Get the option's value quotedness.
       * @return the quotedness list matched to the values list
       */
      LinkedList<Boolean> quotes() {
         return iQuotes;
      }

      /**
       * Get the list of items that make up the option values signature.
       * @return the item list
       */
      LinkedList<MString> items() {
         return iItems;
      }   // items()

      /**
       * Parse quoted item values. These can have embedded commas and spaces lumped together. 
       * @param line the queue to pull from
       * @return the unquoted item value
       */
      private static MString parseQuote(MCharColl.Queue line) throws Exception {
         boolean done = false;
         MString quote = new MString();
         line.pop();
         while (line.hasMore() && !done) {
            char chr = line.pop();
            done = chr == '"';
            if (!done) {
               quote.concat(chr);
            }
         }
         // Reads up to the closing quote, or to the end of the line if there is none. Whitespace
         // just inside the quotes is trimmed away.
         return quote.trimWhitespace();
      }   // parseQuote()
   }      // class Option

   /**
    * Models the command line detail that the parser must build and then match
    * against the command it refers to.
    */
   static class ParsingResult {
      private LinkedList<ClpCmd.Arg> iParsedArgs = new LinkedList<ClpCmd.Arg>();
      private MSignature iSig = null;

      // Create a completed parse result from the command line.
      static ParsingResult parseLine(String cmdLine) throws Exception {
         ParsingResult pResult = new ParsingResult();
         MCharColl.Queue line = new MCharColl.Queue(cmdLine, false);
         line.popWhitespace();
         // After a leading comment the outer loop calls Arg.parse again. The inner loop stops at
         // the first token with no name, and whitespace between tokens is skipped by the
         // popWhitespace in Arg.parse.
         while(line.hasMore()) {
            char next = line.peek();
            if (next == '[') {
               parseComment(line);
               continue;
            }
            Arg anArg = null;
            do {
               anArg = Arg.parse(line);
               if (anArg != null)
                  pResult.iParsedArgs.add(anArg);
            } while(anArg != null);
         }
         // The signature holds only the parsed argument names, separated by spaces. Option values
         // play no part in matching.
         pResult.iSig = new MSignature(pResult.toString());
         return pResult;
      }   // parseLine()

      // Does the signature of this parsed line match a command signature?
      // This presumes that the command supplied is the one associated with
      // the command line this parsing result came from, and that this
      // result is completed (through the parseLine method).
      boolean matches(ClpCmd aCmd) {
         boolean matches = true;
         // A clone is used so that removing tokens does not change this result's signature. Every
         // required name must be present, and whatever is left over must be among the optional
         // names. An empty command line matches a command with no required arguments.
         MSignature copy = (MSignature)iSig.clone();
         // first check required args
         String[] args = aCmd.reqdSignature().tokens();
         for(int i = 0; i < args.length && matches; i++) {
            boolean removed = copy.remove(args[i]);
            if (!removed)
               matches = false;
         }
         // if|while something remains in the copy, check that the
         // remaining things are in the command's copy of optional ones
         if (matches && copy.numTokens() > 0) {
            String[] tokens = copy.tokens();
            for(int i = 0; i < tokens.length && matches; i++) {
               if (!aCmd.optSignature().hasToken(tokens[i]))
                  matches = false;
            }
         }
         return matches;
      }   // matches()

      // Copy the arg data from the command line to the CLP command given.
      // This is called after this command is matched to the desired command.
      void fill(ClpCmd cmd) {
         LinkedList<Arg> args = cmd.args();
         for(Arg arg : args) {
            // Clears the supplied flags and option values left over from any previous fill before
            // the current line marks its own.
            arg.setSupplied(false);
            for(Option option : arg.options()) {
               option.setValues(null);
               option.setQuotes(null);
            }
         }
         // For each defined arg, get the item equivalent
         // for the parsed version
         // and copy the parsed items' values to the
         // defined items
         for(Arg parsedArg: iParsedArgs) {
            Iterator<Option> parsedIter = parsedArg.options().iterator();
            Arg definedArg = cmd.arg(parsedArg.name());
            // Assumes every parsed name is defined on the command, since matches() has checked
            // this; otherwise definedArg is null. Options are paired by position, so a parsed
            // argument with more options than its definition makes next() throw.
            definedArg.setSupplied(true);
            Iterator<Option> definedIter = definedArg.options().iterator();
            while(parsedIter.hasNext()) {
               Option parsedOption = parsedIter.next();
               Option definedOption = definedIter.next();
               // Shares the parsed lists instead of copying them. Later trimming by optionValues
               // therefore affects both.
               definedOption.setValues(parsedOption.values());
               definedOption.setQuotes(parsedOption.quotes());
            }      // for each parsed option
         }         // for each parsed argument
         return;
      }   // fill()

      // Does this parsing result have the given arg (gives name test only)
      boolean has(Arg arg) {
         boolean has = false;
         Iterator<Arg> iter = iParsedArgs.iterator();
         Arg anArg;
         while(!has && iter.hasNext()) {
            anArg = iter.next();
            has = arg.name().equalsIgnoreCase(anArg.name());
         }
         return has;
      }

      // Answer the string representation of this parsed result including the
      // actual substituted variable value(s) for each arg.
      MString parsedString() throws Exception {
         MString str = new MString();
         // Required first
         for(Arg arg: iParsedArgs) {
            if (!arg.isOptional()) {
               str.concat(arg.name());
               //
               // Check if the arg has values
               //
               String values[] = arg.optionValuesWithQuotes();
               if (values != null) {
                  str.concat(':');
                  for(int i = 0; i < values.length; i++) {
                     if (i > 0)
                        str.concat(',');
                     str.concat(values[i]);
                  }
               }
               str.concat(' ');
            }
         }
         // Optional next iff supplied
         for(Arg arg: iParsedArgs) {
            if (arg.isOptional() && arg.wasSupplied()) {
               str.concat(arg.name());
               String values[] = arg.optionValuesWithQuotes();
               // Unlike the required loop, this assumes supplied optional arguments always have
               // values. A null array here makes the length access throw.
               str.concat(':');
               for(int i = 0; i < values.length; i++) {
                  if (i > 0)
                     str.concat(',');
                  str.concat(values[i]);
               }
               str.concat(' ');
            }
         }
         str.trimWhitespace();
         return str;
      }   // parsedString()

      // Show the full parsing result for display along with the command
      // e.g. <arg1> ... <argn>
      @Override
      public String toString() {
         String text = "";
         int count = 0;
         for(Arg arg : iParsedArgs) {
            if (count++ > 0)
               text += " ";
            text += arg.name();
         }
         return text.trim();
      }

   }   // class ParsingResult
}      // class ClpCmd
