/*
 * Starts an Equinox OSGi framework inside the test JVM, installs every bundle found on the class
 * path, starts the ones that are not fragments and returns the bundle with symbolic name
 * io.toro.coder.help. Both main and Runner go through start, which keeps that bundle in a static
 * field, so the framework is started at most once per JVM. classPath supplies the candidate files,
 * and start reads each one's manifest to decide whether it is a bundle. Classes are then loaded
 * through the returned bundle, so they resolve their imports inside OSGi rather than from the
 * application class path.
 */
package io.toro.coder.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * The plug-in's host: Equinox with every bundle on the class path, for the tests and the start.
 */
public final class Host {

  /**
   * Set only by start. It stays null until the first start, and also after it if no installed
   * bundle has the io.toro.coder.help symbolic name, in which case start returns null.
   */
  private static Bundle plugin;

  /** Runs the static run(String[]) of the class args[0] in the host, then stops the host. */
  public static void main(String[] args) throws Exception {
    // The cast to Object makes invoke pass the remaining arguments as the single String[]
    // parameter instead of spreading them as varargs. For example, "X a b" calls X.run(new
    // String[] {"a", "b"}).
    start().loadClass(args[0]).getMethod("run", String[].class)
        .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    // The framework is shut down explicitly once run has returned.
    EclipseStarter.shutdown();
  }

  /** Runs a JUnit 4 test class in the host's class space. */
  public static class Runner extends BlockJUnit4ClassRunner {
    public Runner(Class<?> testClass) throws Exception {
      // JUnit receives the bundle's copy of the test class, so the test's references to the
      // plug-in's classes resolve inside OSGi.
      super(start().loadClass(testClass.getName()));
    }
  }

  /** Starts the host once, and returns the plug-in's bundle. */
  public static synchronized Bundle start() throws Exception {
    // Together with synchronized, this check keeps concurrent or repeated callers from starting a
    // second framework.
    if (plugin != null) {
      return plugin;
    }
    // Resolved against the working directory, so every path the framework writes lands under
    // target.
    String target = new File("target").getAbsolutePath();
    System.setProperty("swt.library.path", target + "/swt");
    Map<String, String> properties = new HashMap<>();
    properties.put("osgi.instance.area", target + "/eclipse/instance");
    properties.put("osgi.configuration.area", target + "/eclipse/configuration");
    // Together with eclipse.noRegistryCache, each start is made to build its state afresh rather
    // than reuse state cached by an earlier run.
    properties.put("osgi.clean", "true");
    properties.put("eclipse.noRegistryCache", "true");
    properties.put("eclipse.ignoreApp", "true");
    properties.put("osgi.noShutdown", "true");
    // Bundles can fall back to the application loader, and JUnit and Hamcrest are boot-delegated,
    // so the tests and the runner share one copy of the assertion classes.
    properties.put("osgi.parentClassloader", "app");
    properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*");
    EclipseStarter.setInitialProperties(properties);
    BundleContext context = EclipseStarter.startup(new String[0], null);
    List<Bundle> bundles = new ArrayList<>();
    for (File file : classPath()) {
      Manifest manifest = null;
      // A directory counts only if it holds META-INF/MANIFEST.MF, as a compiled classes folder
      // with a generated manifest does.
      if (file.isDirectory() && new File(file, JarFile.MANIFEST_NAME).isFile()) {
        try (InputStream in = new FileInputStream(new File(file, JarFile.MANIFEST_NAME))) {
          manifest = new Manifest(in);
        }
      } else if (file.isFile()) {
        try (JarFile jar = new JarFile(file)) {
          manifest = jar.getManifest();
        }
      }
      // Entries with no manifest or no Bundle-SymbolicName are not bundles and are skipped.
      String name = manifest == null ? null
          : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
      // The header may carry directives after a semicolon. The framework's own jar is skipped
      // because it is already running as the system bundle.
      if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
        // A "reference:" location installs the bundle from where it lies instead of copying it.
        bundles.add(context.installBundle("reference:" + file.toURI()));
      }
    }
    // Everything is installed before anything is started, so that resolution can see all the
    // bundles at once.
    for (Bundle bundle : bundles) {
      // Fragments cannot be started; they attach to their host when it resolves.
      if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
        try {
          bundle.start();
        } catch (BundleException e) {
          // A start failure is reported, and the remaining bundles are still started.
          System.err.println(bundle.getSymbolicName() + " did not start: " + e.getMessage());
        }
      }
      if ("io.toro.coder.help".equals(bundle.getSymbolicName())) {
        plugin = bundle;
      }
    }
    for (Bundle bundle : bundles) {
      // A bundle still INSTALLED after the starts could not be resolved. This is only reported,
      // not treated as a failure.
      if (bundle.getState() == Bundle.INSTALLED) {
        System.err.println(bundle.getSymbolicName() + " is not resolved");
      }
    }
    return plugin;
  }

  /** The test class path: exec:java's class loader, or else java.class.path (surefire). */
  private static List<File> classPath() throws Exception {
    List<File> files = new ArrayList<>();
    ClassLoader loader = Host.class.getClassLoader();
    // Some launchers load the tests through a URLClassLoader. Otherwise, as under surefire, the
    // java.class.path property lists the entries.
    if (loader instanceof URLClassLoader) {
      for (URL url : ((URLClassLoader) loader).getURLs()) {
        files.add(new File(url.toURI()));
      }
    } else {
      for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
        files.add(new File(path));
      }
    }
    return files;
  }
}
