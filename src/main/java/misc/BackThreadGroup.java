/*
 * Lazily created ThreadGroup, capped at minimum priority, that reports uncaught exceptions from
 * its threads in the status box.
 */
package misc;

import mlib.MAppMsg;

import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import swing.StatusBox;

//**********************************************************************************************

public class BackThreadGroup extends ThreadGroup {
//Uncaught exception handler

//Interface

  public static BackThreadGroup group() {
    if (Group == null) Group = new BackThreadGroup("BPM");
    return Group;
  }

  public void uncaughtException(Thread pThread, Throwable pXcp) {
    // Matches only the exact OutOfMemoryError class, which is shown without logging; any other
    // throwable is shown as an error with its class name and also logged.
    if (pXcp.getClass().getName().equals("java.lang.OutOfMemoryError")) {
      MAppMsg msg = BpmMsgs.get("out_of_memory");
      StatusBox.singleton().showMsg(msg.format(),msg.isError());
    }
    else {
      MAppMsg msg = BpmMsgs.get("uncaught_xcp");
      StatusBox.singleton().showMsg(msg.format(pXcp.getClass().getName()),true);
      Main.singleton().logger().writeln(pXcp.toString(),true);
    }
  }

//Implementation

  private static BackThreadGroup Group = null;

  private BackThreadGroup(String pName) {
    super(pName);
    this.setMaxPriority(Thread.MIN_PRIORITY);
  }

}
