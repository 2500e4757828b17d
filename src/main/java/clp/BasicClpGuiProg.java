package clp;

/**
  This class provides an example application based on <code>AbstractClpGui</code>.
 */
public class BasicClpGuiProg extends AbstractClpGui
{
	public static final String PROGNAME = "Basic GUI CLP";
  private static final String PROGTITLE = "Basic command GUI version 14-May-2024";
	
	/** 
	  Main application.
	 */
   public static void main(String[] args)
   {
   	try
		{
			BasicClpGuiProg app = new BasicClpGuiProg();
			
			// read command line:
			if (app.parseArgs(args))
			{
				// startClp must run before startGui, because startGui calls clp().runInitScript().
				app.startClp();
				// No app panel is given, so only the command line is shown and the toggle cannot
				// switch views.
				app.startGui(null, PROGTITLE);
			}
		}	
		catch (Exception xcp)
		{
			System.out.println(xcp);
		}
	}

	/** 
	  Constructs and initializes this.
	 */
	public BasicClpGuiProg() throws Exception
	{
		// install a GuiClp object:
		GuiClp clp = new GuiClp(null);

		// add the GUI button commands:
		clp.addCmd(new GuiCmds.CreateButtonPanelCmd());
		// These commands are registered on the GuiClp before setClp, so they exist when startClp
		// runs -u.
		clp.addCmd(new GuiCmds.CreateButtonCmd());
		clp.addCmd(new GuiCmds.ClickButtonCmd());
		
		// add the color map command:
		clp.addCmd(new GuiCmds.SetColorMapCmd());
		
		// enable the clp:
		setClp(clp);
	}
}
