/*
 * Installs secondary dex files into the app's class loader at run time. A static check of
 * java.vm.version records whether the VM is 2.1 or newer. installSecondaryDexes locks
 * installedDexFiles and skips zips it has already seen. It then prepares a
 * code_cache/secondary-dexes directory and has a SecondaryDexExtractor unpack the dexes.
 * installDexElements uses reflection to append those dexes to the loader's pathList. Checked
 * exceptions leave undeclared through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MultiDexInstaller {
    /**
     * Zips already passed to installSecondaryDexes; the set is also the lock that makes installs
     * run one at a time.
     */
    public static final HashSet installedDexFiles = new HashSet<>();
    /**
     * True when java.vm.version parses as major.minor with an optional patch and is at least 2.1.
     */
    public static final boolean hasMultiDexSupport;

    static {
        String vmVersion = System.getProperty("java.vm.version");
        boolean isMultiDexCapable = false;
        if (vmVersion != null) {
            // matches() needs the whole string. "2.1.0" gives major 2, minor 1 and support;
            // "1.6.0" gives no support; a version with any suffix fails to match.
            Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(vmVersion);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    isMultiDexCapable = major > 2 || (major == 2 && minor >= 1);
                } catch (NumberFormatException e) {
                    isMultiDexCapable = false;
                }
            }
        }
        Log.i("MultiDex", "VM with version " + vmVersion + (isMultiDexCapable ? " has multidex support" : " does not have multidex support"));
        hasMultiDexSupport = isMultiDexCapable;
    }

    public static void installSecondaryDexes(Context context, File zipFile, File targetDexesRoot) {
        try {
            synchronized (installedDexFiles) {
                if (installedDexFiles.contains(zipFile)) {
                    return;
                }
                // The zip is marked before any work, so if this install fails, later calls with
                // the same zip return without retrying.
                installedDexFiles.add(zipFile);
                // Logged for every new zip, whatever VM support was detected.
                Log.w("MultiDex", "MultiDex is not guaranteed to work in SDK version " + Build.VERSION.SDK_INT + ": SDK version higher than 20 should be backed by runtime with built-in multidex capabilty but it's not the case here: java.vm.version=\"" + System.getProperty("java.vm.version") + "\"");
                ClassLoader loader;
                try {
                    loader = context.getClassLoader();
                } catch (RuntimeException e) {
                    // With no usable class loader the method returns, and the zip stays marked as
                    // installed.
                    Log.w("MultiDex", "Failure while trying to obtain Context class loader. Must be running in test mode. Skip patching.", e);
                    return;
                }
                if (loader == null) {
                    Log.e("MultiDex", "Context class loader is null. Must be running in test mode. Skip patching.");
                    return;
                }
                // Removes a leftover getFilesDir()/secondary-dexes directory; a failure here is
                // only logged.
                try {
                    MultiDexInstaller.clearOldDexDir(context);
                } catch (Throwable t) {
                    Log.w("MultiDex", "Something went wrong when trying to clear old MultiDex extraction, continuing without cleaning.", t);
                }
                File dexDir = new File(targetDexesRoot, "code_cache");
                try {
                    // Lets the IOException thrown undeclared by the call below be caught
                    if (false) {
                        throw (IOException) null;
                    }
                    MultiDexInstaller.mkdirsOrThrow(dexDir);
                } catch (IOException e) {
                    // If targetDexesRoot/code_cache cannot be made, code_cache under getFilesDir()
                    // is used instead; a second failure propagates.
                    dexDir = new File(context.getFilesDir(), "code_cache");
                    MultiDexInstaller.mkdirsOrThrow(dexDir);
                }
                File extractedDexRoot = new File(dexDir, "secondary-dexes");
                // mkdirsOrThrow creates only one level, so dexDir must already exist, which the
                // step above ensures.
                MultiDexInstaller.mkdirsOrThrow(extractedDexRoot);
                SecondaryDexExtractor extractor = new SecondaryDexExtractor(zipFile, extractedDexRoot);
                IOException closeException = null;
                try {
                    // The first attempt passes false; the retry below passes true, which the log
                    // text calls forced extraction.
                    ArrayList<File> dexFiles = extractor.extractDexes(context, false);
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        MultiDexInstaller.installDexElements(extractedDexRoot, loader, dexFiles);
                    } catch (IOException e2) {
                        Log.w("MultiDex", "Failed to install extracted secondary dex files, retrying with forced extraction", e2);
                        // Reached when installDexElements reports IOExceptions from
                        // makeDexElements. A failure of the retry is not caught here.
                        MultiDexInstaller.installDexElements(extractedDexRoot, loader, extractor.extractDexes(context, true));
                    }
                } catch (Throwable t) {
                    // On any failure the extractor is closed, errors from close are dropped, and
                    // the original throwable is rethrown.
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        extractor.close();
                    } catch (IOException ignored) {
                    }
                    throw t;
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    extractor.close();
                } catch (IOException ioe) {
                    closeException = ioe;
                }
                if (closeException != null) {
                    throw closeException;
                }
            }
        } catch (Throwable t) {
            // sneakyThrow lets checked throwables leave this undeclared method unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Deletes the files directly inside getFilesDir()/secondary-dexes, then the directory itself.
     * A missing directory returns at once, and each failed delete is only logged.
     */
    public static void clearOldDexDir(Context context) {
        File dexDir = new File(context.getFilesDir(), "secondary-dexes");
        if (!dexDir.isDirectory()) {
            return;
        }
        Log.i("MultiDex", "Clearing old secondary dex dir (" + dexDir.getPath() + ").");
        File[] files = dexDir.listFiles();
        if (files == null) {
            Log.w("MultiDex", "Failed to list secondary dex dir content (" + dexDir.getPath() + ").");
            return;
        }
        for (File oldFile : files) {
            Log.i("MultiDex", "Trying to delete old file " + oldFile.getPath() + " of size " + oldFile.length());
            if (!oldFile.delete()) {
                Log.w("MultiDex", "Failed to delete old file " + oldFile.getPath());
            } else {
                Log.i("MultiDex", "Deleted old file " + oldFile.getPath());
            }
        }
        // Fails, and is only logged, if any entry above was not deleted, because the directory
        // must be empty to be deleted.
        if (!dexDir.delete()) {
            Log.w("MultiDex", "Failed to delete secondary dex dir " + dexDir.getPath());
        } else {
            Log.i("MultiDex", "Deleted old secondary dex dir " + dexDir.getPath());
        }
    }

    /**
     * Creates a single directory level. A directory that already exists passes, because only the
     * isDirectory check decides.
     */
    public static void mkdirsOrThrow(File directory) {
        directory.mkdir();
        if (!directory.isDirectory()) {
            File parent = directory.getParentFile();
            Log.e("MultiDex", parent == null ? "Failed to create dir " + directory.getPath() + ". Parent file is null." : "Failed to create dir " + directory.getPath() + ". parent file is a dir " + parent.isDirectory() + ", a file " + parent.isFile() + ", exists " + parent.exists() + ", readable " + parent.canRead() + ", writable " + parent.canWrite());
            // Throws IOException undeclared, which is why callers use the if (false) pattern to be
            // able to catch it.
            throw sneakyThrow(new IOException("Failed to create directory " + directory.getPath()));
        }
    }

    /**
     * Appends dex elements built from zips to the loader's pathList.dexElements by reflection; an
     * empty list does nothing.
     */
    public static void installDexElements(File dexRootDir, ClassLoader loader, ArrayList<File> zips) {
        try {
            if (zips.isEmpty()) {
                return;
            }
            Object dexPathList = MultiDexInstaller.findField(loader, "pathList").get(loader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>(zips);
            Class[] parameterTypes = {ArrayList.class, File.class, ArrayList.class};
            Class clazz = dexPathList.getClass();
            // Walks up from the pathList's class to the first class that declares
            // makeDexElements(ArrayList, File, ArrayList). If no class declares it,
            // NoSuchMethodException is thrown after the loop.
            while (clazz != null) {
                Method makeDexElements;
                try {
                    makeDexElements = clazz.getDeclaredMethod("makeDexElements", parameterTypes);
                    if (!makeDexElements.isAccessible()) {
                        makeDexElements.setAccessible(true);
                    }
                } catch (NoSuchMethodException e) {
                    clazz = clazz.getSuperclass();
                    continue;
                }
                // The third argument collects IOExceptions, which are read back below.
                Object[] extraElements = (Object[]) makeDexElements.invoke(dexPathList, files, dexRootDir, suppressedExceptions);
                Field jlrField = MultiDexInstaller.findField(dexPathList, "dexElements");
                Object[] original = (Object[]) jlrField.get(dexPathList);
                // The new array keeps the runtime component type. With 2 old and 3 new elements it
                // has 5: old ones at 0 and 1, new ones at 2 to 4.
                Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extraElements.length);
                System.arraycopy(original, 0, combined, 0, original.length);
                System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
                jlrField.set(dexPathList, combined);
                // The new elements stay installed even when errors were reported; the errors are
                // then stored and thrown.
                if (suppressedExceptions.size() > 0) {
                    for (IOException e : suppressedExceptions) {
                        Log.w("MultiDex", "Exception in makeDexElement", e);
                    }
                    Field suppressedExceptionsField = MultiDexInstaller.findField(dexPathList, "dexElementsSuppressedExceptions");
                    IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField.get(dexPathList);
                    if (dexElementsSuppressedExceptions == null) {
                        dexElementsSuppressedExceptions = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                    } else {
                        // The merged array puts this call's exceptions first and the earlier ones
                        // after them.
                        IOException[] combinedExceptions = new IOException[suppressedExceptions.size() + dexElementsSuppressedExceptions.length];
                        suppressedExceptions.toArray(combinedExceptions);
                        System.arraycopy(dexElementsSuppressedExceptions, 0, combinedExceptions, suppressedExceptions.size(), dexElementsSuppressedExceptions.length);
                        dexElementsSuppressedExceptions = combinedExceptions;
                    }
                    suppressedExceptionsField.set(dexPathList, dexElementsSuppressedExceptions);
                    IOException wrappingException = new IOException("I/O exception during makeDexElement");
                    wrappingException.initCause(suppressedExceptions.get(0));
                    // The cause is the first reported error; installSecondaryDexes answers this
                    // exception with a forced re-extraction.
                    throw wrappingException;
                }
                return;
            }
            throw new NoSuchMethodException("Method makeDexElements with parameters " + Arrays.asList(parameterTypes) + " not found in " + dexPathList.getClass());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Checks the runtime class and then each superclass for a declared field and makes the first
     * match accessible. Throws NoSuchFieldException if no class has it.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(t); the
        // method never returns.
        throw (T) thrown;
    }
}
