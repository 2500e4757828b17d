/*
 * Edits a website definition's layout settings through a one-column grid of 18 controls: fourteen
 * wheel combo boxes, three field-selection panels and a contact entry field. put copies a
 * Website's WebsiteDef into the controls, fill reads the current choices back into that same
 * definition, and setEnabled switches every control at once. Each combo box is built lazily by its
 * private getter, but the constructor calls every getter, so all boxes exist once construction
 * ends. Numbers travel as option strings that fill parses and put formats, and the ASIS/ASISINT
 * pair stands for an unrestricted image size.
 */
package garlelia.website;

import java.awt.GridLayout;
import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.JPanel;

import mlib.MString;

import garlelia.db.Database;
import garlelia.db.ProgPreferences;
import garlelia.db.Website;
import garlelia.db.WebsiteDef;

import swing.EntryField;
import swing.WheelComboBox;
import swing.WheelSelectionPanel;

import utilt.Utility;

public class WebStructFields extends JPanel
{
  private WheelComboBox jTableCols            = null;
  private WheelComboBox jTableRows            = null;
  private WheelComboBox jImgAlign             = null;
  private WheelComboBox jThumbSize            = null;
  private WheelComboBox jMaxImgSize           = null;
  private WheelComboBox jImgBorderWidth       = null;
  private WheelComboBox jLinkType             = null;
  private WheelComboBox jFontStyle            = null;
  private WheelComboBox jTextFontSize         = null;
  private WheelComboBox jHeaderFontSize       = null;
  private WheelComboBox jSubtitleFontSize     = null;
  private WheelComboBox jRowLines             = null;
  private WheelComboBox jBackImg              = null;
  private WheelComboBox jOrder                = null;
  /**
   * Free-text e-mail contact, copied into and out of the definition unchanged.
   */
  private EntryField    jContact              = new EntryField();
  /**
   * The three selection panels are built in field initializers by getFields, so each gets its own
   * option list, read from the preferences when this panel is constructed.
   */
  private WheelSelectionPanel jThumbFields    = getFields();
  private WheelSelectionPanel jPhotoFields1   = getFields();
  private WheelSelectionPanel jPhotoFields2   = getFields();

  /**
   * ASIS is the shown text and ASISINT the stored value for an unrestricted maximum image size;
   * fill maps the first to the second and put maps it back, so the two must change together.
   */
  public static final String ASIS             = "As is";
  public static final String NONE             = "None";
  public static final int ASISINT             = -1;
  public static final String SERIF            = "Serif";
  public static final String SANSERIF         = "Sanserif";
  public static final String[] FONTSTYLEOPTIONS = { SERIF, SANSERIF };
  public static final String SMALLFONT        = "Small";
  public static final String MEDIUMFONT       = "Medium";
  public static final String LARGEFONT        = "Large";
  public static final String XLARGEFONT       = "X-Large";
  public static final String XXLARGEFONT      = "XX-Large";
  public static final String[] FONTSIZEOPTIONS = { SMALLFONT,
                                                  MEDIUMFONT,
                                                  LARGEFONT,
                                                  XLARGEFONT,
                                                  XXLARGEFONT };

  /**
   * Every entry except ASIS must parse as an integer, because fill passes all other selections to
   * Integer.parseInt.
   */
  public static final String[] IMAGEOPTIONS   = { "480", 
                                                  "640", 
                                                  "800", 
                                                  "1024",
                                                  "1200",
                                                  "1500",
                                                  "2000",
                                                  "3000",
                                                  ASIS };
  /**
   * Column, row, thumbnail and border options are parsed with Integer.parseInt in fill, so each
   * must be a plain decimal number; put selects by Integer.toString, so a stored value missing
   * from its list, such as 12 rows, matches no item.
   */
  private static final String[] COLOPTIONS    = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
  private static final String[] ROWOPTIONS    = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15" };
  private static final String[] THUMBOPTIONS  = { "36","48","64","96","128","196","256","384","512" };
  private static final String[] BORDEROPTIONS = { "0", "1", "2", "3", "5", "10" };
  /**
   * fill compares the row-lines selection against the literal "Yes" and put selects the literals
   * "Yes" and "No", so these texts are tied to both methods.
   */
  private static final String[] YESNOOPTIONS  = { "Yes", "No" };
  private static final String[] ALIGNOPTIONS  = { "Center", "Top" };
  /**
   * The chosen text itself is stored in the definition, so renaming an entry here means put can no
   * longer match definitions saved with the old text; the same holds for ALIGNOPTIONS and
   * ORDEROPTIONS.
   */
  private static final String[] LINKOPTIONS   = { "Thumbnail and label",
                                                  "Thumbnail, label, photo",
                                                  "Thumbnail, label, photo, info" };
  private static final String[] ORDEROPTIONS = { "By date", "By region", "By group", "By id","By pixels" };

  private static final int NUMFIELDCOMBOBOXES = 5;

  public WebStructFields()
  {
    setLayout(new GridLayout(0,1));
    setBackground(ProgPreferences.singleton().dialogColor());
    // The add order must track the label order in WebStructPanel's prompt column, since the two
    // grids sit side by side and pair up row by row.
    add (getLinkType());
    add(getTableCols());
    add(getTableRows());
    add(getRowLines());
    add(getImgAlign());
    add(getThumbSize());
    add(getMaxImgSize());
    add(getImgBorderWidth());
    add(getFontStyle());
    add(getFontSize());
    add(getHeaderFontSize());
    add(getSubtitleFontSize());
    add(getBackImg());
    add(getOrder());
    add(jThumbFields);
    add(jPhotoFields1);
    add(jPhotoFields2);
    add(jContact);
  }

  /**
   * Writes each control's current selection into site.def(); the boxes are non-editable, so the
   * numeric ones hold only entries from their option lists, which Integer.parseInt accepts.
   */
  public void fill(Website site)
  {
    WebsiteDef def        = site.def();
    String selection      = (String)getTableCols().getSelectedItem();
    def.setNumCols(Integer.parseInt(selection));

    selection = (String) getTableRows().getSelectedItem();
    def.setNumRows(Integer.parseInt(selection));

    selection = (String) getImgBorderWidth().getSelectedItem();
    def.setImgBorderWidth(Integer.parseInt(selection));

    selection = (String) getImgAlign().getSelectedItem();
    def.setImgAlign(selection);

    selection = (String)getLinkType().getSelectedItem();
    def.setType(selection);
    selection = (String) getThumbSize().getSelectedItem();
    def.setThumbSize(Integer.parseInt(selection));
    selection = (String) getMaxImgSize().getSelectedItem();
    // Example: choosing "As is" stores -1 (ASISINT), while choosing "1024" stores 1024.
    if (selection.equals(ASIS))
    {
      def.setMaxPicSize(ASISINT);
    } else
      def.setMaxPicSize(Integer.parseInt(selection));
    selection = (String)getLinkType().getSelectedItem();
    def.setType(selection);

    selection = (String) getRowLines().getSelectedItem();
    // Any selection other than exactly "Yes" turns row lines off.
    def.setRowLines(selection.equals("Yes"));

    selection = (String) getFontStyle().getSelectedItem();
    def.setFontStyle(selection);

    selection = (String) getFontSize().getSelectedItem();
    def.setTextFontSize(selection);

    selection = (String) getHeaderFontSize().getSelectedItem();
    def.setHeaderFontSize(selection);

    selection = (String) getSubtitleFontSize().getSelectedItem();
    def.setSubtitleFontSize(selection);

    // The background is stored as the chosen file name or as the literal "None".
    selection = (String)getBackImg().getSelectedItem();
    def.setBackImg(selection);

    def.setContact(jContact.getText());

    // The thumbnail fields are stored as one comma-separated list with "Date" appended when it is
    // missing, so selections "Title,Notes" become "Title,Notes,Date"; indexOf is a substring test,
    // so "Date" anywhere in the text, even inside a longer name, counts as present.
    MString fields = jThumbFields.selections();
    String name = Utility.capFirstChar("date");
    if (fields.indexOf(name) < 0)
    {
      fields.concat(',' + name);
    }
    def.setAnnot(fields.toString());

    // Photo fields from the two panels are joined with a comma into one list, and trimTail(',') is
    // applied before the "Date" check so the appended name follows the last selected field; put
    // later splits this single list back across both panels.
    fields = jPhotoFields1.selections();
    fields.concat(',');
    fields.concat(jPhotoFields2.selections());
    fields.trimTail(',');
    name = Utility.capFirstChar("date");
    if (fields.indexOf(name) < 0)
    {
      fields.concat(',' + name);
    }
    def.setPhotoFields(fields.toString());

    selection = (String) getOrder().getSelectedItem();
    def.setImageOrder(selection);
  }

  /**
   * Shows site.def() in the controls and re-enables most of them; each stored number is turned
   * into the same text as its option, so a thumbSize of 128 selects "128".
   */
  public void put(Website site)
  {
    WebsiteDef def        = site.def();

    getThumbSize().setEnabled(true);
    String size = Integer.toString(def.thumbSize());
    getThumbSize().setSelectedItem(size);

    String width = Integer.toString(def.imgBorderWidth());
    getImgBorderWidth().setSelectedItem(width);

    getImgAlign().setEnabled(true);
    getImgAlign().setSelectedItem(def.imgAlign());

    getMaxImgSize().setEnabled(true);
    int imgSize = def.maxPicSize();
    // -1 maps back to the "As is" option, mirroring fill.
    if (imgSize == WebStructFields.ASISINT)
    {
      size = WebStructFields.ASIS;
    } else
      size = Integer.toString(imgSize);
    getMaxImgSize().setSelectedItem(size);

    getTableCols().setEnabled(true);
    size = Integer.toString(def.numCols());
    getTableCols().setSelectedItem(size);

    getTableRows().setEnabled(true);
    size = Integer.toString(def.numRows());
    getTableRows().setSelectedItem(size);

    getLinkType().setEnabled(true);
    getLinkType().setSelectedItem(def.type());

    getRowLines().setEnabled(true);
    // The stored boolean becomes the literal "Yes" or "No" option that fill compares against.
    if (def.isRowLines())
      getRowLines().setSelectedItem("Yes");
    else
      getRowLines().setSelectedItem("No");

    getFontStyle().setEnabled(true);
    getFontStyle().setSelectedItem(def.fontStyle());

    getFontSize().setEnabled(true);
    getFontSize().setSelectedItem(def.textFontSize());

    getHeaderFontSize().setEnabled(true);
    getHeaderFontSize().setSelectedItem(def.headerFontSize());

    getSubtitleFontSize().setEnabled(true);
    getSubtitleFontSize().setSelectedItem(def.subtitleFontSize());

    getBackImg().setEnabled(true);
    getBackImg().setSelectedItem(def.backImg());

    getOrder().setEnabled(true);
    getOrder().setSelectedItem(def.imageOrder());

    jContact.setText(def.contact());
    jContact.setEnabled(true);

    String[] fields   = null;
    try
    {
      fields = Utility.parseDelimStr(site.def().annot(),",");
    } catch(Exception e) { /* ok */}
    // Pushing from the last element down leaves the first field on top, so popping yields the
    // stored order; "Title,Notes,Date" pushes Date, Notes, Title, and Title comes off first.
    Stack<String> stack = new Stack<String>();
    for (int i = fields.length - 1; i >= 0; i--)
      stack.push(fields[i]);

    jThumbFields.putSelections(stack);
    jThumbFields.setEnabled(true);

    fields = null;
    try
    {
      fields = Utility.parseDelimStr(site.def().photoFields(),",");
    } catch(Exception e) { /* ok */}
    stack = new Stack<String>();
    for (int i = fields.length - 1; i >= 0; i--)
      stack.push(fields[i]);

    // Both photo panels receive the same stack, the counterpart of fill joining their selections
    // into one list.
    jPhotoFields1.putSelections(stack);
    jPhotoFields2.putSelections(stack);
    jPhotoFields1.setEnabled(true);
    jPhotoFields2.setEnabled(true);
  }

  /**
   * Passes the state to every combo box, selection panel and the contact field; jOrder is used
   * directly because the constructor has already created it through getOrder.
   */
  @Override public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    getTableCols().setEnabled(enable);
    getTableRows().setEnabled(enable);
    getImgAlign().setEnabled(enable);
    getThumbSize().setEnabled(enable);
    getMaxImgSize().setEnabled(enable);
    getImgBorderWidth().setEnabled(enable);
    getLinkType().setEnabled(enable);
    getRowLines().setEnabled(enable);
    getFontStyle().setEnabled(enable);
    getFontSize().setEnabled(enable);
    getHeaderFontSize().setEnabled(enable);
    getSubtitleFontSize().setEnabled(enable);
    getBackImg().setEnabled(enable);

    jThumbFields.setEnabled(enable);
    jPhotoFields1.setEnabled(enable);
    jPhotoFields2.setEnabled(enable);
    jContact.setEnabled(enable);
    jOrder.setEnabled(enable);
  }

  /**
   * Each combo-box getter creates its box on the first call with a fixed option list,
   * non-editable, wheel-enabled and kept in list order, and returns that same instance on every
   * later call.
   */
  private WheelComboBox getTableCols()
  {
    if (jTableCols == null)
    {
      jTableCols = new WheelComboBox();
      jTableCols.setEditable(false);
      jTableCols.setItems(COLOPTIONS);
      jTableCols.setWheelEnabled(true);
      jTableCols.setKeepOrder(true);
    }
    return jTableCols;
  }

  private WheelComboBox getThumbSize()
  {
    if (jThumbSize == null)
    {
      jThumbSize = new WheelComboBox();
      jThumbSize.setItems(THUMBOPTIONS);
      jThumbSize.setEditable(false);
      jThumbSize.setWheelEnabled(true);
      jThumbSize.setKeepOrder(true);
    }
    return jThumbSize;
  }

  private WheelComboBox getMaxImgSize()
  {
    if (jMaxImgSize == null)
    {
      jMaxImgSize = new WheelComboBox();
      jMaxImgSize.setItems(IMAGEOPTIONS);
      jMaxImgSize.setEditable(false);
      jMaxImgSize.setWheelEnabled(true);
      jMaxImgSize.setKeepOrder(true);
    }
    return jMaxImgSize;
  }

  private WheelComboBox getLinkType()
  {
    if (jLinkType == null)
    {
      jLinkType = new WheelComboBox();
      jLinkType.setItems(LINKOPTIONS);
      jLinkType.setEditable(false);
      jLinkType.setWheelEnabled(true);
      jLinkType.setKeepOrder(true);
    }
    return jLinkType;
  }

  private WheelComboBox getFontStyle()
  {
    if (jFontStyle == null)
    {
      jFontStyle = new WheelComboBox();
      jFontStyle.setItems(FONTSTYLEOPTIONS);
      jFontStyle.setEditable(false);
      jFontStyle.setWheelEnabled(true);
      jFontStyle.setKeepOrder(true);
    }
    return jFontStyle;
  }


  private WheelComboBox getFontSize()
  {
    if (jTextFontSize == null)
    {
      jTextFontSize = new WheelComboBox();
      jTextFontSize.setItems(FONTSIZEOPTIONS);
      jTextFontSize.setEditable(false);
      jTextFontSize.setWheelEnabled(true);
      jTextFontSize.setKeepOrder(true);
    }
    return jTextFontSize;
  }

  private WheelComboBox getHeaderFontSize()
  {
    if (jHeaderFontSize == null)
    {
      jHeaderFontSize = new WheelComboBox();
      jHeaderFontSize.setItems(FONTSIZEOPTIONS);
      jHeaderFontSize.setEditable(false);
      jHeaderFontSize.setWheelEnabled(true);
      jHeaderFontSize.setKeepOrder(true);
    }
    return jHeaderFontSize;
  }

  private WheelComboBox getSubtitleFontSize()
  {
    if (jSubtitleFontSize == null)
    {
      jSubtitleFontSize = new WheelComboBox();
      jSubtitleFontSize.setItems(FONTSIZEOPTIONS);
      jSubtitleFontSize.setEditable(false);
      jSubtitleFontSize.setWheelEnabled(true);
      jSubtitleFontSize.setKeepOrder(true);
    }
    return jSubtitleFontSize;
  }

  private WheelComboBox getImgAlign()
  {
    if (jImgAlign == null)
    {
      jImgAlign = new WheelComboBox();
      jImgAlign.setItems(ALIGNOPTIONS);
      jImgAlign.setEditable(false);
      jImgAlign.setWheelEnabled(true);
      jImgAlign.setKeepOrder(true);
    }
    return jImgAlign;
  }

  private WheelComboBox getRowLines()
  {
    if (jRowLines == null)
    {
      jRowLines = new WheelComboBox();
      jRowLines.setItems(YESNOOPTIONS);
      jRowLines.setEditable(false);
      jRowLines.setWheelEnabled(true);
      jRowLines.setKeepOrder(true);
    }
    return jRowLines;
  }

  private WheelComboBox getTableRows()
  {
    if (jTableRows == null)
    {
      jTableRows = new WheelComboBox();
      jTableRows.setItems(ROWOPTIONS);
      jTableRows.setEditable(false);
      jTableRows.setWheelEnabled(true);
      jTableRows.setKeepOrder(true);
    }
    return jTableRows;
  }

  private WheelComboBox getOrder()
  {
    if (jOrder == null)
    {
      jOrder = new WheelComboBox();
      jOrder.setItems(ORDEROPTIONS);
      jOrder.setEditable(false);
      jOrder.setWheelEnabled(true);
      jOrder.setKeepOrder(true);
    }
    return jOrder;
  }

  private WheelComboBox getImgBorderWidth()
  {
    if (jImgBorderWidth == null)
    {
      jImgBorderWidth = new WheelComboBox();
      jImgBorderWidth.setItems(BORDEROPTIONS);
      jImgBorderWidth.setEditable(false);
      jImgBorderWidth.setWheelEnabled(true);
      jImgBorderWidth.setKeepOrder(true);
    }
    return jImgBorderWidth;
  }

  /**
   * Options are the preference display fields plus notes, date and a blank entry, each capitalized
   * on its first character, then reversed; display fields [title, place] give the blank entry,
   * Date, Notes, Place, Title. The capitalized "Date" here is the form fill searches for before
   * appending it.
   */
  private static WheelSelectionPanel getFields()
  {
    ProgPreferences pref = ProgPreferences.singleton();
    //  add field options
    LinkedList<String> fieldNames = new LinkedList<String>();
    LinkedList<String> temp       = new LinkedList<String>();
    temp.addAll(pref.dispFields());
    temp.add("notes");
    temp.add("date");
    temp.add(" ");
    for (String name : temp)
    {
      MString work      = new MString(name);
      work.capFirstChar();
      fieldNames.add(work.toString());
    }
    Collections.reverse(fieldNames);
    String[] wheelOptions = fieldNames.toArray(new String[0]);
    WheelSelectionPanel panel = new WheelSelectionPanel(NUMFIELDCOMBOBOXES, 5,wheelOptions);
    return panel;
  }

  /**
   * Options are None followed by the .jpg and .gif files in the bgnds folder, matched
   * case-insensitively but listed under their original names; the folder name is appended directly
   * to the bpm path with no separator inserted, and the folder is read only on the first call, so
   * images added later don't appear.
   */
  private WheelComboBox getBackImg()
  {
    if (jBackImg == null)
    {
      jBackImg = new WheelComboBox();
      jBackImg.setEditable(false);
      jBackImg.setWheelEnabled(true);
      jBackImg.setKeepOrder(true);
      LinkedList<String> imgs     = new LinkedList<String>();
      imgs.add(NONE);
      String path = Database.singleton().parms().bpmPath().path() + "bgnds";
      File dir    = new File(path);
      String[] names = dir.list();
      // the backgrounds directory may not exist
      if (names == null)
        names = new String[0];
      for (int i = 0; i < names.length; i++)
      {
        String name = names[i].toLowerCase();
        if (!name.endsWith(".jpg") && !name.endsWith(".gif"))
        {
          continue;
        }
        imgs.add(names[i]);
      }
      jBackImg.setItems(imgs.toArray(new String[0]));
    }
    return jBackImg;
  }
}
