/*
 * Lays out the website structure editor as two side-by-side columns: a private inner panel of
 * labels on the west and a WebStructFields grid of controls in the center. fill and put delegate
 * to the fields panel, while setEnabled reaches both columns. Each column is a one-column grid of
 * 18 rows in matching order, so each label lines up with its control.
 */
package garlelia.website;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import garlelia.db.ProgPreferences;
import garlelia.db.Website;

import swing.PanelLabel;

public class WebStructPanel extends JPanel
{
  private WebStructPrompts jStructPrompts = new WebStructPrompts();
  private WebStructFields jStructFields   = new WebStructFields();

  /**
   * Holds only labels, and its add order must follow the WebStructFields constructor; the blank
   * jFields2 label takes the row of the second photo-field panel so later rows stay aligned.
   */
  private class WebStructPrompts extends JPanel
  {
    private PanelLabel jTableCols       = new PanelLabel("Number columns",':');
    private PanelLabel jTableRows       = new PanelLabel("Number rows",':');
    private PanelLabel jThumbSize       = new PanelLabel("Thumbnail size",':');
    private PanelLabel jMaxImageSize    = new PanelLabel("Max. image size",':');
    private PanelLabel jImgBorderWidth  = new PanelLabel("Image border width",':');
    private PanelLabel jLinkType        = new PanelLabel("Website type",':');
    private PanelLabel jFontStyle       = new PanelLabel("Font style",':');
    private PanelLabel jTextFontSize    = new PanelLabel("Text font size",':');
    private PanelLabel jHeaderFontSize  = new PanelLabel("Title font size",':');
    private PanelLabel jSubtitleFontSize = new PanelLabel("Subtitle font size",':');
    private PanelLabel jImgAlign        = new PanelLabel("Thumbnail alignment",':');
    private PanelLabel jAnnot           = new PanelLabel("Thumbnail fields",':');
    private PanelLabel jLines           = new PanelLabel("Add row lines",':');
    private PanelLabel jBackImg         = new PanelLabel("Background image",':');
    private PanelLabel jContact         = new PanelLabel("E-mail contact",':');
    private PanelLabel jFields1         = new PanelLabel("Photo fields",':');
    private PanelLabel jFields2         = new PanelLabel("");
    private PanelLabel jOrder           = new PanelLabel("Thumbnail ordering",':');

    public WebStructPrompts()
    {
      setLayout(new GridLayout(0,1));
      setBackground(ProgPreferences.singleton().dialogColor());
      add (jLinkType);
      add(jTableCols);
      add(jTableRows);
      add(jLines);
      add(jImgAlign);
      add(jThumbSize);
      add(jMaxImageSize);
      add(jImgBorderWidth);
      add(jFontStyle);
      add(jTextFontSize);
      add(jHeaderFontSize);
      add(jSubtitleFontSize);
      add(jBackImg);
      add(jOrder);
      add(jAnnot);
      add(jFields1);
      add(jFields2);
      add(jContact);
    }

    @Override public void setEnabled(boolean enable)
    {
      super.setEnabled(enable);
      jTableCols.setEnabled(enable);
      jTableRows.setEnabled(enable);
      jImgAlign.setEnabled(enable);
      jThumbSize.setEnabled(enable);
      jMaxImageSize.setEnabled(enable);
      jImgBorderWidth.setEnabled(enable);
      jLinkType.setEnabled(enable);
      jAnnot.setEnabled(enable);
      jLines.setEnabled(enable);
      jFontStyle.setEnabled(enable);
      jTextFontSize.setEnabled(enable);
      jHeaderFontSize.setEnabled(enable);
      jSubtitleFontSize.setEnabled(enable);
      jBackImg.setEnabled(enable);
      jContact.setEnabled(enable);
      jFields1.setEnabled(enable);
      jFields2.setEnabled(enable);
      jOrder.setEnabled(enable);
    }
  }

  /**
   * BorderLayout gives the WEST and CENTER regions the same height, and each GridLayout splits
   * that height into equal rows, which keeps each label beside its control.
   */
  public WebStructPanel()
  {
    setBackground(ProgPreferences.singleton().dialogColor());
    setLayout(new BorderLayout());
    add(jStructPrompts, BorderLayout.WEST);
    add(jStructFields, BorderLayout.CENTER);
  }

  /**
   * Copies the user's current choices from the controls into the site's definition.
   */
  public void fill(Website site)
  {
    jStructFields.fill(site);
  }

  /**
   * Loads the site's definition into the controls for editing.
   */
  public void put(Website site)
  {
    jStructFields.put(site);
  }

  /**
   * Disabling greys out the prompt labels together with the controls, so both columns always show
   * the same state.
   */
  @Override public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    jStructFields.setEnabled(enable);
    jStructPrompts.setEnabled(enable);
  }
}
