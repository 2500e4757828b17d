/*
 * Builds a command processor that takes over the commands of a given Clp and adds four GUI
 * commands: start a button panel, add a button, click a button by script name, and set a color
 * map. The panel and button commands share the state parameter buttonspanel, a list of MString in
 * which each element describes one panel as "panelname;" followed by "name=script=hover|" per
 * button. A panel must be defined before any button or click command, which a precondition on
 * those commands enforces. The color map command parses its argument into a ColorMap and stores it
 * under the $colormap parameter.
 */
package clp;

import java.util.LinkedList;
import java.util.StringTokenizer;

import mlib.MString;

import utilt.Utility;

class GuiClp
    extends Clp
{
	public static final String VERSION = "14-May-2024";
	
    // GUI commands:
    
    public static final String STRINGPARMDELIM = "%";
    /**
     * The state parameter and the color map argument use the same text, "$colormap".
     */
    public static final String $COLORMAPPARM = "$colormap";
    public static final String $BUTTONARG = "$button";
    public static final String $BUTTONROWARG = "$buttonrow";
    public static final String $CLICKBUTTONARG = "$clickbutton";
    public static final String $COLORMAPARG = "$colormap";
    public static final String NAMEARG = "name";
    public static final String HOVERARG = "hover";

    // Convert a parameter string delimited by % into a linked list:
    
    private static LinkedList<String> parseDelimStr(String value)
    {
        LinkedList<String> strs = new LinkedList<String>();
        
        // StringTokenizer skips empty tokens, so "a-red%%b-blue%" yields [a-red, b-blue] and an
        // empty string yields an empty list.
        StringTokenizer tken =
            new StringTokenizer(value, STRINGPARMDELIM);
        
        while (tken.hasMoreTokens())
        {
            strs.add(tken.nextToken());
        }
        
        return strs;
    }

 // Precondition requiring that a button panel has been created:
    
    private static class ButtonsPanelExists
        extends ClpCmd.PreCondition
    {
        /**
         * Returns null when the check passes and the message text when no panel list is stored;
         * only the list's existence is tested, not whether it holds a panel.
         */
        public String result()
        {
            String result = null;
        
            // Check existance of button panel:

            LinkedList<MString> panels = (LinkedList<MString>)
                clp().state().parm("buttonspanel");

            if (panels == null)
                result = toString();
    
            return result;   
        }

        public String toString()
        {
            return "no button panel found";
        }

    }

    public GuiClp(Clp clp)
            throws Exception
        {
            // This processor has its own new State; with a passed-in processor the button and color
            // map commands are added to this one, without one the caller adds its own.
            super(new State(), true);
                
            // Incorporate user supplied commands:
            if (clp != null)
            {
                // Adds the commands of the given processor to this one.
                addCmds(clp);

                addCmd(new CreateButtonPanelCmd());
                addCmd(new CreateButtonCmd());
                addCmd(new ClickButtonCmd());
                addCmd(new SetColorMapCmd());
            }
        }

    public static class CreateButtonPanelCmd
        extends ClpCmd
    {
        private CreateButtonPanelCmd()
            throws Exception
        {
            super("define button panel");

            add(new Arg($BUTTONROWARG, false));
            add(new ClpCmd.Arg(NAMEARG, true));
                Arg arg = arg(NAMEARG);
                    arg.add(new ClpCmd.Option("*" + NAMEARG));
        }
        
        public void execute()
            throws Exception
        {
            String name = "";
            // The name may be absent; an unnamed panel then begins with a bare ";".
            if (supplied(NAMEARG))
            {
                MString work = new MString(
                        arg(NAMEARG).firstOptionValue());
                
                work.trim('"');
                name = work.toString();
            }

            LinkedList<MString> panels = (LinkedList<MString>)
                clp().state().parm("buttonspanel");
            
            // The first panel creates the list; putParm below stores it, and for later panels puts
            // the same list back.
            if (panels == null)
            {
                panels = new LinkedList<MString>();
            }
            
            // Start a new panel:
            
            MString panelStr = new MString(name + ";");
            // Each panel is a new element; named Main it starts as "Main;", and later buttons are
            // appended to it.
            panels.add(panelStr);
            
            clp().state().putParm(
                    "buttonspanel",
                    panels);
        }
    }

    public static class CreateButtonCmd
        extends ClpCmd
    {
        private CreateButtonCmd()
            throws Exception
        {
            super("define control button");

            add(new Arg($BUTTONARG, false));
            Arg arg = arg($BUTTONARG);
                add(new ClpCmd.Arg(NAMEARG, false));
                    arg = arg(NAMEARG);
                        arg.add(new ClpCmd.Option("*" + NAMEARG));

                add(new ClpCmd.Arg("script", false));
                    arg = arg("script");
                        arg.add(new ClpCmd.Option("*scriptname"));

                add(new ClpCmd.Arg(HOVERARG, true));
                    arg = arg(HOVERARG);
                        arg.add(new ClpCmd.Option("*hover"));
                    
            // Rejects the command before execute when no panel list exists, so execute can call
            // getLast without a null check.
            add(new ButtonsPanelExists());
        }
        
        public void execute()
            throws Exception
        {
            LinkedList<MString> panels = (LinkedList<MString>)
                    clp().state().parm("buttonspanel");

            // Buttons always join the most recently defined panel.
            MString curPanel = panels.getLast();
            
            // Name and script are used as given, without the quote handling that the hover text
            // receives.
            String name = arg(NAMEARG).firstOptionValue();
            String script = arg("script").firstOptionValue();
            
            String hover = "";
            if (supplied(HOVERARG))
            {
                MString work = new MString(
                        arg(HOVERARG).firstOptionValue());
                
                work.trim('"');
                hover = work.toString();
            }

            // Appends "name=script=hover|", so a second button in the same panel follows after
            // the "|" of the first; the hover part is empty when not supplied.
            curPanel.concat(name + "=" + script + "=" + hover + "|");
     
            // Stores the list again; for example, panel Main followed by button Go running run.scr
            // without hover gives "Main;Go=run.scr=|".
            clp().state().putParm(
                    "buttonspanel",
                    panels);            
        }
    }

    // Command to click a created Script Button by its script name:
    
    public static class ClickButtonCmd
        extends ClpCmd
    {
        private ClickButtonCmd()
            throws Exception
        {
            super("click scriptbutton");

            add(new Arg($CLICKBUTTONARG, false));
                Arg arg = arg($CLICKBUTTONARG);
                arg.add(new ClpCmd.Option("*script"));
                    
            // Requires only that a panel was defined; whether a button with that script exists is
            // decided by ScriptButton.click.
            add(new ButtonsPanelExists());
        }
        
        public void execute()
            throws Exception
        {
            String name = arg($CLICKBUTTONARG).firstOptionValue();
            
            // Buttons are registered under their script name, not their label; an unknown name
            // gives an error status message rather than an exception, and the returned label is
            // discarded.
            ScriptButton.click(name);
        }
    }

    // Set a color map of log entry names to colors:
    
    public static class SetColorMapCmd
        extends ClpCmd
    {
        private SetColorMapCmd()
            throws Exception
        {
            super("set color map");

            add(new Arg($COLORMAPARG, false));
                Arg arg = arg($COLORMAPARG);
                arg.add(new ClpCmd.Option("*key-color[" 
                        + STRINGPARMDELIM + "...]"));
        }
        
        public void execute()
            throws Exception
        {
            String avails = arg($COLORMAPARG).firstOptionValue();
            
            LinkedList<String> strs = parseDelimStr(avails);
            
            ColorMap colors = new ColorMap();
            
            for (String str : strs)
            {
                StringTokenizer colorTken =
                    new StringTokenizer(str, "-");
                // Each item must split on "-" into exactly two tokens: "error-red" passes, while
                // "a-b-c" or "error-" fails, so a key cannot contain a hyphen.
                if (colorTken.countTokens() != 2)
                {
                    Utility.throwError(
                        "invalid color " + str);
                }
                
                String key = colorTken.nextToken();
                String colorStr = colorTken.nextToken();
                
                // ColorMap.add lowercases the key and throws for a color name outside its table,
                // such as "purple", so one bad item fails the whole command and nothing is stored.
                colors.add(key, colorStr);
            }
            
            // A fresh map replaces any earlier one, so each command sets the whole mapping rather
            // than adding to it.
            clp().state().putParm($COLORMAPPARM, colors);
        }
    }

}
