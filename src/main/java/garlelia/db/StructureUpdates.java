/*
 * Applies one-time structure migrations to stored data, each guarded by a marker name in the
 * installation's update list. A migration runs only when its marker is absent, rewrites records
 * while holding the Database lock, and saves the affected stores. Only then does it record the
 * marker through updateInstall, so a migration that throws before that point is tried again on the
 * next call.
 */
package garlelia.db;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import mlib.MAppMsg;
import mlib.MString;

import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;
import garlelia.website.WebImg;

import utilt.BinnedDb;
import utilt.Utility;

public class StructureUpdates {

   private final static String FILMFORMATUPDATE = "film format";
   private final static String WHEELPANELS = "wheel panels";

   private StructureUpdates() {
   }

   /**
    * Adds the film format field to each PicInfo in three places: the picture infos, each album
    * query's picture info, and each website image's picture info. One list is cleared and reused
    * between them, and all three stores are saved before the marker is recorded.
    */
   public static void addFilmFormatField() throws Exception {
      final ProgInstallation install = ProgInstallation.singleton();
      if (install.updates().contains(FILMFORMATUPDATE))
         return;

      MAppMsg appMsg = BpmMsgs.get("struct-update");
      Main.singleton().logger().writeln(appMsg.format(FILMFORMATUPDATE, "started"));

      final Database db = Database.singleton();
      synchronized (db) {
         LinkedList<PicInfo> infos = new LinkedList<PicInfo>();
         Collection<BinnedDb.Binnable> allPics = db.infosDb().retrieveAll();
         for (BinnedDb.Binnable object : allPics) {
            PicInfo info = (PicInfo)object;
            infos.add(info);
         }
         addPicInfosFilmFormatField(infos);

         infos.clear();
         Collection<BinnedDb.Binnable> allQueries = db.albumsDb().retrieveAll();
         for (BinnedDb.Binnable object : allQueries) {
            Query query = (Query)object;
            infos.add(query.picInfo());
         }
         addPicInfosFilmFormatField(infos);

         infos.clear();
         Collection<WebImg> webImgs = db.webDb().webImgs();
         for (WebImg img : webImgs) {
            infos.add(img.picInfo());
         }
         addPicInfosFilmFormatField(infos);

         // Write out the database.
         db.infosDb().save(true);
         db.albumsDb().save(true);
         db.webDb().write();
         updateInstall(FILMFORMATUPDATE);
      }
   }

   /**
    * Gives each PicInfo that lacks the film format combo field a new one with an empty value. It
    * then resets the info's field names and copies each position from PicInfo.comboFieldsByPos
    * onto the matching field, so the new field joins the shared ordering. Infos that already have
    * the field are skipped, so a rerun changes nothing; the result counts the infos changed.
    */
   private static int addPicInfosFilmFormatField(final Collection<PicInfo> picInfos)
      throws Exception {

      int count = 0;
      for (PicInfo info : picInfos) {
         PicInfo.ComboField field = info.comboField(FILMFORMATUPDATE);
         if (field == null) {
            field = new PicInfo.ComboField(FILMFORMATUPDATE, 12);
            info.addField(field);
            field.setValue("");
            info.resetFieldNames();
            for (PicInfo.ComboField aField : PicInfo.comboFieldsByPos()) {
               // Reuses field; each lookup expects the info to hold every field that
               // comboFieldsByPos lists.
               field = info.comboField(aField.name());
               field.setPos(aField.pos());
            }
            count++;
         }
      }
      return count;
   }

   /**
    * Adds the marker and writes the installation before logging completion; both callers reach it
    * only after saving their data.
    */
   private static void updateInstall(final String updateName)throws Exception {
      final ProgInstallation install = ProgInstallation.singleton();
      install.updates().add(updateName);
      install.write(".bpm", "ief17qtz.ovl");

      MAppMsg appMsg = BpmMsgs.get("struct-update");
      Main.singleton().logger().writeln(appMsg.format(updateName, "completed"));
   }

   /**
    * Rewrites each website's annotation from a run of single characters into a comma-separated
    * list of field names. The candidates are the preference display fields without developer, plus
    * date and notes. Here the marker is checked inside the Database lock.
    */
   public static void changeToWheelPanels() throws Exception {
      final ProgInstallation install = ProgInstallation.singleton();
      final Database db = Database.singleton();
      synchronized (db) {
         if (install.updates().contains(WHEELPANELS))
            return;

         MAppMsg appMsg = BpmMsgs.get("struct-update");
         Main.singleton().logger().writeln(appMsg.format(WHEELPANELS, "started"));

         Collection<Website> websites = db.webDb().websites();
         LinkedList<String> fieldNames = new LinkedList<String>();
         fieldNames.addAll(ProgPreferences.singleton().dispFields());
         fieldNames.remove("developer");
         fieldNames.add("date");
         fieldNames.add("notes");

         String fieldName;
         MString fields;
         for (Website site : websites) {
            fields = new MString();
            String annot = site.def().annot();
            // Each character takes the first candidate whose name, after Utility.capFirstChar,
            // starts with exactly that character; unmatched characters are dropped. If the
            // candidates become Date and Notes, DN yields Date,Notes and DX yields Date.
            for (int i = 0; i < annot.length(); i++) {
               fieldName = null;
               Iterator<String> iter = fieldNames.iterator();
               while (iter.hasNext() && (fieldName == null)) {
                  String name = iter.next();
                  name = Utility.capFirstChar(name);
                  if (name.charAt(0) == annot.charAt(i)) {
                     fieldName = Utility.capFirstChar(name);
                     fields.concat(fieldName + ',');
                  }
               }
            }
            // Removes the comma left after the last appended name.
            fields.trimTail(',');
            site.def().setAnnot(fields.toString());
         }
         db.webDb().write();
         updateInstall(WHEELPANELS);
      }
   }
}
