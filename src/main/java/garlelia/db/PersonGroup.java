/*
 * Holds a group name that compares, hashes and tests for emptiness while ignoring case and
 * treating a null name as empty.
 */
package garlelia.db;

import java.io.Serializable;

import mlib.MString;

public class PersonGroup implements Serializable, Cloneable
{
    //
    // member data
    //
  
  private String iName = "";
  
    //
    // constructor
    //
    
  public PersonGroup()
  { }
  
  public PersonGroup(String name)
  { iName = name; }
    
    //
    // member functions (public)
    //

  public Object clone()
  {
    PersonGroup copy = null;
    try 
    { 
      copy = (PersonGroup)super.clone(); 
    }
    catch (CloneNotSupportedException xcp) 
    { 
    }
  
    return(copy);
  }

  public boolean equals(Object obj)
  {
    boolean equals = (obj == this) ? true : false;
    if ((!equals) && (obj != null))
    {
      equals = (getClass() == obj.getClass()) ? true : false;
      if (equals)
      {
        PersonGroup person = (PersonGroup) obj;
        // Equal only to an object of exactly this class whose name matches ignoring case, so
        // "Family" equals "family".
        equals = this.getName().equalsIgnoreCase(person.getName());
      }
    }
  
    return (equals);
  }

  /**
   * Lowercases before hashing, so names that equals treats as the same also share a hash code.
   */
  public int hashCode()
  { return(getName().toLowerCase().hashCode()); }

  /**
   * A null name from the constructor or setName is replaced by an empty string on first read.
   */
  public String getName()
  {
    if (iName == null)
      iName = "";
    return(iName);
  }
  
  public void setName(String name)
  { iName = name; }
  
  public void assign(PersonGroup to)
  { iName = to.iName; }
  
  public boolean isEmpty()
  {
    MString text = new MString(iName);
    return(text.isEmpty());
  }
  
  public String toString()
  { return(iName); }
  
  static final long serialVersionUID = -3722096727334569156L;
}
