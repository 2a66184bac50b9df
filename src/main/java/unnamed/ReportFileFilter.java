package unnamed;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * filterType 0 delegates to b; every other value delegates to d.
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
         return CrashlyticsReportPersistence.b(file, name);
      default:
         return CrashlyticsReportPersistence.d(file, name);
      }
   }
}
