/*
 * Lets the user pick six website colors through a column of buttons, each of which opens a modal
 * color chooser that starts from the current value. The six colors live in this panel's fields.
 * put copies them from a site's definition, the choosers and the setters change them, and fill
 * writes them back into a site's definition. A single handler serves every button and dispatches
 * on the event source, which works because the lazy getters always return the same button
 * instance.
 */
package garlelia.website;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.db.Website;
import garlelia.gui.Main;

import swing.ColorButton;

public class WebColorsPanel extends JPanel
{
    /**
     * Holds the layout made by getColorsPanelGridLayout.
     */
    private GridLayout jColorsPanelGridLayout = null; //  @jve:decl-index=0:visual-constraint="20,42"
    /**
     * These stay null until put, a setter or a chooser supplies a value; fill passes on whatever
     * is held, null included.
     */
    private Color iImgBackColor = null;
    private Color iImgTextColor = null;
    private Color iHeaderBackColor = null;
    private Color iHeaderTextColor = null;
    private Color iImgBorderColor = null;
    private Color iNewWebPicColor = null;

    private ColorButton jImageBackButton = null;
    private ColorButton jImgTextButton = null;
    private ColorButton jHeaderBackButton = null;
    private ColorButton jHeaderTextButton = null;
    private ColorButton jImgBorderButton = null;
    private ColorButton jNewWebPicButton = null;

    //------------------------------------------------------------------------
    //
    // Internal classes

    /**
     * The handler for the button press events.
     */
    private class ActionHandler implements ActionListener
    {
        /**
         * Any source other than the first five buttons is taken to be the new photo button, which
         * holds only while this handler is attached to just these six buttons.
         */
        @Override
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() == getImgBackButton())
            {
                doImgBack();
            }
            else if (event.getSource() == getImgTextButton())
            {
                doPicText();
            }
            else if (event.getSource() == getHeaderTextButton())
            {
                doHeaderText();
            }
            else if (event.getSource() == getHeaderBackButton())
            {
                doHeaderBack();
            }
            else if (event.getSource() == getImgBorderButton())
            {
                doImgBorderColor();
            }
            else
            {
                doNewWebPicColor();
            }
        }

        /**
         * showDialog blocks until the chooser closes and returns null when it is cancelled, so the
         * held color changes only on a real choice; the other five handlers follow the same
         * pattern.
         */
        private void doHeaderText()
        {
            Color text =
                JColorChooser.showDialog(Main.singleton(), "Header text color",
                                        iHeaderTextColor);
            if (text != null)
            {
                iHeaderTextColor = text;
            }
        }

        private void doImgBack()
        {
            Color back =
                JColorChooser.showDialog(Main.singleton(),
                                        "Table background color",
                                        iImgBackColor);
            if (back != null)
            {
                iImgBackColor = back;
            }
        }

        private void doPicText()
        {
            Color text =
                JColorChooser.showDialog(Main.singleton(), "Image text color",
                                        iImgTextColor);
            if (text != null)
            {
                iImgTextColor = text;
            }
        }

        private void doHeaderBack()
        {
            Color back =
                JColorChooser.showDialog(Main.singleton(),
                                        "Header background color",
                                        iHeaderBackColor);
            if (back != null)
            {
                iHeaderBackColor = back;
            }
        }

        private void doImgBorderColor()
        {
            Color back =
                JColorChooser.showDialog(Main.singleton(),
                                        "Image border color",
                                        iImgBorderColor);
            if (back != null)
            {
                iImgBorderColor = back;
            }
        }

        /**
         * This color has no public getter or setter, so put, fill and this chooser are the only
         * ways to read or change it.
         */
        private void doNewWebPicColor()
        {
            Color newWeb =                
                JColorChooser.showDialog(Main.singleton(),
                                        "New Web photo color",
                                        iNewWebPicColor);
            if (newWeb != null)
            {
                iNewWebPicColor = newWeb;
            }
        }
    }

    //------------------------------------------------------------------------
    //
    // Constructor and methods

    /**
     * Constructor method. 
     */
    public WebColorsPanel()
    {
        super();
        initialize();
    }

    /**
     * Overwrites all six colors in the site definition with the values held here.
     */
    public void fill(Website site)
    {
        site.def().setImgBackColor(iImgBackColor);
        site.def().setImgTextColor(iImgTextColor);
        site.def().setImgBorderColor(iImgBorderColor);
        site.def().setHeaderBackColor(iHeaderBackColor);
        site.def().setHeaderTextColor(iHeaderTextColor);
        site.def().setNewWebPicColor(iNewWebPicColor);
    }

    /**
     * Call this before any button is pressed so that each chooser opens on the site's stored
     * color.
     */
    public void put(Website site)
    {
        iImgBackColor = site.def().imgBackColor();
        iImgTextColor = site.def().imgTextColor();
        iImgBorderColor = site.def().imgBorderColor();
        iHeaderBackColor = site.def().headerBackColor();
        iHeaderTextColor = site.def().headerTextColor();
        iNewWebPicColor = site.def().newWebPicColor();
    }

    public Color getImgBackColor()
    {
        return iImgBackColor;
    }

    public void setImgBackColor(Color color)
    {
        iImgBackColor = color;
    }

    public Color getImgTextColor()
    {
        return iImgTextColor;
    }

    public void setImgTextColor(Color color)
    {
        iImgTextColor = color;
    }

    public Color getImgBorderColor()
    {
        return iImgBorderColor;
    }

    public void setImgBorderColor(Color color)
    {
        iImgBorderColor = color;
    }

    public Color getHeaderBackColor()
    {
        return iHeaderBackColor;
    }

    public void setHeaderBackColor(Color color)
    {
        iHeaderBackColor = color;
    }

    public Color getHeaderTextColor()
    {
        return iHeaderTextColor;
    }

    public void setHeaderTextColor(Color headerTextColor)
    {
        iHeaderTextColor = headerTextColor;
    }

    /**
     * Passes the state on to each button, because setting it on the panel alone leaves the child
     * buttons as they were.
     */
    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        getImgBackButton().setEnabled(enable);
        getImgTextButton().setEnabled(enable);
        getHeaderBackButton().setEnabled(enable);
        getHeaderTextButton().setEnabled(enable);
        getImgBorderButton().setEnabled(enable);
        getNewWebPicButton().setEnabled(enable);
    }

    /**
     * Makes a new layout on every call; initialize calls it once.
     */
    private GridLayout getColorsPanelGridLayout()
    {
        // One column with as many rows as there are buttons, so the order of the add calls sets
        // the top-to-bottom order.
        jColorsPanelGridLayout = new GridLayout(0, 1);
        return jColorsPanelGridLayout;
    }

    private ColorButton getImgBackButton()
    {
        // The button is built on the first call and cached; the handler's identity tests depend on
        // every call returning this one object.
        if (jImageBackButton == null)
        {
            jImageBackButton = new ColorButton();
            jImageBackButton.setText("Image background color");
            jImageBackButton.setShowBorder(true);
        }
        return jImageBackButton;
    }

    private ColorButton getHeaderBackButton()
    {
        if (jHeaderBackButton == null)
        {
            jHeaderBackButton = new ColorButton();
            jHeaderBackButton.setText("Header background color");
            jHeaderBackButton.setShowBorder(true);
        }
        return jHeaderBackButton;
    }
    private ColorButton getImgTextButton()
    {
        if (jImgTextButton == null)
        {
            jImgTextButton = new ColorButton();
            jImgTextButton.setText("Image text color");
            jImgTextButton.setShowBorder(true);
        }
        return jImgTextButton;
    }

    private ColorButton getHeaderTextButton()
    {
        if (jHeaderTextButton == null)
        {
            jHeaderTextButton = new ColorButton();
            jHeaderTextButton.setText("Header text color");
            jHeaderTextButton.setShowBorder(true);
        }
        return jHeaderTextButton;
    }

    private ColorButton getImgBorderButton()
    {
        if (jImgBorderButton == null)
        {
            jImgBorderButton = new ColorButton();
            jImgBorderButton.setText("Image border color");
            jImgBorderButton.setShowBorder(true);
        }
        return jImgBorderButton;
    }

    private ColorButton getNewWebPicButton()
    {
        if (jNewWebPicButton == null)
        {
            jNewWebPicButton = new ColorButton();
            jNewWebPicButton.setText("New Web photo color");
            jNewWebPicButton.setShowBorder(true);
        }
        return jNewWebPicButton;
    }

    /**
     * The background comes from program preferences; buttons go in as header colors first, then
     * image background and text, border and new photo.
     */
    private void initialize()
    {
        this.setBackground(ProgPreferences.singleton().dialogColor());
        this.setLayout(getColorsPanelGridLayout());
        this.add(getHeaderBackButton());
        this.add(getHeaderTextButton());
        this.add(getImgBackButton());
        this.add(getImgTextButton());
        this.add(getImgBorderButton());
        this.add(getNewWebPicButton());

        // One shared handler instance serves all six buttons.
        ActionListener handler = new ActionHandler();
        getImgBackButton().addActionListener(handler);    
        getImgTextButton().addActionListener(handler);    
        getHeaderBackButton().addActionListener(handler);    
        getHeaderTextButton().addActionListener(handler);    
        getImgBorderButton().addActionListener(handler);
        getNewWebPicButton().addActionListener(handler);
    }
}
