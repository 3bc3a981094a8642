package io.toro.coder.help.toc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.xtend.common.annotations.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Objects;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.AbstractTocProvider;
import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;
import org.eclipse.help.internal.HelpPlugin;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.slf4j.LoggerFactory;

@Logger
public class TocProvider extends AbstractTocProvider {

  private static final String TOC_URL = System.getProperty("io.toro.coder.help.tocUrl", "https://docs.vendor.example/martini/api/topics/?productName=martini");
  
  public static final String PLUGIN_ID = "io.toro.coder.help"; 
  
  private boolean init;
  private IToc toc;
  
  @Override
  public ITocContribution[] getTocContributions(String locale) {
    return new ITocContribution[] { new TocContribution(getToc(), locale) };
  }
 
  
  /**
   * The first call reads the cached or packaged TOC synchronously and schedules one background
   * refresh. Later calls return whatever toc holds at that moment, possibly the refreshed one.
   */
  private IToc getToc() {
    if (!init) {
      ObjectMapper objMapper = CoderServiceUtil.getBundleService(ObjectMapper.class);
      
      // attempt to read the cached TOC
      Toc cachedToc = null;
      try(FileInputStream in = getCachedToc()) {
        cachedToc = objMapper.readValue(in, Toc.class);
      } catch (Exception e) {
        logger.error("Failed to read TOC from cache, will use empty TOC instead", e);
        // An empty TOC keeps the help view usable when neither the cache nor the packaged file can
        // be read. That includes failures while locating the packaged file.
        cachedToc = new Toc(CollectionLiterals.emptyList());
      }
      toc = cachedToc;
      
      // schedule an update for the TOC
      final IToc cachedToc_ = cachedToc;
      // Set before scheduling so the refresh job is created only once.
      init = true;
      Job.createSystem("Updating help table of contents", monitor -> {
        IToc result;
        try(InputStream in = ((Functions.Function0<InputStream>) () -> { // rethrows checked exceptions from opening the URL unchecked
                try { return new URL(TOC_URL).openStream(); } 
                catch (Exception e) { throw Exceptions.sneakyThrow(e); }
              }).apply()) {
          InputStreamReader reader = new InputStreamReader(in);
          String content = CharStreams.toString(reader);
          // A parse failure, or a body of null, reaches the outer catch before the cache is
          // written, so the TOC read at startup is kept.
          result = Objects.requireNonNull(objMapper.readValue(content, Toc.class));
          try {
            // A failed cache write is only logged. The downloaded content is still used.
            Files.write(getCacheFile().toPath(), content.getBytes());
          } catch (Exception e) {
            logger.error("Failed write updated TOC to cache file", e);
          }
        } catch (Exception e) {
          logger.warn("Failed to read TOC from URL, will use the cached TOC instead", e);
          result = cachedToc_;
        }
        toc = result;
        // Notifies the help system so it asks for contributions again and receives the new toc,
        // once it has stored the contributions that it may still be asking for.
        synchronized (HelpPlugin.getTocManager()) {
          contentChanged();
        }
      }).schedule();
      // The first call always returns the startup TOC, even if the refresh has already finished.
      return cachedToc_;
    }
    return toc;
  }
  
  // cached locations
  
  private FileInputStream getCachedToc() throws Exception {
    File file = getCacheFile();
    // The cache in the bundle state location takes precedence. The toc.json packaged with the
    // plugin is used only until a download has written the cache.
    if (!file.exists()) {
      // load from the default packaged file if cache not there
      file = getDefaultFile();
    }
    return new FileInputStream(file);
  }
  
  private File getCacheFile() {
    return Platform.getStateLocation(Platform.getBundle(PLUGIN_ID))
        .append("toc.json")
        .toFile();
  }
  
  private File getDefaultFile() throws Exception {
    URL url = new URL("platform:/plugin/" + PLUGIN_ID + "/toc.json");
    URL platformUrl = FileLocator.find(url);
    String file = FileLocator.resolve(platformUrl).getFile();
    return new File(file);
  }

  private static final org.slf4j.Logger logger = LoggerFactory.getLogger(TocProvider.class);
}
