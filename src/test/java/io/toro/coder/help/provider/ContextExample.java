/*
 * Builds an SWT list viewer over the given items, with a context provider whose id is the help
 * prefix plus the selected element. It then selects each item in turn and prints the context text
 * and search expression for the viewer's control. Last, it prints a fixed-id provider's result for
 * a null target and disposes the display. It needs the host's bundles, so it is run through
 * Host.main with this class's name as the first argument.
 */
package io.toro.coder.help.provider;

import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An example caller, run in the host by Host.main: a viewer over the items given as arguments,
 * whose context help follows the selection. It prints what the Help view would show.
 */
public class ContextExample {

  public static void run(String[] items) {
    Shell shell = new Shell(Display.getDefault());
    ListViewer viewer = new ListViewer(shell);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setInput(items);
    IContextProvider provider = new AbstractStructuredSelectionContextProvider(viewer) {
      @Override
      public String getContextId(Object target, IStructuredSelection selection) {
        // For the item "services", this gives io.toro.coder.help.services.
        return "io.toro.coder.help." + target;
      }

      @Override
      public String getSearchExpression(Object target, IStructuredSelection selection) {
        return String.valueOf(target);
      }
    };
    for (String item : items) {
      viewer.setSelection(new StructuredSelection(item));
      print(item, provider, viewer.getControl());
    }
    // A static provider ignores its target, so null serves.
    print("Static io.toro.coder.help.services",
        new StaticContextProvider("io.toro.coder.help.services"), null);
    shell.getDisplay().dispose();
  }

  private static void print(String name, IContextProvider provider, Object target) {
    IContext context = provider.getContext(target);
    // A null context, such as for an id that no contexts file declares, is printed as "no
    // context".
    System.out.println(name + ": " + (context == null ? "no context" : context.getText())
        + " (search expression: " + provider.getSearchExpression(target) + ")");
  }
}
