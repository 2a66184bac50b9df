/*
 * Filters directory listings down to event files, delegating the name test to EventFileNames. The
 * mode fixed at construction chooses which test applies.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * filterType 0 accepts every event file; every other value only normal-priority ones.
 */
public final class ReportFileFilter implements FilenameFilter {
   public final int filterType;

   public ReportFileFilter(int filterType) {
      this.filterType = filterType;
   }

   @Override
   public final boolean accept(File file, String name) {
      switch (this.filterType) {
      case 0:
         return EventFileNames.isEventFile(file, name);
      default:
         return EventFileNames.isNormalPriorityEventFile(file, name);
      }
   }
}
