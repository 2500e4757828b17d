/*
 * Rebuilds the database as a demonstration album. It clears the database, adds ten picture records
 * whose paths point at JPEG files in a samples folder under the program's path, adds one query
 * named SAMPLENAME, and saves. Each picture and the query take their own number from
 * Database.nextObjNum as they are built. Every picture sets the topic, country, rating and
 * film-type constants that the query also carries, so all samples share those values.
 */
package misc;

import files.FileInfo;
import files.Filesystem;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.PicTag;
import garlelia.db.Query;

//************************************************************************************************

public class SampleAlbum {
//Creates a sample album

//Interface

  public static final String SAMPLENAME = "Sample Album";

  public static void create() throws Exception {
    //Clear database
    Database db = Database.singleton();
    // Clearing first leaves only the samples and the album in the working set that save writes at
    // the end.
    db.clear();

    //Demo JPEG's
    Filesystem.Local fs = new Filesystem.Local(db.parms().bpmPath(),true);
    // The folder is resolved against the program path from the database parameters, and each
    // picInfo builder appends its file name to this folder's path.
    FileInfo samplesDir = new FileInfo.Local(fs,SAMPLESDIRNAME);
    // Pictures are added before the query, and each is built with a fresh object number at the
    // moment its builder runs.
    db.putPic(picInfo1(samplesDir),false);
    db.putPic(picInfo2(samplesDir),false);
    db.putPic(picInfo3(samplesDir),false);
    db.putPic(picInfo4(samplesDir),false);
    db.putPic(picInfo5(samplesDir),false);
    db.putPic(picInfo6(samplesDir),false);
    db.putPic(picInfo7(samplesDir),false);
    db.putPic(picInfo8(samplesDir),false);
    db.putPic(picInfo9(samplesDir),false);
    db.putPic(picInfo10(samplesDir),false);

    //Album
    db.putQuery(createAlbum(),true);

    //Save working set
    db.save();
  }

//Implementation

  private static final String TOPIC = "FSA-OWI samples";
  /**
   * Shared by all ten pictures and the album query, so one change here updates both sides
   * together.
   */
  private static final String RATING = "Selected";
  private static final String COUNTRY = "U.S.A.";
  /**
   * Name of the folder under the program path that holds the sample JPEG files.
   */
  private static final String SAMPLESDIRNAME = "samples";
  private static final String FILM = "Kodachrome";

  private static Query createAlbum() throws Exception {
    // Built last in create, so it takes the next object number after the ten pictures.
    Query query = new Query(Database.singleton().nextObjNum());
    query.setName(SAMPLENAME);
    query.setDesc("Sample FSA-OWI color photos, Library of Congress");
    // The query carries its own PicInfo, whose combo fields and year are set the same way a
    // picture's are.
    query.setCategory("*");
    PicInfo info = query.picInfo();
    info.comboField("topic").setValue(TOPIC);
    info.comboField("country").setValue(COUNTRY);
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    // Year 1940 with setUncer(5); the samples' own years run from 1940 to 1943.
    info.setYear(1940);
    info.setUncer(5);

    return query;
  }

  /**
   * Builds one sample record: a new object number, a pathname made from the folder path and the
   * file name, then combo field values and a year. Every later builder follows the same steps and
   * differs only in which fields it fills.
   */
  private static PicInfo picInfo1(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    // Concatenated without a separator, so this names a file inside the folder only when path()
    // ends with one.
    String picPath = pSamplesDir.path() + "1a33853u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("town").setValue("Brockton");
    info.comboField("region").setValue("Massachusetts");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Jack Delano");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1940);
    return info;
  }

  /**
   * Has no town field, uses year 1941, and adds one tag built from a label and two numbers.
   */
  private static PicInfo picInfo2(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a33894u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("region").setValue("Georgia");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Jack Delano");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1941);
    PicTag tag = new PicTag("Child watching family",25,750);
    info.tags().add(tag);
    return info;
  }

  /**
   * Same set of fields as the first builder, with a different town and region.
   */
  private static PicInfo picInfo3(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a34096u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("town").setValue("Pie Town");
    info.comboField("region").setValue("New Mexico");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Russell Lee");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1940);
    return info;
  }

  /**
   * Adds a place field alongside town and region, and uses year 1941.
   */
  private static PicInfo picInfo4(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a34209u.jpg";
    info.setPicPathname(picPath);
    info.comboField("place").setValue("Main Street");
    info.comboField("topic").setValue(TOPIC);
    info.comboField("town").setValue("Cascade");
    info.comboField("region").setValue("Idaho");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Russell Lee");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1941);
    return info;
  }

  /**
   * Adds notes text and uses year 1942.
   */
  private static PicInfo picInfo5(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a34426u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("town").setValue("Washington");
    info.comboField("region").setValue("D.C.");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Louise Rosskam");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1942);
    info.setNotes("Location uncertain");
    return info;
  }

  /**
   * Adds notes text and uses year 1943, the latest among the samples.
   */
  private static PicInfo picInfo6(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a34807u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("town").setValue("Clinton");
    info.comboField("region").setValue("Iowa");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Jack Delano");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1943);
    info.setNotes("Steam cleaning locomotive");
    return info;
  }

  /**
   * Fills place, town and region, with year 1942.
   */
  private static PicInfo picInfo7(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a34951u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("place").setValue("Consolidated Aircraft Corporation");
    info.comboField("town").setValue("Fort Worth");
    info.comboField("region").setValue("Texas");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Howard R. Hollem");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1942);
    return info;
  }

  /**
   * Has place and region but no town field.
   */
  private static PicInfo picInfo8(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a35238u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("place").setValue("TVA Douglas Dam");
    info.comboField("region").setValue("Tennessee");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Alfred T. Palmer");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1942);
    return info;
  }

  /**
   * The second builder that adds a tag; like picInfo2, it creates the PicTag and appends it to
   * info.tags().
   */
  private static PicInfo picInfo9(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a35291u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("place").setValue("North American Aviation");
    info.comboField("town").setValue("Kansas City");
    info.comboField("region").setValue("Kansas");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Alfred T. Palmer");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1942);
    PicTag tag = new PicTag("B-25 bomber",500,700);
    info.tags().add(tag);
    return info;
  }

  /**
   * Fills place, town and region like picInfo7 and picInfo9.
   */
  private static PicInfo picInfo10(FileInfo pSamplesDir) throws Exception {
    PicInfo info = new PicInfo(Database.singleton().nextObjNum());
    String picPath = pSamplesDir.path() + "1a35360u.jpg";
    info.setPicPathname(picPath);
    info.comboField("topic").setValue(TOPIC);
    info.comboField("place").setValue("Douglas Aircraft Company");
    info.comboField("town").setValue("Long Beach");
    info.comboField("region").setValue("California");
    info.comboField("country").setValue(COUNTRY);
    info.comboField("taken by").setValue("Alfred T. Palmer");
    info.comboField("rating").setValue(RATING);
    info.comboField("film type").setValue(FILM);
    info.setYear(1942);
    return info;
  }

}
