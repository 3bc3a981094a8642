/*
 * Turns a context ID from the subclass into a help context through HelpSystem, giving no context
 * when the ID is null. It asks to be queried again whenever the selection changes.
 */
package io.toro.coder.help.provider;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public abstract class DynamicContextProvider implements IContextProvider {
  @Override
  public IContext getContext(final Object target) {
    String contextId = this.getContextId(target);
    IContext context = null;
    if (contextId!=null) {
      context=HelpSystem.getContext(contextId);
    }
    return context;
  }
  
  protected abstract String getContextId(final Object target);
  
  /**
   * SELECTION makes the help system call getContext again after each selection change, because the
   * ID is worked out from it.
   */
  @Override
  public int getContextChangeMask() {
    return IContextProvider.SELECTION;
  }
  
  /**
   * <p>Subclass this to provide other search expressions (default is null)</p>
   * 
   * @see {@link IContextProvider#getSearchExpression(Object)}
   */
  @Override
  public String getSearchExpression(final Object target) {
    return null;
  }
}
