/*
 * Wraps one table of contents and its locale as the single contribution given to the help system,
 * identified by the TocProvider plugin ID.
 */
package io.toro.coder.help.toc;

import org.eclipse.help.IToc;
import org.eclipse.help.ITocContribution;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;

@Accessors(AccessorType.NONE)
public class TocContribution implements ITocContribution {

  private final IToc toc;
  private final String locale;
  
  @Override
  public String getCategoryId() {
    return "";
  }
  
  @Override
  public String getContributorId() {
    return TocProvider.PLUGIN_ID;
  }
  
  @Override
  public String[] getExtraDocuments() {
    return new String[0];
  }
  
  @Override
  public String getId() {
    return TocProvider.PLUGIN_ID;
  }
  
  /**
   * An empty link target means these contents are not attached inside another table; isPrimary
   * below marks them as a top-level book.
   */
  @Override
  public String getLinkTo() {
    return "";
  }
  
  @Override
  public boolean isPrimary() {
    return true;
  }
  
  @Override
  public String getLocale() {
    return this.locale;
  }
  
  @Override
  public IToc getToc() {
    return this.toc;
  }
  
  public TocContribution(final IToc toc, final String locale) {
    super();
    this.toc = toc;
    this.locale = locale;
  }
}
