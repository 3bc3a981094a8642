package io.toro.coder.help.provider;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Context provider for structured viewers. AbstractStructuredSelectionContextProvider delegates
 * here only for its viewer's control, passing the first selected element as the target.
 */
public interface StructuredSelectionContextProvider {
  
  /**
   * Return the help context ID
   * 
   * @param target the actual object under help for the context
   * @param selection the selection of objects from the target
   */
  public abstract String getContextId(final Object target, final IStructuredSelection selection);
  
  /**
   * Return the search expression for the current selection
   * 
   * @param target the actual object under help for the context
   * @param selection the selection of objects from the target
   */
  public default String getSearchExpression(final Object target, final IStructuredSelection selection) {
    return null;
  }
}
