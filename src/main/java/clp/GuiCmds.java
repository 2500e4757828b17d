/*
 * Holds four GUI commands as public nested classes with public constructors, so any Clp can
 * register them: start a button panel, add a button to the latest panel, click a button by script
 * name, and set a color map. Panel and button commands keep their data in the state parameter
 * buttonspanel, a list with one MString per panel of the form "panel;name=script=hover|...". The
 * button and click commands carry a precondition that fails until a panel list exists, which fixes
 * the order of use.
 */
package clp;

import java.util.LinkedList;
import java.util.StringTokenizer;

import mlib.MString;

import utilt.Utility;

class GuiCmds
{
    // GUI commands:
    
    public static final String STRINGPARMDELIM = "%";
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
        // Empty pieces are dropped by the tokenizer: "x-red%%" gives one item, "" gives none.
        LinkedList<String> strs = new LinkedList<String>();
        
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
         * A null result lets the command proceed; otherwise the returned text is the failure
         * message.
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

    public static class CreateButtonPanelCmd
        extends ClpCmd
    {
        public CreateButtonPanelCmd()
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
            // Without a name the stored panel string is just ";".
            if (supplied(NAMEARG))
            {
                MString work = new MString(
                        arg(NAMEARG).firstOptionValue());
                
                work.trim('"');
                name = work.toString();
            }

            LinkedList<MString> panels = (LinkedList<MString>)
                clp().state().parm("buttonspanel");
            
            // Created on first use and stored by the putParm below; on later calls the same list
            // is put back with one more element.
            if (panels == null)
            {
                panels = new LinkedList<MString>();
            }
            
            // Start a new panel:
            
            MString panelStr = new MString(name + ";");
            // Appending rather than replacing keeps every earlier panel and its buttons; only the
            // last element receives new buttons.
            panels.add(panelStr);
            
            clp().state().putParm(
                    "buttonspanel",
                    panels);
        }
    }

    public static class CreateButtonCmd
        extends ClpCmd
    {
        public CreateButtonCmd()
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
                    
            // Ensures the panel list exists before execute, which relies on it for getLast.
            add(new ButtonsPanelExists());
        }
        
        public void execute()
            throws Exception
        {
            LinkedList<MString> panels = (LinkedList<MString>)
                    clp().state().parm("buttonspanel");

            // The target is always the newest panel, so buttons belong to whichever panel command
            // ran last.
            MString curPanel = panels.getLast();
            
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

            // Entries are appended with a "|" after each button; the hover field is empty
            // when not supplied, with quotes removed when given.
            curPanel.concat(name + "=" + script + "=" + hover + "|");
     
            // Example: after panel Tools and button Build running build.scr with hover "compile",
            // that element reads "Tools;Build=build.scr=compile|".
            clp().state().putParm(
                    "buttonspanel",
                    panels);            
        }
    }

    // Command to click a created Script Button by its script name:
    
    public static class ClickButtonCmd
        extends ClpCmd
    {
        public ClickButtonCmd()
            throws Exception
        {
            super("click scriptbutton");

            add(new Arg($CLICKBUTTONARG, false));
                Arg arg = arg($CLICKBUTTONARG);
                arg.add(new ClpCmd.Option("*script"));
                    
            // The check covers only the panel list; a missing button is reported by
            // ScriptButton.click.
            add(new ButtonsPanelExists());
        }
        
        public void execute()
            throws Exception
        {
            String name = arg($CLICKBUTTONARG).firstOptionValue();
            
            // Lookup is by script name; an unknown name shows an error in the status box and
            // writes it to the first registered button's logger, if any.
            ScriptButton.click(name);
        }
    }

    // Set a color map of log entry names to colors:
    
    public static class SetColorMapCmd
        extends ClpCmd
    {
        public SetColorMapCmd()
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
                // An item needs exactly one key and one color split by "-": "warn-orange" is
                // accepted, "warn" or "a-b-c" is rejected with an error.
                if (colorTken.countTokens() != 2)
                {
                    Utility.throwError(
                        "invalid color " + str);
                }
                
                String key = colorTken.nextToken();
                String colorStr = colorTken.nextToken();
                
                // Throws on an unknown color name, ending the command before anything is stored;
                // keys are lowercased inside ColorMap.
                colors.add(key, colorStr);
            }
            
            // The new map replaces any previous one under this parameter.
            clp().state().putParm($COLORMAPPARM, colors);
        }
    }

    /**
     * Private so GuiCmds itself is never instantiated; only its nested commands are.
     */
    private GuiCmds()
    {
    }
}
