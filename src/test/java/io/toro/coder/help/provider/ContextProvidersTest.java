/*
 * Checks three context providers against the contexts that the test fragment files under the host
 * bundle's id. The static provider gives one context for any target. The dynamic provider asks its
 * subclass for an id on each call. The selection provider reads its viewer's selection, and uses
 * defaultContextId for other targets. Host.Runner loads the class in the plug-in's class space,
 * which the SWT and help calls need.
 */
package io.toro.coder.help.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.toro.coder.help.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The contexts come from the test fragment's contexts.xml, filed under its host's id. */
@RunWith(Host.Runner.class)
public class ContextProvidersTest {

  /**
   * Its context text is "Services expose your code.".
   */
  private static final String SERVICES = "io.toro.coder.help.services";

  @Test
  public void staticProviderGivesItsContextForAnyTarget() {
    StaticContextProvider provider = new StaticContextProvider(SERVICES, "services");
    assertEquals("Services expose your code.", provider.getContext(new Object()).getText());
    assertEquals("services", provider.getSearchExpression(null));
    // Without a second argument, the static provider has no search expression.
    assertNull(new StaticContextProvider(SERVICES).getSearchExpression(null));
    // NONE tells the help view that this context never changes with the target or selection.
    assertEquals(IContextProvider.NONE, provider.getContextChangeMask());
  }

  @Test
  public void dynamicProviderLooksUpItsSubclassesId() {
    String[] id = {SERVICES};
    DynamicContextProvider provider = new DynamicContextProvider() {
      @Override
      protected String getContextId(Object target) {
        return id[0];
      }
    };
    assertEquals("Services expose your code.", provider.getContext(null).getText());
    // A null id yields a null context rather than a failure.
    id[0] = null;
    assertNull(provider.getContext(null));
    assertEquals(IContextProvider.SELECTION, provider.getContextChangeMask());
    assertNull(provider.getSearchExpression(null));
  }

  @Test
  public void selectionProviderFollowsItsViewer() {
    Shell shell = new Shell(Display.getDefault());
    try {
      ListViewer viewer = new ListViewer(shell);
      viewer.setContentProvider(ArrayContentProvider.getInstance());
      viewer.setInput(new String[] {"services", "triggers"});
      List<Object> seen = new ArrayList<>();
      AbstractStructuredSelectionContextProvider provider =
          new AbstractStructuredSelectionContextProvider(viewer) {
            @Override
            public String getContextId(Object target, IStructuredSelection selection) {
              // Records the target and the selection list that the provider passes in, so the test
              // can check them.
              seen.addAll(Arrays.asList(target, selection.toList()));
              return "io.toro.coder.help." + target;
            }

            @Override
            public String getSearchExpression(Object target, IStructuredSelection selection) {
              return "search " + target;
            }
          };
      // The selection is set as triggers, services, but the recorded list below is services,
      // triggers, the viewer's own item order. The target is the first element of that list.
      viewer.setSelection(new StructuredSelection(new String[] {"triggers", "services"}));
      assertEquals("Services expose your code.", provider.getContext(viewer.getControl()).getText());
      assertEquals(Arrays.asList("services", Arrays.asList("services", "triggers")), seen);
      assertEquals("search services", provider.getSearchExpression(viewer.getControl()));

      seen.clear();
      // With an empty selection, the subclass is still called, with a null target, giving the id
      // io.toro.coder.help.null. No context exists for it, so getContext returns null.
      viewer.setSelection(StructuredSelection.EMPTY);
      assertNull(provider.getContext(viewer.getControl()));
      assertEquals(Arrays.asList(null, Arrays.asList()), seen);

      // The shell is not the viewer's control, so there is no context until defaultContextId is
      // set.
      assertNull(provider.getContext(shell));
      assertNull(provider.getSearchExpression(shell));
      provider.defaultContextId = "io.toro.coder.help.triggers";
      assertEquals("Triggers start services on events.", provider.getContext(shell).getText());
    } finally {
      // Disposing in finally keeps a failed assertion from leaving the shell open for later tests.
      shell.dispose();
    }
  }
}
