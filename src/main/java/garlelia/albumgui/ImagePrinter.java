/*
 * Runs as a separate thread that shows the system print dialog and then prints each picture in the
 * given collection as its own one-page job, reporting progress and failures through the status
 * box. For each picture the image file is loaded and wrapped in the inner Printable. That
 * Printable picks portrait or landscape by comparing the image's width with its height. It then
 * shrinks the image to fit the imageable area, less a share kept for the picture's info fields,
 * file name and person names, which it draws below or beside the framed image. The outer fields
 * iInfoSizePc and iYOffset are shared with every inner instance.
 */
package garlelia.albumgui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.ImageIcon;

import mlib.MString;

import garlelia.db.PersonGroup;
import garlelia.db.PicInfo;

import swing.StatusBox;

import utilt.ImageIOUtil;

/**
 * Prints images to a printer.
*/
public class ImagePrinter extends Thread
{
    /**
     * Portrait layout always reserves this share of the imageable height below the image; for
     * example 20 leaves the image 80 percent. Landscape layout uses it only as an upper limit on
     * the measured annotation share.
     */
    private int iInfoSizePc        = 0;                     // % printable area used to print info.  0 = no info printed
    private Collection<PicInfo> iPicInfos   = new LinkedList<PicInfo>();
    /**
     * Shared by every Printer instance; it is valid only because print calls calcLandscape just
     * before reading it.
     */
    private double iYOffset        = 0;                  // set by calcLandscape, used by print
    private HashPrintRequestAttributeSet
                   iAttrs          = new HashPrintRequestAttributeSet();

    private static final Font ANNOTFONT = new Font("Dialog", Font.BOLD, 10);
    /**
     * Roughly minus a quarter turn in radians, so an image point (x, y) lands at page (y, -x): the
     * image's width runs up the page and its height runs across it.
     */
    private static final double LAND_ROTATE = -1.57;
    /**
     * Gap, in page units, between the image's right edge and the landscape annotation column.
     */
    private static final int SPACING = 15;
    /**
     * Used both when measuring person lines in landFracNeeded and when drawing them, so the
     * measured width matches what is printed.
     */
    private static final String PERSONINDENT = "   ";


    /**
     * Print image objects.
    */
    private class Printer implements Printable
    {
        private Image      iImage = null;
        private PicInfo    iPicInfo = null;
        /**
         * The image's pixel size until calcPortrait or calcLandscape shrinks it to page units.
         */
        private double     iImgWidth = 0;
        private double     iImgHeight = 0;
        /**
         * In landscape, iX and iY swap roles: iX is the offset along the page height and iY the
         * offset across the page width.
         */
        private double     iX = 0;                       // start x at upper left
        private double     iY = 0;                       // start y at upper left
        /**
         * Cached after the first call, because the print system may call print more than once for
         * page 0.
         */
        private Image      iScaled = null;

        public Printer(Image image, PicInfo info)
        {
            iImage = image;
            iPicInfo = info;
        }

        /**
         * Only page 0 exists, so each job prints exactly one page and any other index returns
         * NO_SUCH_PAGE.
         */
        public int print(Graphics g, PageFormat format, int page)
        {
            int status = Printable.NO_SUCH_PAGE;

            if (page == 0) {
                boolean lscape = true;
                Graphics2D g2 = (Graphics2D)g;
                AffineTransform trans = null;
                // A square image is not narrower than it is tall, so it takes the landscape
                // branch.
                if (iImage.getWidth(null) < iImage.getHeight(null)) {   // if portrait
                    calcPortrait(format);
                    trans = AffineTransform.getTranslateInstance(
                                                 format.getImageableX() + iX,
                                                 format.getImageableY() + iY);
                    lscape = false;                               // he's not in the landscape
                }
                else {                                            // else landscape
                    // Takes the smaller of the measured annotation share and the configured limit;
                    // for example, a 0.18 need with a 25 percent limit uses 0.18.
                    double fracNeeded = landFracNeeded(g2, format);
                    double frac = iInfoSizePc * 0.01;
                    if (fracNeeded < frac)                        // if not that much space needed
                        frac = fracNeeded;                        //  take only what we need for efficiency
                    calcLandscape(format, frac);

                                                                  // translateTrans lhs to y = width(land), x = 0
                    trans = AffineTransform.getTranslateInstance(
                                                 format.getImageableX() + iY,
                                                 format.getImageableY() + iYOffset + iX);
                                                                  // rotateTrans
                    trans.concatenate(AffineTransform.getRotateInstance(LAND_ROTATE));
                }                                                  

                                                               // if first time to render then scale the image
                if (iScaled == null) {
                    // The target size is truncated to whole units; scaling happens once per
                    // Printer, so the layout from the first call must stay the same on later
                    // calls.
                    iScaled = iImage.getScaledInstance((int)iImgWidth, (int)iImgHeight,
                                                       Image.SCALE_AREA_AVERAGING);
                    // ImageIcon waits for the scaled image to finish producing its pixels, so
                    // drawImage with no observer gets a complete picture.
                    new ImageIcon(iScaled); // used to create the Image instance in imageObserver
                }
                g2.drawImage(iScaled, trans, null);

                // draw frame
                Rectangle2D rect = new Rectangle2D.Double(0, 0, iImgWidth, iImgHeight);
                g2.setPaint(Color.black);
                // Applied after drawing the image, so the frame and annotations use image-local
                // coordinates with the origin at the image's corner, rotated in landscape.
                g2.transform(trans);
                g2.draw(rect);


                if (iInfoSizePc > 0) {
                    g2.setFont(ANNOTFONT);

                    if (lscape)
                        printLandAnnot(g2);
                    else
                        printPortAnnot(g2);
                }

                status = Printable.PAGE_EXISTS;
            }

            return(status);
        }

        /**
         * Calc what fraction of landscape is needed to print the annots
         * that isn't needed we print image in.
        */
        private double landFracNeeded(Graphics2D g2, PageFormat format)
        {
            // Finds the widest annotation line, adds a 30-unit margin and divides by the imageable
            // height, which is the landscape image's width axis. For example, (150 + 30) / 720 =
            // 0.25.
            FontRenderContext context = g2.getFontRenderContext();
            double maxSize = 0;

            PicInfo.ComboField[]  fields = PicInfo.comboFieldsByPos();
            // The loop counts by COMBOBOXFLDS, so the returned array must hold at least that many
            // entries.
            for (int i = 0; i < PicInfo.COMBOBOXFLDS.length; i++) {
                MString name = new MString(fields[i].name());
                name.capFirstChar();
                String str = name + ": " + fields[i].value();
                Rectangle2D bounds = ANNOTFONT.getStringBounds(str, context);
                if (bounds.getWidth() > maxSize)
                    maxSize = bounds.getWidth();
            }

            for (PersonGroup person : iPicInfo.persons()) {
                String str = PERSONINDENT + person.getName();
                Rectangle2D bounds = ANNOTFONT.getStringBounds(str, context);
                if (bounds.getWidth() > maxSize)
                    maxSize = bounds.getWidth();
            }

            maxSize += 30;
            double frac = maxSize / format.getImageableHeight();
            return frac;
        }

        private void calcPortrait(PageFormat format)
        {
            iImgHeight = iImage.getHeight(null);
            iImgWidth  = iImage.getWidth(null);
            double printWidth    = format.getImageableWidth();
            double printHeight   = format.getImageableHeight();

            // For example, a 700-high area with 20 percent reserved leaves 560 for the image.
            if (iInfoSizePc > 0)
                printHeight *= (1 - iInfoSizePc*.01);

            // For a 1000x2000 image in a 500-wide, 560-high area, the height factor 0.28 gives
            // 280x560, and the width then fits.
            scale(printWidth, printHeight);

                                                                  // if image fits then set for no offset
            if (iImgWidth < printWidth)
                iX = 0;
            // iY stays at its previous value when the image fills the height; otherwise it centres
            // the image in the reserved-free band.
            if (iImgHeight < printHeight)
                iY = (printHeight - iImgHeight) * .5;
        }

        /**
         * Scale image to fit printable area.
        */
        private void scale(double printWidth, double printHeight)
        {
            // Only ever shrinks and keeps the aspect ratio by scaling height first, then width.
            // For example, 1000x800 in 500x700 becomes 875x700 and then 500x400.
            if (iImgHeight > printHeight) {
                double factor = printHeight/iImgHeight;
                iImgHeight *= factor;
                iImgWidth  *= factor;
            }

            if (iImgWidth > printWidth) {
                double factor = printWidth/iImgWidth;
                iImgHeight *= factor;
                iImgWidth  *= factor;
            }
        }

        private void calcLandscape(PageFormat format, double annotFrac)
        {
            iImgHeight = iImage.getHeight(null);
            iImgWidth  = iImage.getWidth(null);
            // Axes are swapped because the image is drawn rotated, so the image's width runs along
            // the page's imageable height.
            double printWidth    = format.getImageableHeight();

            if (iInfoSizePc > 0)
                printWidth *= (1 - annotFrac);

            double printHeight   = format.getImageableWidth();
            scale(printWidth, printHeight);

            // The span is the scaled image plus the annotation strip. iX centres that span along
            // the page height, and iYOffset places the rotated origin at its lower end. For
            // example, a span of 500 + 180 in 720 gives iX 20, so the origin sits 700 down the
            // page.
            printWidth = iImgWidth + format.getImageableHeight() * annotFrac;   // want full image width
            iX = (format.getImageableHeight() - printWidth) * .5;
            iY = (printHeight - iImgHeight) * .5;
            iYOffset = printWidth;
        }

        // -- Print annotations --------------------------------------

        private void printLandAnnot(Graphics2D g2)
        {
            // In rotated coordinates, x past the image width is further up the page, in the strip
            // reserved by landFracNeeded.
            int x        = (int)iImgWidth + SPACING;              // next to image + buffer
            // With the 10-point font this gives 15 units between baselines.
            int ySpacing = (int)(1.5 * (double)ANNOTFONT.getSize());
            int y        = 0;

            // Passes 999 as the character limit, whereas portrait passes a limit measured from the
            // column width.
            y = printBasic(g2, x, y, ySpacing, 999);
            printPersons(g2, x, y, ySpacing);
        }

        /**
         * Print basic info.
         * @param y is the last y position and returns the current y.
        */
        private int printBasic(Graphics2D g2, int x, int y, int ySpacing, int maxChars)
        {
            // Each line advances yPos before drawing because drawString's y is the baseline. The
            // last baseline is returned so that the persons list can continue below it.
            int yPos = y;
            PicInfo.ComboField[]   fields = iPicInfo.comboFields();
            for (int i = 0; i < PicInfo.COMBOBOXFLDS.length; i++) {
                MString name = new MString();
                name.capFirstChar();
                MString str = new MString(name + fields[i].value().toString());
                str.compress(maxChars);
                yPos += ySpacing;
                g2.drawString(str.toString(), x, yPos);
            }
                                                                  // print picname
            MString str = new MString(iPicInfo.fileName());
            str.compress(maxChars);
            yPos += ySpacing;
            g2.drawString(str.toString(), x, yPos);
            return yPos;
        }

        /**
         * Append persons if any.
         * @param y is the last y position.
        */
        private void printPersons(Graphics2D g2, int x, int y, int ySpacing)
        {
            int yPos = y;
            Collection<PersonGroup> persons = iPicInfo.persons();
            // The "Persons:" heading is drawn once, and only if at least one name is longer than
            // one character.
            boolean firstPerson = true;
            Iterator<PersonGroup> iter = persons.iterator();
            while (iter.hasNext()) {
                PersonGroup person = iter.next();
                if (person.getName().length() > 1) {              // skip names of one char or less
                    if (firstPerson) {                            // first time, print Persons: label
                        yPos += ySpacing;
                        g2.drawString("Persons:", x, yPos);
                        firstPerson = false;
                    }
                    yPos += ySpacing;
                    g2.drawString(PERSONINDENT + person.getName(), x, yPos);   // indent
                }
            }
        }

        private void printPortAnnot(Graphics2D g2)
        {
            int x        = 0;
            int ySpacing = (int)(1.5 * (double)ANNOTFONT.getSize());    // space between lines
            // Starts one font size below the image; the first baseline lands a further ySpacing
            // lower.
            int yStart   = (int)(iImgHeight + ANNOTFONT.getSize());     // position below image + buffer

            int colWidth = (int)(iImgWidth * .5);                       // column for each half

                                                                        // calculate number of chars to print
            FontRenderContext context = g2.getFontRenderContext();
            String str = "0123456789";
            Rectangle2D bounds = ANNOTFONT.getStringBounds(str, context);
            // Characters per unit of width, estimated from ten digits; for example, digits 55 wide
            // give about 0.18, so a 200-wide column allows 36 characters.
            double scale = (double)(str.length()) / bounds.getWidth();

            int maxChars = (int)(colWidth * scale);

                                                                        // print columns
            printBasic(g2, x, yStart, ySpacing, maxChars);
            // Persons go in the right half, starting at the same height as the basic info on the
            // left.
            printPersons(g2, colWidth, yStart, ySpacing);
        }
    }


    // -- Class routines ---------------------------------------------

    /**
     * Constructor.
     * @param infoSizePc  % (out of 100) of printable area to use to print info.  0 = no info printed.
    */
    public ImagePrinter(Collection<PicInfo> picInfos, int infoSizePc)
    {
        // Keeps the caller's collection itself; it is iterated later, on this thread.
        iPicInfos = picInfos;
        iInfoSizePc = infoSizePc;
    }

    public void run()
    {
                                                          // display Print Setup dialog box
        PrinterJob job = PrinterJob.getPrinterJob();
        // Cancelling the dialog prints nothing and posts no messages.
        if (job.printDialog(iAttrs)) {
                                          // repaint in case he closes the avail pictures window
            PicturePanel.singleton().repaint();

            int numPics = iPicInfos.size();
            int picNum = 1;
            Iterator<PicInfo> iter = iPicInfos.iterator();
            // The printer chosen in the dialog is captured once and set on each later job.
            PrintService service = job.getPrintService();

            while (iter.hasNext()) {
                PicInfo info = iter.next();
                try {
                    String devPath = info.picPathname();
                    BufferedImage image = ImageIOUtil.load(devPath);
                    if (image == null) {
                        String msg = "Unable to load photo file " + devPath;
                        StatusBox.singleton().queueShowMsg(msg, true);
                    } else {
                        job.setPrintService(service);
                        job.setPrintable(new Printer(image, info));

                        String msg = "Printing photo " + picNum + " of " + numPics;
                        StatusBox.singleton().queueShowMsg(msg, false);
                        job.print(iAttrs);
                        // Counts only pictures whose print call returned normally; a failed load
                        // or an exception leaves it unchanged.
                        picNum++;
                    }
                } catch (Exception xcp) {
                    // Any failure for one picture is reported, and the loop moves on to the next.
                    StatusBox.singleton().queueShowMsg("Unable to print image", true);
                }
                // A fresh PrinterJob is taken for every picture, after the first one that came
                // from the dialog; the chosen printer and attributes are applied to each one.
                job = PrinterJob.getPrinterJob();
            }

            // picNum started at 1, so one less is the number printed; for example, 3 pictures with
            // one unreadable file end at 3, giving "Printed 2 of 3".
            picNum--;
            String msg = "Printed " + picNum + " of " + numPics + " photos";
            StatusBox.singleton().queueShowMsg(msg, false);
        }
    }
}
