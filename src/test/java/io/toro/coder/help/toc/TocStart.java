package io.toro.coder.help.toc;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;

/**
 * The start, run in the host by Host.main: does the help system's part, as the Eclipse help view
 * does. It prints the "Martini" book, waits for the refresh, and prints the book again.
 */
public class TocStart {

  public static void run(String[] args) throws InterruptedException {
    System.out.print("Startup table of contents:\n" + book());
    awaitRefresh();
    System.out.print("After the refresh:\n" + book());
  }

  /** Waits for the Job that refreshes the table of contents. */
  static void awaitRefresh() throws InterruptedException {
    for (Job job : Job.getJobManager().find(null)) {
      if (job.getName().equals("Updating help table of contents")) {
        job.join();
      }
    }
  }

  /** The "Martini" book as the help system gives it: labels and hrefs, subtopics indented. */
  static String book() {
    StringBuilder text = new StringBuilder();
    for (IToc toc : HelpSystem.getTocs()) {
      if (toc.getLabel().equals("Martini")) {
        append(text, "", toc.getTopics());
      }
    }
    return text.toString();
  }

  private static void append(StringBuilder text, String indent, ITopic[] topics) {
    for (ITopic topic : topics) {
      text.append(indent).append(topic.getLabel()).append("  ").append(topic.getHref()).append('\n');
      append(text, indent + "  ", topic.getSubtopics());
    }
  }
}
