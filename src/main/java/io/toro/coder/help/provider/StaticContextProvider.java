package io.toro.coder.help.provider;

import java.util.Objects;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * A static (non-dynamic) context provider for defining hard coded TAG paths without any context 
 * calculation.
 */
public class StaticContextProvider implements IContextProvider {
  private final String helpContextId;
  private final String searchExpression;
  
  public StaticContextProvider(final String helpContextId, final String searchExpression) {
    // The id is required because getContext always looks it up. The search expression may stay
    // null.
    this.helpContextId = Objects.requireNonNull(helpContextId, "null helpContextId");
    this.searchExpression = searchExpression;
  }
  
  public StaticContextProvider(final String helpContextId) {
    this(helpContextId, null);
  }
  
  @Override
  public IContext getContext(final Object target) {
    return HelpSystem.getContext(this.helpContextId);
  }
  
  @Override
  public int getContextChangeMask() {
    // A mask of NONE means the context never depends on the target or selection, so changes never
    // trigger a new query.
    return IContextProvider.NONE;
  }
  
  @Override
  public String getSearchExpression(final Object target) {
    return this.searchExpression;
  }
}
