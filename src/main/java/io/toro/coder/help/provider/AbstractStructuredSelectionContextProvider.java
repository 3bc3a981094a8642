/*
 * Routes help requests for a JFace viewer to the two-argument hooks of
 * StructuredSelectionContextProvider, passing the selection's first element and the whole
 * selection, but only when the help target is the viewer's control. Other targets get
 * defaultContextId as their context and null as their search expression.
 */
package io.toro.coder.help.provider;

import com.google.common.base.Objects;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;

@Accessors(AccessorType.NONE)
public abstract class AbstractStructuredSelectionContextProvider extends DynamicContextProvider implements StructuredSelectionContextProvider {

  private final StructuredViewer viewer;
  /**
   * Returned for any target other than the viewer control; while it is null such targets get no
   * help context.
   */
  protected String defaultContextId;
  
  protected final String getContextId(Object target) {
    if (Objects.equal(this.viewer.getControl(), target)) {
      final IStructuredSelection selection = this.viewer.getStructuredSelection();
      return this.getContextId(selection.getFirstElement(), selection);
    }
    if (defaultContextId != null) {
      return defaultContextId;
    }
    return null;
  }
  
  public String getSearchExpression(final Object target) {
    if (Objects.equal(this.viewer.getControl(), target)) {
      final IStructuredSelection selection = this.viewer.getStructuredSelection();
      return this.getSearchExpression(selection.getFirstElement(), selection);
    }
    return null;
  }
  
  public AbstractStructuredSelectionContextProvider(final StructuredViewer viewer) {
    super();
    this.viewer = viewer;
  }
}
